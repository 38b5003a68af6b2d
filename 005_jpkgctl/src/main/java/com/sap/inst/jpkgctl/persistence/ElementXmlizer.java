/*
 * Contract for turning one sized database object into the XML elements of a package document,
 * together with the element and attribute names those elements use. The sqlTypes map supplies
 * column type codes for quoting where conditions.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ElementXmlizer
{
    public static final String DESCRIBE = "describe";

    public static final String SELECT = "select";

    public static final String CREATE = "create";

    public static final String POSTPROCESS = "postprocess";

    public static final String INSERT = "insert";

    public static final String WHERE = "where";

    public static final String COND = "cond";

    public List<Element> getElements(DatabaseObjectSize sizeElements, Document document, HashMap<String, Integer> sqlTypes);
}
