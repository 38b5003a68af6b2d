package com.sap.inst.jsizecheck.db2;

import java.util.logging.Level;
import java.util.logging.Logger;

/* tablespace name */
public class Tablespace extends DbObject
{

	public Tablespace (String tablespace) 
	{
		// Sizes start at zero. In Vcat the tablespace serves as a name key for matching datasets.
		super(tablespace);
	}
	
	/* write some internal state information to a logger */
	public void log(Logger logger)
	{
		logger.logrb(Level.INFO, getClass().getName(), "log",
				logger.getResourceBundleName(), "database.db2.TsDepInfo",
				new Object[]{getName()});

	}
}
