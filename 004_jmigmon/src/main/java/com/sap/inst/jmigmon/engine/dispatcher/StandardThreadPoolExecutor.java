package com.sap.inst.jmigmon.engine.dispatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The thread pool of the dispatcher. It starts paused, so that all tasks can be queued before
 * the first one runs; while it is paused, no worker starts a new task.
 * 
 *
 */
public class StandardThreadPoolExecutor extends ThreadPoolExecutor implements IThreadExecutor
{
	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();
	private boolean paused = true;

	/**
	 * The maximum pool size follows the core size, see setCorePoolSize(int).
	 */
	public StandardThreadPoolExecutor(int corePoolSize)
	{
		super(corePoolSize, Math.max(corePoolSize, 1), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * Sets the maximum pool size with the core size: the queue always holds tasks, so a worker
	 * above the core size never gets idle, and only one above the maximum retires before its
	 * next task.
	 */
	public void setCorePoolSize(int coreSize)
	{
		if (coreSize > getMaximumPoolSize())
		{
			setMaximumPoolSize(coreSize);
			super.setCorePoolSize(coreSize);
		}
		else
		{
			super.setCorePoolSize(coreSize);
			setMaximumPoolSize(Math.max(coreSize, 1));
		}
	}

	/**
	 * A worker waits here before its next task while the pool is paused.
	 */
	protected void beforeExecute(Thread t, Runnable r)
	{
		super.beforeExecute(t, r);
		pauseLock.lock();
		try
		{
			while (paused)
			{
				unpaused.await();
			}
		}
		catch (InterruptedException e)
		{
			t.interrupt();
		}
		finally
		{
			pauseLock.unlock();
		}
	}

	/**
	 * Running tasks go on; no new task starts until resume().
	 */
	public void pause()
	{
		pauseLock.lock();
		try
		{
			paused = true;
		}
		finally
		{
			pauseLock.unlock();
		}
	}

	public void resume()
	{
		pauseLock.lock();
		try
		{
			paused = false;
			unpaused.signalAll();
		}
		finally
		{
			pauseLock.unlock();
		}
	}
}
