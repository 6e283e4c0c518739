/*
 * Base class for changes to a project entry that run through the project's operation manager under
 * a scheduling rule. Subclasses implement execute, and run turns any RuntimeException, whether
 * thrown inside or around it, into an NdRomException.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdSchedulingRule;

public abstract class NdPromModifyOperation  {
  
	private NdPromOperationManager operationManager;
	private NdSchedulingRule schedulingRule;
	private NdPromEntry promEntry;
	
	/**
	 * Call this before run, because it sets the manager and the rule that run depends on; both
	 * come from the entry's project connection context.
	 */
	protected void setPromEntry(NdPromEntry entry) {
		promEntry = entry;
		operationManager = getOperationManager(promEntry);
		schedulingRule = getOperationManager(entry).modifyRule(promEntry);
	}
	public NdPromEntry getPromEntry() {
		return promEntry;
	}
	
	private static NdPromOperationManager getOperationManager(NdPromEntry entry) {
		return entry.getProject().getRomConnectionContext().getPromOperationManager();
	}

	protected abstract void execute() throws NdRomException;

	public void run() throws NdRomException {
		try {
			operationManager.run(new NdPromRunnable() {
				public void run() throws NdRomException {
					try {
						NdPromModifyOperation.this.execute();
					} catch (RuntimeException e) {
						throw new NdRomException(e);
					}
				}
			}, schedulingRule);
		} catch (RuntimeException e) {
			throw new NdRomException(e);
		}
		
	}

	
}
