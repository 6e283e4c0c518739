/*
 * Compares two instantiated templates of the table, tree, graph and ruleflow kinds on top of the
 * generic instantiation comparator. Static checks decide which instantiation elements take part,
 * so most "__ND_" parameters drop out while listed ones, node names and some graph and rule-name
 * parameters stay in. Ruleflow templates get a flow-level comparison in addition to the inherited
 * one, and decision-table case lists of layout 2 become a header-plus-action matrix compared row
 * by row through DiffTableComparator. findCompatibleDiffIndex pairs matrix rows for graph nodes,
 * tree nodes and table cases using two lazily built index caches that dispose clears.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.dectable.DecisionTableMetaphor;
import com.quarilix.template.metaphor.dectable.DecisionTableDescriptor;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowInstanceModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdTableComparator;
import com.quarilix.util.MatrixMarkers;
import com.quarilix.util.DiffTableComparator;

import java.util.Vector;

/**
 * A comparison process specialization that handles the proper comparison of the
 * instantiated metaphor types: table, tree, graph, ruleflow.
 */

public class NdPromQueryMetaphorComparator extends NdPromQueryInstantiationComparator {

	/**
	 * One shared filler object for matrix cells with no content; filler cells in both compared
	 * matrices hold this same instance, so they match each other under identity.
	 */
	private static final Object EMPTY_CELL_MARKER = new Object();
	
	/**
	 * Names that carry the "__ND_" prefix but that isInternalParameter still treats as visible;
	 * only the keys are read, the Boolean.TRUE values are never used.
	 */
	private static final NdHashMap VISIBLE_INTERNAL_PARAMS;
	static {
		VISIBLE_INTERNAL_PARAMS = new NdHashMap();
		VISIBLE_INTERNAL_PARAMS.put("__ND_PartialScoreVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_BaselineScoreVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_BinLabelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_UnexpectedVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_CharacteristicNameVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_CharacteristicLabelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_CharacteristicDescriptionVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_BindingDescriptionVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_ReasonCodeVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_ReasonCodeMessageVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_ScoredCharacteristicInitializersVH", Boolean.TRUE);
		//metaphor internals
		VISIBLE_INTERNAL_PARAMS.put("__ND_NodeLabelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_CurrentGroupVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_DecTreeLayoutVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_DecTreeNodeIncomingLinkLabelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_NodeLabelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_CurrentLevelVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_DecGraphLayoutVH", Boolean.TRUE);
		VISIBLE_INTERNAL_PARAMS.put("__ND_DecGraphNodeConditionLabelVH", Boolean.TRUE);
		
		
	}
	
	/**
	 * Parameter names that filterIncludedElements keeps even when isInstantiationIncluded rejects
	 * them; "__ND_NodeNameVH" is internal and unlisted, so without this set node names would be
	 * filtered out.
	 */
	private static final NdHashMap NODE_NAME_PARAMS;
	static {
		NODE_NAME_PARAMS = new NdHashMap();
		NODE_NAME_PARAMS.put("__ND_NodeNameVH", Boolean.TRUE);
		NODE_NAME_PARAMS.put("__ND_ParentNodeNameVH", Boolean.TRUE);
	}
	
	/**
	 * Predecessor-name parameters that isInstantiationIncluded re-admits when they sit inside a
	 * decision graph, although they count as internal.
	 */
	private static final NdHashMap PREDECESSOR_NAME_PARAMS;
	static {
		PREDECESSOR_NAME_PARAMS = new NdHashMap();
		PREDECESSOR_NAME_PARAMS.put("__ND_PredecessorNodeNameVH", Boolean.TRUE);
	}
	
	/**
	 * Incoming-link-label parameter name matched by isTreeIncomingLinkLabelParam.
	 */
	private static final NdHashMap INCOMING_LINK_LABEL_PARAMS;
	static {
		INCOMING_LINK_LABEL_PARAMS = new NdHashMap();
		INCOMING_LINK_LABEL_PARAMS.put("__ND_DecTreeNodeIncomingLinkLabelVH", Boolean.TRUE);
	}
	
	/**
	 * Condition-label parameter name; it is in the visible set, yet isInstantiationIncluded
	 * excludes it whenever the element sits inside a decision graph.
	 */
	private static final NdHashMap CONDITION_LABEL_PARAMS;
	static {
		CONDITION_LABEL_PARAMS = new NdHashMap();
		CONDITION_LABEL_PARAMS.put("__ND_DecGraphNodeConditionLabelVH", Boolean.TRUE);
	}
	
	/**
	 * For each row of the matrix passed to findCompatibleDiffIndex, the index of its partner graph
	 * or tree node on the other side, or -1. It is built once and not rebuilt for a different
	 * matrix, so it is only valid while calls pass the same matrix until dispose.
	 */
	private int[] treePairIndexes;
	/**
	 * Same kind of row-to-partner cache for decision-table cases, filled by buildTablePairIndex on
	 * first use and kept until dispose.
	 */
	private int[] tablePairIndexes;
	
	public NdPromQueryMetaphorComparator(NdPromDiffQueryContext diffQueryContext) {
		super( diffQueryContext );
	}

	/**
	 * Drops both pairing caches so the next comparison rebuilds them from its own matrix.
	 */
	protected void dispose() {
		super.dispose();
		treePairIndexes = null;
		tablePairIndexes = null;
	}
	
	/**
	 * True for names with the "__ND_" prefix that are not in VISIBLE_INTERNAL_PARAMS; for example
	 * "__ND_NodeNameVH" gives true, "__ND_ReasonCodeVH" gives false and a name without the prefix
	 * gives false.
	 */
	public static boolean isInternalParameter(String name) {
		//TODO must have a better check for internal stuff.
		return name.startsWith("__ND_") && !VISIBLE_INTERNAL_PARAMS.containsKey(name);
	}
	
	/**
	 * Maps each included element's template element reference to the element; if two included
	 * elements share a reference, the later one replaces the earlier entry.
	 */
	NdHashMap indexIncludedElements(NdInstantiationElement[] elements) {
		NdHashMap keyToElement = new NdHashMap(elements.length, 1.0f);
		
		for( int i = 0 ; i < elements.length ; i++ ) {
			
			if( isInstantiationIncluded( elements[i] ) ) {
				keyToElement.put( elements[i].getTemplateElementReference(), 
		 											 elements[i] );
			}
		}
		
		return keyToElement;
	}
	
	/**
	 * Keeps elements that are included or are node-name parameters, in their original order.
	 */
	NdInstantiationElement[] filterIncludedElements(NdInstantiationElement[] elements) {
		Vector includedElements = new Vector(elements.length);
		
		for( int i = 0 ; i < elements.length ; i++ ) {
			if( isInstantiationIncluded(elements[i]) || isNodeNameParam(elements[i]) ) {
				includedElements.addElement(elements[i]);
			}
		}
		
		int includedNum = includedElements.size();
		
		// When nothing was dropped the input array itself is returned rather than a copy, so
		// callers share it with the caller that passed it in.
		if( includedNum != elements.length ) {
			NdInstantiationElement[] result = new NdInstantiationElement[includedNum];
			includedElements.copyInto(result);
			return result;
		}
		else {
			return elements;
		}
	}
	
	/**
	 * Climbs the parent chain recursively and answers true as soon as the element or any ancestor
	 * is a decision graph instance; a root that is not a graph ends with false.
	 */
	private static boolean isInDecisionGraph(
			NdInstantiationElement elem) {
		boolean result =
			NdMetaphorSupport.isDecisionGraphInstance(
					elem);
		if(!result) {
			NdInstantiationElement parent = elem.getParent();
			if( parent != null ) {
				result = isInDecisionGraph(parent);
			}
		}
		return result;
	}

	/**
	 * True only for a parameter reference whose name is the condition label and whose element lies
	 * inside a decision graph.
	 */
	private static boolean isGraphConditionLabelParam( 
			NdInstantiationElement instantiation) {
		NdReference instanceReference = instantiation.getTemplateElementReference();
		return (instanceReference instanceof NdParameterReference) &&
			    isInDecisionGraph( instantiation ) &&
			 	CONDITION_LABEL_PARAMS.containsKey( instanceReference.toString() );
	}
	
	/**
	 * True only for a parameter reference named as a predecessor node inside a decision graph;
	 * isInstantiationIncluded uses this to keep that internal name.
	 */
	private static boolean isGraphPredecessorNameParam(
			NdInstantiationElement instantiation) {
		NdReference instanceReference = instantiation.getTemplateElementReference();
		return (instanceReference instanceof NdParameterReference) &&
		    isInDecisionGraph( instantiation ) &&
			PREDECESSOR_NAME_PARAMS.containsKey( instanceReference.toString() );
	}
	
	/**
	 * True for the incoming-link-label parameter when the element's reference ends with
	 * "__ND_NodesTemplate".
	 */
	private static boolean isTreeIncomingLinkLabelParam(
			NdInstantiationElement instantiation) {
		NdReference instanceReference = instantiation.getTemplateElementReference();
		return (instanceReference instanceof NdParameterReference) &&
			    isNodesTemplateElement( instantiation ) &&
			 	INCOMING_LINK_LABEL_PARAMS.containsKey( instanceReference.toString() );
	}

	private static boolean isPredecessorNameParam(
			NdInstantiationElement instantiation) {
		NdReference instanceReference = instantiation.getTemplateElementReference();
		return (instanceReference instanceof NdParameterReference) && 
			 	isInDecisionGraph( instantiation ) &&
				PREDECESSOR_NAME_PARAMS.containsKey( instanceReference.toString() );
	}
	
	/**
	 * Follows getParent recursively until an element without a parent, which is returned; an
	 * element with no parent is its own root.
	 */
	private static NdInstantiationElement findRootElement(
			NdInstantiationElement instantiation) {
		
		NdInstantiationElement parent = instantiation.getParent();
		if( parent == null) {
			return instantiation;
		}
		return findRootElement(parent);
	}

	/**
	 * Reads the "visible" attribute of the "rule-id" child in the root template's "dectable"
	 * section; roots that are not decision tables, a missing section or child, and a template
	 * exception all give false.
	 */
	private static boolean isRuleIdVisible(NdInstantiationElement instantiation) {
		NdInstantiationElement rootElement = findRootElement(instantiation);
		if(NdMetaphorSupport.isDecisionTableInstance(rootElement)) {
			try {
				NdContentSection dectableContent = rootElement.getTemplate().lookupContentSection("dectable");
				if(dectableContent == null ) {
					return false;
				}
				NdNamedContent ruleIdConfiguration = dectableContent.getChildByName("rule-id");
				if(ruleIdConfiguration == null) {
					return false;
				}
				// Boolean of a string is true only for "true" in any letter case, so a missing or
				// other attribute value gives false.
				return new Boolean(ruleIdConfiguration.getAttributeValue("visible")).booleanValue();
			} catch (NdTemplateException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Answers the part of the necessity condition for the instantiation to be compared.
	 * There are 2 blocks of checks:
	 *  1. Internal parameters
	 *     Most of the internal parameter instantiations(i.e. starting with '__ND_') are excluded from comparison,
	 *     as an exception a number of named values answer positively
	 *  2. Metaphor-specific element
	 *     For some element types the "root" condition is insufficient and additional, metaphor-specific
	 *     processing is performed. In other words the element may be included into comparison processing
	 *     when the root condition is true, but then later be rejected based on a particular metaphor
	 *     comparison semantic.
	 * @param instantiation an instantiation which presumably becomes the comparison target
	 * @return true in case the instantiation qualifies for the comparison
	 */
	public static boolean isInstantiationIncluded(NdInstantiationElement instantiation) {
		NdReference instanceReference = instantiation.getTemplateElementReference();
		if(instanceReference instanceof NdParameterReference) {
			String parameterName = instanceReference.toString();
			if(isInternalParameter(parameterName)) {
				// Internal names normally drop out, but a predecessor node name inside a decision
				// graph is kept so graph links stay comparable.
				if(isGraphPredecessorNameParam(instantiation)) {
					return true;
				}
				// The internal rule-name parameter is compared only when the owning decision table
				// shows rule ids.
				if("__ND_MetaphorRuleNameVH".equals(parameterName)) {
					return isRuleIdVisible(instantiation);
				}
				return false;
			}
		}
		// Reached by every non-parameter element and every non-internal parameter; condition
		// labels inside a graph are listed as visible, so they pass the block above and are
		// rejected here, while the same label outside a graph stays included.
		if(isGraphConditionLabelParam(instantiation)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True for a parameter reference whose name is a node or parent-node name, wherever the
	 * element sits.
	 */
	private static boolean isNodeNameParam(NdInstantiationElement instantiation) {
		NdReference instanceRefence = instantiation.getTemplateElementReference();
		if(instanceRefence instanceof NdParameterReference
		   && NODE_NAME_PARAMS.containsKey(instanceRefence.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Runs a separate element comparator over the two resolved flows and wraps its single result,
	 * or answers an empty array when the comparator reports no result.
	 */
	private NdPromDiffQueryDifference[] compareRuleflows(
			NdPromFlowRuleflow ruleflow1,
			NdPromFlowRuleflow ruleflow2) 
			throws NdRomQueryException {
		
		// The comparator shares this comparison's diff query context; 32 is passed through as
		// given.
		NdPromQueryPromElementComparator comparator = 
			NdPromQueryPromElementComparator.createComparator( 
				getDiffQueryContext(),
				32 );
		
		NdRomQueryResultItem rulflowResult = comparator.compareTargetElements( ruleflow1, ruleflow2 );
		
		if( rulflowResult != null ) {
			NdPromDiffQueryDifference difference = (NdPromDiffQueryDifference)rulflowResult.getResultObject();
			// A structured difference whose first target is a flow entity node is rebuilt with
			// both targets mapped back to instantiation elements, keeping its name, element type
			// and nested differences, so the result refers to template content rather than flow
			// nodes.
			if( (difference instanceof NdPromDiffQueryStructuredDifference) && 
				 (difference.getTargetElement1() instanceof NdPromFlowEntityNode) ) {
			    
			    NdPromDiffQueryStructuredDifference structuredDiff = 
			    	(NdPromDiffQueryStructuredDifference)difference;
			    
			    Object sourceInstEle1 = toInstantiationElement( structuredDiff.getTargetElement1() );

			    Object sourceInstEle2 = toInstantiationElement( structuredDiff.getTargetElement2() );
			    
			    difference =
			    	new NdPromDiffQueryStructuredDifference( 
							sourceInstEle1,
							sourceInstEle2,
							structuredDiff.getName(),
							structuredDiff.getElementType(),
							structuredDiff.getDifferences() );
			}
			
			NdPromDiffQueryDifference[] result = new NdPromDiffQueryDifference[1] ;
			result[0] = difference;
			return result;
		}
		return new NdPromDiffQueryDifference[0];
	}
	
	/**
	 * When both sides are ruleflow templates, the flows resolved from their filtered content are
	 * compared first and the inherited template comparison second; the result holds the ruleflow
	 * differences followed by the template differences. If only one side is a ruleflow, or
	 * neither, only the inherited comparison runs.
	 */
	protected NdPromDiffQueryDifference[] compareInstantiationElements(
				NdInstantiationElement instantiation1,
				NdInstantiationElement instantiation2) throws NdRomQueryException {
	  try {
	      if( isRuleflowTemplate(instantiation1) &&
	      		isRuleflowTemplate(instantiation2) ) {
	      	
	          NdPromDiffQueryDifference[] ruleflowDiffs =
	              compareRuleflows(  
	                      NdRuleflowInstanceModel.getResolvedRuleflow( (NdInstantiationElement)getFilteredContent(instantiation1) ),
	                      NdRuleflowInstanceModel.getResolvedRuleflow( (NdInstantiationElement)getFilteredContent(instantiation2) ) );
	          
	          NdPromDiffQueryDifference[] templateDiffs = 
	          	super.compareInstantiationElements(instantiation1,instantiation2);
	          
	          NdPromDiffQueryDifference[] result = 
	          	new NdPromDiffQueryDifference[ruleflowDiffs.length + templateDiffs.length];
	          
	          System.arraycopy(ruleflowDiffs, 0, result, 0, ruleflowDiffs.length);
	          System.arraycopy(templateDiffs, 0, result, ruleflowDiffs.length, templateDiffs.length);

	          return result;
	      
	      } else {
			  return super.compareInstantiationElements( instantiation1, instantiation2 );
	      }
	      
	  } catch (NdRomException e) {
		  throw new NdRomQueryException(e);
	  } catch (NdRuleflowModelException e) {
		throw new NdRomQueryException(e);
	}	  
	}
	
	/**
	 * Maps a repository entity to its instantiation element when PromContentUtils finds one; any
	 * other object, or an entity without an element, is returned unchanged.
	 */
	private Object toInstantiationElement(Object entity) {
		if( entity instanceof NdPromEntity ) {
			
			NdInstantiationElement instanceElement = 
				PromContentUtils.findInstantiationElement((NdPromEntity)entity);
			if(instanceElement != null) {
				return instanceElement;
			}
		}
		return entity;
	}
	
	/**
	 * True only when the template family is exactly "Ruleflow Template"; a template lookup failure
	 * answers false instead of propagating.
	 */
	private static boolean isRuleflowTemplate(NdInstantiationElement instantiation) {
		try {
			NdStructuredTemplate template = (NdStructuredTemplate)instantiation.getTemplate();
			if( template.getFamily().equals("Ruleflow Template") ) {
				return true;
			}
		} catch (NdTemplateException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Handles the collection comparison for those cases when the collection represents columns
	 * and rows of a decision table. In that case it is possible to implement an intelligent
	 * search for the previous pair. Otherwise, the search is handled via the generic mismatch
	 * localization logic.
	 */
	protected NdPromDiffQueryDifference[] processList(
			NdInstantiationList instantiationList1,
			NdInstantiationList instantiationList2) throws NdRomQueryException {
		
		// The descriptor is taken from the first list only and is used to build both matrices, so
		// both lists are read with the same cell group layout.
		DecisionTableDescriptor metaphor = findDecisionTableModel(instantiationList1);
		if( metaphor != null && metaphor.getLayout() == 2) { 
			Object[][] matrix1 = buildConditionMatrix( instantiationList1, metaphor );
			Object[][] matrix2 = buildConditionMatrix( instantiationList2, metaphor );
			// Both matrices come back empty when their column or row counts are not positive; in
			// that case the generic list handling runs instead.
			if((matrix1.length !=0 || matrix2.length != 0) ) {
				return compareDecisionTableMatrices( matrix1, matrix2);
			}
		}
		return super.processList(instantiationList1, instantiationList2);
	}
	
	
	/**
	 * Row differences are typed 'A' (added), 'D' (deleted) or 'M' (modified); any other type
	 * letter is ignored.
	 */
	private NdPromDiffQueryDifference[] compareDecisionTableMatrices(
			Object[][] matrix1,
			Object[][] matrix2) throws NdRomQueryException {
		
		NdTableComparator.RowDifference[] differences =
			new DiffTableComparator( matrix1, matrix2 ).computeRowDifferences();
		
		Vector targetDifferences = new Vector();
		
		for( int i = 0 ; i < differences.length ; i++ ) {
			switch ( differences[i].getType() ) {
				case 'A':
				// For a whole added or deleted row every cell becomes its own added or deleted
				// element difference; a cell whose retrieval throws ClassCastException is skipped
				// and the remaining cells still go on.
				case 'D': {
					boolean isDeleted = differences[i].getType() == 'D';
					Object[] rowElements = (Object[])differences[i].getDifferenceInfo();
					for( int k = 0 ; k < rowElements.length ; k++ ) {
						try {
							NdInstantiationElement insideElement = 
								retrieveInstantiationElement(rowElements[k]);
							NdPromDiffQueryDifference child = createElementDifference(insideElement,isDeleted);
							targetDifferences.addElement(child);
						} catch( ClassCastException ex) {
							//every occurrence has a weak component so this is a hedge
						}
					}
				} break;
				// A modified row carries cell differences: 'a' and 'd' become single added or
				// deleted differences, and 'm' holds a two-element pair whose sides are compared
				// in depth.
				case 'M': {
					NdTableComparator.CellDifference[] cellDifferences =
						(NdTableComparator.CellDifference[])differences[i].getDifferenceInfo();
					for( int k = 0 ; k < cellDifferences.length ; k++ ) {
						char type = cellDifferences[k].getType();
						Object info = cellDifferences[k].getDifferenceInfo();
						switch(type) {
							case 'a': 
							case 'd': {
								boolean isDeleted = type == 'd';
								try {
									NdInstantiationElement insideElement = 
										retrieveInstantiationElement( info );
									NdPromDiffQueryDifference child = createElementDifference(insideElement, isDeleted);
									targetDifferences.addElement(child);
								} catch( ClassCastException ex) {
									//every occurrence has a weak component so this is a hedge
								}
							} break;
							case 'm': {
								Object[] pair = (Object[])info;
								NdInstantiationElement first = 
									retrieveInstantiationElement( pair[0] );
								NdInstantiationElement second =
									retrieveInstantiationElement( pair[1] );
								
								// Nested differences from the matched pair are appended directly
								// to targetDifferences, so the result keeps the order in which
								// rows and cells were reported.
								accumulateDifferences(first, second, targetDifferences);
							} break;
						}
					}
				} break;
			}
		}
		NdPromDiffQueryDifference[] result = new NdPromDiffQueryDifference[targetDifferences.size()];
		targetDifferences.copyInto(result);
		return result;
	}
	
	/**
	 * Answers a descriptor only for lists whose parameter template reference ends with "Decision
	 * Table Case Template", built from the template of the list's parent; otherwise null. A
	 * template lookup failure is rethrown as a query exception.
	 */
	private DecisionTableDescriptor findDecisionTableModel(
			NdInstantiationList instantiationList) 
			throws NdRomQueryException {
		
		DecisionTableDescriptor metaphor = null;
		NdRepositoryItemReference templateReference = 
					instantiationList.tryGetParameter().getTemplateReference();
			
		if (templateReference != null &&
			templateReference.toString().endsWith("Decision Table Case Template")) {

			try {
				NdStructuredTemplate parentTemplate = 
											(NdStructuredTemplate)instantiationList.getParent().getTemplate();
				metaphor = new DecisionTableMetaphor().getDescriptor(parentTemplate);
			} catch (NdTemplateException e) {
				throw new NdRomQueryException(e);
			}
		}
		return metaphor;
	}
	
	/**
	 * Looks up a valued field by path under the given element and parses it as an int; a value
	 * that is not a decimal integer raises NumberFormatException.
	 */
	private int readIntField(NdInstantiationElement parentElement, String valueName) {
		NdValuedInstance fieldValue = 
			(NdValuedInstance)parentElement.lookup( valueName );
		return Integer.parseInt(fieldValue.getValue());
	}
	
	/**
	 * Builds a matrix indexed [column][row] with header cells in front of the action cells. Cases
	 * are stored column by column, so case index = column * rowCount + row; with 3 columns and 2
	 * rows, column 1 row 0 is case 2.
	 */
	private Object[][] buildConditionMatrix( NdInstantiationList caseList, DecisionTableDescriptor metaphor ) {
		NdInstantiationElement caseContainer = caseList.getParent();
		
		int columnCount = readIntField( caseContainer, "editingInfo.colCondValueCount" );
		int rowCount = readIntField( caseContainer, "editingInfo.rowCondValueCount" );
		
		// A non-positive count on either axis yields a 0x0 matrix, which processList reads as
		// nothing to compare.
		if(columnCount <= 0 ||	rowCount <= 0) {
			return new Object[0][0];
		}
		
		Vector firstRowNames = new Vector();
		Vector firstColumnNames = new Vector();
		
		NdDecisionMetaphorCellGroupDescriptor[] groups =
			metaphor.getCellGroups();
		
		// collect header cell group names
		for( int i = 0 ; i < groups.length ; i++ ) {
			// Only top-level groups are headers: span 0 groups go into firstRowNames, span 1
			// groups into firstColumnNames, and other spans are ignored.
			if( groups[i].getDepth() == 0 ) {
				if( groups[i].getSpan() == 0 ) {
					firstRowNames.addElement( groups[i].getName() );
				} else if( groups[i].getSpan() == 1 ) {
					firstColumnNames.addElement( groups[i].getName() );
				}
			}
		}
		
		// collect row headers
		Vector[] rowHeaders = new Vector[columnCount];
		
		// For each column, its first case (row 0, index i * rowCount) supplies the header cells
		// whose group is in firstColumnNames.
		for( int i = 0 ; i < columnCount ; i++ ) {
			
			NdStructuredInstance caseElement =
				(NdStructuredInstance)caseList.getElement( i * rowCount );
			
			NdInstantiationElement[] headerCells = 
				caseElement.lookup("condition cells").getElements();
			
			rowHeaders[i] = new Vector();
			
			for( int k = 0 ; k < headerCells.length ; k++ ) {
				Object groupName = 
					((NdValuedInstance)headerCells[k].lookup("CELL GROUP NAME")).getValue();
				if(firstColumnNames.indexOf(groupName) != -1) {
					rowHeaders[i].addElement(lookupProxy( headerCells[k]));
				}
			}
		}
		
		// collect column headers
		Vector[] columnHeaders = new Vector[rowCount];
		
		// For each row, the case in column 0 (index i) supplies the header cells whose group is in
		// firstRowNames.
		for( int i = 0 ; i < rowCount ; i++ ) {
			
			NdStructuredInstance caseElement = 
				(NdStructuredInstance)caseList.getElement( i );
			
			NdInstantiationElement[] headerCells = 
				caseElement.lookup("condition cells").getElements();
			
			columnHeaders[i] = new Vector();
			
			for( int k = 0 ; k < headerCells.length ; k++ ) {
				Object groupName = 
					((NdValuedInstance)headerCells[k].lookup("CELL GROUP NAME")).getValue();
				if(firstRowNames.indexOf(groupName) != -1) {
					columnHeaders[i].addElement(lookupProxy(headerCells[k]));
				}
			}
		}
		
		// Header depths come from the first row and first column only. With 2 columns, 3 rows,
		// firstColumn 1 and firstRow 2, the matrix is 3 by 5: corner [0][0..1], column headers
		// [1..2][0..1], row headers [0][2..4], actions [1..2][2..4].
		int firstColumn = columnHeaders[0].size();
		int firstRow = rowHeaders[0].size();
		Object[][] contentMatrix = new Object[columnCount + firstColumn][rowCount + firstRow];
		
		// fill the region on the left for the case columns
		// filler object makes the algorithm logic simpler
		for( int i = 0 ; i < firstColumn ; i++ ) {
			for( int k = 0 ; k < firstRow ; k++ ) {
				contentMatrix[i][k] = EMPTY_CELL_MARKER;
			}
		}
		
		// fill the action content region
		for( int column = 0 ; column < columnCount ; column++ ) {
			for( int row = 0 ; row < rowCount ; row++ ) {
				NdStructuredInstance caseElement =
					(NdStructuredInstance)caseList.getElement( column * rowCount + row );
				
				// An action tree with exactly one child is represented by that child, otherwise by
				// the tree itself, so a single action compares as its own element.
				NdInstantiationElement actionTree = caseElement.lookup("action cells");
				NdInstantiationElement actionRoot = 
					actionTree.getElementCount() == 1 ? actionTree.getElement(0) : actionTree;
				
				
				contentMatrix[column + firstColumn][row + firstRow] =
					lookupProxy( actionRoot );					
			}
		}
		
		// fill the column header region
		for( int column = 0 ; column < columnCount ; column++ ) {
			for( int k = 0 ; k < firstRow ; k++ ) {
				Vector hv = rowHeaders[column];
				// Header lists shorter than the first column's are padded with the filler marker;
				// entries beyond firstRow are not placed.
				if( hv.size() > k ) {
					contentMatrix[column+firstColumn][k] = 
						hv.elementAt(k);
				} else {
					//this is a vertical header filler
					contentMatrix[column+firstColumn][k] = EMPTY_CELL_MARKER;
				}
			}
		}
		
		// fill the row header region
		for( int row = 0 ; row < rowCount ; row++ ) {
			for( int k = 0 ; k < firstColumn ; k++ ) {
				Vector hv = columnHeaders[row];
				// Row header lists are padded the same way up to firstColumn entries.
				if(hv.size() > k ) {
					contentMatrix[k][row + firstRow] = 
						hv.elementAt(k);
				} else {
					contentMatrix[k][row + firstRow] = EMPTY_CELL_MARKER;
				}
			}
		}
		
		return contentMatrix;
	}
	
	/**
	 * Wraps the element in a deleted or added difference carrying its path and the element type
	 * determined for it.
	 */
	private NdPromDiffQueryDifference createElementDifference( 
			NdInstantiationElement element,
			boolean isDeleted) {
		
		NdPromAbstractDiffQueryDifference result;
		if(isDeleted) {
			result = new NdPromDiffQueryElementDeleted(
						    element,
						    element.getPath(),
						    determineElementType( element )
						 );
		} else {
			result = new NdPromDiffQueryElementAdded(
						    element,
						    element.getPath(),
						    determineElementType( element )						    
						 );
		}
		return result;
	}
	
	/**
	 * Matrix rows hold a key at [i][0] and a side marker at [i][1]; a NO_SIDE row ends a block of
	 * differing rows. The result is the partner row for diffIndex, the next candidate row, or
	 * baseIndex unchanged, -1 meaning none was found.
	 */
	protected int findCompatibleDiffIndex(Object[][] matrix, int diffIndex, Object matchingKey, int baseIndex) {
		NdInstantiationElement diffElement = retrieveInstantiationElement(
															matrix[diffIndex][0]);
		
		boolean isInGraph = isInDecisionGraph(diffElement);
		boolean isNodeElement = isNodesTemplateElement(diffElement);
		if(isInGraph) {
			// The cache is shared with the tree branch below: whichever branch first finds it null
			// builds it. Each unpaired row is linked to the first later unpaired graph row on the
			// other side, before the next NO_SIDE row, with equal node name and equal created
			// value.
			if( treePairIndexes == null) {
				treePairIndexes = new int[matrix.length];
				for( int i = 0 ; i < matrix.length ; i++ ) {
					treePairIndexes[i] = -1;
				}
				
				for( int i = 0 ; i < matrix.length ; i++ ) {
					NdInstantiationElement elementName =
						retrieveInstantiationElement(matrix[i][0]);
					
					if(matrix[i][1] != MatrixMarkers.NO_SIDE && treePairIndexes[i] == -1 ) {
						if(isInDecisionGraph(elementName)) {
							String nodeName = graphNodeNameOf(elementName);
							String createValue = graphNodeCreatedValueOf(elementName);
							for( int k = i + 1 ; k < matrix.length ; k++ ) {
								NdInstantiationElement elementName2 = 
									retrieveInstantiationElement(matrix[k][0]);
								
					    		if(matrix[k][1] == MatrixMarkers.NO_SIDE) {
					    			break;
					    		}
								if(matrix[k][1] != matrix[i][1] &&
									treePairIndexes[k] == -1 &&
									isInDecisionGraph(elementName2)) {
									String nodeName2 =
										graphNodeNameOf(elementName2);
									String createValue2 = 
										graphNodeCreatedValueOf(elementName2);
									if(nodeName2.equals(nodeName) &&
										createValue2.equals(createValue)) {
										treePairIndexes[i] = k;
										treePairIndexes[k] = i;
										break;
									}
								}
								
							}
						}
					}
				}
			}
			int pairIndex = treePairIndexes[diffIndex];
			if(pairIndex >=0 ) {
				return pairIndex;
			}
			// Without a partner, the first unpaired row is returned, scanning from baseIndex when
			// it is non-negative and otherwise from diffIndex + 1, stopping at a NO_SIDE row; -1
			// results when none is found.
			int nextIdx = baseIndex >= 0 ? baseIndex : diffIndex + 1;
			baseIndex = -1;
			for( int i = nextIdx ; i < matrix.length ; i++ ) {
	    		
	    		if(matrix[i][1] == MatrixMarkers.NO_SIDE) {
	    			break;
	    		}
	    		if( treePairIndexes[i] == -1 ){
	    			baseIndex = i;
	    			return baseIndex;
	    		}
			}
			return baseIndex;
		} else if(isNodeElement) {
			
			// Tree nodes are paired exactly like graph nodes, but through the tree node name and
			// the "__ND_DecTreeNodeCreatedVH" value.
			if( treePairIndexes == null) {
				treePairIndexes = new int[matrix.length];
				for( int i = 0 ; i < matrix.length ; i++ ) {
					treePairIndexes[i] = -1;
				}
				
				for( int i = 0 ; i < matrix.length ; i++ ) {
					NdInstantiationElement elementName =
						retrieveInstantiationElement(matrix[i][0]);
					
					if(matrix[i][1] != MatrixMarkers.NO_SIDE && treePairIndexes[i] == -1 ) {
						if(isNodesTemplateElement(elementName)) {
							String nodeName = treeNodeNameOf(elementName);
							String createValue = treeNodeCreatedValueOf(elementName);
							for( int k = i + 1 ; k < matrix.length ; k++ ) {
								NdInstantiationElement elementName2 = 
									retrieveInstantiationElement(matrix[k][0]);
								
					    		if(matrix[k][1] == MatrixMarkers.NO_SIDE) {
					    			break;
					    		}
								if(matrix[k][1] != matrix[i][1] &&
									treePairIndexes[k] == -1 &&
									isNodesTemplateElement(elementName2)) {
									String nodeName2 =
										treeNodeNameOf(elementName2);
									String createValue2 = 
										treeNodeCreatedValueOf(elementName2);
									if(nodeName2.equals(nodeName) &&
										createValue2.equals(createValue)) {
										treePairIndexes[i] = k;
										treePairIndexes[k] = i;
										break;
									}
								}
								
							}
						}
					}
				}
			}
			int pairIndex = treePairIndexes[diffIndex];
			if(pairIndex >=0 ) {
				return pairIndex;
			}
			// Same forward scan for an unpaired candidate as in the graph branch.
			int nextIdx = baseIndex >= 0 ? baseIndex : diffIndex + 1;
			baseIndex = -1;
			for( int i = nextIdx ; i < matrix.length ; i++ ) {
	    		
	    		if(matrix[i][1] == MatrixMarkers.NO_SIDE) {
	    			break;
	    		}
	    		if( treePairIndexes[i] == -1 ){
	    			baseIndex = i;
	    			return baseIndex;
	    		}
			}
			return baseIndex;
		} else if(isDecisionTableCaseElement(diffElement)) {
			// Table cases pair by equal key on opposite sides, and with a positive baseIndex a row
			// that already has a partner yields -1.
			if( tablePairIndexes == null) {
				tablePairIndexes = buildTablePairIndex( matrix );
			}
			if(baseIndex > -1) {
				if(tablePairIndexes[diffIndex] != -1) {
					//this means there is already a pair, so no need to process
					baseIndex = -1;
				} else if(baseIndex < matrix.length &&
					tablePairIndexes[baseIndex] != -1) {
					for( int i = baseIndex ; i < tablePairIndexes.length ; i++ ) {
						int tmp = findFirstMatchingDiffIndex( matrix, i, matchingKey);
						if(tmp == -1 || tablePairIndexes[tmp] == -1 ) {
							return tmp;
						}
					}
				}
			} else {
				// With no baseIndex, an unpaired row right after a paired one starts a block of
				// differences, and the matching block is searched for from that row on.
				if(tablePairIndexes[diffIndex] == -1 &&
					diffIndex > 0 && tablePairIndexes[diffIndex-1] != -1) {
					//start of diff block, search the matching block as composer
					for( int i = diffIndex ; i < tablePairIndexes.length ; i++ ) {
						int tmp = findFirstMatchingDiffIndex( matrix, i, matchingKey);
						if(tmp == -1 || tablePairIndexes[tmp] == -1 ) {
							return tmp;
						}
					}
				}
			}
		}
		// Reached when no branch returned earlier, and for elements that are neither graph, tree
		// nor table cases, so baseIndex comes back as passed in or as reset above.
		return baseIndex;	
	}
	
	/**
	 * Links each sided row to the first later row on the opposite side with an equal key. For rows
	 * (K1,L), (K2,L), (K1,R), (K2,R) the result is [2, 3, 0, 1]; NO_SIDE rows and rows without a
	 * match stay -1.
	 */
	private int[] buildTablePairIndex(Object[][] matrix) {
		int[] indexes = new int[matrix.length];
		for( int i = 0 ; i < indexes.length ; i++ ) {
			indexes[i] = -1;
		}
		for( int k = 0 ; k < matrix.length ; k++ ) {
			Object currentSide = matrix[k][1];
			if(currentSide != MatrixMarkers.NO_SIDE) { 
				Object matchingSide =
					(MatrixMarkers.SIDE_LEFT == currentSide) ? MatrixMarkers.SIDE_RIGHT : MatrixMarkers.SIDE_LEFT;
				Object currentKey =	matrix[k][0];
				for( int i = k + 1 ; i < matrix.length ; i++ ) {
					
					if(matrix[i][1] == matchingSide &&
							currentKey.equals(matrix[i][0]) ) {
						indexes[k] = i;
						indexes[i] = k;
						break;
					}
				}
			}
		}
		return indexes;
	}
	/**
	 * True when the element's template reference ends with "Decision Table Case Template"; an
	 * element without a reference gives false.
	 */
	private boolean isDecisionTableCaseElement(NdInstantiationElement element) {
		return (element.getTemplateElementReference() != null) &&
		       (element.getTemplateElementReference().toString().endsWith("Decision Table Case Template"));
	}
	
	/**
	 * True when the element's template reference ends with "__ND_NodesTemplate".
	 */
	private static boolean isNodesTemplateElement(
			NdInstantiationElement elementName) {
		return elementName.getTemplateElementReference().toString().endsWith("__ND_NodesTemplate");
	}

	/**
	 * Reads the node name value that tree pairing compares.
	 */
	private String treeNodeNameOf(NdInstantiationElement elementName) {
		return ((NdValuedInstance)elementName.lookup("__ND_NodeNameVH")).getValue();
	}
	
	/**
	 * Reads the tree node created value, which must also be equal for two tree rows to pair.
	 */
	private String treeNodeCreatedValueOf(NdInstantiationElement elementName) {
		return ((NdValuedInstance)elementName.lookup("__ND_DecTreeNodeCreatedVH")).getValue();
	}

	/**
	 * Reads the node name value that graph pairing compares.
	 */
	private String graphNodeNameOf(NdInstantiationElement elementName) {
		return ((NdValuedInstance)elementName.lookup("__ND_NodeNameVH")).getValue();
	}
	
	/**
	 * Reads the graph node created value, which must also be equal for two graph rows to pair.
	 */
	private String graphNodeCreatedValueOf(NdInstantiationElement elementName) {
		return ((NdValuedInstance)elementName.lookup("__ND_DecGraphNodeCreatedVH")).getValue();
	}
	
}
