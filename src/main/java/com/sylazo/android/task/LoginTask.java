package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.RegisterInfo;

/**
 * Logs in behind the logging-in dialog. getRegisterInfo is meant for onExecuteOk and stays null if
 * the call threw.
 */
public class LoginTask extends FoxflyBusyTask<Context> {
  // parameters
  private String account, password;
  // results
  private RegisterInfo registerInfo;
  
  public LoginTask(Context context, String account, String password) {
    super(context, R.string.logging_in);
    this.account = account;
    this.password = password;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    registerInfo = Application.getServiceProvider().userLogin(account, password);
  }
  
  // getters
  public RegisterInfo getRegisterInfo() {
    return registerInfo;
  }

}
