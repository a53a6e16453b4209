/*
 * Stream helper that collects every byte of an InputStream into one array.
 */
package com.velnotro.too;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks and writes only n bytes, since the last read may fill the buffer
		// only partly.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
