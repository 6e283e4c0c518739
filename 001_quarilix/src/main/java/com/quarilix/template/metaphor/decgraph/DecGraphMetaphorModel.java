/*
 * Keeps an editable decision graph for one metaphor instance in step with the instance model that
 * stores it. loadModel must run first: it loads condition groups, then levels, then DecGraphNode
 * wrappers, and then builds the graph, taking its roots from nodes whose first stored predecessor
 * name is "true", "false" or absent. Callers address nodes by handles whose id is the graph node
 * name, and requireNode turns each handle back into a node. Many edits also call
 * instanceModel.updateNodeSRLDoc so that the generated rule text follows the node. Reads return
 * NdDecGraphNodeInfo snapshots, which can carry difference types collected lazily from a diff
 * query result.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.ConditionCellAccess;
import com.quarilix.template.metaphor.dectable.NdRangeTableInstanceModel;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.GraphStore;
import com.quarilix.template.metaphor.graph.MutableGraph;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.test.NdAssert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the service interface for the decgraph metaphor.
 */
public class DecGraphMetaphorModel implements NdDecGraphModel, NdDecGraphServerModel {

    /**
     * Holds the persisted form of the metaphor. loadModel creates it, and most methods read it, so
     * calls made before loadModel fail on null.
     */
    private NdDecGraphInstanceModel instanceModel;

    /**
     * These two are disposed and cleared by dispose. They are separate fields from the range table
     * models declared further down.
     */
    NdDecGraphNodeActionsRangeTableModel actionsTableModel;
    NdDecGraphNodeConditionsRangeTableModel conditionsTableModel;

    /**
     * Built by buildGraph from the loaded nodes. Handle lookups go through it, and the connected
     * and disconnected roots it reports are checked against before edits.
     */
    MutableGraph graph;

    /**
     * Holds the level entries in display order; insertLevel inserts at a position and
     * getLevelOrder reads them in this order. levelsById maps each level id to the same entry
     * objects, for createLevelNode.
     */
    private List                         levels             = new ArrayList();
    private Map                         levelsById         = new HashMap();

    /**
     * Indexed in the order of the descriptors from loadConditionGroupModels. conditionGroupsByName
     * maps each group name to the same objects and is used to resolve a level's group and a node's
     * condition value type.
     */
    private DecGraphConditionGroup[] conditionGroups;
    private Map                         conditionGroupsByName = new HashMap(); // condition name -> DecGraphConditionGroup
    private Map                         nodeModelsByName      = new HashMap(); //node name -> NodeModel

    /**
     * Maps each node's instantiation element to its DecGraphNode, so findNode can turn a template
     * element back into a graph node. Entries are added on load and on node creation, and removed
     * in deleteNode.
     */
    private Map nodesByKey;

    /**
     * startNodeEditing sets both fields together; a non-null backup means an edit session is open.
     */
    protected DecGraphNode editedNode;
    protected DecGraphNode editedNodeBackup;

    /**
     * Each range model is a single shared instance that is rebound to a node on every request, so
     * a reference obtained earlier follows whichever node was bound last. The conditions model is
     * created in the field initializer and the actions model in the constructor; both receive
     * this.
     */
    private  NdRangeTableModel actionsRangeModel;
    private  NdRangeTableModel conditionsRangeModel = createConditionsTableModel() ;

    /**
     * Null until initDiffState runs; after that it maps DecGraphNode to an Integer difference
     * type. diffFlagsByNode is created at the same time and is read when predecessor-name
     * differences are handled.
     */
    protected Hashtable diffTypesByNode;
    protected Hashtable diffFlagsByNode;

    /**
     * Gives buildNodeInfo setters for the fields of NdDecGraphNodeInfo. The constructor starts the
     * text fields as empty strings and the condition values as an empty array, so the connected
     * root, which skips the condition setters, still reports non-null values.
     */
    private static class MutableNodeInfo extends NdDecGraphNodeInfo {
        public MutableNodeInfo() {
            label = "";
            nodeConditionLabel = "";
            actionsLabel = "";
            conditionValues = new String[0];
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setHandle(NdDAGNodeHandle handle) {
            this.handle = handle;
        }

        public void setPredNodeHandles(NdDAGNodeHandle[] predNodeHandles) {
            this._predNodeHandles = predNodeHandles;
        }

        public void setDiffNodeType(int diffNodeType) {
            this.diffNodeType = diffNodeType;
        }

        public void setNodeConditionLabel(String conditionFormat) {
            this.nodeConditionLabel  = conditionFormat;
        }

        public void setConditionValues(String[] conditionValues) {
            this.conditionValues     = conditionValues;
        }

        public void setActionNode(boolean actionNode) {
            this.isActionNode = actionNode;
        }

        public void setRootNode(boolean rootNode) {
            this.isRootNode = rootNode;
        }

        public void setActionsLabel(String actionsLabel) {
            this.actionsLabel = actionsLabel;
        }

        public void setLevelID(String levelID) {
            this.levelID = levelID;
        }

        public void setException(NdMetaphorModelException e) {
            this.exception = e;
        }

        public void setLink(boolean isLink) {
            this.isLink = isLink;
        }
    }


    /**
     * Creates the actions range model and the element-to-node map; the conditions model already
     * exists from field initialization. No graph exists until loadModel runs.
     */
    public DecGraphMetaphorModel() {
        actionsRangeModel = createActionsTableModel();
        nodesByKey = new HashMap();
    }

    public NdMetaphorInstanceModel getInstanceModel() {
        return instanceModel;
    }

    /**
     * The table models are disposed only when present and then set to null, so a second call skips
     * them. instanceModel is disposed without a check, so this needs a prior loadModel.
     */
    public void dispose() {
        if (conditionsTableModel != null) {
            conditionsTableModel.dispose();
        }

        conditionsTableModel = null;

        if (actionsTableModel != null) {
            actionsTableModel.dispose();
        }

        actionsTableModel = null;

        instanceModel.dispose();
    }

    /**
     * Uses the handle id directly as the graph node name. An unknown id raises an
     * InvalidGraphHandle model exception through the instance model.
     */
    private DecGraphNode requireNode(NdDAGNodeHandle handle) throws NdMetaphorModelException {
        DecGraphNode node = (DecGraphNode) graph.getNode(handle.getId());
        if (node == null) {
            instanceModel._throwModelException(
                NdStrings.formatWithArg("InvalidGraphHandle", handle));
        }

        return node;
    }

    /**
     * Unlike requireNode, this prefixes the name with "_node" to form the graph id, so a name of
     * "7" is looked up as "_node7". connectNodePairs uses it because its arc endpoints are given
     * as bare names.
     */
    private DecGraphNode requireNodeByName(String nodeName) throws NdMetaphorModelException {
        DecGraphNode node = (DecGraphNode) graph.getNode("_node" + nodeName);
        if (node == null) {
            instanceModel._throwModelException(
                NdStrings.formatWithArg("InvalidGraphHandle", "_node" + nodeName));
        }

        return node;
    }

    /**
     * The handle carries the node name, which requireNode later uses as the graph id, so a node
     * survives the round trip from node to handle and back.
     */
    private NdDAGNodeHandle toHandle(DecGraphNode node) {
        return new NdDAGNodeHandle(node.getName());
    }

    private NdDecisionMetaphorDescriptor getMetaphorDescriptor() {
        return instanceModel.getMetaphorDescriptor();
    }

    /**
     * Gathers each node's stored predecessor names, picks the two root indexes from them, and
     * hands the node list, the names and both indexes to GraphStore.
     */
    private MutableGraph buildGraph(List nodes) throws NdMetaphorModelException {
        Map nodeNameToNodeMap = new HashMap();
        String[][] predecessors = new String[nodes.size()][];

        int trueIndex = -1;
        int falseIndex = -1;

        // A node whose first predecessor name is "true" becomes trueIndex, and a node with no
        // predecessors or a first name of "false" becomes falseIndex. Later matches overwrite
        // earlier ones: with "true" at index 0 and no predecessors at indexes 4 and 6, trueIndex
        // is 0 and falseIndex is 6.
        for (int i = 0; i < predecessors.length; i ++) {
            DecGraphNode node = (DecGraphNode) nodes.get(i);

            String[] predecessorNames = node.getModel().getPredecessorNodeNames();

            if (predecessorNames.length > 0 && predecessorNames[0].equals("true")) {
                trueIndex = i;
            } else if (predecessorNames.length == 0 || predecessorNames[0].equals("false")) {
                falseIndex = i;
            }

            predecessors[i] = predecessorNames;
            nodeNameToNodeMap.put(node.getName(), node);
        }


        // Both kinds of root must be present in the loaded nodes; the assertions stop the build
        // before GraphStore is called.
        NdAssert.assertTrue(trueIndex >= 0);
        NdAssert.assertTrue(falseIndex >= 0);

        GraphStore graph = new GraphStore();
        graph.buildGraph(nodes, predecessors, trueIndex, falseIndex);

        return graph;
    }

    /**
     * Order matters here. Groups must be in conditionGroupsByName before the levels look theirs up
     * by name, and nodes come last because computing their labels goes through hasCondition, which
     * reads those groups.
     */
    protected void loadModel(NdInstantiationElement metaphorInstance)
        throws NdMetaphorModelException, NdMetaphorWarningException
    {
        instanceModel = new NdDecGraphInstanceModel();
        instanceModel.setMetaphorInstance(metaphorInstance);

        CellGroupDescriptorAdapter[] conditionGroupDescriptors = instanceModel.loadConditionGroupModels();

        this.conditionGroups = new DecGraphConditionGroup[conditionGroupDescriptors.length];
        for (int i = 0; i < conditionGroupDescriptors.length; i++) {
            this.conditionGroups[i] = new DecGraphConditionGroup(conditionGroupDescriptors[i]);
            conditionGroupsByName.put(conditionGroups[i].getGroupName(), conditionGroups[i]);
        }

        DecGraphLevel[] levelModels = instanceModel.loadLevelModels();

        for (int i = 0; i < levelModels.length; i++) {
            // Pairs each level model with the condition group that has the level's group name; the
            // entry is then added to both the ordered list and the id map.
            DecGraphLevelEntry via = new DecGraphLevelEntry(levelModels[i],
                                                            (DecGraphConditionGroup) conditionGroupsByName.get(levelModels[i].getLevelGroupName()));

            levels.add(via);
            levelsById.put(via.getLevelId(), via);
        }


        DecGraphNodeModel[] nodeModels = instanceModel.loadNodeModels();

        // The extra capacity leaves room for nodes added during editing; it does not limit the
        // size of the list.
        List nodes = new ArrayList(nodeModels.length + 20);

        for (int i = 0; i < nodeModels.length; i++) {
            DecGraphNode node = new DecGraphNode(nodeModels[i]);

            // The label is built from the stored condition format pattern before the node joins
            // the graph.
            node.setLabel(getNodeConditionLabel(node));

            nodes.add(node);
            nodeModelsByName.put(node.getName(), nodeModels[i]);

            // Keying by instantiation element lets findNode map diff targets and template elements
            // back to this node.
            nodesByKey.put(node.getInstantiationElement(), node);
        }

        graph = buildGraph(nodes);
    }

    /**
     * Unlike most accessors, which reject only the connected root, this rejects both roots. The
     * value format is written as the single item of the addressed action cell and also becomes the
     * node label; the SRL text is not regenerated here.
     */
    public void setNodeAction(NdDAGNodeHandle node, int rowIndex, String columnHeader,
                              String valueFormat) throws NdMetaphorModelException {
        DecGraphNode model = requireNode(node);

        if (model == graph.getConnectedRootNode() || model == graph.getDisconnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        model.setActionCell(rowIndex, columnHeader, new String[] {valueFormat});
        model.setLabel(valueFormat);
    }

    /**
     * Walks the node list from the end down to index 2, so the first two list entries stay in the
     * instance model and all the others are deleted; with 6 nodes, indexes 5, 4, 3 and 2 are
     * removed. Then the node index counter is reset, the graph is cleared, and the stored levels
     * and both level maps are emptied.
     */
    public void clearModel() throws NdMetaphorModelException {
        List nodes = graph.getNodeList();

        for (int i = nodes.size() - 1; i >= 2; i--) {
            DecGraphNode node = (DecGraphNode) nodes.get(i);

            instanceModel.deleteNode(node.getModel());
        }

        instanceModel.resetNodeIndex();

        graph.clear();

        instanceModel.deleteLevels();

        levelsById.clear();
        levels.clear();
    }

    /**
     * Adds the arc to the graph and records the predecessor's name in the successor's model, which
     * is what buildGraph reads on the next load. removeArc undoes both halves in the same order.
     */
    public void addArc(NdDAGNode predecessor, NdDAGNode successor) throws NdMetaphorModelException {
        graph.newArc(predecessor, successor);

        ((DecGraphNode) successor).getModel().addPredecessorNodeName(predecessor.getName());
    }

    /**
     * Both handles are resolved before addArc, so an invalid handle fails before the graph is
     * changed.
     */
    public void connectNodes(NdDAGNodeHandle predecessorNodeId, NdDAGNodeHandle successorNodeId)
        throws NdMetaphorModelException
    {
        DecGraphNode predecessor = requireNode(predecessorNodeId);
        DecGraphNode successor = requireNode(successorNodeId);

        addArc(predecessor, successor);
    }

    /**
     * Returns the first display name whose parsed operator has the same op code as op, or null if
     * none matches. With three names where only the second parses to EQ's op code, asking for EQ
     * returns the second name.
     */
    private String findMatchingValue(String[] displayNames, NdDecGraphRangeOp op) {
        String name = null;

        for (int i = 0; i < displayNames.length; i++) {
            NdDecGraphRangeOp tempOp = NdDecGraphRangeOp.parseDisplayName(displayNames[i]);
            if (tempOp.opCode == op.opCode) {
                name = displayNames[i];
                break;
            }
        }

        return name;
    }

    /**
     * Rebuilds one condition node from saved info. A new node is appended at the info's level and
     * labelled, the condition format matching the info's operator is chosen, and the values are
     * stored according to the sort.
     */
    private void applyNodeInfo(NdDecGraphNodeInfo info) {
        DecGraphNode node = createLevelNode( info.getLevelID());
        node.setLabel(info.getLabel());

        int sort = info.getSort();

        String[] conditionFormats = node.getConditionNames();


        NdDecGraphRangeOp op = NdDecGraphRangeOp.toOperator(info.getOperator());

        NdAssert.assertNotNull(op);

        // Sort 0 asserts the EQ operator and stores the whole value array as the list in cell 0.
        if (sort == 0) {
            NdAssert.assertTrue(NdDecGraphRangeOp.EQ == op);

            applyConditionFormat(node, findMatchingValue(conditionFormats, NdDecGraphRangeOp.EQ));

            setConditionValues(node, 0, info.getConditionValues());

        } else if (sort == 1) {
            // Sort 1 takes one or two values: ["5"] fills cell 0 only, and ["1", "10"] fills cells
            // 0 and 1. Values beyond the second are not written, and an empty array fails on
            // values[0].
            applyConditionFormat(node, findMatchingValue(conditionFormats, op));

            String[] values  = info.getConditionValues();

            setConditionValueAt(node, 0, values[0]);
            if (values.length == 2)  {
                setConditionValueAt(node, 1, values[1]);
            }

        } else {
            // Any other sort writes each value to its own cell in order, so three values fill
            // cells 0, 1 and 2.
            String matchingName = findMatchingValue(conditionFormats, op);

            applyConditionFormat(node, matchingName);

            String[] values  = info.getConditionValues();

            applyConditionFormat(node, matchingName);

            for (int i = 0; i < values.length; i++) {
                setConditionValueAt(node, i, values[i]);
            }
        }
    }

    /**
     * Reads the window of blockInfo.length entries starting at blockInfo.offset, so an offset of
     * 10 and a length of 5 read entries 10 to 14. Action infos become new action nodes labelled
     * from the info, and all other infos go through applyNodeInfo. Only nodes are created here;
     * arcs arrive through connectNodePairs, which needs the named nodes to exist already.
     */
    public void saveNodes(NdDecGraphNodeBlockInfo blockInfo) {

        NdDecGraphNodeInfo[] nodeInfos =  blockInfo.getNodes();
        for (int i = 0; i < blockInfo.length; i++) {
            NdDecGraphNodeInfo nodeInfo = nodeInfos[blockInfo.offset + i];

            if (nodeInfo.isActionNode) {
                addActionNode(nodeInfo.getLabel());
            } else {
                applyNodeInfo(nodeInfo);
            }
        }
    }


    /**
     * Each arc row holds the predecessor name and then the successor name, read over the same
     * offset and length window as saveNodes. Both names are resolved before the arc is added, so a
     * missing name stops processing at that row, and the arcs added before it stay in place.
     */
    public void connectNodePairs(NdDecGraphArcsInfo arcsInfo) throws NdMetaphorModelException {
        String[][] arcs = arcsInfo.getArcs();

        for (int i = 0; i < arcsInfo.length; i++) {
            String predName = arcs[arcsInfo.offset + i][0];
            String succName = arcs[arcsInfo.offset + i][1];

            DecGraphNode predecessor = requireNodeByName(predName);
            DecGraphNode successor = requireNodeByName(succName);

            addArc(predecessor, successor);
        }
    }



    public void deleteLevel(NdDecGraphLevelInfo level) throws NdMetaphorModelException {
    }


    /**
     * Roots are left in place and the call returns without raising an error.
     */
    public void deleteNode(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode() || _node == graph.getDisconnectedRootNode()) {
            return;
        }

        // The neighbour lists are copied because removeArc changes the graph's own lists while
        // this loop runs. Each predecessor's SRL text is regenerated after its arc is removed,
        // with its own hasCondition flag.
        List predecessors = new ArrayList(graph.getNodePredecessors(_node));
        int predCount = predecessors.size();
        for (int i = 0; i < predCount; i++) {
            DecGraphNode pred = (DecGraphNode) predecessors.get(i);

            removeArc(pred, _node);

            instanceModel.updateNodeSRLDoc(hasCondition(pred), pred);
        }

        // The successors get the same treatment: the arc from the deleted node is removed, then
        // the successor's SRL text is regenerated.
        List successors = new ArrayList(graph.getNodeSuccessors(_node));
        int succCount = successors.size();
        for (int i = 0; i < succCount; i++) {
            NdDAGNode succ = (NdDAGNode) successors.get(i);

            removeArc(_node, succ);

            instanceModel.updateNodeSRLDoc(hasCondition((DecGraphNode)succ), (DecGraphNode)succ);
        }

        // Once all arcs are gone, the node is removed from the element map, the instance model,
        // the name map and the graph, in that order.
        nodesByKey.remove(_node.getInstantiationElement());

        instanceModel.deleteNode(_node.getModel());
        nodeModelsByName.remove(_node.getName());
        graph.removeNode(_node);
    }

    public void removeArc(NdDAGNode predecessor, NdDAGNode successor) throws NdMetaphorModelException {
        graph.removeArc(predecessor, successor);

        ((DecGraphNode) successor).getModel().removePredecessorNodeName(predecessor.getName());
    }

    /**
     * Resolves both handles and then removes the arc from the graph and from the successor's
     * stored predecessor names.
     */
    public void disconnectNodes(NdDAGNodeHandle predecessorNodeId, NdDAGNodeHandle successorNodeId)
        throws NdMetaphorModelException
    {
        DecGraphNode predecessor = requireNode(predecessorNodeId);
        DecGraphNode successor = requireNode(successorNodeId);

        removeArc(predecessor, successor);
    }

    /**
     * Format lookups for actions go to the instance model with the node's stored model. Only the
     * connected root is rejected here.
     */
    public String getNodeActionEditingFormat(NdDAGNodeHandle node, int column) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.getActionEditingFormat(_node.getModel(), column);
    }

    public String getNodeActionRenderingFormat(NdDAGNodeHandle node, int column)
            throws NdMetaphorModelException
    {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.getActionRenderingFormat(_node.getModel(), column);
    }

    /**
     * Reads the item straight from the node's own action cells; no format conversion is applied.
     */
    public String getNodeActionValue(NdDAGNodeHandle node, int row, int column) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getActionCellItem(row, column);
    }


    /**
     * Collects every item of one action row: an item count of 3 gives an array holding items 0, 1
     * and 2.
     */
    public String[] getNodeActionValues(NdDAGNodeHandle node, int row) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        int count = _node.getActionCellItemCount(row);

        String[] values = new String[count];

        for (int i = 0; i <  count; i++ ) {
            values[i] = _node.getActionCellItem(row,  i);
        }

        return values;
    }



    /**
     * Returns one info per condition group, in the order the groups were loaded.
     */
    public NdDecGraphConditionGroupInfo[] getAllConditionGroups()
        throws NdMetaphorModelException
    {
        NdDecGraphConditionGroupInfo[] infos = new NdDecGraphConditionGroupInfo[conditionGroups.length];

        for (int i = 0; i < infos.length; i++) {
            infos[i] = conditionGroups[i].toConditionGroupInfo();
        }

        return infos;
    }

    /**
     * The renderer is not used; the parameters come from the instance model.
     */
    public NdPromSrlParameterContent[] getFormalParameterDeclarations(
        TemplateRenderer renderer)
        throws TemplateRenderException
    {
        return instanceModel.getFormalParameters();
    }


    /**
     * This and the other EMPTY constants below are shared static values, so every call from every
     * instance returns the same empty result whatever renderer is passed.
     */
    private static final NdPromSrlVariableContent[] EMPTY_VARIABLES = new NdPromSrlVariableContent[0];

    public NdPromSrlVariableContent[] getLocalVariableDeclarations(
        TemplateRenderer renderer)
        throws TemplateRenderException
    {
        return EMPTY_VARIABLES;
    }

    private static final NdPromSrlNamedObjectContent[] EMPTY_OBJECTS = new NdPromSrlNamedObjectContent[0];

    public NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(TemplateRenderer renderer)
        throws TemplateRenderException
    {
    return EMPTY_OBJECTS;
    }

    /**
     * Every caller receives the same map instance.
     */
    private static final Map EMPTY_PROPERTIES = new HashMap();

    public Map getPropertyMap(TemplateRenderer env) {
    return EMPTY_PROPERTIES;
    }

    private static final NdContentContainer[] EMPTY_PATTERNS = new NdContentContainer[0];

    public NdContentContainer[] getUserDefinedPatterns(TemplateRenderer env)
        throws TemplateRenderException
    {
    return EMPTY_PATTERNS;
    }

    private static final NdContentContainer[] EMPTY_RULES = new NdContentContainer[0];

    public NdContentContainer[] getUserDefinedRules(
        TemplateRenderer env)
        throws TemplateRenderException
    {
        return EMPTY_RULES;
    }


    /**
     * The return type name is read from the tooltip string of the metaphor descriptor.
     */
    public String getReturnTypeName() {
        return instanceModel.getMetaphorDescriptor().getTooltip();
    }

    /**
     * Lists the label templates the node offers for one action cell.
     */
    public String[] getAllowedNodeActionFormatTemplates(NdDAGNodeHandle node, int cellIndex)
        throws NdMetaphorModelException
    {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getActionCellLabels(cellIndex);
    }

    /**
     * Builds one row per item of the cell, and each row holds that item's sub-items as the node
     * reports them.
     */
    public String[][] getAllowedNodeActionValues(NdDAGNodeHandle node, int cellIndex)
        throws NdMetaphorModelException
    {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        int count = _node.getActionCellItemCount(cellIndex);

        String[][] values = new String[count][];

        for (int i = 0; i < count; i++) {
            values[i] = _node.getActionCellSubItems(cellIndex, i);
        }

        return values;
    }

    /**
     * Only the first action group's grid is used. With no groups, or a null grid, the result is an
     * empty array rather than null.
     */
    public String[][] getAllowedActionValues() throws NdMetaphorModelException {
        NdDecisionMetaphorCellGroupDescriptor[] groups = instanceModel.getAllActionGroups();


        NdAssert.assertNotNull(groups);

        String[][] rv = new String[0][2];

        if (groups.length >= 1) {
            String[][] g = groups[0].getGrid();

            if (g != null) {
                rv = g;
            }
        }

        return rv;
    }

    /**
     * Returns the node's condition names. getAllowedNodeConditionFormatTemplates returns the same
     * list.
     */
    public String[] getConditionFormatOptions(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getConditionNames();
    }

    public String[] getAllowedNodeConditionFormatTemplates(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getConditionNames();
    }

    /**
     * Returns the node's condition values as a two-dimensional array; only the connected root is
     * rejected.
     */
    public String[][] getAllowedNodeConditionValues(NdDAGNodeHandle node) throws NdMetaphorModelException {
    DecGraphNode _node = requireNode(node);

    if (_node == graph.getConnectedRootNode()) {
        instanceModel.throwOperationNotAllowedOnRoot();
    }

    return _node.getConditionValues();
    }

    /**
     * After the same root check as the other accessors, this passes the node and the cell
     * coordinates to the instance model.
     */
    public String[][] getFilterParamsForLinkedMetaphor(NdDAGNodeHandle node, int rowIndex, int columnIndex)  {

        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.getFilterParamsForLinkedMetaphor(_node, rowIndex,columnIndex);

    }


    /**
     * Converts each level entry to an info, keeping the display order of levels.
     */
    public NdDecGraphLevelInfo[] getLevelOrder() throws NdMetaphorModelException {
        NdDecGraphLevelInfo[] infos = new NdDecGraphLevelInfo[levels.size()];

        for (int i = 0; i < infos.length; i++) {
            infos[i] = ((DecGraphLevelEntry) levels.get(i)).toLevelInfo();
        }

        return infos;
    }

    /**
     * No root check is made here; any node in the graph is accepted.
     */
    public NdDecGraphInstanceLinkInfo[] getInstantiationPaths(
        NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return instanceModel.getInstantiationPaths(_node);
    }

    public int getLayout() {
        return instanceModel.getLayout();
    }

    public int getNodeActionCount(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getActionCellCount();
    }

    /**
     * Rebinds the shared actions model to this node and returns it. The handle is passed
     * unresolved to the model's setEditedDecGraphNode.
     */
    public NdRangeTableModel getNodeActionsRangeTableModel(NdDAGNodeHandle node)
            throws NdMetaphorModelException
    {
        bindTableModel(actionsRangeModel, node);
        return actionsRangeModel;
    }

    public String getNodeConditionEditingFormat(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.getNodeConditionEditingFormat(_node.getModel());
    }

    /**
     * Formats the node's conditions with the pattern stored for it. hasCondition supplies the
     * flag, so for a node whose group type is empty, alphanumeric, real or integer,
     * formatConditions receives false.
     */
    public String getNodeConditionLabel(NdDAGNode node) {
        DecGraphNode _node = (DecGraphNode) node;


        String pattern = instanceModel.getNodeConditionFormatPattern(_node.getModel());


        return ((DecGraphNode) node).formatConditions(hasCondition(_node), pattern);
    }

    public String getNodeConditionLabel(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return getNodeConditionLabel(_node);
    }


    public String getNodeConditionRenderingFormat(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.getNodeConditionRenderingFormat(_node.getModel());
    }

    public NdRangeTableModel getNodeConditionsRangeTableModel(
        NdDAGNodeHandle node) throws NdMetaphorModelException {
        bindTableModel(conditionsRangeModel, node);

        return conditionsRangeModel;
    }

    /**
     * Values come from the node's value list, using the same hasCondition flag as the label. With
     * two values, an index of 2 or -1 raises InvalidNodeConditionValueIndex with the node name and
     * the index.
     */
    public String getNodeConditionValue(NdDAGNodeHandle node, int index)
        throws NdMetaphorModelException {
    DecGraphNode _node = requireNode(node);

    if (_node == graph.getConnectedRootNode()) {
        instanceModel.throwOperationNotAllowedOnRoot();
    }

    String[] values = _node.getConditionValueList(hasCondition(_node));

    if (index < 0 || index >= values.length) {
        instanceModel._throwModelException(
            NdStrings.formatWithTwoArgs("InvalidNodeConditionValueIndex",
                                    _node.getName(),
                                    new Integer(index).toString()));
    }

    return values[index];
    }

    public String[] getNodeConditionValues(NdDAGNodeHandle node)
        throws NdMetaphorModelException {
    DecGraphNode _node = requireNode(node);

    if (_node == graph.getConnectedRootNode()) {
        instanceModel.throwOperationNotAllowedOnRoot();
    }

    return _node.getConditionValueList(hasCondition(_node));
    }

    public String getNodeLabel(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return _node.getLabel();
    }

    /**
     * Converting between group labels and group names is left to the instance model, in both
     * directions.
     */
    public String getConditionGroupNameFromLabel(String conditionGroupLabel) {
        return instanceModel.getConditionGroupNameFromLabel(conditionGroupLabel);
    }

    public String getConditionGroupLabelFromName(String conditionGroupName) {
        return instanceModel.getConditionGroupLabelFromName(conditionGroupName);
    }

    /**
     * Walks a difference tree depth first, handling the children before the difference itself, and
     * records a difference type for each node it affects. Because a parent is handled after its
     * children, a parent difference aimed at the same node overwrites the type a child recorded.
     */
    private void collectDiffTypes(final NdPromDiffQueryDifference diff,
                                  Hashtable diffTypesByNode,
                                  Hashtable diffFlagsByNode) {

        final NdPromDiffQueryDifference[] children = NdPromDiffQueryUtil.getChildDifferences(diff);

        if (null != children) {
            for (int i = 0; i < children.length; i++) {
                collectDiffTypes(children[i], diffTypesByNode, diffFlagsByNode);
            }
        }


        // Takes the element on the side being shown. If that side has none, the element from the
        // opposite side is used, but only when its parent's reference reads "action cells", so
        // such differences still attach to a node. Any side other than "TARGET1" maps to "TARGET1"
        // as its opposite.
        final String targetSide = instanceModel.getDiffQueryResultsTargetInfo().getTargetSide();

        Object selectedElement = NdPromDiffQueryUtil.getTargetElementFromDifference(diff, targetSide);

        if (selectedElement == null) {
            final String oppositeSide = (targetSide.equals("TARGET1")) ?
                                        "TARGET2" :
                                        "TARGET1";

            final Object ref = NdPromDiffQueryUtil.getTargetElementFromDifference(diff, oppositeSide);

            if (ref instanceof NdInstantiationElement) {
                NdInstantiationElement parentElm = ((NdInstantiationElement) ref).getParent();

                if (parentElm != null && parentElm.getTemplateElementReference().toString().equals("action cells")) {
                    selectedElement = ref;
                }
            }
        }

        if (selectedElement instanceof NdInstantiationElement) {
            final NdInstantiationElement diffTarget = (NdInstantiationElement) selectedElement;

            // find the node owning the element
            DecGraphNode dagNode = (DecGraphNode) findNode(diffTarget);

            // Elements that findNode cannot place under a node add nothing.
            if (dagNode != null) {
                final NdReference elementRef = diffTarget.getTemplateElementReference();

                // Two flags classify the element: nodesTemplate when its reference location
                // contains __ND_NodesTemplate, and predNodeName when its parent's reference reads
                // __ND_PredecessorNodeNameVH.
                boolean nodesTemplate = false;
                boolean predNodeName = false;

                NdInstantiationElement thisDiffTargetsParent = diffTarget.getParent();
                if (thisDiffTargetsParent != null && thisDiffTargetsParent.getTemplateElementReference().equals("__ND_PredecessorNodeNameVH"))  {
                    predNodeName =true;
                } else {
                    predNodeName =false;
                }

                if (elementRef != null) {
                    final NdLocation loc = elementRef.getInternalLocation();

                    if (loc != null) {
                        final String locString = loc.toString();
                        if (locString != null && locString.indexOf("__ND_NodesTemplate") != -1) {
                            nodesTemplate = true;
                        } else {
                            if (diffTarget.getParent() != null) {
                                NdReference parentElmRef = diffTarget.getParent().getTemplateElementReference();
                                if (parentElmRef != null && "__ND_PredecessorNodeNameVH".equals(parentElmRef.toString())) {
                                    predNodeName = true;
                                }
                            }
                        }
                    }
                }

                // A type of 0 or 1 on an element that is neither a nodes-template element nor a
                // predecessor name is recorded as 3; every other type is kept as it is.
                int changeType = diff.getDifferenceType();

                // inserts and deletes inside a node show as a change of the node
                if ((changeType == 0
                    || changeType == 1)
                    && nodesTemplate == false && predNodeName== false)  {
                    changeType = 3;
                }

                // A type is written only when predNodeName is false. When it is true, neither
                // branch writes, whatever diffFlagsByNode holds for the node.
                if (predNodeName != false && diffFlagsByNode.get(dagNode) == null) {
                    // predecessor name differences are ignored
                } else if (predNodeName == false) {
                    diffTypesByNode.put(dagNode, new Integer(changeType));
                }
            }
        }
    }

    /**
     * Runs once: both tables are created before the walk, so the null check on diffTypesByNode
     * also stops a second collection. The walk starts at the difference that belongs to this
     * metaphor instance on the target side, or at the whole difference when no such difference is
     * found.
     */
    private void initDiffState() {
        if (diffTypesByNode == null) {
            diffTypesByNode = new Hashtable();
            diffFlagsByNode = new Hashtable();

            NdPromDiffQueryDifference stateComp =
               NdPromDiffQueryUtil.findCorrespondingDifferenceObject(
                    instanceModel.getDiffQueryResultsTargetInfo().getDifference(),
                    instanceModel.getMetaphorInstance(),
                    instanceModel.getDiffQueryResultsTargetInfo().getTargetSide());

            if (stateComp == null) {
                stateComp = instanceModel.getDiffQueryResultsTargetInfo().getDifference();
            }

            collectDiffTypes(stateComp, diffTypesByNode, diffFlagsByNode);
        }
    }

    /**
     * Builds the snapshot of one node that the editor shows. When a diff target is set, the diff
     * types are collected on first use and the node's type, if any, is copied in.
     */
    private NdDecGraphNodeInfo buildNodeInfo(boolean includeConditionValues, DecGraphNode node) {
        if (instanceModel.getDiffQueryResultsTargetInfo() != null && diffTypesByNode == null) {
            initDiffState();
        }

        MutableNodeInfo nodeInfo = new MutableNodeInfo();

        if (instanceModel.getDiffQueryResultsTargetInfo() != null) {
            Integer diffNodeType = (Integer) diffTypesByNode.get(node);

            if (diffNodeType != null) {
                nodeInfo.setDiffNodeType(diffNodeType.intValue());
            }


        }

        // Model exceptions do not leave this method. The info is returned with the fields set
        // before the failure and with the exception attached. A collected warning is attached only
        // if no exception occurs, and of several warnings only the first.
        try {
            Vector warnings = new Vector();

            nodeInfo.setLabel(instanceModel.getInferredNodeLabel(node, warnings));
            // The connected root gets no condition label or values. For other nodes,
            // includeConditionValues chooses display values over the raw stored values.
            if (node != graph.getConnectedRootNode()) {
                nodeInfo.setNodeConditionLabel(node.formatConditions(includeConditionValues, instanceModel.getNodeConditionFormatPattern(node.getModel())));

                if (includeConditionValues) {
                    nodeInfo.setConditionValues(ConditionCellAccess.getDisplayValues(node.getModel()));
                } else {
                    nodeInfo.setConditionValues(ConditionCellAccess.getValues(node.getModel()));
                }
            }

            nodeInfo.setRootNode(node == graph.getConnectedRootNode());
            nodeInfo.setHandle(toHandle(node));

            NdDAGNodeHandle[] predNodeHandles;

            // The connected root reports one pseudo predecessor named "true", the same marker
            // buildGraph uses to find that root on load.
            if (node == graph.getConnectedRootNode()) {
                predNodeHandles = new NdDAGNodeHandle[] {new NdDAGNodeHandle("true")};
            } else {
                int predCount = node.getPredecessorCount();
                predNodeHandles = new NdDAGNodeHandle[predCount];

                for (int i = 0; i < predCount; i++) {
                    predNodeHandles[i] = new NdDAGNodeHandle(node.getPredecessor(i).getName());
                }
            }

            nodeInfo.setPredNodeHandles(predNodeHandles);
            nodeInfo.setActionNode(instanceModel.isActionNode(node.getModel()));
            nodeInfo.setActionsLabel(instanceModel.getActionsLabel(node, warnings, false));
            nodeInfo.setLevelID(instanceModel.getNodeLevelId(node.getModel()));
            nodeInfo.setLink(instanceModel.getLinkFlagForNode(node));

            if (warnings.size() > 0) {
                nodeInfo.setException((NdMetaphorModelException) warnings.elementAt(0));
            }
        } catch (NdMetaphorModelException e) {
            nodeInfo.setException(e);
        }

        return nodeInfo;
    }


    /**
     * Condition values are included only when hasCondition is true for the node.
     */
    public NdDecGraphNodeInfo getNode(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return buildNodeInfo(hasCondition(_node), _node);
    }



    /**
     * Climbs from the element toward the top and stops below the first ancestor that is a list
     * named "cases"; the last element passed becomes the lookup key. For a chain element, cell,
     * node, cases list, the walk stops at the cases list and looks up the node element. With no
     * such ancestor the topmost ancestor is the key, and an unknown key returns null. Template
     * exceptions raised during the walk become a DecGraphModelError model exception.
     */
    public NdDAGNode findNode(NdInstantiationElement element)
        throws NdMetaphorModelException {
    try {
        NdInstantiationElement regionElm = element;

        for (NdInstantiationElement parent = element.getParent();
                 parent != null;
                parent = parent.getParent()) {

            if (parent.isList() && parent.getParameterIdeName().equals("cases")) {
                break;
            }

            regionElm = parent;
        }

            return (NdDAGNode) nodesByKey.get(regionElm);
        } catch (NdTemplateException e) {
            throw new NdMetaphorModelException(NdStrings.getString("DecGraphModelError"));
        }
    }



    /**
     * Counts come from the node itself once the handle has been resolved; neither count method
     * checks for a root.
     */
    public int getPredecessorCountOf(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return _node.getPredecessorCount();
    }

    public int getSuccessorCountOf(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        return _node.getSuccessorCount();
    }


    /**
     * These node-level accessors cast to DecGraphNode without a handle lookup, so they expect
     * nodes taken from this model's graph.
     */
    public NdDAGNode getNodePredecessor(NdDAGNode node, int index) {
        return ((DecGraphNode) node).getPredecessor(index);
    }

    public int getNodePredecessorsCount(NdDAGNode node){
        return ((DecGraphNode) node).getPredecessorCount();
    }

    public NdDAGNode getNodeSuccessor(NdDAGNode node, int index) {
        return ((DecGraphNode) node).getSuccessor(index);
    }


    public List getNodeSuccessors(NdDAGNode node) {
        return graph.getNodeSuccessors(node);
    }

    public int getNodeSuccessorsCount(NdDAGNode node) {
        return ((DecGraphNode) node).getSuccessorCount();
    }

    /**
     * Factory hooks that subclasses can override. createConditionsTableModel runs during field
     * initialization, before the body of this constructor or of any subclass constructor.
     */
    protected NdRangeTableModel createConditionsTableModel() {
        return new NdDecGraphNodeConditionsRangeTableModel(this);
    }

    protected NdRangeTableModel getConditionsRangeModel() {
        return conditionsRangeModel;
    }

    protected NdRangeTableModel createActionsTableModel() {
        return new NdDecGraphNodeActionsRangeTableModel(this);
    }


    protected NdRangeTableModel getActionsRangeModel() {
        return actionsRangeModel;
    }

    /**
     * The cast needs a model created by the factory methods or one with the same type.
     */
    protected void disposeTableModel(NdRangeTableModel model) {
        ((NdDecGraphNodeRangeTableModel) model).dispose();
    }

    /**
     * Points the shared model at a node by handle, so every holder of that model sees the new
     * node.
     */
    protected void bindTableModel(NdRangeTableModel model, NdDAGNodeHandle node) {
        ((NdDecGraphNodeRangeTableModel)model).setEditedDecGraphNode(node);
    }

    /**
     * isActionNode chooses the model and also rejects the connected root. The chosen shared model
     * is rebound to the node before a temporary instance model reads the requested rows.
     */
    public NdRangeTableCellInfo[] getRangeTableCellsInfo(NdDAGNodeHandle node,
                                                         int row, int column,
                                                         int rowFromIndex,
                                                         int rowToIndex)
        throws NdMetaphorModelException {
        NdRangeTableModel tmpModel = null;

    if (isActionNode(node)) {
        bindTableModel(actionsRangeModel, node);
        tmpModel = actionsRangeModel;
    } else {
        bindTableModel(conditionsRangeModel, node);
        tmpModel = conditionsRangeModel;
    }

        return new NdRangeTableInstanceModel(tmpModel).getCellsInfo(row, column,
                                                                    rowFromIndex,
                                                                    rowToIndex);
    }


    /**
     * Returns one info fewer than there are nodes and leaves out the node at list position 1. With
     * 5 nodes, the array has length 4: index 0 holds node 0 without condition values, and indexes
     * 1 to 3 hold nodes 2 to 4.
     */
    public NdDecGraphNodeInfo[] getAllNodes() {
         List nodes = graph.getNodeList();

          NdDecGraphNodeInfo[] noActionNodes = new NdDecGraphNodeInfo[nodes.size() - 1];

               noActionNodes[0] = buildNodeInfo(false, (DecGraphNode) nodes.get(0));

              for (int j = 2; j <= noActionNodes.length; j++) {
                    noActionNodes[j-1] = buildNodeInfo(hasCondition((DecGraphNode) nodes.get(j)), (DecGraphNode) nodes.get(j));
              }

        return noActionNodes;
    }

    /**
     * Returns the label currently selected for one action cell.
     */
    public String getSelectedNodeActionFormatTemplate(NdDAGNodeHandle node, int index) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return _node.getActionCellLabel(index);
    }

    /**
     * No root check is made; this returns the key of the node's selected condition format.
     */
    public String getSelectedNodeConditionFormatTemplate(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        return _node.getConditionKey();
    }

    /**
     * Condition text, condition rule output and action output are all produced by the node itself
     * with the renderer or context passed in.
     */
    public String getNodeConditionSrl(TemplateRenderer env, NdDAGNode node) throws TemplateRenderException {
        return ((DecGraphNode) node).getConditionText(env);
    }

    public TextWriter genConditionSrl(TemplateRenderer ndSrlRenderer, NdDAGNode dagNode) throws TemplateRenderException {
        DecGraphNode node = (DecGraphNode) dagNode;

        return node.evaluateRule(ndSrlRenderer);
    }

    public TextWriter genNodeActionSrl(MetaphorGraph graphProvider, NdContentContainer _container, NdDAGNode _node) throws TemplateRenderException {
        DecGraphNode node = (DecGraphNode) _node;

        return node.evaluateContainer(graphProvider.getContext(), _container);
    }

    /**
     * Returns an empty string when the node's group name is not a known group, which hasCondition
     * treats as having no condition.
     */
    private String getConditionType(DecGraphNode node) {
        String groupName = node.getConditionGroup();

        DecGraphConditionGroup group = (DecGraphConditionGroup) conditionGroupsByName.get(groupName);

        return group == null ? "" : group.getValueType();
    }

    /**
     * Returns false for an unknown group; otherwise it returns whether the group is alphanumeric.
     */
    private boolean conditionAllowsEmpty(DecGraphNode node) {
        String groupName = node.getConditionGroup();

        DecGraphConditionGroup group = (DecGraphConditionGroup) conditionGroupsByName.get(groupName);

        return group == null ? false : group.isAlphanumeric();
    }



    /**
     * Returns true only for some value types. An empty type, "alphanumeric", REAL_TYPE and
     * INTEGER_TYPE all give false. STRING_TYPE gives false when the group is alphanumeric and true
     * otherwise, and any other type gives true.
     */
    private boolean hasCondition(DecGraphNode node) {
        String valueType = getConditionType(node).intern();

        boolean emptyCondition;

        if (valueType.length() == 0) {
            emptyCondition = true;
        } else {
            if (valueType.equals("alphanumeric")) {
                emptyCondition = true;
            } else if (valueType.equals(SrlTypeNames.STRING_TYPE)) {
                emptyCondition = conditionAllowsEmpty(node);
            } else {
                emptyCondition = valueType.equals(SrlTypeNames.REAL_TYPE)
                       || valueType.equals(SrlTypeNames.INTEGER_TYPE);
            }
        }

        return !emptyCondition;
    }

    /**
     * A null group name is first resolved from the label. The instance model inserts the stored
     * level, then the same position is used in levels so that both keep the same order; for
     * List.add the position must lie between 0 and the current level count.
     */
    public NdDecGraphLevelInfo insertLevel(int position, String levelGroupName, String levelLabel) throws NdMetaphorModelException {
        if (levelGroupName == null) {
            levelGroupName = instanceModel.getConditionGroupNameFromLabel(levelLabel);
        }

        DecGraphLevel levelModel = instanceModel.insertLevel(position, levelGroupName, levelLabel);
        DecGraphConditionGroup group = (DecGraphConditionGroup) conditionGroupsByName.get(levelGroupName);

        DecGraphLevelEntry via = new DecGraphLevelEntry(levelModel, group);

        levels.add(position, via);
        levelsById.put(via.getLevelId(), via);

        return via.toLevelInfo();
    }

    /**
     * Sets the action cell count, marks the stored node as an action, and regenerates its SRL
     * text, in that order.
     */
    private void convertToAction(DecGraphNode node, int initialActionCount)
        throws NdMetaphorModelException {
    node.setActionCellCount(initialActionCount);

    instanceModel.setNodeAsAction(node.getModel());
    instanceModel.updateNodeSRLDoc(hasCondition(node), node);
    }

    /**
     * Only the connected root is refused; any other node can be turned into an action node.
     */
    public void newNodeAction(NdDAGNodeHandle node, int initialActionCount)
        throws NdMetaphorModelException {
    DecGraphNode _node = requireNode(node);

    if (_node == graph.getConnectedRootNode()) {
        instanceModel.throwOperationNotAllowedOnRoot();
    }

    convertToAction(_node, initialActionCount);
    }


    /**
     * Appends a new action node. Its position is the current node count, it has no predecessor
     * name, and it gets the action-node level id. It is registered in the element map and added to
     * the graph, then its SRL text and its creation record are written.
     */
    private DecGraphNode createActionNode() {
        List nodes = graph.getNodeList();

    String id = instanceModel.nextNodeId();

    DecGraphNode node = new DecGraphNode(instanceModel.createNodeModel(nodes.size(), null, id));

    nodesByKey.put(node.getInstantiationElement(), node);

    instanceModel.setActionNodeLevelId(node.getModel());

    instanceModel.setNodeAsAction(node.getModel());

    graph.addNode(node);
    instanceModel.updateNodeSRLDoc(false, node);
    instanceModel._updateNodeCreationSRLDoc(node.getModel());

    return node;
    }


    public NdDAGNodeHandle newActionNode() {
        return toHandle(createActionNode());
    }

    /**
     * Creates the node, sets its action count to 0 through convertToAction, then stores the label
     * as the single item of cell 0 under that cell's first template label, and also uses it as the
     * node label.
     */
    public NdDAGNodeHandle addActionNode(String label) throws NdMetaphorModelException {
            DecGraphNode n = createActionNode();

            convertToAction(n, 0);

            n.setActionCell(0,  n.getActionCellLabels(0)[0], new String[] { label });

            n.setLabel(label);


            return toHandle(n);
    }


    /**
     * A new condition node starts with the stored predecessor name "false". On the next load
     * buildGraph treats that name like a node with no predecessors when it picks falseIndex. The
     * group is set before the SRL update because hasCondition reads it.
     */
    private DecGraphNode createConditionNode(int position, String levelId, String conditionGroupLabel) throws NdMetaphorModelException  {
    String id = instanceModel.nextNodeId();

    DecGraphNode node = new DecGraphNode(instanceModel.createNodeModel(position, "false", id));

    instanceModel.setNodeLevelId(node.getModel(), levelId);

    node.setConditionGroup(instanceModel.getConditionGroupNameFromLabel(conditionGroupLabel));

    nodesByKey.put(node.getInstantiationElement(), node);

        instanceModel.updateNodeSRLDoc(hasCondition(node), node);
        instanceModel._updateNodeCreationSRLDoc(node.getModel());

    return node;
    }

    /**
     * The level must already exist, which the assertion checks. Its group label is passed to
     * createConditionNode, and the node is appended at position graph.getSize().
     */
    private DecGraphNode createLevelNode(String levelID) throws NdMetaphorModelException {
        DecGraphLevelEntry via = (DecGraphLevelEntry) levelsById.get(levelID);

     NdAssert.assertNotNull(via);

     String conditionGroupLabel = via.getConditionGroup().getGroupLabel();
     DecGraphNode node = createConditionNode(graph.getSize(), levelID, conditionGroupLabel);

     graph.addNode(node);

     return node;
    }

    /**
     * Same as createLevelNode, except that the level id and group label come from the caller's
     * level info rather than from levelsById.
     */
    public NdDAGNodeHandle newConditionNode(NdDecGraphLevelInfo level) throws NdMetaphorModelException {
     DecGraphNode node = createConditionNode(graph.getSize(), level.getId(),
                                                level.getConditionGroupLabel());

     graph.addNode(node);

     return toHandle(node);
    }

    /**
     * Rejects the connected root, then asks the instance model whether the stored node is marked
     * as an action.
     */
    public boolean isActionNode(NdDAGNodeHandle node) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        return instanceModel.isActionNode(_node.getModel());
    }

    public boolean isShowingVisualDiff() {
        return instanceModel.isShowingVisualDiff();
    }

    /**
     * Moves one action cell and then regenerates the SRL text so that the rule follows the new
     * order.
     */
    public void moveNodeAction(NdDAGNodeHandle node, int fromIndex, int toIndex)
        throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        _node.moveActionCell(fromIndex, toIndex);

        instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }

    /**
     * The handle goes to the instance model as it is; the graph is not changed here.
     */
    public void moveNode(NdDAGNodeHandle node, int position) throws NdMetaphorModelException {
        instanceModel.moveNode(node, position);
    }


    /**
     * Removes one action cell and regenerates the node's SRL text.
     */
    public void removeNodeAction(NdDAGNodeHandle node, int index) throws NdMetaphorModelException {
            DecGraphNode _node = requireNode(node);

            if (_node == graph.getConnectedRootNode()) {
                instanceModel.throwOperationNotAllowedOnRoot();
            }

            _node.removeActionCell(index);

            instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }

    /**
     * Changes only the cell's label; the SRL text is not regenerated here.
     */
    public void selectNodeActionFormatTemplate(NdDAGNodeHandle node, int index,
                                               String caption) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        _node.setActionCellLabel(index, caption);
    }

    /**
     * Private counterpart of selectNodeConditionFormatTemplate, used by applyNodeInfo while
     * rebuilding saved nodes.
     */
    private void applyConditionFormat(DecGraphNode node, String conditionFormat)
        throws NdMetaphorModelException {
        if (node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        node.addConditionCell(conditionFormat);

    instanceModel.updateNodeSRLDoc(hasCondition(node), node);
    }

    public void selectNodeConditionFormatTemplate(NdDAGNodeHandle node,
                                                  String conditionFormat) throws NdMetaphorModelException {
    DecGraphNode _node = requireNode(node);

    if (_node == graph.getConnectedRootNode()) {
        instanceModel.throwOperationNotAllowedOnRoot();
    }

    _node.addConditionCell(conditionFormat);

        instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }

    /**
     * Writes one action item; like setNodeAction, it leaves the SRL text as it is.
     */
    public void setNodeActionValue(NdDAGNodeHandle node, int row, int column,
                                   String value) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        _node.setActionCellItem(row, column, value);
    }

    public void setLayout(int layout) throws NdMetaphorModelException {
        instanceModel.setLayout(layout);
    }

    /**
     * Writes a single condition cell and regenerates the SRL text. Used by applyNodeInfo, so it
     * has no root check.
     */
    private void setConditionValueAt(DecGraphNode node, int index, String conditionValue) throws NdMetaphorModelException {
        node.setConditionCell(index, conditionValue);

        instanceModel.updateNodeSRLDoc(hasCondition(node), node);
    }


    /**
     * Public form of setConditionValueAt, with the handle lookup and root check added.
     */
    public void setNodeConditionValue(NdDAGNodeHandle node, int index,
                                          String conditionValue) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }

        _node.setConditionCell(index, conditionValue);

        instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }


    /**
     * Stores a whole value list in one condition cell, as sort 0 in applyNodeInfo needs.
     */
    private void setConditionValues(DecGraphNode node, int index,
                                          String[] conditionValues) throws NdMetaphorModelException {
        node.setConditionCellValues(index, conditionValues);

        instanceModel.updateNodeSRLDoc(hasCondition(node), node);
    }

    public void setNodeConditionValueArray(NdDAGNodeHandle node, int index, String[] values)
                throws NdMetaphorModelException   {
                DecGraphNode _node = requireNode(node);

                if (_node == graph.getConnectedRootNode()) {
                    instanceModel.throwOperationNotAllowedOnRoot();
                }

                _node.setConditionCellValues(index, values);

                instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }


    /**
     * No root check is made; the group label is written to the stored node and the SRL text is
     * regenerated.
     */
    public void setNodeGroupLabelInInstanceFile(NdDAGNodeHandle node, String groupName)
                throws NdMetaphorModelException {
                DecGraphNode _node = requireNode(node);


                instanceModel.setNodeGroupLabelInInstanceFile(_node.getModel(), groupName);

                instanceModel.updateNodeSRLDoc(hasCondition(_node), _node);
    }

    /**
     * Changes only the in-memory label of the node.
     */
    public void setNodeLabel(NdDAGNodeHandle node, String label) throws NdMetaphorModelException {
        DecGraphNode _node = requireNode(node);

        _node.setLabel(label);
    }


    public String getMetaphorName() {
        return instanceModel.getMetaphorName();
    }

    public void setMetaphorName(String name) throws NdMetaphorModelException {
       instanceModel.setMetaphorName(name);
        }


    /**
     * Any exception raised while reaching the template gives null instead of an error.
     */
    public String getMetaphorTemplateName() throws NdMetaphorModelException {
        String n = null;

        try {
            n = instanceModel.getMetaphorInstance().getTemplate().getIdeName();
        }
        catch (Exception e) {
            n = null;
        }

        return n;

    }

    public String getMetaphorInstancePath() {
        return instanceModel.getMetaphorInstance().getPath();
    }

    public boolean isReadOnly() {
        return instanceModel.isReadOnly();
    }

    public void setReadOnly(boolean value) {
        instanceModel.setReadOnly(value);
    }


    /**
     * Only one session can be open at a time: starting again before stopNodeEditing raises
     * AlreadyInNodeEditing. The backup is a clone of the node taken at the start.
     */
    public void startNodeEditing(NdDAGNodeHandle node) {
        DecGraphNode _node = requireNode(node);

        if (_node == graph.getConnectedRootNode()) {
            instanceModel.throwOperationNotAllowedOnRoot();
        }


        if (editedNodeBackup != null) {
            instanceModel._throwModelException(
                NdStrings.getString("AlreadyInNodeEditing"));
        }

        editedNode = _node;
        editedNodeBackup = (DecGraphNode) _node.clone();
    }

    /**
     * Requires an open session. It regenerates the edited node's SRL text and clears both fields
     * so that a new session can start.
     */
    public void stopNodeEditing() throws NdMetaphorModelException {
        if (editedNodeBackup == null) {
            instanceModel._throwModelException(
                NdStrings.getString("NotInNodeEditing"));
        }

        if (editedNode != null) {
            if (editedNode != null) {
                instanceModel.updateNodeSRLDoc(hasCondition(editedNode), editedNode);
            }
        }

        editedNodeBackup = null;
        editedNode = null;
    }

    public void cancelNodeEditing() throws NdMetaphorModelException {

    }

    /**
     * Sets the target on the instance model only; diffTypesByNode keeps the types it has already
     * collected.
     */
    public void setDiffQueryResultsTargetInfo(NdPromDiffQueryResultsTargetInfo dqrti) {
        instanceModel.setDiffQueryResultsTargetInfo(dqrti);
    }

    public NdDAGNode getRootNode() {
        return graph.getConnectedRootNode();
    }

    /**
     * Returns the live graph itself; the renderer is not used.
     */
    public DagView getDAG(TemplateRenderer env) {
        return graph;
    }

    public boolean isDynamicMetaphorEnabled() {
        return instanceModel.isDynamicMetaphorEnabled();
    }

    /**
     * Both names are interned so that identity checks can stand in for equals against the
     * SrlTypeNames constants. Equal types are allowed, and so are integer to real and real to
     * integer; every other pair is refused.
     */
    public boolean isImplCmpCastAllowed(String originalType, String proposedType)  {
        final String dest = proposedType.intern();
        final String src = originalType.intern();
        boolean rv;

        if (src == dest) {
            rv = true;
        } else {
            if (src == SrlTypeNames.INTEGER_TYPE) {
                rv = dest == SrlTypeNames.REAL_TYPE;
            } else if (src == SrlTypeNames.REAL_TYPE) {
                rv = dest == SrlTypeNames.INTEGER_TYPE;
            } else {
                rv = false;
            }
        }

        return rv;
    }

        /**
         * The descriptor's icon string is taken as an explicit execution mode. COBOL code
         * generation forces null. An empty or missing value falls back to the rule set default,
         * and if that is null too, to compiled mode or the decision graph default, depending on
         * the options.
         */
        public String getEffectiveExecutionMode(NdExecutionModeOptions options) {
                String rv = getMetaphorDescriptor().getIcon();

                if (usesCobolCodeGen()) {
                    rv = null;
                } else if (rv == null || rv.length() < 1) {
                    rv = NdRuleSet.getDefaultExecutionMode();
                    if (rv == null) {
                        if (options.getUseCompiledExecutionModeByDefault()) {
                            rv = NdRuleSet.COMPILED_EXECUTION_MODE;
                        } else {
                            rv = options.getDecisionGraphDefaultExecutionMode();
                        }

                    }
                }

                return rv;
        }

        /**
         * Compares the project's code generator factory class name with the COBOL generator
         * factory name. Any exception on the way, such as a project of another type failing the
         * cast, gives false.
         */
        private boolean usesCobolCodeGen() {
            boolean rv;

            try {
                final NdPromRulesProject proj = (NdPromRulesProject) getInstanceModel().getMetaphorInstance().getTemplate().getManager().getProject();

                rv = "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory".equals(proj.getProjectAttributes().getCodeGenFactoryClass());

            } catch (Exception ex) {
                rv = false;
            }

            return rv;
        }


}
