/*
 * Supplies the scheduling rule for modifying an entry and runs a task under such a rule.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdSchedulingRule;

public interface NdPromOperationManager {

	public NdSchedulingRule modifyRule(NdPromEntry promEntry);

	public void run(NdPromRunnable promRunnable, NdSchedulingRule schedulingRule) throws NdRomException;
	
}
