/*
 * Option strings the launcher classes compare exactly, case-sensitively, against each argument to
 * pick help, version or process mode.
 */
package com.sap.inst.lib.app;

interface StandardArguments
{
  public static final String ARG_HELP_1 = "-?";
  public static final String ARG_HELP_2 = "-help";
  public static final String ARG_VERSION = "-version";
  public static final String ARG_BACKGROUND = "-bg";
  public static final String ARG_SECURE = "-secure";
}
