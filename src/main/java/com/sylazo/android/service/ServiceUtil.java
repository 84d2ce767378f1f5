/*
 * Static helpers that run one request through a JacksonPlainHttpManager and return the answer as
 * the caller's type. The TypeReference versions of httpGet, httpsGet and httpPost let the manager
 * parse straight into that type. The Class versions and both httpsPost versions take the manager's
 * untyped answer and map it afterwards with convertValue on the shared ParserUtil mapper. The
 * provider only uses the TypeReference versions.
 */
package com.sylazo.android.service;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.http.JacksonPlainHttpManager;
import com.sylazo.android.util.ParserUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.type.TypeReference;

public class ServiceUtil {

	/**
	 * to request the url with specific request params
	 * @param <T>
	 * @param manager
	 * @param url
	 * @param params
	 * @param cls
	 * @return
	 * @throws FoxflyException
	 */
	public static final <T> T httpGet(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, Class<T> cls)
			throws FoxflyException {
		// convertValue maps an already-parsed value, such as maps and lists, onto cls; a value
		// that does not fit throws IllegalArgumentException, not FoxflyException.
		return ParserUtil.getParserMapper().convertValue(manager.httpGet(url, params), cls);
	}

	public static final <T> T httpPost(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, Class<T> cls)
			throws FoxflyException {
		return ParserUtil.getParserMapper().convertValue(manager.httpPost(url, params), cls);
	}

	public static final <T> T httpGet(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, TypeReference<T> type)
			throws FoxflyException {
		// The cast is unchecked because T is erased, so an answer of the wrong type only fails
		// where the caller uses it.
		return (T) manager.httpGet(url, params, type);
	}

	public static final <T> T httpsGet(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, TypeReference<T> type)
			throws FoxflyException {
		return (T) manager.httpsGet(url, params, type);
	}

	/**
	 * to post the url with specific request params
	 * @param <T>
	 * @param manager
	 * @param url
	 * @param params
	 * @param type
	 * @return
	 * @throws FoxflyException
	 */
	public static final <T> T httpPost(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, TypeReference<T> type)
			throws FoxflyException {
		return (T) manager.httpPost(url, params, type);
	}

	public static final <T> T httpsPost(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, TypeReference<T> type)
			throws FoxflyException {
		// The manager answers untyped; the answer is mapped to the type here.
		return ParserUtil.getParserMapper().convertValue(manager.httpsPost(url, params), type);
	}

	/**
	 * Does the same as the TypeReference version above, but for non-generic targets named by a
	 * Class.
	 */
	public static final <T> T httpsPost(JacksonPlainHttpManager manager, String url, List<? extends NameValuePair> params, Class<T> cls)
			throws FoxflyException {
		return ParserUtil.getParserMapper().convertValue(manager.httpsPost(url, params), cls);
	}

}
