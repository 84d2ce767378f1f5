package com.sylazo.android.task;

import android.content.Context;

import com.sylazo.android.Application;
import com.sylazo.android.R;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.ResourceUtil;
import com.sylazo.location.Location;

/**
 * Reads the current location off the UI thread. Location updates are switched on before the read
 * and off after it, or when the task is cancelled.
 */
public class FetchCurrentCityTask extends FoxflyTask<Context> {
  // results
  private Location location;

  public FetchCurrentCityTask(Context context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    Application.getLocationManager().requestLocationUpdate();
  }

  @Override
  protected void onExecute() {
    // Any exception here leaves location null, so getLocation may return null.
    try {
      // get current location
      location = Application.getLocationManager().getCurrentLocation();

    } catch (Exception e) {
    }
  }

  @Override
  protected void onExecuteFailed() {
    super.onExecuteFailed();
    // record city
    PreferencesUtil.setCity(ResourceUtil.getString(R.string.china));
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // This runs after the base dispatch to onExecuteOk or onExecuteFailed. It pairs with the
    // request in onPreExecute.
    Application.getLocationManager().removeLocationUpdate();
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    // A cancelled task skips onPostExecute, so the request is paired here instead.
    Application.getLocationManager().removeLocationUpdate();
  }

  // getters & setters
  public Location getLocation() {
    return location;
  }
}
