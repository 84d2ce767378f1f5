/*
 * Implements each ServiceProvider call in the same way. It builds a list of name/value parameters,
 * takes a URL from UrlUtil and passes both to ServiceUtil, which runs the request through the
 * shared JacksonPlainHttpManager and maps the JSON answer to the requested type. Job search and
 * job lookup go to the fixed DOMAIN_FOR_JOB host, and URL shortening goes over HTTPS to
 * DOMAIN_FOR_WEIBO. Every other call uses the domain field, which setDomain can change between
 * calls. Some parameters are read from PreferencesUtil at call time, so stored preferences affect
 * the next request.
 */
package com.sylazo.android.service;

import android.text.TextUtils;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.http.JacksonPlainHttpManager;
import com.sylazo.android.type.CheckSubscribe;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.Info;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.RegisterInfo;
import com.sylazo.android.type.ResponseInfo;
import com.sylazo.android.type.ShortUrlResponse;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.NetworkStateUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;

public class FoxflyServiceProvider implements ServiceProvider {

	/**
	 * Shared by every call; this class builds requests but does not send them itself.
	 */
	private JacksonPlainHttpManager httpManager;

	/**
	 * Host for the saveJob, suggestion, push, account, subscription and industry calls, read again
	 * on each call.
	 */
	private String domain;

	public FoxflyServiceProvider(JacksonPlainHttpManager httpManager, String domain) {
		this.httpManager = httpManager;
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public JobResult getJobResult(String keyWord, String city, int pageIndex, String sort, String webType) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_PUBLISHER, "YOUR_PUBLISHER_ID"));
		params.add(new BasicNameValuePair(PARAM_Q, keyWord));
		params.add(new BasicNameValuePair(PARAM_L, city));
		// Pages are ten results wide, to match the limit sent next: pageIndex 0 starts at 0 and
		// pageIndex 3 starts at 30.
		params.add(new BasicNameValuePair(PARAM_START, String.valueOf(pageIndex * 10)));
		params.add(new BasicNameValuePair(PARAM_LIMIT, "10"));
		params.add(new BasicNameValuePair(PARAM_CO, "cn"));
		params.add(new BasicNameValuePair(PARAM_CHNL, "Android"));
		// The device address from NetworkStateUtil is sent as the user's IP.
		params.add(new BasicNameValuePair(PARAM_USERIP, NetworkStateUtil.getPsdnIp()));
		params.add(new BasicNameValuePair(PARAM_USERAGENT, "Chrome"));
		params.add(new BasicNameValuePair(PARAM_V, "2"));
		params.add(new BasicNameValuePair(PARAM_FORMAT, "json"));
		params.add(new BasicNameValuePair(PARAM_SORT, sort));
		params.add(new BasicNameValuePair(PARAM_ST, webType));
		// The age limit is read from the stored publish-time preference on every call, so a
		// changed setting applies to the next search.
		params.add(new BasicNameValuePair(PARAM_FROMAGE, String.valueOf(PreferencesUtil.getPublishTime())));
		params.add(new BasicNameValuePair(PARAM_HIGHLIGHT, "0"));
		// The anonymous TypeReference subclass keeps the generic target type at runtime, so the
		// JSON can be mapped to JobResult.
		return ServiceUtil.httpGet(httpManager, UrlUtil.getApiUrl(DOMAIN_FOR_JOB, JOB_URL), params, new TypeReference<JobResult>() {
		});
	}

	/**
	 * 根据jobkeys获取相应的jobinfo
	 * @param jobkeys
	 * @return
	 * @throws FoxflyException
	 */
	@Override
	public JobResult getOneJobResult(String jobkeys) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_PUBLISHER, "YOUR_PUBLISHER_ID"));
		// The whole jobkeys string goes out as one parameter, with the same version and format
		// values that the search sends.
		params.add(new BasicNameValuePair(PARAM_JOBKEYS, jobkeys));
		params.add(new BasicNameValuePair(PARAM_V, "2"));
		params.add(new BasicNameValuePair(PARAM_FORMAT, "json"));
		return ServiceUtil.httpGet(httpManager, UrlUtil.getApiUrl(DOMAIN_FOR_JOB, ADS_APIGETJOBS), params, new TypeReference<JobResult>() {
		});
	}

	@Override
	public ResponseInfo saveJob(String email, String jobkey) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_EMAIL, email));
		params.add(new BasicNameValuePair(PARAM_JOBKEY, jobkey));
		// The client value is "android " followed by the version name from ApplicationUtil, while
		// pushRegister sends plain "android".
		params.add(new BasicNameValuePair(PARAM_CLIENT, "android " + ApplicationUtil.getVersionName()));
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, JOB_SAVE), params, new TypeReference<ResponseInfo>() {
		});
	}

	@Override
	public ShortUrlResponse getShortUrlResponse(String longUrl) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_SOURCE, "YOUR_WEIBO_APP_KEY"));
		params.add(new BasicNameValuePair(PARAM_URL_LONG, longUrl));
		// This is the only HTTPS call in the class. It builds its URL with getSSLApiUrl and sends
		// it with httpsGet.
		return ServiceUtil.httpsGet(httpManager, UrlUtil.getSSLApiUrl(DOMAIN_FOR_WEIBO, SHORTURL), params, new TypeReference<ShortUrlResponse>() {
		});
	}

	@Override
	public List<Info> getSuggestionInfos(String keyword) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_KEYWORD, keyword));
		// The TypeReference carries List<Info>, so the answer is read as Info objects rather than
		// as untyped maps.
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, SUGGESTION_JOBTITLE), params, new TypeReference<List<Info>>() {
		});
	}

	@Override
	public ResponseInfo pushRegister(String imei) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The same device id is sent twice, as the push token and again as imei.
		params.add(new BasicNameValuePair(PARAM_TOKEN, imei));
		params.add(new BasicNameValuePair(PARAM_CLIENT, "android"));
		params.add(new BasicNameValuePair(PARAM_IMEI, imei));
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, PUSH_REGISTER), params, new TypeReference<ResponseInfo>() {
		});
	}

	@Override
	public RegisterInfo userRegister(String username, String password) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Registration sends the username under the email key, while userLogin sends it under the
		// username key.
		params.add(new BasicNameValuePair(PARAM_EMAIL, username));
		params.add(new BasicNameValuePair(PARAM_PASSWORD, password));
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, REGISTER), params, new TypeReference<RegisterInfo>() {
		});
	}

	@Override
	public RegisterInfo userLogin(String username, String password) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_USERNAME, username));
		params.add(new BasicNameValuePair(PARAM_PASSWORD, password));
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, SECURITY_LOGIN), params, new TypeReference<RegisterInfo>() {
		});
	}

	@Override
	public SubscribeInfo subscribe(String jobtitle, String city, String site, String jt) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_QUERY, jobtitle));
		params.add(new BasicNameValuePair(PARAM_LOCATION, city));
		// TextUtils.isEmpty is true for both null and "", so in either case the parameter is left
		// out of the request.
		if (!TextUtils.isEmpty(site)) {
			params.add(new BasicNameValuePair(PARAM_SITETYPE, site));
		}
		if (!TextUtils.isEmpty(jt)) {
			params.add(new BasicNameValuePair(PARAM_JOBTYPE, jt));
		}
		int industryCode = PreferencesUtil.getIndustryCode();
		// Only a positive stored code is sent, so 0 or a negative value adds no industry
		// parameter.
		if (industryCode > 0) {
			params.add(new BasicNameValuePair(PARAM_INDUSTRYCODE, String.valueOf(industryCode)));
		}
		String limit = PreferencesUtil.getEduLevel();
		// The constant is the receiver of equals, so a null preference does not throw here and is
		// sent as the education value.
		if (!TextUtil.NO_LIMIT_STRING.equals(limit)) {
			params.add(new BasicNameValuePair(PARAM_EDUCATION, limit));
		}
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, SUBSCRIBE_SUB), params, new TypeReference<SubscribeInfo>() {
		});
	}

	@Override
	public ResponseInfo unSubscribe(int subId) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PARAM_SUBID, String.valueOf(subId)));
		return ServiceUtil.httpPost(httpManager, UrlUtil.getApiUrl(domain, SUBSCRIBE_UNSUB), params, new TypeReference<ResponseInfo>() {
		});
	}

	@Override
	public CheckSubscribe checkSubscribeInfo(String lastChecked) throws FoxflyException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// With null or empty lastChecked, the GET goes out with an empty parameter list.
		if (!TextUtils.isEmpty(lastChecked)) {
			params.add(new BasicNameValuePair(PARAM_LASTCHECKED, lastChecked));
		}
		return ServiceUtil.httpGet(httpManager, UrlUtil.getApiUrl(domain, SUBSCRIBE_UPDATE_CHECK), params, new TypeReference<CheckSubscribe>() {
		});
	}

	@Override
	public List<IndustryInfo> getIndustryInfos() throws FoxflyException {
		// Passes null as the parameter list, because this call sends no parameters.
		return ServiceUtil.httpGet(httpManager, UrlUtil.getApiUrl(domain, INDUSTRY_ALL), null, new TypeReference<List<IndustryInfo>>() {
		});
	}

}
