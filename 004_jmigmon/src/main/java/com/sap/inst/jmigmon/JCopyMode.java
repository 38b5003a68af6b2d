/*
 * Migration directions, each carrying the lowercase name used in command lines and file names.
 */
package com.sap.inst.jmigmon;

public enum JCopyMode {
   BOTH("both"),
   EXPORT("export"),
   IMPORT("import");

   private String name = null;

   private JCopyMode(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

}
