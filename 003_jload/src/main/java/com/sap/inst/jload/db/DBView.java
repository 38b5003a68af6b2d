/*
 * Creates and drops database views through the inherited dictionary helper ddic, turning a false
 * result from createView or dropView into a JCommonException.
 */
package com.sap.inst.jload.db;

import com.sap.dictionary.database.dbs.JddException;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.jload.DBJob;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.InputStream;
import java.sql.SQLException;

public class DBView extends AbstractDBObject {
	private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	public DBView(DBConnection dbCon) throws JddException {
		super(dbCon);

	}

	/**
	 * The creation settings play no part for views; the definition comes from the stream alone.
	 */
	protected void createObject(String name, InputStream stream, DbObjectCreationSettings creationSettings) throws JCommonException {
        if (!ddic.createView(name, stream)) {
			throw new JCommonException("CREATE VIEW "+ name + " failed\n" + ddic.getInfoText());
		}
	}


	/**
	 * Only the view name from the job is used.
	 */
	public void drop (DBJob job) throws SQLException, JCommonException
	{
		if (!ddic.dropView(job.getName())) {
			throw new JCommonException("DROP VIEW " + job.getName() + " failed");
		}
	}
}
