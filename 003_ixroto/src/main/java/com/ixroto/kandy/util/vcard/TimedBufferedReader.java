/*
 * Wraps a BufferedReader so every readLine() call adds its wall-clock duration, in milliseconds,
 * to a running per-instance total.
 */
package com.ixroto.kandy.util.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A replacement for BufferedReader that accumulates the total time spent
 * inside readLine().
 */
class TimedBufferedReader extends BufferedReader {
    private long totalReadMillis;

	 public TimedBufferedReader(Reader reader) {
	  super(reader);
	 }

	 @Override
	public String readLine() throws IOException {
        long startReadTime = System.currentTimeMillis();
        String ret = super.readLine();
        long readTime = System.currentTimeMillis() - startReadTime;
        // Millisecond resolution means fast reads can add zero.
        totalReadMillis += readTime;
        return ret;
    }
}
