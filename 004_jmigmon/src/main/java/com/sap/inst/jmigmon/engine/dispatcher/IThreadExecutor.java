package com.sap.inst.jmigmon.engine.dispatcher;

/**
 * This is the main task executor used in JMigMon
 * 
 *
 */
public interface IThreadExecutor
{
	/**
	 * The dispatcher passes the configured job number; 0 is paired with pause().
	 */
	public void setCorePoolSize(int coreSize);
	
	public void execute(Runnable runnable);

    public boolean remove(Runnable runnable);

	public void shutdown();    
    
	public void pause();
	
	public void resume();
	
	public long getTaskCount();
	
	public int getActiveCount();
}
