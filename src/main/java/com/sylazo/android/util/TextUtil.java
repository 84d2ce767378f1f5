/*
 * Static constant tables for the search pickers: ids of the label arrays and, beside them, the
 * value sent to the API for each label position. Nothing here reads resources; callers resolve the
 * ids. One email check completes the class.
 */
package com.sylazo.android.util;

import android.util.Patterns;

import com.sylazo.android.R;

/**
 * Picker contents and the API values behind them. Each *_PARAM array is read at the same index as
 * its label array, so both must keep the same order.
 */
public class TextUtil {

	/**
	 * The "no limit" label, item 0 of the work type and education arrays.
	 */
	public static final String NO_LIMIT_STRING = "不限";

	/**
	 * A one-element array, the same int[] shape as CITY, which holds one id per province.
	 */
	public static final int[] PROVINCE = { R.array.province_item };

	/**
	 * The city array of each province, in the order of province_item.
	 */
	public static final int[] CITY = { R.array.beijing_city_item, R.array.tianjin_city_item,
			R.array.hebei_province_item, R.array.shanxi_province_item, R.array.neimenggu_province_item,
			R.array.liaoning_province_item, R.array.jilin_province_item, R.array.heilongjiang_province_item,
			R.array.shanghai_city_item, R.array.jiangsu_province_item, R.array.zhejiang_province_item,
			R.array.anhui_province_item, R.array.fujian_province_item, R.array.jiangxi_province_item,
			R.array.shandong_province_item, R.array.henan_province_item, R.array.hubei_province_item,
			R.array.hunan_province_item, R.array.guangdong_province_item, R.array.guangxi_province_item,
			R.array.hainan_province_item, R.array.chongqing_city_item, R.array.sichuan_province_item,
			R.array.guizhou_province_item, R.array.yunnan_province_item, R.array.xizang_province_item,
			R.array.shaanxi_province_item, R.array.gansu_province_item, R.array.qinghai_province_item,
			R.array.ningxia_province_item, R.array.xinjiang_province_item, R.array.taiwan_province_item,
			R.array.hongkong_province_item, R.array.aomen_province_item, R.array.haiwai_item };

	public static final int[] WORK_TYPE = { R.array.work_type };

	/**
	 * Job types (jt) of work_type: no limit, full time, part time, internship.
	 */
	public static final String[] WORK_TYPE_PARAM = { "", "fulltime", "parttime", "internship" };

	/**
	 * Item k of publish_time sends PUBLISH_TIME_PARAM[k] days, so picking item 2 sends fromage 7;
	 * the label array must have six items to match.
	 */
	public static final int[] PUBLISH_TIME = { R.array.publish_time };

	/**
	 * Days back (fromage) of publish_time: 1, 3, 7, 15 and 30 days, then no limit (0).
	 */
	public static final int[] PUBLISH_TIME_PARAM = { 1, 3, 7, 15, 30, 0 };

	public static final int[] EDU_LEVEL = { R.array.edu_level };

	/**
	 * Site labels kept in code; item k pairs with WEB_TYPE_PARAM[k], so item 0 sends an empty st.
	 */
	public static final String[] WEB_TYPE = { "全部网站", "招聘网站", "公司网站" };

	/**
	 * Site types (st) of WEB_TYPE: all, job boards, employers' own sites.
	 */
	public static final String[] WEB_TYPE_PARAM = { "", "jobsite", "employer" };

	/**
	 * Sort orders: by relevance, by date.
	 */
	public static final String[] ORDER_TYPE_PARAM = { "relevance", "date" };

	/**
	 * English month abbreviations from index 0 for January, the order Calendar.MONTH uses; they
	 * are fixed text, not localized.
	 */
	public static final String[] SHORT_MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	public static final boolean isValidEmailAddress(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
