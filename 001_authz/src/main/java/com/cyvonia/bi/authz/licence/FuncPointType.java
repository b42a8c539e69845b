/*
 * Enumerates the value types a function point can hold. Each type has an English title, a Chinese
 * display name and a numeric code. parse(String) resolves a stored title case-insensitively, or
 * the exact display name, and parse(int) resolves the numeric code. Both throw LicenceException on
 * any other input.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.LicenceException;

import java.util.HashMap;

public enum FuncPointType {
	INTEGER("Integer", "整型", 0),
	BOOLEAN("Boolean", "布尔型", 1),
	;
	
	private String title;
	private String name;
	private int value;
	
	/**
	 * Keys are upper-cased titles, so "integer", "INTEGER" and "Integer" all map to INTEGER.
	 */
	private static HashMap<String, FuncPointType> allTypes;
	static{
		allTypes = new HashMap<String, FuncPointType>(2);
		allTypes.put(INTEGER.getTitle().toUpperCase(), INTEGER);
		allTypes.put(BOOLEAN.getTitle().toUpperCase(), BOOLEAN);
	}
	
	private FuncPointType(String title, String name, int value) {
		this.title = title;
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getTitle() {
        return this.title;
    }
	
	public int getValue(){
		return this.value;
	}
	
	public static FuncPointType parse(String title) throws LicenceException{
		FuncPointType type = allTypes.get(title.toUpperCase());
        if(type != null) return type;
        
        // The fallback compares the Chinese display name exactly, with no change of case.
        if(INTEGER.getName().equals(title)) return INTEGER;
        if(BOOLEAN.getName().equals(title)) return BOOLEAN;
        
        // The exception is built without a code, so it carries UNDEFINE.
        throw new LicenceException("未知的功能点类型【" + title + "】");
	}
	
	/**
	 * Inverse of getValue: 0 gives INTEGER and 1 gives BOOLEAN.
	 */
	public static FuncPointType parse(int value) throws LicenceException {
		switch(value){
		case 0:return INTEGER;
		case 1:return BOOLEAN;
		default: throw new LicenceException("未知的功能点类型的值【" + value + "】");
		}
	}
}
