package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.Info;

import java.util.List;

/**
 * Looks up infos for the keyword in the background with no dialog. getInfos is null until the
 * service call returns.
 */
public class FetchLenovoInfoTask extends FoxflyTask<Context> {
  // parameters
  private String keyword;

  // results
  private List<Info> infos;

  public FetchLenovoInfoTask(Context context, String keyword) {
    super(context);
    this.keyword = keyword;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    infos = Application.getServiceProvider().getLenoverInfos(keyword);
  }

  // getters & setters
  public List<Info> getInfos() {
    return infos;
  }
}
