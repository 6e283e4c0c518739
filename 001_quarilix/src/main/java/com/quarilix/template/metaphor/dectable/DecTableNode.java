/*
 * Represents one node of a decision table graph. It holds condition text, action text, display
 * names, the table elements it came from, and its own successor and predecessor lists. Edges are
 * stored on each node separately: the add, remove, replace and set methods change only this node's
 * lists, so callers must update both ends to keep the graph consistent. A node with non-empty
 * action text is an action node, and any other is synthetic. Named branch arrays can be attached
 * per root name and read back as map entries.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.ActionCellNode;
import com.quarilix.template.metaphor.graph.MutableDagNode;
import com.quarilix.test.NdAssert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DecTableNode
        extends ActionCellNode
        implements MutableDagNode {
    /**
     * Table elements behind this node, with the first one given to the superclass; it stays null
     * for nodes built by the root constructor.
     */
    private List elements;
    protected List successors;
    protected List predecessors;
    private String name;
    private String baseName;
    private String conditionText;
    private String action;
    private String label;
    private int index;
    private Map branches; // name -> array of nodes

    /**
     * elements must be non-empty, with a DecTableElementNode first. Action nodes take the plain
     * root name, and others get a composed one: rootName "r1", rootLabel "cond", nodeId 3 and an
     * empty action give "r1_cond_3".
     */
    public DecTableNode(int nodeId, String rootName, String rootLabel,
                                 String conditionText, String action, List elements) {
        super((DecTableElementNode) elements.get(0));
        index = nodeId;
        this.elements = elements;
        label = rootLabel;
        this.conditionText = conditionText;
        this.action = action;

        successors = new ArrayList();
        predecessors = new ArrayList();
        baseName = rootName;
        if (action.length() > 0) {
            name = baseName;
        } else {
            name = baseName + "_" + rootLabel + "_" + nodeId;
        }
    }

    /**
     * Builds a root node with no elements or base name, condition "true", label "root" and name
     * "_root".
     */
    public DecTableNode(int nodeId) {
        super(null);
        successors = new ArrayList();
        predecessors = new ArrayList();
        conditionText = "true";
        label = "root";
        action = "";
        name = "_root";
    }

    public void putBranches(String rootName, DecTableNode[] branches) {
        // The map is created on first use; a later call with the same root name replaces the
        // earlier array.
        if (this.branches == null) {
            this.branches = new HashMap();
        }
        this.branches.put(rootName, branches);
    }

    /**
     * Returns null until putBranches has been called, so callers must check; after that it is the
     * map's live entry set.
     */
    public Set getBranchEntries() {
        Set result = null;
        if (branches != null) {
            result = branches.entrySet();
        }
        return result;
    }

    int getIndex() {
        return index;
    }

    List getElements() {
        return elements;
    }

    public void addElement(DecTableElementNode node) {
        elements.add(node);
    }

    public String getName() {
        return name;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getLabel() {
        return label;
    }

    public String getConditionLabel() {
        return getConditionText();
    }

    public String getConditionText() {
        return conditionText;
    }

    /**
     * Delegates rendering of the container to the renderer and turns an NdTemplateException into a
     * TemplateRenderException.
     */
    public TextWriter executeTemplate(TemplateRenderer renderer,
                                      NdContentContainer entity)
            throws TemplateRenderException {
        try {
            return renderer.processContainer(entity);
        } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    public boolean isAction() {
        return action.length() > 0;
    }

    /**
     * Appending to a node built with an empty action makes isAction true, but the name keeps the
     * composed form chosen in the constructor.
     */
    public void appendAction(String text) {
        action = action + text;
    }

    /**
     * A node counts as a root when it has no predecessors, whichever constructor built it.
     */
    public boolean isRootNode() {
        return predecessors.size() == 0;
    }

    public List getSuccessors() {
        return successors;
    }

    /**
     * An ArrayIndexOutOfBoundsException from the lookup is rethrown as NdMetaphorModelException.
     * It keeps its own message or, if that is null, uses text such as "3 >= 2" for position 3 in a
     * list of two.
     */
    public NdDAGNode getSuccessor(int pos)
            throws NdMetaphorModelException {
        try {
            return (NdDAGNode) successors.get(pos);
        } catch (ArrayIndexOutOfBoundsException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "" + pos + " >= " +
                        successors.size();
            }
            throw new NdMetaphorModelException(msg);
        }
    }

    public int getSuccessorCount() {
        return successors.size();
    }

    public List getPredecessors() {
        return predecessors;
    }

    public NdDAGNode getPredecessor(int pos)
            throws NdMetaphorModelException {
        try {
            return (NdDAGNode) predecessors.get(pos);
        } catch (ArrayIndexOutOfBoundsException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "" + pos + " >= " +
                        predecessors.size();
            }
            throw new NdMetaphorModelException(msg);
        }
    }

    public int getPredecessorCount() {
        return predecessors.size();
    }

    /**
     * Removes only the first equal entry and reports whether one was found; pred's own successor
     * list is left as it is.
     */
    public boolean removePredecessor(NdDAGNode pred) {
        NdAssert.assertNotNull(pred);
        return predecessors.remove(pred);
    }

    public boolean removeSuccessor(NdDAGNode succ) {
        NdAssert.assertNotNull(succ);
        return successors.remove(succ);
    }

    /**
     * A node already present, compared by equals, is ignored, so predecessors added this way hold
     * no duplicates.
     */
    public void addPredecessor(NdDAGNode pred) {
        NdAssert.assertNotNull(pred);
        int index = -1;
        if (predecessors.size() > 0) {
            index = predecessors.indexOf(pred);
        }
        if (index == -1) {
            predecessors.add(pred);
        }
    }

    /**
     * Puts pred into oldNode's slot so the order is kept; if oldNode is absent, pred is appended
     * instead.
     */
    public void replacePredecessor(NdDAGNode pred, NdDAGNode oldNode) {
        NdAssert.assertNotNull(oldNode);
        NdAssert.assertNotNull(pred);
        int index = -1;
        if (predecessors.size() > 0) {
            index = predecessors.indexOf(oldNode);
        }
        if (index == -1) {
            predecessors.add(pred);
        } else {
            predecessors.set(index, pred);
        }
    }

    /**
     * Same in-place swap as replacePredecessor; when oldNode is absent, succ is appended without a
     * duplicate check.
     */
    public void replaceSuccessor(NdDAGNode succ, NdDAGNode oldNode) {
        NdAssert.assertNotNull(oldNode);
        NdAssert.assertNotNull(succ);
        int index = -1;
        if (successors.size() > 0) {
            index = successors.indexOf(oldNode);
        }
        if (index == -1) {
            successors.add(succ);
        } else {
            successors.set(index, succ);
        }
    }

    /**
     * The index must already exist; this overwrites an entry and never grows the list.
     */
    public void setPredecessorAt(int index, NdDAGNode newNode) {
        NdAssert.assertNotNull(newNode);
        NdAssert.assertTrue(index >= 0 &&
                index < predecessors.size());
        predecessors.set(index, newNode);
    }

    public void setSuccessorAt(int index, NdDAGNode newNode) {
        NdAssert.assertNotNull(newNode);
        NdAssert.assertTrue(index >= 0 &&
                index < successors.size());
        successors.set(index, newNode);
    }

    /**
     * Stores the given list itself, so later changes made through either reference affect this
     * node.
     */
    void setPredecessors(List list) {
        NdAssert.assertNotNull(list);
        predecessors = list;
    }

    void setSuccessors(List list) {
        NdAssert.assertNotNull(list);
        successors = list;
    }

    /**
     * pos may range from 0 to the current size, and List.add throws IndexOutOfBoundsException
     * outside that range.
     */
    public void insertSuccessor(NdDAGNode succ, int pos)
            throws NdMetaphorModelException {
        NdAssert.assertNotNull(succ);
        successors.add(pos, succ);
    }

    /**
     * Appends at the end and, unlike addPredecessor, adds the node even if it is already present.
     */
    public void addSuccessor(NdDAGNode succ)
            throws NdMetaphorModelException {
        insertSuccessor(succ, successors.size());
    }

    public void removeAllSuccessors() {
        successors.clear();
    }

    public void removeAllPredecessors() {
        predecessors.clear();
    }

    /**
     * Exactly the opposite of isAction: nodes with empty action text.
     */
    public boolean isSynthetic() {
        return !isAction();
    }

    /**
     * Prints this node's condition, or "root" when it has no predecessors, then one tab-indented
     * arrow line per successor condition. For example, condition "x>1" with successors "a" and "b"
     * gives the lines "x>1", tab "->a", tab "->b". Every successor must be a DecTableNode.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (getPredecessorCount() > 0) {
            sb.append(conditionText);
        } else {
            sb.append("root");
        }
        int n = getSuccessorCount();
        for (int ii = 0; ii < n; ii++) {
            DecTableNode successor =
                    (DecTableNode) getSuccessor(ii);
            sb.append("\n\t->").append(successor.getConditionText());
        }
        sb.append("\n");
        return sb.toString();
    }
}
