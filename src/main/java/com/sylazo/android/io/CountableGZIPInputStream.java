/*
 * Decompresses a gzip stream while counting the compressed bytes taken from the source, by
 * wrapping that source in a CountableInputStream before GZIPInputStream reads the header.
 */
package com.sylazo.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CountableGZIPInputStream extends GZIPInputStream {

	public CountableGZIPInputStream(InputStream in, int size) throws IOException {
		super(new CountableInputStream(in), size);
	}

	public CountableGZIPInputStream(InputStream in) throws IOException {
		super(new CountableInputStream(in));
	}

	/**
	 * Returns -1 when the inner stream is not a CountableInputStream; otherwise it returns the
	 * compressed bytes read so far, which counts the header and any bytes the inflater has read
	 * ahead.
	 */
	public long getStreamCount() {
		long streamCount = -1;
		if (in instanceof CountableInputStream) {
			CountableInputStream cis = (CountableInputStream) in;
			streamCount = cis.getStreamCount();
		}
		return streamCount;
	}

}
