/*
 * Caps how many threads run at once. startThread refuses a task when the dispatcher is full;
 * otherwise it wraps the task in a thread that joins the shared threads list when constructed and
 * leaves it when its run ends. The list and the limit are guarded by the dispatcher's monitor,
 * which the wrapper also takes.
 */
package com.sap.inst.lib.util;

import java.util.ArrayList;
import java.util.List;

public class ThreadDispatcher {

    private List threads = new ArrayList();
    private int maxSize;

    public ThreadDispatcher(int maxSize) {
        setMaxSize(maxSize);
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized void setMaxSize(int maxSize) {
        if (maxSize < 0) {
            throw new IllegalArgumentException("Max thread number must be non negative");
        }
        this.maxSize = maxSize;
    }

    public synchronized int getRealSize() {
        return threads.size();
    }

    public synchronized boolean isFull() {
        // A maxSize of zero keeps the dispatcher permanently full, so no task is ever started.
        return getMaxSize() == 0 || getRealSize() >= getMaxSize();
    }

    public synchronized boolean startThread(Runnable task, boolean daemon) {
        if (task == null) {
            throw new NullPointerException("Task cannot be null");
        }
        if (isFull()) {
            return false;
        }
        // The wrapper registers itself while this lock is held, so the fullness check and the
        // registration cannot interleave with another caller.
        Thread thread = new ThreadWrapper(task);
        thread.setDaemon(daemon);
        thread.start();
        return true;
    }

    public synchronized boolean startThread(Runnable task) {
        return startThread(task, false);
    }

    /**
     * Thread wrapper that removes each thread once its job is done.
     */
    private class ThreadWrapper extends Thread {

        private ThreadWrapper(Runnable task) {
            super(task);

            // "Park" the thread
            synchronized (ThreadDispatcher.this) {
                threads.add(this);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void run() {
            try {
                super.run();
            } finally {
                // "Unpark" the thread
                synchronized (ThreadDispatcher.this) {
                    // This runs in finally, so a task that throws still frees its slot.
                    threads.remove(this);
                }
            }
        }
    }
}
