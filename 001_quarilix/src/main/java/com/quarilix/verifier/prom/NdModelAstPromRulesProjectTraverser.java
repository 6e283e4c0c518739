/*
 * Builds control-flow graphs and bound expression types for a rules project by walking its AST
 * recursively. traverse sets up the accessor, flow-graph builder, naming-scope builder and
 * variable binder, then wraps the project in a synthetic node and visits its elements in two
 * passes. For each node, a delegate chosen by the node's token id does the work in a fixed order:
 * it collects the node's children, enters the naming and branching scopes, recurses into the
 * children, closes the branching scope into a graph, and binds a variable whose type is stored on
 * the node. The project's results are then merged so that graphs of a few token kinds form one
 * sequential graph placed first, and the merged array is kept for getTopLevelFlowGraphs.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdStaticAnalyzer;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdUnsupportedVerifierException;
import com.quarilix.verifier.NdVerifier;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfa.NdFlowContextImpl;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdControlFlowGraphImpl;
import com.quarilix.verifier.cfg.NdStateVertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This is the actual implementation of the semantic analyzer, or verifier
 * It traverses the AST and tries to determine control flow and variable 
 * evaluations, checking for type errors in sequences.
 */

public class NdModelAstPromRulesProjectTraverser
	implements NdStateTraverserPromSymbolTable, NdStaticAnalyzer, NdVerifierComponent
{
	public static final NdAnomalyType SEMANTIC_ERROR_ANOMALY = NdModelErrorMessage.ANOMALY;
	
	public static final String COMPONENT_ID = "SemanticAnalyzer";
	
	public static final NdAnomalyType[] SUPPORTED_ANOMALIES = new NdAnomalyType[] 
	{ 
	   SEMANTIC_ERROR_ANOMALY,
	};
	
	/**
	 * Shared empty result used when a node has no children, so the copying loops run zero times
	 * instead of handling null.
	 */
	private static final GraphVariablePair[] noResults = new GraphVariablePair[] {};
	
	/**
	 * Static, so it is shared by every traverser; each traverse call replaces it.
	 */
	private static NdModelAstPromFlowGraphBuilderVisitor flowGraphBuilder;
	/**
	 * Graphs from the most recent traverse; null before the first call.
	 */
	private NdControlFlowGraph[] topLevelGraphs;
	private NdVerificationAdvisorContextImpl projectContext;
	private NdModelAstPromAccessorVisitor accessor;
	private NdModelAstPromNamingScopeBuilder namingScopeBuilder;
	private NdModelVariableBinder variableBinder;
	
	/**
	 * Pairs a node's graph with the variable bound for its value; the variable is null when the
	 * delegate binds none.
	 */
	private class GraphVariablePair
	{
		NdControlFlowGraph graph;
		NdModelVariable variable;
		
		GraphVariablePair(NdControlFlowGraph graph, NdModelVariable variable)
		{
			this.graph = graph;
			this.variable = variable;
		}
	}
	
	/**
	 * Recursive post-order build for one node: children are fully built before the node's own
	 * graph is closed and its variable bound, because both steps consume the children's results.
	 */
	private GraphVariablePair buildNodeGraph(NdFlowContext context, NdPromAstNode node, NdVerifierCallback callback)
		throws NdModelAstException
	{
		NdControlFlowGraph result;
	
		// Node ids must be valid indexes into the delegate table.
		NdModelAstPromAccessorDelegateArray.AccessorDelegate callbackHandler = NdModelAstPromAccessorDelegateArray.handlers[node.getId()];
	
		NdPromAstNode[] elements = callbackHandler.collectElements(accessor, projectContext, node, callback);
		NdBaseObject.advAssertNonNull(elements);
		if (elements.length > 0)
		{
			node.setElements(elements);
			// Children without their own naming scope inherit the parent's before recursion, so
			// name resolution inside them sees the enclosing scope.
			for (int i = 0; i < elements.length; i++)
				if (elements[i].getNamingScope() == null)
					elements[i].setNamingScope(node.getNamingScope());
		}
			
		// The scope returned here is handed to bindVariable once the children are done.
		NdModelVariable localScope = callbackHandler.enterNamingScope
			(namingScopeBuilder, projectContext, node, context, callback);		

		callbackHandler.enterBranchingScope(flowGraphBuilder, node, context);

		GraphVariablePair[] nodePairs = noResults;
		
		if ((elements != null) && (elements.length > 0))
		{
			nodePairs = new GraphVariablePair[elements.length];
			int count = 0;
			for (int i = 0; i < elements.length;  ++i)
			{
				try
				{
					NdBaseObject.advAssertNonNull(elements[i]);
					nodePairs[count] = buildNodeGraph(context, elements[i], callback);
					++count;
				}
				catch
					(NdModelAstException rethrow)
				{
					// The delegate decides whether a failing child is skipped; a skipped child
					// fills no slot, so count falls behind i.
					if (!callbackHandler.continueAfterElementError(accessor, node, elements, i, callback))
						throw rethrow;
				}
			}
		
			// Trims unused slots, e.g. 4 children with one skipped gives count 3 and a 3-element
			// array, so no null pair reaches the loops below.
			if (count < elements.length)
			{
				GraphVariablePair[] newArray = new GraphVariablePair[count];
				System.arraycopy(nodePairs, 0, newArray, 0, count);
				nodePairs = newArray;
			}
		}

		// Parallel arrays: index i of both comes from the same child.
		NdControlFlowGraph[] intermediateGraphs = new NdControlFlowGraph[nodePairs.length];
		NdModelVariable[] intermediateVariables = new NdModelVariable[nodePairs.length];
		
		for (int i = 0; i < nodePairs.length; ++i)
		{
			intermediateGraphs[i] = nodePairs[i].graph;
			intermediateVariables[i] = nodePairs[i].variable;
		}
			
		// Closing the branching scope turns the children's graphs into this node's graph.
		result = callbackHandler.leaveBranchingScope(flowGraphBuilder, node, context, intermediateGraphs);
		
		NdStateVertex compound = node.getFlowGraphVertex();
		
		final NdModelVariable evalType = callbackHandler.bindVariable
			(variableBinder, compound, node, localScope, intermediateVariables, callback);
		
		// The expression type is recorded only when a variable was bound.
		if (evalType != null)
			node.setExpressionType(evalType.getType());
		
		return new GraphVariablePair(result, evalType);
	}
	
	private NdControlFlowGraph[] buildProjectGraphs(NdPromRulesProject project, Set acceptRules, NdVerifierCallback callback)
		throws NdModelAstException
	{
		// The synthetic project node uses token id 95 for both its delegate and its node, so the
		// two must stay in step.
		NdModelAstPromAccessorDelegateArray.AccessorDelegate callbackHandler = NdModelAstPromAccessorDelegateArray.handlers[95];
		
		NdPromAstNode projectNode = new NdPromAstNode(95, project, "project '" + projectContext.getProjectName() + "'");
		// Until the second pass sets per-element containers, callback messages are attributed to
		// the project node.
		callback.setContainer(projectNode, projectNode.getDisplayName());
		
		NdFlowContext context = new NdFlowContextImpl(projectContext);

		NdPromAstNode[] elements = callbackHandler.collectElements(accessor, projectContext, projectNode, callback);
		projectNode.setElements(elements);
		
		callbackHandler.enterNamingScope
			(namingScopeBuilder, projectContext, projectNode, context, callback);		

		callbackHandler.enterBranchingScope(flowGraphBuilder, projectNode, context);

		NdModelVariable evalType = null;
		
		// Sized for all elements; both passes fill it through the same count, so the pass order
		// decides the order of graphs.
		GraphVariablePair[] nodePairs = new GraphVariablePair[elements.length];
		
		if ((elements != null) && (elements.length > 0))
		{
			int count = 0;
			// first pass: definition elements, reported under the project container
			for (int i = 0; i < elements.length;  ++i)
			{
				NdBaseObject.advAssertNonNull(elements[i]);
				// Elements with these ids are built before any other element, whatever their
				// position in the list.
				switch 
					(elements[i].getId())
				{
					case 9:
					case 13:
					case 14:
					case 19:
					case 20:
						// Re-set before each element so messages stay attributed to the project
						// even if the callback's container changed meanwhile.
						callback.setContainer(projectNode, projectNode.getDisplayName());
					
						try
						{
							nodePairs[count] = buildNodeGraph(context, elements[i], callback);
							++count;
						}
						catch
							(NdModelAstException rethrow)
						{
							if (!callbackHandler.continueAfterElementError
								(accessor, projectNode, elements, i, callback))
								throw rethrow;
						}
						catch
							(Throwable rethrow)
						{
							throw new NdWrappedRuntimeException(new NdModelAstException(elements[i], rethrow));
						};
						
						break;
				}
			}
			
			// second pass: all remaining elements, each as its own container
			for (int i = 0; i < elements.length;  ++i)
			{
				NdBaseObject.advAssertNonNull(elements[i]);
				switch 
					(elements[i].getId())
				{
					case 9:
					case 13:
					case 14:
					case 19:
					case 20:
						break;
						
					default:
						callback.setContainer(elements[i], elements[i].getDisplayName());
						
						// A null set leaves muting unchanged; otherwise elements whose source node
						// is not in the set are still built, only with the callback muted.
						if (acceptRules != null)
							callback.setMuted(!acceptRules.contains(elements[i].getSourceAstNode()));
							
						try
						{
							nodePairs[count] = buildNodeGraph(context, elements[i], callback);
							++count;
						}
						catch
							(NdModelAstException rethrow)
						{
							if (!callbackHandler.continueAfterElementError
								(accessor, projectNode, elements, i, callback))
								throw rethrow;
						}					
						catch
							(Throwable rethrow)
						{
							throw new NdWrappedRuntimeException(new NdModelAstException(elements[i], rethrow));
						};
						
						break;
				}
			}
		
			if (count < elements.length)
			{
				GraphVariablePair[] newArray = new GraphVariablePair[count];
				System.arraycopy(nodePairs, 0, newArray, 0, count);
				nodePairs = newArray;
			}
		}
		else
			nodePairs = noResults;
			
		NdControlFlowGraph[] intermediateGraphs = new NdControlFlowGraph[nodePairs.length];
		
		for (int i = 0; i < nodePairs.length; ++i)
			intermediateGraphs[i] = nodePairs[i].graph;
			
		// Must run before the branching scope is closed below, since combineGraphs may read
		// context.getBranchingScope().
		NdControlFlowGraph[] resultGraph = combineGraphs(context, projectNode, intermediateGraphs);

		context.leaveBranchingScope();
		// Clears muting so the last element's mute state does not leak into later use of the
		// callback.
		callback.setMuted(false);
		
		return resultGraph;
	}
	
	/**
	 * Ids 9, 13, 19 and 20 are chained in order into the first such graph, which is modified in
	 * place; other ids, including 14, stay separate. Example: ids [9, 30, 13] give [graph 9 with
	 * 13 appended, graph 30].
	 */
	private NdControlFlowGraph[] combineGraphs(NdFlowContext context, NdPromAstNode node, NdControlFlowGraph[] intermediateGraphs)
	{
		List graphList = new ArrayList();
		NdControlFlowGraph singleGraph = null;
		
		for (int i = 0; i < intermediateGraphs.length; ++i)
		{
			// these token kinds are merged into one sequential graph
			switch (intermediateGraphs[i].getAstTokenId())
			{
				case 9:
				case 13:
				case 19:
				case 20:
					if (singleGraph == null)
						singleGraph = intermediateGraphs[i];
					else
						singleGraph.appendSequence(intermediateGraphs[i]);
					break;
					
				default:
					graphList.add(intermediateGraphs[i]);
					break;
			}
		}
		
		// With nothing to merge, an empty graph is created for the project node, so the result
		// always has at least one graph, at index 0.
		if (singleGraph == null)
			singleGraph = new NdControlFlowGraphImpl
				(node.getNamingScope(), context.getBranchingScope(), node);
		else
			singleGraph.setAstToken(node);
			
		// The project node is appended as the final state of the merged graph.
		singleGraph.appendState(node);

		// put single graph at the beginning
		graphList.add(0,singleGraph);

		
		return (NdControlFlowGraph[])graphList.toArray(new NdControlFlowGraph[graphList.size()]);
	} 
	
	/**
	 * Traverses without a rule filter, so no element is muted.
	 */
	public void traverse(NdVerificationAdvisorContextImpl project, NdVerifierCallback callback)
		throws NdModelAstException
	{
		this.traverse(project, null, callback);
	}
		
	/**
	 * Must run before the getters below; projectContext is assigned before the flow-graph builder
	 * is constructed from it.
	 */
	public void traverse(NdVerificationAdvisorContextImpl project, Set acceptRules, NdVerifierCallback callback)
		throws NdModelAstException
	{
		NdPromRulesProject promProject = project.getProject();
		this.accessor = new NdModelAstPromAccessor(promProject);
		this.projectContext = project;
		this.flowGraphBuilder = new NdModelAstPromFlowGraphBuilder(this.projectContext);
		this.namingScopeBuilder = new NdModelAstPromNamingScopeBuilder();
		this.variableBinder = new NdModelVariableBinder(project);
		
		this.topLevelGraphs = buildProjectGraphs(promProject, acceptRules, callback);	
	}
	
	/**
	 * Null until traverse has run.
	 */
	public NdVerificationContext getProjectContext()
	{
		return this.projectContext;
	}
	
	public String getComponentName()
	{
		return COMPONENT_ID;
	}
	
	/**
	 * Takes no sub-components: every add throws.
	 */
	public void add(NdVerifierComponent component)
		throws NdIncompatibleComponentsException
	{
		throw new NdIncompatibleComponentsException(getComponentName(), component.getComponentName());
	}

	/**
	 * Verifiers passed here are ignored.
	 */
	public void addVerifier
		(NdVerifier verifier)
		throws
			NdUnsupportedVerifierException
	{
		;
	}

	
	public String getName()
	{
		return COMPONENT_ID;
	}
	
	public NdStrategy getStrategy()
	{
		return null;
	}
	
	public NdAnomalyType[] getSupportedAnomalies()
	{
		return null;
	}
	
	
	public NdStaticVerifierParameter[] getSupportedParameters()
	{
		return null;
	}
	
	public NdControlFlowGraph[] getTopLevelFlowGraphs()
	{
		return this.topLevelGraphs;
	}
	
	/**
	 * Delegates to the project context, so it requires a prior traverse.
	 */
	public Set getFunctionals()
	{
		return this.projectContext.getFunctionals();
	}

	public Set getVerifiableProjectEntities()
	{
		return this.projectContext.getTopLevelEntities();
	}
	
}
