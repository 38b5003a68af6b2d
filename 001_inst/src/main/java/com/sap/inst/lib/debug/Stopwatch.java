package com.sap.inst.lib.debug;

import java.text.DecimalFormat;

/**
 * This class offers stopwatch functionality, that is starting, stopping, resuming
 * and resetting the stop watch can be done. Furthermore the stop watch can be restarted.
 */
public final class Stopwatch {

    /**
     * A value of -1 means the watch was never started or was reset, and getElapsedTime then
     * reports 0.
     */
    private long startTime = -1;
    private long stopTime = -1;
    private boolean running = false;
    private long baseTotalTime = 0;

    /**
     * Starts this stop watch.
     * @return This stop watch
     */
    public Stopwatch start() {
        startTime = System.currentTimeMillis();
        running = true;
        return this;
    }

    /**
     * Stops this stop watch.
     * @return This stop watch
     */
    public Stopwatch stop() {
        // a watch that is not running has nothing to add
        if (!running) {
            return this;
        }
        // stop time is the time when the watch was stopped
        stopTime = System.currentTimeMillis();
        running = false;
        // remember total time
        baseTotalTime += getElapsedTime();
        return this;
    }
    
    /**
     * Resets this stop watch.
     * @return This stop watch
     */
    public Stopwatch reset() {
        stopTime = -1;
        startTime = -1;
        running = false;
        baseTotalTime = 0;
        return this;
    }
    
    /**
     * Restarts this stop watch.
     * @return This stop watch
     */
    public Stopwatch restart() {
        reset();
        return start();
    }

    /**
     * Returns the elapsed time for the current run.
     * @return Elapsed time in milliseconds
     */
    public long getElapsedTime() {
        long elapsedTime = 0;
        if (startTime != -1) {
            // While running the run is measured against the current clock, after stopping against
            // the recorded stop time.
            elapsedTime = (running ? System.currentTimeMillis() : stopTime) - startTime;
        }
        return elapsedTime;
    }
    
    /**
     * Returns the total time, that is the summary of all runs.
     * @return Total time in milliseconds
     */
    public long getTotalTime() {
        long totalTime = baseTotalTime;
        // While stopped, the last run is already included in baseTotalTime, so adding it here
        // would count it twice.
        if (running) {
            totalTime += getElapsedTime();
        }
        return totalTime;
    }
    
    /**
     * @inheritDoc
     */
    public String toString() {
    	// For example, 1234567 ms is written as "1,234,567 ms", with the grouping separator of the
    	// default locale.
    	return new DecimalFormat("#,###").format(getTotalTime())+" ms";
    }
    
}
