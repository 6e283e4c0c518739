package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;

/**
 * An interface that allow symbolic parameter references (e.g. {0}, {1::5}) that identify
 * parameters in the authoring paradigm to be identified in the underlying data model.
 * From the perspective of this interface, however, nothing is known about the authoring
 * paradigm other than the fact that it uses integer references to parameters.  Generally,
 * the parameter security and identifer uniqueness model, while not necessarily guaranteed 
 * by the implementation, is the responsibility of the groups of parameter/attribute/columns 
 * associated with a given query/operation.  It is up to you to provide a model that
 * is consistent and easy to understand.
 */
public interface NdProvidesTemplateReference extends NdTemplateValueProvider {

    /**
     * Looks up the parameter associated with a template reference.
     * @param context the context information for the lookup
     * @param ref a reference that, circumstantially, can be associated to a parameter in the schema
     * @return the new parameter definition if the lookup was successful; null otherwise
     */
    public NdAbstractParameter lookupParameter(NdProviderContext context, NdParameterReference ref)
        throws NdTemplateException;
        
}
