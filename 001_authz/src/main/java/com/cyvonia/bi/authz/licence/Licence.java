/*
 * Copies a LicenceInfo to and from the child elements of a JDOM element. load requires the
 * expiryTime, timeStamp, productId, productVersion, machineCodes and modules children, treats
 * baseInfo and type as optional, and fills the wrapped LicenceInfo in place. A missing required
 * part stops load with code 42 and leaves the info partly filled. save validates the core fields
 * and then appends the children in a fixed order. Each module is handed to Module: load gives it a
 * fresh ModuleInfo, and save gives it the existing one.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.ErrorCode;
import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

class Licence {

	private static final String SIGN_EXPIRYTIME = "expiryTime";
	private static final String SIGN_MACHINECODES = "machineCodes";
	private static final String SIGN_MACHINECODE = "machineCode";
	private static final String SIGN_PRODUCTID = "productId";
	private static final String SIGN_PRODUCTVERSION = "productVersion";
	private static final String SIGN_MODULES = "modules";
	private static final String SIGN_MODULE = "module";
	
	private static final String SIGN_BASEINFO = "baseInfo";
	private static final String SIGN_USERNAME = "userName";
	private static final String SIGN_USERPHONE = "userPhone";
	private static final String SIGN_USEREMAIL = "userEmail";
	private static final String SIGN_COMPANYNAME = "companyName";
	private static final String SIGN_TEAMNAME = "teamName";
	private static final String SIGN_TEAMLEADER = "teamLeader";
	private static final String SIGN_TIMESTAMP = "timeStamp";
	private static final String SIGN_USEFOR = "useFor";
	
	private static final String SIGN_TYPE = "type";
	private static final String SIGN_TYPE_TITLE = "title";
	private static final String SIGN_TYPE_VALUE = "value";
	
	/**
	 * load writes into this object and save reads from it; the constructor stores the caller's
	 * reference.
	 */
	private LicenceInfo licenceInfo;

	public Licence(LicenceInfo licenceInfo) {
		this.licenceInfo = licenceInfo;
	}

	public void load(Element element) throws LicenceException {
		Element expiryElement = element.getChild(SIGN_EXPIRYTIME);
		if (expiryElement == null) {
			throw new LicenceException("解析授权时出现错误：授权期限信息不存在！", 42);
		}
		String expirtTime = expiryElement.getText();
		if (StringUtils.isEmpty(expirtTime)) {
			throw new LicenceException("解析授权时出现错误：授权期限信息不能为空！", 42);
		}
		// The text is not trimmed, so " 100" or "abc" makes Long.valueOf throw
		// NumberFormatException instead of a LicenceException.
		licenceInfo.setExpiryTime(Long.valueOf(expirtTime));
		
		Element stampElement = element.getChild(SIGN_TIMESTAMP);
		if (stampElement == null) {
			throw new LicenceException("解析授权时出现错误：授权制作时间信息不存在！", 42);
		}
		String timeStamp = stampElement.getText();
		if (StringUtils.isEmpty(timeStamp)) {
			throw new LicenceException("解析授权时出现错误：授权制作时间信息不能为空！", 42);
		}
		licenceInfo.setTimeStamp(Long.valueOf(timeStamp));

		Element productIdElement = element.getChild(SIGN_PRODUCTID);
		if (productIdElement == null) {
			throw new LicenceException("解析授权时出现错误：授权产品ID不存在！", 42);
		}
		String productId = productIdElement.getText();
		if (StringUtils.isEmpty(productId)) {
			throw new LicenceException("解析授权时出现错误：授权产品ID不能为空！", 42);
		}
		// Stored exactly as written, surrounding whitespace included, unlike machine codes, which
		// are trimmed.
		licenceInfo.setProductId(productId);
		
		Element productVersionElement = element.getChild(SIGN_PRODUCTVERSION);
		if (productVersionElement == null) {
			throw new LicenceException("解析授权时出现错误：授权产品版本信息不存在！", 42);
		}
		String productVersion = productVersionElement.getText();
		if (StringUtils.isEmpty(productVersion)) {
			throw new LicenceException("解析授权时出现错误：授权产品版本信息不存在！", 42);
		}
		licenceInfo.setProductVersion(productVersion);

		Element machineCodesElement = element.getChild(SIGN_MACHINECODES);
		if (machineCodesElement == null)
			throw new LicenceException("解析授权时出现错误：授权机器码信息不存在！", 42);

		// An empty machineCodes element yields an empty list rather than an error.
		List<?> codeElemens = machineCodesElement.getChildren(SIGN_MACHINECODE);
		List<String> machineCodes = new ArrayList<String>();
		for (Object object : codeElemens) {
			if (object instanceof Element) {
				// getTextTrim turns an empty machineCode element into "", which is still added to
				// the list.
				String machineCode = ((Element) object).getTextTrim();
				machineCodes.add(machineCode);
			}
		}
		licenceInfo.setMachineCodes(machineCodes);
		
		Element baseInfoElement = element.getChild(SIGN_BASEINFO);
		// baseInfo is optional on load, and any attribute missing from it is passed to its setter
		// as null.
		if(baseInfoElement != null){
			licenceInfo.setUserName(baseInfoElement.getAttributeValue(SIGN_USERNAME));
			licenceInfo.setUserPhone(baseInfoElement.getAttributeValue(SIGN_USERPHONE));
			licenceInfo.setUserEmail(baseInfoElement.getAttributeValue(SIGN_USEREMAIL));
			licenceInfo.setCompanyName(baseInfoElement.getAttributeValue(SIGN_COMPANYNAME));
			licenceInfo.setTeamName(baseInfoElement.getAttributeValue(SIGN_TEAMNAME));
			licenceInfo.setTeamLeader(baseInfoElement.getAttributeValue(SIGN_TEAMLEADER));
			licenceInfo.setUseFor(baseInfoElement.getAttributeValue(SIGN_USEFOR));
		}
		
		Element typeElement = element.getChild(SIGN_TYPE);
		if(typeElement != null){
			// type is optional, but once present it needs a numeric value attribute, or
			// Integer.valueOf throws NumberFormatException; the title attribute that save writes
			// is never read back.
			int typeValue = Integer.valueOf(typeElement.getAttributeValue(SIGN_TYPE_VALUE));
			licenceInfo.setType(LicenceType.parse(typeValue));
		}
		
		Element modulesElement = element.getChild(SIGN_MODULES);
		if (modulesElement == null)
			throw new LicenceException("解析授权时出现错误：授权产品包含的模块信息不存在！", 42);

		// Each module element gets its own ModuleInfo, which Module.load fills; a failure in any
		// module aborts the whole load before setModules runs.
		List<?> moduleElements = modulesElement.getChildren(SIGN_MODULE);
		List<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();
		for (Object moduleElement : moduleElements) {
			if (moduleElement instanceof Element) {
				ModuleInfo moduleInfo = new ModuleInfo();
				Module module = new Module(moduleInfo);
				module.load((Element)moduleElement);
				moduleInfos.add(moduleInfo);
			}
		}
		licenceInfo.setModules(moduleInfos);
	}

	public void save(Element element) throws LicenceException {
		
		// Only negative times are rejected, so 0 passes; machine codes and modules are not checked
		// before writing.
		if(licenceInfo.getExpiryTime() < 0){
			throw new LicenceException("制作授权时出现错误：授权期限信息有误！", ErrorCode.XML_SAVE_ERROR);
		}
		
		if(licenceInfo.getTimeStamp() < 0){
			throw new LicenceException("制作授权时出现错误：授权制作时间信息有误！", ErrorCode.XML_SAVE_ERROR);
		}
		
		if(StringUtils.isEmpty(licenceInfo.getProductId())){
			throw new LicenceException("制作授权时出现错误：产品标识不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		
		if(StringUtils.isEmpty(licenceInfo.getProductVersion())){
			throw new LicenceException("制作授权时出现错误：产品版本不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		
		Element expiryTimeElement =  new Element(SIGN_EXPIRYTIME);
		expiryTimeElement.setText(String.valueOf(licenceInfo.getExpiryTime()));
		element.addContent(expiryTimeElement);
		
		Element timeStampElement =  new Element(SIGN_TIMESTAMP);
		timeStampElement.setText(String.valueOf(licenceInfo.getTimeStamp()));
		element.addContent(timeStampElement);
		
		Element productIdElement =  new Element(SIGN_PRODUCTID);
		productIdElement.setText(licenceInfo.getProductId());
		element.addContent(productIdElement);
		
		Element productVersionElement =  new Element(SIGN_PRODUCTVERSION);
		productVersionElement.setText(licenceInfo.getProductVersion());
		element.addContent(productVersionElement);
		
		// baseInfo is always written on save, even though load accepts a licence without it.
		Element baseInfoElement = new Element(SIGN_BASEINFO);
		baseInfoElement.setAttribute(SIGN_USERNAME, licenceInfo.getUserName());
		baseInfoElement.setAttribute(SIGN_USERPHONE, licenceInfo.getUserPhone());
		baseInfoElement.setAttribute(SIGN_USEREMAIL, licenceInfo.getUserEmail());
		baseInfoElement.setAttribute(SIGN_COMPANYNAME, licenceInfo.getCompanyName());
		baseInfoElement.setAttribute(SIGN_TEAMNAME, licenceInfo.getTeamName());
		baseInfoElement.setAttribute(SIGN_TEAMLEADER, licenceInfo.getTeamLeader());
		baseInfoElement.setAttribute(SIGN_USEFOR, licenceInfo.getUseFor());
		element.addContent(baseInfoElement);
		
		LicenceType type = licenceInfo.getType();
		if(type != null){
			Element typeElement = new Element(SIGN_TYPE);
			// The numeric code is what load parses back, through LicenceType.parse.
			typeElement.setAttribute(SIGN_TYPE_VALUE, String.valueOf(type.getValue()));
			typeElement.setAttribute(SIGN_TYPE_TITLE, type.getTitle());
			element.addContent(typeElement);
		}
		
		// Children are appended in a fixed order, but load finds each one by name, so their order
		// does not affect reading.
		Element codesElement = new Element(SIGN_MACHINECODES);
		for (String machineCode : licenceInfo.getMachineCodes()) {
			Element codeElement = new Element(SIGN_MACHINECODE);
			codeElement.setText(machineCode);
			codesElement.addContent(codeElement);
		}
		element.addContent(codesElement);

		Element modulesElement = new Element(SIGN_MODULES);
		for (ModuleInfo moduleInfo : licenceInfo.getModules()) {
			Element moduleElement = new Element(SIGN_MODULE);
			Module module = new Module(moduleInfo);
			// A LicenceException from Module.save ends saving with the target element already
			// holding the children added so far.
			module.save(moduleElement);
			modulesElement.addContent(moduleElement);
		}
		element.addContent(modulesElement);
		

	}

}
