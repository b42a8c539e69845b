/*
 * Serializes one ModuleInfo to and from a JDOM element. save writes id, title and version as
 * attributes, then a funcPoints container and a packages container, delegating each entry to
 * FuncPoint or Package. load reads the same layout back into the wrapped ModuleInfo and replaces
 * its lists. save always writes both containers, even when empty, which meets load's rule that
 * both must be present.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.ErrorCode;
import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * 模块的序列化存储类
 *
 */
class Module {

	/**
	 * 签名ID
	 */
	private static final String SIGN_ID = "id";
	
	/**
	 * 签名TITLE
	 */
	private static final String SIGN_TITLE = "title";
	
	/**
	 * 签名VERSION
	 */
	private static final String SIGN_VERSION = "version";
	
	/**
	 * 签名FUNCPOINTS
	 */
	private static final String SIGN_FUNCPOINTS = "funcPoints";
	
	/**
	 * 签名FUNCPOINT
	 */
	private static final String SIGN_FUNCPOINT = "funcPoint";
	
	/**
	 * 签名PACKAGES
	 */
	private static final String SIGN_PACKAGES = "packages";
	
	/**
	 * 签名PACKAGE
	 */
	private static final String SIGN_PACKAGE = "package";
	
	/**
	 * save reads from this object and load writes into it; the caller keeps the reference and sees
	 * load's results through it.
	 */
	private ModuleInfo moduleInfo;
	
	public Module (ModuleInfo moduleInfo) {
		this.moduleInfo = moduleInfo;
	}
	
	public void save(Element element) throws LicenceException {

		// A null or empty ID stops the save before any attribute is set, so the element passed in
		// is left unchanged.
		if (StringUtils.isEmpty(moduleInfo.getId())) {
			throw new LicenceException("制作功能点授权时出现错误：功能点标识不存在！", ErrorCode.XML_SAVE_ERROR);
		}
		element.setAttribute(SIGN_ID, moduleInfo.getId());
		element.setAttribute(SIGN_TITLE, moduleInfo.getTitle());
		element.setAttribute(SIGN_VERSION, moduleInfo.getVersion());
		
		//功能点列表
		Element funcPointsElement = new Element(SIGN_FUNCPOINTS);
		// Entries keep their list order, and each gets its own funcPoint element filled by
		// FuncPoint.save. The container is added even when the list is empty.
		for (FuncPointInfo funcPointInfo : moduleInfo.getFuncPoints()) {
			Element funcPointElement = new Element(SIGN_FUNCPOINT);
			FuncPoint funcPoint = new FuncPoint(funcPointInfo);
			funcPoint.save(funcPointElement);
			funcPointsElement.addContent(funcPointElement);
		}
		//将功能点列表添加到模块下
		element.addContent(funcPointsElement);
		
		//功能包列表
		Element packagesElement = new Element(SIGN_PACKAGES);
		for (PackageInfo packageInfo : moduleInfo.getPackages()) {
			Element packageElement = new Element(SIGN_PACKAGE);
			Package pkg = new Package(packageInfo);
			pkg.save(packageElement);
			packagesElement.addContent(packageElement);
		}
		//将功能包列表添加到模块下
		element.addContent(packagesElement);
	}
	
	public void load(Element element) throws LicenceException {

		String id = element.getAttributeValue(SIGN_ID);
		// The ID is checked before anything is written to moduleInfo. Title and version are copied
		// as found, so a missing attribute leaves them null.
		if (StringUtils.isEmpty(id)) {
			throw new LicenceException("解析模块授权时出现错误：模块标识不存在！", 42);
		}
		moduleInfo.setId(id);
		moduleInfo.setTitle(element.getAttributeValue(SIGN_TITLE));
		moduleInfo.setVersion(element.getAttributeValue(SIGN_VERSION));
		
		//解析功能点授权信息
		Element funcPointsElement = element.getChild(SIGN_FUNCPOINTS);
		if (funcPointsElement == null) {
			throw new LicenceException("解析模块授权时出现错误：模块的功能点信息不存在！", 42);
		}
		List<?> funcPointElements = funcPointsElement.getChildren(SIGN_FUNCPOINT);
		List<FuncPointInfo> funcPointInfos = new ArrayList<FuncPointInfo>();
		// getChildren returns an untyped list, hence the instanceof filter. Only children named
		// funcPoint are read; other elements in the container are ignored.
		for (Object funcPointElement : funcPointElements) {
			if (funcPointElement instanceof Element) {
				FuncPointInfo funcPointInfo = new FuncPointInfo();	
				FuncPoint funcPoint = new FuncPoint(funcPointInfo);
				funcPoint.load((Element)funcPointElement);
				funcPointInfos.add(funcPointInfo);
			}
		}
		// A new list replaces the old one, so loading into a reused ModuleInfo does not merge with
		// earlier points.
		moduleInfo.setFuncPoints(funcPointInfos);
		
		//解析功能包授权信息
		Element packagesElement = element.getChild(SIGN_PACKAGES);
		if (packagesElement == null) {
			throw new LicenceException("解析模块授权时出现错误：模块的模块信息不存在！", 42);
		}
		List<?> packageElements = packagesElement.getChildren(SIGN_PACKAGE);
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		for (Object packageElement : packageElements) {
			if (packageElement instanceof Element) {
				PackageInfo packageInfo = new PackageInfo();
				Package pkg = new Package(packageInfo);
				pkg.load((Element)packageElement);
				packageInfos.add(packageInfo);
			}
		}
		moduleInfo.setPackages(packageInfos);
	}
}
