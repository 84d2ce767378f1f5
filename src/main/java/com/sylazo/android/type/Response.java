/*
 * Wraps an HTTP reply (status code, raw body bytes and lower-cased headers) and turns the body
 * into text on demand. asStream checks the content-encoding header to decide whether to gunzip the
 * bytes. asString reads that stream as UTF-8 lines, unescapes numeric character references and
 * caches the text in responseAsString; later calls and toString then return the cached text.
 * Headers must be set before the body is read, or a gzip body is read as raw bytes.
 */
package com.sylazo.android.type;

import com.sylazo.android.error.FoxflyException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;

public class Response {

    /**
     * Cache for asString; once non-null, the body bytes are no longer read. It is set directly by
     * the String constructor or by setResponseAsString.
     */
    private String responseAsString = null;
    private int statusCode;
    private byte[] responseBody;

    /**
     * Keys are stored lower-cased so lookups in getResponseHeader ignore case; the map stays null
     * until a setResponseHeaders call.
     */
    private Map<String, String> headers;
    /**
     * Matches decimal character references of 3 to 5 digits, such as "&#233;". Shorter ones such
     * as "&#65;" are left untouched.
     */
    private static Pattern escaped = Pattern.compile("&#([0-9]{3,5});");

    public Response() {
    }

    public Response(String content) {
        responseAsString = content;
    }

    public Response(byte[] body) {
        responseBody = body;
    }

    /**
     * Replaces any earlier headers rather than merging with them, and skips null headers and
     * headers without a name. If two names differ only in case, the later one wins.
     */
    public void setResponseHeaders(Header[] sourceHeaders) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        } else {
            headers.clear();
        }
        for (Header header : sourceHeaders) {
            if (header != null && header.getName() != null) {
                headers.put(header.getName().toLowerCase(), header.getValue());
            }
        }
    }

    /**
     * Follows the same replace-and-lower-case rule as the Header[] overload; entries with null
     * keys are dropped, while null values are kept.
     */
    public void setResponseHeaders(Map<String, String> sourceHeaders) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        } else {
            headers.clear();
        }
        for (Map.Entry<String, String> header : sourceHeaders.entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey().toLowerCase(), header.getValue());
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isGzipMode() {
        String header = getResponseHeader("content-encoding");
        // The value must contain the lower-case text gzip somewhere, so "x-gzip" matches but
        // "GZIP" does not.
        return (header != null && header.length() > 2 && header.indexOf("gzip") > -1);
    }

    public String getResponseHeader(String name) {
        return headers != null ? headers.get(name.toLowerCase()) : null;
    }

    public InputStream asStream() throws IOException {
        // A new stream over the same bytes is built on every call. A null responseBody makes the
        // ByteArrayInputStream constructor throw NullPointerException, which asString wraps in
        // FoxflyException.
        return isGzipMode() ? new GZIPInputStream(new ByteArrayInputStream(responseBody)) : new ByteArrayInputStream(responseBody);
    }

    public String asString() throws FoxflyException {
        if (null == responseAsString) {
            try {
                InputStream stream = asStream();
                if (null == stream) {
                    return null;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuilder buf = new StringBuilder();
                String line;
                // readLine drops line terminators, so a multi-line body is joined with no
                // separators; for example "a\nb" becomes "ab".
                while (null != (line = br.readLine())) {
                    buf.append(line);
                }
                this.responseAsString = buf.toString();
                // The cached value is the unescaped text, so later calls never see the raw
                // references.
                responseAsString = unescape(responseAsString);
                stream.close();
            } catch (NullPointerException npe) {
                //npe is thrown when the response value is unexpectedly null.
                throw new FoxflyException(npe);
            } catch (IOException ioe) {
                throw new FoxflyException(ioe);
            }
        }
        return responseAsString;
    }

    public InputStreamReader asReader() throws IOException {
        try {
            // The no-charset fallback runs only if UTF-8 is reported unsupported, and then uses
            // the platform default charset. Unlike asString, nothing is cached and nothing is
            // unescaped.
            return new InputStreamReader(asStream(), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return new InputStreamReader(asStream());
        }
    }

    /**
     * converts decimal number escaped string to plain string.
     *
     * @param original string
     * @return converted string
     */
    public static String unescape(String original) {
        // A null original makes matcher throw NullPointerException.
        Matcher matcher = escaped.matcher(original);
        StringBuffer unescaped = new StringBuffer();
        while (matcher.find()) {
            // The char cast keeps only the low 16 bits, so "&#65601;" gives 65601 - 65536 = 65.
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            matcher.appendReplacement(unescaped, Matcher.quoteReplacement(Character.toString((char) Integer.parseInt(matcher.group(1), 10))));
        }
        // Copies the text after the last match; for example "caf&#233; ok" yields "café ok".
        matcher.appendTail(unescaped);
        return unescaped.toString();
    }

    @Override
    public String toString() {
        // Once asString has run, the body text itself is returned; the summary form is used only
        // while no text is cached.
        if (responseAsString != null) {
            return responseAsString;
        }
        return "Response{" +
                "statusCode=" + statusCode +
                ", responseString='" + responseAsString + '\'' +
                '}';
    }

    public String getResponseAsString() {
        return responseAsString;
    }

    public void setResponseAsString(String responseAsString) {
        this.responseAsString = responseAsString;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
