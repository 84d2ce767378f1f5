/*
 * Shortens a long URL through the service provider behind a processing dialog. After a successful
 * call it reads the short form on the UI thread from the first entry of the response's URL list.
 */
package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.ShortUrl;
import com.sylazo.android.type.ShortUrlResponse;
import com.sylazo.android.util.Utils;

import java.util.List;

public class FetchShortUrlTask extends FoxflyBusyTask<Context> {
  // parameters
  private String longUrl;

  // result
  private ShortUrlResponse response;
  private String shortUrlString;

  public FetchShortUrlTask(Context context, String longUrl) {
    super(context, R.string.processing);
    this.longUrl = longUrl;
  }

  @Override
  protected void onExecute() throws FoxflyException {
    response = Application.getServiceProvider().getShortUrlResponse(longUrl);
  }

  @Override
  protected void onExecuteOk() {
    super.onExecuteOk();
    // A null response or an empty list leaves shortUrlString null, so callers must check for null.
    // With two or more entries, only index 0 is used.
    if (response != null) {
      List<ShortUrl> shortUrls = response.getUrls();
      if (!Utils.isEmpty(shortUrls)) {
        shortUrlString = shortUrls.get(0).getUrlShort();
      }
    }
  }

  // getters & setters
  public String getShortUrlString() {
    return shortUrlString;
  }
}
