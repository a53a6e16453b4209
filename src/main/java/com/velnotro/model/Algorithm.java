/*
 * Hashing helper with one static method that returns a string's MD5 digest as text.
 */
package com.velnotro.model;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Algorithm {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, 32 characters with leading zeros kept.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 makes BigInteger read the digest as unsigned, so a top byte of 0x80 or more
			// never gives a minus sign.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
