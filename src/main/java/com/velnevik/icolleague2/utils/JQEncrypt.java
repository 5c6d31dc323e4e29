/*
 * Reversibly scrambles data. encrypt gzips the input, Base64-encodes it and passes the text
 * through exchangeBytes. decrypt runs exchangeBytes again, then Base64-decodes and gunzips.
 * exchangeBytes is its own inverse, because both of its steps undo themselves when repeated:
 * swapping neighbouring bytes and swapping paired characters. The String overloads wrap this with
 * UTF-8 conversion, and toMD5 produces a hex digest.
 */
package com.velnevik.icolleague2.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.iharder.Base64;

/**
 * 加密工具
 */
public class JQEncrypt {

	private static byte[] exchangeBytes(byte[] inputbytes) throws Exception {
		// Works in place on the caller's array. Example: "AB" becomes "BA" after shuffle, then 'A'
		// maps to 'S', giving "BS". Running it again gives "SB" and then "AB".
		byte[] bs = shuffle(inputbytes);
		for (int i = 0; i < bs.length; i++) {
			bs[i] = exchangeByte(bs[i]);
		}
		return bs;
	}

	private static byte[] shuffle(byte[] inputbytes) throws Exception {
		// In an odd-length array the last byte stays where it is.
		int step_num = inputbytes.length / 2;
		for (int i = 0; i < step_num; i++) {
			byte buf = inputbytes[i * 2 + 1];
			inputbytes[i * 2 + 1] = inputbytes[i * 2];
			inputbytes[i * 2] = buf;
		}
		return inputbytes;
	}

	private static byte exchangeByte(byte b) {
		byte[] mask = new byte[] { 'A', 'M', 'W', 'c', '3', 'n', 'D', '5', 'g', 'S' };
		byte r = b;
		for (int i = 0; i < mask.length; i++) {
			if (b == mask[i]) {
				// Index i pairs with index 9 - i, so 'A' and 'S' trade places, as do 'M' and 'g'.
				// Bytes not in the mask pass through unchanged.
				r = mask[mask.length - i - 1];
			}
		}
		return r;
	}

	public static byte[] encrypt(byte[] inputbytes) throws Exception {
		byte[] compressBytes = GzipUtil.compress(inputbytes);
		return exchangeBytes(Base64.encodeBytesToBytes(compressBytes));
	}

	public static byte[] decrypt(byte[] inputbytes) throws Exception {
		byte[] exchangeBytes = exchangeBytes(inputbytes);
		return GzipUtil.uncompress(Base64.decode(exchangeBytes));
	}

	public static String encrypt(String input) throws RuntimeException {
		try {
			byte[] inputbytes = input.getBytes("UTF-8");
			byte[] outputbytes = encrypt(inputbytes);
			String output = new String(outputbytes, "UTF-8");
			return output;
		} catch (Exception e) {
			// Unlike the String decrypt, failures here come out as unchecked exceptions.
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String input) throws Exception {
		byte[] inputbytes = input.getBytes("UTF-8");
		byte[] outputbytes = decrypt(inputbytes);
		String output = new String(outputbytes, "UTF-8");

		return output;
	}

	public static void main(String[] args) throws Exception {
		String sourceString = "据新华社电昨日，重庆市第三中级人民法院对重庆彭水县大学生村官李明华因转发微博、发帖被劳教而提起行政诉讼一案作出宣判，认为李明华的起诉超过法定起诉期限，因此裁定驳回其起诉。宣判前一日，重庆市劳教委以处理不当为由撤销了对李明华的劳动教养决定，李明华已解除限制人身自由的强制措施。";
		System.out.println("src=" + sourceString);
		byte[] encryptBytes = encrypt(sourceString.getBytes("UTF-8"));
		System.out.println("enc=" + new String(encryptBytes, "UTF-8"));
		byte[] decryptBytes = decrypt(encryptBytes);
		System.out.println("dec=" + new String(decryptBytes, "UTF-8"));
	}
	
	public static String toMD5(String input) {
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest of non-ASCII input
			// depends on that encoding.
			md5.update(input.getBytes());
			byte[] data = md5.digest();
			StringBuffer sb = new StringBuffer();
			if (data != null) {
				for (int j = 0; j < data.length; j++) {
					int value = data[j] & 0xff;
					String code = Integer.toHexString(value);
					// Pads single-digit values so each byte gives two hex characters, giving a
					// 32-character result. For example, 10 becomes "0a".
					if (code.length() < 2) {
						sb.append(0);
					}
					sb.append(code);
				}
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
            Log.e("====Encrypt====", e.getMessage());
		}
		// Null only when MD5 is unavailable.
		return result;

	}

}
