/*
 * A tree of entity nodes, where each node gives its parent and its child array.
 */
package com.quarilix.template.repository.objects;

public interface NdPromEntityNode {
    public NdPromEntityNode getParent();

    public NdPromEntityNode [] getChildren();
}
