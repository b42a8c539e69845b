/*
 * Serializes one PackageInfo to and from a JDOM element in the same way Module does, but with only
 * id and title attributes and a single funcPoints container. save rejects an empty ID and always
 * writes the container. load requires the container and replaces the package's point list with
 * newly parsed points.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.ErrorCode;
import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * 功能包的序列化存储类
 *
 */
class Package {

	/**
	 * 签名ID
	 */
	private static final String SIGN_ID = "id";

	/**
	 * 签名TITLE
	 */
	private static final String SIGN_TITLE = "title";

	/**
	 * 签名FUNCPOINTS
	 */
	private static final String SIGN_FUNCPOINTS = "funcPoints";

	/**
	 * 签名FUNCPOINT
	 */
	private static final String SIGN_FUNCPOINT = "funcPoint";

	/**
	 * Shared with the caller: load writes into this object instead of returning a new one.
	 */
	private PackageInfo packageInfo;

	public Package(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public void save(Element element) throws LicenceException {

		if (StringUtils.isEmpty(packageInfo.getId())) {
			throw new LicenceException("制作功能点授权时出现错误：功能包标识不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		element.setAttribute(SIGN_ID, packageInfo.getId());
		element.setAttribute(SIGN_TITLE, packageInfo.getTitle());

		Element funcPointsElement = new Element(SIGN_FUNCPOINTS);
		for (FuncPointInfo funcPointInfo : packageInfo.getFuncPoints()) {
			Element funcPointElement = new Element(SIGN_FUNCPOINT);
			FuncPoint funcPoint = new FuncPoint(funcPointInfo);
			funcPoint.save(funcPointElement);
			funcPointsElement.addContent(funcPointElement);
		}
		element.addContent(funcPointsElement);
	}

	public void load(Element element) throws LicenceException {

		String id = element.getAttributeValue(SIGN_ID);
		// The ID is checked before anything is set, so a load that fails here leaves packageInfo
		// unchanged.
		if (StringUtils.isEmpty(id)) {
			throw new LicenceException("解析功能点授权时出现错误：功能包标识不存在！", 42);
		}
		packageInfo.setId(id);
		packageInfo.setTitle(element.getAttributeValue(SIGN_TITLE));

		// 解析功能点授权信息
		Element funcPointsElement = element.getChild(SIGN_FUNCPOINTS);
		if (funcPointsElement == null) {
			throw new LicenceException("解析模块授权时出现错误：模块的功能点信息不存在！", 42);
		}
		List<?> funcPointElements = funcPointsElement.getChildren(SIGN_FUNCPOINT);
		List<FuncPointInfo> funcPointInfos = new ArrayList<FuncPointInfo>();
		// Only funcPoint children of the container are parsed, in document order; non-element
		// content is skipped.
		for (Object funcPointElement : funcPointElements) {
			if (funcPointElement instanceof Element) {
				FuncPointInfo funcPointInfo = new FuncPointInfo();
				FuncPoint funcPoint = new FuncPoint(funcPointInfo);
				funcPoint.load((Element) funcPointElement);
				funcPointInfos.add(funcPointInfo);
			}
		}
		packageInfo.setFuncPoints(funcPointInfos);
	}
}
