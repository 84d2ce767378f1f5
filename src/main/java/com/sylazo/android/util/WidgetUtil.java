/*
 * Toast and WebView helpers. The toast overloads differ only in where the text comes from and how
 * long it shows, and ToastException maps each exception type to one message. The WebView helpers
 * encode NameValuePair params as UTF-8 form text, either as a GET query or as a POST body.
 */
package com.sylazo.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.sylazo.android.R;
import com.sylazo.android.error.AuthorizationException;
import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.error.ParseException;
import com.sylazo.android.error.PlainException;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WidgetUtil {

	public static final void ToastMessage(Context context, int resId) {
		ToastMessage(context, resId, false);
	}

	public static final void ToastMessage(Context context, int resId, boolean isLong) {
		// isLong picks between the platform's two fixed toast durations.
		Toast.makeText(context, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static final void ToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Network, parse and authorization failures show their fixed texts, an error code the
	 * server's message, and a plain exception its own message unless it wraps a cause. Anything
	 * else shows the connection error.
	 */
	public static final void ToastException(Context context, FoxflyException e) {
		// The type checks run top down, so an exception matching two branches shows the first
		// branch's text.
		if (e instanceof NetworkException) {
			ToastMessage(context, R.string.network_error);
		} else if (e instanceof ParseException) {
			ToastMessage(context, R.string.parse_error);
		} else if (e instanceof AuthorizationException) {
			ToastMessage(context, R.string.authenticate_error);
		} else if (e instanceof ErrorCodeException && ((ErrorCodeException) e).getErrorInfo() != null) {
			ToastMessage(context, ((ErrorCodeException) e).getErrorInfo().getErrorMessage());
		} else if (e instanceof PlainException && e.getCause() == null && !TextUtils.isEmpty(e.getMessage())) {
			ToastMessage(context, e.getMessage());
		} else {
			ToastMessage(context, R.string.connection_error);
		}
	}

	/**
	 * Loads url with the params appended as its query string.
	 */
	public static final void loadUrlInWebView(WebView webView, String url, NameValuePair... params) {
		if (params != null && params.length > 0) {
			// The separator depends on the url: with k=v, a.example/p becomes a.example/p?k=v, and
			// a.example/p?x=1 becomes a.example/p?x=1&k=v.
			url += (url.indexOf('?') == -1 ? "?" : "&") + URLEncodedUtils.format(Arrays.asList(params), "UTF-8");
		}
		webView.loadUrl(url);
	}

	/**
	 * Posts the params form-encoded to url.
	 */
	public static final void postUrlInWebView(WebView webView, String url, NameValuePair... params) {
		// With null params the body is empty.
		String body = params == null ? "" : URLEncodedUtils.format(Arrays.asList(params), "UTF-8");
		// getBytes uses the default charset, but the form-encoded body is plain ASCII, so the
		// bytes come out the same either way.
		webView.postUrl(url, body.getBytes());
	}
}
