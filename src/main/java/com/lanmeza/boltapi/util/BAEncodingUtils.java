/*
 * Hashes a string with MD5 via commons-codec and returns the digest as 32 lowercase hex
 * characters.
 */
package com.lanmeza.boltapi.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class BAEncodingUtils {

	public static String md5Hex(String data) {
		return new String(Hex.encodeHex(DigestUtils.md5(data)));
	}
}
