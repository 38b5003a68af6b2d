/*
 * Console log filter that passes only the 'Loaded migration tasks into execution queue.' message
 * and records carrying arguments.
 */
package com.sap.inst.jmigmon;

import com.sap.tc.logging.Filter;
import com.sap.tc.logging.LogRecord;

public class ConsoleFilter implements Filter {
   public boolean beLogged(LogRecord record) {
      if (record.getMsgClear().startsWith("Loaded migration tasks into execution queue.")) {
         return true;
      } else if (!record.getArgs().isEmpty()) {
         return true;
      }
      return false;
   }
}
