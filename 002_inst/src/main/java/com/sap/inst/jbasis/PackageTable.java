package com.sap.inst.jbasis;

/**
 * A table of a package.
 */
public class PackageTable extends Table {

    /**
     * The package of the table
     */
    private final PackageRecord pkg;

    /**
     * Create new package table.
     * @param name table name
     * @param pkg the package of the table
     */
    public PackageTable(String name, PackageRecord pkg) {
        super(name);
        this.pkg = pkg;
    }

    /**
     * Get the package of the table.
     * @return the package
     */
    public PackageRecord getPackage() {
        return pkg;
    }
}
