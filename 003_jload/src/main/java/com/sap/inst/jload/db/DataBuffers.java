package com.sap.inst.jload.db;

/**
 * DataBuffers
 * 
 * Bundle all buffers needed for reading and writing data into one class.
 */
public class DataBuffers {
    /**
     * Each buffer holds 1,048,576 elements, so the char buffer takes 2 MiB.
     */
    public static final int DATABUF_SIZE = 1024*1024;
    // char buffer
    public char[] charBuf = null;
    // byte buffer
    public byte[] byteBuf = null;
    
    public DataBuffers() {
        charBuf = new char[DATABUF_SIZE];
        byteBuf = new byte[DATABUF_SIZE];
    }
}
