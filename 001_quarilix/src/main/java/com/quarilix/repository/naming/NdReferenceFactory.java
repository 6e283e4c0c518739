package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplate;

/**
 *  NdReferenceFactory is used to create various reference
 *  types from supplied locations and template/instantiation objects.
 *
 * @see NdReference
 */
public interface  NdReferenceFactory
{
	/**
	 *  Create a reference from a string reference.
	 *
	 *  @param reference String reference mapping to an item.
	 *  @return Reference object extracted from the provided string reference.
	 */
	NdRepositoryItemReference createRepositoryItemReference(String reference);

	/**
	 *  Create a reference for a location.
	 *
	 *  @param location Location for which a reference will be created.
	 *  @param repository The source repository of the location.
	 *  @return Reference object extracted from the provided location.
	 */
	NdRepositoryItemReference createRepositoryItemReference(NdLocation location, NdRepository repository)
		throws NdRepositoryException;

	/**
	 *  Create a reference from the provided template.
	 *
	 *  @param template Template from which a reference will be extracted.
	 *  @return Reference to the provided template.
	 */
	NdRepositoryItemReference createReferenceForTemplate(NdTemplate template);

	/**
	 *  Create a reference from the provided instantiation.
	 *
	 *  @param instantiation Instantiation from which a reference will be extracted.
	 *  @return Reference to the provided instantiation.
	 */
	NdRepositoryItemReference createReferenceForInstantiation(NdInstantiation instantiation);

	/**
	 *  Create a reference bound to a parameter.
	 *
	 *  @param parameter Name of a user provided parameter for binding.
	 */
	NdParameterReference createParameterReference(String parameter);

	/**
	 *  Get the reference resolver of this factory.
	 *
	 *  @return Reference resolver.
	 */
	NdReferenceResolver getReferenceResolver();
}
