package com.quarilix.template.metaphor.dectable;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.NdDecisionMetaphorBindingDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.GraphModelException;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class models a Decision Table instance.
 *
 */
public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {

	private Vector rowGroups;
    private Vector columnGroups;
    private Vector actionGroups;
    private int diffType = -1;

    private Hashtable bindingTypes;
    private boolean editing = false;
    private boolean isSaving = false;
    
	private DecTableErrors errorReporter;

    /**
     * Returns null when the cell has no element, no resolved display section, or idx is negative.
     */
    public String[][] getFilterParamsForLinkedMetaphor(NdDecTableCellCoordinates coords, int idx) {
        NdInstantiationElement e = getCellInstantiationElement(coords);
        if (e != null) {
            try {
                NdContentSection section = NdDisplayIntrospectorImpl.getResolvedDisplaySection(e);
                if (section != null && idx > -1) {
                    return getFilterParamsForLinkedMetaphor(section, idx);
                }
            } catch (NdTemplateException e1) {
            	errorReporter.throwDecisionTableFailure(e1.getMessage());
            } catch (NdRomException e2) {
            	errorReporter.throwDecisionTableFailure(e2.getMessage());
            }
        }
        return null;
    }

    /**
     * Yields an empty array rather than null when the coordinates have no element; path collection
     * starts at depth 0.
     */
    public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(NdDecTableCellCoordinates coords) {
        NdInstantiationElement e = getCellInstantiationElement(coords);

        if (e == null) {
            // No element for these coordinates: return an empty object ...
            return new NdMetaphorInstanceLinkInfo[0];
        }

        // Else find all instantiation paths ...
        Vector paths = new Vector();
        try {
            populatePathBindingsForElement(e, 0, paths);
        } catch (NdTemplateException e1) {
        	errorReporter.throwDecisionTableFailure(e1.getMessage());
        } catch (NdRomException e2) {
        	errorReporter.throwDecisionTableFailure(e2.getMessage());
        } catch (NdInstantiationRuntimeException e3) {
        	errorReporter.throwDecisionTableFailure(e3.getMessage());
        }
        
        // The Vector is copied into a typed array because callers get
        // NdMetaphorInstanceLinkInfo[].
        NdMetaphorInstanceLinkInfo[] linkInfo = new NdMetaphorInstanceLinkInfo[paths.size()];
        paths.copyInto(linkInfo);

        return linkInfo;
    }

    //
    // Constraint Validation methods
    //

    private void assertValueUnique(NdDecTableCellCoordinates coords, int placeholderIdx, int valueIdx, String valueStr) throws NdInstantiationRuntimeException {
        // 1. Verify that the cell is editable
        if (!isCellEditable(coords))
        	errorReporter.throwInvalidCellCoordinates(coords);

        // 2. Verify that the instantiation element is a value list
        if (!isCellValueListForPlaceholderIndex(coords, placeholderIdx))
        	errorReporter.throwElementNotSupported(getInstantiationElementForPlaceholderIndex(coords, placeholderIdx));

        // 3. Get placeholder element and make sure that it is a selection
        NdInstantiationElement ele = getInstantiationElementForPlaceholderIndex(coords, placeholderIdx);
        if (ele == null)
        	errorReporter.throwInvalidPlaceholderIndex(placeholderIdx);

        // The cast assumes the value-list check above held for this element.
        if (!((NdInstantiationList) ele).isSelection()) {
            errorReporter.throwElementNotSupported(ele);
        }


        // 4. Verify the value is actually unique
        String[] currValues = getCurrentCellValuesForPlaceholderIndex(coords, placeholderIdx);
        for (int i = 0, j = currValues.length; i < j; i++) {
            // The value's own slot is skipped so re-setting a value to itself is not a conflict.
            if (i == valueIdx) continue;
            if (currValues[i].equals(valueStr)) {
                // The message reports the position 1-based: valueIdx 0 is reported as 1.
                throw new NdInstantiationRuntimeException(
                        NdStrings.formatWithOneArg("UniquenessConstraintViolation", new Integer(valueIdx + 1)),
                        ele);

            }
        }
    }

    private void assertValuesUnique(NdDecTableCellCoordinates coords, int placeholderIdx, String[] valueStr) throws NdInstantiationRuntimeException {
        // 1. Verify that the cell is editable
        if (!isCellEditable(coords))
            errorReporter.throwInvalidCellCoordinates(coords);

        // 2. Verify that the instantiation element is a value list
        if (!isCellValueListForPlaceholderIndex(coords, placeholderIdx))
            errorReporter.throwElementNotSupported(getInstantiationElementForPlaceholderIndex(coords, placeholderIdx));

        // 3. Get placeholder element and make sure that it is a selection
        NdInstantiationElement ele = getInstantiationElementForPlaceholderIndex(coords, placeholderIdx);
        if (ele == null)
            errorReporter.throwInvalidPlaceholderIndex(placeholderIdx);

        if (!((NdInstantiationList) ele).isSelection()) {
            errorReporter.throwElementNotSupported(ele);
        }

        // 4. Verify that each of the values passed in is actually unique
        for (int i = 0; i < valueStr.length; i++) {
            for (int j = 0; j < valueStr.length; j++) {
                if (i != j && valueStr[i].equals(valueStr[j])) {
                    throw new NdInstantiationRuntimeException(
                            NdStrings.formatWithOneArg("UniquenessConstraintViolation", new Integer(j + 1)),
                            ele);
                }
            }
        }
    }

    public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession() {
        throw new NdMetaphorModelException("Not Implemented");
    }

    public String setCustomTableFilterInstanceInSession(String filterId) {
        throw new NdMetaphorModelException("Not Implemented");
    }

    /**
     * The type starts as -1, so "-1" is returned until something assigns it.
     */
    public String getDecTableNameDiffType() {
        return String.valueOf(diffType);
    }

    /**
     * While editing, a refresh is only flagged; stopEditing performs it once editing ends.
     */
    private void refreshOrDefer() {
        if (editing) {
            isSaving = true;
        } else {
            refreshState();
        }
    }

    public void startEditing() {
        editing = true;
    }

    /**
     * Clears the editing flag and, if a refresh was deferred while editing, refreshes the
     * state and the cell group values now.
     */
    public void stopEditing() {
        // The flag is cleared before refreshing, so the refresh does not defer itself.
        editing = false;
        if (isSaving) {
            refreshState();
            refreshCellGroupValues();
            // Reset after the refresh so a later stopEditing with no pending change does nothing.
            isSaving = false;
        }
    }

    private static boolean hasMatchingGroup(NdDecisionMetaphorCellGroupDescriptor[] rowGroups, int dimension) {
        if (rowGroups != null) {
            for (int i = 0, j = rowGroups.length; i < j; i++) {
                // A dimension of -1 matches a group at any depth; only groups with a condition
                // count.
                if ((dimension == -1 || rowGroups[i].getDepth() == dimension) && rowGroups[i].hasCondition()) {
                    return true;
                }
            }
        }
        return false;
    }

    static void addGroup(Vector groups, NdDecisionMetaphorCellGroupDescriptor group) {
        insertGroup(groups, group, -1);
    }

    /**
     * A null group is ignored and a negative position appends. Vector.insertElementAt throws for a
     * position beyond the current size.
     */
    static void insertGroup(Vector groups, NdDecisionMetaphorCellGroupDescriptor group, int position) {
        if (group == null) return;

        if (position > -1) {
            // insert
            groups.insertElementAt(group, position);
        } else {
            // append
            groups.addElement(group);
        }
    }

    /**
     * Returns the first group without a condition, or null when there is none or the array is null
     * or empty.
     */
    private static NdDecisionMetaphorCellGroupDescriptor findFirstOpenGroup(NdDecisionMetaphorCellGroupDescriptor[] groups) {
        if (groups != null && groups.length > 0)
            for (int i = 0; i < groups.length; i++)
                if (!groups[i].hasCondition())
                    return groups[i];
        return null;
    }

    /**
     * Builds a cell path such as cellPath(2, 0, 3) = "cases[2].condition cells[3]"; any nonzero a
     * selects "action cells".
     */
    static String cellPath(int c, int a, int i) {
        final String casePath = caseCellsLabel(c, a);
        StringBuffer path = new StringBuffer(casePath);
        path.append('[');
        path.append(i);
        path.append(']');
        return path.toString();
    }

    static String caseCellsLabel(int c, int a) {
        final String cellsGroupName = a == 0 ? "condition cells" : "action cells";
        StringBuffer path = new StringBuffer(caseLabel(c));
        path.append('.');
        path.append(cellsGroupName);
        return path.toString();
    }

    private static String caseLabel(int c) {
        StringBuffer path = new StringBuffer("cases");
        path.append('[');
        path.append(c);
        path.append(']');
        return path.toString();
    }

    /**
     * Works out one type for a group from its bindings' types. Each binding name is the text after
     * its first '.', or the whole value when there is none: "a.b.c" gives "b.c". Unknown and "NA"
     * types are skipped, null means no known type, and disagreeing types give "string".
     */
    private String inferCellGroupType(NdDecisionMetaphorCellGroupDescriptor group) {
        final Vector bindingNames = new Vector();
        final NdDecisionMetaphorBindingDescriptor[] bindings = group.getBindings().getBindingDescriptors();
        for (int i = 0; i < bindings.length; i++) {
            bindingNames.addElement(bindings[i].getValue().substring(bindings[i].getValue().indexOf(".") + 1));
        }

        String type = null;
        for (int i = 0; i < bindingNames.size(); i++) {
            String value = (String) bindingTypes.get(bindingNames.elementAt(i));
            if (value != null && !value.equals("NA")) {
                if (type == null) {
                    type = value;
                } else {
                    if (!type.equals(value)) {
                        //mixed types should default to string
                        return "string";
                    }
                }
            }
        }
        return type;
    }

    /**
     * Layout and range checks run before an insert. Condition groups (depth 0) may go at
     * 0..conditionCount; action groups at conditionCount..conditionCount+actionCount. With 3
     * conditions and 2 actions, a condition goes at 0..3 and an action at 3..5. Cross layout takes
     * only condition groups.
     */
    private void checkColumnInsert(boolean forCondition,
                                   int columnIndex,
                                   String groupName,
                                   String type,
                                   NdDecisionMetaphorCellGroupDescriptor group) {
        if (isRowLayout()) {
            errorReporter.throwCannotInsertCellGroup();
        } else if (!isColumnLayout() && !isCrossLayout()) {
        	errorReporter.throwInvalidLayout();
        } else if (columnIndex > getColumnCount()) {
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
        }
        if (group == null || group.getSpan() == 0) {
        	errorReporter.throwCouldNotFindCellGroup(groupName);
        }
        if (forCondition && !group.hasCondition()) {
        	errorReporter.throwInvalidCellGroupForProperty(groupName, type);
        }
        final boolean isCondition = group.getDepth() == 0;


        final int conditionCount = columnGroups.size();
        if (isCondition) {
            if (columnIndex > conditionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
            }
        } else {
            final int actionCount = actionGroups.size();
            // out of range?
            if (columnIndex < conditionCount || columnIndex > conditionCount + actionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, columnIndex));
            }
        }
        if (isCrossLayout() && !isCondition) {
            errorReporter.throwCannotInsertCellGroup();
        }
    }

    Vector getActionGroups() {
        return actionGroups;
    }

    void setActionGroups(Vector actionGroups) {
        this.actionGroups = actionGroups;
    }

    Vector getConditionGroups() {
        return columnGroups;
    }

    void setConditionGroups(Vector columnGroups) {
        this.columnGroups = columnGroups;
    }

    Vector getCaseGroups() {
        return rowGroups;
    }

    void setCaseGroups(Vector rowGroups) {
        this.rowGroups = rowGroups;
    }

    /**
     * Mirrors checkColumnInsert for rows, counting conditions from the case groups.
     */
    private void checkRowInsert(boolean forCondition,
                                int rowIndex,
                                String groupName,
                                String type,
                                NdDecisionMetaphorCellGroupDescriptor group) {

        if (isColumnLayout()) {
            errorReporter.throwCannotInsertCellGroup();
        } else if (!isRowLayout() && !isCrossLayout()) {
            errorReporter.throwInvalidLayout();
        } else if (rowIndex > getRowCount()) {
            errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, rowIndex));
        }
        if (group == null || group.getSpan() == 1) {
        	errorReporter.throwCouldNotFindCellGroup(groupName);
        }
        if (forCondition && !group.hasCondition()) {
        	errorReporter.throwInvalidCellGroupForProperty(groupName, type);
        }
        final boolean isCondition = group.getDepth() == 0;

        final int conditionCount = rowGroups.size();
        if (isCondition) {
            if (rowIndex > conditionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(rowIndex, 0));
            }
        } else {
            final int actionCount = actionGroups.size();
            // out of range?
            if (rowIndex < conditionCount || rowIndex > conditionCount + actionCount) {
                errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, rowIndex));
            }
        }
        if (isCrossLayout() && !isCondition) {
            errorReporter.throwCannotInsertCellGroup();
        }
    }

	public NdMetaphorInstanceModel getInstanceModel() {
		return this;
	}
    
    
	/**
	 * The node field stays null until addPathNodes picks or creates the node for this spec.
	 */
	private static class CellGroupSpec {
		String groupName;
		String srl;
		DecTableElementNode caseInfo;
		DecTableNode node; // updated when we decide what node to use.
		CellGroupSpec(String groupName,String srl,DecTableElementNode caseInfo) {
			this.groupName = groupName;
			this.srl = srl;
			this.caseInfo = caseInfo;
		}
	}
	
	/**
	 * Static, so the trace counter and flag are shared by all instances; tracing only prints to
	 * standard output.
	 */
	private static int traceCount = 0;
	private static boolean tracing = false; 
	
	/**
	 * Merges this case's condition path into the tree under rootNode so cases sharing a leading
	 * run of condition SRL share nodes. Each spec either reuses a matching child or gets a new
	 * node numbered nodeCount+1. The updated count is returned so numbering stays unique across
	 * cases. Example: nodeCount 1, cases [A,B] then [A,C] create 2(A) and 3(B), then reuse 2 and
	 * create 4(C), returning 4.
	 */
	private int addPathNodes(int nodeCount,DecTableNode rootNode, String ruleName,
             CellGroupSpec[] specs, String actionText) {

    	int specCount = 0;
    	DecTableNode parentNode = rootNode;

    	if(tracing) {
    		System.out.print(traceCount++ + "|"+" ");
    	}
    	// With an empty spec array the loop never runs: no node is added, the action text is
    	// dropped, and nodeCount comes back unchanged.
    	while(specCount < specs.length) {
			boolean foundMatch = false;
			DecTableNode childNode = null;
			int childCount = parentNode.getSuccessorCount();
			int childNum = 0;
			while(childNum < childCount) {
				childNode = (DecTableNode)parentNode.getSuccessor(childNum);
				// Children match on rendered condition text only, so two conditions with identical
				// SRL merge even if their cell groups differ. Action nodes are never reused as a
				// condition step.
				if(childNode.getConditionText().equals(specs[specCount].srl) && !childNode.isAction()) {
					foundMatch = true;
					break;
				} 
				childNum++;
			}	
			if(foundMatch) {
				// childNode can be reused  and child stays the same
				childNode.addElement(specs[specCount].caseInfo);
				parentNode = childNode;
				specs[specCount].node = childNode;
				if(tracing) {
					System.out.print(" mc ");
				}
			} else {
				ArrayList elements;
				// Need to add a node . Either action, or a condition node
				elements = new ArrayList();
				elements.add(specs[specCount].caseInfo);
				DecTableNode newNode;
				// Only the last spec's node carries the action text; intermediate nodes get an
				// empty action.
				if(specCount == specs.length-1) {
					nodeCount++;
					newNode = new DecTableNode(nodeCount,ruleName,specs[specCount].groupName,
							  specs[specCount].srl,actionText,elements);
					if(tracing) {
						System.out.print(" aa ");
					}
				} else {
					nodeCount++;
					newNode = new DecTableNode(nodeCount,ruleName,specs[specCount].groupName,
					  specs[specCount].srl,"",elements);
					if(tracing) {
						System.out.print(" ac ");
					}
				}
				parentNode.addSuccessor(newNode);
				newNode.addPredecessor(parentNode);
			    parentNode = newNode;
			    specs[specCount].node = newNode;
			}
			// On the last spec the whole path for this rule is recorded on its end node, keyed by
			// rule name. This lets a shared end node keep separate branches per rule.
			if(specCount == specs.length-1) {
				// update the branches to this node
	    		DecTableNode[] branches = new DecTableNode[specs.length];
	    		for(int i=0;i<specs.length;i++) {
	    			branches[i] = specs[i].node;
	    		}
	    		specs[specCount].node.putBranches(ruleName,branches);
				
			}
	    	specCount++;
    	}
    	if(tracing) {
    		System.out.println();
    	}
        return nodeCount;

    }

	/**
	 * Assigned by getDAG; getRootNode reads it.
	 */
	private DecTableGraph dag;
	
	public DagView getDAG(TemplateRenderer engine) throws TemplateRenderException {
		// access case group. for each case, create  a dt element node.
		NdInstantiationList casesList = getCasesListOrNull();
		// The root node of the graph is created first.
		DecTableNode rootNode = new DecTableNode(0);
		// The root is node 0 and addPathNodes increments before numbering, so the first created
		// node gets 2.
		int nodeCount = 1;
		CellGroupSpec[] path = null;
		if(tracing) traceCount = 0;
		
		for(int i=0, n=casesList.getElementCount(); i < n; i++) {
			NdInstantiationElement caseElement = casesList.getElement(i);
			// Create case node
			DecTableElementNode caseNode = new DecTableElementNode(caseElement,super.getInnovatorModelSupport());
			NdInstantiationList conditionCell = (NdInstantiationList)findChildByReference(caseElement, "condition cells");
			NdInstantiationList actionCell = (NdInstantiationList)findChildByReference(caseElement, "action cells");
			NdValuedInstance ruleNameValue = (NdValuedInstance)casesList.getElement(i).lookup("__ND_MetaphorRuleNameVH");
			String ruleName;
			if (ruleNameValue != null) {
			     ruleName = ruleNameValue.getValue();
			} else {
			     // A case without a rule-name value gets a generated name from its index.
			     ruleName = makeInternalRuleName(i); // use generated item
			}
			// Build up a temp array of nodes. We don't know what is a match till we are done	
			path = new CellGroupSpec[conditionCell.getElementCount()];
			for(int j=0,k=conditionCell.getElementCount(); j < k; j++) {
		        NdStructuredInstance ndg = (NdStructuredInstance) conditionCell.getElement(j);
		        NdValuedInstance cellNameRef = (NdValuedInstance) ndg.safeLookup("CELL GROUP NAME");
		        StringBuffer temp = new StringBuffer();
		        try {
					temp.append(engine.generateElements(
					          ndg.resolveContentSection("srl",false,true,null).getElements()));
					path[j] = new CellGroupSpec(cellNameRef.getValue(),temp.toString(),caseNode);
				} catch (NdTemplateResolveException e) {
					throw new TemplateRenderException(e);
				} catch (NdTemplateException e) {
					throw new TemplateRenderException(e);
				}
			}
			// action text by action cells
			StringBuffer  sb = new StringBuffer();
			for(int j=0,k=actionCell.getElementCount(); j < k; j++) {
		        NdStructuredInstance ndg = (NdStructuredInstance) actionCell.getElement(j);
				try {
					if(ndg != null) {
						sb.append(engine.generateElements(
						          ndg.resolveContentSection("srl",false, true, null).getElements()));
						// Each action's SRL ends with a newline; null action elements add nothing.
						sb.append('\n');
					}
				} catch (NdTemplateResolveException e) {
					throw new TemplateRenderException(e);
				} catch (NdTemplateException e) {
					throw new TemplateRenderException(e);
				}
			}
			nodeCount = addPathNodes(nodeCount,rootNode,ruleName,path,sb.toString());	
		}
		if(tracing) {
			System.out.println(nodeCount + " nodes generated from " + casesList.getElementCount() + " cases");
		}
		// The depth comes from the last case's condition count, or 0 when there are no cases.
		dag = new DecTableGraph(this,rootNode,path == null?0:path.length);
		return dag;
	}


	public NdDAGNode findNode(NdInstantiationElement node) throws GraphModelException {
		return null;
	}

	private NdDecisionMetaphorDescriptor getDescriptor(){
		return this.getMetaphorDescriptor();		
	}
	
	/**
	 * @param options
	 * @return a string for the appropriate execution mode
	 */
	public String getEffectiveExecutionMode(NdExecutionModeOptions options){
		NdDecisionMetaphorDescriptor descriptor = getDescriptor();
		String mode = descriptor.getIcon();
		if (usesCobolCodeGen()) {
			mode = null;
		} else if(mode == null  || mode.length() < 1) {
			// If not set, use the mode in rule set and/or or option
			mode = NdRuleSet.getDefaultExecutionMode();
			if(mode == null) {  // not set for ruleset
				if(options.getUseCompiledExecutionModeByDefault()) {
					mode = NdRuleSet.EXECUTION_MODE_COMPILED;
				} else {
					mode = options.getDecisionTableDefaultExecutionMode();
				}		
			}
		}
		return mode;
	}
	
	private boolean usesCobolCodeGen() {
		try {
		// Detection is by the project's code generator factory class name; a change to that name
		// disables the COBOL branch.
		return "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory"
		.equals(((NdPromRulesProject)getMetaphorInstance().getTemplate().getManager().getProject()).getProjectAttributes().getCodeGenFactoryClass());
		} catch (Exception e) {
			// Any failure counts as no COBOL code generation
			return false;
		}
	}

	public NdPromSrlParameterContent[] getFormalParameterDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getFormalParameters();
	}

	public NdPromSrlVariableContent[] getLocalVariableDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getLocalVariables();
	}

	public NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(TemplateRenderer engine) throws TemplateRenderException {
	   return super.getLocalObjects();
	}
	
	public NdContentContainer[] getUserDefinedPatterns(TemplateRenderer engine) throws TemplateRenderException {
        return super.getUserDefinedPatterns();
	 }

	 public NdContentContainer[] getUserDefinedRules(TemplateRenderer engine) throws TemplateRenderException {
        return super.getUserDefinedRules();
	 }
	 
	 /**
	  * The return type name is read from the descriptor's tooltip.
	  */
	 public String getReturnTypeName() {
	 	return this.getMetaphorDescriptor().getTooltip();
	 }

	/**
	 * Requires getDAG to have run, since dag is only assigned there.
	 */
	public NdDAGNode getRootNode() {
		return dag.getConnectedRootNode();
	}

	public int getNodeSuccessorsCount(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getSuccessorCount() ;
	}
	
	public int getNodePredecessorsCount(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getPredecessorCount() ;
	}

	public NdDAGNode getNodeSuccessor(NdDAGNode fromNode, int index) {
	   return ((DecTableNode)fromNode).getSuccessor(index);
	}
	
	public NdDAGNode getNodePredecessor(NdDAGNode fromNode, int index) {
	   return ((DecTableNode)fromNode).getPredecessor(index);
	}

	public List getNodeSuccessors(NdDAGNode fromNode) {
		return ((DecTableNode)fromNode).getSuccessors();
	}

	public String getNodeConditionLabel(NdDAGNode node) {
		return ((DecTableNode)node).getConditionLabel();
	}

	public String getNodeConditionSrl(TemplateRenderer engine,NdDAGNode node) throws TemplateRenderException {
		return ((DecTableNode)node).getConditionText();
	}
	
    public TextWriter genNodeActionSrl(MetaphorGraph graph,NdContentContainer renderContext, NdDAGNode node) throws TemplateRenderException {
    	// Actions will have been generated when we built the DAG 
    	return ((DecTableNode)node).executeTemplate(graph.getContext(), renderContext);
    }

}
