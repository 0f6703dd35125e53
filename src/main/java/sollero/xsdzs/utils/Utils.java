/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two lowercase hex digits.
 */
package sollero.xsdzs.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * MD5 加密：返回 UTF-8 字节的 32 位小写十六进制摘要
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking maps a negative byte into 0 to 255, and %02x pads to two digits, so 0x05
				// becomes "05" and -85 becomes "ab".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these checked exceptions are
			// rethrown as unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
