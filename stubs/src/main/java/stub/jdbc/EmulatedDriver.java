/*
 * Stand-in for the JDBC drivers of the source database products that JSizeCheck reads (Oracle,
 * MaxDB, SQL Server, Db2 for z/OS, Db2 for i, Db2 LUW, ASE, HANA), which cannot run here.
 * URL: jdbc:emulated:<CODE>[/<version>]:<H2 URL>, e.g. jdbc:emulated:MSS/8:jdbc:h2:./master.
 * It opens the H2 URL, reports the emulated product's name and version in the connection's
 * metadata, and rewrites the few vendor phrases of the size queries that H2 cannot parse.
 */
package stub.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class EmulatedDriver implements Driver {

    private static final String PREFIX = "jdbc:emulated:";

    /** Code, product name and default version of each emulated product. */
    private static final String[][] PRODUCTS = {
        { "ORA", "Oracle", "Oracle Database 19c" },
        { "ADA", "MaxDB", "7.9" },
        { "MSS", "Microsoft SQL Server", "10.50" },
        { "DB2", "DB2", "DSN12015" },
        { "DB4", "DB2 UDB for AS/400", "QSQ07040" },
        { "DB6", "DB2/LINUXX8664", "SQL11050" },
        { "SYB", "Adaptive Server Enterprise", "16.0" },
        { "HDB", "HDB", "2.00" },
    };

    static {
        try {
            DriverManager.registerDriver(new EmulatedDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int colon = rest.indexOf(':');
        if (colon < 0) {
            throw new SQLException("Invalid URL, expected " + PREFIX + "<CODE>[/<version>]:<URL>: " + url);
        }
        String code = rest.substring(0, colon);
        String version = null;
        int slash = code.indexOf('/');
        if (slash >= 0) {
            version = code.substring(slash + 1);
            code = code.substring(0, slash);
        }
        for (String[] product : PRODUCTS) {
            if (product[0].equalsIgnoreCase(code)) {
                Connection target = DriverManager.getConnection(rest.substring(colon + 1), info);
                return wrap(target, product[0], product[1], version != null ? version : product[2]);
            }
        }
        throw new SQLException("Unknown emulated database product: " + code);
    }

    private static Connection wrap(Connection target, String code, String productName, String version) {
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getMetaData")) {
                return wrapMetaData(target.getMetaData(), productName, version);
            }
            if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args != null && args[0] instanceof String) {
                args[0] = rewrite((String) args[0], code, version);
            }
            return invoke(target, method, args);
        };
        return (Connection) Proxy.newProxyInstance(EmulatedDriver.class.getClassLoader(), new Class<?>[] { Connection.class }, handler);
    }

    private static DatabaseMetaData wrapMetaData(DatabaseMetaData target, String productName, String version) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getName().equals("getDatabaseProductName")) {
                return productName;
            }
            if (method.getName().equals("getDatabaseProductVersion")) {
                return version;
            }
            // DatabaseMetaData.getConnection falls through to the H2 connection rather than the
            // proxy, so statements prepared from it skip the rewriting, and its metadata reports
            // H2's product name, unlike a real driver, which returns the connection that made the
            // metadata.
            return invoke(target, method, args);
        };
        return (DatabaseMetaData) Proxy.newProxyInstance(EmulatedDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, handler);
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Turns the vendor phrases that H2 cannot parse into H2's. */
    static String rewrite(String sql, String code, String version) {
        if (code.equals("MSS")) {
            // @@microsoftversion holds the major version in its highest byte
            String major = version.replaceAll("^(\\d+).*$", "$1");
            // Only the major version goes in, so the minor and build bytes are zero: "10.50" gives
            // (10*16777216), where SQL Server would also carry 50 and the build.
            sql = sql.replace("@@microsoftversion", "(" + major + "*16777216)");
        } else if (code.equals("SYB")) {
            // Dropping the clause runs the read at H2's own isolation level, not at level 1 as on
            // ASE.
            sql = sql.replace(" at isolation 1", "");
        } else if (code.equals("DB6")) {
            sql = sql.replace("TABLE( SNAPSHOT_TBS_CFG ( CAST(NULL AS VARCHAR(10)),0 ))", "SNAPSHOT_TBS_CFG ( CAST(NULL AS VARCHAR(10)),0 )");
        }
        return sql;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
