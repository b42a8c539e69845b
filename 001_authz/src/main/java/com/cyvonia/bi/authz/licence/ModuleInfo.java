/*
 * Holds one licensed module: its identity fields plus the function points and packages granted
 * with it. LicenceManager searches these lists and Module fills them during parsing.
 */
package com.cyvonia.bi.authz.licence;

import java.util.ArrayList;
import java.util.List;

public class ModuleInfo {

	private String id;					// 标识，作为权限校验的唯一标识
	private String title;				// 名称
	private String version;				// 版本号
	private List<FuncPointInfo> funcPoints;		// 功能点集合，记录该模块的具体授权功能点值
	private List<PackageInfo> packages;			// 功能包集合，记录该模块已购买的功能包

	/**
	 * This constructor starts both lists empty. The no-argument constructor leaves them null, so
	 * setFuncPoints and setPackages must run before addFuncPoint, addPackage or any iteration.
	 */
	public ModuleInfo(String id, String title, String version) {
		this.id = id;
		this.title = title;
		this.version = version;
		funcPoints = new ArrayList<FuncPointInfo>();
		packages = new ArrayList<PackageInfo>();
	}
	
	/**
	 * 解析产品授权时使用，功能点和功能包由解析过程设置
	 */
	public ModuleInfo () {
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public void addFuncPoint(FuncPointInfo funcPoint) {
		// Works as an insert-or-replace by ID: a point whose ID is already present replaces the
		// old entry at the same position; otherwise it is appended. Existing entries need non-null
		// IDs.
		for (int i = 0; i < funcPoints.size(); i++) {
			if (funcPoints.get(i).getId().equals(funcPoint.getId())) {
				funcPoints.set(i, funcPoint);
				return;
			}
		}
		funcPoints.add(funcPoint);
	}
	
	public void setFuncPoints(List<FuncPointInfo> funcPoints) {
		this.funcPoints = funcPoints;
	}

	public List<FuncPointInfo> getFuncPoints() {
		return funcPoints;
	}

	public void setPackages(List<PackageInfo> packages) {
		this.packages = packages;
	}

	public void addPackage(PackageInfo packageInfo) {
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).getId().equals(packageInfo.getId())) {
				packages.set(i, packageInfo);
				return;
			}
		}
		packages.add(packageInfo);
	}
	/**
	 * Returns the live list, so changes made by the caller alter this module.
	 */
	public List<PackageInfo> getPackages() {
		return packages;
	}
}
