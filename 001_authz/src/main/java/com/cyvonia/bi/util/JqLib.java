package com.cyvonia.bi.util;

/**
 * 通用工具类
 */
public final class JqLib {

	private JqLib() {
	}

	/**
	 * 十六进制字符串转换为字节数组
	 * 
	 * Two hex digits make one byte, in either case. Text of odd length or with a non-hex
	 * character throws IllegalArgumentException.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex text of odd length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + (2 * i) + ": " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
