package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.util.NdBaseObject;

/**
 * Describes a Srl instantiations assignment statement node.
 */
public class NdModelSrlInstantiationAssignmentStatement implements
NdPromEntityNode
{
    /**
     * The no-children constant.
     */
    private static final NdPromEntityNode[] NO_CHILDREN =
        new NdPromEntityNode[0];
    /**
     * The instantiation reference.
     */
    private final NdPromEntityNode instantiation;

    /**
     * Constructor.
     * @param instantiation the instantiation assignment
     */
    public NdModelSrlInstantiationAssignmentStatement(
        final NdPromSrlInstantiationAssignment instantiation)
    {
        // A null instantiation is rejected here, so getParent never returns null.
        NdBaseObject.advAssertNonNull(instantiation);
        this.instantiation = instantiation;
    }

    /**
     * @return the instantiation
     */
    public NdPromSrlInstantiationAssignment getInstantiation()
    {
        return (NdPromSrlInstantiationAssignment)this.instantiation;
    }

    /**
     * @see NdPromEntityNode#getChildren()
     */
    public NdPromEntityNode[] getChildren()
    {
        // This node is a leaf. Every call returns the same shared empty array.
        return NO_CHILDREN;
    }

    /**
     * @see NdPromEntityNode#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // The wrapped instantiation itself is the parent, not its parent, so this statement hangs
        // below it as a leaf.
        return this.instantiation;
    }
}
