/*
 * Holds one licensed function point: its id, title, type and granted value. It is either built
 * whole by the four-argument constructor or filled field by field through the setters when a
 * licence is parsed. The value is kept as a plain Object; the tests store an Integer for INTEGER
 * points and a Boolean for BOOLEAN ones.
 */
package com.cyvonia.bi.authz.licence;

public class FuncPointInfo {

	private String id;					// 标识，作为权限校验的唯一标识
	private String title;				// 名称
	private FuncPointType type;			// 类型，整型或布尔型
	private Object value;				// 功能点授权值，Integer或Boolean

	public FuncPointInfo(String id, String title, FuncPointType type, Object value) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.value = value;
	}

	/**
	 * 解析产品授权时使用，各字段由解析过程设置
	 */
	public FuncPointInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FuncPointType getType() {
		return type;
	}

	public void setType(FuncPointType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
