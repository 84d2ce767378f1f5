/*
 * Loads a single job result by its jobkey from the service provider in the background, without a
 * dialog. getJobResult returns null until the task completes without a FoxflyException.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.JobResult;

public class GetOneJobResultTask extends FoxflyTask<Context> {
  // parameters
  private String jobkey;

  // results
  private JobResult jobResult;
  
  public GetOneJobResultTask(Context context, String jobkey) {
    super(context);
    this.jobkey = jobkey;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    jobResult = Application.getServiceProvider().getOneJobResult(jobkey);
  }
  
  //getters setters
  public JobResult getJobResult() {
    return jobResult;
  }
}
