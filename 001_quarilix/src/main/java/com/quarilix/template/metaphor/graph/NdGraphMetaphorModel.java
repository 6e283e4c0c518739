package com.quarilix.template.metaphor.graph;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;

import java.util.List;

/**
 * Metaphor model that exposes its content as a graph of DAG nodes.
 */
public interface NdGraphMetaphorModel extends NdMetaphorModel
{

    NdMetaphorInstanceModel getInstanceModel();

    NdDAGNode getRootNode();

    int getNodeSuccessorsCount( NdDAGNode node );

    int getNodePredecessorsCount( NdDAGNode node );

    /**
     * The index is a position in the node's successor list, from 0 to getNodeSuccessorsCount(node)
     * - 1. getNodePredecessor uses the predecessor list the same way.
     */
    NdDAGNode getNodeSuccessor( NdDAGNode node, int index );

    NdDAGNode getNodePredecessor( NdDAGNode node, int index );

    /**
     * Returns the successors of the given node.
     */
    List getNodeSuccessors( NdDAGNode node );

    String getNodeConditionLabel( NdDAGNode node );

    /**
     * The condition is rendered through the given engine, so rendering failures surface as
     * TemplateRenderException.
     */
    String getNodeConditionSrl( TemplateRenderer engine, NdDAGNode node )
        throws TemplateRenderException;

    /**
     * Writes the node's action text using the shared graph cache and the given content context,
     * and returns the writer holding it.
     */
    TextWriter genNodeActionSrl(
        MetaphorGraph cache, NdContentContainer context, NdDAGNode node )
        throws TemplateRenderException;

    /**
     * Returns a view of the DAG.
     */
    DagView getDAG( TemplateRenderer invoker )
        throws TemplateRenderException;

    /**
     * Return the DAG node that correspond to the input dom element specified.
     * @param element Input dom element specified
     * @return The DAG node that correspond to the input dom element specified
     */
    NdDAGNode findNode(NdInstantiationElement element)
        throws GraphModelException;

    /**
     * Picks the execution mode for this model, given fallback options.
     */
    String getEffectiveExecutionMode(NdExecutionModeOptions fallback);

    /**
     * Like the other declaration getters below, this renders through the invoker and passes its
     * rendering failures to the caller.
     */
    NdPromSrlParameterContent[] getFormalParameterDeclarations(TemplateRenderer invoker)
        throws TemplateRenderException;

    NdPromSrlVariableContent[] getLocalVariableDeclarations(TemplateRenderer invoker)
        throws TemplateRenderException;

    NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(TemplateRenderer invoker)
        throws TemplateRenderException;

    NdContentContainer[] getUserDefinedPatterns(TemplateRenderer invoker)
        throws TemplateRenderException;

    NdContentContainer[] getUserDefinedRules(TemplateRenderer invoker)
        throws TemplateRenderException;

    String getReturnTypeName();

}
