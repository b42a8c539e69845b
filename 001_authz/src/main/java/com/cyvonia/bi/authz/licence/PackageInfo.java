/*
 * Holds a package's id, title and list of function points; addFuncPoint keeps at most one entry
 * per function point id.
 */
package com.cyvonia.bi.authz.licence;

import java.util.ArrayList;
import java.util.List;

public class PackageInfo {
	
	private String id;
	
	private String title;
	
	private List<FuncPointInfo> funcPoints;
	
	public PackageInfo(String id, String title){
		this.id = id;
		this.title = title;
		this.funcPoints = new ArrayList<FuncPointInfo>();
	}
	
	public PackageInfo(){}
	
	public void setFuncPoints (List<FuncPointInfo> funcPoints){
		this.funcPoints = funcPoints;
	}
	
	public List<FuncPointInfo> getFuncPoints(){
		return funcPoints;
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
	
	/**
	 * A linear scan compares ids with equals. A match is overwritten at the same index, so list
	 * order is kept; otherwise the point is appended. Needs a non-null list from the two-argument
	 * constructor or setFuncPoints.
	 */
	public void addFuncPoint(FuncPointInfo funcPoint){
		boolean isExist = false;
		for(int i = 0; i < this.funcPoints.size(); i++){
			if(this.funcPoints.get(i).getId().equals(funcPoint.getId())){
				this.funcPoints.set(i, funcPoint);
				isExist = true;
				break;
			}
		}
		if(!isExist){
			this.funcPoints.add(funcPoint);
		}
	}
}
