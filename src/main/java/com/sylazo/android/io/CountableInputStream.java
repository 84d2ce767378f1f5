/*
 * Counts the bytes that pass through a wrapped stream. Only the single-byte read is overridden,
 * and InputStream's inherited bulk read loops over it, so bytes are counted either way and end of
 * stream (-1) adds nothing.
 */
package com.sylazo.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

public class CountableInputStream extends InputStream {

	private InputStream delegateInputStream;

	/**
	 * AtomicLong lets another thread read the count while reading goes on.
	 */
	private AtomicLong streamCount;

	public CountableInputStream(InputStream in) {
		if (in == null) {
			throw new NullPointerException("the source inputstream should not be null.");
		}
		this.delegateInputStream = in;
		streamCount = new AtomicLong();
	}

	@Override
	public int read() throws IOException {
		int result = delegateInputStream.read();
		if (result != -1) {
			streamCount.addAndGet(1);
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		delegateInputStream.close();
	}

	public long getStreamCount() {
		return streamCount.get();
	}

}
