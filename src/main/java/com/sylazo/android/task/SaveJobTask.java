/*
 * Saves the job with the given jobKey against the email while a processing dialog shows. There is
 * no result field, so callers react in onExecuteOk or onExecuteFailed.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;

public class SaveJobTask extends FoxflyBusyTask<Context> {
  private String email;
  private String jobKey;

  public SaveJobTask(Context context, String email, String jobKey) {
    super(context, R.string.processing);
    this.email = email;
    this.jobKey = jobKey;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    Application.getServiceProvider().saveJob(email, jobKey);
  }
}
