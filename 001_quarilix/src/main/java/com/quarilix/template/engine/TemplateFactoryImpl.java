/*
 * Builds structured and valued templates and gives each one the manager last passed to setManager.
 * If setManager was never called, each template gets a null manager. Replacing the manager later
 * only affects templates created after that call.
 */
package com.quarilix.template.engine;

/**
 * Implementation of the TemplateFactory interface.
 */
class TemplateFactoryImpl implements TemplateFactory {

	private NdTemplateManager manager;

	TemplateFactoryImpl() { }

	/*
	 * @see com.quarilix.template.engine.TemplateFactory#setManager(com.quarilix.template.engine.NdTemplateManager)
	 */
	public void setManager(NdTemplateManager manager) {
		this.manager = manager;
	}

	/*
	 * @see com.quarilix.template.engine.TemplateFactory#createStructuredTemplate(String)
	 */
	public NdStructuredTemplate createStructuredTemplate(String name) {
		// The interface's id argument arrives here as the template's name.
		NdStructuredTemplate rVal = new NdStructuredTemplate(name);
		rVal.setManager(manager);
		return rVal;
	}

	/*
	 * @see com.quarilix.template.engine.TemplateFactory#createValuedTemplate(String)
	 */
	public NdValuedTemplate createValuedTemplate(String name) {
		NdValuedTemplate rVal = new NdValuedTemplate(name);
		rVal.setManager(manager);
		return rVal;
	}

}
