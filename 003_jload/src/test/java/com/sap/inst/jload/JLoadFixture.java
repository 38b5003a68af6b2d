/*
 * Builds, in one temporary directory, two file-based H2 databases and the files JLoadRun needs.
 * The source database holds T1 and V1 with their XML definitions in BC_DDDBTABLERT, and T2 is
 * added by createT2. The target database starts empty. A secure store properties file maps the
 * names SRC and TGT to the two databases. Tests write package files into pkg with writePackage and
 * pass them to run, which starts JLoadRun as a separate process in the fixture directory, where
 * its dumps and status files are written.
 */
package com.sap.inst.jload;

import static org.junit.Assert.assertEquals;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A source database SRC with the dictionary table BC_DDDBTABLERT, an empty target TGT, the secure
 * store entries of both and the package files of an export and an import, in one directory.
 */
public class JLoadFixture {

    /**
     * Working directory of each run; the databases, store files, and status and statistics files
     * are written here.
     */
    public final File dir;
    /**
     * Directory of the package files and dumps.
     */
    public final File pkg;

    /** T1 holds every column type JLoad handles on H2, T2 is split by a where condition. */
    public static final String T1_XML = "<table name=\"T1\">"
        + "<column name=\"ID\" type=\"INTEGER\" notnull=\"true\"/><column name=\"NAME\" type=\"VARCHAR(40)\"/>"
        + "<column name=\"AMOUNT\" type=\"DECIMAL(15,2)\"/><column name=\"DT\" type=\"DATE\"/><column name=\"TS\" type=\"TIMESTAMP\"/>"
        + "<column name=\"BIN\" type=\"VARBINARY(16)\"/><column name=\"TXT\" type=\"CLOB\"/><column name=\"DATA\" type=\"BLOB\"/>"
        + "<column name=\"DBL\" type=\"DOUBLE\"/><column name=\"RL\" type=\"REAL\"/><column name=\"SM\" type=\"SMALLINT\"/>"
        + "<column name=\"BIG\" type=\"BIGINT\"/><column name=\"TM\" type=\"TIME\"/><column name=\"TINY\" type=\"TINYINT\"/>"
        + "<primarykey><column name=\"ID\"/></primarykey><index name=\"T1_I1\" unique=\"false\"><column name=\"NAME\"/></index></table>";
    public static final String T2_XML = "<table name=\"T2\"><column name=\"K\" type=\"INTEGER\" notnull=\"true\"/>"
        + "<column name=\"V\" type=\"VARCHAR(20)\"/><primarykey><column name=\"K\"/></primarykey></table>";
    public static final String V1_XML = "<view name=\"V1\"><select>SELECT \"ID\", \"NAME\" FROM \"T1\"</select></view>";

    public JLoadFixture(File dir) throws Exception {
        this.dir = dir;
        this.pkg = new File(dir, "pkg");
        pkg.mkdir();
        // Both databases are reached through the jdbc/pool/SID keys as user sa.
        Files.writeString(new File(dir, "store.properties").toPath(), "jdbc/pool/SRC/Url=" + url("src") + "\njdbc/pool/SRC/User=sa\n"
            + "jdbc/pool/TGT/Url=" + url("tgt") + "\njdbc/pool/TGT/User=sa\n");
        new File(dir, "store.key").createNewFile();
        // T1 gets 1000 rows that fill every column type, including 500-character text and binary
        // values.
        execute("src", "CREATE TABLE BC_DDDBTABLERT (NAME VARCHAR(40), \"TYPE\" VARCHAR(1), XMLVALUE CLOB)",
            "CREATE TABLE T1 (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40), AMOUNT DECIMAL(15,2), DT DATE, TS TIMESTAMP,"
                + " BIN VARBINARY(16), TXT CLOB, DATA BLOB, DBL DOUBLE, RL REAL, SM SMALLINT, BIG BIGINT, TM TIME, TINY TINYINT)",
            "CREATE INDEX T1_I1 ON T1 (NAME)",
            "INSERT INTO T1 SELECT X, 'name ' || X, X * 1.25, DATEADD(DAY, X, DATE '2024-01-01'), DATEADD(MINUTE, X, TIMESTAMP '2024-01-01 10:00:00.123456'),"
                + " CAST(X AS VARBINARY(8)), REPEAT('text ' || X, 100), CAST(REPEAT('ab' || X, 500) AS BINARY VARYING(100000)),"
                + " X / 3.0, X / 7.0, MOD(X, 30000), X * 1000000000, DATEADD(SECOND, X, TIME '10:00:00'), MOD(X, 100)"
                + " FROM SYSTEM_RANGE(1, 1000)",
            "UPDATE T1 SET NAME = NULL, TXT = NULL, DATA = NULL, DT = NULL WHERE MOD(ID, 97) = 0",
            "CREATE VIEW V1 AS SELECT ID, NAME FROM T1");
        // Objects are registered in the source dictionary, which export reads for their
        // definitions.
        register("T1", "T", T1_XML);
        register("V1", "V", V1_XML);
    }

    public String url(String db) {
        // no compaction on close: with assertions on, as in this JVM, H2 can stop a compaction at
        // an internal assertion and leave the database file damaged
        return "jdbc:h2:" + new File(dir, db).getAbsolutePath() + ";MAX_COMPACT_TIME=0";
    }

    public Connection connect(String db) throws SQLException {
        return DriverManager.getConnection(url(db), "sa", "");
    }

    public void execute(String db, String... sql) throws SQLException {
        try (Connection c = connect(db); Statement s = c.createStatement()) {
            for (String statement : sql) {
                s.execute(statement);
            }
        }
    }

    public void register(String name, String type, String xml) throws SQLException {
        try (Connection c = connect("src"); PreparedStatement ps = c.prepareStatement("INSERT INTO BC_DDDBTABLERT VALUES (?, ?, ?)")) {
            ps.setString(1, name);
            ps.setString(2, type);
            ps.setString(3, xml);
            ps.executeUpdate();
        }
    }

    /** Creates T2 with 300 rows and registers it. */
    public void createT2() throws SQLException {
        execute("src", "CREATE TABLE T2 (K INTEGER NOT NULL PRIMARY KEY, V VARCHAR(20))",
            "INSERT INTO T2 SELECT X, 'v' || X FROM SYSTEM_RANGE(1, 300)");
        register("T2", "T", T2_XML);
    }

    /** Writes a package file: root, dump base, then objects as name, type, action[, where]. */
    public File writePackage(String fileName, String root, String dump, String[]... objects) throws Exception {
        return writePackage(fileName, root, dump, "1", objects);
    }

    /** Writes a package file of a group. */
    public File writePackage(String fileName, String root, String dump, String group, String[]... objects) throws Exception {
        // The root tag is export or import, file is the dump base name, and groupKey marks the
        // group.
        StringBuilder xml = new StringBuilder("<" + root + " file=\"" + dump + "\" groupKey=\"" + group + "\">\n");
        for (String[] o : objects) {
            xml.append("  <object name=\"" + o[0] + "\" type=\"" + o[1] + "\" action=\"" + o[2] + "\">");
            if (o.length > 3) {
                // Only < and > are escaped, so a where condition must not contain a quote or an
                // ampersand.
                xml.append("<where cond=\"" + o[3].replace("<", "&lt;").replace(">", "&gt;") + "\"/>");
            }
            xml.append("</object>\n");
        }
        File file = new File(pkg, fileName);
        Files.writeString(file.toPath(), xml.append("</" + root + ">\n"));
        return file;
    }

    /** Runs a package through JLoadRun with the fixture directory as working directory. */
    public JavaProcess run(File packageFile, String sid) throws Exception {
        // Arguments in order: package file, package directory, SID, store key prefix, store file
        // and key file.
        return JavaProcess.run(dir, JLoadRun.class.getName(), packageFile.getPath(), pkg.getPath(), sid, "jdbc/pool/" + sid,
            "store.properties", "store.key");
    }

    public void runOk(File packageFile, String sid) throws Exception {
        JavaProcess p = run(packageFile, sid);
        // The process output becomes the failure message when the exit code is not 0.
        assertEquals(p.output, 0, p.exit);
    }

    public String read(String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }
}
