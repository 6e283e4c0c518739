/*
 * Wraps an existing project as a published target context; each call for the connection context
 * asks that project for its ROM connection context.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;

public class NdExistingTargetContext extends NdAbstractPromPublishedTargetContext {

	private NdPromProject project;

	public NdExistingTargetContext(NdPromProject project) {
		this.project = project;
	}

	public NdPromProject getProject() {
		return project;
	}

	public NdRomConnectionContext getConnectionContext() {
		return project.getRomConnectionContext();
	}

}
