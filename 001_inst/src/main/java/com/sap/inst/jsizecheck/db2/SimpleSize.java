package com.sap.inst.jsizecheck.db2;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * allocated and used size (e.g. number of blocks or KB or ..) for a DB2 object
 */
public class SimpleSize
{
	private long alloc_size;  // allocated size for a database object
	private long used_size;   // used size for a database object

	/** constructor */
	public SimpleSize()
	{
		alloc_size = 0;
		used_size = 0;
	}

	/** constructor */
	public SimpleSize(long alloc, long used)
	{
		alloc_size = alloc;
		used_size = used;
	}

	public long get_alloc_size() {
		return alloc_size;
	}

	public long get_used_size() {
		return used_size;
	}

	public void add_alloc_size(long val) {
		alloc_size += val;
	}

	public void add_used_size(long val) {
		used_size += val;
	}

	public void addSize(SimpleSize size)
	{
		add_alloc_size(size.get_alloc_size());
		add_used_size(size.get_used_size());
	}

	public void log(Logger logger, String message) {
		logger.logrb(Level.INFO, getClass().getName(), "log",
				logger.getResourceBundleName(), "database.db2.SimpleSize", 
					new Object[]{message, String.valueOf(get_alloc_size()),
					String.valueOf(get_used_size())});
				}

	public void print(){
		System.out.println(" allocated -> " + get_alloc_size() + " used " + get_used_size() + "\n");
	}
			  
	/**
	 * converts the used (or allocated, type 'A') size into units of 1024^expo,
	 * rounded up to scale decimal places.
	 */

	   public BigDecimal convertb2b (char type, int scale, int expo)
	   {
	   	float temp;
		float exp = 1;
		int dec = 1;
		int counter = 0;
	   	// Any type other than 'A' uses the used size.
	   	long size = used_size;
	   	if (type == 'A') size = alloc_size;


		while (counter < expo)
		   { exp = exp * 1024;
		     counter++;
		   }
		counter = 0;
		while (counter < scale)
		   { dec = dec * 10;
		     counter++;
		   }

		// dec*size is computed as a long, then divided as float. The float's 24-bit mantissa loses
		// precision on large sizes before ceil. Example: size 3,000,000, scale 2, expo 2 gives
		// 300,000,000/1,048,576 = 286.1, ceil 287, shown as 2.87.
		temp = dec*size/exp;
		BigDecimal bd = new BigDecimal((long)Math.ceil(temp));
		// Shifts the rounded integer back to scale decimal places.
		return bd.movePointLeft(scale);
	  }

	public String printableSize (char type, int scale, int expo){
		String unit;
		String printer = "Used Size: ";
		unit = " b";
		if (type == 'A') printer = "Allocated Size: ";
		printer = printer + convertb2b(type, scale, expo);
		if (expo == 1) unit = " K";
		if (expo == 2) unit = " M";
		if (expo == 3) unit = " G";
		// Above 3 the unit is just the exponent digits. expo 0 or less keeps " b", because the
		// loop leaves exp at 1.
		if (expo > 3) unit = Integer.toString(expo);
		printer = printer + unit;
		return printer;
	}
						  
}
