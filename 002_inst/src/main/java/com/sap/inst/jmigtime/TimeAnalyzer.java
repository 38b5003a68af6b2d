/*
 * Command-line entry point that checks options, verifies bundled resources and directories, and
 * then runs either an export or an import analysis task. It plugs into CommandLineApp through
 * overridden hooks. verifyCommandLine and prepareCommandLineAdvise apply the same three checks in
 * the same order, and parseCommandLine validates the numeric option values. verifySystemResources
 * checks the classpath resources and the directories, and startAppJob passes the two resource URLs
 * to ExportTask or ImportTask. The mode is exclusive: giving both -export and -import selects
 * neither.
 */
package com.sap.inst.jmigtime;

import com.sap.inst.jmigtime.exp.ExportTask;
import com.sap.inst.jmigtime.imp.ImportTask;
import com.sap.inst.lib.app.CommandLineApp;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.util.TextUtils;
import com.sap.inst.lib.validators.DirectoryReadValidator;
import com.sap.inst.lib.validators.DirectoryWriteValidator;
import com.sap.inst.lib.validators.ResourceValidator;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>TimeAnalyzer class.</p>
 */
public class TimeAnalyzer extends CommandLineApp {

    /**
     * get package_config.properties file name
     *
     * @return a {@link java.lang.String} object.
     */
    private String getConfigFilename() {
		// Resolved from the classpath root: verifySystemResources and startAppJob both prepend
		// "/", so Class.getResource searches the root rather than this class's package.
		return "package_config.properties";
	}

    /**
     * get package_diagram.xsl file name
     *
     * @return a {@link java.lang.String} object.
     */
    private String getDiagramXslFilename() {
		// Also loaded from the classpath root. Both the validator and startAppJob use this one
		// name, so changing it here changes both.
		return "package_diagram.xsl";
	}


    /*
     * (non-Javadoc)
     * @see com.sap.inst.lib.app.CommandLineApp#verifyCommandLine()
     */
    /** {@inheritDoc} */
    protected boolean verifyCommandLine() {
    	// Fails when neither mode is set or when both -export and -import are given, because
    	// isExport and isImport each require the other option to be absent.
    	if (!isExport() && !isImport()) {
            return false;
        }

        // -h and -m are alternative time limits, so giving both is rejected.
        if (hasOptionValue("h") && hasOptionValue("m")) {
            return false;
        }

        // A data directory is required in either mode, while -installDir stays optional.
        if (!hasOptionValue("dataDir")) {
            return false;
        }

    	return true;
    }


    /* (non-Javadoc)
     * @see com.sap.inst.lib.app.CommandLineApp#prepareCommandLineAdvise()
     */
    /** {@inheritDoc} */
    protected String prepareCommandLineAdvise() {
    	// Must test the same conditions, in the same order, as verifyCommandLine, so that the
    	// message names the first rule that failed. For example, "-export -import" yields the
    	// required-mode message, because both isExport and isImport are false.
    	if (!isExport() && !isImport()) {
            return "One from " + getOptionDisplayName("export") + " or " + getOptionDisplayName("import") + " options is required.";
        }

        if (hasOptionValue("h") && hasOptionValue("m")) {
            return "Only one from " + getOptionDisplayName("h") + " or " + getOptionDisplayName("m") + " options can be specified.";
        }

        if (!hasOptionValue("dataDir")) {
            return "For analyses " + getOptionDisplayName("dataDir") + " option is required.";
        }

        // null means there is no advice, because every check in verifyCommandLine passed.
        return null;
    }


    /*
     * (non-Javadoc)
     * @see com.sap.inst.lib.app.CommandLineApp#printHelp(java.io.PrintStream)
     */
    /** {@inheritDoc} */
    protected void printHelp(PrintStream stream) {
	    // The 5 shown for -timePoints is only text in the usage message; nothing in this class
	    // applies it as a default.
	    stream.println(new StringBuilder().append("Usage:\n").
	            append("java ").append(this.getClass().getName()).append(" [-export | -import] [-options]\n").
	            append("where options include:\n").
	            append("  -dataDir          <package and dump directory>\n").
	            append("  -installDir       <installation directory>\n").
	            append("  -top              <limit number for tables>\n").
	            append("  -h|m              <time limit for tables in hours/minutes>\n").
	            append("  -xml              \n").
	            append("  -html             \n").
	            append("  -timePoints       <count of time points in HTML output file, default is ").append(5).append(">\n").
	            append("  -threshold\t\t   <glue together all tables with timestamp less than threshold>\n").
	            append("").
	            toString());
	}


    /*
     * (non-Javadoc)
     * @see com.sap.inst.lib.app.CommandLineApp#parseCommandLine()
     */
    /** {@inheritDoc} */
    protected String[] parseCommandLine() {
        // Collects every invalid value instead of stopping at the first one, so all problems are
        // reported together. An empty array means every option that is present has a valid value.
        ArrayList errorList = new ArrayList();

        // Only strictly positive values pass. The same rule is applied below to -h, -m and
        // -timePoints.
        if (hasOptionValue("top")) {
            int val = TextUtils.parseInt(getOptionValue("top"), 0);
            if (val <= 0) {
                errorList.add("Value of limit number for tables is invalid");
            }
        }

        if (hasOptionValue("h")) {
            int val = TextUtils.parseInt(getOptionValue("h"), 0);
            if (val <= 0) {
                errorList.add("Value of time limit in hours is invalid");
            }
        }

        if (hasOptionValue("m")) {
            int val = TextUtils.parseInt(getOptionValue("m"), 0);
            if (val <= 0) {
                errorList.add("Value of time limit in minutes is invalid");
            }
        }

        if (hasOptionValue("timePoints")) {
            int val = TextUtils.parseInt(getOptionValue("timePoints"), 0);
            if (val <= 0) {
                errorList.add("Value of time points is invalid");
            }
        }

        if (hasOptionValue("threshold")) {
            String textVal = getOptionValue("threshold");
            // -1 is passed here instead of 0, so a threshold of 0 passes the val < 0 check while
            // negative results do not.
            int val = TextUtils.parseInt(textVal, -1);
            if (val < 0) {
                // A value that is not a non-negative number may still be a "p" or "P" prefix
                // followed by a number. "P25" is stripped to "25" and passes, while "p" alone or
                // "px" is reported. The stripped value is only checked here and is not stored.
                if (textVal.length() > 1 && textVal.toLowerCase(Locale.ENGLISH).startsWith("p")) {
                    textVal = textVal.substring(1, textVal.length());
                    val = TextUtils.parseInt(textVal, -1);
                    if (val < 0) {
                        errorList.add("Value of threshold is invalid");
                    } 
                } else {
                    errorList.add("Value of threshold is invalid");
                }
            }
        }
        
        return (String[] )errorList.toArray(new String[0]);
    }



    /* (non-Javadoc)
     * @see com.sap.inst.lib.app.BaseApp#verifySystemResources()
     */
    /** {@inheritDoc} */
    protected String[] verifySystemResources() {
        // Each validator appends its messages to errorList. Both resources are looked up relative
        // to this class with a leading "/", and the current working directory must be writable.
        ArrayList errorList = new ArrayList();

		// configuration file
        new ResourceValidator(this.getClass(), "/" + getConfigFilename()) .
            validate(errorList, "Configuration file");

		// diagram.xsl file
        new ResourceValidator(this.getClass(), "/" + getDiagramXslFilename()) .
            validate(errorList, "Diagram XSL template file");

		// current directory
		new DirectoryWriteValidator(FileUtils.getCurrentDirectory()). 
            validate(errorList, "Current working directory");

        // dataDir
		if (hasOptionValue("dataDir")) {
		    // Checked only when the option is given; a missing -dataDir is already rejected by
		    // verifyCommandLine.
		    new DirectoryReadValidator(getOptionValue("dataDir")).
		        validate(errorList, "Data directory");
		}

        // installDir
		if (hasOptionValue("installDir")) {
            new DirectoryReadValidator(getOptionValue("installDir")).
                validate(errorList, "Installation directory");
		}

		return (String[] )errorList.toArray(new String[0]);
	}


    /* (non-Javadoc)
     * @see com.sap.inst.lib.app.BaseApp#startAppJob()
     */
    /** {@inheritDoc} */
    protected void startAppJob() throws IOException {
        // The same "/"-prefixed names that verifySystemResources checked are resolved here to URLs
        // and handed to the chosen task.
        URL configFile = this.getClass().getResource("/" + getConfigFilename());
        URL diagramXslFile = this.getClass().getResource("/" + getDiagramXslFilename());
        // At most one branch runs. If both mode options are set, or neither is, isExport and
        // isImport are both false and no task is started.
        if (isExport()) {
            new ExportTask(configFile, diagramXslFile).run();
        } else if (isImport()) {
            new ImportTask(configFile, diagramXslFile).run();
        }
    }


    /**
     * <p>isExport.</p>
     *
     * @return a {@link boolean} object.
     */
    private boolean isExport() {
        // True only for -export without -import, which keeps the two modes mutually exclusive.
        return containsOption("export") && !containsOption("import");
    }


    /**
     * <p>isImport.</p>
     *
     * @return a {@link boolean} object.
     */
    private boolean isImport() {
        return containsOption("import") && !containsOption("export");
    }




	/**
     * <p>main.</p>
     *
     * @param args an array of {@link java.lang.String} objects.
     */
    public static void main(String[] args) {
        // doMain, inherited from CommandLineApp, receives the raw arguments and drives the hooks
        // above.
        new TimeAnalyzer().doMain(args);
    }
}
