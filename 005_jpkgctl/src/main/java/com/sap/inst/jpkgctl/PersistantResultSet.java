/*
 * Spools a two-column result set, a key and an integer row count, to a temporary file as
 * "key::count" lines, so the rows can be read again in several passes after the result set is
 * gone. reset() must run before the first next(), because only reset() opens the reader. close()
 * deletes the file.
 */
package com.sap.inst.jpkgctl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersistantResultSet {

	public static String COLUMNS_DELIMITER = "::";

	private File file;
	private BufferedReader br;
	private String currentLine = "";
	private int sqlType;
	private int maxRowCountPerKey = 0;

	/**
	 * Records the first column's SQL type and the largest count seen. If writing fails, the
	 * temporary file is deleted and the exception propagates. A SQL NULL key is written as the
	 * text null.
	 */
	public PersistantResultSet(ResultSet resultSet) throws IOException, SQLException {
		sqlType = resultSet.getMetaData().getColumnType(1);
		BufferedWriter bw = null;
		boolean written = false;
		try {
			file = File.createTempFile("jsplitter", "");
			bw = new BufferedWriter(new FileWriter(file));
			while (resultSet.next()) {
				int cnt = resultSet.getInt(2);
				if (maxRowCountPerKey < cnt) {
					maxRowCountPerKey = cnt;
				}
				bw.write(resultSet.getObject(1) + COLUMNS_DELIMITER + Integer.toString(cnt));
				bw.newLine();
			}
			bw.flush();
			written = true;
		}
		finally {
			if (bw != null) {
				bw.close();
			}
			// no object is returned whose close() could remove the file
			if (!written && file != null) {
				file.delete();
			}
		}
	}

	public boolean next() throws IOException {
		currentLine = br.readLine();
		if (currentLine != null) {
			return true;
		}
		br.close();
		return false;
	}

	public String getKey() {
		// lastIndexOf keeps keys that contain the delimiter intact: "A::B::7" gives key "A::B" and
		// count 7. The +2 below skips the delimiter's two characters.
		return currentLine.substring(0, currentLine.lastIndexOf(COLUMNS_DELIMITER));
	}

	public int getRowCountPerKey() {
		return Integer.parseInt(currentLine.substring(currentLine.lastIndexOf(COLUMNS_DELIMITER) + 2));
	}

	public void reset() throws IOException {
		// a reader of an earlier pass that did not reach the end is closed first
		if (br != null) {
			br.close();
		}
		br = new BufferedReader(new FileReader(file));
		currentLine = "";
	}

	public int getSqlType() {
		return sqlType;
	}

	public void close() {
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file != null) {
			file.delete();
		}
	}

	public int getMaxRowCountPerKey() {
		return maxRowCountPerKey;
	}
}
