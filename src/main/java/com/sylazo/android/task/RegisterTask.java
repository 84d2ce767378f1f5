package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.RegisterInfo;

/**
 * Creates an account behind the registering dialog. getRegisterInfo stays null if the service call
 * throws.
 */
public class RegisterTask extends FoxflyBusyTask<Context> {
  // parameters
  private String account, password;
  // results
  private RegisterInfo registerInfo;
  
  public RegisterTask(Context context, String account, String password) {
    super(context, R.string.registering);
    this.account = account;
    this.password = password;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    registerInfo = Application.getServiceProvider().userRegister(account, password);
  }
  
  // getters
  public RegisterInfo getRegisterInfo() {
    return registerInfo;
  }

}
