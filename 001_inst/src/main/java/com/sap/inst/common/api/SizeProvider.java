package com.sap.inst.common.api;

import java.sql.SQLException;
import java.util.List;

/**
 * Fills in the sizes of database objects.
 */
public interface SizeProvider {

	void getObjectSizes(List<DatabaseObject> objects) throws JCommonException, SQLException;
}
