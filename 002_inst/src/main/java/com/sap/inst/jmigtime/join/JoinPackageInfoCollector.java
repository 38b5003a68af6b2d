/*
 * Splits joined packages into their export and import halves and gives each half its own
 * PackageInfoCollector, then reports totals and date ranges per mode or over both. The constructor
 * does the splitting once, and the per-mode getters only delegate to the two collectors. Data size
 * is summed over the joined packages themselves, while the combined time adds the export and
 * import totals. The combined dates take the earlier start and the later end, and a mode without a
 * date gives way to the other.
 */
package com.sap.inst.jmigtime.join;

import com.sap.inst.jmigtime.PackageInfoCollector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Totals and date ranges of joined packages, per mode and over both modes.
 */
class JoinPackageInfoCollector {
	private final List joinPackages;
	private final PackageInfoCollector exportInfo;
	private final PackageInfoCollector importInfo;

	JoinPackageInfoCollector(List joinPackages) {
		this.joinPackages = joinPackages;
		List exportPackages = new ArrayList();
		List importPackages = new ArrayList();
		for (int i = 0; i < joinPackages.size(); i++) {
			JoinPackage pkg = (JoinPackage) joinPackages.get(i);
			// A joined package that lacks one side adds only to the other mode's collector, so the
			// two lists can differ in length.
			if (pkg.getExportPackage() != null)
				exportPackages.add(pkg.getExportPackage());
			if (pkg.getImportPackage() != null)
				importPackages.add(pkg.getImportPackage());
		}
		this.exportInfo = new PackageInfoCollector(exportPackages);
		this.importInfo = new PackageInfoCollector(importPackages);
	}
	long getTotalDataSize() {
		long dataSize = 0;
		for (int i = 0; i < joinPackages.size(); i++)
			dataSize += ((JoinPackage) joinPackages.get(i)).getDataSize();
		return dataSize;
	}
	long getTotalTimestamp() {
		return getExportTotalTimestamp() + getImportTotalTimestamp();
	}
	long getExportTotalTimestamp() {
		return exportInfo.getTotalTimestamp();
	}
	Date getExportMinStartDate() {
		return exportInfo.getMinStartDate();
	}
	Date getExportMaxEndDate() {
		return exportInfo.getMaxEndDate();
	}
	long getImportTotalTimestamp() {
		return importInfo.getTotalTimestamp();
	}
	Date getImportMinStartDate() {
		return importInfo.getMinStartDate();
	}
	Date getImportMaxEndDate() {
		return importInfo.getMaxEndDate();
	}
	/**
	 * Earliest start over both modes, the start of the common diagram axis.
	 */
	Date getMinStartDate() {
		return pick(getExportMinStartDate(), getImportMinStartDate(), true);
	}
	/**
	 * Latest end over both modes.
	 */
	Date getMaxEndDate() {
		return pick(getExportMaxEndDate(), getImportMaxEndDate(), false);
	}
	private static Date pick(Date a, Date b, boolean earliest) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		// For the earliest date, a wins only when it lies before b; for the latest, a wins when it
		// does not lie before b, so equal dates return a. Example: a 10:00, b 09:59 and earliest:
		// a.before(b) is false, which is not true, so b is returned.
		return a.before(b) == earliest ? a : b;
	}
}
