/*
 * Fetches the industry list from the service provider on the background thread, with no progress
 * dialog. If the call throws a FoxflyException, the list stays null, the base class toasts the
 * error by default and then calls onExecuteFailed.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.IndustryInfo;

import java.util.List;

public class FetchIndustryInfosTask extends FoxflyTask<Context> {
  // results
  private List<IndustryInfo> industryInfos;

  public FetchIndustryInfosTask(Context context) {
    super(context);
  }

  @Override
  protected void onExecute() throws FoxflyException {
    industryInfos = Application.getServiceProvider().getIndustryInfos();
  }

  // getters & setters
  public List<IndustryInfo> getIndustryInfos() {
    return industryInfos;
  }
}
