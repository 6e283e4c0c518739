/*
 * Declares a rule action: a named element with a list of arguments, a list of targets, a factory
 * for new arguments and a public clone.
 */
package com.quarilix.template.repository.objects.smartforms;

import java.util.List;

public interface NdPromSmartFormsAction extends NdPromSmartFormsRuleElement {
	public String getName();

	public void setName(String name);

	public List getArguments();

	public void setArguments(NdPromSmartFormsArgument[] arguments);

	public void addArgument(NdPromSmartFormsArgument argument);

	public NdPromSmartFormsArgument createArgument();

	public List getTargets();

	public Object clone();
}
