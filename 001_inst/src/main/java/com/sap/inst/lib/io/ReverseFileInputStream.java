/*
 * InputStream that returns a file's bytes from the last to the first. A RandomAccessFile is
 * positioned at the end on opening, and each read steps the file pointer one byte back.
 */
package com.sap.inst.lib.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class   ReverseFileInputStream extends InputStream
{
    private RandomAccessFile    raf;
    
    public ReverseFileInputStream(
            String   filename) throws FileNotFoundException, IOException
    {
        this((filename != null) ? new File(filename) : null);
    }
    
    public ReverseFileInputStream(
            File     file) throws FileNotFoundException, IOException
    {
        super();
        
        this.raf = new RandomAccessFile(file,"r");
        this.raf.seek(this.raf.length()); // -> set file pointer to end of file
    }
    
    public int read() throws IOException
    {
        // end of file reached ?
        if (this.raf.getFilePointer() == 0)
        {
            return -1;
        }
        
        // Reading advances the pointer, so the pointer is moved back once before and once after
        // each read. For "abc" the pointer goes 3→2, reads 'c' (pointer back at 3), and returns to
        // 2. The next reads give 'b' and then 'a'.
        moveFilePonterBack();
        
        // get next byte
        int b = this.raf.read();
        
        moveFilePonterBack();
        
        return b;
    }
    
    public void close() throws IOException
    {
        this.raf.close();
    }
    
    private void moveFilePonterBack() throws IOException
    {
        long  curPtr = this.raf.getFilePointer();
        this.raf.seek(curPtr-1);
        
        return;
    }
    
    public static void main(
            String args[])
    {
        try
        {
            StringBuffer    sb = new StringBuffer();
            InputStream     fileStream = new ReverseFileInputStream(args[0]);
            int             b;
            while ((b = fileStream.read()) != -1)
            {
                // Each byte is cast to a char on its own, so multi-byte characters are not
                // decoded.
                sb.append((char)b);
            }
            fileStream.close();
            System.out.println("stream content:\n" + sb);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return;
    }
}
