/*
 * Splits database objects into load packages and writes an export XML file and an import XML file
 * for each package, plus a sizes.xml that lists them. createPackages walks the objects twice. The
 * first pass maps each object name to its metadata element. The second pass sends metadata
 * elements to one metadata package and every other element through findPackage, which fills
 * packages up to a size limit and files the object's metadata element into a postprocess package
 * shared per group key. Elements listed in separateElements then get one package each via
 * addSplittedPartsToPackages, and printJloadXmlFiles writes the resulting list through
 * namingPackages.
 */
package com.sap.inst.jpkgctl.api;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.jpkgctl.persistence.PackageXmlizer;
import com.sap.inst.jpkgctl.persistence.PackageXmlizerFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class JloadPackage {

	public static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;

	public static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	public static String DUMP_PREFIX = "EXPDMP_";

	public static String METADATA_PACKAGE = "METADATA";

	public static String POSTPROCESS_PACKAGE = "POSTPROCESS";

	/**
	 * True for postprocess packages, whose names are built as "<n>_POSTPROCESS" or
	 * "<n>_<object>_POSTPROCESS".
	 */
	public boolean isPostProcess() {
		return this.getLoadFileName().endsWith(POSTPROCESS_PACKAGE);
	}

	/**
	 * Running total of getDbObjectSize() over all added elements; findPackage compares it against
	 * the size limit.
	 */
	private long packageSize = 0L;

	public long getPackageSize() {
		return this.packageSize;
	}

	/**
	 * Stays null until the first addElement, so getElementsList returns null for an empty package
	 * while getObjectCount returns 0.
	 */
	private List<DatabaseObjectSize> dbObjects = null;

	private String loadFileName;

	/**
	 * Postprocess packages are looked up by this key, so packages that share a key also share one
	 * postprocess package.
	 */
	private String groupKey = "";

	public JloadPackage(String loadFileName) {
		this.loadFileName = loadFileName;
	}

	public JloadPackage(String loadFileName, String groupKey) {
		this.loadFileName = loadFileName;
		this.groupKey = groupKey;
	}

	public String getLoadFileName() {
		return this.loadFileName;
	}

	public String getDumpFileName() {
		return DUMP_PREFIX + this.getLoadFileName();
	}

	public String getGroupKey() {
		return this.groupKey;
	}

	public void addElement(DatabaseObjectSize element) {
		if (dbObjects == null) {
			dbObjects = new LinkedList<DatabaseObjectSize>();
		}
		dbObjects.add(element);
		this.packageSize += element.getDbObjectSize();
	}

	public int getObjectCount() {
		return (dbObjects == null ? 0 : dbObjects.size());
	}

	public List<DatabaseObjectSize> getElementsList() {
		return dbObjects;
	}

	/**
	 * Builds a list of packages by sorting objects into them
	 * 
	 * @param objectList
	 *            - list of all objects to discover
	 * @param separateElements
	 *            - list of objects that must be placed into separate packages
	 * @param sizeLimit
	 *            - maximum package size
	 * @return a collection of JloadPackage objects
	 */
	static public LinkedList<JloadPackage> createPackages(List<DatabaseObject> objectList,
			List<? extends DatabaseObjectSize> separateElements, long sizeLimit) {

		LOC.entering("com.sap.inst.jpkgctl.api.JloadPackage.createPackages()");

		LinkedList<JloadPackage> packageList = new LinkedList<JloadPackage>();
		LinkedList<DatabaseObjectSize> metadataObjects = new LinkedList<DatabaseObjectSize>();

		// Counter used to number package names; each new regular or postprocess package consumes a
		// number. findPackage returns the advanced value because an int is passed by value.
		int currentPackageNumber = 1;

		Hashtable<String, JloadPackage> postprocessPackages = new Hashtable<String, JloadPackage>();

		// metadata element of each object, keyed by object name
		Hashtable<String, DatabaseObjectSize> postdataObjects = new Hashtable<String, DatabaseObjectSize>();

		// This pass must finish before any findPackage call, because the later steps look up an
		// object's metadata element by object name; if an object has several metadata elements,
		// the last one wins.
		for (DatabaseObject dbObject : objectList) {
			CAT.infoT(LOC, "Processing object " + dbObject.getName() + " with size " + dbObject.getSize());
			for (DatabaseObjectSize element : dbObject.getElements()) {
				if (element.isMetadata()) {
					postdataObjects.put(dbObject.getName(), element);
				}
			}
		}

		for (DatabaseObject dbObject : objectList) {
			CAT.infoT(LOC, "Processing object " + dbObject.getName() + " with size " + dbObject.getSize());
			for (DatabaseObjectSize element : dbObject.getElements()) {
				if (element.isMetadata()) {
					if (dbObject.getType().equals(DatabaseObject.DatabaseObjectType.VIEW)) {
						// Views are appended so they come after the other
						// metadata objects
						metadataObjects.addLast(element);
					} else {
						// Non-view metadata is pushed to the front, so non-view objects end up in
						// reverse input order.
						metadataObjects.addFirst(element);
						CAT.infoT(LOC, "Processing object " + dbObject.getName() + ": metaelement: "
								+ element.getDatabaseObject().getName());
					}
				} else {
					currentPackageNumber = findPackage(separateElements, sizeLimit, packageList, currentPackageNumber,
							dbObject, element, postdataObjects, postprocessPackages);
				}
			}
		}

		// The metadata package always gets number 0, whatever the counter holds.
		JloadPackage metadataPackage = new JloadPackage("0_" + METADATA_PACKAGE, METADATA_PACKAGE);
		for (DatabaseObjectSize metadataObject : metadataObjects) {
			metadataPackage.addElement(metadataObject);
		}

		// Without separate elements the metadata package goes last among the regular packages;
		// otherwise the split packages come before it.
		if (null == separateElements) {
			packageList.addLast(metadataPackage);

		} else {
			addSplittedPartsToPackages(separateElements, packageList, currentPackageNumber, postdataObjects,
					postprocessPackages);
			packageList.add(metadataPackage);
		}

		// Postprocess packages come at the end, in Hashtable iteration order rather than creation
		// order.
		packageList.addAll(postprocessPackages.values());

		LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "createPackages()");
		return packageList;
	}

	/**
	 * Gives each separate element its own package named "<n>_<objectName>", with the object name
	 * as group key, and after each run of elements from one object adds that object's metadata
	 * element to the group's postprocess package. Example starting at 5 with elements A, A, B:
	 * "5_A", "6_A", then 7 is skipped and B gets "8_B"; A's postprocess package is
	 * "7_A_POSTPROCESS" and B's, after the loop, is "9_B_POSTPROCESS". The advanced counter is not
	 * returned.
	 */
	private static void addSplittedPartsToPackages(List<? extends DatabaseObjectSize> separateElements,
			LinkedList<JloadPackage> packageList, int currentPackageNumber,
			Hashtable<String, DatabaseObjectSize> postdataObjects, Hashtable<String, JloadPackage> postprocessPackages) {
		LOC.entering("com.sap.inst.jpkgctl.api.JloadPackage.addSplittedPartsToPackages()");
		String previousPackageName = "";
		String previousGroupKey = "";
		String previousElementName = "";
		for (DatabaseObjectSize element : separateElements) {
			String groupKey = element.getDatabaseObject().getName();
			// The number skipped on each change of object is the one the previous group's
			// postprocess name takes from previousPackageName.
			if (!"".equals(previousGroupKey) && !groupKey.equals(previousGroupKey)) {
				currentPackageNumber++;
			}
			String packageName = String.valueOf(currentPackageNumber) + "_" + element.getDatabaseObject().getName();
			JloadPackage jloadPackage = new JloadPackage(packageName, groupKey);
			currentPackageNumber++;
			jloadPackage.addElement(element);
			packageList.add(jloadPackage);

			if (!"".equals(previousGroupKey) && !groupKey.equals(previousGroupKey)) {
				JloadPackage postProcessPackage = null;
				previousPackageName = previousPackageName + "_" + POSTPROCESS_PACKAGE;
				// Reusing the map entry means a group key already seen in findPackage, or earlier
				// here, collects its metadata element in the same postprocess package.
				postProcessPackage = postprocessPackages.get(previousGroupKey);
				if (null == postProcessPackage) {
					postProcessPackage = new JloadPackage(previousPackageName, previousGroupKey);
					postprocessPackages.put(previousGroupKey, postProcessPackage);
				}
				DatabaseObjectSize postprocessElement = postdataObjects
						.get(previousElementName);
				postProcessPackage.addElement(postprocessElement);

			}
			previousElementName = element.getDatabaseObject().getName();
			previousPackageName = String.valueOf(currentPackageNumber) + "_" + previousElementName;
			previousGroupKey = groupKey;
			LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "addSplittedPartsToPackages()");
		}
		// Closes the last group, which no later group change reaches; skipped when
		// separateElements is empty.
		if (!"".equals(previousGroupKey)) {
			JloadPackage postProcessPackage = null;
			previousPackageName = previousPackageName + "_" + POSTPROCESS_PACKAGE;
			postProcessPackage = postprocessPackages.get(previousGroupKey);
			if (null == postProcessPackage) {
				postProcessPackage = new JloadPackage(previousPackageName, previousGroupKey);
				postprocessPackages.put(previousGroupKey, postProcessPackage);
				currentPackageNumber++;
			}
			DatabaseObjectSize postprocessElement = postdataObjects.get(previousElementName);
			postProcessPackage.addElement(postprocessElement);
			LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "addSplittedPartsToPackages()");
		}
	}

	/**
	 * Places one non-metadata element into a package and returns the advanced counter. With
	 * sizeLimit 0 the loop keeps overwriting chosenPackage, so the last package wins; after the
	 * first call creates "1", every later element joins it. Otherwise the first package whose size
	 * plus the object's size stays strictly below the limit is taken: with limit 100 and packages
	 * of 60 and 30, an object of 50 skips the first (110) and lands in the second (80).
	 */
	private static int findPackage(List<? extends DatabaseObjectSize> separateElements, long sizeLimit,
			LinkedList<JloadPackage> packageList, int currentPackageNumber, DatabaseObject dbObject,
			DatabaseObjectSize element, Hashtable<String, DatabaseObjectSize> postdataObjects,
			Hashtable<String, JloadPackage> postprocessPackages) {
		LOC.entering("com.sap.inst.jpkgctl.api.JloadPackage.findPackage()");
		// The fit test uses the whole object's size, while addElement adds only this element's
		// size to the package.
		long elementSize = dbObject.getSize();
		JloadPackage chosenPackage = null;
		for (JloadPackage jloadPackage : packageList) {
			long packageSize = jloadPackage.getPackageSize();
			if (sizeLimit == 0) {
				chosenPackage = jloadPackage;
			} else {
				if ((packageSize + elementSize) < sizeLimit) {
					chosenPackage = jloadPackage;
					break;
				}
			}
		}

		if (chosenPackage == null) {
			String packageName = null;
			String groupKey = null;
			if (sizeLimit == 0 && separateElements != null) {
				packageName = String.valueOf(currentPackageNumber);
				groupKey = "GROUPKEY_" + String.valueOf(currentPackageNumber);
			} else {
				if (sizeLimit == 0 && separateElements == null) {
					packageName = String.valueOf(currentPackageNumber);
					groupKey = "GROUPKEY_" + String.valueOf(currentPackageNumber);
				} else {
					// An object at least as large as the limit gets a package named after it, e.g.
					// "4_BIGTABLE", with the object name as group key; smaller ones get a plain
					// number and a generated GROUPKEY_ key.
					packageName = elementSize < sizeLimit ? String.valueOf(currentPackageNumber)
							: String.valueOf(currentPackageNumber) + "_" + element.getDatabaseObject().getName();
					groupKey = elementSize < sizeLimit ? "GROUPKEY_" + String.valueOf(currentPackageNumber)
							: element.getDatabaseObject().getName();
				}
			}
			chosenPackage = new JloadPackage(packageName, groupKey);
			currentPackageNumber++;
			packageList.add(chosenPackage);
		}
		chosenPackage.addElement(element);

		JloadPackage postProcessPackage = null;
		String packageName = chosenPackage.getLoadFileName();
		// The postprocess name keeps the text after the first underscore and swaps in the current
		// counter. For example, "4_BIGTABLE" with counter 5 gives "5_BIGTABLE_POSTPROCESS", and
		// "1" with counter 2 gives "2_POSTPROCESS". This name and a counter step are used only
		// when no postprocess package exists yet for the group key.
		if (packageName.indexOf('_') > -1) {
			packageName = String.valueOf(currentPackageNumber) + "_"
					+ packageName.substring(packageName.indexOf('_') + 1);
		} else {
			packageName = String.valueOf(currentPackageNumber);
		}
		packageName = packageName + "_" + POSTPROCESS_PACKAGE;
		postProcessPackage = postprocessPackages.get(chosenPackage.getGroupKey());
		if (null == postProcessPackage) {
			postProcessPackage = new JloadPackage(packageName, chosenPackage.getGroupKey());
			postprocessPackages.put(chosenPackage.getGroupKey(), postProcessPackage);
			currentPackageNumber++;
		}
		// Because the lookup is by object name, each non-metadata element placed here adds its
		// object's metadata element once more to the postprocess package.
		DatabaseObjectSize postprocessElement = postdataObjects.get(element.getDatabaseObject()
				.getName());
		postProcessPackage.addElement(postprocessElement);
		LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "findPackage()");
		return currentPackageNumber;
	}

	/**
	 * Writes the export and import XML files of every package and the sizes
	 * file into the given directory
	 * 
	 * @param pkgsList
	 *            - the list of packages
	 * @param path
	 *            - the target directory
	 * @param count
	 *            - unused
	 * @param sqlTypes
	 *            - SQL types passed on to the document builders
	 * @throws JCommonException
	 */
	static public void printJloadXmlFiles(LinkedList<JloadPackage> pkgsList, String path, boolean count,
			HashMap<String, Integer> sqlTypes) throws JCommonException {
		LOC.entering("com.sap.inst.jpkgctl.api.JloadPackage.printJloadXmlFiles()");
		// Only a null list is rejected here.
		if (pkgsList == null) {
			throw new JCommonException("Package list for printing JLoad xml files is empty.");
		}

		XmlSizesFile xmlSizes = null;
		Transformer transformer, resultTransformer;
		try {
			// Collects one entry per written package and is written once, after all packages.
			xmlSizes = new XmlSizesFile(path + File.separator + "sizes.xml");
			transformer = null;
			resultTransformer = null;
		} catch (ParserConfigurationException e) {
			CAT.fatalT(LOC, "TransformerFactory error: " + e.toString());
			throw new JCommonException(e);
		}
		TransformerFactory tf = null;
		try {
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		} catch (TransformerConfigurationException e) {
			CAT.fatalT(LOC, "TransformerFactory error: " + e.toString());
			throw new JCommonException(e);
		}

		for (JloadPackage pkg : pkgsList) {

			// Fresh xmlizers are fetched for each package, and the import document is built before
			// the export document.
			PackageXmlizer exportXmlizer = PackageXmlizerFactory.getExporter();
			PackageXmlizer importXmlizer = PackageXmlizerFactory.getImporter();

			Document exportDoc = null, importDoc = null;
			try {
				importDoc = importXmlizer.getDocument(pkg, sqlTypes);
				exportDoc = exportXmlizer.getDocument(pkg, sqlTypes);
			} catch (ParserConfigurationException e) {
				CAT.fatalT(LOC, "Exception while trying to convert to document" + e.toString());
				throw new JCommonException(e);
			}
			// namingPackages hands back the transformer it was given, which then also writes
			// sizes.xml.
			resultTransformer = namingPackages(pkg, path, xmlSizes, transformer, exportDoc, importDoc);
		}
		xmlSizes.store(resultTransformer);
		LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "printJloadXmlFiles()");
	}

	/**
	 * Writes EXPORT_<name>.XML and IMPORT_<name>.XML into path, skipping a null document. It
	 * records both names with the package size in the sizes file unless the load file name equals
	 * METADATA ignoring case, and it records the entry even when a document was skipped. A
	 * transformation failure is logged and rethrown as JCommonException.
	 */
	private static Transformer namingPackages(JloadPackage pkg, String path, XmlSizesFile xmlSizes,
			Transformer transformer, Document exportDoc, Document importDoc) throws JCommonException {
		LOC.entering("com.sap.inst.jpkgctl.api.JloadPackage.namingPackages()");
		String fileNameExp = "EXPORT_" + pkg.getLoadFileName() + ".XML";
		String fileNameImp = "IMPORT_" + pkg.getLoadFileName() + ".XML";
		try {
			if (exportDoc != null) {
				DOMSource dsrc = new DOMSource(exportDoc);
				CAT.infoT(LOC, "Writing " + fileNameExp + " (" + pkg.getObjectCount() + " objects, size "
						+ pkg.getPackageSize() + ")");
				StreamResult result = new StreamResult(new File(path + File.separator + fileNameExp));
				transformer.transform(dsrc, result);
			}
			if (importDoc != null) {
				DOMSource dsrc = new DOMSource(importDoc);
				CAT.infoT(LOC, "Writing " + fileNameImp + " (" + pkg.getObjectCount() + " objects, size "
						+ pkg.getPackageSize() + ")");
				StreamResult result = new StreamResult(new File(path + File.separator + fileNameImp));
				transformer.transform(dsrc, result);
			}
			if (!pkg.getLoadFileName().equalsIgnoreCase(JloadPackage.METADATA_PACKAGE)
					&& !pkg.getLoadFileName().equalsIgnoreCase(JloadPackage.METADATA_PACKAGE)) {
				xmlSizes.addSizeElement(fileNameExp, fileNameImp, pkg.getPackageSize());

			}
		} catch (TransformerException e) {
			CAT.fatalT(LOC, "Transformation error: " + e.toString());
			throw new JCommonException(e);
		}
		LOC.exiting("com.sap.inst.jpkgctl.api.JloadPackage", "namingPackages()");
		return transformer;
	}
}
