package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.ResponseInfo;

/**
 * Registers the imei for push in the background. It shows no dialog; the answer, the device's XMPP
 * account, is kept for onExecuteOk.
 */
public class PushRegisterTask extends FoxflyTask<Context> {
  // parameters
  private String imei;
  private ResponseInfo responseInfo;

  public PushRegisterTask(Context context, String imei) {
    super(context);
    this.imei = imei;
  }
  
  @Override
  protected void onExecute() throws FoxflyException {
    responseInfo = Application.getServiceProvider().pushRegister(imei);
  }

  public ResponseInfo getResponseInfo() {
    return responseInfo;
  }

}
