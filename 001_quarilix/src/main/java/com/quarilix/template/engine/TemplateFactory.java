package com.quarilix.template.engine;

/**
 * Factory for creating templates.
 */
public interface TemplateFactory {
	
	/**
	 * Set the template manager that the template to be created must belong to.
	 */
	public void setManager (NdTemplateManager manager);

 	/**
	 * Create a structured template.
	 */
	public NdStructuredTemplate createStructuredTemplate (String id);
	
	/**
	 * Create a valued template.
	 */
	public NdValuedTemplate createValuedTemplate (String name);

}
