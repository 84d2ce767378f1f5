/*
 * Collects the whole stream in memory in 4096-byte reads and decodes once at the end, so a
 * multi-byte UTF-8 character split across two reads still decodes whole.
 */
package com.sylazo.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtil {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 */
	public static final String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			bos.write(buffer, 0, count);
		}
		return bos.toString("UTF-8");
	}
}
