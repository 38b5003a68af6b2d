/*
 * Process exit codes passed to System.exit when startup checks fail, another instance runs, or the
 * job throws.
 */
package com.sap.inst.lib.app;

public interface ExitStatus
{
  public static final int INVALID_ARGUMENTS = 1;

  public static final int INVALID_RESOURCES = 2;

  public static final int INSTANCE_RUNNING = 3;

  public static final int FATAL_EXCEPTION = 101;

  public static final int FATAL_ERROR = 102;

  public static final int NOT_FATAL_ERROR = 103;
}
