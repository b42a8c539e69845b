/*
 * Keeps decoded licences in memory, keyed by product ID, and answers authorization checks against
 * them. load decodes a stream through LicenceStorage into a new LicenceInfo and stores it only if
 * it has not expired and its product ID matches the requested one. Every query starts from
 * getProductLicence, so a product must be loaded before it can be checked. Module and
 * function-point checks test expiry again on each call, so a licence that lapses after loading
 * starts failing without a reload. The static save and analyzeLicence methods use no stored state.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.authz.util.HardwareUtilEx;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LicenceManager {
    
    /**
     * One entry per product ID; loading the same product again replaces the earlier licence.
     */
    private HashMap<String, LicenceInfo> licenceInfos;
    
    public LicenceManager() {
        licenceInfos = new HashMap<String, LicenceInfo>();
    }
	
	/**
	 * 
	 * @param productId		产品Id
	 * @param input			产品licence输入流
	 * @throws LicenceException
	 */
	public void load(InputStream input, String productId) throws LicenceException {
		LicenceInfo licenceInfo = new LicenceInfo();
		// Licence fills licenceInfo during LicenceStorage.load, so licenceInfo holds the decoded
		// data once that call returns.
		Licence licence = new Licence(licenceInfo);
		LicenceStorage.load(input, licence);
		//验证产品授权是否过期
		validateExpiry(licenceInfo);
		//验证产品ID是否一致
		String id = licenceInfo.getProductId();
		// Expiry is checked before the product ID, so an expired licence for another product
		// reports expiry. A licence with a mismatched ID is never stored.
		if (id.equals(productId)) {
		    licenceInfos.put(id, licenceInfo);
		} else {
		    throw new LicenceException("授权文件中的产品ID(" + id 
		            + ")与需授权的产品ID(" + productId + ")不一致！", 15);
		}
	}
	
	/**
	 * 移除某个产品的授权信息
	 * @param productId
	 */
	public void remove(String productId) {
	    licenceInfos.remove(productId);
	}
	
	/**
	 * 验证授权过期时间
	 * @param licenceInfo
	 * @throws LicenceException
	 */
	private void validateExpiry(LicenceInfo licenceInfo) throws LicenceException {
	    Calendar now = Calendar.getInstance();
        // Expiry is an epoch-millisecond value; a licence fails only when the current time is
        // strictly later, so a time exactly equal to it still passes.
        if (now.getTimeInMillis() > licenceInfo.getExpiryTime()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            throw new LicenceException("验证产品授权(" + licenceInfo.getProductId() 
                    + ")失败，该产品授权已过期：" + df.format(new Date(licenceInfo.getExpiryTime())),
                    2);
        }
	}
	
	/**
	 * 验证授权过期时间
	 * @param productId
	 * @throws LicenceException
	 */
	public void validateExpiry(String productId) throws LicenceException {
	    validateExpiry(getProductLicence(productId));
	}
	
	/**
	 * 验证机器码
	 * @param productId
	 * @param machineCode
	 * @throws LicenceException
	 */
	public void validateMachineCode(String productId, String machineCode) throws LicenceException {
	    List<String> codes = getProductLicence(productId).getMachineCodes();
        // An empty machine-code list means the licence is not bound to a machine, so any code
        // passes. Matching ignores case: "ab12" matches "AB12".
        if (codes.size() == 0) {
            return;
        }
        for(String code : codes) {
            if( code.equalsIgnoreCase(machineCode)) {
                return;
            }
        }
        throw new LicenceException("机器码不符！");
	}

	/**
	 * 获取当前机器的机器码
	 * @return
	 * @throws LicenceException
	 */
	public String getMachineCode() throws LicenceException {
		try {
			// Any failure from the hardware lookup, checked or unchecked, is wrapped in a
			// LicenceException.
			return HardwareUtilEx.getMachineCode();
		} catch (Exception e) {
			throw new LicenceException("获取授权机器码失败", e);
		}
	}
	
	/**
	 * 验证模块/功能包，并返回对应的功能点
	 * 
	 * @param moduleId
	 * @param funcPointId
	 * @return
	 * @throws LicenceException
	 */
	public Object getFuncPointValue(String productId, String moduleId, String funcPointId) throws LicenceException {
	    LicenceInfo licenceInfo = getProductLicence(productId);
        //验证授权过期
        validateExpiry(licenceInfo);
                		
		// Tells "module missing" apart from "module present but point missing", so the two errors
		// at the end can differ.
		boolean hasModule = false;						//是否包含当前模块
		// Points on the module itself are searched before points in its packages, and the first
		// match wins. The loop does not stop at the first module with this ID, so a later module
		// with the same ID is searched if an earlier one has no match.
		for (ModuleInfo moduleInfo : licenceInfo.getModules()) {
			if (moduleInfo.getId().equals(moduleId)) {
				hasModule = true;
				for (FuncPointInfo funcPointInfo : moduleInfo.getFuncPoints()) {
					if (funcPointInfo.getId().equals(funcPointId)) {
						return funcPointInfo.getValue();
					}
				}
				for (PackageInfo packageInfo : moduleInfo.getPackages()) {
					for (FuncPointInfo funcPointInfo : packageInfo.getFuncPoints()) {
						if (funcPointInfo.getId().equals(funcPointId)) {
							return funcPointInfo.getValue();
						}
					}
				}
			}
		}
		if (!hasModule) {
		    throw new LicenceException("功能点[" + funcPointId + "]所属模块[" + moduleId + "]未授权！");
		} else {
		    throw new LicenceException("功能点[" + funcPointId + "]未授权！");
		}
	}
	
	/**
	 * 校验指定"有/无"的功能点
	 * @param productId
	 * @param moduleId
	 * @param funcPointId
	 * @throws LicenceException
	 */
	public void  checkPoint(String productId, String moduleId, String funcPointId) throws LicenceException {
		Object temp = getFuncPointValue(productId, moduleId, funcPointId);
		// A null or non-Boolean value fails with a type error instead of being treated as false.
		if (temp instanceof Boolean) {
			Boolean point = (Boolean)temp;
			if (!point) {
				throw new LicenceException("授权不允许使用该功能点[" + funcPointId + "]！");
			}
		} else {
		    throw new LicenceException("功能点[" + funcPointId + "]的值不是布尔型！");
		}
	}
	
	/**
	 * 校验指定整数型的功能点
	 * @param productId
	 * @param moduleId
	 * @param funcPointId
	 * @param value
	 * @throws LicenceException
	 */
	public void checkPoint(String productId, String moduleId, String funcPointId, int value) throws LicenceException {
		Object temp = getFuncPointValue(productId, moduleId, funcPointId);
		if (temp instanceof Integer) {
			Integer point = (Integer)temp;
			// point is the licensed maximum and value is the requested amount. With a limit of 10,
			// value 10 passes and value 11 throws; a limit of 0 lets any value through.
			if (point == 0) {
				//0代表不限
				return;
			} else if (point < value) {
				throw new LicenceException("功能点[" + funcPointId + "]的值（"
				        + value + " ）超过授权允许的最大值（" + point + "）！");
			}
		} else {
		    throw new LicenceException("功能点[" + funcPointId + "]的值不是整型！");
		}
	}
	
	/**
	 * 将指定的LicenceInfo输出到输出流中
	 * @param output
	 * @param privateKeyInput
	 * @param licenceInfo
	 * @throws LicenceException
	 */
	public static void save(OutputStream output, InputStream privateKeyInput,
			LicenceInfo licenceInfo) throws LicenceException {
		Licence licence = new Licence(licenceInfo);
		LicenceStorage.save(output, privateKeyInput, licence);
	}
	
	/**
	 * 获取当前产品授权文件中的基本信息
	 * @return
	 * @throws LicenceException
	 */
	public String getProductLicenceInfo(String productId) throws LicenceException {
	    // Unlike getProductLicence, a null ID gets its own message before the map lookup.
	    if (productId == null) {
	        throw new LicenceException("获取产品(" + productId + ")授权基本信息失败，该产品ID不能为空！");
	    }
	    LicenceInfo licenceInfo = licenceInfos.get(productId);
	    if (licenceInfo == null) {
	        throw new LicenceException("获取产品(" + productId + ")授权基本信息失败，该产品授权为空！");
	    }
		return licenceInfo.getBaseInfo();
	}
	
	/**
	 * 获取当前产品授权信息的对象
	 * @return
	 * @throws LicenceException
	 */
	public LicenceInfo getProductLicence(String productId) throws LicenceException {
        // Shared entry point for every check: a product that was never loaded or was removed fails
        // here with an exception and never yields null.
        LicenceInfo licenceInfo = licenceInfos.get(productId);
        if (licenceInfo == null) {
            throw new LicenceException("获取产品( " + productId + ")授权基本信息失败，该产品授权为空！");
        }
        return licenceInfo;
    }
	
	/**
	 * 验证模块，不存在则产品未授权
	 * @param productId
	 * @param moduleId
	 * @throws LicenceException
	 */
	public void validateModule(String productId, String moduleId) throws LicenceException {
		LicenceInfo licenceInfo = getProductLicence(productId);
		// 验证授权过期
		validateExpiry(licenceInfo);
		// 验证模块信息
		for (ModuleInfo moduleInfo : licenceInfo.getModules()) {
			// Only the presence of the module ID is checked; its points and packages are not
			// examined.
			if (moduleInfo.getId().equals(moduleId)) {
				return;
			}
		}
		throw new LicenceException("验证模块（" + moduleId + "）失败，该模块未授权！", 15);
	}
	
	/**
	 * 解析授权信息LicenceInfo对象
	 * @param input
	 * @return
	 * @throws LicenceException
	 */
	public static LicenceInfo analyzeLicence(InputStream input) throws LicenceException {
		// Decodes without checking expiry or product ID and does not store the result, unlike
		// load.
		LicenceInfo licenceInfo = new LicenceInfo();
		Licence licence = new Licence(licenceInfo);
		LicenceStorage.load(input, licence);
		return licenceInfo;
	}
}
