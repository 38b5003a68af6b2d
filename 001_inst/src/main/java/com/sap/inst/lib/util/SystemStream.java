/*
 * Wraps System.out and System.err in two shared instances whose println writes a line and flushes
 * it under a lock on the wrapped stream. The parameter overloads format the message with
 * MessageFormat before printing.
 */
package com.sap.inst.lib.util;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Synchronizes output to System streams between threads. Unlike  
 * {@link java.io.PrintStream} this class flushes output stream after
 * each printing operation.
 */
public class SystemStream { 

    public static SystemStream out = new SystemStream( System.out );
    public static SystemStream err = new SystemStream( System.err );

    private PrintStream stream;
    
    private SystemStream( PrintStream stream ) {
        if ( stream == null ) {
            throw new NullPointerException( "Stream cannot be null" );
        }
        this.stream = stream;
    }
    
    public void println( String text ) {
        // Printing and flushing under one lock keeps another caller of this class from slipping
        // text in between.
        synchronized ( stream ) {
            stream.println( text );
            stream.flush();
        }
    } 

    public void println( String msg, Object param ) {
        println( msg, new Object[] { param } );
    }

    public void println( String msg, Object[] params ) {
        // For example the pattern "{0} files copied" with the single parameter 12 prints "12 files
        // copied".
        println( MessageFormat.format( msg, params ) );
    }
}
