package com.sap.inst.jload.db;

/**
 * Constant order fixes the ordinal values. Inserting a constant shifts every one after it.
 */
public enum DatabaseVendor {
    
	//ORACLE	
	ORA, 	
	//ADABAS 	
	ADA, 
	//MS SQL SERVER	
	MSS, 
	DB2, 
	DB4,
	DB6, 
	//Sybase	
	SYB, 
	//HDB - HANA database
	HDB 
}
