/*
 * Holds the properties of a mode-specific control file in itself, since it is a Properties, and
 * polls that file for edits. load reads '<mode>.jmigmon.properties' from the working directory
 * into this object, taking the mode from the ConfigurationStore. Listeners register per property
 * key in a shared table. startListening schedules a PropertyMonitorTask on a daemon timer.
 * Whenever the file's modification time changes, the task reloads the file into a separate
 * Properties object, notifies the listeners of each registered key whose value differs, then
 * stores the new value here. A load failure during polling stops the polling and goes to the
 * exception listener, or ends the process if none is set.
 */
package com.sap.inst.jmigmon.configuration;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.exception.JConfigLoadException;
import com.sap.inst.jmigmon.exception.JConfigProcessingException;
import com.sap.inst.jmigmon.exception.JCopyException;
import com.sap.inst.jmigmon.exception.ReturnCode;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is for holding the value of every property and for firing events if changed!
 */
public class Configuration extends Properties {

   private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
   private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
   private static final long serialVersionUID = 4112578634029874840L;
   private static final String PROPERTIES_FILE = "jmigmon.properties";
   
   private ConfigurationStore store = null;
   
   public List<String> dirList = null;
   public String sid = null;
   public String dsn = null;
   public String ssprops = null;
   public String sskey = null;
   public String jobNumber = null;
   public String monitorTimeout = null;
   
   public static final String ExceptionsListenerTag = "ExceptionaListener";
   
   // polling interval (in milliseconds)
   private int timeInterval = 5000;
   // polling objects
   private Timer timer = null;
   /**
    * Builds the control file name from the mode name; for example, IMPORT gives
    * 'import.jmigmon.properties'. It is resolved against the working directory, the same name that
    * load and PropertyMonitorTask open.
    */
   public static String getConfigFileName( JCopyMode mode )
   {
      return mode.getName()+"."+PROPERTIES_FILE;
   }
   private TimerTask timerTask = null;

   /**
    * Receives load failures from the polling task with a null change; when it is null, such a
    * failure ends the process instead.
    */
   private IPropertyChangeListener exceptionsListener = null;

   /**
    * Maps a property key to its listeners. The same table is handed to PropertyMonitorTask by
    * reference, so registrations made after startListening are seen on the next poll.
    */
   private Hashtable<String, List<IPropertyChangeListener>> listeners = null;

   public Configuration( ConfigurationStore store )  {
      this.store = store;
      // Daemon timer, so pending polls do not keep the JVM alive once the other threads have
      // ended.
      this.timer = new Timer( true );
      this.listeners = new Hashtable<String, List<IPropertyChangeListener>>();
   }
   
   /**
    * Loads properties file
    */
   public void load() throws JConfigLoadException, JConfigProcessingException  {
      // Loads straight into this object, so the file's keys become this Configuration's own
      // properties, the old values the polling task compares against.
      load( this );
   }

   // --------------------------------------------------------------------------
   
   /*
    * Loads property file
    */
   private void load( Properties properties ) throws JConfigLoadException, JConfigProcessingException {
      // Shared by load() and the polling task. A missing file is logged as fatal and thrown as
      // JConfigLoadException, while a read failure after opening is only printed, and the method
      // returns with whatever was read.
      InputStream in = null;
      try {
         in = new FileInputStream( store.mode.getName()+"."+PROPERTIES_FILE );
      }   
      catch ( FileNotFoundException e) { 
         CAT.fatalT( LOC, "The control file '"+store.mode.getName()+"."+PROPERTIES_FILE+"' is missing!. Error message: "+e.getMessage());
         LOC.traceThrowableT( Severity.FATAL, "Caught Throwable while loading control file", e );
         throw new JConfigLoadException( "The control file '"+store.mode.getName()+"."+PROPERTIES_FILE+"' is missing!" ,e );
      }
      try {
         properties.load(in);
         in.close();
      } catch (IOException e) {
         Exception exc = new Exception( 
               new StringBuilder()
                  .append("The property file '")
                  .append(store.mode.getName())
                  .append(".")
                  .append(PROPERTIES_FILE)
                  .append("' does not exists!")
                  .toString(), e);
         exc.printStackTrace();
      }
   }

   // --------------------------------------------------------------------------
   
   /*
    * Register to listen for exceptions thrown everywhere in application 
    */
   public void registerForExceptions( IPropertyChangeListener listener) {
      // Only one exception listener is kept; a second call replaces the first.
      this.exceptionsListener = listener;
   }
   
   /*
    * Register to listen for changes in property file 
    */
   public void registerForChanges( IPropertyChangeListener listener, String propName) {
      // Removing before adding keeps each listener at most once per key and moves a re-registered
      // one to the end, so it is notified last.
      if (this.listeners.containsKey(propName)) { 
         List<IPropertyChangeListener> listenerList = this.listeners.get(propName);
         listenerList.remove(listener);
         listenerList.add(listener);
      }
      else {
         List<IPropertyChangeListener> listenerList = new LinkedList<IPropertyChangeListener>();
         listenerList.add(listener);
         this.listeners.put( propName, listenerList );
      }
   }
   
   /*
    * Unregister from listening for changes in property file 
    */
   public void unregisterForChanges( IPropertyChangeListener listener, String propName) {
      // Keys without a list are ignored. An emptied list stays in the table, so the task still
      // compares that key but notifies nobody and does not store the new value.
      if (this.listeners.containsKey(propName)) { 
         List<IPropertyChangeListener> listenerList = this.listeners.get(propName);
         listenerList.remove(listener);
      }
   }
   
   /*
    * Starts scheduled task 
    */
   public void startListening() throws JConfigLoadException {
      // A missing file is reported only at info level here, and the method returns without
      // scheduling a task.
      if( !new File( getConfigFileName( store.mode ) ).exists() )
      {
         CAT.infoT( LOC,
               "The control file was not found and its monitoring can not take place." );
         return;
      }
      // A task is created and scheduled only when none is running, so a second call changes
      // nothing and a call after stopListening starts a new one.
      if( null == timerTask )
      {
         try
         {
            // The task records the file's current modification time now, so its first run reacts
            // only to an edit made after this call. If the file vanished since the check above,
            // its FileNotFoundException becomes a JConfigLoadException.
            timerTask = this.new PropertyMonitorTask( listeners );
         } catch( FileNotFoundException e )
         {
            throw new JConfigLoadException( "The control file is missing", e );
         }
         // The first poll runs after 5000 ms, then every 5000 ms counted from the actual start of
         // the previous run.
         timer.schedule( timerTask, timeInterval, timeInterval );
      }
   }
   
   /*
    * Puts timer to stop 
    */
   public void stopListening() {
      if( null != timerTask )
      {
         // A run already in progress finishes, but this task is never run again.
         timerTask.cancel();
         timerTask = null;
      }
   }
   
   /**
    * Non-static inner class, so it can use the outer store, load, getProperty, setProperty and
    * stopListening.
    */
   class PropertyMonitorTask extends TimerTask 
   {
      Hashtable<String, List<IPropertyChangeListener>> listeners;
      String fileName;
      File monitoredFile;
      long lastModified;
      
      public PropertyMonitorTask( Hashtable<String, List<IPropertyChangeListener>> listeners) throws FileNotFoundException {
         this.listeners = listeners;
         this.lastModified = 0;
         monitoredFile = new File(store.mode.getName()+"."+PROPERTIES_FILE);
         if (!monitoredFile.exists()) {
            throw new FileNotFoundException("File Not Found: "+store.mode.getName()+"."+PROPERTIES_FILE);
         }
         this.lastModified = monitoredFile.lastModified();
      }
      
      @Override
      public void run() {
         long lastModified = monitoredFile.lastModified();
         // Any difference triggers a reload, not only a newer time. File.lastModified returns 0
         // for a deleted file, which differs from the baseline, so the reload fails and the
         // failure path runs.
         if(lastModified != this.lastModified) {
            // refresh lastModified
            this.lastModified = lastModified;
            // Reloads into a separate object so the old values in this Configuration stay
            // available for the comparison.
            Properties propFile = new Properties();
            try {
               load(propFile);
            } catch (JCopyException e) {
               // Polling stops before the failure is reported, so a vanished file is reported once
               // rather than every 5 seconds.
               stopListening();
               if (null != exceptionsListener) {
                  exceptionsListener.propertyChanged( null, new JConfigLoadException( e ) );
               }
               else {
                  System.exit(ReturnCode.CONFIG_FILE_IS_MISSING.getCode());
               }
               return;
            }
            // Only registered keys are compared; other keys in the file are neither reported nor
            // copied here.
            Enumeration<String> props = listeners.keys();
            while (props.hasMoreElements()) {
               String prop = props.nextElement();
               // an option that the reloaded file does not hold keeps its value
               if (null != propFile.getProperty(prop) && !propFile.getProperty(prop).equals(getProperty(prop))) {
                  // For example, with 'jobNum' stored as '3' and the file now holding '5', each
                  // 'jobNum' listener gets a PropertyChange built from 'jobNum', '3' and '5', and
                  // then '5' is stored.
                  PropertyChange change = new PropertyChange(prop, getProperty(prop), propFile.getProperty(prop));

                  List<IPropertyChangeListener> listenerList = listeners.get(prop);
                  Iterator<IPropertyChangeListener> iter = listenerList.iterator();
                  while(iter.hasNext()) {
                     // Listeners run one after another on the timer thread; an exception thrown by
                     // one ends this run and terminates the timer thread.
                     iter.next().propertyChanged(change, null);
                  }
                  
                  if (listenerList.size() > 0) {
                     // Stored only after every listener has run, so during notification
                     // getProperty still returns the old value.
                     setProperty(prop, propFile.getProperty(prop));
                  }
                  
               }
            }
         }
      }
      
   }

}
