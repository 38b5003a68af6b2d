/*
 * Contract for producing a whole package XML document, along with the names of the root elements,
 * their file and group key attributes, and the object element with its name, type and action
 * attributes.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.jpkgctl.api.JloadPackage;

import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public interface PackageXmlizer
{
	public static final String EXPORT="export";

	public static final String IMPORT="import";
	
	public static final String FILE="file";
	
	public static final String GROUP_KEY="groupKey";

	public static final String OBJECT="object";
	
	public static final String NAME="name";
	
	public static final String TYPE="type";
	
	public static final String ACTION="action";
	

	public Document getDocument(JloadPackage loadPackage,HashMap<String, Integer> sqlTypes) throws ParserConfigurationException;
}
