package com.aldaro.pbx.server.util;

import org.apache.log4j.Logger;

public class UtilsServer {

	/**
	 * Logs the memory used, free and at most available to the JVM, in kilobytes.
	 */
	public static void logMemory(String message, Logger logger) {
		if (logger.isDebugEnabled()) {
			Runtime runtime = Runtime.getRuntime();
			logger.debug(message + " used=" + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + "K free="
					+ runtime.freeMemory() / 1024 + "K max=" + runtime.maxMemory() / 1024 + "K");
		}
	}
}
