package com.quarilix.repository.naming;

import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;

/**
 *  Reference objects used to resolve templates.
 *
 *@see NdTemplateManager
 */
public interface NdRepositoryItemReference extends NdReference
{
	/**
	 *  Look up the template this reference points to.
	 *
	 *  @param manager The requested manager for the context of the operation.
	 *  @return Resolved template extracted from the supplied reference.
	 */
	NdTemplate lookupTemplate(NdTemplateManager manager)
		throws NdInvalidTemplateException, NdTemplateException;

	/**
	 *  Look up the template this reference points to, in the context of a template.
	 *
	 *  @param template The requested template for the context of the operation.
	 *  @return Resolved template extracted from the supplied reference.
	 */
	NdTemplate lookupTemplate(NdTemplate template)
		throws NdInvalidTemplateException, NdTemplateException;

	/**
	 *  Determine the reference to use for persisting a template reference.
	 *
	 *  @param parent The potential parent of the provided argument.
	 *  @param child The potential child of the provided argument.
	 *  @return Best reference to use for persistence of a template reference.
	 */
	NdRepositoryItemReference determineTemplateReference(NdTemplate parent, NdTemplate child);

	/**
	 *  Get the global reference for this item reference.
	 *
	 *  @return Global reference for this item reference.
	 */
	NdRepositoryItemReference getGlobalItemReference();
}
