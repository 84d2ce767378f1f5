/*
 * Turns HTTP responses into Java values using one shared Jackson ObjectMapper, set up in the
 * static initializer. The extractValue overloads cover HttpsURLConnection, HttpURLConnection,
 * HttpEntity and HttpResponse. Each unwraps gzip when Content-Encoding says so, parses JSON
 * content types with the mapper, and returns other bodies as strings. The HttpResponse overload
 * checks the status code first and passes the entity on only for success codes. I/O and parse
 * failures become PlainException wrapping the cause.
 */
package com.sylazo.android.util;

import com.sylazo.android.R;
import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.error.ParseException;
import com.sylazo.android.error.PlainException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.util.StdDateFormat;
import org.codehaus.jackson.type.TypeReference;

public class ParserUtil {

	private static final String GZIP = "gzip";

	/**
	 * Treated exactly like 200 by extractValue(HttpResponse).
	 */
	private static final int SC_ALTERNATE_OK = 290;

	private static final String TEXT_JSON = "text/json";

	private static final String APPLICATION_JSON = "application/json";

	private static final String APPLICATION_JAVASCRIPT = "application/javascript";

	private static final String TEXT_JAVASCRIPT = "text/javascript";

	private static final String ERROR_CODE = "error_code";

	/**
	 * Shared by every parse call in this class; calling initMapper again replaces it for all
	 * callers.
	 */
	private static ObjectMapper mapper;

	private static TypeReference<Map<String, Object>> mapRef = new TypeReference<Map<String, Object>>() {
	};

	private static TypeReference<List<Map<String, Object>>> mapListRef = new TypeReference<List<Map<String, Object>>>() {
	};

	static {
		initMapper();
	}

	/**
	 * Rejects raw control characters inside strings and allows a backslash before any character.
	 * It ignores unknown properties, so extra server fields do not fail mapping, and lets JSON
	 * null fill primitives with their defaults. Serialization leaves out null fields and writes
	 * dates in ISO-8601.
	 */
	public static void initMapper() {
		mapper = new ObjectMapper();
		// The disable calls below change this config object directly, so they affect the mapper's
		// deserialization settings.
		DeserializationConfig deConfig = mapper.getDeserializationConfig();
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, false);
		mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
		mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_JSON_CONTENT, false);
		mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		mapper.setSerializationConfig(mapper.getSerializationConfig().withDateFormat(StdDateFormat.getBlueprintISO8601Format()));
		deConfig.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		deConfig.disable(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES);
	}

	public static ObjectMapper getParserMapper() {
		return mapper;
	}

	public static TypeReference<Map<String, Object>> getMapReference() {
		return mapRef;
	}

	public static TypeReference<List<Map<String, Object>>> getMapListReference() {
		return mapListRef;
	}

	/**
	 * Builds a java.sql.Date from epoch milliseconds.
	 */
	public static Date parseDate(long date) {
		return new Date(date);
	}

	/**
	 * Unlike the other stream overloads, this one treats only text/json and application/json as
	 * JSON; JavaScript types come back as strings. Any exception, parse errors included, is
	 * wrapped in PlainException.
	 */
	public static final Object extractValue(HttpsURLConnection conn, InputStream is) throws FoxflyException {
		Object result;
		String encode = conn.getContentEncoding();
		try {
			if (encode != null && encode.equalsIgnoreCase(GZIP)) {
				is = new GZIPInputStream(is);
			}
			String type = conn.getContentType();
			// A missing Content-Type also falls to the string branch.
			if (type == null || (!type.toLowerCase().contains(TEXT_JSON) && !type.toLowerCase().contains(APPLICATION_JSON))) {
				result = HttpUtil.readString(is);
				is.close();
			} else {
				result = getParserMapper().readValue(is, Object.class);
				is.close();
			}
		} catch (Exception e) {
			throw new PlainException(e);
		}
		return result;
	}

	/**
	 * JSON and JavaScript content types are parsed into the given reference type. Any other body
	 * is read as text, and text containing "error_code" anywhere raises ErrorCodeException
	 * carrying the whole body. Only IOException is wrapped in PlainException here.
	 */
	public static final Object extractValue(HttpURLConnection conn, InputStream is, TypeReference<?> reference) throws FoxflyException {
		Object result;
		String encode = conn.getContentEncoding();
		try {
			if (encode != null && encode.equalsIgnoreCase(GZIP)) {
				is = makeInputStream(is);
			}
			String type = conn.getContentType();
			// && binds tighter than ||, so this reads as: no type, or none of the four substrings
			// present. For example, "application/javascript; charset=utf-8" goes to the mapper,
			// while "text/html" is read as text.
			if (type == null
					|| !StringUtils.containsIgnoreCase(type, TEXT_JSON) && !StringUtils.containsIgnoreCase(type, APPLICATION_JSON)
					&& !StringUtils.containsIgnoreCase(type, APPLICATION_JAVASCRIPT)
					&& !StringUtils.containsIgnoreCase(type, TEXT_JAVASCRIPT)) {
				String response = HttpUtil.readString(is);
				is.close();
				if (response.contains(ERROR_CODE)) {
					throw new ErrorCodeException(response);
				} else {
					result = response;
				}
			} else {
				result = getParserMapper().readValue(is, reference);
				is.close();
			}
		} catch (IOException e) {
			throw new PlainException(e);
		}
		return result;
	}

	/**
	 * Parses a string that is already in memory; all Jackson and I/O failures are wrapped in
	 * PlainException.
	 */
	public static final <T> T parseValue(String json, TypeReference<T> reference) throws FoxflyException {
		try {
			return getParserMapper().readValue(json, reference);
		} catch (JsonParseException e) {
			throw new PlainException(e);
		} catch (JsonMappingException e) {
			throw new PlainException(e);
		} catch (IOException e) {
			throw new PlainException(e);
		}
	}

	/**
	 * A TypeReference of Object makes Jackson build untyped values: maps, lists, strings, numbers
	 * and booleans.
	 */
	public static final Object extractValue(HttpURLConnection conn, InputStream is) throws FoxflyException {
		return extractValue(conn, is, new TypeReference<Object>() {
		});
	}

	/**
	 * A null entity gives null. The content stream is closed after either branch, and
	 * IllegalStateException from getContent is wrapped like I/O errors.
	 */
	public static final Object extractValue(HttpEntity entity, TypeReference<?> reference) throws FoxflyException {
		Object result;
		if (entity == null) {
			result = null;
		} else {
			try {
				InputStream is = entity.getContent();
				Header ceh = entity.getContentEncoding();
				if (ceh != null && ceh.getValue().equalsIgnoreCase(GZIP)) {
					is = makeInputStream(is);
				}
				Header cth = entity.getContentType();
				if (cth == null
						|| !cth.getValue().toLowerCase().contains(TEXT_JSON) && !cth.getValue().toLowerCase().contains(APPLICATION_JSON)
						&& !cth.getValue().toLowerCase().contains(APPLICATION_JAVASCRIPT)
						&& !cth.getValue().toLowerCase().contains(TEXT_JAVASCRIPT)) {
					result = HttpUtil.readString(is);
				} else {
					result = getParserMapper().readValue(is, reference);
				}
				if (is != null) {
					is.close();
				}
			} catch (IllegalStateException e) {
				throw new PlainException(e);
			} catch (IOException e) {
				throw new PlainException(e);
			}
		}
		return result;
	}
	

	public static final Object extractValue(HttpEntity entity) throws FoxflyException {
		return extractValue(entity, new TypeReference<Object>() {
		});
	}

	/**
	 * 200 and 290 are parsed. 404 becomes the localized connection error. For 501 the body, as text
	 * or as its parsed JSON, is used as the error message.
	 */
	public static final Object extractValue(HttpResponse response, TypeReference<?> reference) throws FoxflyException {
		Object result;
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
		case SC_ALTERNATE_OK:
			result = extractValue(response.getEntity(), reference);
			break;
		case HttpStatus.SC_NOT_FOUND:
			throw new PlainException(ResourceUtil.getString(R.string.connection_error));
		case HttpStatus.SC_NOT_IMPLEMENTED:
			try {
				// The body is read through the untyped overload and turned into text. A JSON error
				// body becomes the toString of the parsed map or list, and a missing entity gives
				// the text "null".
				String reason = String.valueOf(extractValue(response.getEntity()));
				throw new PlainException(reason);
			} catch (ParseException e) {
				throw new PlainException(e);
			}
		default:
			// For any other status, the entity is drained first. A NetworkException then carries
			// the status line, for example "HTTP/1.1 500 Internal Server Error".
			try {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} catch (IOException e) {
				throw new PlainException(e);
			}
			throw new NetworkException(response.getStatusLine().toString());
		}
		return result;
	}

	public static final Object extractValue(HttpResponse response) throws FoxflyException {
		return extractValue(response, new TypeReference<Object>() {
		});
	}

	/**
	 * Builds the cookie header value that sends the remember-me token.
	 */
	public static final String getCookieValue(String rememberMe) {
		return "SPRING_SECURITY_REMEMBER_ME_COOKIE=" + rememberMe;
	}

	/**
	 * GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip fails
	 * here with an IOException.
	 */
	public static InputStream makeInputStream(InputStream is) throws IOException {
		return new GZIPInputStream(is);
	}
}
