package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Element that is part of a Smart Forms rule
 */
public interface NdPromSmartFormsRuleElement extends Cloneable
{
	/**
	 * Parameter reference of the entity management properties.
	 */
	String ENTITY_MANAGEMENT_PROPERTIES_PARAMETER_REFERENCE = "__ENTITY_PROPERTIES__VH__";

	/**
	 * @return the instantiation element of this rule element
	 */
	NdInstantiationElement getInstance();
	
	/**
	 * Object.clone is protected, so it is redeclared here to be callable through the interface.
	 */
	Object clone();
}
