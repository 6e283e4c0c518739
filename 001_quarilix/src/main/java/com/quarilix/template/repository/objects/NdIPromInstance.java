package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

/**
 * An instantiation that also exposes its repository item, its project and its management
 * properties.
 */
public interface NdIPromInstance extends NdIInstantiation {

    /**
     * Method returns management properties that are attached to this instance
     *
     * @return instance management properties
     * @throws NdRomException thrown if there was error while trying to return management properties
     */
    NdInstantiation getInstanceManagementProperties() throws NdRomException;

    NdPromItem getItem();

    NdPromProject getProject();
}
