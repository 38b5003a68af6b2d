package com.sap.inst.jload;

import com.sap.inst.common.exception.TaskCreationException;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a package file into a JobReader:
 * &lt;export|import file="dump base"&gt;&lt;object name type action&gt;[&lt;where cond/&gt;]&lt;/object&gt;...
 */
public class JCopyTaskFactory {

	/**
	 * @param jobFilePath the package file
	 * @param pkgDirPath the directory of the dump
	 * @param clearDbMode only drop and delete jobs run
	 * @throws TaskCreationException if the file cannot be read or names an unknown action
	 */
	public static JobReader getTask(String jobFilePath, String pkgDirPath, boolean clearDbMode) throws TaskCreationException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			root = dbf.newDocumentBuilder().parse(new File(jobFilePath)).getDocumentElement();
		} catch (Exception e) {
			throw new TaskCreationException("Cannot read package file " + jobFilePath + ": " + e);
		}
		JobReader reader = new JobReader(jobFilePath, root.getTagName(), new File(pkgDirPath, root.getAttribute("file")).getPath(), clearDbMode);
		NodeList objects = root.getElementsByTagName("object");
		for (int i = 0; i < objects.getLength(); i++) {
			Element object = (Element) objects.item(i);
			int action = Arrays.asList(DBJob.ACTIONS).indexOf(object.getAttribute("action"));
			if (action < 1) {
				throw new TaskCreationException("Unknown action '" + object.getAttribute("action") + "' in package file " + jobFilePath);
			}
			NodeList where = object.getElementsByTagName("where");
			String whereCond = (where.getLength() > 0) ? ((Element) where.item(0)).getAttribute("cond") : null;
			reader.addJob(object.getAttribute("name"), action, object.getAttribute("type").charAt(0), whereCond);
		}
		return reader;
	}
}
