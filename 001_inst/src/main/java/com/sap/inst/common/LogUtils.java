package com.sap.inst.common;

import com.sap.tc.logging.ConsoleLog;
import com.sap.tc.logging.Severity;

/**
 * Logging set-up of the JLoad tools.
 */
public class LogUtils {

	/**
	 * Writes the records of the JLoad tools category from INFO on to the console.
	 */
	public static void startConsoleLogging() {
		LoggingConstants.JCOPY_TOOLS_CATEGORY.addLog(new ConsoleLog(LoggingConstants.CONSOLE_FORMATTER));
		LoggingConstants.JCOPY_TOOLS_CATEGORY.setEffectiveSeverity(Severity.INFO);
	}
}
