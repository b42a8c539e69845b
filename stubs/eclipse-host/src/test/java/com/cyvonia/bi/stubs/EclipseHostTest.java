/*
 * Runs EclipseHost against a ReportServer on a free port, then checks the log file.
 */
package com.cyvonia.bi.stubs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class EclipseHostTest {

	@Test
	public void theRequestReachesThePlatformLog() throws Exception {
		ReportServer server = new ReportServer(0, Collections.singletonMap("admin", "secret"));
		File log = File.createTempFile("platform", ".log");
		log.deleteOnExit();
		try {
			EclipseHost.main(new String[] {"target/bundles", server.getUri(), "admin", "secret", log.getPath()});
		} finally {
			server.stop();
		}
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("!ENTRY com.cyvonia.bi.rest.runtime 1 0 "));
		assertTrue(text, text.contains("!MESSAGE request uri:/ReportService/reports  message:HTTP/1.1 200 OK"));
	}
}
