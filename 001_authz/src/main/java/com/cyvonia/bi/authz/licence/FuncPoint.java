/*
 * Copies one function-point record (FuncPointInfo) to and from attributes of a JDOM element. save
 * checks the required fields and then writes id, type title, title and value. load reads the same
 * four attributes back, trims each, resolves the type through FuncPointType, and converts the
 * value text according to that type. The wrapped FuncPointInfo is filled in place, so a load that
 * fails partway leaves it partly set.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.ErrorCode;
import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.util.StringUtils;

import org.jdom.Element;

class FuncPoint {

	private static final String KEY_ID = "id";
	private static final String KEY_VALUE = "value";
	private static final String KEY_TYPE = "type";
	private static final String KEY_TITLE = "title";
	private FuncPointInfo funcPointInfo;

	FuncPoint(FuncPointInfo funcPointInfo) {
		this.funcPointInfo = funcPointInfo;
	}

	public void save(Element element) throws LicenceException {
		// Only the id is tested for emptiness here; title, value and type are tested only for
		// null, so an empty title can be saved.
		if(StringUtils.isEmpty(funcPointInfo.getId())) {
			throw new LicenceException("制作功能点授权时出现错误：功能点标识不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		if(funcPointInfo.getTitle() == null) {
			throw new LicenceException("制作功能点授权时出现错误：功能点参数名称不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		if(funcPointInfo.getValue() == null) {
			throw new LicenceException("制作功能点授权时出现错误：功能点参数值不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		if(funcPointInfo.getType() == null) {
			throw new LicenceException("制作功能点授权时出现错误：功能点参数类型不能为空！", ErrorCode.XML_SAVE_ERROR);
		}
		element.setAttribute(KEY_ID, funcPointInfo.getId());
		// The type is stored as its title, such as "Integer", which FuncPointType.parse matches
		// case-insensitively on load.
		element.setAttribute(KEY_TYPE, funcPointInfo.getType().getTitle());
		element.setAttribute(KEY_TITLE, funcPointInfo.getTitle());
		// The value is written as text through toString, so Integer 5 becomes "5" and Boolean true
		// becomes "true".
		element.setAttribute(KEY_VALUE, funcPointInfo.getValue().toString());
	}

	public void load(Element element) throws LicenceException {

		String id = element.getAttributeValue(KEY_ID);
		if (StringUtils.isEmpty(id)) {
			throw new LicenceException("解析功能点授权时出现错误：功能点标识不存在！", 42);
		}
		funcPointInfo.setId(id.trim());

		String title = element.getAttributeValue(KEY_TITLE);
		if (StringUtils.isEmpty(title)) {
			throw new LicenceException("解析功能点授权时出现错误：功能点名称不存在！", 42);
		}
		funcPointInfo.setTitle(title.trim());

		String type = element.getAttributeValue(KEY_TYPE);
		if (StringUtils.isEmpty(type)) {
			throw new LicenceException("解析功能点授权时出现错误：功能点类型不存在！", 42);
		}
		// An unknown type text makes parse throw a LicenceException carrying the UNDEFINE code
		// rather than 42.
		FuncPointType funcPointType = FuncPointType.parse(type.trim());
		funcPointInfo.setType(funcPointType);

		String value = element.getAttributeValue(KEY_VALUE);

		if (StringUtils.isEmpty(value)) {
			throw new LicenceException("解析功能点授权时出现错误：功能点参数值不存在！", 42);
		}

		switch (funcPointType) {
		case INTEGER: {
			// Non-numeric text such as "abc" makes Integer.valueOf throw NumberFormatException,
			// which is unchecked and is not a LicenceException.
			funcPointInfo.setValue(Integer.valueOf(value.trim()));
			break;
		}
		case BOOLEAN:
			// Boolean.valueOf yields true only for "true" in any letter case, so text such as
			// "yes" or "1" loads as false.
			funcPointInfo.setValue(Boolean.valueOf(value.trim()));
			break;
		// Reached only by a type constant other than the two handled above; it ignores the text
		// and stores 0.
		default: {
			funcPointInfo.setValue(0);
			break;
		}
		}
	}

}
