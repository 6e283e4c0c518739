/*
 * Keeps a decision tree in memory as DecisionTreeNode objects joined by TreeNode links, mirrored
 * in the metaphor instance's flat "cases" list, where each case element stores its node's name and
 * its parent's name. setMetaphorInstance rebuilds the tree from that list, or creates a single
 * empty root case. Each insert, delete, move, paste or cancelled edit changes the tree and the
 * list together, so that case elements stay in depth-first preorder as computed by indexOfNode.
 * After a change, refreshNodeLabels writes inferred labels back into the affected cases. Node edit
 * sessions swap the instance's RmaInstanceChangeListener listeners for this model, and rendering
 * info, optionally marked with diff types, is built from the same tree and the nodesByName map.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.rma.RmaInstanceChangeListener;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupBindingsDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.dectable.NdRangeTableInstanceModel;
import com.quarilix.template.metaphor.dectable.DecisionTableRenderer;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.GraphInstanceModel;
import com.quarilix.template.metaphor.graph.MutableGraph;
import com.quarilix.template.metaphor.hmi.DecisionTableHmi;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdItem;
import com.quarilix.util.NdItemSelection;
import com.quarilix.web.NdHttpSession;

import java.awt.datatransfer.Transferable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 Instance model of a decision tree.

 The nodes of the tree can be addressed either directly or by an NdDecTreePath; the
 "getNodeForInstantiationElement" method gives the node having a given instantiation element.
 */
public class NdDecTreeInstanceModel extends NdMetaphorInstanceModel implements
		NdDecTreeModel,
		NdInstantiationModelListener,
		MutableGraph {
	/**
	 * Appended by renderActionsLabel after the first action when a truncated label is asked for;
	 * no further actions follow it.
	 */
	private static final String ELLIPSIS = "...";

	/**
	 * Parent name stored in the root case; registerCaseNode makes a node whose parent name equals
	 * this string the root, and other code writes it whenever a node becomes the root.
	 */
	private static final String TRUE_STRING = "true";
	/**
	 * The single condition cell value that updateSiblingNames writes for an otherwise-style link
	 * whose node has no siblings.
	 */
	private static final String FALSE_STRING = "false";

	/**
	 * Stored by refreshNodeLabels in place of an empty inferred label, and as the parent label and
	 * incoming-link label of the root, which has neither.
	 */
	private static final String NONE_LABEL = "< " + NdStrings.get("None") + " >";
	/**
	 * Shown by renderActionsLabel for a node that has no actions.
	 */
	private static final String NULL_ACTION_FORMAT_LABEL =
			"< " + NdStrings.get("NullActionFormatLabel") + " >";

	/**
	 * Generated node names are this prefix followed by a decimal counter, e.g. "_node7";
	 * updateNodeIndex depends on exactly this form when it parses loaded names.
	 */
	private static final String NODE_NAME_PREFIX = "_node";

	/**
	 * Value path, relative to the metaphor instance, holding the layout number in the range 0 to 3
	 * as a string.
	 */
	private static final String LAYOUT_VALUE_PATH = "editingInfo.__ND_DecTreeLayoutVH";

	/**
	 * Sentinel meaning "not read yet" for treeLayout and "no name seen yet" for nextNodeIndex;
	 * indexOfNode also starts its running count from it.
	 */
	private static final int UNSET = -1;
	/**
	 * Suffix for the next generated node name; after loading, it is one above the largest suffix
	 * found among the cases.
	 */
	private int nextNodeIndex = UNSET;
	private int treeLayout;
	/**
	 * Top of the in-memory tree, whose case carries TRUE_STRING as its parent name. It is
	 * reassigned when a node is inserted before it, when it is deleted while it has one child, and
	 * when an edit on it is cancelled.
	 */
	private DecisionTreeNode rootNode;
	/**
	 * Created only by createEmptyCase and exposed through getDisconnectedRootNode.
	 */
	private DecisionTreeNode disconnectedRootNode;
	/**
	 * Name-to-node index backed by a TreeMap, so getNodeList returns nodes in string order of
	 * their names ("_node10" sorts before "_node2"). Insert, delete and cancel paths add or remove
	 * entries here to keep it in step with the tree.
	 */
	private SortedMap nodesByName;
	private NdDecTreeSectionFactory sectionFactory;
	private DecisionTableRenderer formatter;
	/**
	 * Template cell groups of depth 0; actionGroups below holds the depth-1 groups. Both are
	 * rebuilt on every instance change.
	 */
	private NdDecisionMetaphorCellGroupDescriptor[] conditionGroups;
	/**
	 * Lazily filled cache of condition group labels; setMetaphorInstance clears it so that the
	 * labels follow the new template.
	 */
	private String[] conditionGroupLabels;
	private NdDecisionMetaphorCellGroupDescriptor[] actionGroups;
	/**
	 * editedPath and editedNodeBackup are set together by startNodeEditing and cleared by
	 * stopNodeEditing or cancelNodeEditing; a non-null backup means an edit session is open.
	 */
	private NdDecTreePath editedPath;
	private DecisionTreeNode editedNodeBackup;
	/**
	 * Listeners taken off the instantiation during an edit session, kept here so that they can be
	 * added back when the session ends.
	 */
	private ArrayList suspendedListeners;
	/**
	 * Set by the listener callbacks during an edit session; stopNodeEditing uses it to decide
	 * whether to notify the suspended listeners.
	 */
	private boolean structureChanged = false;
	/**
	 * The two range-table models are single shared instances, repointed at a node on each request
	 * rather than created per node.
	 */
	private NdDecTreeNodeActionsRangeTableModel actionsRangeModel;
	private NdDecTreeNodeConditionsRangeTableModel conditionsRangeModel;
	private NdHttpSession httpSession;
	/**
	 * Diff status per node and per incoming link, built lazily by computeDiffMaps; null means not
	 * computed yet, and setMetaphorInstance or dispose resets both maps.
	 */
	private Hashtable nodeDiffTypes; //node -> Integer(diffType)
	private Hashtable linkDiffTypes; //node -> Integer(diffType)

	/**
	 * Package-private constructor that creates the helpers used for the model's lifetime; the tree
	 * stays empty until setMetaphorInstance loads an instance.
	 */
	NdDecTreeInstanceModel() {
		this.sectionFactory = new NdDecTreeSectionFactory();
		this.formatter = new DecisionTableRenderer();
		this.conditionsRangeModel = new NdDecTreeNodeConditionsRangeTableModel(this);
		this.actionsRangeModel = new NdDecTreeNodeActionsRangeTableModel(this);
		this.nodesByName = new TreeMap();
		this.suspendedListeners = new ArrayList();
	}

	/**
	 * Returns null in every case.
	 */
	public GraphInstanceModel getInstanceModel() {return null;}

	/**
	 * Disposes both range models and drops the tree, helpers and diff maps; the range models are
	 * set to null here, so methods that use them cannot run after disposal.
	 */
	public void dispose() {
		super.dispose();
		this.conditionsRangeModel.dispose();
		this.conditionsRangeModel = null;
		this.actionsRangeModel.dispose();
		this.actionsRangeModel = null;
		this.rootNode = null;
		this.sectionFactory = null;
		this.formatter = null;
		this.treeLayout = UNSET;
		if (this.nodeDiffTypes != null)
			this.nodeDiffTypes.clear();
		this.nodeDiffTypes = null;
		if (this.linkDiffTypes != null)
			this.linkDiffTypes.clear();
		this.linkDiffTypes = null;
	}

	/**
	 * getMetaphorTypeLabel and the next method both return the same localized "DecisionTree"
	 * string.
	 */
	protected String getMetaphorTypeLabel() {
		return NdStrings.get("DecisionTree");
	}

	protected String getMetpahorType() {
		return NdStrings.get("DecisionTree");
	}

	/**
	 * Removes the "_node" prefix and parses the rest as a decimal integer, so a name of any other
	 * form makes Integer.parseInt throw NumberFormatException. Example: "_node12" gives 12, which
	 * raises nextNodeIndex to at least 12.
	 */
	private void updateNodeIndex(String nodeName) {
		int nodeIndex =
				Integer.parseInt(nodeName.substring(NODE_NAME_PREFIX.length()));
		this.nextNodeIndex = Math.max(this.nextNodeIndex, nodeIndex);
	}

	/**
	 * Adds one loaded node to the tree by its stored parent name, using a lookup table that holds
	 * only the nodes already seen in this pass.
	 */
	private void registerCaseNode(DecisionTreeNode node, Hashtable nodesByName) {
		String nodeName = node.getName();
		this.updateNodeIndex(nodeName);
		String parentNodeName = node.getParentNodeName();
		// A case whose parent name is "true" is the root; if several cases carry it, the last one
		// read wins.
		if (parentNodeName.equals(TRUE_STRING)) {
			this.rootNode = node;
			nodesByName.put(nodeName, node);
			return;
		}
		// The parent must appear earlier in the cases list; a node whose parent has not yet been
		// seen is still recorded by name but stays unattached to the tree.
		DecisionTreeNode parentNode = (DecisionTreeNode) nodesByName.get(parentNodeName);
		if (parentNode != null) {
			// Links are appended, so the children of a node keep the order of their cases in the
			// list.
			TreeNode linkToChild = new TreeNode(getInnovatorModelSupport());
			linkToChild.setChildGroup(node);
			parentNode.addLink(linkToChild);
		}
		nodesByName.put(nodeName, node);
	}

	/**
	 * Builds the tree from the existing cases in list order, which works because preorder puts
	 * every parent before its children.
	 */
	private void loadCases() throws NdMetaphorModelException {
		NdInstantiationElement instanceCases = this.getCasesList();
		Hashtable nodesByName = new Hashtable();
		for (int childIndex = 0; childIndex < instanceCases.getElementCount(); childIndex++) {
			DecisionTreeNode node = new DecisionTreeNode(getInnovatorModelSupport());
			node.setElement(instanceCases.getElement(childIndex));
			this.registerCaseNode(node, nodesByName);
			// The node also goes into the instance-wide sorted map; the local Hashtable only
			// serves parent lookups during this pass.
			this.nodesByName.put(node.getName(), node);
		}
		// Turns the largest suffix seen into the next free one: loaded names _node0, _node1 and
		// _node5 leave the counter at 6.
		this.nextNodeIndex += 1;
	}

	/**
	 * Creates cases[0] as the only case and makes it a fresh root with no actions, an empty label
	 * and the empty condition group.
	 */
	private void createEmptyCase() throws NdMetaphorModelException {
		String templatePath = this.caseElementPath(0 /* childIndex*/);
		NdInstantiationElement element =
				getInnovatorModelSupport().getOrCreateElement(this.getMetaphorInstance(), templatePath);
		//override the initial initialized values with null
		try {
			// Values are re-initialised to replace the template defaults; a validation error
			// raised here is swallowed so that creation still goes ahead.
			element.initializeAllValues(true /*ignoreRestOfListOnValidationError*/);
		} catch (NdInstantiationRuntimeException e) {
		}

		//remove all action cells
		NdInstantiationList actionCells = getInnovatorModelSupport().getPlainList(element, "action cells");
		// Every action cell is removed, so the new root starts with no actions.
		NdInstantiationElement actionElements[] = actionCells.getElements();
		for (int actionElementIndex = 0; actionElementIndex < actionElements.length; actionElementIndex++) {
			actionCells.removeChild(actionElements[actionElementIndex]);
		}
		// Naming restarts at 0, so the root becomes "_node0" and the next generated node becomes
		// "_node1".
		this.nextNodeIndex = 0;
		this.rootNode = new DecisionTreeNode(getInnovatorModelSupport());
		this.disconnectedRootNode = new DecisionTreeNode(getInnovatorModelSupport());
		this.rootNode.setElement(element);
		this.nodesByName.put(this.rootNode.getName(), this.rootNode);
		this.rootNode.setParentNodeName(TRUE_STRING);
		this.rootNode.setName(this.nextNodeName());
		this.rootNode.setLabel("");
		// The root's own condition cells point at the empty group key, for which
		// getConditionCellGroupByName synthesises a descriptor with dynamic bindings.
		this.rootNode.setCellGroupName("condition cells", "__ND_EmptyGroupKey");
		this.rootNode.refreshBinding("condition cells", 0);
		this.setNodeGroup(rootNode, NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL);
		this.refreshNodeLabels(this.rootNode);
		this.stampNodeCreated(this.rootNode);
	}

	/**
	 * Builds the template's decision-tree descriptor, installs it as the metaphor descriptor and
	 * splits its cell groups by depth.
	 */
	private void loadConditionAndActionGroups() throws NdMetaphorModelException {
		// Empty arrays are assigned first, so the group getters return arrays rather than null
		// when building the descriptor fails.
		this.conditionGroups = new NdDecisionMetaphorCellGroupDescriptor[0];
		this.actionGroups = new NdDecisionMetaphorCellGroupDescriptor[0];
		try {
			NdTemplate template = this.getMetaphorInstance().getTemplate();
			NdDecTreeDescriptor descriptor =
					this.sectionFactory.buildDecTreeDescriptor(template);

			this.setMetaphorDescriptor(descriptor);

			NdDecisionMetaphorCellGroupDescriptor[] cellGroups = descriptor.getCellGroups();
			Vector conditionGroups = new Vector();
			Vector actionGroups = new Vector();
			for (int i = 0; i < cellGroups.length; i++) {
				NdDecisionMetaphorCellGroupDescriptor g = cellGroups[i];
				// Depth 0 marks a condition group and depth 1 an action group; groups of any other
				// depth are skipped.
				if (g.getDepth() == 0) {
					conditionGroups.addElement(g);
				} else if (g.getDepth() == 1) {
					actionGroups.addElement(g);
				}
			}

			this.conditionGroups =
					new NdDecisionMetaphorCellGroupDescriptor[conditionGroups.size()];
			conditionGroups.copyInto(this.conditionGroups);

			this.actionGroups =
					new NdDecisionMetaphorCellGroupDescriptor[actionGroups.size()];
			actionGroups.copyInto(this.actionGroups);
		} catch (NdTemplateException e) {
			// A template error is re-raised as a metaphor error tagged with this instance's path.
			this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
		}
	}

	/**
	 * Replaces the instance and rebuilds all derived state: groups, tree, name index and name
	 * counter.
	 */
	protected void setMetaphorInstance(NdInstantiationElement instance)
			throws NdMetaphorModelException, NdMetaphorWarningException {
		super.setMetaphorInstance(instance);
		// Everything derived from the previous instance is discarded before loading, including
		// diff maps, tree, name index, counter, groups, label cache and cached layout.
		if (this.nodeDiffTypes != null)
			this.nodeDiffTypes.clear();
		this.nodeDiffTypes = null;
		if (this.linkDiffTypes != null)
			this.linkDiffTypes.clear();
		this.linkDiffTypes = null;
		this.rootNode = null;
		this.nodesByName.clear();
		this.nextNodeIndex = UNSET;
		this.conditionGroups = null;
		this.actionGroups = null;
		this.conditionGroupLabels = null;
		this.treeLayout = UNSET;
		// The template descriptor and groups are loaded before any case is read or created.
		this.loadConditionAndActionGroups();

		boolean refreshNeeded = false;

		// create the cases list if it is missing and report the instance as modified;
		// if no cases exist create the first one
		NdInstantiationElement cases;
		// If the cases list cannot be found, it is created and the refresh flag records that the
		// instance was changed by loading.
		try {
			cases = this.getCasesList();
		} catch (NdMetaphorModelException e) {
			refreshNeeded = true;
			this.getInnovatorModelSupport().getOrCreateElement(instance, "cases");
			cases = instance.safeLookup("cases");
		}
		// An instance with no cases gets a single empty root; otherwise the existing cases are
		// loaded.
		if (cases.getElementCount() == 0) {
			this.createEmptyCase();
		} else {
			this.loadCases();
		}
		// NdMetaphorModifiedException is thrown only after the tree is fully built, so the model
		// is usable even though the caller is told that the instance changed.
		if (refreshNeeded)
			throw new NdMetaphorModifiedException();
	}

	/**
	 * Looks up a name by searching the tree from the root rather than using the map, so it only
	 * finds nodes that can be reached from the root.
	 */
	private DecisionTreeNode findNodeByName(String name) {
		return this.findNodeUnder((DecisionTreeNode) this.getRootNode(), name);
	}

	/**
	 * Depth-first search that returns the first node in the subtree carrying the name, or null
	 * when none does.
	 */
	private DecisionTreeNode findNodeUnder(DecisionTreeNode parent, String name) {
		if (parent.getName().equals(name))
			return parent;
		TreeNode[] links = parent.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			DecisionTreeNode foundAsChild = this.findNodeUnder(links[i].getChildGroup(), name);
			if (foundAsChild != null)
				return foundAsChild;
		}
		return null;
	}

	// Finds the node whose case element contains the given element, using the node name map.
	DecisionTreeNode findNodeForCaseElement(NdInstantiationElement element) {
		try {
			boolean inCasesList = false;
			// the top element is the case element directly below the cases list
			NdInstantiationElement topElement = null;
			NdInstantiationElement parent = element.getParent();
			// Fast path: an element directly under the cases list is itself the case element.
			if (parent != null && parent.getTemplateElementReference().equals("cases")) {
				topElement = element;
				inCasesList = true;
			}
			parent = element.getParent();
			// Climbs until it reaches a list whose parameter name is "cases", leaving topElement
			// on the ancestor just below it; an element outside any such list yields null.
			while (parent != null) {
				if (parent.isList() && parent.getParameterIdeName().equals("cases")) {
					inCasesList = true;
					break;
				}
				topElement = parent;
				parent = parent.getParent();
			}
			if (!inCasesList)
				return null;
			// The case's "__ND_NodeNameVH" value holds the node name; an empty value means no node
			// is bound and null is returned.
			String nodeName =
					this.getInnovatorModelSupport().getValueOrDefault(topElement, "__ND_NodeNameVH", "");
			if (nodeName.length() == 0) {
				return null;
			} else {
				return (DecisionTreeNode) this.nodesByName.get(nodeName);
			}
		} catch (NdTemplateException e) {
		}
		// Also reached when a template lookup fails during the climb, which is treated the same as
		// not found.
		return null;
	}

	// Same lookup as above, but searches the tree and returns null on any exception.
	public DecisionTreeNode getNodeForInstantiationElement(NdInstantiationElement element) {
		try {
			boolean inCasesList = false;
			// the top element is the case element directly below the cases list
			NdInstantiationElement topElement = null;
			NdInstantiationElement parent = element.getParent();
			if (parent != null && parent.getTemplateElementReference().equals("cases")) {
				topElement = element;
				inCasesList = true;
			}
			parent = element.getParent();
			while (parent != null) {
				if (parent.isList() && parent.getParameterIdeName().equals("cases")) {
					inCasesList = true;
					break;
				}
				topElement = parent;
				parent = parent.getParent();
			}
			if (!inCasesList)
				return null;
			String nodeName =
					this.getInnovatorModelSupport().getValueOrDefault(topElement, "__ND_NodeNameVH", "");
			if (nodeName.length() == 0) {
				return null;
			} else {
				// This variant resolves the name through the tree, so it finds only nodes
				// reachable from the root; any exception during the climb also yields null.
				return this.findNodeByName(nodeName);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Lazily reads and caches the stored layout. A missing, non-numeric or out-of-range value (the
	 * valid range is 0 to 3) falls back to 0, which setTreeLayout also writes into the instance.
	 * Example: a stored "7" is rejected, and the model ends up caching and storing 0.
	 */
	public int getTreeLayout() {
		if (this.treeLayout == UNSET) {
			try {
				NdValuedInstance layoutInstance = this.readLayoutInstance();
				if (layoutInstance != null) {
					this.treeLayout = Integer.parseInt(layoutInstance.getValue());
					if (this.treeLayout < 0 || this.treeLayout > 3) {
						this.treeLayout = UNSET;
					}
				}
			} catch (Exception e) {
				//do nothing if the value is not there or invalid
			}
		}
		if (this.treeLayout == UNSET) {
			this.setTreeLayout(0);
		}
		return this.treeLayout;
	}

	/**
	 * Returns null instead of failing when the layout value path does not exist.
	 */
	private NdValuedInstance readLayoutInstance() {
		NdValuedInstance layoutInstance = null;
		try {
			layoutInstance =
					this.getInnovatorModelSupport().findValuedInstance(this.getMetaphorInstance(), LAYOUT_VALUE_PATH);
		} catch (NdMetaphorModelException e) {
			//do nothing if the value is not there
		}
		return layoutInstance;
	}

	/**
	 * Creates the layout value path and then reads it back; returns null when creation fails.
	 */
	private NdValuedInstance createLayoutInstance() {
		try {
			this.getInnovatorModelSupport().getOrCreateElement(this.getMetaphorInstance(), LAYOUT_VALUE_PATH);
			return this.readLayoutInstance();
		} catch (NdMetaphorModelException e) {
			//do nothing if the value cannot be created
		}
		return null;
	}


	/**
	 * Returns at once when the value is unchanged. An out-of-range argument is turned into 0
	 * instead of causing an error. The cached value changes only after setValue succeeds, so a
	 * value the instance rejects leaves the previous layout cached and is reported through
	 * failInvalidLayout.
	 */
	public void setTreeLayout(int treeLayout) throws NdMetaphorModelException {
		if (this.treeLayout == treeLayout)
			return;
		if (treeLayout < 0 || treeLayout > 3) {
			//this is a programmatic error so instead of giving an
			// error set to 0
			treeLayout = 0;
		}

		NdValuedInstance layoutInstance = this.readLayoutInstance();
		if (layoutInstance == null) {
			layoutInstance = this.createLayoutInstance();
			if (layoutInstance == null) {
				this.failInvalidLayout();
			}
		}
		try {
			layoutInstance.setValue(new Integer(treeLayout).toString());
			this.treeLayout = treeLayout;
		} catch (NdInstantiationRuntimeException ex) {
			this.failInvalidLayout();
		}
	}

	public NdDAGNode getRootNode() {
		return this.rootNode;
	}

	/**
	 * A null label is stored as "", which makes getInferredNodeLabel fall back to the group or
	 * action text.
	 */
	public void setNodeLabel(
			DecisionTreeNode node,
			String label) throws NdMetaphorModelException {
		if (label == null) {
			label = "";
		}
		node.setLabel(label);
		this.refreshNodeLabels(node);
		// Children are refreshed too, because each child stores its parent's inferred label in its
		// own case.
		TreeNode[] links = node.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			this.refreshNodeLabels(links[i].getChildGroup());
		}
	}

	/**
	 * Action status is not read from the tree shape: a node counts as an action node when its
	 * stored current-group value equals "__ND_ActionGroupName", which markAsActionNode sets.
	 */
	public boolean isActionNode(DecisionTreeNode node)
			throws NdMetaphorModelException {
		String nodeGroup = this.getNodeGroup(node);
		// WARNING: This can cause problems if a user does have a
		// condition group named this.
		return nodeGroup.equals("__ND_ActionGroupName");
	}

	/**
	 * Counts descendants, excluding the node itself. Example: a node with children A and B, where
	 * A has one child, gives 3.
	 */
	private int countSubtreeNodes(DecisionTreeNode parent) {
		int count = 0;
		TreeNode[] links = parent.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			count += this.countSubtreeNodes(links[i].getChildGroup()) + 1;
		}
		return count;
	}

	/**
	 * Returns the node's position in the preorder of the tree, which is also the index of its case
	 * in the cases list. Example: a root with children A and B, where A has child A1, gives root
	 * 0, A 1, A1 2 and B 3.
	 */
	private int indexOfNode(DecisionTreeNode node) throws NdMetaphorModelException {
		if (node == this.rootNode)
			return 0;
		// The count starts at -1 and the final +1 cancels it. At each level it adds the earlier
		// siblings, their descendants, and one for the parent.
		int nodeIndex = UNSET;
		DecisionTreeNode currentNode = node;
		while (currentNode != null) {
			TreeNode parentLink = currentNode.getParentLink();
			if (parentLink != null) {
				int linkIndex = parentLink.getIndexInParent();
				DecisionTreeNode parentNode = parentLink.getParentGroup();
				if (parentNode != null) {
					TreeNode[] links = parentNode.getChildLinks();
					// The descendants of every earlier sibling come before this node in preorder;
					// countSubtreeNodes counts only descendants, and the siblings themselves are
					// added on the next step.
					for (int i = 0; i < linkIndex; i++) {
						nodeIndex += this.countSubtreeNodes(links[i].getChildGroup());
					}
				}
				nodeIndex += linkIndex + 1;
			}
			currentNode = currentNode.getParentNode();
		}
		// Still UNSET means the node is not the root and has no parent link, so it is not in the
		// tree.
		if (nodeIndex == UNSET)
			this.failNodeNotFound(node);
		return nodeIndex + 1;
	}

	/**
	 * Builds an indexed path into the cases list; 3 gives "cases[3]".
	 */
	private String caseElementPath(int caseIndex) {
		StringBuffer path = new StringBuffer("cases");
		path.append('[');
		path.append(caseIndex);
		path.append(']');
		return path.toString();
	}

	/**
	 * Returns the current counter and then increments it: a counter of 4 yields "_node4" and
	 * leaves 5.
	 */
	private String nextNodeName() {
		return NODE_NAME_PREFIX + (this.nextNodeIndex++);
	}

	/**
	 * newNodeIndex must be the node's preorder position, so that the new case is placed among its
	 * tree neighbours.
	 */
	private void initNewNode(DecisionTreeNode node,
	                         int newNodeIndex,
	                         String parentNodeName,
	                         String newNodeName)
			throws NdMetaphorModelException {
		NdInstantiationList instanceCases = this.getCasesList();
		NdInstantiationElement newCaseElement =
				this.getInnovatorModelSupport().insertNewItem(instanceCases, newNodeIndex);
		//override the initial values with null
		try {
			newCaseElement.initializeAllValues(true /*ignoreRestOfListOnValidationError*/);
		} catch (NdInstantiationRuntimeException e) {
		}

		node.setElement(newCaseElement);
		node.setParentNodeName(parentNodeName);
		node.setName(newNodeName);
		node.setLabel("");
		this.setNodeGroup(node, NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL);
		// Only one of this method and insertNewLink refreshes labels and stamps the creation time:
		// here when dynamic metaphors are off, and in insertNewLink, after the link's group and
		// format are set, when they are on.
		if (!this.isDynamicMetaphorEnabled()) {
			this.refreshNodeLabels(node);
			this.stampNodeCreated(node);
		}
	}

	/**
	 * Builds the key of one sibling-name cell; 2 gives "__ND_SiblingNodeNames[2]".
	 */
	private String siblingNameKey(int conditionCellIndex) {
		StringBuffer nameKey = new StringBuffer("__ND_SiblingNodeNames");
		nameKey.append('[');
		nameKey.append(conditionCellIndex);
		nameKey.append(']');
		return nameKey.toString();
	}

	/**
	 * WARNING: the link must be connected in its parent node
	 *
	 * @param link Link to update the sibling names of
	 * @throws NdMetaphorModelException if an error occurs
	 */
	private void updateSiblingNames(TreeNode link)
			throws NdMetaphorModelException {
		// Rewrites the link's condition cells with one entry per sibling node. The number of cells
		// therefore always equals the number of siblings, or one when there are none.
		TreeNode[] siblings = link.getSiblings();
		String[] otherwiseValues = null;
		int otherwiseCount = siblings.length;
		// A link with no siblings gets a single cell holding "false".
		if (otherwiseCount == 0) {
			otherwiseValues = new String[1];
			otherwiseValues[0] = FALSE_STRING;
		} else {
			otherwiseValues = new String[otherwiseCount];
			for (int i = 0; i < otherwiseCount; i++) {
				TreeNode sibling = siblings[i];
				DecisionTreeNode childNode = sibling.getChildGroup();
				// Each sibling contributes its node name followed by "cond", e.g. "_node4cond".
				otherwiseValues[i] = childNode.getName() + "cond";
			}
		}
		NdInstantiationInstance conditionCells = link.getConditionCellInstance();
		// All cells of the first list under the condition cell instance are removed before the new
		// keys are created and set.
		NdInstantiationList cells = (NdInstantiationList) conditionCells.getElement(0);
		cells.removeAll();
		for (int i = 0; i < otherwiseValues.length; i++) {
			String key = this.siblingNameKey(i);
			this.getInnovatorModelSupport().getOrCreateElement(conditionCells, key);
			this.getInnovatorModelSupport().setInstanceValue(conditionCells, key, otherwiseValues[i]);
		}
	}

	/**
	 * Inserts a new child node below the given node.
	 *
	 * @param node       Parent node
	 * @param insertIndex Insert index of a link
	 * @param label      Label for the outgoing nodes
	 * @return The new link
	 * @throws NdMetaphorModelException if an error occurs
	 */
	public TreeNode insertNewLink(DecisionTreeNode node,
	                              int insertIndex,
	                              String label) throws NdMetaphorModelException {
		// Valid insert positions run from 0 to the current child count inclusive; the child count
		// itself appends the link.
		if (insertIndex < 0
				|| insertIndex > node.getChildCount()) {
			this.failInvalidLinkIndex(node, insertIndex);
		}
		if (label == null) {
			// A null label makes the new link use the group the node's outgoing links already
			// have, or the node's own group if it has no links yet.
			label = this.getSelectedConditionGroupLabelForOutgoingLinks(node);
		}
		TreeNode link = new TreeNode(this.getInnovatorModelSupport());
		DecisionTreeNode child = new DecisionTreeNode(this.getInnovatorModelSupport());
		link.setChildGroup(child);
		// The link is put into the tree before indexOfNode runs, so the computed case position
		// already reflects the child's final place in preorder.
		node.insertLink(link, insertIndex);
		int newNodeIndex = this.indexOfNode(child);
		String parentName = node.getName();
		String newNodeName = this.nextNodeName();
		this.initNewNode(child, newNodeIndex, parentName, newNodeName);
		// The link's group is set and its format reset to the empty binding, while the child's own
		// outgoing condition cells start on the empty group key.
		this.setLinkConditionGroup(link, label);
		child.setCellGroupName("condition cells", "__ND_EmptyGroupKey");
		this.resetLinkConditionFormat(link);
		// update the sibling names of the selected link of the parent node
		TreeNode parentNodeLink = node.findSelectedLink();
		if (parentNodeLink != null)
			this.updateSiblingNames(parentNodeLink);
		// Pairs with the check in initNewNode: in dynamic mode the child is refreshed and stamped
		// here, after its link is fully set up.
		if (this.isDynamicMetaphorEnabled()) {
			this.refreshNodeLabels(child);
			this.stampNodeCreated(child);
		}
		// The parent is refreshed last because its inferred label can come from the group of its
		// outgoing links.
		this.refreshNodeLabels(node);
		return link;
	}

	/* this also adds a new sibling name to the otherwise nodes */
	public TreeNode addNewLink(DecisionTreeNode node, String label)
			throws NdMetaphorModelException {
		// Appends after the last existing link.
		return this.insertNewLink(node, node.getChildCount(), label);
	}

	public DecisionTreeNode insertNewNodeBefore(DecisionTreeNode node) throws NdMetaphorModelException {
		// Computed before restructuring: the new node's case takes the old node's place, and the
		// old subtree's cases each shift down by one, which is their new preorder position.
		int insertionIndex = this.indexOfNode(node);
		DecisionTreeNode parent = node.getParentNode();
		String grandParentName = null;
		if (parent != null) {
			grandParentName = parent.getName();
		}
		TreeNode parentLink = node.getParentLink();
		//no need to remove the parent link since we're just replacing the child
		DecisionTreeNode newNode = new DecisionTreeNode(this.getInnovatorModelSupport());
		TreeNode newLink = new TreeNode(this.getInnovatorModelSupport());
		// The old parent link now points at the new node, which gets a single link to the old
		// node; if the old node was the root, the new node replaces it.
		if (parentLink != null)
			parentLink.setChildGroup(newNode);
		newLink.setChildGroup(node);
		newNode.addLink(newLink);
		if (node == this.rootNode)
			this.rootNode = newNode;

		String newNodeName = this.nextNodeName();
		if (grandParentName == null) {
			grandParentName = TRUE_STRING;
		}
		// The new case starts from a clone of the old node's case element and is inserted at the
		// old node's preorder index.
		NdInstantiationElement newCaseElement =
				(NdInstantiationElement) node.getElement().clone();
		NdInstantiationList instanceCases = this.getCasesList();
		instanceCases.insertElementAt(newCaseElement, insertionIndex);

		//remove all action cells
		NdInstantiationList actionCells = getInnovatorModelSupport().getPlainList(newCaseElement,
		                                                                        "action cells");
		// The clone's action cells are removed, so the inserted node has no actions.
		NdInstantiationElement actionElements[] = actionCells.getElements();
		for (int actionElementIndex = 0; actionElementIndex < actionElements.length; actionElementIndex++) {
			actionCells.removeChild(actionElements[actionElementIndex]);
		}

		newNode.setElement(newCaseElement);
		newNode.setParentNodeName(grandParentName);
		newNode.setName(newNodeName);
		// Registered here because insertNewNodeBefore does not go through insertNewLink or
		// initNewNode.
		this.nodesByName.put(newNode.getName(), newNode);
		newNode.setLabel("");
		this.refreshNodeLabels(newNode);
		this.stampNodeCreated(newNode);
		// The new node's outgoing group is set to the empty group, which also resets its single
		// link's format.
		this.selectConditionGroupForOutgoingLinks(newNode,
		                                          NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL);

		// The old node's stored parent name now names the new node, keeping the parent chain in
		// the case list consistent with the tree.
		node.setParentNodeName(newNodeName);
		if (parent != null) {
			TreeNode parentSelectedLink = parent.findSelectedLink();
			if (parentSelectedLink != null) {
				updateSiblingNames(parentSelectedLink);
			}
		}
		this.refreshNodeLabels(node);

		return newNode;
	}

	/**
	 * Removes the cases of a subtree from the instance, children last-first and the root of the
	 * subtree last. Because the tree is not changed, indexOfNode keeps giving true positions:
	 * every removal happens after the positions still to be computed. removeList, when given,
	 * receives the elements in preorder; for R with children A and B it ends as [R, A, B].
	 */
	private void removeSubtreeElements(DecisionTreeNode root, Vector removeList) {
		TreeNode[] links = root.getChildLinks();
		for (int i = links.length - 1; i >= 0; i--) {
			this.removeSubtreeElements(links[i].getChildGroup(), removeList);
		}
		String rootPath = this.caseElementPath(this.indexOfNode(root));
		if (removeList != null)
			removeList.insertElementAt(this.getMetaphorInstance().safeLookup(rootPath), 0);
		this.getMetaphorInstance().removeElement(rootPath);
	}

	/**
	 * Order matters: the cases are removed while the subtree is still linked, because indexOfNode
	 * walks the tree, and only then are the names dropped and the link detached.
	 */
	public void deleteSubtreeFromLink(TreeNode link) throws NdMetaphorModelException {
		DecisionTreeNode parentNode = link.getParentGroup();
		DecisionTreeNode child = link.getChildGroup();
		this.removeSubtreeElements(child, null);
		this.unregisterSubtreeNodes(child);
		parentNode.removeLink(link);
		TreeNode parentNodeLink = parentNode.findSelectedLink();
		if (parentNodeLink != null) {
			updateSiblingNames(parentNodeLink);
		}
		this.refreshNodeLabels(parentNode);
	}

	/**
	 * Drops every name in the subtree from nodesByName; registerSubtreeNodes below does the
	 * reverse.
	 */
	private void unregisterSubtreeNodes(DecisionTreeNode root) {
		TreeNode[] links = root.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			this.unregisterSubtreeNodes(links[i].getChildGroup());
		}
		this.nodesByName.remove(root.getName());
	}

	private void registerSubtreeNodes(DecisionTreeNode root) {
		TreeNode[] links = root.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			this.registerSubtreeNodes(links[i].getChildGroup());
		}
		this.nodesByName.put(root.getName(), root);
	}

	/**
	 * Removes one node but keeps its children, which move up to the node's parent.
	 */
	public void deleteNode(DecisionTreeNode node) throws NdMetaphorModelException {
		if (node == this.rootNode) {
			// The root can be deleted only when it has exactly one child; that child becomes the
			// root, with its incoming link reset to the empty group and its parent name set to
			// "true".
			if (this.rootNode.getChildCount() != 1) {
				this.failCannotDeleteNode();
			}
			DecisionTreeNode newRoot = this.rootNode.getChildLink(0).getChildGroup();
			this.setLinkConditionGroup(newRoot.getParentLink(),
			                           NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL);
			this.rootNode = newRoot;
			this.rootNode.setParentLink(null);
			this.rootNode.setParentNodeName(TRUE_STRING);

			this.nodesByName.remove(node.getName());
			this.getCasesList().removeChild(node.getElement());
			this.refreshNodeLabels(this.rootNode);
			return;
		}
		DecisionTreeNode parent = node.getParentNode();
		TreeNode selectedLink = parent.findSelectedLink();
		TreeNode newLink = null;
		TreeNode nodeLink = node.getParentLink();
		String conditionGroupName = nodeLink.getConditionCells();
		String conditionFormatName = nodeLink.getConditionCellText();
		String[] conditionCellNames = nodeLink.getConditionCellNames();
		// Children are re-inserted at the removed node's link position, last child first, so they
		// end up in their original order. Their cases stay where they are, and removing only the
		// node's own case keeps the list in preorder.
		int nodeIndex = node.getIndexInParentNode();
		parent.removeLink(nodeLink);
		String parentName = parent.getName();
		TreeNode[] children = node.getChildLinks();
		for (int i = children.length - 1; i >= 0; i--) {
			TreeNode childLink = children[i];
			parent.insertLink(childLink, nodeIndex);
			DecisionTreeNode childNode = childLink.getChildGroup();
			childNode.setParentNodeName(parentName);
			// Every moved child inherits the condition group of the removed node's link.
			childLink.setConditionCells(conditionGroupName);
			// When the removed link was the one findSelectedLink returned, only the last child
			// keeps its format and becomes newLink; the others get the empty binding format.
			if (nodeLink == selectedLink) {
				if (i < children.length - 1) {
					childLink.setConditionCellText(NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME);
				} else {
					childLink.setConditionCellText(conditionFormatName);
					newLink = childLink;
				}
			} else {
				childLink.setConditionCellText(conditionFormatName);
				// Condition values are copied to the children only when the removed link was not
				// the one findSelectedLink returned.
				for (int conditionCellIndex = 0; conditionCellIndex < conditionCellNames.length; conditionCellIndex++) {
					childLink.setConditionCellAt(conditionCellIndex, conditionCellNames[conditionCellIndex]);
				}
			}
		}

		if (selectedLink != null) {
			updateSiblingNames(selectedLink);
		}
		this.nodesByName.remove(node.getName());
		this.getCasesList().removeChild(node.getElement());
		// The last moved child now plays the role of the removed link, so its sibling names are
		// rebuilt after the node's case is gone.
		if (newLink != null) {
			this.updateSiblingNames(newLink);
		}
		this.refreshNodeLabels(parent);
		// Each moved child is refreshed because its parent label and incoming-link label changed.
		for (int i = 0; i < children.length; i++) {
			this.refreshNodeLabels(children[i].getChildGroup());
		}
	}

	/**
	 * Moves a link, and its whole subtree, to another position among its siblings, reordering the
	 * case list to match.
	 */
	public void moveLink(TreeNode link, int destinationIndex) throws NdMetaphorModelException {
		int linkIndex = link.getIndexInParent();
		if (linkIndex == destinationIndex)
			return;

		DecisionTreeNode parentNode = link.getParentGroup();
		// Valid destinations are the existing link positions 0 to childCount-1.
		if (destinationIndex < 0
				|| destinationIndex >= parentNode.getChildCount()) {
			this.failInvalidMoveIndex(parentNode, destinationIndex);
		}
		NdInstantiationList cases = this.getCasesList();
		DecisionTreeNode node = link.getChildGroup();
		DecisionTreeNode childGroup = parentNode.getChildLinks()[destinationIndex].getChildGroup();
		// Moving forward puts the subtree after the node now at the destination. Example: root, A,
		// B, B1, C at 0 to 4, moving A from 0 to 1: B sits at 2, so 2 - 1 + 2 = 3, and removing A
		// and inserting it at 3 gives root, B, B1, A, C.
		int destinationNodeIndex = this.indexOfNode(childGroup);
		if (destinationIndex > linkIndex) {
			destinationNodeIndex = destinationNodeIndex
					- (this.countSubtreeNodes(node) + 1)
					+ (this.countSubtreeNodes(childGroup) + 1);
		}
		Vector moveList = new Vector();
		// The moved cases are detached in preorder and re-inserted one after another from the
		// destination, keeping the subtree's internal order.
		this.removeSubtreeElements(node, moveList);
		for (int moveElementIndex = 0; moveElementIndex < moveList.size(); moveElementIndex++) {
			cases.insertElementAt((NdInstantiationElement) moveList.elementAt(moveElementIndex),
			                     destinationNodeIndex + moveElementIndex);
		}
		// The tree is reordered only after the case list, because indexOfNode above needed the old
		// tree order.
		parentNode.removeLink(link);
		parentNode.insertLink(link, destinationIndex);
		TreeNode selectedLink = parentNode.findSelectedLink();
		if (selectedLink != null) {
			this.updateSiblingNames(selectedLink);
		}
		this.refreshNodeLabels(parentNode);
	}

	protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
		return this.conditionGroups;
	}

	protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
		return this.actionGroups;
	}

	/**
	 * When the parent class has no group under the empty group key, a fresh descriptor with
	 * dynamic bindings is created on each call and is not stored.
	 */
	public NdDecisionMetaphorCellGroupDescriptor getConditionCellGroupByName(String name) {
		NdDecisionMetaphorCellGroupDescriptor group =
				super.getConditionCellGroupByName(name);
		if (group == null && "__ND_EmptyGroupKey".equals(name)) {
			group = new NdDecisionMetaphorCellGroupDescriptor();
			group.setName(name);
			NdDecisionMetaphorCellGroupBindingsDescriptor bindingDescriptor = new NdDecisionMetaphorCellGroupBindingsDescriptor();
			bindingDescriptor.setType("dynamic");
			group.setBindings(bindingDescriptor);
		}
		return group;
	}

	/**
	 * Built once from the group texts and then served from the cache until the instance changes.
	 */
	protected String[] getAllConditionGroupLabels() {
		NdDecisionMetaphorCellGroupDescriptor[] groups = this.getAllConditionGroups();
		if (this.conditionGroupLabels == null) {
			String[] allConditionGroupLabels = new String[groups.length];
			for (int i = 0; i < groups.length; i++) {
				allConditionGroupLabels[i] = groups[i].getText();
			}
			this.conditionGroupLabels = allConditionGroupLabels;
		}
		return this.conditionGroupLabels;
	}

	/**
	 * The empty group key and DECTREE_EMPTY_GROUP_LABEL map onto each other in both directions;
	 * all other names and labels go to the parent class.
	 */
	public String getConditionGroupLabelFromName(String name)
			throws NdMetaphorModelException {
		if (name.equals("__ND_EmptyGroupKey")) {
			return NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL;
		}
		return super.getConditionGroupLabelFromName(name);
	}

	public String getConditionGroupNameFromLabel(String label) {
		if (label.equals(NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL)) {
			return "__ND_EmptyGroupKey";
		}
		return super.getConditionGroupNameFromLabel(label);
	}

	/**
	 * Returns every condition group label with the empty group label appended last, whatever the
	 * node. Example: groups labelled "Age" and "Income" give ["Age", "Income", empty label].
	 */
	public String[] getAllowedConditionGroupLabelsForOutgoingLinks(DecisionTreeNode node)
			throws NdMetaphorModelException {
		String[] conditionLabels =
				this.getAllConditionGroupLabels();
		String[] finalConditionLabels =
				new String[conditionLabels.length + 1];
		finalConditionLabels[conditionLabels.length] =
				NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL;
		System.arraycopy(conditionLabels,
		                 0,
		                 finalConditionLabels,
		                 0,
		                 conditionLabels.length);
		conditionLabels = finalConditionLabels;

		return conditionLabels;
	}

	/**
	 * A leaf reports its own stored group; otherwise the group name of its first link is converted
	 * to a label.
	 */
	public String getSelectedConditionGroupLabelForOutgoingLinks(DecisionTreeNode node)
			throws NdMetaphorModelException {
		if (node.getChildCount() == 0) {
			return this.getNodeGroup(node);
		}
		TreeNode selectedLink = node.getChildLink(0);
		return this.getConditionGroupLabelFromName(selectedLink.getConditionCells());
	}

	/**
	 * Linear check of the label against getAllowedConditionGroupLabelsForOutgoingLinks; the
	 * comparison is case-sensitive.
	 */
	private boolean isAllowedConditionGroup(DecisionTreeNode parent, String conditionGroupLabel) {
		String[] conditionGroups =
				this.getAllowedConditionGroupLabelsForOutgoingLinks(parent);
		for (int i = 0; i < conditionGroups.length; i++) {
			if (conditionGroupLabel.equals(conditionGroups[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the action group value only when it is not already set.
	 */
	private void markAsActionNode(DecisionTreeNode actionNode) {
		if (!"__ND_ActionGroupName".equals(this.getNodeGroup(actionNode))) {
			this.setNodeGroup(actionNode, "__ND_ActionGroupName");
		}
	}

	/**
	 * The group name is stored on the link, and any format other than the empty binding is reset,
	 * since a format chosen for the old group no longer applies.
	 */
	private void setLinkConditionGroup(TreeNode childLink, String groupLabel) {
		childLink.setConditionCells(this.getConditionGroupNameFromLabel(groupLabel));
		String conditionFormatName =
				childLink.getConditionCellText();
		if (!conditionFormatName.equals(NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME)) {
			this.selectLinkConditionFormat(childLink, NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME);
		}
	}

	/**
	 * Same format reset as setLinkConditionGroup, without changing the group.
	 */
	private void resetLinkConditionFormat(TreeNode childLink) {
		String conditionFormatName =
				childLink.getConditionCellText();
		if (!conditionFormatName.equals(NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME)) {
			this.selectLinkConditionFormat(childLink, NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME);
		}
	}

	/**
	 * The group is stored in the case's "__ND_CurrentGroupVH" value, which getNodeGroup reads back
	 * with "" as the default.
	 */
	private void setNodeGroup(DecisionTreeNode node, String newGroup) throws NdMetaphorModelException {
		NdInstantiationElement nodeElement = node.getElement();
		this.getInnovatorModelSupport().setInstanceValue(nodeElement, "__ND_CurrentGroupVH", newGroup);
	}

	/* The current group of a node also tells whether the node
	   is an action node, see isActionNode */
	private String getNodeGroup(DecisionTreeNode node)
			throws NdMetaphorModelException {
		NdInstantiationElement nodeElement = node.getElement();
		return this.getInnovatorModelSupport().getValueOrDefault(nodeElement, "__ND_CurrentGroupVH", "");
	}

	/**
	 * Rejects labels outside the allowed list, then gives every outgoing link the group and
	 * records it on the parent. Each child is refreshed because its incoming-link label depends on
	 * the group.
	 */
	public void selectConditionGroupForOutgoingLinks(DecisionTreeNode parent,
	                                                 String conditionGroupLabel)
			throws NdMetaphorModelException {
		if (!this.isAllowedConditionGroup(parent, conditionGroupLabel)) {
			this.throwGroupNotAvailable(conditionGroupLabel);
		}
		TreeNode[] links = parent.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			TreeNode link = links[i];
			this.setLinkConditionGroup(link, conditionGroupLabel);
			this.refreshNodeLabels(link.getChildGroup());
		}
		this.setNodeGroup(parent, conditionGroupLabel);
		this.refreshNodeLabels(parent);
	}

	public void selectLinkConditionFormat(TreeNode childLink,
	                                      String conditionFormatLabel) throws NdMetaphorModelException {
		// only one otherwise link is allowed per node
		if (conditionFormatLabel.equals(NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME)) {
			// The limit is checked before the format is written, so findSelectedLink sees the
			// links as they were before this change.
			if (childLink.getParentGroup().findSelectedLink() != null) {
				this.failOtherwiseLinkLimit();
			}
		}

		childLink.setConditionCellText(conditionFormatLabel);
		// Looked up again after the change, so that a link that has just become the selected link
		// gets its sibling names at once.
		TreeNode selectedLink = childLink.getParentGroup().findSelectedLink();
		if (selectedLink != null) {
			this.updateSiblingNames(selectedLink);
		}
		// The child is refreshed because its stored incoming-link label is rendered from this
		// link's format.
		this.refreshNodeLabels(childLink.getChildGroup());
	}

	/**
	 * WARNING: the value is assumed to be valid for the
	 * given condition cell index
	 *
	 * @param childLink		 link to update
	 * @param conditionCellIndex Cell index
	 * @param value			  value to set
	 * @throws NdMetaphorModelException if an error occurs
	 */
	public void setLinkConditionValue(TreeNode childLink,
	                                  int conditionCellIndex,
	                                  String value) throws NdMetaphorModelException {
		childLink.setConditionCellAt(conditionCellIndex, value);
		// The child stores the rendered incoming-link label, so it is refreshed after the value
		// changes.
		this.refreshNodeLabels(childLink.getChildGroup());
	}

	//get by path operations
	private DecisionTreeNode findNodeByPath(NdDecTreePath path)
			throws NdMetaphorModelException {
		// The path resolves itself against this model; a null result is reported through
		// failInvalidPath.
		NdDecTreePathNode requestedNode = path.locateNode(this);
		if (requestedNode == null) {
			this.failInvalidPath(path);
		}
		return (DecisionTreeNode) requestedNode;
	}

	public String getNodeLabel(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		return node.getLabel();
	}

	public void setNodeLabel(NdDecTreePath nodePath, String label) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		this.setNodeLabel(node, label);
	}

	public int getNodeOutgoingLinksCount(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		return node.getChildCount();
	}

	/**
	 * linkIndex goes straight to getChildLink without a range check here.
	 */
	public NdDecTreePath getNodeOutgoingNodeAt(NdDecTreePath nodePath, int linkIndex) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode link = node.getChildLink(linkIndex);
		DecisionTreeNode childNode = link.getChildGroup();
		return new NdDecTreePath(childNode);
	}

	public NdDecTreePath insertNewNode(NdDecTreePath nodePath, int linkIndex, String linkLabel) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		DecisionTreeNode newNode = this.insertNewLink(node, linkIndex, linkLabel).getChildGroup();
		// insertNewLink does not add the child to nodesByName, so it is added here.
		this.nodesByName.put(newNode.getName(), newNode);
		NdDecTreePath newNodePath = new NdDecTreePath(newNode);
		// The new node's condition-cell binding is refreshed with the link index it was inserted
		// at.
		newNode.refreshBinding("condition cells", linkIndex);
		return newNodePath;
	}

	public NdDecTreePath addNewLink(NdDecTreePath nodePath, String linkLabel) throws NdMetaphorModelException {
		DecisionTreeNode parentNode = this.findNodeByPath(nodePath);
		TreeNode newLink = this.addNewLink(parentNode, linkLabel);
		DecisionTreeNode childNode = newLink.getChildGroup();
		return new NdDecTreePath(childNode);
	}

	public NdDecTreePath insertNewNodeBefore(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		DecisionTreeNode newNode = this.insertNewNodeBefore(node);
		return new NdDecTreePath(newNode);
	}

	public void deleteSubtree(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		// The root has no incoming link to delete from, so it is refused.
		if (node == this.rootNode) {
			this.failCannotDeleteNode();
		}
		this.deleteSubtreeFromLink(node.getParentLink());
	}

	public void deleteNode(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		this.deleteNode(node);
	}

	public void moveNode(NdDecTreePath nodePath, int outgoingLinkIndex) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		// The root has no parent link to move, so it is refused; otherwise the index is a position
		// among the node's siblings.
		if (node == this.rootNode) {
			this.failCannotMoveNode();
		}
		this.moveLink(node.getParentLink(), outgoingLinkIndex);
	}

	/**
	 * For the root, the parent link is null and getLinkLabel returns "".
	 */
	public String getIncomingLinkLabel(DecisionTreeNode node) throws NdMetaphorModelException {
		TreeNode link = node.getParentLink();
		return this.getLinkLabel(link);
	}

	public String getIncomingLinkLabel(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		return this.getIncomingLinkLabel(node);
	}

	public String[] getAllowedConditionGroupLabelsForOutgoingLinks(NdDecTreePath nodePath) throws NdMetaphorModelException {
		return this.getAllowedConditionGroupLabelsForOutgoingLinks(this.findNodeByPath(nodePath));
	}

	public String getSelectedConditionGroupLabelForOutgoingLinks(NdDecTreePath nodePath) throws NdMetaphorModelException {
		return this.getSelectedConditionGroupLabelForOutgoingLinks(this.findNodeByPath(nodePath));
	}

	public void selectConditionGroupForOutgoingLinks(NdDecTreePath nodePath, String selectedGroupLabel) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		this.selectConditionGroupForOutgoingLinks(node, selectedGroupLabel);
	}

	/**
	 * Writes only the node's stored group and leaves its outgoing links untouched, unlike
	 * selectConditionGroupForOutgoingLinks.
	 */
	public void setNodeGroupLabelInInstanceFile(NdDecTreePath nodePath, String selectedGroupLabel) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		this.setNodeGroup(node, selectedGroupLabel);
		this.refreshNodeLabels(node);
	}

	public String[] getIncomingLinkAllowedConditionFormatLabels(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		return childLink.getConditionCellValues();
	}

	public void selectIncomingLinkConditionFormat(NdDecTreePath nodePath, String selectedFormatLabel) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		this.selectLinkConditionFormat(childLink, selectedFormatLabel);
	}

	public String getIncomingLinkSelectedConditionFormatLabel(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		return childLink.getConditionCellText();
	}

	public String getIncomingLinkConditionValue(NdDecTreePath nodePath, int conditionValueIndex) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		return childLink.getConditionCellAt(conditionValueIndex);
	}

	/**
	 * Returns one value per condition cell of the incoming link, in cell order.
	 */
	public String[] getIncomingLinkConditionValues(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		int cellCount = childLink.getConditionCellCount();
		String[] ret = new String[cellCount];
		for (int i = 0; i < cellCount; i++) {
			ret[i] = childLink.getConditionCellAt(i);
		}
		return ret;
	}

	public void setIncomingLinkConditionValue(NdDecTreePath nodePath, int conditionValueIndex, String conditionValue) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		this.setLinkConditionValue(childLink, conditionValueIndex, conditionValue);
	}

	/**
	 * Returns one row of allowed values per condition cell of the incoming link.
	 */
	public String[][] getIncomingLinkAllowedConditionValues(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		TreeNode childLink = node.getParentLink();
		int cellsCount = childLink.getConditionCellCount();
		String[][] ret = new String[cellsCount][];
		for (int i = 0; i < cellsCount; i++) {
			ret[i] = childLink.getConditionCellRow(i);
		}
		return ret;
	}

	public String getIncomingLinkRenderingFormat(NdDecTreePath path) throws NdMetaphorModelException {
		return this.getIncomingLinkRenderingFormat(this.findNodeByPath(path));
	}

	/**
	 * Renders the display form of the incoming link's condition cells with the shared
	 * DecisionTableRenderer.
	 */
	public String getIncomingLinkRenderingFormat(DecisionTreeNode node) throws NdMetaphorModelException {
		TreeNode link = node.getParentLink();
		int cellsCount = link.getConditionCellCount();
		NdInstantiationInstance conditionCellInstance =
				link.getConditionCellInstance();
		return this.formatter.renderDisplay(conditionCellInstance, cellsCount);
	}

	public String getIncomingLinkEditingFormat(NdDecTreePath path) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(path);
		TreeNode link = node.getParentLink();
		NdInstantiationInstance conditionCellInstance =
				link.getConditionCellInstance();
		NdInstantiationElement valueElements[] =
				link.getConditionCellElements();
		// The node's index among its siblings is passed to the editor renderer, with an offset of
		// 0.
		return this.formatter.renderEdit(conditionCellInstance,
		                                 valueElements,
		                                 node.getIndexInParentNode(),
		                                 0 /*pdi_Offset*/);
	}

	public boolean isActionNode(NdDecTreePath nodePath) throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		// Guards against a null node before the check.
		return (node == null) ? false : this.isActionNode(node);
	}

	public int getActionCount(NdDecTreePath actionNodePath) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		return actionNode.getActionCount();
	}

	public void insertAction(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		actionNode.addActionCell(actionIndex);
		// Adding an action turns the node into an action node; removeAction below does not turn it
		// back, even when it removes the last action.
		this.markAsActionNode(actionNode);
		this.refreshNodeLabels(actionNode);
	}

	public void removeAction(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		actionNode.removeActionCell(actionIndex);
		this.refreshNodeLabels(actionNode);
	}

	public void moveAction(NdDecTreePath actionNodePath, int actionNewIndex, int actionOldIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		// The new index comes before the old one, both here and in moveActionCell.
		actionNode.moveActionCell(actionNewIndex, actionOldIndex);
		this.refreshNodeLabels(actionNode);
	}

	public String[] getAllowedActionFormatLabels(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		return actionNode.getActionValues(actionIndex);
	}

	public String getSelectedActionFormatLabel(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		return actionNode.getActionName(actionIndex);
	}

	public void selectActionFormat(NdDecTreePath actionNodePath, int actionIndex, String formatId) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		// Unlike the other action setters, this one does not refresh the node's labels.
		actionNode.setActionName(actionIndex, formatId);
	}

	public String[][] getAllowedActionValues(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		// The cell type value is used as the number of cells of the action, giving one row of
		// allowed values per cell.
		int actionCellsCount = actionNode.getActionCellType(actionIndex);
		String[][] actionValues = new String[actionCellsCount][];
		for (int i = 0; i < actionCellsCount; i++) {
			actionValues[i] = actionNode.getActionValueRange(actionIndex, i);
		}
		return actionValues;
	}

	public String getActionValue(NdDecTreePath actionNodePath, int actionIndex, int actionCellIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		return actionNode.getActionValue(actionIndex, actionCellIndex);
	}

	public String[] getActionValues(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		int actionCellTypes = actionNode.getActionCellType(actionIndex);
		String[] returnActionValues = new String[actionCellTypes];
		for (int i = 0; i < actionCellTypes; i++) {
			returnActionValues[i] = actionNode.getActionValue(actionIndex, i);
		}
		return returnActionValues;
	}

	public void setActionValue(NdDecTreePath actionNodePath, int actionIndex, int actionCellIndex, String value) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		actionNode.setActionValue(actionIndex, actionCellIndex, value);
	}

	public String getActionRenderingFormat(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		int actionCellTypes = actionNode.getActionCellType(actionIndex);
		NdInstantiationInstance actionInstance = actionNode.getActionInstance(actionIndex);
		return this.formatter.renderDisplay(actionInstance, actionCellTypes);
	}

	public String getActionEditingFormat(NdDecTreePath actionNodePath, int actionIndex) throws NdMetaphorModelException {
		DecisionTreeNode actionNode = this.findNodeByPath(actionNodePath);
		NdInstantiationInstance actionInstance = actionNode.getActionInstance(actionIndex);
		NdInstantiationElement actionElements[] = actionNode.getActionElements(actionIndex);
		return this.formatter.renderEdit(actionInstance,
		                                 actionElements,
		                                 actionIndex,
		                                 0 /* pdi_Offset*/);
	}

	/**
	 * Opens an edit session on one node; only one session can be open at a time.
	 */
	public void startNodeEditing(NdDecTreePath nodePath) throws NdMetaphorModelException {
		if (this.editedNodeBackup != null) {
			this.failAlreadyEditing();
		}
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		this.editedPath = nodePath;
		// The clone is what cancelNodeEditing puts back into the tree if the edit is abandoned.
		this.editedNodeBackup = (DecisionTreeNode) node.clone();
		// Suspend the RmaInstanceChangeListener listeners of the instance while
		// the node is edited; this model listens in their place and records
		// whether anything changed
		NdInstantiation instantiation =
				this.rootNode.getElement().getInstantiation();
		NdInstantiationModelListener[] listeners = instantiation.getListeners();
		// Only RmaInstanceChangeListener listeners are removed; other listeners keep receiving
		// events during the edit.
		this.suspendedListeners.clear();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof RmaInstanceChangeListener) {
				this.suspendedListeners.add(listeners[i]);
				instantiation.removeListener(listeners[i]);
			}
		}
		// This model listens in their place, so valueChanged and structureChanged can record
		// whether anything changed.
		instantiation.addListener(this);
	}

	/**
	 * Closes the edit session and keeps its changes.
	 */
	public void stopNodeEditing() throws NdMetaphorModelException {
		if (this.editedNodeBackup == null) {
			this.failNotEditing();
		}

		if (this.editedPath != null) {
			DecisionTreeNode currentNode = this.findNodeByPath(this.editedPath);
			if (currentNode != null)
				this.refreshNodeLabels(currentNode);
		}
		NdInstantiation instantiation =
				this.rootNode.getElement().getInstantiation();
		instantiation.removeListener(this);
		for (int i = 0; i < this.suspendedListeners.size(); i++) {
			// When something changed, each suspended listener gets one structureChanged(null) call
			// before it is re-added; an exception from a listener is ignored so that the rest are
			// still restored.
			if (this.structureChanged) {
				try {
					((NdInstantiationModelListener) this.suspendedListeners.get(i)).structureChanged(null);
				} catch (NdInstantiationException e) {
				}
			}
			instantiation.addListener((NdInstantiationModelListener) this.suspendedListeners.get(i));
		}
		this.editedNodeBackup = null;
		this.editedPath = null;
		this.structureChanged = false;
	}

	/**
	 * Inserts a subtree's cases in preorder, starting at the given index, and returns the index of
	 * the last one inserted. Example: N with children A (which has A1) and B, starting at 3,
	 * places N at 3, A at 4, A1 at 5 and B at 6, and returns 6.
	 */
	private int insertSubtreeElements(int insertStartIndex, DecisionTreeNode node) {
		this.getCasesList().insertElementAt(node.getElement(), insertStartIndex);
		int nextIndex = insertStartIndex;
		TreeNode[] links = node.getChildLinks();
		for (int i = 0; i < links.length; i++) {
			nextIndex = this.insertSubtreeElements(nextIndex + 1, links[i].getChildGroup());
		}
		return nextIndex;
	}

	/**
	 * Undoes an edit session by replacing the edited subtree with the backup clone taken when the
	 * session started.
	 */
	public void cancelNodeEditing() throws NdMetaphorModelException {
		if (this.editedNodeBackup == null) {
			this.failNotEditing();
		}
		DecisionTreeNode oldNode =
				this.findNodeByPath(this.editedPath);
		DecisionTreeNode parent = oldNode.getParentNode();
		int nodeIndex = oldNode.getIndexInParentNode();
		// The position is taken before the subtree is deleted, so the backup is inserted exactly
		// where the original case stood.
		int instantiationIndex = this.indexOfNode(oldNode);
		// Root case: every child subtree is deleted and the list is cleared, so the backup's
		// subtree rebuilds the whole case list from index 0.
		if (parent == null) {
			TreeNode[] links = oldNode.getChildLinks();
			for (int i = 0; i < links.length; i++) {
				this.deleteSubtreeFromLink(links[i]);
			}
			this.getCasesList().removeAll();
			this.insertSubtreeElements(instantiationIndex, this.editedNodeBackup);
			this.rootNode = this.editedNodeBackup;
		} else {
			this.deleteSubtreeFromLink(oldNode.getParentLink());
			this.insertSubtreeElements(instantiationIndex, this.editedNodeBackup);
			// The backup goes back under a fresh link at the same sibling position.
			TreeNode newLink = new TreeNode(this.getInnovatorModelSupport());
			newLink.setChildGroup(this.editedNodeBackup);
			parent.insertLink(newLink, nodeIndex);
			TreeNode parentNodeLink = parent.findSelectedLink();
			if (parentNodeLink != null) {
				this.updateSiblingNames(parentNodeLink);
			}
		}
		// The backup's names go back into nodesByName, since the deletions above removed the
		// edited nodes' names.
		this.registerSubtreeNodes(this.editedNodeBackup);
		NdInstantiation instantiation =
				this.rootNode.getElement().getInstantiation();
		instantiation.removeListener(this);
		// The suspended listeners are re-added without any structureChanged call, unlike
		// stopNodeEditing.
		for (int i = 0; i < this.suspendedListeners.size(); i++) {
			instantiation.addListener((NdInstantiationModelListener) this.suspendedListeners.get(i));
		}
		this.editedNodeBackup = null;
		this.editedPath = null;
		this.structureChanged = false;
	}

	/**
	 * The same model object is returned for every node, so a model obtained earlier follows the
	 * most recently requested node.
	 */
	public NdRangeTableModel getNodeConditionsRangeTableModel(NdDecTreePath nodePath) throws NdMetaphorModelException {
		this.conditionsRangeModel.setEditedDecTreeNode(nodePath);
		return this.conditionsRangeModel;
	}

	public NdRangeTableModel getNodeActionsRangeTableModel(NdDecTreePath nodePath) throws NdMetaphorModelException {
		this.actionsRangeModel.setEditedDecTreeNode(nodePath);
		return this.actionsRangeModel;
	}

	public synchronized Transferable copySubtreeToTransferable(NdDecTreePath nodePath) throws NdMetaphorModelException {
		// The clipboard holds a clone, so later edits to the tree do not change the copied
		// subtree.
		DecisionTreeNode node = (DecisionTreeNode) this.findNodeByPath(nodePath).clone();
		return new NdItemSelection(node);
	}

	public synchronized NdDecTreePath pasteSubtreeFromTransferable(Transferable pasteValue, NdDecTreePath pasteTarget) throws NdMetaphorModelException {
		// Content that is not an NdItemSelection wrapping a DecisionTreeNode is ignored and null
		// is returned.
		if (!(pasteValue instanceof NdItemSelection)) {
			return null;
		}
		NdItem item = ((NdItemSelection) pasteValue).getItem();
		if (!(item instanceof DecisionTreeNode)) {
			return null;
		}
		DecisionTreeNode parentNode = null;
		// Another clone is pasted, so the same clipboard content can be pasted more than once.
		DecisionTreeNode placeholderNode = (DecisionTreeNode) item.clone();
		DecisionTreeNode tmpNode = this.findNodeByPath(pasteTarget);
		// Pasting onto an action node replaces it; pasting onto any other node adds the subtree as
		// a new outgoing link.
		if (this.isActionNode(tmpNode)) {
			this.replaceNode(tmpNode, placeholderNode);
		} else {
			int maxChildCount = tmpNode.getChildCount();
			int indexOfoutGoingLink = maxChildCount;
			parentNode = tmpNode;
			// insert before a trailing otherwise link
			if (maxChildCount > 0
			    && tmpNode.getChildLink(maxChildCount - 1).isOtherwise()) {
				indexOfoutGoingLink = maxChildCount - 1;
			}
			this.attachNode(parentNode, placeholderNode, indexOfoutGoingLink);
		}
		// First pass: every pasted node gets a fresh name and its parent name is updated, so that
		// the names do not clash with those already in the tree.
		placeholderNode.traverse(
				new DecisionTreeNode.NodeOperator() {
					public void operateOnNode(DecisionTreeNode node) {
						node.setName(NdDecTreeInstanceModel.this.nextNodeName());
						node.setParentNodeName(node.getParentNode().getName());
						NdDecTreeInstanceModel.this.refreshNodeLabels(node);
					}

					/* ignore */
					public void operateOnLink(TreeNode link) {
					}
				});
		// Second pass: otherwise links are updated only after every node is renamed, because
		// sibling names are built from node names.
		placeholderNode.traverse(
				new DecisionTreeNode.NodeOperator() {
					/* ignore */
					public void operateOnNode(DecisionTreeNode node) {
					}

					public void operateOnLink(TreeNode link) {
						if (link.isOtherwise()) {
							NdDecTreeInstanceModel.this.updateSiblingNames(link);
						}
					}
				});
		// The pasted node's new siblings need their selected link updated as well.
		DecisionTreeNode parent = placeholderNode.getParentNode();
		if (parent != null) {
			TreeNode parentSelectedLink = parent.findSelectedLink();
			if (parentSelectedLink != null) {
				updateSiblingNames(parentSelectedLink);
			}
		}
		return new NdDecTreePath(placeholderNode);
	}

	/**
	 * Returns null when the node has no linked element at linkIndex, when no display section
	 * resolves, or when outGoingLinkCount is negative.
	 */
	public String[][] getFilterParamsForLinkedMetaphor(NdDecTreePath nodePath, int linkIndex, int outGoingLinkCount) {
		NdInstantiationElement[] linkedElements = this.collectLinkedInstances(this.findNodeByPath(nodePath));
		if (linkedElements != null && linkedElements.length > linkIndex) {
			NdInstantiationElement linkElement = linkedElements[linkIndex];
			if (linkElement != null) {
				try {
					NdContentSection displaySection =
							NdDisplayIntrospectorImpl.getResolvedDisplaySection(linkElement);
					if (displaySection != null && outGoingLinkCount > -1) {
						return getFilterParamsForLinkedMetaphor(displaySection, outGoingLinkCount);
					}
				} catch (NdTemplateException e) {
					this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
				} catch (NdRomException e) {
					this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Collects the bindings of every linked element of the node; a node with no linked elements
	 * yields an empty array.
	 */
	public NdDecTreeInstanceLinkInfo[] getInstantiationPathsFromNode(NdDecTreePath nodePath) {
		NdInstantiationElement[] linkedElements = this.collectLinkedInstances(this.findNodeByPath(nodePath));
		if (linkedElements == null || linkedElements.length == 0)
			return new NdDecTreeInstanceLinkInfo[0];
		Vector bindings = new Vector();
		try {
			for (int i = 0; i < linkedElements.length; i++) {
				this.populatePathBindingsForElement(linkedElements[i], i, bindings);
			}
		} catch (NdTemplateException e) {
			this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
		} catch (NdRomException e) {
			this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
		}
		NdDecTreeInstanceLinkInfo[] priorBindings = new NdDecTreeInstanceLinkInfo[bindings.size()];
		bindings.copyInto(priorBindings);
		return priorBindings;
	}

	/**
	 * Returns null when the value cannot be turned into an instance path; otherwise it records the
	 * display value as the label, the path, and both indexes.
	 */
	protected NdMetaphorInstanceLinkInfo getLinkInfoForElement(NdValuedInstance valueElement,
	                                                           int pi_contentIndex,
	                                                           int pi_elementIndex) throws NdRomException {
		String elementValue = valueElement.getValue();
		String path = null;
		String displayValue = (String) valueElement.getDisplayValue();
		try {
			path = this.convertValueToInstancePath(valueElement, elementValue);
			if (path == null)
				return null;
		} catch (NdTemplateException x) {
			return null;
		}
		NdDecTreeInstanceLinkInfo res = new NdDecTreeInstanceLinkInfo();
		res.setLinkLabel(displayValue);
		res.setLinkPath(path);
		res.setIndexOfNodeElement(pi_elementIndex);
		res.setIndexOfContentElement(pi_contentIndex);
		return res;
	}

	/**
	 * Returns the node's link-enabled elements: its action instances when it has actions,
	 * otherwise the bindings of its outgoing links. When nothing qualifies it returns null rather
	 * than an empty array.
	 */
	private NdInstantiationElement[] collectLinkedInstances(DecisionTreeNode node) throws NdMetaphorModelException {
		NdInstantiationElement[] linkInstances = null;
		Vector bindingElements = new Vector();
		try {
			if (node.getActionCount() > 0) {
				for (int i = 0; i < node.getActionCount(); i++) {
					NdInstantiationInstance actionInstance = node.getActionInstance(i);
					if (isLinkSupportEnabled(actionInstance)) {
						bindingElements.addElement(actionInstance);
					}
				}
			} else {
				TreeNode[] links = node.getChildLinks();
				for (int i = 0; i < links.length; i++) {
					TreeNode link = links[i];
					// Each outgoing link's condition is read from the child's case under
					// "condition cells", and the first element of its "binding" list is checked.
					NdInstantiationElement bindingTemplate = link.getChildGroup().getElement()
							.lookup("condition cells");
					if (bindingTemplate != null) {
						NdInstantiationElement bindingParameter = bindingTemplate.lookup("binding");
						NdInstantiationElement bindingElement = bindingParameter.getElement(0);
						if (bindingElement != null && isLinkSupportEnabled(bindingElement)) {
							bindingElements.addElement(bindingElement);
						}
					}
				}
			}
		} catch (NdTemplateException e) {
			this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
		} catch (NdRomException e) {
			this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), e.getMessage());
		}
		if (bindingElements.size() > 0) {
		    linkInstances = new NdInstantiationElement[bindingElements.size()];
		    bindingElements.copyInto(linkInstances);
		}
	    return linkInstances;
	}

	private boolean hasLinkedInstances(DecisionTreeNode node) {
		NdInstantiationElement[] linkElements = this.collectLinkedInstances(node);
		return linkElements != null && linkElements.length != 0;
	}

	/**
	 * newNode is the existing action node being replaced, and placeholderNode is the pasted
	 * subtree that takes its place under the same link.
	 */
	private void replaceNode(DecisionTreeNode newNode, DecisionTreeNode placeholderNode) throws NdMetaphorModelException {
		TreeNode selectedLink = newNode.getParentLink();
		// The link's group, format and values are saved before the swap and written back after it,
		// so the pasted child keeps the same incoming condition.
		String conditionGroup = selectedLink.getConditionCells();
		String conditionFormat = selectedLink.getConditionCellText();
		String conditionValues[] = selectedLink.getConditionCellNames();
		selectedLink.setChildGroup(placeholderNode);
		// Only the replaced node's own case is removed before the pasted cases are inserted at the
		// child's preorder position.
		this.getCasesList().removeChild(newNode.getElement());
		int newLinkInstantiationIndex = this.indexOfNode(placeholderNode);
		this.insertSubtreeElements(newLinkInstantiationIndex, placeholderNode);
		selectedLink.setConditionCells(conditionGroup);
		selectedLink.setConditionCellText(conditionFormat);
		for (int cellIndex = 0; cellIndex < conditionValues.length; cellIndex++) {
			selectedLink.setConditionCellAt(cellIndex, conditionValues[cellIndex]);
		}
		placeholderNode.setParentNodeName(selectedLink.getParentGroup().getName());
		if (selectedLink.isOtherwise()) {
			updateSiblingNames(selectedLink);
		}
		this.refreshNodeLabels(placeholderNode);

	}

	/**
	 * Adds the pasted subtree under a new link at the given position and gives that link the
	 * parent's current outgoing group.
	 */
	private void attachNode(DecisionTreeNode parentNode,
	                        DecisionTreeNode placeholderNode,
	                        int outGoingLinkIndex)
			throws NdMetaphorModelException {
		TreeNode newLink = new TreeNode(this.getInnovatorModelSupport());
		newLink.setChildGroup(placeholderNode);
		parentNode.insertLink(newLink, outGoingLinkIndex);
		// The link is placed in the tree before indexOfNode runs, so the cases land at the
		// subtree's final preorder position.
		this.insertSubtreeElements(this.indexOfNode(placeholderNode), placeholderNode);
		String conditionGroup =
				this.getSelectedConditionGroupLabelForOutgoingLinks(parentNode);
		this.setLinkConditionGroup(newLink, conditionGroup);
		TreeNode parentSelectedLink = parentNode.findSelectedLink();
		if (parentSelectedLink != null) {
			updateSiblingNames(parentSelectedLink);
		}
		placeholderNode.setParentNodeName(parentNode.getName());
		this.refreshNodeLabels(placeholderNode);
		this.refreshNodeLabels(parentNode);
	}

	/**
	 * Uses the rendered condition format as a MessageFormat pattern filled with the link's
	 * condition cell names. Example: the pattern "{0} to {1}" with ["10", "20"] gives "10 to 20";
	 * with no names the pattern itself is the label, and a null link gives "".
	 */
	private String getLinkLabel(TreeNode link) {
		if (link == null)	{
			return "";
		}
		Object[] messageArgs = null;
		int cellsCount = link.getConditionCellCount();
		String conditionFormat =
				this.renderLinkLabel(link.getConditionCellInstance(),
						cellsCount);
		if (conditionFormat == null) {
			conditionFormat = "";
		}
		String[] conditionValues = link.getConditionCellNames();
		String linkLabel;
		if (conditionValues == null || conditionValues.length == 0) {
			linkLabel = conditionFormat;
		} else {
			linkLabel =
					new MessageFormat(conditionFormat).format(conditionValues);
		}
		return linkLabel;
	}

	/**
	 * HTML entities in the rendered display text are unescaped, so the text can serve as a plain
	 * MessageFormat pattern.
	 */
	private String renderLinkLabel(NdInstantiationElement conditionCell,
	                               int conditionValuesCount) {
		return HtmlUtils.unescapeEntities(this.formatter.renderDisplay(conditionCell,
				conditionValuesCount));

	}

	/**
	 * Builds each action's text by filling its rendered pattern with the action's texts.
	 * Truncated, only the first action is shown, followed by "..." when more exist; otherwise
	 * actions are joined with newlines. Example: "Set {0}" with ["A"] followed by "Log" gives "Set
	 * A..." or "Set A\nLog".
	 */
	private String renderActionsLabel(DecisionTreeNode node,
	                                  Vector errors,
	                                  boolean truncate) {
		String formatLabel = null;
		if (node.hasActions()) {
			int actionCount = node.getActionCount();
			String[] formatPatterns = new String[actionCount];
            for (int actionIndex = 0; actionIndex < actionCount; actionIndex++) {
				int actionCellsCount = node.getActionCellType(actionIndex);
				formatPatterns[actionIndex] = this.renderLinkLabel(
						node.getActionInstance(actionIndex), actionCellsCount);
			}
			Object[] actionNameTexts = new Object[actionCount];
            for (int actionIndex = 0; actionIndex < actionCount; actionIndex++) {
				try {
					actionNameTexts[actionIndex] = node.getActionTexts(actionIndex);
				} catch (NdMetaphorModelException e) {
					// A failing action shows the localized "ValueError" text instead, and the
					// exception is collected for the caller.
					actionNameTexts[actionIndex] = new String[] {NdStrings.get("ValueError")};
					errors.addElement(e);
				}
			}
			MessageFormat messageFormat = new MessageFormat("");
			StringBuffer labelBuffer = new StringBuffer(200);
			for (int actionIndex = 0; actionIndex < actionNameTexts.length; actionIndex++) {
				if (actionIndex > 0) {
					if (truncate) {
						//only the first action is shown when truncating
						labelBuffer.append(ELLIPSIS);
						break;
					} else {
						//next action on new line
						labelBuffer.append("\n");
					}
				}
				// An action with no texts shows its pattern unformatted.
				if (actionNameTexts[actionIndex] == null
						|| ((Object[]) actionNameTexts[actionIndex]).length == 0) {
					labelBuffer.append(formatPatterns[actionIndex]);
				} else {
					messageFormat.applyPattern(formatPatterns[actionIndex]);
					labelBuffer.append(messageFormat.format(actionNameTexts[actionIndex]));
				}
			}
			formatLabel = labelBuffer.toString();
		} else {
			formatLabel = NULL_ACTION_FORMAT_LABEL;
		}
		return formatLabel;
	}

	private String renderActionsLabelForLabel(DecisionTreeNode node, Vector errors) {
		// the node label shows only the first action
		return this.renderActionsLabel(node, errors, true /* truncate */);
	}

	/**
	 * An explicit label always wins; otherwise a condition node shows its outgoing group label,
	 * and an action node shows its first action.
	 */
	public String getInferredNodeLabel(DecisionTreeNode node, Vector errors)
			throws NdMetaphorModelException {
		String inferredLabel = node.getLabel();
		if (inferredLabel.length() == 0) {
			if (!this.isActionNode(node)) {
				inferredLabel = this.getSelectedConditionGroupLabelForOutgoingLinks(node);
			} else {
				inferredLabel = this.renderActionsLabelForLabel(node, errors);
			}
		}
		return inferredLabel;
	}

	/**
	 * Built at most once per instance: the maps stay non-null until setMetaphorInstance or dispose
	 * clears them.
	 */
	private void computeDiffMaps() {
		if (this.nodeDiffTypes == null) {
			this.nodeDiffTypes = new Hashtable();
			this.linkDiffTypes = new Hashtable();

			//difference object of the displayed metaphor
			NdPromDiffQueryDifference thisDiff = NdPromDiffQueryUtil.findCorrespondingDifferenceObject(
					this.getDiffQueryResultsTargetInfo().getDifference(),
					this.getMetaphorInstance(),
					this.getDiffQueryResultsTargetInfo().getTargetSide());

			//if none is found, use the difference of the query results
			if (thisDiff == null)
				thisDiff = this.getDiffQueryResultsTargetInfo().getDifference();

			//Initialize nodeDiffTypes and linkDiffTypes hashtables
			this.collectDiffTypes(thisDiff, this.nodeDiffTypes, this.linkDiffTypes);
		}

	}

	/**
	 * Visits child differences before the difference itself. Because Hashtable.put overwrites, a
	 * parent difference that maps to the same node replaces what its children stored.
	 */
	private void collectDiffTypes(NdPromDiffQueryDifference qdef, Hashtable nodeTypes, Hashtable linkTypes) {
		//Need to call recursively first to assure that the
		//correct hashtable has all the linkages
		NdPromDiffQueryDifference[] children = NdPromDiffQueryUtil.getChildDifferences(qdef);

		if (children != null && children.length > 0) {
			for (int idx = 0; idx < children.length; idx++)
				this.collectDiffTypes(children[idx], nodeTypes, linkTypes);
		}

		//Get the element corresponding to the key
		String targetSide = this.getDiffQueryResultsTargetInfo().getTargetSide();
		Object obj = NdPromDiffQueryUtil.getTargetElementFromDifference(qdef, targetSide);

		//If it misses, take the element of the other side when it is in an action list
		if (obj == null) {
			// An element missing on the target side is taken from the other side only when its
			// parent is an "action cells" list.
			Object otherObj = NdPromDiffQueryUtil.getTargetElementFromDifference(qdef,
					(targetSide.equals("TARGET1") ? "TARGET2" : "TARGET1"));
			if (otherObj instanceof NdInstantiationElement) {
				NdInstantiationElement parent = ((NdInstantiationElement) otherObj).getParent();
				if (parent != null &&
						parent.getTemplateElementReference().toString().equals("action cells"))
					obj = otherObj;
			}
		}

		if (obj instanceof NdInstantiationElement) {
			NdInstantiationElement e = (NdInstantiationElement) obj;

			//Get the node corresponding to this element
			DecisionTreeNode node = this.findNodeForCaseElement(e);

			//skip elements that do not belong to a node
			if (node != null) {
				NdReference ref = e.getTemplateElementReference();
				boolean isNodeTemplate = false;
				boolean isLinkLabel = false;

				if (ref != null) {
					NdLocation loc = ref.getInternalLocation();

					if (loc != null) {
						String str = loc.toString();
						// An element is classified by its template location: a node-template
						// element, an incoming-link-label value, or anything else.
						if (str != null && str.indexOf("__ND_NodesTemplate") != -1) {
							isNodeTemplate = true;
						} else if (str != null && str.indexOf("__ND_DecTreeNodeIncomingLinkLabelVH") != -1) {
							isLinkLabel = true;
						}
					}
				}

				int status = qdef.getDifferenceType();

				// Types 0 and 1 on a node-template element are stored for the link and then,
				// unchanged, for the node. On any other element they become 3; an
				// incoming-link-label value stores its status on the link if the link has none
				// yet, and everything else is stored on the node.
				if (status == 0 ||
						status == 1)
					if (isNodeTemplate) {
						linkTypes.put(node, new Integer(status));
					} else {
						status = 3;
					}

				//a link label change goes to the link unless the link already has a status,
				//everything else goes to the node
				if (isLinkLabel && linkTypes.get(node) == null)
					linkTypes.put(node, new Integer(status));
				else
					nodeTypes.put(node, new Integer(status));
			}
		}
	}


	/**
	 * Builds the display data for one node; diff types are added only while diff query results are
	 * attached.
	 */
	private NdDecTreeNodeRenderingInfo buildRenderingInfo(DecisionTreeNode node) {
		//If needed, compute the diff maps
		if (this.getDiffQueryResultsTargetInfo() != null) {
			if (this.nodeDiffTypes == null) {
				computeDiffMaps();
			}
		}

		EditableNodeRenderingInfo nodeRenderingInfo = new EditableNodeRenderingInfo();
		if (this.getDiffQueryResultsTargetInfo() != null) {
			//Get and set diff types
			Integer diffNodeType = (Integer) this.nodeDiffTypes.get(node);
			Integer diffLinkType = (Integer) this.linkDiffTypes.get(node);

			if (diffNodeType != null)
				nodeRenderingInfo.setDiffNodeType(diffNodeType.intValue());
			if (diffLinkType != null)
				nodeRenderingInfo.setDiffLinkType(diffLinkType.intValue());
		}
		try {
			Vector errors = new Vector();
			// Errors from action rendering are collected in one vector, and only its first entry
			// is reported; an exception thrown directly replaces the whole result's exception.
			nodeRenderingInfo.setLabel(this.getInferredNodeLabel(node, errors));
			if (node != this.rootNode) {
				nodeRenderingInfo.setIncomingLinkLabel(
						this.getLinkLabel(node.getParentLink()));
			}
			boolean isActionNode = this.isActionNode(node);
			nodeRenderingInfo.setActionNode(isActionNode);
			// The actions label here is never truncated, unlike the one used for the node label.
			nodeRenderingInfo.setActionsLabel(
					this.renderActionsLabel(node, errors, false));
			nodeRenderingInfo.setSelectedGroup(
					this.getSelectedConditionGroupLabelForOutgoingLinks(node));
			boolean isLink = this.hasLinkedInstances(node);
			nodeRenderingInfo.setLink(isLink);
			if (errors.size() > 0) {
				NdMetaphorModelException modelException =
						(NdMetaphorModelException) errors.elementAt(0);
				// only the first error is reported for a node
				nodeRenderingInfo.setException(modelException);
			}
		} catch (NdMetaphorModelException e) {
			nodeRenderingInfo.setException(e);
		}
		return nodeRenderingInfo;
	}

	/**
	 * Appends the node's info and, if it has children, one nested Vector holding their entries.
	 * Example: a root with children A (which has A1) and B gives [root, [A, [A1], B]].
	 */
	private void collectRenderingInfo(DecisionTreeNode node, Vector collectedNodes) {
		NdDecTreeNodeRenderingInfo rules = this.buildRenderingInfo(node);
		collectedNodes.addElement(rules);
		int childCount = node.getChildCount();
		if (childCount > 0) {
			Vector childCollection = new Vector(childCount);
			TreeNode[] links = node.getChildLinks();
			for (int i = 0; i < links.length; i++) {
				this.collectRenderingInfo(links[i].getChildGroup(), childCollection);
			}
			collectedNodes.addElement(childCollection);
		}
	}

	public NdDecTreeNodeRenderingInfo getNodeRenderingInformation(NdDecTreePath nodePath)
			throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		return this.buildRenderingInfo(node);
	}

	/**
	 * Recursively converts the nested Vectors from collectRenderingInfo into nested Object arrays
	 * of the same shape.
	 */
	private Object[] toObjectArray(Vector objects) {
		int size = objects.size();
		if (size == 0)
			return new Object[0];
		Object[] objectArray = new Object[size];
		for (int i = 0; i < size; i++) {
			Object sourceObject = objects.elementAt(i);
			if (sourceObject instanceof Vector) {
				objectArray[i] = this.toObjectArray((Vector) sourceObject);
			} else {
				objectArray[i] = sourceObject;
			}
		}
		return objectArray;
	}

	public Object[] getSubtreeRenderingInformation(NdDecTreePath nodePath)
			throws NdMetaphorModelException {
		DecisionTreeNode node = this.findNodeByPath(nodePath);
		Vector nodeRules = new Vector();
		this.collectRenderingInfo(node, nodeRules);
		return this.toObjectArray(nodeRules);
	}

	public Object[] getFullTreeRenderingInformation() {
		Vector nodeRules = new Vector();
		this.collectRenderingInfo(this.rootNode, nodeRules);
		return this.toObjectArray(nodeRules);
	}

	/**
	 * The action model is used for action nodes and the condition model otherwise; the chosen
	 * shared model is repointed at the node before being wrapped.
	 */
	public NdRangeTableCellInfo[] getRangeTableCellsInfo(NdDecTreePath path,
	                                                     int rangeIndex,
	                                                     int rangeSubindex,
	                                                     int colinc,
	                                                     int rowinc) throws NdMetaphorModelException {
		NdRangeTableInstanceModel model = null;
		if (this.isActionNode(path)) {
			this.actionsRangeModel.setEditedDecTreeNode(path);
			model = new NdRangeTableInstanceModel(this.actionsRangeModel);
		} else {
			this.conditionsRangeModel.setEditedDecTreeNode(path);
			model = new NdRangeTableInstanceModel(this.conditionsRangeModel);
		}
		return model.getCellsInfo(rangeIndex, rangeSubindex, colinc, rowinc);
	}

	/**
	 * Formats the current time with the default locale, using a medium date and a short time.
	 */
	private String currentTimestamp() {
		Date resultDateTime = new Date();
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
		                                      DateFormat.SHORT).format(resultDateTime);
	}

	/**
	 * Stores three labels in the node's case: its own inferred label, its parent's inferred label
	 * and its incoming-link label, creating the values when missing. The root gets NONE_LABEL for
	 * the last two.
	 */
	private void refreshNodeLabels(DecisionTreeNode node) throws NdMetaphorModelException {
		NdInstantiationElement nodeInstance =
				node.getElement();
		Vector errors = new Vector();
		String inferredNodeLabel =
				this.getInferredNodeLabel(node, errors);
		// HTML entities are unescaped unless the label is the DECTREE_EMPTY_GROUP_LABEL constant
		// itself, compared by reference.
		if (inferredNodeLabel != NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL)
			inferredNodeLabel =
					HtmlUtils.unescapeEntities(inferredNodeLabel);
		if (inferredNodeLabel.length() == 0) {
			inferredNodeLabel = NONE_LABEL;
		}
		DecisionTreeNode parentNode = node.getParentNode();
		String parentInferredNodeLabel = NONE_LABEL;
		String incomingLinkLabel = NONE_LABEL;
		if (parentNode != null) {
			parentInferredNodeLabel =
					this.getInferredNodeLabel(parentNode, errors);
			if (parentInferredNodeLabel != NdDecTreeConstants.DECTREE_EMPTY_GROUP_LABEL)
				parentInferredNodeLabel =
						HtmlUtils.unescapeEntities(parentInferredNodeLabel);
			incomingLinkLabel =
					this.getLinkLabel(node.getParentLink());
		}
		this.getInnovatorModelSupport().getOrCreateElement(nodeInstance, "__ND_DecTreeNodeInferredLabelVH");
		this.getInnovatorModelSupport().getOrCreateElement(nodeInstance, "__ND_DecTreeNodeParentInferredLabelVH");
		this.getInnovatorModelSupport().getOrCreateElement(nodeInstance, "__ND_DecTreeNodeIncomingLinkLabelVH");
		this.getInnovatorModelSupport().setInstanceValue(nodeInstance, "__ND_DecTreeNodeInferredLabelVH", inferredNodeLabel);
		this.getInnovatorModelSupport().setInstanceValue(nodeInstance, "__ND_DecTreeNodeParentInferredLabelVH", parentInferredNodeLabel);
		this.getInnovatorModelSupport().setInstanceValue(nodeInstance, "__ND_DecTreeNodeIncomingLinkLabelVH", incomingLinkLabel);
	}

	/**
	 * Writes the creation time, formatted by currentTimestamp, into the node's case, creating the
	 * value if needed.
	 */
	private void stampNodeCreated(DecisionTreeNode node) throws NdMetaphorModelException {
		NdInstantiationElement nodeInstance =
				node.getElement();
		String timeStamp = this.currentTimestamp();
		this.getInnovatorModelSupport().getOrCreateElement(nodeInstance, "__ND_DecTreeNodeCreatedVH");
		this.getInnovatorModelSupport().setInstanceValue(nodeInstance, "__ND_DecTreeNodeCreatedVH", timeStamp);

	}

	/**
	 * Every failure helper below routes a localized message to throwMetaphorException, together
	 * with the instance path.
	 */
	private void fail(String problem) throws NdMetaphorModelException {
		this.getInnovatorModelSupport().throwMetaphorException(this.getMetaphorInstance().getPath(), problem);
	}

	private void failInvalidLayout() throws NdMetaphorModelException {
		this.fail(NdStrings.get("InvalidLayout"));
	}

	private void failInvalidLinkIndex(DecisionTreeNode node, int outGoingLinkIndex) throws NdMetaphorModelException {
		this.fail(NdStrings.formatWithTwo("InvalidLinkIndexForInsertion", node.getName(), new Integer(outGoingLinkIndex).toString()));
	}

	private void failNodeNotFound(DecisionTreeNode node) throws NdMetaphorModelException {
		this.fail(NdStrings.formatWithOne("CouldNotFindNodeInInstance", node.getName()));
	}

	private void failInvalidMoveIndex(DecisionTreeNode parentNode, int destinationIndex) throws NdMetaphorModelException {
		fail(NdStrings.formatWithTwo("InvalidLinkIndexForMove", parentNode.getName(), new Integer(destinationIndex).toString()));
	}

	private void failCannotDeleteNode() throws NdMetaphorModelException {
		this.fail(NdStrings.get("CannotDeleteNode"));
	}

	private void failCannotMoveNode() throws NdMetaphorModelException {
		this.fail(NdStrings.get("CannotMoveNode"));
	}

	private void failOtherwiseLinkLimit() throws NdMetaphorModelException {
		this.fail(NdStrings.get("OnlyOneOtherwiseLinkAllowed"));
	}

	private void failInvalidPath(NdDecTreePath path) {
		this.fail(NdStrings.formatWithOne("InvalidTreePath", path));
	}

	private void failNotEditing() {
		this.fail(NdStrings.get("NotInNodeEditing"));
	}

	private void failAlreadyEditing() {
		this.fail(NdStrings.get("AlreadyInNodeEditing"));
	}

	/**
	 * @param event Changed event; received only while a node is being edited
	 * @throws NdInstantiationException if an error occurs
	 */
	public void valueChanged(NdValueChangedEvent event)
			throws NdInstantiationException {
		// This listener is registered only during an edit session, so any value change marks the
		// edit as changed.
		this.structureChanged = true;
	}

	/**
	 * @param event Changed event
	 * @throws NdInstantiationException if an error occurs
	 */
	public void structureChanged(NdStructureChangedEvent event)
			throws NdInstantiationException {
		// A structure change during an edit session is recorded the same way.
		this.structureChanged = true;
	}

	/**
	 * Stores the session used by isEntryIncluded; it stays null until this is called.
	 */
	public void setHttpSesion(NdHttpSession session) {
		this.httpSession = session;
	}

	/**
	 * Delegates to a new DecisionTableHmi on each call, passing the stored session.
	 */
	protected boolean isEntryIncluded(NdPromEntry cEntry) {
		DecisionTableHmi hmi =
				new DecisionTableHmi();
		return hmi.isEntryIncluded(httpSession, cEntry);
	}

    /**
     * The MutableGraph view exposes the same tree; the connected root is the current root node.
     */
    public NdDAGNode getConnectedRootNode() {
        return rootNode;
    }

    public NdDAGNode getDisconnectedRootNode() {
        return disconnectedRootNode;
    }

    /**
     * These graph mutation methods do nothing; the tree changes only through this model's own
     * insert, delete, move and paste methods.
     */
    public void newArc(NdDAGNode source, NdDAGNode target) {
    }

    public void addNode(NdDAGNode node) {
    }

    public void removeArc(NdDAGNode source, NdDAGNode target) {
    }

    public void removeNode(NdDAGNode node) {
    }

    public int getNodeSuccessorsCount (NdDAGNode node) {
        return ((DecisionTreeNode) node).getChildCount();
    }

    /**
     * Returns the children in link order.
     */
    public List getNodeSuccessors(NdDAGNode node) {
        DecisionTreeNode parent = (DecisionTreeNode) node;
        ArrayList succ = new ArrayList(parent.getChildCount());

        int n = parent.getChildCount();
        for (int i = 0; i < n; i++) {
            succ.add(parent.getChildLink(i).getChildGroup());
        }
        return succ;
    }

    /**
     * Returns null in every case, although getNodePredecessorsCount reports one predecessor for
     * each non-root node.
     */
    public List getNodePredecessors(NdDAGNode node) {
        return null;
    }

    public int getNodePredecessorsCount(NdDAGNode node) {
        // In a tree, every node except the root has exactly one predecessor.
        return (node == rootNode ? 0 : 1);
    }

    /**
     * These indexed lookups and getNode return null whatever the arguments.
     */
    public NdDAGNode getNodeSuccessor (NdDAGNode node, int index) {
        return null;
    }

    public NdDAGNode getNodePredecessor(NdDAGNode node, int index) {
        return null;
    }

    public NdDAGNode getNode(String nodeName) {
        return null;
    }

    public void clear() {
    }

    /**
     * Returns the nodes in the sorted name order of nodesByName; nodes missing from the map are
     * not included.
     */
    public List getNodeList() {
        Set nodesSet = nodesByName.entrySet();
        ArrayList nodesList = new ArrayList(nodesSet.size());
        Iterator itr = nodesSet.iterator();
        int n = nodesSet.size();
        for (int i = 0; i < n; i++) {
            nodesList.add(((Map.Entry) itr.next()).getValue());
        }
        return nodesList;
    }

    /**
     * Counts the entries in nodesByName, not the nodes reachable in the tree.
     */
    public int getSize() {
        return nodesByName.size();
    }

    /**
     * Rendering info with setters; the constructor starts every text field at "" so that fields
     * left unset are never null.
     */
    private static class EditableNodeRenderingInfo extends NdDecTreeNodeRenderingInfo {
		public EditableNodeRenderingInfo() {
			this.label = "";
			this.incomingLinkLabel = "";
			this.actionsLabel = "";
			this.selectedGroup = "";
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setDiffNodeType(int diffNodeType) {
			this.diffNodeType = diffNodeType;
		}

		public void setDiffLinkType(int diffLinkType) {
			this.diffLinkType = diffLinkType;
		}

		public void setIncomingLinkLabel(String incomingLinkLabel) {
			this.incomingLinkLabel = incomingLinkLabel;
		}

		public void setActionNode(boolean actionNode) {
			this.isActionNode = actionNode;
		}

		public void setActionsLabel(String actionsLabel) {
			this.actionsLabel = actionsLabel;
		}

		public void setSelectedGroup(String selectedGroup) {
			this.selectedGroup = selectedGroup;
		}

		public void setException(NdMetaphorModelException exception) {
			this.exception = exception;
		}

		public void setLink(boolean link) {
			this.isLink = link;
		}

	}
}
