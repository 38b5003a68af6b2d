package com.sap.inst.jmigmon.exception;

/**
 * This class defines the status file creation exception, which can occur during creation process. 
 * Overriding abstract exception type ensures distinguish the context of exception in
 * higher layers of program logic.
 * 
 *  
 */
public class JStatusFileCreationException extends JCopyException {

	/**
	 * Default constructor.
	 */
	public JStatusFileCreationException() {
		super();
	}
	
	/**
	 * @param message the pre-defined error message 
	 */
	public JStatusFileCreationException(String message) {
		// MigrationTask.updateStatus throws this with a message only, when the signal file cannot
		// be created. By then the task's new status has already been set.
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileCreationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
