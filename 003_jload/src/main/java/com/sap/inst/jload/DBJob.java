package com.sap.inst.jload;

import com.sap.tc.logging.Category;

import java.util.ArrayList;

/**
 * One object of a package file: a table or view and the action to run on it, with an optional
 * where condition and the fields of its dump entry.
 */
public class DBJob {
	/**
	 * Action words of the package file; the index is the action code.
	 */
	static final String[] ACTIONS = {null, "select", "insert", "delete", "create", "drop", "describe", "postprocess"};

	/**
	 * The category of the package the job belongs to.
	 */
	public Category CATEGORY;

	private String name;
	private int action;
	private char type;
	private String whereCond;
	private ArrayList<String> fieldNames = new ArrayList<String>();
	private ArrayList<Integer> fieldTypes = new ArrayList<Integer>();

	DBJob(Category category, String name, int action, char type, String whereCond) {
		this.CATEGORY = category;
		this.name = name;
		this.action = action;
		this.type = type;
		this.whereCond = whereCond;
		// "*" selects all columns until the real ones are known
		addField("*", 0);
	}

	public String getName() {
		return name;
	}

	/**
	 * The dump entry name and status key: the data of the object for select, insert and delete,
	 * its definition for the other actions.
	 */
	public String getId() {
		return name + ((action == 1 || action == 2 || action == 3) ? ":DATA" : ":META");
	}

	public int getAction() {
		return action;
	}

	public String getActionName() {
		return ACTIONS[action];
	}

	public char getType() {
		return type;
	}

	public String getWhereCond() {
		return whereCond;
	}

	/**
	 * A token of the where condition that is the same in every run, or null without condition.
	 */
	public String getHashCode() {
		return (whereCond == null) ? null : Integer.toHexString(whereCond.hashCode());
	}

	public int getFieldCount() {
		return fieldNames.size();
	}

	/**
	 * @param i field index, starting at 1
	 */
	public String getFieldName(int i) {
		return fieldNames.get(i - 1);
	}

	/**
	 * @param i field index, starting at 1
	 * @return the java.sql.Types code of the field
	 */
	public int getFieldType(int i) {
		return fieldTypes.get(i - 1);
	}

	public void resetFields() {
		fieldNames.clear();
		fieldTypes.clear();
	}

	public void addField(String name, int jdbcType) {
		fieldNames.add(name);
		fieldTypes.add(jdbcType);
	}
}
