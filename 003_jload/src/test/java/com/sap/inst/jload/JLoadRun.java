package com.sap.inst.jload;

import com.sap.inst.jload.executor.JobExecutor;

import java.io.File;

/**
 * Runs one package the way jMigMon's JLoadTask does. Arguments: package file, package directory,
 * SID, data source, secure store properties and key file. Exits 0 when the package succeeded.
 */
public class JLoadRun {

    public static void main(String[] args) {
        try {
            JobReader reader = JCopyTaskFactory.getTask(args[0], args[1], false);
            reader.changeCategory(new File(args[0]).getName());
            new JobExecutor(false, null, 200, 1000, 50).executeJob(reader, args[1], args[2], args[3], args[4], args[5]);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
