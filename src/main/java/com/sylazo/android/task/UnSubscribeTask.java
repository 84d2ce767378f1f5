/*
 * Removes the subscription with the given subId while a processing dialog shows. The outcome is
 * reported only through onExecuteOk or onExecuteFailed.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;

public class UnSubscribeTask extends FoxflyBusyTask<Context> {
  // parameters
  private int subId;

  public UnSubscribeTask(Context context, int subId) {
    super(context, R.string.processing);
    this.subId = subId;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    Application.getServiceProvider().unSubscribe(subId);

  }
}
