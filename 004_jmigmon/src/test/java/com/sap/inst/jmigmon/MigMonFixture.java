/*
 * Builds a test environment for jMigMon: a JLoad fixture holding source and target databases plus
 * table T2, and one working directory per mode. writePackages writes an export and an import
 * package file for each of six package rows through the JLoad fixture, plus a sizes.xml that lists
 * both file names and an expected value. control writes the per-mode properties file into the
 * mode's directory, which is also where run and start launch jMigMon with "-mode" prepended.
 * states and setState read and rewrite the mode's states file, and log reads the console log from
 * that same directory.
 */
package com.sap.inst.jmigmon;

import com.sap.inst.jload.JLoadFixture;
import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * JLoad's source and target databases with export and import packages as JPkgCtl writes them (a
 * metadata package, data packages, table T2 split in two with its post-process package), and a
 * working directory with a control file per mode.
 */
public class MigMonFixture {

    public final JLoadFixture db;
    public final File exp;
    public final File imp;

    public MigMonFixture(File dir) throws Exception {
        db = new JLoadFixture(dir);
        db.createT2();
        // One working directory per mode; dir(mode) maps "export" to exp and every other mode to
        // imp.
        exp = new File(dir, "exp");
        imp = new File(dir, "imp");
        exp.mkdir();
        imp.mkdir();
    }

    /** Writes the packages of both modes and sizes.xml. */
    public void writePackages() throws Exception {
        // Columns 0 to 3 are fixed and every later entry is one object. The two T2 data packages
        // split the table into the ranges K <= 100 and K > 100.
        String[][] packages = {
            // name, dump, group, export action / import action, objects (name:type[:where])
            { "0_METADATA", "METADATA", "describe", "create", "T1:T", "T2:T", "V1:V" },
            { "1", "GROUPKEY_1", "select", "insert", "T1:T" },
            { "2_T2", "T2", "select", "insert", "T2:T:K <= 100" },
            { "3_T2", "T2", "select", "insert", "T2:T:K > 100" },
            { "4_T2_POSTPROCESS", "T2", "describe", "postprocess", "T2:T" },
            { "5_POSTPROCESS", "GROUPKEY_1", "describe", "postprocess", "T1:T" } };
        StringBuilder sizes = new StringBuilder("<sizes>\n");
        for (String[] p : packages) {
            for (String mode : new String[] { "export", "import" }) {
                // The object count is p.length - 4, so 0_METADATA with 7 entries gives 3 objects.
                String[][] objects = new String[p.length - 4][];
                for (int i = 4; i < p.length; i++) {
                    String[] o = p[i].split(":");
                    // The action comes from index 2 in export mode and index 3 in import mode. An
                    // object with a where part becomes four fields, so "T2:T:K <= 100" in import
                    // mode gives {T2, T, insert, K <= 100}. Because of split(":"), a condition
                    // must not contain a colon.
                    objects[i - 4] = o.length > 2 ? new String[] { o[0], o[1], p[mode.equals("export") ? 2 : 3], o[2] }
                        : new String[] { o[0], o[1], p[mode.equals("export") ? 2 : 3] };
                }
                // For row 2_T2 in export mode this gives EXPORT_2_T2.XML with dump EXPDMP_2_T2 and
                // group T2.
                db.writePackage(mode.toUpperCase() + "_" + p[0] + ".XML", mode, "EXPDMP_" + p[0], p[1], objects);
            }
            // There is one entry per row, not per mode. expected is 100 minus the name length, so
            // 1 gives 99, 0_METADATA gives 90 and 4_T2_POSTPROCESS gives 84. Names of equal length
            // share a value, as 2_T2 and 3_T2 do with 96.
            sizes.append("<package exportfile=\"EXPORT_" + p[0] + ".XML\" importfile=\"IMPORT_" + p[0] + ".XML\" expected=\"" + (100 - p[0].length()) + "\"/>\n");
        }
        // sizes.xml goes into db.pkg, the directory that control names as exportDirs or
        // importDirs.
        Files.writeString(new File(db.pkg, "sizes.xml").toPath(), sizes.append("</sizes>\n"));
    }

    public File dir(String mode) {
        return mode.equals("export") ? exp : imp;
    }

    /** Writes the control file of a mode: the database, the package directory, and more lines. */
    public void control(String mode, String... lines) throws Exception {
        // Export reads from SRC and import writes to TGT. Both use the secure store files in the
        // JLoad fixture's directory.
        String sid = mode.equals("export") ? "SRC" : "TGT";
        // The key is built from the mode, so export mode writes exportDirs=<db.pkg>.
        StringBuilder text = new StringBuilder("sid=" + sid + "\ndsn=jdbc/pool/" + sid + "\nssprops=" + new File(db.dir, "store.properties")
            + "\nsskey=" + new File(db.dir, "store.key") + "\n" + mode + "Dirs=" + db.pkg + "\n");
        // The caller's lines are appended verbatim after the fixed keys.
        for (String line : lines) {
            text.append(line).append('\n');
        }
        Files.writeString(new File(dir(mode), mode + ".jmigmon.properties").toPath(), text);
    }

    public JavaProcess run(String mode, String... args) throws Exception {
        // run returns the finished process's result. start returns the running Process, with its
        // output sent to out.txt in the mode's directory.
        return JavaProcess.run(dir(mode), jMigMon.class.getName(), arguments(mode, args));
    }

    public Process start(String mode, String... args) throws Exception {
        return JavaProcess.start(dir(mode), new File(dir(mode), "out.txt"), jMigMon.class.getName(), arguments(mode, args));
    }

    private static String[] arguments(String mode, String... args) {
        // "-mode <mode>" always comes first, followed by the caller's arguments in order.
        List<String> list = new ArrayList<>(Arrays.asList("-mode", mode));
        list.addAll(Arrays.asList(args));
        return list.toArray(new String[0]);
    }

    public Properties states(String mode) throws Exception {
        Properties states = new Properties();
        // The states file must already exist, otherwise Files.newBufferedReader throws.
        states.load(Files.newBufferedReader(new File(dir(mode), mode + ".jmigmon.states").toPath()));
        return states;
    }

    public void setState(String mode, String packageFile, String state) throws Exception {
        // setState reads the current file first, so it also needs an existing states file. It
        // changes or adds one entry and keeps all the others.
        Properties states = states(mode);
        states.setProperty(packageFile, state);
        StringBuilder text = new StringBuilder();
        // The file is replaced with plain name=value lines. Their order follows
        // stringPropertyNames, which is a set with no fixed order.
        for (String name : states.stringPropertyNames()) {
            text.append(name).append('=').append(states.getProperty(name)).append('\n');
        }
        Files.writeString(new File(dir(mode), mode + ".jmigmon.states").toPath(), text);
    }

    public String log(String mode) throws Exception {
        // The console log has a fixed name inside the mode's directory.
        return Files.readString(new File(dir(mode), "jmigmon.console.log").toPath());
    }
}
