package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;
import com.quarilix.template.repository.query.NdPromQueriable;

/**
 * Represents an external or Srl type referenced within a Prom project.
 * <p/>
 *         
 * This represents proxy external and Srl class/type descriptors.
 */
public interface NdPromClass extends NdExternalClass, NdPromNamed, NdPromQueriable, NdPromGroupItem, NdPromSrlProjectItem {

    /**
     * Gives access to the Srl content behind this type; with the initializer below it ties the
     * type descriptor to its Srl definition.
     */
    NdPromSrlEntityContent getAssociatedContent();

    NdPromSrlInitializer getSrlInitializer();
}
