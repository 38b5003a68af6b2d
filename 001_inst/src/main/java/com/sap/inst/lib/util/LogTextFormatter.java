/*
 * Formats each java.util.logging record as a header line, the message, an optional stack trace and
 * a blank line. The header holds the level name, a space-padded "yyyy-MM-dd HH:mm:ss" timestamp in
 * the US locale, and the source class and method when known. One Date and one SimpleDateFormat are
 * kept per instance and reused for every record, which is why format is synchronized.
 */
package com.sap.inst.lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Text formatter for java.util.logging.
 */
public class LogTextFormatter extends Formatter {

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both objects are mutated or stateful on every call, so they must only be used inside the
     * synchronized format method.
     */
    private SimpleDateFormat dfFormat;
    private Date date;

    /**
     * Creates a new instance of LogTextFormatter
     */
    public LogTextFormatter() {
        date = new Date();
        dfFormat = new SimpleDateFormat( DATE_FORMAT_PATTERN, Locale.US );
    }

    /**
     * Log formatter implementation. 
     * @param record log record to be formatted to text
     * @return formatted text of the record
     */
    public synchronized String format( LogRecord record ) {
        StringBuffer sb = new StringBuffer();
        // The shared Date is reset to the record's time instead of allocating a new one per
        // record.
        date.setTime( record.getMillis() );
        
        sb.append( getLevelName( record.getLevel() ) ).append( ": " ).append( dfFormat.format( date ) );
        
        // Source details are dropped for classes whose name starts with "java.", and the method
        // name is only printed after a class name.
        if ( record.getSourceClassName() != null && !record.getSourceClassName().startsWith( "java." ) ) {
            sb.append( ' ' ).append( record.getSourceClassName() );
            if ( record.getSourceMethodName() != null ) {
                sb.append( ' ' ).append( record.getSourceMethodName() );
            }
        }
        sb.append( TextUtils.lineSeparator );
        
        sb.append( TextUtils.correctNewlines( formatMessage( record ) ) ).append( TextUtils.lineSeparator );
        
        // The stack trace is rendered into a string first so its line breaks can go through the
        // same newline handling as the message.
        if ( record.getThrown() != null ) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            record.getThrown().printStackTrace( pw );
            pw.close();
            sb.append( TextUtils.correctNewlines( sw.toString() ) );
        }

        // This extra separator leaves a blank line between consecutive records.
        sb.append( TextUtils.lineSeparator );
        
        return sb.toString();
    }

    private static String getLevelName( Level level ) {
        
        if ( level == null ) {
            throw new NullPointerException( "Level cannot be null" );
        }
         // change SEVERE -> ERROR
        if ( Level.SEVERE.equals( level ) ) {
            return "ERROR";
        }
        
        // change FINEST, FINER & FINE to TRACE
        if ( level.intValue() >= Level.FINEST.intValue() && level.intValue() <= Level.FINE.intValue() ) {
            // The range covers FINEST (300) up to FINE (500), so FINER and any custom level in
            // between become TRACE, while CONFIG (700) keeps its own name.
            return "TRACE";
        }
        return level.getName();
    }
}
