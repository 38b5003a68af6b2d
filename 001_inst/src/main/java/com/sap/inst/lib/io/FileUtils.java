/*
 * Static helpers that take pathnames apart, look up files by name in one directory or a whole
 * tree, compare, copy, rename and delete single files, total the bytes under a directory and write
 * text lines. Many operations come in a String form and a File form: the String form rejects a
 * null path, wraps it in a File and delegates. Tree searches are depth first. A directory's own
 * entries are checked before its subdirectories, which are picked out by listing with
 * DirectoryFilter. copyFile and renameFile take the same steps in order: check the arguments,
 * refuse paths that sameFiles finds equal, require the source to be a regular file, delete an
 * existing destination, then copy or rename.
 */
package com.sap.inst.lib.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils
{
    /**
     * The private constructor blocks instances, since every member is static.
     */
    private FileUtils() {}
    
    public static File getCurrentDirectory()
    {
        // The user.dir system property holds the working directory the JVM was started in.
        return new File(System.getProperty("user.dir"));
    }
    
    public static boolean hasParentPath(
            String   pathname)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        return hasParentPath(new File(pathname));
    }
    
    public static boolean hasParentPath(
            File     file)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        // A pathname with a parent differs from its last component. "conf/a.txt" has name "a.txt",
        // so the result is true; "a.txt" alone gives false.
        return !file.getPath().equals(file.getName());
    }
    
    public static String getFileExtension(
            String   pathname)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        return getFileExtension(new File(pathname));
    }
    
    public static String getFileExtension(
            File     file)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        String   filename = file.getName();
        int      dotIndex = filename.lastIndexOf('.');
        // Only the last name component is used and the last dot splits it. "x.tar.gz" gives "gz",
        // "name." gives an empty string, and "README" gives null.
        return   (dotIndex != -1) ? filename.substring(dotIndex+1) : null;
    }
    
    public static String getPureFilename(
            String   pathname)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        return getPureFilename(new File(pathname));
    }
    
    public static String getPureFilename(
            File     file)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        String   filename = file.getName();
        int      dotIndex = filename.lastIndexOf('.');
        // Drops the text from the last dot onward. "x.tar.gz" gives "x.tar", and ".profile" gives
        // an empty string; a name without a dot comes back whole.
        return   (dotIndex != -1) ? filename.substring(0,dotIndex) : filename;
    }
    
    public static File getFirstFile(
            String   dirPath,
            String   filename)
    {
        if (dirPath == null)
        {
            throw new NullPointerException("Directory path cannot be null");
        }
        
        return getFirstFile(new File(dirPath),filename);
    }
    
    /**
     * Searches dir itself only, not its subdirectories, for a regular file whose name matches
     * ignoring case. Returns null if dir is not an existing directory, cannot be listed, or has no
     * match.
     */
    public static File getFirstFile(
            File     dir,
            String   filename)
    {
        if (dir == null)
        {
            throw new NullPointerException("Directory cannot be null");
        }
        
        if ((filename == null) ||
            (filename.length() == 0))
        {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }
        
        if (!dir.isDirectory())
        {
            return null;
        }
        
        final String     innerFilename = filename;
        File[]           files         = dir.listFiles(new FileFilter()
                                         {
                                             public boolean accept(
                                                     File     file)
                                             {
                                                 // The isFile test skips a subdirectory that carries
                                                 // the wanted name.
                                                 return file.isFile() &&
                                                        file.getName().equalsIgnoreCase(innerFilename);
                                             }
                                         });
        // listFiles guarantees no order, so when names differ only in case (README and readme) the
        // listing order decides which one is returned.
        return (files != null && files.length > 0) ? files[0]
                                                   : null;
    }
    
    /**
     * Tries the directories in array order and returns the first hit. A null element reaches the
     * String overload and throws NullPointerException.
     */
    public static File getFirstFile(
            String[] dirPaths,
            String   filename)
    {
        if ((dirPaths == null) ||
            (dirPaths.length == 0))
        {
            throw new IllegalArgumentException("Array of directory paths cannot be null or empty");
        }
        
        if ((filename == null) ||
            (filename.length() == 0))
        {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }
        
        for (int i = 0; i < dirPaths.length; i++)
        {
            File    file = getFirstFile(dirPaths[i],filename);
            if (file != null)
            {
                return file;
            }
        }
        
        return null;
    }
    
    public static File getFirstFile(
            String[] dirPaths,
            String   offsetPath,
            String   filename)
    {
        if ((dirPaths == null) ||
            (dirPaths.length == 0))
        {
            throw new IllegalArgumentException("Array of directory paths cannot be null or empty");
        }
        
        if ((offsetPath == null) ||
            (offsetPath.length() == 0))
        {
            throw new IllegalArgumentException("Offset path cannot be null or empty");
        }
        
        if ((filename == null) ||
            (filename.length() == 0))
        {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }
        
        for (int i = 0; i < dirPaths.length; i++)
        {
            // Each search directory is the entry joined with offsetPath: {"/a","/b"} with offset
            // "lib" searches /a/lib, then /b/lib.
            File    file = getFirstFile(new File(dirPaths[i],offsetPath),filename);
            if (file != null)
            {
                return file;
            }
        }
        
        return null;
    }
    
    public static File findFirstFile(
            String   dirPath,
            String   filename)
    {
        if (dirPath == null)
        {
            throw new NullPointerException("Directory path cannot be null");
        }
        
        return findFirstFile(new File(dirPath),filename);
    }
    
    /**
     * Depth first: dir is checked, then each subdirectory's whole tree in listing order, so the
     * match returned is the first one found on that path, not the shallowest. Returns null when
     * nothing matches.
     */
    public static File findFirstFile(
            File     dir,
            String   filename)
    {
        if (dir == null)
        {
            throw new NullPointerException("Directory cannot be null");
        }
        
        if ((filename == null) ||
            (filename.length() == 0))
        {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }
        
        // called routine searches the current call directory
        // -> file found ?
        File    file = getFirstFile(dir,filename);
        if (file != null)
        {
            return file;
        }
        
        // search all subdirectories for the file to be searched
        File[]  subdirs = dir.listFiles(new DirectoryFilter());
        // The null test covers a listing that failed or a dir that is not a directory, ending the
        // search at this level.
        for (int i = 0; (subdirs != null) && (i < subdirs.length); i++)
        {
            file = findFirstFile(subdirs[i],filename);
            if (file != null)
            {
                return file;
            }
        }
        
        return null;
    }
    
    public static File findFirstFile(
            String[] dirPaths,
            String   filename)
    {
        if ((dirPaths == null) ||
            (dirPaths.length == 0))
        {
            throw new IllegalArgumentException("Array of directory paths cannot be null or empty");
        }
        
        if ((filename == null) ||
            (filename.length() == 0))
        {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }
        
        // Each path is searched as a full tree before the next path is tried.
        for (int i = 0; i < dirPaths.length; i++)
        {
            File    file = findFirstFile(dirPaths[i],filename);
            if (file != null)
            {
                return file;
            }
        }
        
        return null;
    }
    
    public static File[] findFiles(
            String   dirPath,
            Object   filter)
    {
        if (dirPath == null)
        {
            throw new NullPointerException("Directory path cannot be null");
        }
        
        return findFiles(new File(dirPath),filter);
    }
    
    /**
     * filter is typed Object so either filter interface fits; null accepts every entry. The result
     * array may be empty but is never null.
     */
    public static File[] findFiles(
            File     dir,
            Object   filter)
    {
        if (dir == null)
        {
            throw new NullPointerException("Directory cannot be null");
        }
        
        if ((filter != null) &&
            !(filter instanceof FileFilter) &&
            !(filter instanceof FilenameFilter))
        {
            throw new IllegalArgumentException("Filter must implement FileFilter or FilenameFilter interface");
        }
        
        List   fileList = new ArrayList();
        findFilesImpl(dir,filter,fileList);
        
        return (File[])fileList.toArray(new File[0]);
    }
    
    /**
     * Appends into the caller's fileList, which all recursive calls share. The filter decides only
     * what is collected, never where to descend. A subdirectory the filter rejects is still
     * searched, and with a null filter the subdirectories appear in the result too.
     */
    private static void findFilesImpl(
            File     dir,
            Object   filter,
            List     fileList)
    {
        if (dir == null)
        {
            throw new NullPointerException("Directory cannot be null");
        }
        
        if ((filter != null) &&
            !(filter instanceof FileFilter) &&
            !(filter instanceof FilenameFilter))
        {
            throw new IllegalArgumentException("Filter must implement FileFilter or FilenameFilter interface");
        }
        
        if (fileList == null)
        {
            throw new NullPointerException("File list cannot be null");
        }
        
        // find files in current directory
        File[]  files = null;
        // An object implementing both interfaces is used as a FileFilter.
        if (filter instanceof FileFilter)
        {
            files = dir.listFiles((FileFilter)filter);
        }
        else if (filter instanceof FilenameFilter)
        {
            files = dir.listFiles((FilenameFilter)filter);
        }
        else
        {
            files = dir.listFiles();
        }
        
        if ((files != null) &&
            (files.length > 0))
        {
            // Each directory's own entries are added before any entry from its subdirectories.
            fileList.addAll(Arrays.asList(files));
        }
        
        // search subdirectories of current directory
        File[]  subdirs = dir.listFiles(new DirectoryFilter());
        for (int i = 0; (subdirs != null) && (i < subdirs.length); i++)
        {
            findFilesImpl(subdirs[i],filter,fileList);
        }
    }
    
    public static File[] findFiles(
            String[] dirPaths,
            Object   filter)
    {
        if ((dirPaths == null) ||
            (dirPaths.length == 0))
        {
            throw new IllegalArgumentException("Array of directory paths cannot be null or empty");
        }
        
        if ((filter != null) &&
            !(filter instanceof FileFilter) &&
            !(filter instanceof FilenameFilter))
        {
            throw new IllegalArgumentException("Filter must implement FileFilter or FilenameFilter interface");
        }
        
        // Results are concatenated in array order with no removal of duplicates. Overlapping paths
        // such as "/a" and "/a/b" list the files under /a/b twice.
        List     fileList = new ArrayList();
        for (int i = 0; i < dirPaths.length; i++)
        {
            File[]  files = findFiles(dirPaths[i],filter);
            if ((files != null) &&
                (files.length > 0))
            {
                fileList.addAll(Arrays.asList(files));
            }
        }
        
        return (File[])fileList.toArray(new File[0]);
    }
    
    public static String getCanonicalPath(
            String   pathname)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        return getCanonicalPath(new File(pathname));
    }
    
    /**
     * Never throws IOException. If the path cannot be canonicalised, the absolute path is
     * returned, and that keeps "." and ".." segments unresolved.
     */
    public static String getCanonicalPath(
            File     file)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        try
        {
            return file.getCanonicalPath();
        }
        catch (IOException ex)
        {
            return file.getAbsolutePath();
        }
    }
    
    public static File getCanonicalFile(
            String   pathname)
    {
        if (pathname == null)
        {
            throw new NullPointerException("Pathname cannot be null");
        }
        
        return new File(getCanonicalPath(pathname));
    }
    
    public static File getCanonicalFile(
            File     file)
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        return new File(getCanonicalPath(file));
    }
    
    public static boolean sameFiles(
            File     file1,
            File     file2)
    {
        if (file1 == null)
        {
            throw new NullPointerException("First file cannot be null");
        }
        
        if (file2 == null)
        {
            throw new NullPointerException("Second file cannot be null");
        }
    
        // File.equals compares pathname strings only. The canonical comparison also matches
        // different spellings of one file, such as "a.txt" and "./a.txt".
        return file1.equals(file2) ||
               getCanonicalFile(file1).equals(getCanonicalFile(file2));
    }
    
    public static void copyFile(
            File     srcFile,
            File     destFile) throws FileNotFoundException, IOException
    {
        if (srcFile == null)
        {
            throw new NullPointerException("Source file cannot be null");
        }
        
        if (destFile == null)
        {
            throw new NullPointerException("Destination file cannot be null");
        }
        
        // This check must come before the delete below; copying a file onto itself would otherwise
        // delete the source before it is read.
        if (sameFiles(srcFile,destFile))
        {
            throw new IllegalArgumentException("Source and destination files must be different");
        }
        
        // check source file
        if (!srcFile.isFile())
        {
            throw new FileNotFoundException(srcFile.getPath());
        }
        
        // start copying binary data from source to destination file
        // -> first delete destination file if it already exists
        if (destFile.isFile())
        {
            // The old destination is removed before the copy starts, so a failure while opening or
            // copying leaves it missing or partly written.
            if (!destFile.delete())
            {
                throw new IOException("File.delete");
            }
        }
        
        // -> create new file
        InputStream    inputStream  = null;
        OutputStream   outputStream = null;
        try
        {
            // The input is opened first, so a source that became unreadable fails before the
            // destination file is created.
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(destFile);
            StreamCopier copier = new StreamCopier(inputStream, outputStream);
            copier.copy();
        }
        finally
        {
            // close streams
			try
			{
				// A failure closing the input is only printed. It cannot hide an exception from
				// the copy or stop the output from being closed.
				if (inputStream != null) inputStream.close();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// a failure closing the destination means the copy may be incomplete, and is thrown
			if (outputStream != null) outputStream.close();
        }
    }
    
    /**
     * Like copyFile, except the last step moves the file instead of copying it. File.renameTo
     * reports failure by returning false, which is turned into an IOException. The destination has
     * already been deleted when that happens.
     */
    public static void renameFile(
            File     srcFile,
            File     destFile) throws FileNotFoundException, IOException
    {
        if (srcFile == null)
        {
            throw new NullPointerException("Source file cannot be null");
        }
        
        if (destFile == null)
        {
            throw new NullPointerException("Destination file cannot be null");
        }
        
        if (sameFiles(srcFile,destFile))
        {
            throw new IllegalArgumentException("Source and destination files must be different");
        }
        
        // check source file
        if (!srcFile.isFile())
        {
            throw new FileNotFoundException(srcFile.getPath());
        }
        
        // start renaming source file to destination file
        // -> first delete destination file if it already exists
        if (destFile.isFile())
        {
            if (!destFile.delete())
            {
                throw new IOException("File.delete");
            }
        }
        
        // -> rename
        if (!srcFile.renameTo(destFile))
        {
            throw new IOException("File.renameTo");
        }
    }
    
    /**
     * Deletes regular files only; a directory or a missing path throws FileNotFoundException.
     */
    public static void removeFile(
            File     file) throws FileNotFoundException, IOException
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        // check file
        if (!file.isFile())
        {
            throw new FileNotFoundException(file.getPath());
        }
        
        // remove it now
        if (!file.delete())
        {
            throw new IOException("File.delete");
        }
    }
    
    /**
     * Returns the bytes of all regular files in dir and below it. A tree with a 100-byte file at
     * the top and a 50-byte file in a subdirectory gives 150. Throws FileNotFoundException when
     * dir is not a directory.
     */
    public static long getFileSize(
            File     dir) throws FileNotFoundException
    {
        if (dir == null)
        {
            throw new NullPointerException("Directory cannot be null");
        }
        
        // check directory
        if (!dir.isDirectory())
        {
            throw new FileNotFoundException(dir.getPath());
        }
        
        // calculate size of current directory
        // -> size of all files in current directory
        long  dirSize = 0;
        File[]  files   = dir.listFiles();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            // Directory entries count as zero here; their contents are added by the recursion
            // below.
            dirSize += files[i].isFile() ? files[i].length()
                                         : 0;
        }
        
        // -> size of all subdirectories
        File[]  subdirs = dir.listFiles(new DirectoryFilter());
        for (int i = 0; (subdirs != null) && (i < subdirs.length); i++)
        {
            dirSize += getFileSize(subdirs[i]);
        }
        
        return dirSize;
    }
    
    public static void writeln(
            BufferedWriter   writer,
            String           line) throws IOException
    {
        if (writer == null)
        {
            throw new NullPointerException("Writer cannot be null");
        }
        
        // A null line is written as an empty line.
        writer.write(line != null ? line
                                  : "");
        // newLine writes the platform line separator, not a fixed "\n".
        writer.newLine();
    }
    
    public static void storeLines(
            String   filePath,
            String[] lines) throws FileNotFoundException, IOException
    {
        if ((filePath == null) ||
            (filePath.length() == 0))
        {
            throw new IllegalArgumentException("File path cannot be null or empty");
        }
    
        storeLines(new File(filePath),lines);
    }
    
    /**
     * FileWriter creates or truncates the file and encodes in the platform default charset. A null
     * array gives an empty file. Every element ends with a line separator, so {"a",null,"b"}
     * writes three lines, the middle one blank.
     */
    public static void storeLines(
            File     file,
            String[] lines) throws FileNotFoundException, IOException
    {
        if (file == null)
        {
            throw new NullPointerException("File cannot be null");
        }
        
        // open file for writing (destination file will be overriden)
        BufferedWriter   writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(file));
            for (int i = 0; (lines != null) && (i < lines.length); i++)
            {
                // write line to file
                if ((lines[i] != null) &&
                    (lines[i].length() > 0))
                {
                    writer.write(lines[i]);
                }
                writer.newLine();
            }
            // Flushing inside the try lets a failed buffered write reach the caller as an
            // IOException. An error in the close below is only printed.
            writer.flush();
        }
        finally
        {
            // close file
            try
            {
                if (writer != null) writer.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Returns at once without doing anything.
     */
    public static void main(
            String   args[])
    {
        return;
    }
}
