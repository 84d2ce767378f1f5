/*
 * Takes every search parameter from its caller and passes them to the service in onExecute,
 * storing the page for getJobResult. Only sort gets a default; city and webType go through as
 * given.
 */
package com.sylazo.android.task;

import android.content.Context;
import android.text.TextUtils;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.TextUtil;

/**
 * Loads a further page of job results with no progress dialog. Unlike FetchOrderJobResultTask, it
 * fills in a default sort.
 */
public class FetchMoreJobResultTask extends FoxflyTask<Context> {
  // parameters
  private String city, sort, webType, keyWord;
  private int pageIndex;

  // results
  private JobResult jobResult;

  public FetchMoreJobResultTask(final Context context, final String cityString,
      final String keyWord, final int pageIndex, final String sort, final String webType) {
    super(context);
    this.city = cityString;
    this.keyWord = keyWord;
    // Unlike FetchJobResultTask, which always asks for page 0, this task lets the caller pick the
    // page.
    this.pageIndex = pageIndex;
    this.sort = sort;
    this.webType = webType;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    // A null or empty sort falls back to the first ORDER_TYPE_PARAM entry, and the field itself is
    // overwritten.
    if (TextUtils.isEmpty(sort))
      sort = TextUtil.ORDER_TYPE_PARAM[0];
    jobResult = Application.getServiceProvider().getJobResult(keyWord, city, pageIndex, sort, webType);
  }

  // getters & setters
  public JobResult getJobResult() {
    // Null until onExecute has completed.
    return jobResult;
  }
}
