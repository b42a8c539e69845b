/*
 * Builds RSA keys from raw modulus and exponent bytes and encrypts or decrypts byte arrays of any
 * length by cutting them into blocks. encrypt and decrypt differ only in mode and block length and
 * share doFinal, which runs one Cipher over all blocks and joins their outputs in order. Provider
 * failures are wrapped in EncryptException with a Chinese message naming the step.
 */
package com.cyvonia.bi.util.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密工具类
 * 
 * Keys are built from the positive big-endian bytes of the modulus and exponent. Data of any
 * length is handled block by block with PKCS#1 v1.5 padding: each block of plain data is at most
 * the key size less 11 bytes, and each encrypted block is exactly the key size.
 */
public final class RSAUtil {

	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int PADDING_SIZE = 11;

	private RSAUtil() {
	}

	public static RSAPrivateKey generateRSAPrivateKey(byte[] modulus, byte[] exponent)
			throws EncryptException {
		try {
			// Signum 1 reads the bytes as a positive number, so a leading byte of 0x80 or more is
			// not taken as a negative sign.
			RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(1, modulus),
					new BigInteger(1, exponent));
			return (RSAPrivateKey) KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
		} catch (GeneralSecurityException e) {
			throw new EncryptException("生成RSA私钥出错：" + e.getMessage(), e);
		}
	}

	public static RSAPublicKey generateRSAPublicKey(byte[] modulus, byte[] exponent)
			throws EncryptException {
		try {
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus),
					new BigInteger(1, exponent));
			return (RSAPublicKey) KeyFactory.getInstance(ALGORITHM).generatePublic(spec);
		} catch (GeneralSecurityException e) {
			throw new EncryptException("生成RSA公钥出错：" + e.getMessage(), e);
		}
	}

	/**
	 * 加密，明文按块加密后依次拼接
	 */
	public static byte[] encrypt(Key key, byte[] data) throws EncryptException {
		// With a 2048-bit key the block is 256 - 11 = 245 bytes, so 1000 bytes go as 245, 245,
		// 245, 245 and 20 and come out as 5 × 256 = 1280 bytes.
		return doFinal(Cipher.ENCRYPT_MODE, key, data, blockSize(key) - PADDING_SIZE);
	}

	/**
	 * 解密，密文长度必须是密钥长度的整数倍
	 */
	public static byte[] decrypt(Key key, byte[] data) throws EncryptException {
		int blockSize = blockSize(key);
		// Empty ciphertext is refused here instead of decrypting to an empty array, and any length
		// that is not whole blocks is refused before the cipher is touched.
		if (data.length == 0 || data.length % blockSize != 0) {
			throw new EncryptException("密文长度(" + data.length + ")不是密钥长度(" + blockSize
					+ ")的整数倍", null);
		}
		return doFinal(Cipher.DECRYPT_MODE, key, data, blockSize);
	}

	private static int blockSize(Key key) {
		// Bit length rounded up to whole bytes: a 2048-bit modulus gives 256, a 1025-bit one gives
		// 129. A key that is not an RSAKey fails the cast.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] doFinal(int mode, Key key, byte[] data, int blockSize)
			throws EncryptException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Cipher.doFinal resets the cipher after each block, so one instance serves every
			// block; Math.min shortens only the last block, e.g. the 20 trailing bytes above.
			for (int offset = 0; offset < data.length; offset += blockSize) {
				out.writeBytes(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new EncryptException("RSA" + (mode == Cipher.ENCRYPT_MODE ? "加密" : "解密")
					+ "出错：" + e.getMessage(), e);
		}
	}
}
