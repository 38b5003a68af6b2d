/*
 * Declares the one operation that turns a split rule and a database object into the row ranges a
 * table is divided into.
 */
package com.sap.inst.jpkgctl.tablesplit;

import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public interface TableSplitter {

	List<RowRange> getTableParts(TableSplitRule rule, long sizeOfTable, DatabaseObject dbObject) throws TableSplitException, SQLException, IOException;
}
