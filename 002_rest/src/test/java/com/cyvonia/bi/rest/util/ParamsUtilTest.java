/*
 * Checks how ParamsUtil.getRestParams sorts a map of values: plain values become text parameters,
 * while any File or byte array moves into data parts and makes the request multipart. It also
 * checks the two refusals: a file that does not exist and a value of an unsupported type.
 */
package com.cyvonia.bi.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonia.bi.rest.bean.RestParams;
import com.cyvonia.bi.rest.exception.RestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParamsUtilTest {

	@Test
	public void plainValuesBecomeTextParameters() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("s", "text");
		params.put("i", 1);
		params.put("b", false);
		// Float and double values are expected in their shortest decimal form, 1.5 and 2.25, and
		// the char as its one-letter text.
		params.put("f", 1.5f);
		params.put("d", 2.25);
		params.put("c", 'x');
		RestParams rest = ParamsUtil.getRestParams(params);
		assertFalse(rest.isMultipart());
		assertEquals("text", rest.getParams().get("s"));
		assertEquals("1", rest.getParams().get("i"));
		assertEquals("false", rest.getParams().get("b"));
		assertEquals("1.5", rest.getParams().get("f"));
		assertEquals("2.25", rest.getParams().get("d"));
		assertEquals("x", rest.getParams().get("c"));
		assertTrue(rest.getDatas().isEmpty());
	}

	@Test
	public void filesAndBytesBecomeDataPartsOfAMultipartRequest() throws Exception {
		File file = File.createTempFile("params", ".bin");
		file.deleteOnExit();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("s", "text");
		params.put("file", file);
		params.put("bytes", new byte[] {1, 2});
		RestParams rest = ParamsUtil.getRestParams(params);
		assertTrue(rest.isMultipart());
		// Only the string stays a parameter; the file and the bytes become the two data parts.
		assertEquals(1, rest.getParams().size());
		assertEquals(2, rest.getDatas().size());
	}

	@Test
	public void missingFileAndUnsupportedTypeAreRefused() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The missing file surfaces as a RestException wrapping FileNotFoundException.
		params.put("file", new File("no/such/file"));
		try {
			ParamsUtil.getRestParams(params);
			fail();
		} catch (RestException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
		// This replaces the file entry, so the map now holds only a Long, which is not supported;
		// the message must name its class.
		params.put("file", 1L);
		try {
			ParamsUtil.getRestParams(params);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("java.lang.Long"));
		}
	}
}
