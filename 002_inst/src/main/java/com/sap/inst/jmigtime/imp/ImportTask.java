package com.sap.inst.jmigtime.imp;

import com.sap.inst.jmigtime.TimeTask;

import java.io.IOException;
import java.net.URL;

/**
 * Analyze the time it takes to import the data.
 */
public class ImportTask extends TimeTask {

	/**
	 * Constructs an import analyzer.
	 * @param configFile the package configuration file to use
	 * @param diagramXslFile the XSL-formatter diagram transformer
	 * @throws IOException if a I/O error occurred while accessing the file system
	 */
	public ImportTask(URL configFile, URL diagramXslFile) throws IOException {
		super(configFile, diagramXslFile);
	}

	protected String getResourceBundleName() {
		return "com.sap.inst.jmigtime.TimeAnalyzerMessages";
	}

	protected String getLogFilename() {
		return "import_time.log";
	}

	protected String getOutputFilenameBase() {
		return "import_time";
	}
}
