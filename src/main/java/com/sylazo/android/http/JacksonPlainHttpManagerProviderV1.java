/*
 * Implements the same HTTP contract with the Apache HttpClient. One DefaultHttpClient, built in
 * the constructor over a thread-safe pooled connection manager, serves every request. Each GET or
 * POST gets fixed 10 s connect and 30 s socket timeouts plus the JSON, gzip, locale and client
 * version headers. The raw HttpResponse then goes to ParserUtil, with no status check in this
 * class. The HTTPS methods delegate to the plain ones, letting the scheme registry choose TLS from
 * the URL. Protocol errors become PlainException and I/O errors NetworkException.
 */
package com.sylazo.android.http;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.error.PlainException;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.ParserUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.codehaus.jackson.type.TypeReference;

public class JacksonPlainHttpManagerProviderV1 implements JacksonPlainHttpManager {

    private DefaultHttpClient httpClient;

    private final static int CONNECTION_TIMEOUT_MS = 10000;
    private final static int READ_TIMEOUT_MS = 30000;
    /**
     * Caps the pool at 10 connections in total and fixes HTTP/1.1. Ports 80 and 443 are the
     * defaults used when a URL names none, and http and https are the only registered schemes.
     */
    private void prepareHttpClient() {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 10);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets this single client serve calls from several threads at
        // once.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Building the client eagerly means httpClient is never null once an instance exists.
     */
    public JacksonPlainHttpManagerProviderV1() {
        prepareHttpClient();
    }

    public Object httpGet(String urlString, List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {

        String url = urlString;

        // Same encoding as the other manager: base plus [(q, "a b")] becomes base?q=a+b, and null
        // or empty params leave the URL unchanged.
        if (params != null && params.size() > 0) {
            url = urlString + '?' + URLEncodedUtils.format(params, "UTF-8");
        }

        HttpGet request = new HttpGet(url);

        // Timeouts and headers go on the request's own params, so they apply per request and leave
        // the client defaults unchanged.
        addRequestHeaders(request);

        HttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (ClientProtocolException e) {
            throw new PlainException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

        // Only execute is guarded; the whole response, success or error, is passed on to
        // ParserUtil to judge and parse.
        return reference == null ? ParserUtil.extractValue(response) : ParserUtil.extractValue(response, reference);
    }

    public Object httpGet(String urlString, List<? extends NameValuePair> params) throws FoxflyException {
        return httpGet(urlString, params, null);
    }

    public Object httpPost(String urlString, List<? extends NameValuePair> params) throws FoxflyException {
        return httpPost(urlString, params, null);
    }

    /**
     * Header values are read fresh on each call rather than from class-level constants. The
     * timeouts allow 10 s to connect and 30 s of socket inactivity.
     */
    protected void addRequestHeaders(HttpRequestBase request) {
        HttpConnectionParams.setConnectionTimeout(request.getParams(), CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(request.getParams(), READ_TIMEOUT_MS);

        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("User-Agent", ApplicationUtil.getUserAgent());
        request.addHeader("Accept-Language", ApplicationUtil.getCurrentLocale());
        request.addHeader("Accept", "application/json");
        request.addHeader("Client-Version", "Zaizher Android v" + ApplicationUtil.getVersionName());
        request.addHeader("status-code", "enabled");
    }

    /**
     * TLS is chosen by the https scheme registered in prepareHttpClient; no type reference is
     * passed on.
     */
    public Object httpsPost(String urlString, List<? extends NameValuePair> params) throws FoxflyException {
        return httpPost(urlString, params);
    }

    public Object httpPost(String urlString, List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {

        HttpPost request = new HttpPost(urlString);
        // Turns off Expect: 100-continue, so the body goes with the headers instead of waiting for
        // a 100 reply before sending.
        request.getParams().setBooleanParameter("http.protocol.expect-continue", false);

        addRequestHeaders(request);

        // Without params the POST is sent with no entity.
        if (params != null && params.size() > 0) {
            HttpEntity entity;
            try {
                // UTF-8 is always supported by Java, so this catch only satisfies the checked
                // exception.
                entity = new UrlEncodedFormEntity(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new PlainException(e);
            }

            request.setEntity(entity);
        }

        HttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (ClientProtocolException e) {
            throw new PlainException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

        return reference == null ? ParserUtil.extractValue(response) : ParserUtil.extractValue(response, reference);
    }

    /**
     * HTTPS needs no separate handling here; the URL scheme selects the SSL socket factory.
     */
    public Object httpsGet(String urlString, List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {
        return httpGet(urlString, params, reference);
    }

}
