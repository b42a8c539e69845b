/*
 * Builds an RSA key from a hex modulus and exponent stored in an XML properties stream, then runs
 * the data through it. encrypt builds a private key and decrypt builds a public key, so data
 * encrypted with one half is read with the other. Each failure stage raises a LicenceException
 * with its own code.
 */
package com.cyvonia.bi.authz.util;

import com.cyvonia.bi.authz.ErrorCode;
import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.util.JqLib;
import com.cyvonia.bi.util.StringUtils;
import com.cyvonia.bi.util.crypto.EncryptException;
import com.cyvonia.bi.util.crypto.RSAUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

/**
 * 加密
 */
public final class RSAUtilEx {
	
	/**
	 * These are the property names read from the key XML; both values are hex strings decoded by
	 * JqLib.hexStringToBytes.
	 */
	public static final String TAG_MODULUS = "modulus";
	public static final String TAG_EXPONENT = "exponent";
	
	/**
	 * 
	 * <pre>
	 * 加密
	 * 
	 * 参数说明
	 * keyStream：加密key文件
	 * data:需要加密的数据
	 * 
	 * 可能抛出的异常
	 * LicenceException:加载加密key出现异常
	 * 		返回的错误码为6
	 * LicenceException:加密key文件错误
	 * 		返回的错误码为7
	 * LicenceException:执行加密出现异常
	 * 		返回的错误码为8
	 * </pre>
	 * @param keyStream
	 * @param data
	 * @return byte[]
	 * @throws LicenceException 
	 */
	public static byte[] encrypt(InputStream keyStream, byte[] data) throws LicenceException{
		Properties prop = new Properties();
		try {
			// loadFromXML reads the Java properties XML format and closes the stream afterwards;
			// malformed XML also arrives as IOException.
			prop.loadFromXML(keyStream);
		} catch (IOException e) {
			throw new LicenceException("加载加密key出现异常", e, ErrorCode.ENCRYPTKEY_LOAD_ERROR);
		}
		String byteModulus = prop.getProperty(TAG_MODULUS);
		String byteExponent = prop.getProperty(TAG_EXPONENT);
		// getProperty returns null for an absent key, so a missing or empty modulus or exponent is
		// rejected here before any key is built.
		if (StringUtils.isEmpty(byteModulus) || StringUtils.isEmpty(byteExponent)) {
            throw new LicenceException("加密key文件错误", ErrorCode.ENCRYPTKEY_FILE_ERROR);
        }
		try {
			RSAPrivateKey privateKey = RSAUtil.generateRSAPrivateKey(
					JqLib.hexStringToBytes(byteModulus),
					JqLib.hexStringToBytes(byteExponent));
			return RSAUtil.encrypt(privateKey, data);
		} catch (EncryptException e) {
			throw new LicenceException("执行授权加密出现异常：" + e.getMessage(), e, ErrorCode.ENCRYPT_ERROR);
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 解密
	 * 
	 * 参数说明
	 * keyStream：解密key文件
	 * data:需要解密的数据
	 * 
	 * 可能抛出的异常
	 * LicenceException:加载解密key出现异常
	 * 		返回的错误码为9
	 * LicenceException:解密key文件错误
	 * 		返回的错误码为10
	 * LicenceException:执行解密出现异常
	 * 		返回的错误码为11
	 * </pre>
	 * @param keyStream
	 * @param data
	 * @return byte[]
	 * @throws LicenceException 
	 */
	public static byte[] decrypt(InputStream keyStream, byte[] data) throws LicenceException{
		Properties prop = new Properties();
		try {
			prop.loadFromXML(keyStream);
		} catch (IOException e) {
			// These are the same three failure stages as encrypt, but with literal codes 9, 10 and
			// 11 instead of ErrorCode constants.
			throw new LicenceException("加载解密key出现异常", e, 9);
		}
		String byteModulus = prop.getProperty(TAG_MODULUS);
		String byteExponent = prop.getProperty(TAG_EXPONENT);
		if (StringUtils.isEmpty(byteModulus) || StringUtils.isEmpty(byteExponent)) {
            throw new LicenceException("解密key文件错误", 10);
        }
		try {
			RSAPublicKey lic = com.cyvonia.bi.util.crypto.RSAUtil.generateRSAPublicKey(
					JqLib.hexStringToBytes(byteModulus),
					JqLib.hexStringToBytes(byteExponent));
			// Any EncryptException from building the public key or from decryption is turned into
			// code 11 below.
			byte[] decrypt = com.cyvonia.bi.util.crypto.RSAUtil.decrypt(lic, data);
			return decrypt;
		} catch (EncryptException e) {
			throw new LicenceException("执行授权解密出现异常：" + e.getMessage(), e, 11);
		}
	}
}
