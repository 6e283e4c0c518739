package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Describes a shared API for model decision dags.
 */
public interface NdModelDecisionDAGNode extends NdPromEntityNode
{
    /**
     * Return the node's type.
     * 
     * @return the node's type
     */
    public int getType();
    
    /**
     * @return name qualifying this node
     */
    public String getName();
    
    /**
     * @return parent instances
     */
    public NdModelDecisionDAGNode[] getParentNodes();
    
    /**
     * @return child instances
     */
    public NdModelDecisionDAGNode[] getChildNodes();
}
