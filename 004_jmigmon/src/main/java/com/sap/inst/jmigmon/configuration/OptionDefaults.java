package com.sap.inst.jmigmon.configuration;

/**
 * Defines the defaults for the migration monitor options
 *
 */
interface OptionDefaults
{
    /* How often to check for modifications in the configuration and occurrences of new job packages */
    public static final String DEFAULT_MONITOR_TIMEOUT = "30";

    /* default sorting parameter */
    public static final String DEFAULT_ORDER_BY = "name";

    /* default number of JLoads */
    public static final String DEFAULT_JOB_NUM = "3";
 
    /* verbose log is not suppressed by default */
    public static final String DEFAULT_SUPPRESS_VERBOSE_LOG = "false";
}
