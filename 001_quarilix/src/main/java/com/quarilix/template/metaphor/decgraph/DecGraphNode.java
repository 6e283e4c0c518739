/*
 * Represents a decision-graph node as an ActionCellNode whose values live in a DecGraphNodeModel,
 * with in-memory parent and child lists that make it a mutable DAG node. The name and label are
 * cached from the model, and the condition text is cached until a call that changes the conditions
 * clears it. The successor and predecessor methods change only this node's own lists, so callers
 * must update both ends of an edge themselves. evaluateRule renders the second rule of the node's
 * "srl" content section, while getConditionText reads the first rule through the model.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdDecGraphConstants;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.ActionCellNode;
import com.quarilix.template.metaphor.graph.MutableDagNode;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DecGraphNode represents a node in a decision graph, backed by a
 * <code>DecGraphNodeModel</code>.
 */
public class DecGraphNode
    extends ActionCellNode
    implements NdItem, MutableDagNode
{
    // -----------------------------------------------------------------
    // INSTANCE VARIABLES
    // -----------------------------------------------------------------

    /** List of successor NdDAGNode. */
    protected List children;

    /** List of parent NdDAGNode. */
    protected List parents;

    /** Cached name. */
    protected String name;

    /**
     * Cached label; a null or empty value makes getLabel read the model again.
     */
    private String label;

    /**
     * Cached result of the model's getConditionText; null means it must be rebuilt. resetToEmpty
     * and the condition-cell setters set it back to null.
     */
    private String conditionText;

    /**
     * The model's own node name is passed to setName, which writes it back and fills the name
     * cache; both lists start empty.
     */
    public DecGraphNode(DecGraphNodeModel m) {
        super(m);
        setName(m.getNodeName());
        children = new ArrayList();
        parents = new ArrayList();
    }

    /**
     * Casts the model held by ActionCellNode; the constructor accepts only a DecGraphNodeModel, so
     * the cast holds for nodes built here.
     */
    DecGraphNodeModel getModel() {
        return (DecGraphNodeModel)model;
    }

    /**
     * Clone a <code>DecGraphNode</code>.
     * @return a clone of <code>this</code> with a cloned model
     */
    public Object clone() {
        // The model is cloned, but the lists receive the same node references, so the clone shares
        // this node's parents and children while those nodes do not list the clone. The name comes
        // from the cloned model through the constructor, and conditionText starts empty.
        DecGraphNode b = new DecGraphNode((DecGraphNodeModel)getModel().clone());
        b.label = label;

        b.children.addAll(children);
        b.parents.addAll(parents);
        return b;
    }

    /**
     * Get name of <code>this</code>.
     * @return the name as a string
     */
    public String getItemName() {
        return getName();
    }

    /**
     * Get node name of <code>this</code>.  Identifies a node in its
     * owning graph.
     * @return the node name as a string
     */
    public String getName() throws NdMetaphorModelException {
        // After the first call the cached value is returned even if the model's node name is
        // changed elsewhere.
        if (name == null) {
            name = getModel().getNodeName();
        }
        return name;
    }

    /**
     * Set the name of the node.
     * @param name a non-<code>null</code> node name
     */
    public void setName(String name) throws NdMetaphorModelException {
        // Writes the model first, then the cache, so both hold the same name.
        getModel().setNodeName(name);
        this.name = name;
    }

    public String getLabel() throws NdMetaphorModelException {
        // An empty cached label counts as unset, so the model label is fetched again.
        if (label == null || label.length() == 0) {
            label = getModel().getNodeLabel();
        }
        return label;
    }

    /**
     * Set the label of the node.
     * @param label a non-<code>null</code> node label
     */
    public void setLabel(String label) throws NdMetaphorModelException {
        // Only the cached value changes; setting null or an empty string makes the next getLabel
        // fall back to the model.
        this.label = label;
    }

    public void onNodeChanged(String nodeName) {
    }

    public void resetToEmpty() {
        // The model reset changes the condition group, so the cached condition text is dropped.
        getModel().resetToEmpty();
        conditionText = null;
    }

    public boolean isRootNode() {
        // A node with no predecessors counts as a root.
        return parents.size() == 0;
    }

    public int getSuccessorCount() {
        return children.size();
    }

    public NdDAGNode getSuccessor(int index) throws NdMetaphorModelException {
        try {
            return (NdDAGNode) children.get(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            String message = e.getMessage();
            if (message == null) {
                message = "" + index + " >= " + children.size();
            }
            throw new NdMetaphorModelException(message);
        }
    }

    public List getSuccessors() {
        return children;
    }

    public List getPredecessors() {
        return parents;
    }

    /**
     * With no children the caller's array comes back unchanged; otherwise List.toArray fills it if
     * it is large enough or returns a new array of its runtime type, and a child that is not an
     * ActionCellNode makes that call throw ArrayStoreException.
     */
    public ActionCellNode[] toChildArray(ActionCellNode[] array) {
        if (children.size() > 0) {
            array = (ActionCellNode[]) children.toArray(array);
        }
        return array;
    }

    public int getPredecessorCount() {
        return parents.size();
    }

    public NdDAGNode getPredecessor(int index) throws NdMetaphorModelException {
        try {
            return (NdDAGNode) parents.get(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            String message = e.getMessage();
            if (message == null) {
                message = "" + index + " >= " + parents.size();
            }
            throw new NdMetaphorModelException(message);
        }
    }

    /**
     * Duplicates are ignored: indexOf matches by equals, so adding the same parent twice leaves
     * one entry. addSuccessor, by contrast, appends without checking.
     */
    public void addPredecessor(NdDAGNode node) {
        NdAssert.assertNotNull(node);
        int pos = -1;
        if (parents.size() > 0) {
            pos = parents.indexOf(node);
        }
        // add the parent if it is not already a parent
        if (pos == -1) {
            parents.add(node);
        }
    }

    public ActionCellNode[] toParentArray(ActionCellNode[] array) {
        if (parents.size() > 0) {
            array = (ActionCellNode[]) parents.toArray(array);
        }
        return array;
    }

    public void insertChild(NdDAGNode node, int index)
        throws NdMetaphorModelException
    {
        // Accepts indexes from 0 to the current size; there is no duplicate check, so the same
        // child can appear twice.
        children.add(index, node);
    }

    public void addSuccessor(NdDAGNode node) throws NdMetaphorModelException {
        insertChild(node, children.size());
    }

    public boolean removeSuccessor(NdDAGNode node) {
        NdAssert.assertNotNull(node);
        // Removes only the first equal entry and reports whether one was found; the removed
        // child's parent list is left as is.
        return children.remove(node);
    }

    public void removeAllPredecessors() {
        parents.clear();
    }

    public void removeAllSuccessors() {
        children.clear();
    }

    public boolean removePredecessor(NdDAGNode node) {
        NdAssert.assertNotNull(node);
        return parents.remove(node);
    }

    public boolean isLeaf() {
        return getSuccessorCount() == 0;
    }

    /**
     * Finds this node's position among the successors of its parentIndex-th parent, comparing by
     * reference; returns -1 if that parent is null or does not list this node. Example: a parent
     * with successors [a, this, b] gives 1.
     */
    public int findSelfIndexIn(int parentIndex) {
        ActionCellNode parent = (ActionCellNode) getPredecessor(parentIndex);
        if (parent != null) {
            MutableDagNode p = (MutableDagNode) parent;
            List s = p.getSuccessors();
            int size = s.size();
            for (int i=0; i<size; i++) {
                if (s.get(i) == this) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setConditionGroup(String conditionGroupName) throws NdMetaphorModelException {
        getModel().setConditionGroup(conditionGroupName);
    }

    public String getConditionGroup() throws NdMetaphorModelException {
        return getModel().getConditionGroup();
    }

    /**
     * Determine if <code>this</code> represents an action node.
     * @return <code>true</code> if an action node, <code>false</code> if conditional
     */
    public boolean isAction() {
        // True only when the model's current level equals "__ND_ActionGroupName".
        return getModel().getCurrentLevel().equals("__ND_ActionGroupName");
    }

    public String[] getConditionNames() throws NdMetaphorModelException {
        return getModel().getConditionNames();
    }

    public String[][] getConditionValues() throws NdMetaphorModelException {
        return getModel().getConditionValues();
    }

    public void addConditionCell(String value) throws NdMetaphorModelException {
        getModel().addConditionCell(value);
        // Dropping the cache makes the next getConditionText rebuild the text from the changed
        // cells.
        conditionText = null;
    }

    public String[] getActionCellLabels(int index) throws NdMetaphorModelException {
        return getModel().getActionCellLabels(index);
    }

    public String getConditionKey() throws NdMetaphorModelException {
        return getModel().getConditionKey();
    }

    public void setConditionCell(int index, String value) throws NdMetaphorModelException {
        getModel().setConditionCell(index, value);
        conditionText = null;
    }

    public void setConditionCellValues(int index, String[] values) throws NdMetaphorModelException {
        getModel().setConditionCellValues(index, values);
        conditionText = null;
    }

    protected String getEmptyBindingDisplayName() {
        return NdDecGraphConstants.DECGRAPH_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME;
    }

    protected String toDisplayName(String binding) {
        // The model converts names, so the null action binding is shown by its display name and
        // stored as "__ND_NullActionBindingTemplate".
        return getModel().fromStoredBinding(binding);
    }

    protected String toInternalName(String binding) {
        return getModel().toStoredBinding(binding);
    }

    public String[] getConditionValueList(boolean formatted) throws NdMetaphorModelException {
        return getModel().getConditionValueList(formatted);
    }
	
    /**
     * With str true all condition values are joined into one "{0}" argument; with false each value
     * is its own argument.
     */
    public String formatConditions(boolean str, String frmt) {
        return getModel().formatConditionValues(str, frmt);
    }

    public String getConditionLabel() {
        return getModel().formatConditionValues(false, "");
    }

    public String getConditionText(TemplateRenderer renderer) throws TemplateRenderException {
        // Computed on first use and kept until the conditions change; the renderer argument is not used.
        if (conditionText == null) {
            conditionText = getModel().getConditionText();
        }
        return conditionText;
    }

    public String getConditionGroupKey() {
        return getModel().getConditionGroup();
    }

    public boolean hasBindings() {
        // True when the model holds at least one action cell.
        return getModel().getActionCellCount() > 0;
    }

    /**
     * Takes the second container of the "srl" section and renders that rule's last element; the
     * section must hold at least two elements and the rule at least one, or the indexing throws.
     * Resolve and template errors are rethrown as TemplateRenderException.
     */
    public TextWriter evaluateRule(TemplateRenderer renderer) throws TemplateRenderException {
        try {
            NdContentContainer rootContainer = model.getElement().resolveContentSection("srl", false, true, null);
            NdContentContainer rule = (NdContentContainer)rootContainer.getElements()[1];
            NdContentElement[] elements = rule.getElements();
            NdContentContainer ruleGroup = (NdContentContainer)elements[elements.length-1];
            return evaluateContainer(renderer, ruleGroup);
        } catch (NdTemplateResolveException e) {
            throw new TemplateRenderException(e);
        } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    public TextWriter evaluateContainer(TemplateRenderer renderer, NdContentContainer ruleGroup) throws TemplateRenderException {
        try {
            // Any NdTemplateException from the renderer is wrapped in a TemplateRenderException.
            return renderer.processContainer(ruleGroup);
        } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    public boolean isSynthetic() {
        return false;
    }

    /**
     * Get the <code>String</code> representation of <code>this</code>
     * @return String
     */
    public String toString() {
        // Reads the name field directly, giving for example "(n1)"; the constructor always fills
        // it.
        return "(" + name + ")";
    }
}
