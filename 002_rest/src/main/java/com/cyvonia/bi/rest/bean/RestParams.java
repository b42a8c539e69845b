/*
 * Carries a request split into string fields and Part data, plus a flag that RestClient reads to
 * choose a form or multipart request. The flag is not derived from datas and has to be set
 * separately through setMultipart.
 */
package com.cyvonia.bi.rest.bean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.Part;

public class RestParams {
	private Map<String, String> params;
	private Map<String, Part> datas;
	private boolean isMultipart;

	public RestParams() {
		params = new HashMap<String, String>();
		datas = new HashMap<String, Part>();
		isMultipart = false;
	}

	/**
	 * Stored in a HashMap, so a repeated name replaces the earlier value.
	 */
	public void addParameter(String name, String value) {
		params.put(name, value);
	}

	public void removeParameter(String key) {
		params.remove(key);
	}

	public void addData(String name, Part data) {
		datas.put(name, data);
	}
	
	public void removeData(String key) {
		datas.remove(key);
	}

	public boolean isMultipart() {
		return isMultipart;
	}

	/**
	 * Both getters return the live maps, so changes made through them alter this object.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, Part> getDatas() {
		return datas;
	}
	
	public void setMultipart(boolean isMultipart){
		this.isMultipart = isMultipart;
	}
}
