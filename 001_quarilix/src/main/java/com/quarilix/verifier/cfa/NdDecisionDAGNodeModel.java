/*
 * Node of a decision DAG that is also a branch annotation, exposing a label, a name, a condition
 * and its input nodes.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.predicate.NdTopLevelPredicate;

public interface 
    NdDecisionDAGNodeModel
extends
    NdBranchAnnotation
{
    public String                       getLabel();
    public String                       getName();
    public NdTopLevelPredicate          getCondition();
    public NdDecisionDAGNodeModel[]     getInputNodes();
}
