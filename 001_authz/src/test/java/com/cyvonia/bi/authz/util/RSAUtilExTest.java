/*
 * Tests RSAUtilEx with key files: data encrypted with the private key resource must decrypt with
 * the public one, and bad key files or foreign data must fail with a LicenceException carrying a
 * specific error code. keyFile builds Java XML properties text so that single key entries can be
 * left out or emptied.
 */
package com.cyvonia.bi.authz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvonia.bi.authz.LicenceException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class RSAUtilExTest {

	private static InputStream privateKey() {
		return RSAUtilExTest.class.getResourceAsStream("/authz.prikey");
	}

	private static InputStream publicKey() {
		return RSAUtilExTest.class.getResourceAsStream("/com/cyvonia/bi/authz/licence/authz.pubkey");
	}

	private static InputStream keyFile(String entries) {
		// The DOCTYPE line is the standard header of Properties XML files.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties>" + entries + "</properties>";
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void dataLongerThanOneBlockRoundTrips() throws Exception {
		// 1000 bytes need several blocks, so this covers splitting and joining.
		byte[] data = new byte[1000];
		Arrays.fill(data, (byte) 'x');
		byte[] encrypted = RSAUtilEx.encrypt(privateKey(), data);
		// Only whole encrypted blocks are produced, hence a multiple of 256.
		assertEquals(0, encrypted.length % 256);
		assertArrayEquals(data, RSAUtilEx.decrypt(publicKey(), encrypted));
	}

	@Test
	public void unreadableOrIncompleteKeyFiles() {
		// Plain key=value text is not XML, so reading the key file fails; the expected codes
		// differ between the encrypt and decrypt paths and between unreadable and incomplete
		// files.
		InputStream notXml = new ByteArrayInputStream("modulus=00".getBytes(StandardCharsets.UTF_8));
		expectCode(6, () -> RSAUtilEx.encrypt(notXml, new byte[1]));
		expectCode(7, () -> RSAUtilEx.encrypt(keyFile("<entry key=\"modulus\">00ff</entry>"), new byte[1]));
		InputStream notXmlEither = new ByteArrayInputStream(new byte[0]);
		expectCode(9, () -> RSAUtilEx.decrypt(notXmlEither, new byte[1]));
		expectCode(10, () -> RSAUtilEx.decrypt(keyFile("<entry key=\"exponent\"></entry>"), new byte[1]));
	}

	@Test
	public void dataNotMadeByTheMatchingPrivateKeyIsRefused() {
		expectCode(11, () -> RSAUtilEx.decrypt(publicKey(), "plain text".getBytes(StandardCharsets.UTF_8)));
		expectCode(11, () -> RSAUtilEx.decrypt(publicKey(), new byte[256]));
	}

	interface Call {
		void run() throws LicenceException;
	}

	private static void expectCode(int code, Call call) {
		try {
			call.run();
			fail("expected error code " + code);
		} catch (LicenceException e) {
			assertEquals(e.toString(), code, e.getErrorCode());
		}
	}
}
