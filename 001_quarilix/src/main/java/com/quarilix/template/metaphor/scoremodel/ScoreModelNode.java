/*
 * Base node of the score-model DAG, holding a bin name, a condition, a label and two ordered lists
 * of neighbour nodes. Each MutableDagNode method changes only this node's own list, so linking two
 * nodes needs calls on both ends. Subclasses decide isAction. Content generation defaults to
 * running the given container through the graph's context, with template errors rethrown as render
 * errors.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.ActionCellNode;
import com.quarilix.template.metaphor.graph.MutableDagNode;
import com.quarilix.template.metaphor.graph.ActionCellModel;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.test.NdAssert;

import java.util.ArrayList;
import java.util.List;

public abstract class ScoreModelNode extends ActionCellNode implements MutableDagNode {

    private String name;
    private String binName;
    private String condition;
    private String label;
    private int level;
    /**
     * These are the live lists handed out by getSuccessors and getPredecessors, so edits through
     * those references change this node.
     */
    protected List children;
    protected List parents;

    int getLevel() {
        return this.level;
    }

    /**
     * Root form: no cell model, condition "true", label "root" and name "_root"; level stays 0 and
     * binName null because the argument is not stored.
     */
    public ScoreModelNode(int level) {
        super(null);
        children = new ArrayList();
        parents = new ArrayList();


        condition = "true";
        label = "root";
        name = "_root";
    }

    /**
     * The label starts as the bin name; name stays null here, and ActionNode and ScoreLeafNode
     * return the label from getName instead.
     */
    public ScoreModelNode(int level, String binName, String condition, ActionCellModel model) {
        super(model);
        this.level = level;
        this.condition = condition;

        children = new ArrayList();
        parents = new ArrayList();

        this.binName = binName;
        this.label = binName;
    }

    public String getName() {
        return this.name;
    }

    public String getBinName() {
        return this.binName;
    }

    public String getLabel() {
        return this.label;
    }

    public String getConditionLabel() {
        return getCondition();
    }

    public String getCondition() {
        return this.condition;
    }

    /**
     * Delegates content generation to the graph's context.
     */
    public TextWriter generateContent(MetaphorGraph model, NdContentContainer contentGroup)
            throws TemplateRenderException {
        // NdTemplateException from the context is wrapped so callers handle only
        // TemplateRenderException.
        try {
            return model.getContext().processContainer(contentGroup);
        } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
    }

    public abstract boolean isAction();

    public boolean isRootNode() {
        // Root status comes from having no parents, not from the node's class.
        return (parents.size() == 0);
    }

    public List getSuccessors() {
        return children;
    }

    public NdDAGNode getSuccessor(int i) throws NdMetaphorModelException {
        try {
            return (NdDAGNode) children.get(i);
        } catch (ArrayIndexOutOfBoundsException e) {
            String description = e.getMessage();
            // Without an exception message the description names the index and the size, e.g.
            // index 5 on three children gives "5 >= 3".
            if (description == null) {
                description = new StringBuffer().append("").append(i).append(" >= ").append(children.size())
                        .toString();
            }
            throw new NdMetaphorModelException(description);
        }
    }

    public int getSuccessorCount() {
        return children.size();
    }

    public List getPredecessors() {
        return parents;
    }

    public NdDAGNode getPredecessor(int i) throws NdMetaphorModelException {
        try {
            return (NdDAGNode) parents.get(i);
        } catch (ArrayIndexOutOfBoundsException e) {
            String description = e.getMessage();
            if (description == null) {
                description = new StringBuffer().append("").append(i).append(" >= ").append(parents.size()).toString();
            }
            throw new NdMetaphorModelException(description);
        }
    }

    public int getPredecessorCount() {
        return this.parents.size();
    }

    public boolean removePredecessor(NdDAGNode parent) {
        NdAssert.assertNotNull(parent);
        return this.parents.remove(parent);
    }

    public boolean removeSuccessor(NdDAGNode child) {
        NdAssert.assertNotNull(child);
        return this.children.remove(child);
    }

    /**
     * Duplicates are skipped using equals via indexOf, so adding the same parent twice leaves one
     * entry; addSuccessor does no such check.
     */
    public void addPredecessor(NdDAGNode parent) {
        NdAssert.assertNotNull(parent);
        int index = -1;
        if (parents.size() > 0) {
            index = parents.indexOf(parent);
        }
        if (index == -1) {
            parents.add(parent);
        }
    }



    /**
     * Replaces parent in place, keeping its position; when parent is absent, newParent is appended
     * instead without a duplicate check.
     */
    public void replaceParent(NdDAGNode newParent, NdDAGNode parent) {
        NdAssert.assertNotNull(parent);
        NdAssert.assertNotNull(newParent);
        int index = -1;
        if( parents.size() > 0 ) {
            index = parents.indexOf(parent);
        }
        if( index == -1 ) {
            parents.add(newParent);
        } else {
            parents.set(index, newParent);
        }
    }

    /**
     * Same rule for children: an in-place swap when child is found, otherwise newChild goes at the
     * end.
     */
    public void replaceChild(NdDAGNode newChild, NdDAGNode child) {
        NdAssert.assertNotNull(child);
        NdAssert.assertNotNull(newChild);
        int index = -1;
        if( children.size() > 0 ) {
            index = children.indexOf(child);
        }
        if( index == -1 ) {
            children.add(newChild);
        } else {
            children.set(index, newChild);
        }
    }

    public void setParent(int i, NdDAGNode parent) {
        NdAssert.assertNotNull(parent);
        // Unlike replaceParent, this only overwrites an existing slot, so the index must already
        // lie within the list.
        NdAssert.assertTrue((i >= 0) && (i < parents.size()));
        parents.set(i, parent);
    }

    public void setChild(int i, NdDAGNode child) {
        NdAssert.assertNotNull(child);
        NdAssert.assertTrue((i >= 0) && (i < children.size()));
        children.set(i, child);
    }

    /**
     * Adopts the caller's list itself rather than a copy, so both share later changes.
     */
    void setParents(List parents) {
        NdAssert.assertNotNull(parents);
        this.parents = parents;
    }

    void setChildren(List children) {
        NdAssert.assertNotNull(children);
        this.children = children;
    }

    /**
     * idx may range from 0 to the current size; ArrayList.add throws for anything outside that
     * range.
     */
    public void insertChild(NdDAGNode child, int idx) throws NdMetaphorModelException {
        NdAssert.assertNotNull(child);
        children.add(idx, child);
    }

    public void addSuccessor(NdDAGNode child) throws NdMetaphorModelException {
        insertChild(child, this.children.size());
    }

    public void removeAllSuccessors() {
        children.clear();
    }

    public void removeAllPredecessors() {
        parents.clear();
    }

    /**
     * By default every non-action node counts as synthetic; ActionNode narrows this to default
     * bins.
     */
    public boolean isSynthetic() {
        return !isAction();
    }

    // TODO should this be in the base interface / class ?
    public String toString() {
        // For a node with condition "x>1" and children with conditions "a" and "b" this yields
        // "x>1\n\t->a\n\t->b\n"; a parentless node prints "root" first.
        StringBuffer buff = new StringBuffer();
        if (getPredecessorCount() > 0) {
            buff.append(condition);
        } else {
            buff.append("root");
        }
        int children = getSuccessorCount();
        for (int idx = 0; idx < children; idx++) {
            ScoreModelNode node = (ScoreModelNode) getSuccessor(idx);
            buff.append("\n\t->").append(node.getCondition());
        }
        buff.append("\n");
        return buff.toString();
    }

}
