/*
 * Turns a string into a 32-character lowercase MD5 hex name for cache files.
 */
package com.renrara.parentsmanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地文件缓存
 * 
 */
public class FileLocalCache {

	/**
	 * 字符串的md5值(32位小写十六进制),用作缓存文件名
	 * 
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes positive, e.g. byte -1 becomes "ff", so
				// every byte gives exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these exceptions are only
			// rethrown unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
