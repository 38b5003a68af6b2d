/*
 * Stand-in part of the application server's Java data dictionary, which cannot be had here: reads
 * the XML description of a table or view and gives its DDL. A table is
 * <table name><column name type [notnull]/>…<primarykey><column name/>…</primarykey>
 * <index name [unique]><column name/>…</index>…</table>, a view <view name><select>…</select></view>.
 * Types and the select text are used verbatim; identifiers are double-quoted.
 */
package com.sap.dictionary.database.dbs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DictionaryXml {

    private final Element root;

    public DictionaryXml(InputStream xml) throws JddException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            root = dbf.newDocumentBuilder().parse(xml).getDocumentElement();
        } catch (Exception e) {
            throw new JddException("Invalid dictionary XML: " + e.getMessage());
        }
    }

    /** CREATE TABLE with the columns, and the primary key unless it is deferred. */
    public String createTable(String name, boolean withPrimaryKey) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + quote(name) + " (");
        List<Element> columns = children(root, "column");
        for (int i = 0; i < columns.size(); i++) {
            Element column = columns.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(column.getAttribute("name"))).append(' ').append(column.getAttribute("type"));
            if (Boolean.parseBoolean(column.getAttribute("notnull"))) {
                sql.append(" NOT NULL");
            }
        }
        if (withPrimaryKey && primaryKey() != null) {
            sql.append(", ").append(primaryKey());
        }
        return sql.append(')').toString();
    }

    /** The PRIMARY KEY clause, or null without a primary key. */
    public String primaryKey() {
        List<Element> pk = children(root, "primarykey");
        return pk.isEmpty() ? null : "PRIMARY KEY (" + columnList(pk.get(0)) + ")";
    }

    /** Name and CREATE INDEX statement of each index. */
    public List<String[]> createIndexes(String table) {
        List<String[]> indexes = new ArrayList<>();
        for (Element index : children(root, "index")) {
            String unique = Boolean.parseBoolean(index.getAttribute("unique")) ? "UNIQUE " : "";
            indexes.add(new String[] { index.getAttribute("name"),
                "CREATE " + unique + "INDEX " + quote(index.getAttribute("name")) + " ON " + quote(table) + " (" + columnList(index) + ")" });
        }
        return indexes;
    }

    public String createView(String name) {
        return "CREATE VIEW " + quote(name) + " AS " + children(root, "select").get(0).getTextContent().trim();
    }

    public static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String columnList(Element parent) {
        StringBuilder list = new StringBuilder();
        for (Element column : children(parent, "column")) {
            list.append(list.length() > 0 ? ", " : "").append(quote(column.getAttribute("name")));
        }
        return list.toString();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }
}
