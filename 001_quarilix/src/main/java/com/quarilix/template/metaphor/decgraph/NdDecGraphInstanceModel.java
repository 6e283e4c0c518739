/*
 * Backs an editable decision graph stored inside one metaphor instance, whose nodes are the
 * elements of its "cases" list and whose levels are the elements of a level-order list.
 * setMetaphorInstance has to run first: it resets shared state, splits the template's cell groups
 * into condition and action groups, and makes sure both lists exist. loadNodeModels and
 * loadLevelModels then rebuild the node and level wrappers and set the counters that nextNodeId
 * and insertLevel draw new ids from. The layout choice is cached in _layout and stored as a value
 * under the instance. Condition and action cells are turned into display and edit text through a
 * DecisionTableRenderer, and updateNodeSRLDoc and _updateNodeCreationSRLDoc write inferred labels
 * and creation timestamps back into each node's element.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDecGraphConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupBindingsDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.ConditionCellAccess;
import com.quarilix.template.metaphor.MetaphorDescriptorParser;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.dectable.DecisionTableRenderer;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.template.metaphor.graph.ActionCellNode;
import com.quarilix.template.metaphor.graph.GraphInstanceModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

public class NdDecGraphInstanceModel
	extends GraphInstanceModel {

    /**
     * Predecessor names that mark special nodes: loadNodeModels treats a node whose first
     * predecessor is _TRUE as the root and one whose first predecessor is _FALSE as the
     * disconnected root.
     */
    protected static final String _TRUE = "true";
    protected static final String _FALSE = "false";
    protected static final String _DISCONNECTED_ROOT_NODE_ID = "_danglingnode0";

    private static final String ELLIPSIS = "...";
    /**
     * Both labels are built from NdStrings once, when the class is initialised.
     */
    private static final String NONE_LABEL = "< " + NdStrings.getString("None") + " >";
    private static final String NULL_ACTION_LABEL = "< " + NdStrings.getString("NullActionFormatLabel") + " >";
    private static final String GROUP_ID_PREFIX = "_group";
    /**
     * Paths, relative to the metaphor instance, of the stored layout value and of the list that
     * holds the level order.
     */
    private static final String LAYOUT_KEY = "editingInfo.__ND_DecGraphLayoutVH";
    private static final String LEVEL_ORDER_KEY = "editingInfo.__ND_LevelOrderVH";
    /**
     * Sentinel meaning the layout has not been read yet, so getLayout has to look it up again.
     */
    private static final int NO_LAYOUT = -1;
    /**
     * Highest level index seen so far; after loadLevelModels it points one past it and insertLevel
     * uses it and then advances it.
     */
    protected int _levelIndex;
    protected int _layout;
    
    /**
     * Created when the object is built; dispose nulls it and setMetaphorInstance recreates it, and
     * the formatter below is handled the same way.
     */
    private MetaphorDescriptorParser sectionFactory = createSectionFactory();
    private DecisionTableRenderer formatter = new DecisionTableRenderer();
    /**
     * Filled by loadCellGroupDescriptors; setMetaphorInstance nulls them and then reloads them at
     * once.
     */
    private NdDecisionMetaphorCellGroupDescriptor[] conditionGroups;
    private NdDecisionMetaphorCellGroupDescriptor[] actionGroups;
    
    /**
     * Suffix for the next id that nextNodeId hands out.
     */
    private int nodeIdCounter;
    private static final String NODE_ID_PREFIX = "_node";
    
    /**
     * Releases the factory and formatter and clears the cached layout; a later setMetaphorInstance
     * rebuilds all three, so the object can be used again.
     */
    public void dispose() {
	super.dispose();
	this.sectionFactory = null;
	this.formatter = null;
	this._layout = NO_LAYOUT;
    }

    protected String getMetaphorTypeLabel() {
	return NdStrings.getString("DecisionGraph");
    } 

    protected String getMetaphorType() {
	return NdStrings.getString("DecisionGraph");
    } 

    /**
     * Always returns null in this class.
     */
    public ActionCellNode getGraphNodeForInstantiationElement(NdInstantiationElement element) {
	return null;
    }
    
    /**
     * Takes the text after the five-character "_node" prefix as an integer and raises the counter
     * to it, e.g. "_node7" with a counter of 3 gives 7; a name whose remaining text is not an
     * integer makes parseInt throw.
     */
    private void updateLastNodeIndex(String id) {
	int suffix = Integer.parseInt(id.substring(NODE_ID_PREFIX.length()));
	nodeIdCounter = Math.max(nodeIdCounter, suffix);
    }

    /**
     * Post-increment: with a counter of 3 this returns "_node3" and leaves 4.
     */
    String nextNodeId() {
	return NODE_ID_PREFIX + nodeIdCounter++;
    }
    
    /**
     * Same scheme for level ids with the six-character "_group" prefix, e.g. "_group4" raises
     * _levelIndex to at least 4.
     */
    protected void updateLastLevelIndex(String id) {
        int suffix = Integer.parseInt(id.substring(GROUP_ID_PREFIX.length()));
        _levelIndex = Math.max(_levelIndex, suffix);
    }
    
    /**
     * Inserts a fresh case at the given index of the cases list and wraps it as an unlabelled node
     * on the empty level, with one predecessor and the given name.
     */
    protected DecGraphNodeModel createNodeModel(int index, String parentName, String nodeId) throws NdMetaphorModelException {
	NdInstantiationList cases = getCasesList();
	NdInstantiationElement caseNode = getInnovatorModelSupport().insertNewItem(cases, index);
	// Runtime failures while filling default values are ignored, so the node is still created with
	// whatever values were set.
	try {
	    caseNode.initializeAllValues(true 
);
	} catch (NdInstantiationRuntimeException ex) {	    
	}
	DecGraphNodeModel node = new DecGraphNodeModel(caseNode, getInnovatorModelSupport());	    
	node.addPredecessorNodeName(parentName);
	node.setNodeName(nodeId);	
	node.setNodeLabel("");	    
	node.setLevelLabel(NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL);
	return node;	
    }
    
    /**
     * Builds the root at "cases[0]", strips every action cell it got from defaults, names it from
     * nextNodeId (which gives "_node0" when called from loadNodeModels on an empty list) and
     * stamps its creation time.
     */
    private DecGraphNodeModel createRootNode() throws NdMetaphorModelException {
	String path = casePath(0);
	NdInstantiationElement rootCase = 
	    getInnovatorModelSupport().createElement(getMetaphorInstance(), path);	    
	try {
	    rootCase.initializeAllValues(true 
);
	} catch (NdInstantiationRuntimeException ex) {	    
	}
	/**
	 * delete all actions on the root node
	 */
	NdInstantiationList actionList 
	    = getInnovatorModelSupport()
		.getPlainList(rootCase, "action cells");
	// The elements are taken as an array first, so removing children does not disturb the loop.
	NdInstantiationElement[] actions = actionList.getElements();
	for (int i = 0; i < actions.length; i++) {
	    actionList.removeChild(actions[i]);
	}
	// Restarts level numbering, and the binding below is refreshed for level 0.
	_levelIndex = 0;
	DecGraphNodeModel rootNode = new DecGraphNodeModel(rootCase, getInnovatorModelSupport());
	rootNode.addPredecessorNodeName(_TRUE);
	rootNode.setNodeName(nextNodeId());
	rootNode.setNodeLabel("");
	rootNode.resetToEmpty();
	rootNode.refreshBinding("condition cells", _levelIndex);
	_updateNodeCreationSRLDoc(rootNode);
	return rootNode;
    }
    
    /**
     * Inserts the disconnected root at index 1 with predecessor "false" and a fixed id, puts it in
     * the empty group on the empty level, refreshes its binding for level 0 and stamps its
     * creation time.
     */
    protected DecGraphNodeModel createDisconnectedRootNode() throws NdMetaphorModelException {
	DecGraphNodeModel disconnectedRootNode = 
	    createNodeModel(1, _FALSE, _DISCONNECTED_ROOT_NODE_ID);
	String groupKey = "__ND_EmptyGroupKey";
	disconnectedRootNode.setCellGroupName("condition cells", groupKey);
	setNodeLevelId(disconnectedRootNode, NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL);
	disconnectedRootNode.refreshBinding("condition cells", 0);
	_updateNodeCreationSRLDoc(disconnectedRootNode);
	return disconnectedRootNode;
    }
    
    /**
     * splits the template's cell groups into condition (depth 0) and action (depth 1) groups
     */
    private void loadCellGroupDescriptors() throws NdMetaphorModelException {
	// Both arrays start empty, so they are never left null or stale if loading stops partway.
	conditionGroups = new NdDecisionMetaphorCellGroupDescriptor[0];
	actionGroups =    new NdDecisionMetaphorCellGroupDescriptor[0];
	NdTemplate template = null;
	try {
	    template = getMetaphorInstance().getTemplate();
	    NdDecisionMetaphorDescriptor decDescrip =
		generateDescriptor(sectionFactory, template);
	    setMetaphorDescriptor(decDescrip);
	    NdDecisionMetaphorCellGroupDescriptor[] sectionDescripGroups = decDescrip.getCellGroups();
	    Vector conditionVector = new Vector();
	    Vector actionVector = new Vector();
	    for (int i = 0; i < sectionDescripGroups.length; i++) {
		NdDecisionMetaphorCellGroupDescriptor groupDesc = sectionDescripGroups[i];
		// Depth 0 groups are conditions and depth 1 groups are actions; groups at any other depth
		// are dropped.
		if (groupDesc.getDepth() == 0) {
		    conditionVector.addElement(groupDesc);
		} else if (groupDesc.getDepth() == 1) {
		    actionVector.addElement(groupDesc);
		}
	    }
	    conditionGroups = new NdDecisionMetaphorCellGroupDescriptor [conditionVector.size()];
	    conditionVector.copyInto(conditionGroups);
	    actionGroups =    new NdDecisionMetaphorCellGroupDescriptor [actionVector.size()];
	    actionVector.copyInto(actionGroups);
	} catch (NdTemplateException tEx) {
	    getInnovatorModelSupport().throwMetaphorException(
		getMetaphorInstance().getPath(), tEx.getMessage());
	}
    }
    
    /**
     * Returns the root at index 0, the disconnected root at index 1 and every other case from
     * index 2 on in list order, creating both roots when the list is empty. Only each case's first
     * predecessor name is checked, and the array is sized to the case count, so the list is
     * expected to hold exactly one root and one disconnected root.
     */
    public DecGraphNodeModel[] loadNodeModels() throws NdMetaphorModelException {
	NdInstantiationElement cases = getCasesList();
	// The counter is rebuilt from scratch on each load.
	nodeIdCounter = 0;
	DecGraphNodeModel [] decNodeModels;	
	if (cases.getElementCount() == 0) {
	    decNodeModels = new DecGraphNodeModel [ 2 ];	    
	    decNodeModels[0] = createRootNode();
	    decNodeModels[1] = createDisconnectedRootNode(); 	    
	} else {
	    decNodeModels = new DecGraphNodeModel [ cases.getElementCount() ];
	    int realNodeIndex = 2;
	    int elementCount = cases.getElementCount();
	    for (int i = 0; i < elementCount; i++) {
	        DecGraphNodeModel node = new DecGraphNodeModel(cases.getElement(i), getInnovatorModelSupport());
		String [] preds = node.getPredecessorNodeNames();
		if (preds[0].equals(_TRUE)) {
		    decNodeModels[0] = node;
		} else if (preds[0].equals(_FALSE)) {		
		    // A second case with predecessor "false" is rejected.
		    if (decNodeModels[1] != null) {
			throw new NdMetaphorModelException(this, 
				NdStrings.formatWithArg("MissingNodePredecessor", node.getNodeName()));
		    }
		    decNodeModels[1] = node;
		} else { 
		    decNodeModels[realNodeIndex++] = node;
		    // Only ordinary nodes feed the counter; the two roots' names are not parsed.
		    updateLastNodeIndex(node.getNodeName());
		}
	    }
	}
	// Leaves the counter one past the highest suffix, e.g. nodes "_node3" and "_node5" give 5 and
	// then 6, so the next id is "_node6"; for an empty list the two creations leave it at 2.
	nodeIdCounter++;
	return decNodeModels;	
    }
    
    /**
     * Resets all cached state, restores the factory and formatter after dispose, and loads the
     * group descriptors before anything else. If the level-order list or the cases list is missing
     * it creates it and then throws NdMetaphorModifiedException to report that the instance was
     * changed.
     */
    protected void setMetaphorInstance(NdInstantiationElement value) throws NdMetaphorModelException, NdMetaphorWarningException {
    	super.setMetaphorInstance(value);
        _levelIndex = 0;
    	conditionGroups = null;
    	actionGroups = null;
        _layout = NO_LAYOUT;
        if (sectionFactory == null) {
            sectionFactory = createSectionFactory();
        }
        if (formatter == null) {
            formatter = new DecisionTableRenderer();
        }
        loadCellGroupDescriptors();
        boolean rescue = false;
        if (getLevelOrderList() == null) {
            getInnovatorModelSupport().createElement(value, LEVEL_ORDER_KEY);
            rescue = true;
        }
        try {
            // Called only to learn whether the cases list exists; its result is not used.
            getCasesList();
        } catch (NdMetaphorModelException ex) {
            getInnovatorModelSupport().createElement(value, "cases");
            rescue = true;
        }
        // Both checks run before throwing, so one call repairs both missing elements.
        if (rescue) {
            throw new NdMetaphorModifiedException();
        }
        
    }
        
    protected MetaphorDescriptorParser createSectionFactory() {
        return new NdDecGraphSectionFactory();
    }
    
    /**
     * The cast requires the factory from createSectionFactory, so a subclass that returns another
     * factory type must override this method as well.
     */
    protected NdDecisionMetaphorDescriptor generateDescriptor(MetaphorDescriptorParser factory, NdTemplate template) throws NdTemplateException {
        return ((NdDecGraphSectionFactory)factory).loadDescriptor(template);
    }
    
    /**
     * When the parent knows no group of that name, the empty-group key gets a new descriptor with
     * dynamic bindings, built afresh on each call.
     */
    public NdDecisionMetaphorCellGroupDescriptor getConditionCellGroupByName(String name) {
	NdDecisionMetaphorCellGroupDescriptor cellGrp 
    	    = super.getConditionCellGroupByName(name);
        if (cellGrp == null && 
    	    "__ND_EmptyGroupKey".equals(name)) {
    	    cellGrp = new NdDecisionMetaphorCellGroupDescriptor();
    	    cellGrp.setName(name);
    	    NdDecisionMetaphorCellGroupBindingsDescriptor bindings 
    		= new NdDecisionMetaphorCellGroupBindingsDescriptor();
    	    bindings.setType("dynamic");
    	    cellGrp.setBindings(bindings);
	}
        return cellGrp;	
    }

    /**
     * Same fallback as for conditions, but the descriptor is given depth 1 so it counts as an
     * action group.
     */
    public NdDecisionMetaphorCellGroupDescriptor getActionCellGroupByName(String name) {
	NdDecisionMetaphorCellGroupDescriptor cellGrp = 
            super.getActionCellGroupByName(name);
        if (cellGrp == null && 
    	    "__ND_EmptyGroupKey".equals(name)) {
               cellGrp = new NdDecisionMetaphorCellGroupDescriptor();
               cellGrp.setName(name);
               cellGrp.setDepth(1);
               NdDecisionMetaphorCellGroupBindingsDescriptor bindings 
        		= new NdDecisionMetaphorCellGroupBindingsDescriptor();
               bindings.setType("dynamic");
            cellGrp.setBindings(bindings);
	}
        return cellGrp;

    }

    /**
     * Reads the stored layout once and caches it; a missing, unparseable or out-of-range value, or
     * any exception, leaves NO_LAYOUT, and setLayout(0) then stores 0. For example a stored "5"
     * becomes -1 and then 0, while a stored "1" is kept here even though setLayout maps 1 to 0.
     */
    public int getLayout() {
        if (_layout == NO_LAYOUT) {
            try {
        	NdValuedInstance value = safeLookupLayoutElement();
        	if (value != null) {
        	    _layout = Integer.parseInt(value.getValue());
        	    /**
        	     * values out of range are reset
        	     */
        	    if (_layout < 0 || _layout > 2) {
        	            _layout = NO_LAYOUT;
        	    } 
        	} 
            } catch (Exception ex) {
            }
        }
        if (_layout == NO_LAYOUT) {
            setLayout(0);
        }
        return _layout;
    }

    /**
     * Returns null instead of throwing when the lookup fails.
     */
    protected NdValuedInstance safeLookupLayoutElement() {
        NdValuedInstance value = null;
        try {
            value = 
        	getInnovatorModelSupport()
        	.findValuedInstance(getMetaphorInstance(), 
        		LAYOUT_KEY);
        } catch (NdMetaphorModelException mEx) {
        }
        return value;
    }

    /**
     * Returns null when the list cannot be found; setMetaphorInstance takes null as the sign to
     * create it.
     */
    protected NdInstantiationList getLevelOrderList() {
	NdInstantiationList list = null;
        try {
	    list = getInnovatorModelSupport().getPlainList(getMetaphorInstance(), 
	    	    LEVEL_ORDER_KEY);
	} catch (NdMetaphorModelException mEx) {
	}
	return list;
    }
    
    /**
     * Wraps each entry of the level-order list and raises _levelIndex to the highest "_group"
     * suffix, then adds one, e.g. "_group0" and "_group4" give 5; with no list or no entries it
     * only adds one to the current value.
     */
    public DecGraphLevel[] loadLevelModels() throws NdMetaphorModelException {
	NdInstantiationElement levelOrderList = getLevelOrderList();	    
	DecGraphLevel[] decLevelModels = new DecGraphLevel[levelOrderList == null ? 0
		: levelOrderList.getElementCount()];    	
	for (int i = 0; i < decLevelModels.length; i++) {
	    decLevelModels[i] =
		new DecGraphLevel(levelOrderList.getElement(i), getInnovatorModelSupport());
	    updateLastLevelIndex(decLevelModels[i].getLevelId());
	}
        _levelIndex++;
	return decLevelModels;
    }    
    
    /**
     * Inserts a new level entry at the given position, fills its defaults (failures here are not
     * caught, unlike node creation), sets its group name and label, and gives it the id "_group"
     * plus the current _levelIndex before advancing it. The level-order list must exist, which
     * setMetaphorInstance ensures.
     */
    public DecGraphLevel insertLevel(int insertAtIndex, 
	    		           String groupName, 
	    		           String levelLabel) 
	    throws NdMetaphorModelException {

	NdInstantiationList levelOrderList = getLevelOrderList();
	NdInstantiationElement levelOrder = 
	    getInnovatorModelSupport().insertNewItem(levelOrderList, insertAtIndex);
	levelOrder.initializeAllValues(true 
);
	DecGraphLevel level = new DecGraphLevel(levelOrder, getInnovatorModelSupport());
	level.setLevelGroupName(groupName);
	level.setLevelGroupLabel(levelLabel);
	level.setLevelId(_makeNewLevelId(_levelIndex++));
	return level;
    }
    
    public void deleteLevels() throws NdMetaphorModelException {
        NdInstantiationElement levelOrderList = getLevelOrderList();
        // Removes the first element until none remain; any failure is rethrown as a model
        // exception with the same message.
        while (levelOrderList.getElementCount() > 0) {
            try {
                levelOrderList.removeChild(levelOrderList.getElement(0));
            } catch (Exception ex) {
                throw new NdMetaphorModelException(ex.getMessage());
            }
        }
        _levelIndex = 0;
    }
    
    /**
     * After this the next nextNodeId call returns "_node2", the first id after the two root slots.
     */
    void resetNodeIndex() {
	nodeIdCounter = 2;
    }
    
    /**
     * Creates the layout element and looks it up again; returns null if creation fails.
     */
    protected NdValuedInstance createLayoutElement() {
        try {
            getInnovatorModelSupport().createElement(getMetaphorInstance(), LAYOUT_KEY);
            return safeLookupLayoutElement();
        } catch (NdMetaphorModelException mEx) {
            return null;
        }
    }

    /**
     * Returns at once when the cached value already matches; other values except 0 and 2 are
     * forced to 0, e.g. setLayout(1) stores "0". The stored element is created if needed, and
     * _layout changes only after the write succeeds.
     */
    public void setLayout(int layout) throws NdMetaphorModelException {
        if (_layout == layout) {
            return;
        }
        if (layout != 0
        	  && layout != 2) {
            layout = 0;
        }
        NdValuedInstance value = safeLookupLayoutElement();
        if (value == null) {
            value = createLayoutElement();
            if (value == null) {
                throwInvalidLayout();
            }
        }
        try {
            value.setValue(new Integer(layout).toString());
            _layout = layout;
        } catch (NdInstantiationRuntimeException iEx) {
            throwInvalidLayout();
        }
    }
    
    /**
     * Nodes with no level id read as "" and so are not action nodes.
     */
    public boolean isActionNode(DecGraphNodeModel node) throws NdMetaphorModelException {
	return getNodeLevelId(node).equals("__ND_ActionGroupName");
    }

    /**
     * For example 0 gives "cases[0]".
     */
    private String casePath(int i) {
	StringBuffer sBuf = new StringBuffer("cases");
	sBuf.append('[');
	sBuf.append(i);
	sBuf.append(']');
	return sBuf.toString();
    }

    /**
     * For example 3 gives "_group3", the form that updateLastLevelIndex parses back.
     */
    protected String _makeNewLevelId(int index) {
	return GROUP_ID_PREFIX + index;
    }

    /**
     * Removes only the node's element from the cases list.
     */
    protected void deleteNode(DecGraphNodeModel node) throws NdMetaphorModelException {
	getCasesList().removeChild(node.getElement());
    }
    
    /**
     * Returns the model's own array, not a copy.
     */
    protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
	return conditionGroups;
    }  
    
    protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
	return actionGroups;
    }

    /**
     * groupName must not be null because equals is called on it; the empty-group key maps to the
     * empty level label, the reverse of getConditionGroupNameFromLabel.
     */
    public String getConditionGroupLabelFromName(String groupName)
	    throws NdMetaphorModelException {
	if (groupName.equals("__ND_EmptyGroupKey")) {
	    return NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL;
	}
	return super.getConditionGroupLabelFromName(groupName);
    }

    public String getConditionGroupNameFromLabel(String groupLabel) {
	if (groupLabel.equals(NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL)) {
	    return "__ND_EmptyGroupKey";
	} else {
	    return super.getConditionGroupNameFromLabel(groupLabel);
	}
    }
    
    /**
     * Builds one adapter per condition group, all sharing one class loading context and the
     * resource bundle looked up for the first group's metaphor; with no groups it returns an empty
     * array.
     */
    public CellGroupDescriptorAdapter[] loadConditionGroupModels() 
	    throws NdMetaphorModelException {
	    NdDecisionMetaphorCellGroupDescriptor[] groupDescArray = getAllConditionGroups();
	    CellGroupDescriptorAdapter[] groupAdapterArray =
		new CellGroupDescriptorAdapter[groupDescArray.length];
	    /**
	     * the resource bundle of the first group is used for all groups
	     */
	    if (groupDescArray.length > 0) {
		String resBundle =
		    getTemplateResourceBundle(
			    getMetaphorInstance().getManager(),
			    groupDescArray[0].getMetaphor().getName());
		NdClassLoadingContext ctx =
			getMetaphorInstance().getManager().getProviderContext().getClassLoadingContext();
		for (int i = 0; i < groupDescArray.length; i++) {
		    groupAdapterArray[i] = 
			new CellGroupDescriptorAdapter(groupDescArray[i], ctx, resBundle);
		} 
	    }
	    return groupAdapterArray;		
	} 

    /**
     * A leaf reports its own condition group; otherwise the label is taken from the first
     * successor's cell group alone.
     */
    public String getSelectedConditionGroupLabelForSuccessorNodes(DecGraphNode node) throws NdMetaphorModelException {
	if (node.getSuccessorCount() == 0) {
	    return node.getModel().getConditionGroup();
	} else {
	    DecGraphNode firstSuccessorNode = (DecGraphNode) node.getSuccessor(0); 
	    String groupName = ConditionCellAccess.getCellGroupName(firstSuccessorNode.getModel());
	    return getConditionGroupLabelFromName(groupName);
	}
    }
   
    /**
     * The level id lives in the node's "__ND_CurrentLevelVH" value;
     * setNodeGroupLabelInInstanceFile stores a group label there too, so the value holds whatever
     * the caller passes.
     */
    protected void setNodeLevelId(DecGraphNodeModel node, String levelId) throws NdMetaphorModelException {
	NdInstantiationElement nodeElement = node.getElement();
	getInnovatorModelSupport().setInstanceValue(nodeElement, "__ND_CurrentLevelVH", levelId);
    }

    protected void setActionNodeLevelId(DecGraphNodeModel node) throws NdMetaphorModelException {
	NdInstantiationElement nodeElement = node.getElement();
	getInnovatorModelSupport().setInstanceValue(nodeElement, "__ND_CurrentLevelVH", "__ND_ActionGroupName");
    }
    
    /**
     * Returns "" when the node has no level value.
     */
    protected String getNodeLevelId(DecGraphNodeModel node) throws NdMetaphorModelException {
	NdInstantiationElement nodeElement = node.getElement();
	return
	    getInnovatorModelSupport().getValueOrDefault(nodeElement, "__ND_CurrentLevelVH", "");
    }

    /**
     * Moving nodes is always rejected with a model exception.
     */
    public void moveNode(NdDAGNodeHandle source, int sink) throws NdMetaphorModelException {
	throwMoveNotAllowed();
    }

    public void setNodeGroupLabelInInstanceFile(DecGraphNodeModel source, String groupLabel) throws NdMetaphorModelException {	
	setNodeLevelId(source, groupLabel); 
    }
    
    /**
     * The number of condition values is passed with the first binding, so the renderer knows how
     * many values the display format covers.
     */
    public String getNodeConditionRenderingFormat(DecGraphNodeModel node) throws NdMetaphorModelException {
        int conditionIndexForNode 
	    = ConditionCellAccess.countValues(node);
        NdInstantiationInstance condition 
	    = ConditionCellAccess.getFirstBinding(node);
        String conditionFormat 
	    = formatter.renderDisplay(condition, conditionIndexForNode);
        return conditionFormat;
    }

    /**
     * The edit form gets every value element of the condition, with position and depth both 0.
     */
    public String getNodeConditionEditingFormat(DecGraphNodeModel node) throws NdMetaphorModelException {
        NdInstantiationInstance condition = ConditionCellAccess.getFirstBinding(node);
        NdInstantiationElement[] items = ConditionCellAccess.getValueElements(node);
        String conditionFormat = formatter.renderEdit(condition, items, 0, 0);
        return conditionFormat;
    }
    
    /**
     * Writes only when the node is not yet marked as an action, so no redundant write happens.
     */
    public void setNodeAsAction(DecGraphNodeModel node) {
	if (!"__ND_ActionGroupName".equals(getNodeLevelId(node))) {
	    setNodeLevelId(node, "__ND_ActionGroupName");
	}
    }
    
    /**
     * Like the condition case, but uses the action cell at pos and its item count.
     */
    public String getActionRenderingFormat(DecGraphNodeModel node, int pos) throws NdMetaphorModelException {
        int itemCount = node.getActionCellItemCount(pos);
        NdInstantiationInstance action =
            node.getActionCellInstance(pos);
        String actionRendering = formatter.renderDisplay(action, itemCount);
        return actionRendering;
    }

    public String getActionEditingFormat(DecGraphNodeModel node, int pos) throws NdMetaphorModelException {
        NdInstantiationInstance action = node.getActionCellInstance(pos);
        NdInstantiationElement[] items = node.getActionCellElements(pos);
        String actionFormat = formatter.renderEdit(action, items, pos, 0);
        return actionFormat;
    }
    
    /**
     * Picks the link element at actionIndex and resolves its display section. Returns null when
     * the index is out of range, the element is null, nothing resolves or contentIndex is
     * negative; template and repository errors go through the helper.
     */
    public String[][] getFilterParamsForLinkedMetaphor(DecGraphNode node, int actionIndex, int contentIndex) {
 	NdInstantiationElement[] bindings = getLinkElements(node);
 	if (bindings != null && bindings.length > actionIndex) {
 	    NdInstantiationElement binding = bindings[actionIndex];
 	    if (binding != null) {
 		try {
                    NdContentSection linkedContent 
                	= NdDisplayIntrospectorImpl.getResolvedDisplaySection(binding);
		    if (linkedContent != null && contentIndex > -1) {   
			return getFilterParamsForLinkedMetaphor(linkedContent, contentIndex);
		    }
                } catch (NdTemplateException ntEx) {
		    getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), ntEx.getMessage());
 		    
                } catch (NdRomException rEx) {
		    getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), rEx.getMessage());
		}
 	    }
 	}
	return null;
    }
    
    /**
     * Gives an empty array when the node has no link elements.
     */
    public NdDecGraphInstanceLinkInfo[] getInstantiationPaths(DecGraphNode node) {
	Vector paths = new Vector();
	collectInstantiationPaths(node, paths);
	NdDecGraphInstanceLinkInfo[] info = new NdDecGraphInstanceLinkInfo[paths.size()];
	paths.copyInto(info);
	return info;
    }

    protected void collectInstantiationPaths(DecGraphNode node, Vector vec) {
	NdInstantiationElement[] elems = getLinkElements(node);
	if (elems == null || elems.length == 0) {
	    return;
	}
        try {
            for (int i = 0; i < elems.length; i++) {
        	// Each element's position in the link list is passed along as its index.
        	populatePathBindingsForElement(elems[i], i, vec);
            }
        } catch (NdTemplateException ntEx) {
		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), ntEx.getMessage());
        } catch (NdRomException rEx) {
		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), rEx.getMessage());
	}
    }

    /**
     * Builds link info from the stored value and its display value, which is cast to String;
     * returns null when the value gives no instance path or conversion fails with a template
     * exception.
     */
    protected NdMetaphorInstanceLinkInfo getLinkInfoForElement(NdValuedInstance valueElem, int contentIndex,
	    int pos) throws NdRomException {
	String linkValue = valueElem.getValue();
	String linkName =  (String) valueElem.getDisplayValue();
        String instPath = null;
	try {
	    instPath = convertValueToInstancePath(valueElem, linkValue);
	    if (instPath == null) {
		return null;
	    }
        } catch (NdTemplateException ex) {
            return null;
        }
	NdDecGraphInstanceLinkInfo info = new NdDecGraphInstanceLinkInfo();  
	info.setLinkLabel(linkName);
	info.setLinkPath(instPath);
	info.setIndexOfNodeElement(pos);
	info.setIndexOfContentElement(contentIndex);
        return info;
    }
    
    /**
     * link-enabled action cells of the node, or else the link-enabled
     * condition bindings of its successors; null if there are none
     */
    private NdInstantiationElement[] getLinkElements(DecGraphNode decNode) throws NdMetaphorModelException {
	NdInstantiationElement[] bindings = null;
	Vector nodes = new Vector();
        try {
	    // Action cells take precedence: successors' conditions are looked at only when the node
	    // has no action cells.
	    if (decNode.getActionCellCount() > 0) {
	        for (int i = 0; i < decNode.getActionCellCount(); i++) {
	           NdInstantiationInstance action = decNode.getActionCellInstance(i);
		   if (isLinkSupportEnabled(action)) {
		      nodes.addElement(action);
		   }
	        }
	    } else {
		DecGraphNode[] nodeArray = new DecGraphNode[decNode.getSuccessorCount()];
		decNode.toChildArray(nodeArray);
		for (int i = 0; i < nodeArray.length; i++) {
		    NdInstantiationElement group = nodeArray[i].getModel().getElement();
                    // For each successor only the first element of its condition binding is
                    // checked.
                    NdInstantiationElement conditionCell = group.lookup("condition cells");
		    if (conditionCell != null) {
		        NdInstantiationElement cond = conditionCell.lookup(
			    	"binding").getElement(0);
		        if (cond != null && isLinkSupportEnabled(cond)) {
			    nodes.addElement(cond);
		        }
		    }
	        }
	    }
        } catch (NdTemplateException ntEx) {
		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), ntEx.getMessage());
        } catch (NdRomException rEx) {
		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getPath(), rEx.getMessage());
        }
        // Returns null rather than an empty array when nothing is link-enabled, so callers test
        // for null.
        if (nodes.size() > 0) {
	    bindings = new NdInstantiationElement[nodes.size()];
	    nodes.copyInto(bindings);
	}
	return bindings;
    }
    
    /**
     * True when the node has at least one link-enabled element.
     */
    protected boolean getLinkFlagForNode(DecGraphNode decNode) {
	NdInstantiationElement[] instElems = getLinkElements(decNode);
	return (instElems != null && instElems.length != 0);
    }
    
    /**
     * Renders the display pattern and turns HTML entities back into plain characters.
     */
    private String getFormatPattern(NdInstantiationElement elem, int cellPos) {
	return HtmlUtils.unescapeEntities(formatter.renderDisplay(elem, cellPos));
    }

    public String getNodeConditionFormatPattern(DecGraphNodeModel node) {
	int conditionIndex = ConditionCellAccess.countValues(node);
	NdInstantiationElement conditionInstance 
	    = ConditionCellAccess.getFirstBinding(node);
	String formatPattern =
	    getFormatPattern(conditionInstance, conditionIndex);
	// A missing pattern becomes "", so callers always get a string.
	if (formatPattern == null) {
	    formatPattern = "";
	}
	return formatPattern;
    }
    
    /**
     * Formats each action cell with its own pattern and item values, one per line, or stops after
     * the first with "..." when truncating, e.g. two actions give "first..." . A node without
     * action cells gets the null-action label.
     */
    protected String getActionsLabel(DecGraphNode decNode, Vector errors, boolean truncateAfterFirstAction) {
	int actionCount = 0;
	String[] formats = null;
	Object vals = null;
        if (decNode.hasActionCells()) {
	    actionCount = decNode.getActionCellCount();
	    formats = new String[actionCount];
	    for (int i = 0; i < actionCount; i++) {
                int actionDepth = decNode.getActionCellItemCount(i);
	        formats[i] = getFormatPattern(decNode.getActionCellInstance(i), actionDepth);
	    }
	    // Declared as Object but always holds an Object[] with one entry per action.
	    vals = new Object[actionCount];
	    for (int i = 0; i < actionCount; i++) {
            	try {
		    ((Object[]) vals)[i] = decNode.getActionCellItems(i);
		} catch (NdMetaphorModelException ex){		   
		    ((Object[]) vals)[i] = new String[] { NdStrings.getString("ValueError") };
		    errors.addElement(ex);
		}
	    }
	    // One MessageFormat is reused; applyPattern replaces its pattern on each pass.
	    MessageFormat msgForm = new MessageFormat("");
            StringBuffer labelBuffer = new StringBuffer(200);
	    inner:
	    for (int i = 0; i < ((Object[]) vals).length; i++) {
		if (i > 0) {
		    if (truncateAfterFirstAction) {
			labelBuffer.append(ELLIPSIS);
			break inner;
		    } else {
			labelBuffer.append("\n");
		    }
		}
		// The items are treated as an Object[]; when there are none the pattern is appended as it
		// is, without MessageFormat parsing it.
		if (((Object[]) vals)[i] == null || ((Object[])((Object[]) vals)[i]).length == 0) {
	              labelBuffer.append(formats[i]);		
		} else {
		    msgForm.applyPattern(formats[i]);
		    labelBuffer.append(msgForm.format(((Object[]) vals)[i]));
		}
	    }
            return labelBuffer.toString();
        } else {
            return NULL_ACTION_LABEL;
        }
    }
    
    private String getTruncatedActionsLabel(DecGraphNode decNode, Vector errors) {
	return getActionsLabel(decNode, errors, true);
    }

    /**
     * An explicit label wins; otherwise a condition node shows its condition group and an action
     * node shows its actions truncated after the first.
     */
    public String getInferredNodeLabel(ActionCellNode node, Vector errors) throws NdMetaphorModelException {
	DecGraphNode decNode = (DecGraphNode) node;
	String nodeLabel = decNode.getLabel();
        boolean isActionNode = isActionNode(decNode.getModel());
        if (nodeLabel.length() == 0) {
            if (!isActionNode) {
                nodeLabel = decNode.getConditionGroup();            
            } else {
                nodeLabel = getTruncatedActionsLabel(decNode, errors);
            }
        }
	return nodeLabel;
    }
      
    /**
     * Turns nested vectors into nested arrays recursively, e.g. [a, [b, c]] becomes {a, {b, c}}.
     */
    protected Object[] convertVectorToObjectArray(Vector vec) {
        int size = vec.size();
        if (size == 0) {
            return new Object[0];
        } else {
            Object[] result = new Object[size];
            for (int i = 0; i < size; i++) {
                Object item = vec.elementAt(i);
                result[i] 
            	    = item instanceof Vector
            		? convertVectorToObjectArray((Vector) item) 
            			: item;
            }
            return result;
        }
    }
    
    private String currentTimestamp() {
	Date now = new Date();	
	// Date in medium style and time in short style, using the default locale.
	return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(now);
    }

    /**
     * Works out three labels for the node (its own, its first predecessor's and its condition
     * text) and stores them under the node's element. Errors from formatting action values are
     * gathered in a local vector that is not used afterwards.
     */
    protected void updateNodeSRLDoc(boolean isNewNode, DecGraphNode node) throws NdMetaphorModelException {
        NdInstantiationElement inst = 
             node.getModel().getElement();
	String inferredNodeLabel = null;
	String inferredPredecessorLabel = null;
	String conditionLabel = null;
        
	Object val = null;
        Vector errors = new Vector();
	inferredNodeLabel = getInferredNodeLabel(node, errors);
	// Compared by identity, so only the constant itself skips unescaping.
	if (inferredNodeLabel != NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL) {
	    inferredNodeLabel
		= HtmlUtils.unescapeEntities(inferredNodeLabel);
	}	
        // An empty label is shown as the none label.
        if (inferredNodeLabel.length() == 0) {
            inferredNodeLabel 
        	= NONE_LABEL;
        }
        
	// The defaults stay when the node has no predecessor.
	inferredPredecessorLabel = NONE_LABEL;
	conditionLabel = NONE_LABEL;
	/**
	 * nodes without a predecessor keep the default labels
	 */
	if (node.getPredecessorCount() > 0){
	    // Only the first predecessor is used for the label.
	    DecGraphNode pred = (DecGraphNode) node.getPredecessors().get(0);   
	    inferredPredecessorLabel = getInferredNodeLabel(pred, errors);
	    if (inferredPredecessorLabel != NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL) {
		inferredPredecessorLabel
		= HtmlUtils.unescapeEntities(inferredPredecessorLabel);
	    }
	    
	    // The condition text is formatted with the node's own condition pattern, and isNewNode is
	    // passed through.
	    conditionLabel 
            	= node.formatConditions(isNewNode, getNodeConditionFormatPattern(node.getModel()));
	}
	
	MetaphorElementHelper helper = getInnovatorModelSupport();
	// Each value element is created before its value is set.
	helper.createElement(inst, "__ND_DecGraphNodeInferredLabelVH");
	helper.createElement(inst, "__ND_DecGraphNodePredecessorInferredLabelVH");
        helper.createElement(inst, "__ND_DecGraphNodeConditionLabelVH");
        helper.setInstanceValue(inst, "__ND_DecGraphNodeInferredLabelVH", inferredNodeLabel);
        helper.setInstanceValue(inst, "__ND_DecGraphNodePredecessorInferredLabelVH", inferredPredecessorLabel);
        helper.setInstanceValue(inst, "__ND_DecGraphNodeConditionLabelVH", conditionLabel);
    }
    
    /**
     * Stores the current date and time as the node's creation value.
     */
    protected void _updateNodeCreationSRLDoc(DecGraphNodeModel node) throws NdMetaphorModelException {
	NdInstantiationElement inst = node.getElement();
	String timestamp = currentTimestamp();	
	getInnovatorModelSupport().createElement(inst, "__ND_DecGraphNodeCreatedVH");
	getInnovatorModelSupport().setInstanceValue(inst, "__ND_DecGraphNodeCreatedVH", timestamp);
    }
    
    /**
     * Every throw helper below ends here, so each error carries the instance path.
     */
    protected void _throwModelException(String msg) throws NdMetaphorModelException {
	getInnovatorModelSupport().throwMetaphorException(
	    	  getMetaphorInstance().getPath(), msg);
    }
    
    protected void throwInvalidLayout() throws NdMetaphorModelException {
        _throwModelException(NdStrings.getString("InvalidLayout"));
    }

    private void throwMoveNotAllowed() throws NdMetaphorModelException {
	_throwModelException(NdStrings.getString("CannotMoveNode"));
    }

    protected void throwInvalidHandle(NdDAGNodeHandle gHandle) {
	_throwModelException(NdStrings.formatWithArg("InvalidGraphHandle", gHandle));
    }
        
    protected void throwOperationNotAllowedOnRoot() {
	_throwModelException(NdStrings.getString("OperationNotAllowedOnRoot"));
    }
    
    /**
     * A visual diff is shown when diff target info is present.
     */
    public boolean isShowingVisualDiff() {
	return getDiffQueryResultsTargetInfo() != null;
    }

    /**
     * Always raises NotImplemented; the null return is reached only if the helper call returns
     * normally.
     */
    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String id,
	    String defaultLib, String defaultClassifier) {
	_throwModelException(NdStrings.getString("NotImplemented"));
	return null;
    }

    /**
     * Empty body.
     */
    public void getCompilationNode() {
    }
}
