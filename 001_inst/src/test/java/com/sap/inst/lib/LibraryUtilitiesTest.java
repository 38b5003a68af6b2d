/*
 * Checks three library helpers in the test JVM. The first is the key order of FileProperties after
 * removal and cloning. The second is that a repeated Stopwatch stop does not add time. The third
 * is that LogUtils.logrb records carry the given resource bundle, whether the parameter is a
 * single object or an array.
 */
package com.sap.inst.lib;

import static org.junit.Assert.assertEquals;

import com.sap.inst.lib.debug.Stopwatch;
import com.sap.inst.lib.io.FileProperties;
import com.sap.inst.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LibraryUtilitiesTest {

    @Test
    public void naturalOrderPropertiesListOnlyTheirOwnKeys() throws Exception {
        // With true, keys come back in insertion order (b before a), as asserted below.
        FileProperties props = new FileProperties(true);
        props.setProperty("b", "1");
        props.setProperty("a", "2");
        props.setProperty("c", "3");
        // A removed key must also disappear from the order list.
        props.remove("c");
        // The clone keeps b and a, and adding d to it must not change the original's keys.
        FileProperties copy = (FileProperties) props.clone();
        copy.setProperty("d", "4");
        assertEquals(List.of("b", "a"), Collections.list(props.keys()));
        assertEquals(List.of("b", "a", "d"), Collections.list(copy.propertyNames()));
    }

    @Test
    public void aSecondStopAddsNothing() throws Exception {
        Stopwatch watch = new Stopwatch().start();
        Thread.sleep(20);
        // The first stop fixes the total. Another 20 ms later, a second stop must return the same
        // value.
        long total = watch.stop().getTotalTime();
        Thread.sleep(20);
        assertEquals(total, watch.stop().getTotalTime());
    }

    @Test
    public void logrbUsesTheGivenBundle() throws Exception {
        Logger logger = Logger.getAnonymousLogger();
        // Keeps records off the parent's console handler, so only the list below sees them.
        logger.setUseParentHandlers(false);
        List<LogRecord> records = new ArrayList<>();
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        });
        String bundle = "com.sap.inst.jsizecheck.SizeCheckMessages";
        // One call passes a single parameter and the other an array. Both must produce a record.
        LogUtils.logrb(logger, Level.INFO, "C", "m", bundle, "sizecheck.log.options", "x", null);
        LogUtils.logrb(logger, Level.INFO, "C", "m", bundle, "sizecheck.log.options", new Object[] { "y" }, null);
        for (LogRecord record : records) {
            assertEquals(bundle, record.getResourceBundleName());
            // The message is the key, and resolving it through the record's bundle gives the
            // pattern.
            assertEquals("Options: {0}", record.getResourceBundle().getString(record.getMessage()));
        }
        assertEquals(2, records.size());
    }
}
