/*
 * Typed getters and setters over the app's default shared preferences, with one fixed key per
 * setting: job search filters, account values and bookkeeping values. Apart from getPreferences,
 * every accessor is static synchronized, so calls run one at a time on the class lock. Each setter
 * removes the key and puts the new value in one editor, then commits synchronously. Getters return
 * a default when a key is absent: empty string for text, 0 for codes, ids and time, "relevance"
 * for order, 30 for publish time, and true for first-find-job.
 */
package com.sylazo.android.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylazo.android.Application;

public class PreferencesUtil {

	/**
	 * Cached after the first lookup and reused by every accessor.
	 */
	private static SharedPreferences preferences;

	/**
	 * Created lazily from the Application instance on the first call, so that instance must exist
	 * before any setting is read or written.
	 */
	public static final SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
		}
		return preferences;
	}

	public static final synchronized String getCity() {
		return getPreferences().getString("CURRENT_CITY", "");
	}

	public static final synchronized void setCity(String city) {
		// An editor applies removals before puts at commit, so the new value wins over the remove
		// on the same key. Passing null to putString removes the key, and getCity then returns "".
		getPreferences().edit().remove("CURRENT_CITY").putString("CURRENT_CITY", city).commit();
	}

	/**
	 * After removal, getCity falls back to "".
	 */
	public static final synchronized void clearCity() {
		getPreferences().edit().remove("CURRENT_CITY").commit();
	}

	public static final synchronized void setWorkType(String type) {
		getPreferences().edit().remove("WORK_TYPE").putString("WORK_TYPE", type).commit();
	}

	public static final synchronized String getWorkType() {
		return getPreferences().getString("WORK_TYPE", "");
	}
	
	/**
	 * Stored under its own key, separate from the work type; clearWorkType does not remove it.
	 */
	public static final synchronized void setWorkTypeParam(String workTypeParam) {
		getPreferences().edit().remove("WORKD_TYPE_PARAM").putString("WORKD_TYPE_PARAM", workTypeParam).commit();
	}

	public static final synchronized String getWorkTypeParam() {
		return getPreferences().getString("WORKD_TYPE_PARAM", "");
	}

	/**
	 * Removes only the work type; the work type parameter stays stored.
	 */
	public static final synchronized void clearWorkType() {
		getPreferences().edit().remove("WORK_TYPE").commit();
	}

	public static final synchronized void setJobEmail(String email) {
		getPreferences().edit().remove("EMAIL_FOR_JOB").putString("EMAIL_FOR_JOB", email).commit();
	}

	public static final synchronized String getJobEmail() {
		return getPreferences().getString("EMAIL_FOR_JOB", "");
	}

	public static final synchronized void clearJobEmail() {
		getPreferences().edit().remove("EMAIL_FOR_JOB").commit();
	}

	public static final synchronized void setWebType(String webType) {
		getPreferences().edit().remove("WEB_TYPE_STRING").putString(
				"WEB_TYPE_STRING", webType).commit();
	}

	public static final synchronized String getWebType() {
		return getPreferences().getString("WEB_TYPE_STRING", "");
	}
	public static final synchronized void clearWebType() {
		getPreferences().edit().remove("WEB_TYPE_STRING").commit();
	}
	/**
	 * Reports true until setFirstFindJob stores a value, and again after clearFirstFindJob.
	 */
	public static final synchronized boolean isFirstFindJob() {
		return getPreferences().getBoolean("IS_FIRST_FIND_JOB", true);
	}

	public static final synchronized void setFirstFindJob(boolean isFirst) {
		getPreferences().edit().remove("IS_FIRST_FIND_JOB").putBoolean(
				"IS_FIRST_FIND_JOB", isFirst).commit();
	}

	public static final synchronized void clearFirstFindJob() {
		getPreferences().edit().remove("IS_FIRST_FIND_JOB").commit();
	}

	public static final synchronized void setOrderString(String orderString) {
		getPreferences().edit().remove("ORDER_STRING").putString(
				"ORDER_STRING", orderString).commit();
	}

	public static final synchronized String getOrderString () {
		// Falls back to "relevance" when no order has been saved.
		return getPreferences().getString("ORDER_STRING", "relevance");
	}

	public static final synchronized void setPublishTime(int publishTime) {
		getPreferences().edit().remove("PUBLISH_TIME").putInt(
				"PUBLISH_TIME", publishTime).commit();
	}

	public static final synchronized int getPublishTime () {
		// Falls back to 30 when no publish time has been saved.
		return getPreferences().getInt("PUBLISH_TIME", 30);
	}

	public static final synchronized void setImei(String imei) {
		getPreferences().edit().remove("IMEI_STRING").putString(
				"IMEI_STRING", imei).commit();
	}

	public static final synchronized String getImei() {
		return getPreferences().getString("IMEI_STRING", "");
	}

	public static final synchronized void setToken(String token) {
		getPreferences().edit().remove("TOKEN").putString(
				"TOKEN", token).commit();
	}

	public static final synchronized String getToken() {
		return getPreferences().getString("TOKEN", "");
	}

	public static final synchronized void setLastChecked(String lastChecked) {
		getPreferences().edit().remove("LASTCHECKED").putString(
				"LASTCHECKED", lastChecked).commit();
	}

	public static final synchronized String getLastChecked() {
		return getPreferences().getString("LASTCHECKED", "");
	}

	/**
	 * Industry name, parameter and code use three separate keys, and none of them has a clear
	 * method. ApplicationUtil.clear therefore leaves all three in place.
	 */
	public static final synchronized String getIndustry() {
		return getPreferences().getString("INDUSTRY", "");
	}

	public static final synchronized void setIndustry(String industry) {
		getPreferences().edit().remove("INDUSTRY").putString(
				"INDUSTRY", industry).commit();
	}
	
	public static final synchronized String getIndustryParam() {
		return getPreferences().getString("INDUSTRY_PARAM", "");
	}

	public static final synchronized void setIndustryParam(String industryParam) {
		getPreferences().edit().remove("INDUSTRY_PARAM").putString(
				"INDUSTRY_PARAM", industryParam).commit();
	}
	
	/**
	 * 0 is returned both when no code was saved and when 0 was stored.
	 */
	public static final synchronized int getIndustryCode() {
		return getPreferences().getInt("INDUSTRY_CODE", 0);
	}
	
	public static final synchronized void setIndustryCode(int code) {
		getPreferences().edit().remove("INDUSTRY_CODE").putInt("INDUSTRY_CODE", code).commit();
	}

	public static final synchronized String getEduLevel() {
		return getPreferences().getString("EDU_LEVEL", "");
	}

	public static final synchronized void setEduLevel(String eduString) {
		getPreferences().edit().remove("EDU_LEVEL").putString("EDU_LEVEL", eduString).commit();
	}

	public static final synchronized int getFoxId() {
		return getPreferences().getInt("FOX_ID", 0);
	}

	public static final synchronized void setFoxId(int foxId) {
		getPreferences().edit().remove("FOX_ID").putInt("FOX_ID", foxId).commit();
	}
	
	public static final synchronized String getPassword() {
		return getPreferences().getString("PASSWORD", "");
	}

	public static final synchronized void setPassword(String password) {
		getPreferences().edit().remove("PASSWORD").putString("PASSWORD", password).commit();
	}
	

    /**
     * Stored as a long; getLastUpdateTime returns 0 when nothing has been saved.
     */
    public static final synchronized void setLastUpdateTime(long time) {
       getPreferences().edit().remove("LASTUPDATE_TIME").putLong("LASTUPDATE_TIME", time).commit();
    }

    public static final synchronized long getLastUpdateTime() {
        return getPreferences().getLong("LASTUPDATE_TIME", 0);
    }
    
}
