/*
 * Runs one search in onExecute, reading the city, sort order and web type from PreferencesUtil at
 * run time, so a change made on the settings screen applies to the next run. The result is kept
 * for getJobResult, which returns null before onExecute finishes.
 */
package com.sylazo.android.task;

import android.content.Context;
import android.text.TextUtils;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.ResourceUtil;

/**
 * Fetches the first page, index 0, for the keyword, using the stored city, order and web type.
 */
public class FetchJobResultTask extends FoxflyBusyTask<Context> {
  // parameters
  private String city;
  private String keyWord;

  // results
  private JobResult jobResult;

  public FetchJobResultTask(Context context, String keyWord) {
    // The resource id goes to the busy-task base, so it must name a string.
    super(context, R.string.looking_for_job);
    this.keyWord = keyWord;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    city = PreferencesUtil.getCity();
    // With no stored city, the china string is used and saved so later reads see it.
    if (TextUtils.isEmpty(city)) {
      city = ResourceUtil.getString(R.string.china);
      PreferencesUtil.setCity(city);
    }
    jobResult = Application.getServiceProvider().getJobResult(keyWord, city, 0,
        PreferencesUtil.getOrderString(), PreferencesUtil.getWebType());
  }

  // getters & setters
  public JobResult getJobResult() {
    return jobResult;
  }
}
