/*
 * While the bundle is started, installs an anonymous RestLogger into the RestLoggerManager
 * singleton that writes warning, error and debug messages to this plugin's platform log; stop
 * removes it again by setting the logger to null.
 */
package com.cyvonia.bi.rest.activator;

import com.cyvonia.bi.rest.logger.RestLogger;
import com.cyvonia.bi.rest.logger.RestLoggerManager;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Routes RestLoggerManager output into this plugin's platform log while the bundle is started.
 */
public class Activator extends Plugin implements BundleActivator {

	public static final String PLUGIN_ID = "com.cyvonia.bi.rest.runtime";

	/**
	 * Set in start and read by the logger callbacks, so they depend on start having run.
	 */
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);

		plugin = this;

		RestLoggerManager.getInstance().setRestLogger(
				new RestLogger() {

					public void warning(String message, Throwable ex) {
						plugin.getLog().log(new Status(Status.WARNING,
								PLUGIN_ID, message, ex));
					}

					public void error(String message, Throwable ex) {
						plugin.getLog().log(
								new Status(Status.ERROR, PLUGIN_ID,
										message, ex));
					}

					public void debug(String message) {
						// Debug messages are logged at INFO severity, because Status has no debug
						// level.
						plugin.getLog().log(new Status(Status.INFO, PLUGIN_ID, message));
					}
				});
	}

	public void stop(BundleContext context) throws Exception {
		// Clears the logger before super.stop, so RestLoggerManager no longer holds a logger that
		// writes to this plugin's log.
		RestLoggerManager.getInstance().setRestLogger(null);
		super.stop(context);
	}

}
