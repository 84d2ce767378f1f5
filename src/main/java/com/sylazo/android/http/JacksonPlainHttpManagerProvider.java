/*
 * Performs the app's HTTP calls over HttpURLConnection and turns replies into parsed objects.
 * Every request first passes through setConnectionParams, which adds the session cookie, JSON and
 * gzip accept headers, locale and client version, and applies the configured timeouts. A 200 or
 * 302 reply is handed with its stream to ParserUtil. In the plain GET and POST, other codes become
 * exceptions: 404 becomes a localized connection error, a body mentioning error_code becomes an
 * ErrorCodeException with parsed ErrorInfo, and any other body becomes a PlainException.
 * IOExceptions become NetworkException, and each connection is disconnected in finally. The
 * timeout fields are instance state read by every call.
 */
package com.sylazo.android.http;

import com.sylazo.android.R;
import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.error.PlainException;
import com.sylazo.android.type.ErrorInfo;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.HttpUtil;
import com.sylazo.android.util.ParserUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.ResourceUtil;
import com.sylazo.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.type.TypeReference;

public class JacksonPlainHttpManagerProvider implements
        JacksonPlainHttpManager {

    private static final String GZIP = "gzip";

    private static final String ENABLED = "enabled";

    private static final String APPLICATION_JSON = "application/json";
    private static final String CLIENT_VERSION_KEY = "Client-Version";
    /**
     * Built once when the class loads, so a version name change needs a new process to show.
     */
    private static final String CLIENT_VERSION = "Zaizher Android v" + ApplicationUtil.getVersionName();
    private static final String STATUS_CODE = "status-code";

    /**
     * Asks the platform default verifier at each call rather than caching it, so later changes to
     * the default take effect; used by httpsGet.
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ACCEPT = "Accept";
    private static final String ACCEPT_LANGUAGE = "Accept-Language";
    private static final String COOKIE = "Cookie";
    private static final String CONNECTION = "Connection";
    private static final String CLOSE = "close";
    private static final String USER_AGENT = "User-Agent";
    /**
     * Read once at class load and sent unchanged on every request.
     */
    private static final String APPLICATION_USER_AGENT = ApplicationUtil.getUserAgent();

    private DefaultHttpClient httpClient = new DefaultHttpClient();
    private String cookie;
    /**
     * Same delegation as the static verifier; installed only by httpsPost.
     */
    private HostnameVerifier verifier = new HostnameVerifier() {

        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Both default to 0 until set, and 0 means no limit to HttpURLConnection.
     */
    private int readTimeout;
    private int connectionTimeout;

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * A null reference tells ParserUtil to extract without a target type.
     */
    public Object httpGet(String urlString,
                          List<? extends NameValuePair> params) throws FoxflyException {
        return httpGet(urlString, params, null);
    }

    /**
     * Builds the query string, opens the connection, sends headers, then either parses the success
     * body or turns the error reply into a FoxflyException subclass.
     */
    public Object httpGet(String urlString,
                          List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {
        HttpURLConnection conn = null;
        try {
            final StringBuilder sb = new StringBuilder(urlString);
            if (params != null && params.size() > 0) {
                // Parameters are form-encoded as UTF-8 after '?'; with null or empty params the
                // URL is used as given. Example: base plus [(q, "a b")] gives base?q=a+b.
                sb.append('?').append(URLEncodedUtils.format(params, "UTF-8"));
            }
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();

            // Headers and timeouts must be set before getResponseCode, which is the call that
            // actually sends the request.
            setConnectionParams(conn);

            final int responseCode = conn.getResponseCode();
            // 302 counts as success alongside 200; any other code, including other 2xx codes,
            // takes the error path.
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new PlainException(ResourceUtil.getString(R.string.connection_error));
                }
                // getErrorStream can be null when the server sent no body, so the gzip wrap is
                // skipped and the generic connection error is thrown instead.
                InputStream is = conn.getErrorStream();
                String encode = conn.getContentEncoding();
                if (encode != null && encode.equalsIgnoreCase(GZIP) && is != null) {
                    is = makeInputStream(is);
                }
                if (is == null) {
                    throw new PlainException(ResourceUtil.getString(R.string.connection_error));
                }

                // The gzip wrap above matters because Accept-Encoding asked for gzip; reading raw
                // bytes would give unreadable text.
                String error = IOUtils.toString(is, "utf-8");
                is.close();

                // A plain substring test: any body containing error_code is parsed as ErrorInfo
                // JSON. A parse failure there is an IOException and so ends as NetworkException.
                if (StringUtils.contains(error, "error_code")) {
                    ErrorInfo errorInfo = ParserUtil.getParserMapper().readValue(error, ErrorInfo.class);
                    throw new ErrorCodeException(errorInfo);
                }

                throw new PlainException(error);
            }
            // The parse must finish here, inside try, because finally disconnects and closes the
            // stream.
            InputStream is = conn.getInputStream();
            return reference == null ? ParserUtil.extractValue(conn, is)
                    : ParserUtil.extractValue(conn, is, reference);
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            // conn is null only if URL building or opening failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Same flow as httpGet, but the parameters travel as a form-encoded request body instead of a
     * query string.
     */
    public Object httpPost(String urlString,
                           List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // The method and headers must be set before getOutputStream, which connects and fixes
            // the request line and headers.
            conn.setRequestMethod("POST");
            setConnectionParams(conn);
            // With no params no body is written, and the POST goes out empty when getResponseCode
            // connects.
            if (params != null && params.size() > 0) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                final OutputStream os = conn.getOutputStream();
                String param = URLEncodedUtils.format(params, "UTF-8");
                // getBytes uses the default charset, but form encoding leaves only ASCII, so the
                // bytes match in any ASCII-compatible charset.
                byte[] buffer = param.getBytes();
                os.write(buffer);
                os.flush();
                os.close();
            }

            final int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new PlainException(ResourceUtil.getString(R.string.connection_error));
                }
                InputStream is = conn.getErrorStream();
                String encode = conn.getContentEncoding();
                if (encode != null && encode.equalsIgnoreCase(GZIP) && is != null) {
                    is = makeInputStream(is);
                }
                if (is == null) {
                    throw new PlainException(ResourceUtil.getString(R.string.connection_error));
                }

                String error = IOUtils.toString(is, "utf-8");
                is.close();

                if (StringUtils.contains(error, "error_code")) {
                    ErrorInfo errorInfo = ParserUtil.getParserMapper().readValue(error, ErrorInfo.class);
                    throw new ErrorCodeException(errorInfo);
                }

                throw new PlainException(error);
            }
            InputStream is = conn.getInputStream();

            return reference == null ? ParserUtil.extractValue(conn, is)
                    : ParserUtil.extractValue(conn, is, reference);
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null reference tells ParserUtil to extract without a target type.
     */
    public Object httpPost(String urlString,
                           List<? extends NameValuePair> params) throws FoxflyException {
        return httpPost(urlString, params, null);
    }

    /**
     * Posts over HTTPS and parses the reply without a type reference. Any code other than 200 or
     * 302 gives the generic connection error without reading the error body.
     */
    public Object httpsPost(String urlString,
                            List<? extends NameValuePair> params) throws FoxflyException {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlString);

            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            setConnectionParams(conn);

            if (params != null && params.size() > 0) {
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Redirect following and the verifier are set only inside this branch, so a call
                // without params keeps the connection's defaults.
                conn.setInstanceFollowRedirects(false);
                conn.setHostnameVerifier(verifier);
                final OutputStream os = conn.getOutputStream();
                byte[] buffer = URLEncodedUtils.format(params, "UTF-8")
                        .getBytes();
                os.write(buffer);
                os.flush();
                os.close();
            }

            final int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                throw new PlainException(ResourceUtil.getString(R.string.connection_error));
            }
            InputStream is = conn.getInputStream();

            return ParserUtil.extractValue(conn, is);
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Called on each connection before it sends. It disables connection reuse where Utils judges
     * it needed, sends the stored token as a cookie, asks for JSON and gzip, and adds the locale,
     * client version, the status-code header and Connection: close. addRequestProperty appends, so
     * calling it twice on one connection would duplicate headers.
     */
    protected void setConnectionParams(HttpURLConnection conn) {
        Utils.disableConnectionReuseIfNecessary();
        conn.addRequestProperty(COOKIE, ParserUtil.getCookieValue(PreferencesUtil.getToken()));
        conn.addRequestProperty(USER_AGENT, APPLICATION_USER_AGENT);
        conn.addRequestProperty(ACCEPT, APPLICATION_JSON);
        conn.addRequestProperty(ACCEPT_ENCODING, GZIP);
        conn.addRequestProperty(ACCEPT_LANGUAGE, ApplicationUtil.getCurrentLocale());
        conn.addRequestProperty(CLIENT_VERSION_KEY, CLIENT_VERSION);
        conn.addRequestProperty(STATUS_CODE, ENABLED);
        conn.addRequestProperty(CONNECTION, CLOSE);
        // Timeouts come from the fields on each call, so setter changes apply to the next request.
        conn.setConnectTimeout(getConnectionTimeout());
        conn.setReadTimeout(getReadTimeout());
    }

    /**
     * Like httpGet over HTTPS, but error bodies go through HttpUtil with no gzip wrap or
     * error_code parsing. Every failure therefore ends as PlainException or NetworkException,
     * never ErrorCodeException.
     */
    public Object httpsGet(String urlString,
                           List<? extends NameValuePair> params, TypeReference<?> reference)
            throws FoxflyException {
        HttpsURLConnection conn = null;
        try {
            final StringBuilder sb = new StringBuilder(urlString);
            if (params != null && params.size() > 0) {
                sb.append('?').append(URLEncodedUtils.format(params, "UTF-8"));
            }
            URL url = new URL(sb.toString());
            conn = (HttpsURLConnection) url.openConnection();

            setConnectionParams(conn);
            // Set after the shared headers but before getResponseCode, since the handshake happens
            // when the request is sent.
            conn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);

            final int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                InputStream is = conn.getErrorStream();
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new PlainException(ResourceUtil.getString(R.string.connection_error));
                } else if (is != null) {
                    final String error = HttpUtil.readString(is);
                    is.close();
                    throw new PlainException(error);
                }
                throw new PlainException(ResourceUtil.getString(R.string.connection_error));
            }
            InputStream is = conn.getInputStream();
            return reference == null ? ParserUtil.extractValue(conn, is)
                    : ParserUtil.extractValue(conn, is, reference);
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The GZIPInputStream constructor reads the gzip header at once, so a body that is not gzip
     * throws an IOException here.
     */
    public static InputStream makeInputStream(final InputStream is) throws IOException {
        return new GZIPInputStream(is);
    }
}
