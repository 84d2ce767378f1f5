/*
 * Declares every remote call the app makes, each returning a typed answer or throwing
 * FoxflyException. It also holds the names those calls use: request parameter keys, host names and
 * API paths, shared as constants so that implementations such as FoxflyServiceProvider build
 * matching requests. Job search and lookup use the job host. URL shortening uses the weibo host
 * over HTTPS. Account, subscription, suggestion, push, save and industry calls use a host chosen
 * by the implementation. checkSubscribeInfo takes an optional last-check value that is left out
 * when empty.
 */
package com.sylazo.android.service;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.CheckSubscribe;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.Info;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.RegisterInfo;
import com.sylazo.android.type.ResponseInfo;
import com.sylazo.android.type.ShortUrlResponse;
import com.sylazo.android.type.SubscribeInfo;

import java.util.List;

public interface ServiceProvider {

	/**
	 * Sent by both getJobResult and getOneJobResult.
	 */
	public static final String PARAM_PUBLISHER = "publisher";// the publisher's id.

	/**
	 * getJobResult fills this key with its keyWord argument and PARAM_L with its city argument.
	 */
	public static final String PARAM_Q = "q";// the jobtitle passed to indeed.

	public static final String PARAM_L = "l";// the city passed to indeed.

	public static final String PARAM_CITY = "city";// the city.

	/**
	 * Set to pageIndex times ten, so page 2 gives 20.
	 */
	public static final String PARAM_START = "start";// the start count passed to indeed.

	/**
	 * Always "10" in getJobResult, which matches the step used for PARAM_START.
	 */
	public static final String PARAM_LIMIT = "limit";// the max limit passed to indeed.

	public static final String PARAM_CO = "co";// the country passed to indeed.

	public static final String PARAM_CHNL = "chnl";// the channel the request comes from.

	public static final String PARAM_USERIP = "userip";// the host ip that request to indeed.

	public static final String PARAM_USERAGENT = "useragent";// the user's agent.

	/**
	 * getJobResult and getOneJobResult both send version "2" and format "json".
	 */
	public static final String PARAM_V = "v";// the protocol's version

	public static final String PARAM_FORMAT = "format";// the return result format.

	/**
	 * Carries getJobResult's sort argument unchanged, and PARAM_ST carries its webType argument.
	 */
	public static final String PARAM_SORT = "sort";// the result is sorted by date or something.

	public static final String PARAM_ST = "st";// the site type.

	/**
	 * Filled from the stored publish-time preference on each search.
	 */
	public static final String PARAM_FROMAGE = "fromage";// the limit days of the jobs.

	/**
	 * Always sent as "0" by getJobResult.
	 */
	public static final String PARAM_HIGHLIGHT = "highlight";// if highlighted the words.

	public static final String PARAM_PAGE_INDEX = "page_index";// the request page index.

	public static final String PARAM_PAGE_COUNT = "page_count";// the count of the jobs per page.

	public static final String PARAM_JT = "jt";// the job type.

	public static final String PARAM_DATE = "date"; //the posted date of the job

	public static final String PARAM_FORMATTEDLOCATION = "formattedLocation";// the city of the job

	public static final String PARAM_SNIPPET = "snippet";// the job description

	public static final String PARAM_JOBTITLE = "jobtitle";// the job title

	/**
	 * saveJob sends the singular key together with the user's email, while getOneJobResult sends
	 * the plural PARAM_JOBKEYS.
	 */
	public static final String PARAM_JOBKEY = "jobkey";// the job key

	public static final String PARAM_JOBKEYS = "jobkeys";// the job keys

	public static final String PARAM_COMPANY = "company";// the company related to the job

	public static final String PARAM_FORMATTEDLOCATIONFULL = "formattedLocationFull";// the full city of the job

	public static final String PARAM_FORMATTEDRELATIVETIME = "formattedRelativeTime";// the relative publish time

	public static final String PARAM_URL = "url";// the job url  

	/**
	 * Also reused by userRegister to carry the username.
	 */
	public static final String PARAM_EMAIL = "email";// user's email.

	/**
	 * pushRegister puts the device id here and again under PARAM_IMEI.
	 */
	public static final String PARAM_TOKEN = "token";// push token

	/**
	 * saveJob sends "android " plus the app's version name under this key, while pushRegister
	 * sends plain "android".
	 */
	public static final String PARAM_CLIENT = "client";// the client type.

	public static final String PARAM_IMEI = "imei";// the device's imei.

	/**
	 * getShortUrlResponse sends the app key here and the long url under PARAM_URL_LONG.
	 */
	public static final String PARAM_SOURCE = "source";// sina weibo's id.

	public static final String PARAM_URL_LONG = "url_long";// the long url

	public static final String PARAM_KEYWORD = "keyword";// the keyword to suggest job titles for

	public static final String PARAM_PASSWORD = "password";// users' password

	/**
	 * Used by userLogin, whereas userRegister sends the same value under PARAM_EMAIL.
	 */
	public static final String PARAM_USERNAME = "username";// users' account

	/**
	 * PARAM_QUERY through PARAM_EDUCATION are the parameters of subscribe. Query and location are
	 * always sent, and the others only when they have a value.
	 */
	public static final String PARAM_QUERY = "query";// the key word of the subscribed job infos.

	public static final String PARAM_LOCATION = "location";// the location of the subscribed job infos.

	public static final String PARAM_SITETYPE = "siteType";// the type of websites of the subscribed job infos.

	public static final String PARAM_JOBTYPE = "jobType";// the type of jobs of the subscribed job infos.

	public static final String PARAM_INDUSTRYCODE = "industryCode";// the code of industries of the subscribed job info.

	public static final String PARAM_EDUCATION = "education";// the education level limitation of the subscribed job info.

	/**
	 * unSubscribe sends the int id as its decimal string.
	 */
	public static final String PARAM_SUBID = "subId";// the id of the subscription.

	public static final String PARAM_LASTCHECKED = "lastChecked";// the last query time. to determine whether the subscribe info have been updated. 

	/**
	 * Fixed host for getJobResult and getOneJobResult; the implementation's configurable domain
	 * does not change it.
	 */
	public static final String DOMAIN_FOR_JOB = "api.indeed.com";

	/**
	 * Holds a path segment after the host name, and getShortUrlResponse builds its HTTPS URL from
	 * it through UrlUtil.getSSLApiUrl.
	 */
	public static final String DOMAIN_FOR_WEIBO = "api.weibo.com/2";

	/**
	 * The paths from here on are joined to a host by UrlUtil. JOB_URL and ADS_APIGETJOBS go with
	 * DOMAIN_FOR_JOB, SHORTURL goes with DOMAIN_FOR_WEIBO, and the rest go with the
	 * implementation's domain.
	 */
	public static final String JOB_URL = "ads/apisearch";

	public static final String ADS_APIGETJOBS = "ads/apigetjobs";

	public static final String JOB_SAVE = "job/quicksave";

	public static final String SHORTURL = "short_url/shorten.json";

	public static final String SUGGESTION_JOBTITLE = "suggestion/jobtitle";

	/**
	 * userRegister posts the email and password keys here, and userLogin posts username and
	 * password to SECURITY_LOGIN.
	 */
	public static final String REGISTER = "register";

	public static final String SECURITY_LOGIN = "security_login";

	public static final String PUSH_REGISTER = "push/register"; // push register

	public static final String SUBSCRIBE_SHOW = "subscribe/show";

	public static final String SUBSCRIBE_SUB = "subscribe/sub"; // the operation to add subscribe

	public static final String SUBSCRIBE_UNSUB = "subscribe/unsub"; // the operation to remove subscribe

	/**
	 * checkSubscribeInfo reads this path with GET, while subscribe and unsubscribe post.
	 */
	public static final String SUBSCRIBE_UPDATE_CHECK = "subscribe/update/check"; // the operation to query whether any newly results of related subscribe job.

	/**
	 * getIndustryInfos reads this path with GET and no parameters.
	 */
	public static final String INDUSTRY_ALL = "industry/all"; // the query for all industries
	

	/**
	 * get job result.
	 * @param keyWord the jobtitle
	 * @param city the location
	 * @param pageIndex the pagecount
	 * @param sort the sort options: sorted by date or relevance.
	 * @param webType the site type.
	 * @return the jobresult object.
	 * @throws FoxflyException
	 */
	public JobResult getJobResult(String keyWord, String city, int pageIndex, String sort, String webType) throws FoxflyException;

	/**
	 * 根据jobkeys获取相应的jobinfo
	 * @param jobkeys
	 * @return
	 * @throws FoxflyException
	 */
	public JobResult getOneJobResult(String jobkeys) throws FoxflyException;

	/**
	 * save the new job
	 * @param email
	 * @param jobkey
	 * @return
	 * @throws FoxflyException
	 */
	public ResponseInfo saveJob(String email, String jobkey) throws FoxflyException;

	/**
	 * get the short url object.
	 * @param longUrl
	 * @return
	 * @throws FoxflyException
	 */
	public ShortUrlResponse getShortUrlResponse(String longUrl) throws FoxflyException;

	/**
	 * get the job title suggestions
	 * @param keyword. the key word to gain the suggestions for.
	 * @return the suggestion infos.
	 * @throws FoxflyException
	 */
	public List<Info> getSuggestionInfos(String keyword) throws FoxflyException;

	/**
	 * push registration
	 * @param imei
	 * @return
	 * @throws FoxflyException
	 */
	public ResponseInfo pushRegister(String imei) throws FoxflyException;

	/**
	 * user register
	 * @param username
	 * @param password
	 * @return
	 * @throws FoxflyException
	 */
	public RegisterInfo userRegister(String username, String password) throws FoxflyException;

	/**
	 * user login
	 * @param username
	 * @param password
	 * @return
	 * @throws FoxflyException
	 */
	public RegisterInfo userLogin(String username, String password) throws FoxflyException;

	/**
	 * operation to add subscribe
	 * @param jobtitle
	 * @param city
	 * @param site
	 * @param jt
	 * @return
	 * @throws FoxflyException
	 */
	public SubscribeInfo subscribe(String jobtitle, String city, String site, String jt) throws FoxflyException;

	/**
	 * operation to remove subscribe
	 * @param subId
	 * @return
	 * @throws FoxflyException
	 */
	public ResponseInfo unSubscribe(int subId) throws FoxflyException;

	/**
	 * operation to query update news.
	 * @param lastQueryTime
	 * @return
	 * @throws FoxflyException
	 */
	public CheckSubscribe checkSubscribeInfo(String lastQueryTime) throws FoxflyException;

	/**
	 * get the industry list
	 * @return
	 * @throws FoxflyException
	 */
	public List<IndustryInfo> getIndustryInfos() throws FoxflyException;

}
