/*
 * Contract for a named ruleset: an ordered set of rules plus variables, parameters and a document
 * type, run under an execution mode. Rules can be added, inserted at an index, looked up or
 * removed by name, and created either empty through createNewRule or from an instantiation element
 * through insertRuleObjectAt. Variables and parameters follow the same create, add and
 * remove-by-name pattern, and each removal returns a boolean.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

public interface NdPromSmartFormsRuleset extends NdPromSmartFormsRuleElement, NdPromEntity,
		NdPromNamed
{
	/**
	 * The two named execution-mode values; setExecutionMode takes a plain String, so the type does
	 * not restrict it to these.
	 */
	String NORMAL_MODE = "RUN_ALL";
	String EXCLUSIVE_MODE = "BREAK_ON_FIRST";

	String getName();

	void setName(String name);

	String getComment();

	void setComment(String comment);

	String getExecutionMode();

	void setExecutionMode(String executionMode);

	NdPromSmartFormsRule[] getRules();
	
	NdPromSmartFormsRule[] getRules(boolean isCertification);

	void setRules(NdPromSmartFormsRule[] rules);

	boolean removeRule(String ruleName);

	NdPromSmartFormsRule getRule(String ruleName);

	void addRule(NdPromSmartFormsRule rule);
	
	void insertRuleAt(NdPromSmartFormsRule rule, int ruleIndex);

	NdPromSmartFormsRule insertRuleObjectAt(NdInstantiationElement instantiation,
				int ruleIndex);

	NdPromSmartFormsRule createNewRule();

	NdPromSmartFormsRulesetVariable[] getVariables();

	void setVariables(NdPromSmartFormsRulesetVariable[] variables);

	void addVariable(NdPromSmartFormsRulesetVariable variable);

	boolean removeVariable(String variableName);

	NdPromSmartFormsRulesetVariable createVariable();

	NdPromSmartFormsRulesetDocumentType getDocumentType();

	void setDocumentType(NdPromSmartFormsRulesetDocumentType documentType);

	NdPromSmartFormsRulesetParameter[] getParameters();

	void setParameters(NdPromSmartFormsRulesetParameter[] parameters);

	void addParameter(NdPromSmartFormsRulesetParameter parameter);

	boolean removeParameter(String parameterName);

	NdPromSmartFormsRulesetParameter createParameter();

	Object clone();

	Object getDocumentTypeString();

	Object getVariablesString();
	
	String getUniqueId();

}
