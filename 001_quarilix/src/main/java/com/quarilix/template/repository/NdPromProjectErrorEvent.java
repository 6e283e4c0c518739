/*
 * A project error event whose source is the project, carrying an error type code and the
 * NdRomException behind it for project error listeners.
 */
package com.quarilix.template.repository;

import java.util.EventObject;

public class NdPromProjectErrorEvent extends EventObject {

	/**
	 * The type codes run from 0 to 11. getErrorType returns whatever was passed to the
	 * constructor, which does not check it against this range.
	 */
	public static final int MISCELLANEOUS         			     = 0;  
	public static final int EXTERNAL_BOM_MERGE    			     = 1;
	public static final int EXTRACTING_BOM_ENTITIES			     = 2;
	public static final int RESOURCE_GENERATION   			     = 3;
	public static final int SRL_CLASS_INHERITANCE 			     = 4;
	public static final int SRL_SUPERCLASS_MISMATCH			     = 5;
	public static final int SRL_PROPERTY_MISMATCH               = 6;
	public static final int ENTITY_CONTENT_EXTRACTION		     = 7;
	public static final int RESOLVED_ENTITY_CONTENT                      = 8;
	public static final int DUPLICATE_GUIDS_IN_PROJECT		     = 9;
	public static final int INVALID_DIRECTORY			     = 10;
	public static final int INVALID_SUB_PROJECT			     = 11;
	private int errorType;
	private NdRomException error;
	
	/**
	 * The project becomes the event source that getSource returns.
	 */
	public NdPromProjectErrorEvent(NdPromProject project, int errorType, NdRomException error) {
		super(project);
		this.errorType = errorType;
		this.error = error;
	}
	
	public int getErrorType() {
		return errorType;
	}

	public NdRomException getError() {
		return error;
	}
	
	
}
