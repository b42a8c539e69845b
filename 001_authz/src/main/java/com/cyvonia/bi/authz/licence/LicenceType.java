/*
 * Maps the two licence kinds to display titles and stored integer values; parse turns a stored
 * value back into its constant.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.LicenceException;

import java.util.HashMap;

/**
 * 授权类型
 *
 */
public enum LicenceType {
	TRIAL("试用版", 0),
	OFFICIAL("正式版", 1);

	private String title;
	private int value;
	private static HashMap<Integer, LicenceType> allTypes;
	
	static {
		// Filled in a static block because enum constructors may not use non-constant static
		// fields. The block runs after both constants exist.
		allTypes = new HashMap<Integer, LicenceType>(2);
		allTypes.put(TRIAL.getValue(), TRIAL);
		allTypes.put(OFFICIAL.getValue(), OFFICIAL);
	}

	private LicenceType(String title, int value) {
		this.title = title;
		this.value = value;
	}

	/**
	 * 显示名称
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * 类型值
	 */
	public int getValue() {
		return this.value;
	}
	
	/**
	 * 解析授权类型值，未知的值抛出异常
	 */
	public static LicenceType parse(int value) throws LicenceException {
		// Any value other than 0 or 1 throws instead of returning null.
		LicenceType type = allTypes.get(value);
		if (type == null) {
			throw new LicenceException("未知的授权类型的值【" + value + "】");
		}
		return type;
	}
}
