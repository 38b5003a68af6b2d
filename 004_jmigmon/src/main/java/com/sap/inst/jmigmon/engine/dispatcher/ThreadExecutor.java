package com.sap.inst.jmigmon.engine.dispatcher;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple implementation of an executor on threads
 * only standards methods are implemented 
 * 
 *
 */
public class ThreadExecutor implements IThreadExecutor
{
    private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
    
    private List<Thread> threads = new LinkedList<Thread>();
    
    private List<Thread> idleThreads = new LinkedList<Thread>();
    
	private int coreSize;
	
	/**
	 * Takes from the idle queue and starts threads if
	 * the core size constrains were not violated
	 */
	private synchronized void refresh() {
		// Keeps the number of started threads at or below coreSize and starts queued threads in
		// FIFO order. For example, with coreSize 3, 2 running and 4 queued, only 1 is started.
		while (idleThreads.size() > 0 && coreSize > threads.size()) {
			final Thread thread = idleThreads.get(0);

			idleThreads.remove(0);
			threads.add(thread);
			thread.start();
			CAT.infoT(LOC, "A thread from the idle queue is started");
		}
	}
	
	public ThreadExecutor(int coreSize) {
		this.setCorePoolSize(coreSize);
	}
	
	public synchronized int getCorePoolSize() {
		return coreSize;
	}
	
	public int getActiveCount() {
		// Fixed value; there is no count of active threads.
		return -1;
	}
	
	public synchronized boolean remove(final Runnable task) {
		// the idle queue holds the wrappers, so the one that runs the task is removed
		for (Thread thread : idleThreads) {
			if (((ThreadWrapper) thread).task == task) {
				idleThreads.remove(thread);
				CAT.infoT(LOC, "A thread from idle queue is removed");
				return true;
			}
		}
		return false;
	}

	public synchronized void setCorePoolSize(final int coreSize) {
		// Lowering the size never stops running threads; they finish and the limit then applies to
		// new starts. With 0, queued threads wait until the size is raised.
		if (coreSize<0)
			throw new IllegalArgumentException("Core thread number must be >= 0");
		
		this.coreSize=coreSize;
		this.refresh();
	}

	public long getTaskCount() {
		// unavailable
		return -1l;
	}

	public void pause()
	{
		//  not implemented
	}

	public void resume()
	{
		//  not implemented
	}

	public void shutdown()
	{
		// not implemented
	}

	/**
	 * Queues the task in a new thread and starts it when the core size allows
	 * @param task
	 */
	public synchronized void execute(final Runnable task, final boolean daemon) {
		if (null != task) {
			final Thread thread = new ThreadWrapper(task);
			
			// The daemon flag must be set before start(), which happens in refresh().
			thread.setDaemon(daemon);
			idleThreads.add(thread);
			CAT.infoT(LOC, "New thread is added to idle queue");
			this.refresh();
		} else {
			CAT.fatalT(LOC, "Try to execute nullable task");
			throw new IllegalArgumentException("Task cannot be null");
		}
	}
	
	public synchronized void execute(final Runnable task) {
		this.execute(task, false);
	}
	
	private class ThreadWrapper extends Thread {
		private final Runnable task;

		private ThreadWrapper(final Runnable task) {
			super(task);
			this.task = task;
		}
		
		// A thread is automatically removed at the end of execution
		@Override
		public void run() {
			try {
				super.run();
			} finally {
				// Locks the same monitor as the synchronized methods, so removal and refresh do
				// not race with execute() or setCorePoolSize().
				synchronized (ThreadExecutor.this) {
					threads.remove(this);
					// Every finished thread frees a slot for the next queued one.
					refresh();
				}
			}
		}
	}
}
