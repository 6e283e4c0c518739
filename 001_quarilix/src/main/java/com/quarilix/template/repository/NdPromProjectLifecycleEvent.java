/*
 * An event for one step in a project's lifecycle, holding a type code and the affected project;
 * the event source is kept separate from the project.
 */
package com.quarilix.template.repository;

import java.util.EventObject;

public class NdPromProjectLifecycleEvent extends EventObject {

	/**
	 * The type codes run from 1 to 6. The constructor stores any int it is given without checking
	 * it.
	 */
	public static final int TYPE_PROJECT_CREATED           = 1;
	public static final int TYPE_PROJECT_OPENED            = 2;
	public static final int TYPE_PROJECT_PRE_DISPOSE	   = 3;
	public static final int TYPE_PROJECT_DISPOSED          = 4; 
	public static final int TYPE_PROJECT_SAVED			   = 5; 
	public static final int TYPE_PROJECT_PREPARE_TO_REPLACE = 6;
	
	private final int type;
	private final NdPromProject project;

	public NdPromProjectLifecycleEvent(Object source, int type, NdPromProject project) {
		super(source);
		this.type = type;
		this.project = project;
	}

	public int getType() {
		return type;
	}
	
	public NdPromProject getProject() {
		return project;
	}
	
}
