/*
 * FilenameFilter that accepts non-directory entries whose name, without its last extension, equals
 * the name taken from a reference path the same way. The one-argument constructors ignore case. A
 * filter built from "/opt/setup.sh" accepts "setup.bat" and "SETUP" but not "setup.tar.gz".
 */
package com.sap.inst.lib.io;

import java.io.File;
import java.io.FilenameFilter;

public class   PureFilenameFilter implements FilenameFilter
{
    private String     pureFilename;
    private boolean    ignoreCase;
    
    public PureFilenameFilter(
            String   pathname,
            boolean  ignoreCase)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        // Only the last component without its extension is kept, so the directory part of the
        // reference path plays no role in matching.
        this.pureFilename = FileUtils.getPureFilename(pathname);
        this.ignoreCase   = ignoreCase;
    }
    
    public PureFilenameFilter(
            File     file,
            boolean  ignoreCase)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        this.pureFilename = FileUtils.getPureFilename(file);
        this.ignoreCase   = ignoreCase;
    }
    
    public PureFilenameFilter(
            String   pathname)
    {
        this(pathname,true);
    }
    
    public PureFilenameFilter(
            File     file)
    {
        this(file,true);
    }
    
    public boolean accept(
            File     dir,
            String   name)
    {
        // accept only files
        if (new File(dir,name).isDirectory())
        {
            return false;
        }
        
        // remove any path specification from the filename and compare pure filenames
        return ignoreCase ? this.pureFilename.equalsIgnoreCase(FileUtils.getPureFilename((name)))
                          : this.pureFilename.equals(FileUtils.getPureFilename(name));
    }
}
