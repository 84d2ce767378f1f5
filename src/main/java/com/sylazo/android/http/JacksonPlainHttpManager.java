/*
 * Contract for the app's HTTP calls: GET and POST with form parameters over plain or secure URLs,
 * each returning a parsed response object. Overloads taking a Jackson TypeReference let the caller
 * name the target type, while the others leave the result type to the parser. Failures surface as
 * FoxflyException subclasses.
 */
package com.sylazo.android.http;

import com.sylazo.android.error.FoxflyException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.codehaus.jackson.type.TypeReference;

public interface JacksonPlainHttpManager {
    String LOG_TAG = "http";

    /**
     * Timeouts in milliseconds: 10 s and 30 s.
     */
    int TIMEOUT_SHORT = 10000;
    int TIMEOUT_LONG = 30000;

    Object httpGet(String urlString, List<? extends NameValuePair> params)
            throws FoxflyException;

    Object httpGet(String urlString, List<? extends NameValuePair> params,
                   TypeReference<?> reference) throws FoxflyException;

    Object httpsGet(String urlString, List<? extends NameValuePair> params,
                    TypeReference<?> reference) throws FoxflyException;

    Object httpPost(String urlString, List<? extends NameValuePair> params)
            throws FoxflyException;

    Object httpPost(String urlString, List<? extends NameValuePair> params,
                    TypeReference<?> reference) throws FoxflyException;

    Object httpsPost(String urlString, List<? extends NameValuePair> params)
            throws FoxflyException;
}
