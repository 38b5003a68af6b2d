package com.sap.inst.common;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.TraceFormatter;

/**
 * Trace location, log category and formatters shared by the JLoad tools.
 */
public class LoggingConstants {

	public static final Location JCOPY_TOOLS_LOCATION = Location.getLocation(LoggingConstants.class);

	public static final Category JCOPY_TOOLS_CATEGORY = Category.getCategory(null, "/Applications/Migration/JCopyTools");

	/** Console lines hold the message only. */
	public static final Formatter CONSOLE_FORMATTER = new TraceFormatter("%m");

	/** Log file lines hold time, severity and message. */
	public static final Formatter LOG_FILE_FORMATTER = new TraceFormatter("%d %s %m");
}
