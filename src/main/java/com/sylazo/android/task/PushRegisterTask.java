package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;

/**
 * Registers the imei for push in the background. It shows no dialog and keeps no result.
 */
public class PushRegisterTask extends FoxflyTask<Context> {
  // parameters
  private String imei;

  public PushRegisterTask(Context context, String imei) {
    super(context);
    this.imei = imei;
  }
  
  @Override
  protected void onExecute() throws FoxflyException {
    Application.getServiceProvider().pushRegister(imei);
  }

}
