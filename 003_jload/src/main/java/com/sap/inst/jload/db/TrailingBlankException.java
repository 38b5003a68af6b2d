package com.sap.inst.jload.db;

import java.util.HashMap;

/** Trailing blank exception class. */
class TrailingBlankException extends IllegalValueException {

	private static final long serialVersionUID = 8247873447896533018L;
	private static final String errorText = "Trailing blanks in column ";

    public TrailingBlankException(String column) {
        super(errorText+column);
    }
    
    
    /** Trailing blanks can be handled when the removeTrailingBlanks SNAFU mode is set. */
    @Override
    public boolean snafu(HashMap<String,String> snafuMode){
    	if (snafuMode != null && snafuMode.get("removeTrailingBlanks") != null) 
    		return true;
    	else
    		return false;    	
    }
    
    
    
}
