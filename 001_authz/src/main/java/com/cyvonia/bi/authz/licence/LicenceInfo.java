/*
 * Carries one product licence: its validity times in milliseconds, product id and version, the
 * holder's contact details, an optional licence type, the machine codes it is bound to and its
 * modules. It is a plain mutable bean. The list getters hand back the held lists themselves, so
 * adding to getModules() changes the licence, as the tests do when they build one. getBaseInfo
 * renders the contact details as labelled lines for display.
 */
package com.cyvonia.bi.authz.licence;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品授权信息
 * 
 * The base-info strings start empty and both lists start empty, so a licence whose base info
 * was never set still saves. Loading replaces them with what the file holds.
 */
public class LicenceInfo {

	/**
	 * Compared with the current time in milliseconds; the tests set it a day ahead for a licence
	 * that loads and one millisecond back for one that is refused.
	 */
	private long expiryTime;			// 授权到期时间，毫秒
	private long timeStamp;				// 授权制作时间，毫秒
	private String productId;			// 产品标识
	private String productVersion;		// 产品版本
	private String userName = "";		// 用户名称
	private String userPhone = "";		// 联系电话
	private String userEmail = "";		// 电子邮箱
	private String companyName = "";	// 公司名称
	private String teamName = "";		// 团队名称
	private String teamLeader = "";		// 团队负责人
	private String useFor = "";			// 用途
	/**
	 * Left null when never set, and a licence saved that way reads back with a null type.
	 */
	private LicenceType type;			// 授权类型，可为空
	private List<String> machineCodes = new ArrayList<String>();	// 机器码集合，为空时不限机器
	private List<ModuleInfo> modules = new ArrayList<ModuleInfo>();	// 授权模块集合

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamLeader() {
		return teamLeader;
	}

	public void setTeamLeader(String teamLeader) {
		this.teamLeader = teamLeader;
	}

	public String getUseFor() {
		return useFor;
	}

	public void setUseFor(String useFor) {
		this.useFor = useFor;
	}

	public LicenceType getType() {
		return type;
	}

	public void setType(LicenceType type) {
		this.type = type;
	}

	public List<String> getMachineCodes() {
		return machineCodes;
	}

	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show in the
	 * licence, and a fixed-size list such as Arrays.asList is kept as is.
	 */
	public void setMachineCodes(List<String> machineCodes) {
		this.machineCodes = machineCodes;
	}

	public List<ModuleInfo> getModules() {
		return modules;
	}

	public void setModules(List<ModuleInfo> modules) {
		this.modules = modules;
	}

	/**
	 * 授权基本信息，每行一项：用户、联系方式、公司、团队及用途
	 */
	public String getBaseInfo() {
		// Gives seven labelled lines with no trailing newline; an unset field prints an empty
		// value after its label, while a field set to null prints as "null" because it is joined
		// with +.
		return "用户名称：" + userName + "\n"
				+ "联系电话：" + userPhone + "\n"
				+ "电子邮箱：" + userEmail + "\n"
				+ "公司名称：" + companyName + "\n"
				+ "团队名称：" + teamName + "\n"
				+ "团队负责人：" + teamLeader + "\n"
				+ "用途：" + useFor;
	}
}
