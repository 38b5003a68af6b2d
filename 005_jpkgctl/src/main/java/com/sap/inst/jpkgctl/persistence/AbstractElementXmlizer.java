/*
 * Turns the key range of a split table into one or more SQL where conditions, and hands each
 * condition to the subclass's getElement so that each one becomes its own object element. The
 * single-condition path picks quoting from the JDBC type looked up in sqlTypes and always produces
 * exactly one element. The multi-condition path walks a list of key conditions and produces a
 * chain of range and equality conditions. Subclasses supply getElement and the public getElements
 * that decides when these builders run, and they share the stored jloadPackage.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.common.table.KeyFieldCondition;
import com.sap.inst.jpkgctl.api.JloadPackage;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractElementXmlizer
        implements ElementXmlizer
{

    /**
     * Stores the package so that subclasses can read package-wide settings when they build
     * elements.
     */
    public AbstractElementXmlizer(JloadPackage jloadPackage)
    {
        this.jloadPackage = jloadPackage;
    }

    /**
     * The package being written; ImportElementXmlizer reads its post-process flag to choose the
     * action.
     */
    protected JloadPackage jloadPackage = null;

    /**
     * This two-argument form is separate from the interface's getElements, which also takes
     * sqlTypes; it builds nothing and returns null.
     */
    public List<Element> getElements(DatabaseObjectSize element, Document document)
    {
        return null;
    }

    /**
     * Builds the where elements for one key condition, and the result always holds exactly one
     * element: without a where child when both borders are empty, and otherwise with the single
     * condition string built by one of the two border helpers.
     */
    private List<Element> getWhereElements(DatabaseObjectSize sizeElement, Document document, KeyFieldCondition condition, HashMap<String, Integer> sqlTypes)
    {
        List<Element> elements = new LinkedList<Element>();
        // The buffer is handed to the helpers empty; their highest-only branch appends to it
        // directly instead of making a new one, so it must start empty.
        StringBuffer conditionBuf = new StringBuffer();

        // A table cut into a single range has neither border: the object gets no where element.
        if ( isEmpty(condition.getLowest()) && isEmpty(condition.getHighest()) )
        {
            elements.add(getElement(sizeElement, null, document));
            return elements;
        }

        // The lookup key is the table name, a dot and the key column, for example MYTAB.ID, and
        // the value is a java.sql.Types code.
        Integer sqlType = sqlTypes.get(sizeElement.getDatabaseObject().getName() + "." + condition.getKeyFieldName());
        // Numeric key columns are compared unquoted, everything else as quoted literals
        if ( sqlType == Types.INTEGER || sqlType == Types.SMALLINT || sqlType == Types.TINYINT || sqlType == Types.REAL || sqlType == Types.NUMERIC
                || sqlType == Types.BIGINT || sqlType == Types.DECIMAL || sqlType == Types.FLOAT || sqlType == Types.DOUBLE )
        {
            checkConditionBorders(sizeElement, document, condition, elements, conditionBuf);
        }
        else
        {
            checkConditionBordersForStringLikeElements(sizeElement, document, condition, elements, conditionBuf);

        }
        return elements;
    }

    /**
     * Null and the empty string both count as an open border.
     */
    private static boolean isEmpty(String border)
    {
        return border == null || border.equals("");
    }

    /**
     * Same borders as checkConditionBorders, but values are wrapped in single quotes, and a quote
     * in a value is doubled. The lower border is exclusive and the upper inclusive, so ranges
     * sharing a boundary value do not overlap. For example, lowest A and highest M give
     * K > 'A' AND K <= 'M'.
     */
    private void checkConditionBordersForStringLikeElements(DatabaseObjectSize sizeElement, Document document, KeyFieldCondition condition,
            List<Element> elements, StringBuffer conditionBuf)
    {
        if ( condition.getLowest() != null && !condition.getLowest().equals("") )
        {
            if ( condition.getHighest() != null && !condition.getHighest().equals("") )
            {
                conditionBuf = new StringBuffer();
                conditionBuf.append(condition.getKeyFieldName()).append(" > ").append("'").append(condition.getLowest().replace("'", "''")).append("'");
                conditionBuf.append(" AND ");
                conditionBuf.append(condition.getKeyFieldName()).append(" <= ").append("'").append(condition.getHighest().replace("'", "''")).append("'");
                elements.add(getElement(sizeElement, conditionBuf.toString(), document));

            }
            else
            {
                {
                    conditionBuf = new StringBuffer();
                    conditionBuf.append(condition.getKeyFieldName()).append(" > ").append("'").append(condition.getLowest().replace("'", "''")).append("'");
                    elements.add(getElement(sizeElement, conditionBuf.toString(), document));
                }
            }

        }
        else
        {
            {
                // Highest-only case: appends to the caller's empty buffer, so a highest of O'Neil
                // gives K <= 'O''Neil'.
                conditionBuf.append(condition.getKeyFieldName()).append(" <= ").append("'").append(condition.getHighest().replace("'", "''")).append("'");
                elements.add(getElement(sizeElement, conditionBuf.toString(), document));
            }
        }
    }

    /**
     * Numeric counterpart of the string builder: the borders are appended unquoted, with an
     * exclusive lower and an inclusive upper border. For key ID, lowest 100 and highest 200 give
     * ID > 100 AND ID <= 200, and lowest 100 alone gives ID > 100.
     */
    private void checkConditionBorders(DatabaseObjectSize sizeElement, Document document, KeyFieldCondition condition, List<Element> elements,
            StringBuffer conditionBuf)
    {
        if ( condition.getLowest() != null && !condition.getLowest().equals("") )
        {
            if ( condition.getHighest() != null && !condition.getHighest().equals("") )
            {
                {
                    conditionBuf = new StringBuffer();
                    conditionBuf.append(condition.getKeyFieldName()).append(" > ").append(condition.getLowest());
                    conditionBuf.append(" AND ");
                    conditionBuf.append(condition.getKeyFieldName()).append(" <= ").append(condition.getHighest());

                    elements.add(getElement(sizeElement, conditionBuf.toString(), document));
                }

            }
            else
            {
                {
                    conditionBuf = new StringBuffer();
                    conditionBuf.append(condition.getKeyFieldName()).append(" > ").append(condition.getLowest());
                    elements.add(getElement(sizeElement, conditionBuf.toString(), document));
                }
            }

        }
        else
        {
            {
                // An empty lowest leaves only the upper border, for example ID <= 200, written
                // into the empty buffer passed in by getWhereElements.
                conditionBuf.append(condition.getKeyFieldName()).append(" <= ").append(condition.getHighest());
                elements.add(getElement(sizeElement, conditionBuf.toString(), document));
            }
        }
    }

    /**
     * Builds the where elements for an element restricted by one or more key field conditions.
     * @param sizeElement
     * @param document
     * @param conditions
     * @param currentIndex
     * @param sqlTypes
     * @return
     */
    protected List<Element> getWhereElements(DatabaseObjectSize sizeElement, Document document, List<KeyFieldCondition> conditions, int currentIndex,
            HashMap<String, Integer> sqlTypes)
    {
        // currentIndex selects the key being split; the export and import xmlizers pass a
        // one-element list with index 0, so they return through the single-condition builder on
        // the next line.
        KeyFieldCondition condition = conditions.get(currentIndex);
        if ( conditions.size() == 1 )
            return getWhereElements(sizeElement, document, condition, sqlTypes);
        //If there are more than one keys to comapre we have to create this type of exports:
        //key1 > low1 AND key1 < high1, key1 = low1 AND key 2 > low2, key1 = low1 AND key 2 = low2 AND ......, high1......, low1.....................
        List<Element> elements = new LinkedList<Element>();
        // When lowest equals highest, this key cannot split the range, so the next key is tried,
        // as long as there is one. getLowest must be non-null here.
        if ( condition.getLowest().equals(condition.getHighest()) && currentIndex + 1 < conditions.size() )
            return getWhereElements(sizeElement, document, conditions, currentIndex + 1, sqlTypes);

        StringBuffer prefixBuf = new StringBuffer();
        for ( int i = 0; i < currentIndex; i++ )
        {
            KeyFieldCondition higher = conditions.get(i);
            prefixBuf.append(higher.getKeyFieldName()).append(" = ").append(higher.getLowest()).append(" AND ");
            prefixBuf.append(higher.getKeyFieldName()).append(" = ").append(higher.getLowest()).append(" AND ");
        }

        // First element: values strictly between the current key's two borders. Worked example
        // with K1 from 1 to 5 and K2 from 10 to 20 at index 0: K1 > 1 AND K1 < 5.
        StringBuffer conditionBuf = new StringBuffer();
        conditionBuf.append(condition.getKeyFieldName()).append(" > ").append(condition.getLowest());
        conditionBuf.append(" AND ");
        conditionBuf.append(condition.getKeyFieldName()).append(" < ").append(condition.getHighest());
        elements.add(getElement(sizeElement, conditionBuf.toString(), document));

        // Lower edge: the current key is fixed at its lowest value, and each condition from index
        // 1 on adds one element where that key exceeds its lowest while the keys before it stay
        // equal; the example gives K1 = 1 AND K2 > 10.
        conditionBuf = new StringBuffer();
        conditionBuf.append(condition.getKeyFieldName()).append(" = ").append(condition.getLowest());
        for ( int i = 1; i < conditions.size(); i++ )
        {
            KeyFieldCondition newCondition = conditions.get(i);
            StringBuffer currentBuf = new StringBuffer(conditionBuf);
            currentBuf.append(" AND ").append(newCondition.getKeyFieldName()).append(" > ").append(newCondition.getLowest());
            elements.add(getElement(sizeElement, currentBuf.toString(), document));
            conditionBuf.append(" AND ").append(newCondition.getKeyFieldName()).append(" = ").append(newCondition.getLowest());
        }

        // Closing lower element, where every key equals its lowest value, for example K1 = 1 AND
        // K2 = 10.
        elements.add(getElement(sizeElement, conditionBuf.toString(), document));

        // Upper edge, the mirror of the lower edge using highest values and <: it gives K1 = 5 AND
        // K2 < 20 and then K1 = 5 AND K2 = 20, so the example yields five elements in all.
        conditionBuf = new StringBuffer();
        conditionBuf.append(condition.getKeyFieldName()).append(" = ").append(condition.getHighest());
        for ( int i = 1; i < conditions.size(); i++ )
        {
            KeyFieldCondition newCondition = conditions.get(i);
            StringBuffer currentBuf = new StringBuffer(conditionBuf);
            currentBuf.append(" AND ").append(newCondition.getKeyFieldName()).append(" < ").append(newCondition.getHighest());
            elements.add(getElement(sizeElement, currentBuf.toString(), document));
            conditionBuf.append(" AND ").append(newCondition.getKeyFieldName()).append(" = ").append(newCondition.getHighest());
        }

        elements.add(getElement(sizeElement, conditionBuf.toString(), document));

        return elements;
    }

    /**
     * Subclasses build one object element here; a null condition means the element gets no where
     * child.
     */
    abstract protected Element getElement(DatabaseObjectSize sizeElement, String condition, Document document);
}
