package com.cyvonia.bi.stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Stand-in for the Eclipse product that loads the com.cyvonia.bi.rest.runtime plug-in. It does
 * the host's part and no more: starts Equinox with the platform log echoed to the console (and
 * written to a log file when one is given), installs every bundle of a folder, starts the
 * platform bundles by their activation policy and the 002_rest bundle, so that its Activator
 * routes the client's log into the platform log. Then, as another plug-in of the product would,
 * it uses RestClient through that bundle: login and one GET of /reports.
 * Usage: EclipseHost &lt;bundles folder&gt; &lt;server uri&gt; &lt;user&gt; &lt;password&gt; [log file]
 */
public class EclipseHost {

	private static final String REST_BUNDLE = "com.cyvonia.bi.rest.runtime";

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("eclipse.consoleLog", "true");
		if (args.length > 4) {
			config.put("osgi.logfile", args[4]);
		}
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<Bundle>();
			for (File jar : new File(args[0]).listFiles()) {
				bundles.add(context.installBundle(jar.toURI().toString()));
			}
			Bundle rest = null;
			for (Bundle bundle : bundles) {
				if (REST_BUNDLE.equals(bundle.getSymbolicName())) {
					rest = bundle;
				} else {
					bundle.start(Bundle.START_ACTIVATION_POLICY);
				}
			}
			rest.start();

			Class<?> clientClass = rest.loadClass("com.cyvonia.bi.rest.RestClient");
			Object client = clientClass.getConstructor(String.class).newInstance(args[1]);
			clientClass.getMethod("login", String.class, String.class, String.class, String.class)
					.invoke(client, "eclipse-host", "equinox", args[2], args[3]);
			Object result = clientClass.getMethod("get", String.class, Map.class)
					.invoke(client, "/reports", null);
			System.out.println("GET /reports answered "
					+ result.getClass().getMethod("getStatusCode").invoke(result));
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
