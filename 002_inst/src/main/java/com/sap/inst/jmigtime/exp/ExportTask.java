package com.sap.inst.jmigtime.exp;

import com.sap.inst.jmigtime.TimeTask;

import java.io.IOException;
import java.net.URL;

/**
 * Analyze the time it takes to export the data.
 */
public class ExportTask extends TimeTask {

	/**
	 * Constructs an export analyzer.
	 * @param configFile the package configuration file to use
	 * @param diagramXslFile the XSL-formatter diagram transformer
	 * @throws IOException if a I/O error occurred while accessing the file system
	 */
	public ExportTask(URL configFile, URL diagramXslFile) throws IOException {
		super(configFile, diagramXslFile);
	}

	protected String getResourceBundleName() {
		return "com.sap.inst.jmigtime.TimeAnalyzerMessages";
	}

	protected String getLogFilename() {
		return "export_time.log";
	}

	protected String getOutputFilenameBase() {
		return "export_time";
	}
}
