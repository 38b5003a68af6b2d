package com.sap.inst.lib.util;

import java.io.File;

/**
 * Tells what OS we are using. 
 */
public class OS {

    private OS() {} // no object of this class
    
    /**
     * Tells whether underlying OS is UNIX or similar.
     * @return true for *nix OS
     */
    public static boolean onUnix() { return File.separatorChar == '/'; }

    /**
     * Tells whether underlying OS is Windows.
     * @return true for Windows
     */
    public static boolean onWindows() { return File.separatorChar == '\\'; }

    public static void main( String[] args ) {}
}
