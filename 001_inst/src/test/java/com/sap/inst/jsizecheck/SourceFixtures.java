/*
 * create opens an H2 file database, named master for MSS and SYB and src for the others, in the
 * vendor's compatibility mode. It runs the type's statements in order as USER, then returns the H2
 * URL prefixed with jdbc:emulated: and the code. Vendor functions are bound with CREATE ALIAS to
 * the static methods below, which H2 then runs when catalog SQL calls them. Each catalog mixes the
 * schema's rows with rows of OTHER or dbo holding values such as 999999, so a provider that
 * ignores the owner filter gets visibly wrong sums.
 */
package com.sap.inst.jsizecheck;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Source database catalogs on H2 files, one per source type, owned by user SAPABCDB, with sizes
 * chosen for the tests. The static methods are the vendor functions the catalogs call.
 */
public class SourceFixtures {

    /**
     * The tests open their connections with the same credentials, so the reported user name is the
     * schema whose size is read.
     */
    public static final String USER = "SAPABCDB";
    public static final String PASSWORD = "x";

    /**
     * Used to build the fully qualified "class.method" names that CREATE ALIAS needs.
     */
    private static final String CLS = SourceFixtures.class.getName();

    /** Creates the catalog of a source type in dir and returns its stand-in driver URL. */
    public static String create(File dir, String code) throws SQLException {
        String db = code.equals("MSS") || code.equals("SYB") ? "master" : "src";
        String mode = code.equals("ORA") ? ";MODE=Oracle" : code.equals("MSS") ? ";MODE=MSSQLServer"
            : code.startsWith("DB") ? ";MODE=DB2" : "";
        String h2Url = "jdbc:h2:" + new File(dir, db).getAbsolutePath() + mode;
        // H2 creates the file on this first connection. The statements run in array order, so
        // tables and schemas exist before their inserts and aliases.
        try (Connection c = DriverManager.getConnection(h2Url, USER, PASSWORD); Statement s = c.createStatement()) {
            for (String sql : sql(code)) {
                s.execute(sql);
            }
        }
        // Added only after the statements ran, because they create the schema it names. Later
        // connections then use SAPABCDB as their default schema.
        if (code.equals("DB4")) {
            h2Url += ";SCHEMA=SAPABCDB";
        }
        return "jdbc:emulated:" + code + ":" + h2Url;
    }

    private static String[] sql(String code) {
        switch (code) {
        // Only PSAPABCDB and PSAPX hold SAPABCDB tables. 1048576000 bytes minus 104857600 free
        // plus 524288000 give 1000 - 100 + 500 MB. PSAPY of OTHER has no data file.
        case "ORA": // data 1000 - 100 + 500 MB = 1400 MB
            return new String[] {
                "CREATE TABLE dba_tablespaces (tablespace_name VARCHAR(30))",
                "INSERT INTO dba_tablespaces VALUES ('PSAPABCDB'), ('PSAPX')",
                "CREATE TABLE dba_data_files (tablespace_name VARCHAR(30), bytes BIGINT)",
                "INSERT INTO dba_data_files VALUES ('PSAPABCDB', 1048576000), ('PSAPX', 524288000)",
                "CREATE TABLE dba_free_space (tablespace_name VARCHAR(30), bytes BIGINT)",
                "INSERT INTO dba_free_space VALUES ('PSAPABCDB', 104857600)",
                "CREATE TABLE dba_tables (owner VARCHAR(30), tablespace_name VARCHAR(30))",
                "INSERT INTO dba_tables VALUES ('SAPABCDB', 'PSAPABCDB'), ('SAPABCDB', 'PSAPX'), ('OTHER', 'PSAPY')",
                "CREATE TABLE dba_indexes (owner VARCHAR(30), tablespace_name VARCHAR(30))",
                "INSERT INTO dba_indexes VALUES ('SAPABCDB', 'PSAPX')" };
        // The schema's table files add up to 500000 + 12000 + 256000 + 256000 = 1024000 kB. The
        // index whose primary file is 1 adds up to 51000 + 200 = 51200 kB. File 3 belongs to
        // OTHER.
        case "ADA": // data 1024000 kB * 1.2 = 1200 MB, index 51200 kB * 1.2 = 60 MB
            return new String[] {
                "CREATE TABLE files (fileid INT, primaryfileid INT, type VARCHAR(10), treeleavessize BIGINT, treeindexsize BIGINT, lobsize BIGINT)",
                "INSERT INTO files VALUES (1, 1, 'TABLE', 500000, 12000, 0), (2, 2, 'TABLE', 256000, 0, 256000),"
                    + " (3, 3, 'TABLE', 999999, 0, 0), (10, 1, 'INDEX', 51000, 200, 0)",
                "CREATE TABLE tables (tableid INT, schemaname VARCHAR(30))",
                "INSERT INTO tables VALUES (1, 'SAPABCDB'), (2, 'SAPABCDB'), (3, 'OTHER')" };
        // uid 5 is SAPABCDB, so objects 100 and 101 count. Object 200 belongs to dbo. spt_values
        // gives 8192 as the page size.
        case "MSS": // version 10: 148000 pages of 8 kB, 111000 of them data
            return new String[] {
                "CREATE TABLE sysusers (uid INT, name VARCHAR(30))",
                "INSERT INTO sysusers VALUES (1, 'dbo'), (5, 'SAPABCDB')",
                "CREATE SCHEMA dbo",
                "CREATE TABLE dbo.spt_values (low INT, number INT, type VARCHAR(2))",
                "INSERT INTO dbo.spt_values VALUES (8192, 1, 'E'), (2048, 2, 'E')",
                "CREATE TABLE sysobjects (id INT, uid INT, type VARCHAR(2))",
                "INSERT INTO sysobjects VALUES (100, 5, 'U'), (101, 5, 'U'), (200, 1, 'U')",
                "CREATE SCHEMA sys",
                "CREATE TABLE sys.dm_db_partition_stats (object_id INT, index_id INT, reserved_page_count BIGINT,"
                    + " in_row_data_page_count BIGINT, lob_used_page_count BIGINT, row_overflow_used_page_count BIGINT)",
                "INSERT INTO sys.dm_db_partition_stats VALUES (100, 1, 100000, 80000, 5000, 0), (100, 2, 20000, 19000, 0, 0),"
                    + " (101, 0, 28000, 25000, 0, 1000), (200, 1, 999999, 999999, 0, 0)",
                // version 8: 128000 pages used, 96000 data pages and 12800 LOB pages
                "CREATE TABLE sysindexes (id INT, indid INT, used BIGINT, dpages BIGINT)",
                "INSERT INTO sysindexes VALUES (100, 1, 100000, 80000), (100, 2, 10000, 9000), (100, 255, 12800, 0),"
                    + " (101, 0, 15200, 16000), (200, 1, 999999, 999999)" };
        // 512000 + 256000 + 256000 kB are 1000 MB from the schema's tablespaces. The partition
        // with SPACE -1 and TS3 of OTHER carry 999999, which must not appear. No LISTCAT function
        // exists here.
        case "DB2": // catalog only: data 1000 MB and index 100 MB, times 0.8
            return new String[] {
                "CREATE SCHEMA SYSIBM",
                "CREATE TABLE SYSIBM.SYSTABLESPACE (CREATOR VARCHAR(30), NAME VARCHAR(30), DBNAME VARCHAR(30))",
                "INSERT INTO SYSIBM.SYSTABLESPACE VALUES ('SAPABCDB', 'TS1', 'DB1'), ('SAPABCDB', 'TS2', 'DB1'), ('OTHER', 'TS3', 'DB2')",
                "CREATE TABLE SYSIBM.SYSTABLEPART (PARTITION INT, TSNAME VARCHAR(30), DBNAME VARCHAR(30), VCATNAME VARCHAR(30), SPACE INT, SPACEF FLOAT)",
                "INSERT INTO SYSIBM.SYSTABLEPART VALUES (0, 'TS1', 'DB1', 'V1', 1, 512000), (1, 'TS2', 'DB1', 'V1', 1, 256000),"
                    + " (2, 'TS2', 'DB1', 'V1', 1, 256000), (3, 'TS2', 'DB1', 'V1', -1, 999999), (0, 'TS3', 'DB2', 'V1', 1, 999999)",
                "CREATE TABLE SYSIBM.SYSINDEXES (CREATOR VARCHAR(30), NAME VARCHAR(30))",
                "INSERT INTO SYSIBM.SYSINDEXES VALUES ('SAPABCDB', 'IX1'), ('OTHER', 'IX2')",
                "CREATE TABLE SYSIBM.SYSINDEXPART (PARTITION INT, IXNAME VARCHAR(30), IXCREATOR VARCHAR(30), SPACE INT, SPACEF FLOAT)",
                "INSERT INTO SYSIBM.SYSINDEXPART VALUES (0, 'IX1', 'SAPABCDB', 1, 102400), (0, 'IX2', 'OTHER', 1, 999999)" };
        // No sizes are stored. QTEMP.JDBSIZE stays empty until the QSYS.QCMDEXC alias runs
        // qcmdexc.
        case "DB4": // 1.5 GiB of members
            return new String[] {
                "CREATE SCHEMA SAPABCDB",
                "CREATE SCHEMA QTEMP",
                "CREATE TABLE QTEMP.JDBSIZE (MLSIZE BIGINT)",
                "CREATE SCHEMA QSYS",
                "CREATE ALIAS QSYS.QCMDEXC FOR \"" + CLS + ".qcmdexc\"" };
        // SNAPSHOT_TBS_CFG returns every tbs_cfg row, including OTHER#DBD. Only the tablespaces
        // named by the SAPABCDB table must be summed.
        case "DB6": // data 1563 + 100 MB, index 200 MB
            return new String[] {
                "CREATE SCHEMA syscat",
                "CREATE TABLE syscat.tablespaces (tbspace VARCHAR(30))",
                "INSERT INTO syscat.tablespaces VALUES ('ABC#DBD'), ('ABC#DBI'), ('ABC#DBL'), ('OTHER#DBD')",
                "CREATE TABLE syscat.tables (tabname VARCHAR(30), tabschema VARCHAR(30), tbspace VARCHAR(30), index_tbspace VARCHAR(30), long_tbspace VARCHAR(30))",
                "INSERT INTO syscat.tables VALUES ('T1', 'SAPABCDB', 'ABC#DBD', 'ABC#DBI', 'ABC#DBL'), ('T2', 'OTHER', 'OTHER#DBD', NULL, NULL)",
                "CREATE TABLE tbs_cfg (TABLESPACE_NAME VARCHAR(30), USED_PAGES INT, PAGE_SIZE INT)",
                "INSERT INTO tbs_cfg VALUES ('ABC#DBD', 100000, 16384), ('ABC#DBL', 6400, 16384), ('ABC#DBI', 12800, 16384), ('OTHER#DBD', 99999, 16384)",
                "CREATE ALIAS SNAPSHOT_TBS_CFG FOR \"" + CLS + ".snapshotTbsCfg\"" };
        // Only tables 8 and 10 are user tables of uid 5. Object 11 is a system table, 12 a view
        // and 20 belongs to dbo. Page counts come from the USED_PAGES alias.
        case "SYB": // pages of 16 kB: data 32000 + 1000, index 9600
            return new String[] {
                "CREATE TABLE sysusers (uid INT, name VARCHAR(30))",
                "INSERT INTO sysusers VALUES (1, 'dbo'), (5, 'SAPABCDB')",
                "CREATE SCHEMA dbo",
                "CREATE TABLE dbo.spt_values (low INT, number INT, type VARCHAR(2))",
                "INSERT INTO dbo.spt_values VALUES (16384, 1, 'E')",
                "CREATE TABLE sysobjects (id INT, uid INT, type VARCHAR(2))",
                "INSERT INTO sysobjects VALUES (8, 5, 'U'), (10, 5, 'U'), (11, 5, 'S'), (12, 5, 'V'), (20, 1, 'U')",
                "CREATE TABLE sysindexes (id INT, indid INT)",
                "INSERT INTO sysindexes VALUES (10, 1), (10, 2), (10, 255), (11, 1), (20, 1)",
                "CREATE ALIAS DB_ID FOR \"" + CLS + ".dbId\"",
                "CREATE ALIAS USED_PAGES FOR \"" + CLS + ".usedPages\"" };
        // The two SAPABCDB tables add up to 1048576000 bytes. OTHER's 999999999 must be excluded.
        case "HDB": // data 1048576000 bytes * 1.2 = 1200 MB, index 104857600 bytes * 1.2 = 120 MB
            return new String[] {
                "CREATE SCHEMA SYS",
                "CREATE TABLE SYS.M_TABLES (schema_name VARCHAR(30), table_size BIGINT)",
                "INSERT INTO SYS.M_TABLES VALUES ('SAPABCDB', 1000000000), ('SAPABCDB', 48576000), ('OTHER', 999999999)",
                "CREATE TABLE SYS.M_RS_INDEXES (schema_name VARCHAR(30), index_size BIGINT)",
                "INSERT INTO SYS.M_RS_INDEXES VALUES ('SAPABCDB', 104857600), ('OTHER', 999999999)" };
        // An unknown code fails before any SQL runs, with the code as the message.
        default:
            throw new IllegalArgumentException(code);
        }
    }

    /** Db2 for i command call: DSPFD writes the member sizes of the library to QTEMP.JDBSIZE. */
    public static void qcmdexc(Connection c, String cmd, BigDecimal length) throws SQLException {
        // The length argument must equal the command's own length, and only DSPFD of all SAPABCDB
        // files is accepted. Anything else fails with a CPF error text.
        if (cmd.length() != length.intValue() || !cmd.startsWith("DSPFD FILE(SAPABCDB/*ALL)")) {
            throw new SQLException("CPF0006 wrong command " + cmd);
        }
        try (Statement s = c.createStatement()) {
            // Emptying first means repeated calls leave exactly the two rows, 1 GiB and 512 MiB.
            s.execute("DELETE FROM QTEMP.JDBSIZE");
            s.execute("INSERT INTO QTEMP.JDBSIZE VALUES (1073741824), (536870912)");
        }
    }

    /** Db2 LUW tablespace snapshot. */
    public static ResultSet snapshotTbsCfg(Connection c, String db, int partition) throws SQLException {
        // H2 passes the calling connection as the first argument. db and partition are ignored,
        // and all rows of tbs_cfg are returned.
        return c.createStatement().executeQuery("SELECT * FROM tbs_cfg");
    }

    public static int dbId() {
        return 4;
    }

    /** ASE pages of an object: 16000 per table, 1000 per LOB and 3200 per index. */
    public static int usedPages(int dbId, int id, int indid) {
        // dbId and id are ignored, and the count depends only on indid. 0 gives 16000 table pages,
        // 255 gives 1000 LOB pages, and any other value gives 3200 index pages.
        return indid == 0 ? 16000 : indid == 255 ? 1000 : 3200;
    }
}
