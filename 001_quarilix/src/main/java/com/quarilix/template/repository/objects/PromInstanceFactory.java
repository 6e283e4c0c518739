/*
 * Makes the template engine create NdPromInstance objects, each tied to the project given at
 * construction and built from the item id and repository reference it is called with.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.InstantiationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromProject;

public class PromInstanceFactory implements InstantiationFactory {
    private NdPromProject project;

    public PromInstanceFactory(NdPromProject project) {
        this.project = project;
    }

    public NdInstantiation createInstantiation(String itemId, NdRepositoryItemReference itemRef) {
        return new NdPromInstance(project, itemId, itemRef);
    }
}
