package com.sap.inst.lib.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a file's characters and lines from the end backwards. Lines come out last first, each in
 * normal order. Bytes are read one per character (ISO-8859-1), so that the bytes of a multi-byte
 * character are not decoded in reverse; readLine decodes each line in the platform's charset.
 */
public class   ReverseFileReader extends InputStreamReader
{
    /**
     * One character of pushback; -1 means empty.
     */
    private int      readChar = -1;
    
    public ReverseFileReader(
            String   filename) throws FileNotFoundException, IOException
    {
        super(new ReverseFileInputStream(filename), StandardCharsets.ISO_8859_1);
    }
    
    public ReverseFileReader(
            File     file) throws FileNotFoundException, IOException
    {
        super(new ReverseFileInputStream(file), StandardCharsets.ISO_8859_1);
    }
    
    /**
     * A pushed-back character is returned before any new one is decoded.
     */
    public int read() throws IOException
    {
        if (this.readChar == -1)
        {
            return super.read();
        }
        
        int  ch = this.readChar;
        this.readChar = -1;
        return ch;
    }
    
    /**
     * Characters arrive last first, so the buffer is reversed at the end. A CRLF pair is seen as
     * '\n' then '\r'.
     */
    public String readLine() throws IOException
    {
        StringBuffer    sb = new StringBuffer();
        int             ch;
        while ((ch = read()) != -1)
        {
            if (ch == '\r' ||
                ch == '\n')
            {
                break;
            }
            
            sb.append((char)ch);
        }
        // After '\n', peek one more character. A '\r' is consumed as part of the same terminator;
        // anything else is pushed back for the next line. Example: "ab\r\ncd" gives "cd", then
        // "ab".
        if (ch == '\n')
        {
            int prevChar = read();
            if (prevChar != '\r')
            {
                this.readChar = prevChar;
            }
        }

        // an empty line before a line terminator is still a line; only an empty end of file gives null
        return (ch == -1 && sb.length() == 0) ? null : new String(sb.reverse().toString().getBytes(StandardCharsets.ISO_8859_1));
    }
    
    public static void main(
            String args[])
    {
        try
        {
            ReverseFileReader   fileReader = new ReverseFileReader(args[0]);
            String              line;
            while ((line = fileReader.readLine()) != null)
            {
                System.out.println("line: " + line);
            }
            fileReader.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return;
    }
}
