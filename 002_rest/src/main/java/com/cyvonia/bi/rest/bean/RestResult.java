package com.cyvonia.bi.rest.bean;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one answer of the report server: status, status text, charset, headers and the whole
 * body. Headers are looked up by name ignoring case; a repeated name keeps the last value.
 */
public class RestResult {
	private byte[] data;
	private int statusCode;
	private String statusText;
	private String charSet;
	private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}
}
