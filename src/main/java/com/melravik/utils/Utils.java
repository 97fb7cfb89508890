/*
 * Static helpers for empty-string checks, timestamps, MD5 hex digests, random alphanumeric strings
 * and {} placeholder formatting.
 */
package com.melravik.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 62 letters and digits from which getRandomString draws.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isNull(String text) {
		// Only null and "" count as null; whitespace such as " " does not.
		return text == null || text.isEmpty();
	}

	public static boolean isNotNull(String text) {
		return !isNull(text);
	}

	/*
	 * 当前时间，格式yyyyMMddHHmmss
	 * */
	public static String getTime() {
		// A new formatter is made on each call, since SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/*
	 * 32位小写md5
	 * */
	public static String md5(String text) {
		try {
			// Hashes the UTF-8 bytes; 16 digest bytes at two hex digits each give 32 characters,
			// and %02x prints a negative byte as two digits, so -1 becomes ff.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// SecureRandom picks each character uniformly from CHARS; a length of 0 gives "".
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/*
	 * 依次用参数替换文本中的{}
	 * */
	public static String formatString(String text, Object... args) {
		StringBuilder sb = new StringBuilder(text);
		for (Object arg : args) {
			// Searches from the start each time, so an argument that contains {} is itself
			// replaced next. Extra arguments are ignored and unmatched {} stay, so
			// formatString("{} of {}", 1, 5) gives "1 of 5".
			int index = sb.indexOf("{}");
			if (index == -1) {
				break;
			}
			sb.replace(index, index + 2, String.valueOf(arg));
		}
		return sb.toString();
	}
}
