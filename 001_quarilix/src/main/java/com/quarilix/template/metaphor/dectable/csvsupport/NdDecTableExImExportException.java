package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * Throw this to signify that something has gone wrong with the Export process.
 *
 */
public class NdDecTableExImExportException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it. The CSV target's catch-all handler reports it.
	 */
	public NdDecTableExImExportException(String message) {
		super(message);
	}
	
	public NdDecTableExImExportException(){
		
	}
}
