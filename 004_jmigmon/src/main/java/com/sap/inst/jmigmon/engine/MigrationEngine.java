package com.sap.inst.jmigmon.engine;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.configuration.Configuration;
import com.sap.inst.jmigmon.configuration.ConfigurationStore;
import com.sap.inst.jmigmon.engine.dispatcher.IThreadExecutor;
import com.sap.inst.jmigmon.engine.dispatcher.MigrationDispatcher;
import com.sap.inst.jmigmon.engine.dispatcher.StandardThreadPoolExecutor;
import com.sap.inst.jmigmon.engine.monitor.MigrationMonitor;
import com.sap.inst.jmigmon.exception.ConfigurationException;
import com.sap.inst.jmigmon.exception.JConfigLoadException;
import com.sap.inst.jmigmon.exception.JConfigMissingModeException;
import com.sap.inst.jmigmon.exception.JCopyException;
import com.sap.inst.jmigmon.exception.JStatusFileCreationException;
import com.sap.inst.jmigmon.exception.JStatusFileLoadException;
import com.sap.inst.jmigmon.exception.JStatusFileProcessingException;
import com.sap.inst.jmigmon.exception.ReturnCode;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * Entry class of the Migration Monitor application (singleton)
 * 
 * Loads the configuration and starts listening for changes
 * Starts listening for new packages and executing them
 * 
 *
 */
public class MigrationEngine
{
    private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
        
	private static MigrationEngine engine = null;
	private ConfigurationStore store = null;
	private MigrationMonitor monitor = null;
	private MigrationDispatcher migrationDispatcher = null;
	public JCopyMode mode = null;

	/**
     * As this is a singleton, the constructor should not be accessible
     */
    private MigrationEngine()
    {
    }

    /**
    * This method should always be called instead of the constructor, because it is a singleton
    * On the first access, a new engine instance will be constructed. All subsequent calls return the same instance
    * @return The unique MigrationEngine instance 
    */
    public static synchronized MigrationEngine getInstance()
    {
        // Synchronized, so concurrent first calls still create only one engine.
        if (null == engine)
        {                
            engine = new MigrationEngine();
        }

        return engine;
    }
    
    /**
     * Return the monitor's configuration 
     * @return The configuration
     */
    public Configuration getConfiguration() {
    	// Throws a NullPointerException if called before startEngine() has set the store.
    	return store.getConfiguration();
    }
    
    public ConfigurationStore getConfigurationStore() {
    	return this.store;
    }
    
    /**
     * Start monitor, load configuration and start listening for changes. The method blocks.
     */
    public ReturnCode startEngine(String[] args)
    {
    	// The store must be set before the dispatcher is built, because its init() reads it
    	// through getInstance().getConfigurationStore().
    	store = ConfigurationStore.getInstance();
    	try
		{
			store.processArguments(args);
		}
		catch (JConfigMissingModeException e)
		{
			e.printStackTrace();
			CAT.fatalT(LOC, "The mode is not defined in command line");
			return ReturnCode.CONFIG_CMDLINE_MODE_IS_MISSING;
		}
		catch (ConfigurationException e){
			e.printStackTrace();
			CAT.fatalT(LOC, "Error occured while loading the configuration");
			return ReturnCode.CONFIG_CMDLINE_MODE_IS_MISSING;
		}
    	// The engine keeps its own copy of the mode read from the command line.
    	mode = store.getMode();
    	
    	monitor = new MigrationMonitor();
    	
        IThreadExecutor executor = null; 

        // The pool size of 1 is only a starting value; the dispatcher's init() resets it to the
        // configured job number.
        executor = new StandardThreadPoolExecutor(1);
        
        // create MigrationDispatcher, which polls the monitor for new tasks and creates JLoadTask threads to run them
        migrationDispatcher = new MigrationDispatcher(monitor, executor);
        
        
        try {
			// Listening must start before the monitor and dispatcher run, so that job number
			// changes reach the registered dispatcher.
			store.getConfiguration().startListening();
		}
		catch (JConfigLoadException e){
			e.printStackTrace();
			CAT.infoT(LOC, "Config file is missing");
			return ReturnCode.CONFIG_FILE_IS_MISSING;
		}
        
        //start monitoring for config changes
        CAT.infoT(LOC, "Listening for configuration changes");       
        CAT.infoT(LOC, "Starting packages processing");
         
        // The monitor has to be running before dispatching, since the number of worker tasks is
        // taken from its active task count.
        ReturnCode ret = monitor.startMonitorJob();
        
        if (ReturnCode.OK != ret){
        	return ret;
        }
        
        // tries to invoke migrationDispatcher.startDispatcherJob
        CAT.infoT(LOC, "Starting execution of jobs");
        try
		{
			// This call blocks until every queued JLoadTask has reported completion.
			ret = migrationDispatcher.startDispatcherJob();
		} catch (JStatusFileCreationException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Fail to create status file");
			return ReturnCode.MONITOR_CREATE_STATES_FAILED;
		} catch (JStatusFileLoadException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Fail to load status file");
			return ReturnCode.MONITOR_LOAD_STATES_FAILED;
		} catch (JStatusFileProcessingException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Fail to process status file");
			return ReturnCode.MONITOR_PROCESS_STATES_FAILED;
		} catch (JCopyException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Unspecified error occured");
			return ReturnCode.APPLICATION_UNSPECIFIED_ERROR;
		} catch (Throwable e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Unrecoverable error occured");
			return ReturnCode.APPLICATION_UNSPECIFIED_ERROR;
		}
		
		return ret;
    }    
}
