/*
 * Converts a Licence to encrypted bytes and back. save lets Licence write itself under a "licence"
 * root element, serializes the document, passes the bytes and the private-key stream to
 * RSAUtilEx.encrypt, and writes the result. load reverses this: it decrypts with the bundled
 * public-key resource, parses the XML, and hands the root element to Licence.load.
 */
package com.cyvonia.bi.authz.licence;

import com.cyvonia.bi.authz.LicenceException;
import com.cyvonia.bi.authz.util.RSAUtilEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Licence的加密存储类
 *
 */
class LicenceStorage {

	/**
	 * getResourceAsStream resolves this name relative to this class's package, so the key file
	 * must sit beside the class on the classpath.
	 */
	private static final String PUBKEY_FILENAME = "authz.pubkey";
	
	/**
	 * 签名根节点标识：licence
	 */
	private static final String SIGN_LICENCE = "licence";
	
	/**
	 * 将信息保存到输出流
	 * @param output        输出流
	 * @param prikeyStream  私钥输入流
	 * @param licence       要存储的Licence对象
	 * @throws LicenceException
	 */
	public static void save(OutputStream output, InputStream prikeyStream, Licence licence) throws LicenceException {
		
		//生成xml结构字节数组
		Document doc = new Document();
		Element rootElement = new Element(SIGN_LICENCE);
		licence.save(rootElement);
		doc.setRootElement(rootElement);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] licenceBytes;
		try {
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.output(doc, out);
			licenceBytes = out.toByteArray();
			
			// The private-key stream is closed even if encryption or writing fails. The caller's
			// output stream is left open.
			try {
				//加密授权信息
				byte[] encryptData = RSAUtilEx.encrypt(prikeyStream, licenceBytes);
				//输出到文件
				output.write(encryptData);
			} finally {
				//关闭私钥文件输入流
				prikeyStream.close();
			}
		} catch (IOException e) {
			throw new LicenceException("输出流写错误", e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				throw new LicenceException("关闭输出流错误", e);
			}
		}
	}
	
	/**
	 * 从输入流中加载信息
	 * @param input     输入流
	 * @param licence   要保存到的licence对象实例
	 * @throws LicenceException
	 */
	public static void load(InputStream input, Licence licence) throws LicenceException {
		
		try {
			byte[] unDecryptData = new byte[input.available()];
			input.read(unDecryptData);
			
			//解密授权信息
			byte[] decryptData = RSAUtilEx.decrypt(getPubkeyStream(), unDecryptData);
			// DOCTYPE declarations are refused, so decrypted content that carries one fails with a
			// JDOMException before Licence sees it.
			SAXBuilder builder = new SAXBuilder();
			//禁止DOCTYPE声明，防止外部实体注入
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			try {
				Document doc = builder.build(new ByteArrayInputStream(decryptData));
				licence.load(doc.getRootElement());
			} catch (JDOMException e) {
				// Parse failures and read failures map to different messages, which separates a
				// malformed document from an I/O problem.
				throw new LicenceException("构造授权文件结构有错误！", e);
			} 
				
		} catch (IOException e) {
			throw new LicenceException("授权文件读取发生错误！", e);
		}
	}
	
	/**
	 * 获取公钥Key输入流
	 * @return
	 * @throws LicenceException
	 */
	private static InputStream getPubkeyStream() throws LicenceException {
		//相对于当前类所在包
		InputStream is = LicenceStorage.class.getResourceAsStream(PUBKEY_FILENAME);
		// A missing resource raises a LicenceException instead of passing a null stream to the
		// decryptor.
		if (is == null) {
			throw new LicenceException("未找到解密key文件[" + PUBKEY_FILENAME + "]", 12);
		}
		return is;
	}
}
