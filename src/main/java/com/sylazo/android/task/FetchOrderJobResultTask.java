/*
 * Searches for job results by keyword, city, page, sort and web type in the background while a
 * processing dialog shows. getJobResult stays null unless onExecute returns without a
 * FoxflyException.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.JobResult;

public class FetchOrderJobResultTask extends FoxflyBusyTask<Context> {
  private String city;
  private String keyWord;
  private int pageIndex;
  private String sort;
  private String webType;
  
  // results
  private JobResult jobResult;

  public FetchOrderJobResultTask(Context context, String cityString, String keyWord,
      int pageIndex, String sort, String webType) {
    super(context, R.string.processing);
    this.city = cityString;
    this.keyWord = keyWord;
    this.pageIndex = pageIndex;
    this.sort = sort;
    this.webType = webType;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    // The service takes the keyword first and the city second, the reverse of the constructor's
    // order, so keep the two in step when editing either signature.
    jobResult = Application.getServiceProvider().getJobResult(keyWord, city, pageIndex, sort, webType);
  }

  // getters & setters
  public JobResult getJobResult() {
    return jobResult;
  }
}
