package com.sap.inst.jsizecheck.db2;

/** base class for all db objects */
public class DbObject implements Comparable
{
	private String name;					// basis: object name
	private SimpleSize ts_size;				// sum of tablespace sizes   [part of total]
	private SimpleSize ix_size;				// sum of index space sizes  [part of total]
	private SimpleSize to_size;				// sum of total sizes

	/* constructor
	 * @param aname name of backenditem
	 */
	public DbObject(String aname)
	{
		name = aname;
		ts_size = new SimpleSize();
		ix_size = new SimpleSize();
		to_size = new SimpleSize();
	}

	public DbObject(String aname, long allocated, long used)
	{
		name = aname;
		ts_size = new SimpleSize();
		ix_size = new SimpleSize();
		// Only the total is set here, and the tablespace and index parts stay zero. The total then
		// need not equal their sum.
		to_size = new SimpleSize(allocated, used);
	}

	/* get the name */
	public String getName() { return name; }
	public void setName(String aname) { name = aname; }

	/* compare by object name so that objects can be used in a sorted list */
	public int compareTo(Object o) {
		// The negated reversed comparison equals getName().compareTo(other name), so sorting is
		// ascending by name. A non-DbObject argument throws ClassCastException, and a null name
		// throws NullPointerException.
		return -((DbObject)o).getName().compareTo(getName());
	}

	public SimpleSize get_ts_size() {
		return ts_size;
	}
	public SimpleSize get_ix_size() {
		return ix_size;
	}
	public SimpleSize get_to_size() {
		return to_size;
	}

	/** add size information from a DbObject to the current DbObject (Listcat processing) */
	public void addSize(DbObject dbobject)
	{
			ts_size.addSize(dbobject.get_ts_size());
			ix_size.addSize(dbobject.get_ix_size());
			to_size.addSize(dbobject.get_to_size());
	}

	/**
	 * Adds the size to both the part and the total, so objects built from a name keep total =
	 * tablespace + index.
	 */
	public void addTablespaceSize(SimpleSize size)
	{
			ts_size.addSize(size);
			to_size.addSize(size);
	}

	public void addIndexSize(SimpleSize size)
	{
			ix_size.addSize(size);
			to_size.addSize(size);
	}

	public int getResultTablespaceSize()
	{
		// Used size in units of 1024^2, rounded up with no decimals. intValue keeps only the low
		// 32 bits of larger values.
		return ts_size.convertb2b ('U',0,2).intValue();
	}

	public int getResultIndexSize()
	{
		return ix_size.convertb2b ('U',0,2).intValue();
	}

	public String printableSize (char obj, char type, int scale, int expo){
		// Any obj other than 'T' or 'X' prints the total size.
		SimpleSize sz = to_size;
		if (obj == 'T')
			sz = ts_size;
		else if (obj == 'X')
			sz = ix_size;
		return sz.printableSize(type, scale, expo);
	}

}
