/*
 * Subscribes to a search query behind a processing dialog and keeps the returned SubscribeInfo for
 * the caller.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.util.PreferencesUtil;

public class SubscribeTask extends FoxflyBusyTask<Context> {
  // parameters
  private String query;
  
  // results
  private SubscribeInfo subscribeInfo;

  public SubscribeTask(Context context, String query) {
    super(context, R.string.processing);
    this.query = query;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    // City, web type and work type are read from preferences on the background thread when the
    // task runs, not at construction, so changes saved before the task runs are included.
    subscribeInfo = Application.getServiceProvider().subscribe(query, PreferencesUtil.getCity(),
        PreferencesUtil.getWebType(), PreferencesUtil.getWorkTypeParam());

  }
  
  // getters & setters
  public SubscribeInfo getSubscribeInfo() {
    return subscribeInfo;
  }
}
