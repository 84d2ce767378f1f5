/*
 * Wraps one getSuggestionInfos call for a keyword and holds the result in a field, which the
 * caller reads through getInfos afterwards.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.Info;

import java.util.List;

/**
 * Looks up job title suggestions for the keyword in the background with no dialog. getInfos is null until the
 * service call returns.
 */
public class FetchSuggestionInfoTask extends FoxflyTask<Context> {
  // parameters
  private String keyword;

  // results
  private List<Info> infos;

  public FetchSuggestionInfoTask(Context context, String keyword) {
    super(context);
    // Stored as given; the service receives it unchanged, whether null or empty.
    this.keyword = keyword;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    infos = Application.getServiceProvider().getSuggestionInfos(keyword);
  }

  // getters & setters
  public List<Info> getInfos() {
    return infos;
  }
}
