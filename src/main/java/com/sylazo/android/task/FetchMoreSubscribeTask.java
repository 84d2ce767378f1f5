/*
 * Asks the service provider for subscription updates based on the lastChecked value given at
 * construction, in the background and without a dialog. getCheckSubscribe returns null until the
 * task has finished without a FoxflyException.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.CheckSubscribe;

public class FetchMoreSubscribeTask extends FoxflyTask<Context> {
  // parameters
  private String lastChecked;

  // results
  private CheckSubscribe checkSubscribe;

  public FetchMoreSubscribeTask(Context context, final String lastChecked) {
    super(context);
    this.lastChecked = lastChecked;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    checkSubscribe = Application.getServiceProvider().checkSubscribeInfo(lastChecked);
  }

  // getters setters
  public CheckSubscribe getCheckSubscribe() {
    return checkSubscribe;
  }
}
