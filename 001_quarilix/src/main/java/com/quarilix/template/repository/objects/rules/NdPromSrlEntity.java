/*
 * Read side of an SRL entity: combines the visitable-node, entity, naming and text contracts and
 * adds a getter for the comment.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromTextCapable;

public interface NdPromSrlEntity extends NdPromSrlEntityNode, NdPromEntity, NdPromNamed,
    NdPromTextCapable {

  public String getComment();

}
