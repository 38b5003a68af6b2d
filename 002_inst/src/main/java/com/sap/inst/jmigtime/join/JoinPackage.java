/*
 * Pairs the export and the import PackageRecord of one package name and renders their times, dates
 * and size as text. A missing record gives empty texts, and it adds 0 to the total time.
 */
package com.sap.inst.jmigtime.join;

import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.ParseUtils;

/**
 * The export and the import record of one package.
 */
class JoinPackage {
	private final String name;
	private final PackageRecord exportPackage;
	private final PackageRecord importPackage;

	/**
	 * Either record may be null.
	 */
	JoinPackage(String name, PackageRecord exportPackage, PackageRecord importPackage) {
		this.name = name;
		this.exportPackage = exportPackage;
		this.importPackage = importPackage;
	}
	String getName() {
		return name;
	}
	String getTotalTimestampText() {
		// A missing record counts as 0 seconds, e.g. an export of 120 seconds without an import
		// gives 0:02:00.
		long timestamp = (exportPackage != null ? exportPackage.getTimestamp() : 0) + (importPackage != null ? importPackage.getTimestamp() : 0);
		return ParseUtils.formatTimestamp(timestamp);
	}
	String getExportTimestampText() {
		// Without a record the export and import texts are empty strings, not a zero time.
		return exportPackage != null ? exportPackage.getTimestampText() : "";
	}
	String getExportStartDateText() {
		return exportPackage != null ? exportPackage.getStartDateText() : "";
	}
	String getExportEndDateText() {
		return exportPackage != null ? exportPackage.getEndDateText() : "";
	}
	String getImportTimestampText() {
		return importPackage != null ? importPackage.getTimestampText() : "";
	}
	String getImportStartDateText() {
		return importPackage != null ? importPackage.getStartDateText() : "";
	}
	String getImportEndDateText() {
		return importPackage != null ? importPackage.getEndDateText() : "";
	}
	/**
	 * The export record's size, else the import record's.
	 */
	long getDataSize() {
		// Without either record the size is 0, which is formatted as 0.00.
		return exportPackage != null ? exportPackage.getDataSize() : importPackage != null ? importPackage.getDataSize() : 0;
	}
	String getDataSizeText() {
		return ParseUtils.formatDataSize(getDataSize());
	}
	PackageRecord getExportPackage() {
		return exportPackage;
	}
	PackageRecord getImportPackage() {
		return importPackage;
	}
}
