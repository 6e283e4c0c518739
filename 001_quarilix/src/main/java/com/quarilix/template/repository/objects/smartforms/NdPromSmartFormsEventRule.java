/*
 * Extends a fixed rule with an error message, an effective date range, and a flag reporting
 * whether dates are set.
 */
package com.quarilix.template.repository.objects.smartforms;

import java.util.Date;

public interface NdPromSmartFormsEventRule extends NdPromSmartFormsFixedRule {
	public String getErrorMessage();

	public boolean getDatesSetFlag();

	public Date getEffectiveDateFrom();

	public Date getEffectiveDateTo();

}
