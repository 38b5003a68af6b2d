package com.sap.inst.lib.util;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Utility class for dealing with java logging. 
 */
public class LogUtils {
    
    private static boolean defaultRootHandlers = true;
    
    private LogUtils() {} // no object here

    /**
     * Setups root logger using specified parameters.
     * @param logLevel global level of the log
     * @param resourceBundleName name of the resource bundle that will be used for readable strings and descriptions
     * @param outputDir global output directory of the log
     * @param namePattern pattern of the logging file affected by
     * {@link FileHandler} file pattern rules
     * @param append append to existing file when file is created
     * @throws IOException if log file cannot be created
     * @return initialized Logger instance
     */
    public static synchronized Logger setupRootLogger( Level logLevel, String resourceBundleName, File outputDir, 
            String namePattern, boolean append ) throws IOException {
        return setupLogger( "", logLevel, resourceBundleName, outputDir, namePattern, append );
    }

    /**
     * Setups root logger using specified parameters.
     * @param logLevel global level of the log
     * @param resourceBundleName name of the resource bundle that will be used for readable strings and descriptions
     * @param filePattern file name pattern for this logger
     * @param append append to existing file when file is created
     * @throws IOException if log file cannot be created
     * @return initialized Logger instance
     */
    public static synchronized Logger setupRootLogger( Level logLevel, String resourceBundleName, String filePattern, 
            boolean append ) throws IOException {
        return setupLogger( "", logLevel, resourceBundleName, filePattern, append );
    }

    /**
     * Setups logger using specified parameters.
     * @param name logger name that will be used for its identity
     * @param logLevel level of the log
     * @param resourceBundleName name of the resource bundle that will be used for readable strings and descriptions
     * @param outputDir output directory of the log
     * @param namePattern pattern of the logging file affected by
     * {@link FileHandler} file pattern rules
     * @param append append to existing file when file is created
     * @throws IOException if log file cannot be created
     * @return initialized Logger instance
     */
    public static synchronized Logger setupLogger( String name, Level logLevel, String resourceBundleName, File outputDir,
      String namePattern, boolean append ) throws IOException {

        if ( logLevel == null ) {
            throw new NullPointerException( "Log level cannot be null" );
        }
        if ( outputDir == null ) {
            throw new NullPointerException( "Output directory cannot be null" );
        }
        
        if ( namePattern == null || namePattern.length() == 0 ) {
            throw new IllegalArgumentException( "Name pattern cannot be null or empty" );
        }

        String filePattern = outputDir.getPath().startsWith( "\\\\" ) ? 
            outputDir.getPath() + '\\' + namePattern : 
            outputDir.getPath().replace( File.separatorChar, '/' ) + '/' + namePattern;
        
        return setupLogger( name, logLevel, resourceBundleName, filePattern, append );
    }

    /**
     * Setups logger using specified parameters.
     * @param name logger name that will be used for its identity
     * @param logLevel level of the log
     * @param resourceBundleName name of the resource bundle that will be used for readable strings and descriptions
     * @param filePattern file name pattern for this logger
     * @param append append to existing file when file is created
     * @throws IOException if log file cannot be created
     * @return initialized Logger instance
     */
    public static synchronized Logger setupLogger( String name, Level logLevel, String resourceBundleName, 
            String filePattern, boolean append ) throws IOException {

        if ( logLevel == null ) {
            throw new NullPointerException( "Log level cannot be null" );
        }
        
        if ( filePattern == null || filePattern.length() == 0 ) {
            throw new IllegalArgumentException( "File pattern cannot be null or empty" );
        }
        removeRootHandlers();
        
        Logger logger = resourceBundleName != null && resourceBundleName.length() > 0 ? 
            Logger.getLogger( name != null ? name : "", resourceBundleName ) : Logger.getLogger( name != null ? name : "" );
        FileHandler fh = new FileHandler( filePattern, append );
        fh.setFormatter( new LogTextFormatter() );
        fh.setLevel( logLevel );
        
        logger.addHandler( fh );
        logger.setLevel( logLevel );
        
        return logger;
    }

    /**
     * Removes default handlers from root logger.
     * This method only works once - for the first configured file handler.
     */
    private static void removeRootHandlers() {
        if ( !defaultRootHandlers ) {
            return;
        }
        Logger logger = Logger.getLogger( "" );
        while ( logger.getHandlers().length > 0 ) {
            logger.removeHandler( logger.getHandlers()[0] );
        }
        defaultRootHandlers = false;
    }
    
    public static Level parseLevel( String text ) {
        
        if ( text == null || text.length() == 0 ) {
            return Level.CONFIG;
        }
        
        if ( text.equalsIgnoreCase( Level.ALL.getName() ) ) {
            return Level.ALL;
        }
        if ( text.equalsIgnoreCase( Level.OFF.getName() ) ) {
            return Level.OFF;
        }
        if ( text.equals( "1" ) || text.equalsIgnoreCase( Level.SEVERE.getName() ) ) {
            return Level.SEVERE;
        }
        
        // upper levels
        
        if ( text.equals( "2" ) || text.equalsIgnoreCase( Level.WARNING.getName() ) ) {
            return Level.WARNING;
        }
        if ( text.equals( "3" ) || text.equalsIgnoreCase( Level.INFO.getName() ) ) {
            return Level.INFO;
        }

        // lower levels
        
        if ( text.equals( "4" ) || text.equalsIgnoreCase( Level.CONFIG.getName() ) ) {
            return Level.CONFIG;
        }
        if ( text.equals( "5" ) || text.equalsIgnoreCase( Level.FINE.getName() ) ) {
            return Level.FINE;
        }
        if ( text.equals( "6" ) || text.equalsIgnoreCase( Level.FINER.getName() ) ) {
            return Level.FINER;
        }
        if ( text.equals( "7" ) || text.equalsIgnoreCase( Level.FINEST.getName() ) ) {
            return Level.FINEST;
        }
        
        // default is CONFIG
        
        return Level.CONFIG;
    } 

    public static void log( Logger logger, Level level, String msg, Object param1, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setParameters( new Object[]{ param1 } );
        lr.setThrown( thrown );
        logger.log( lr );
    }

    public static void log( Logger logger, Level level, String msg, Object[] params, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setParameters( params );
        lr.setThrown( thrown );
        logger.log( lr );
    }

    public static void logp( Logger logger, Level level, String sourceClass, String sourceMethod, String msg, Object param1, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setSourceClassName( sourceClass );
        lr.setSourceMethodName( sourceMethod );
        lr.setParameters( new Object[]{ param1 } );
        lr.setThrown( thrown );
        logger.log( lr );
    }

    public static void logp( Logger logger, Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setSourceClassName( sourceClass );
        lr.setSourceMethodName( sourceMethod );
        lr.setParameters( params );
        lr.setThrown( thrown );
        logger.log( lr );
    }

    public static void logrb( Logger logger, Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object param1, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setSourceClassName( sourceClass );
        lr.setSourceMethodName( sourceMethod );
        lr.setParameters( new Object[]{ param1 } );
        lr.setThrown( thrown );
        if ( bundleName != null && bundleName.length() > 0 ) {
            lr.setResourceBundleName( bundleName );
            lr.setResourceBundle( ResourceBundle.getBundle( bundleName ) );
        }
        logger.log( lr );
    }

    public static void logrb( Logger logger, Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object[] params, Throwable thrown ) {
        LogRecord lr = new LogRecord( level, msg );
        lr.setLoggerName( logger.getName() );
        lr.setSourceClassName( sourceClass );
        lr.setSourceMethodName( sourceMethod );
        lr.setParameters( params );
        lr.setThrown( thrown );
        if ( bundleName != null && bundleName.length() > 0 ) {
            lr.setResourceBundleName( bundleName );
            lr.setResourceBundle( ResourceBundle.getBundle( bundleName ) );
        }
        logger.log( lr );
    }
}
