/*
 * Models a boolean decision in a flow as a view over an NdNamedContent record. In the record,
 * branches start at the position the field order gives to "test": each real branch is a test
 * element followed by its flow element, and each placeholder is a single element. The branch list
 * is loaded lazily through FlowUtils.collectDecisionBranches and cached in a Vector. The insert
 * and remove methods change the record and that cache together, adopt or release the branch as a
 * child, and then fire an added or removed event.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

public final class NdPromFlowDecisionContentImpl extends NamedFlowItem implements NdPromFlowDecisionContent, NdPromFlowDecision {
    /**
     * Cached branch list in record order, mixing real branches and placeholders; null means not
     * loaded yet, and the list is rebuilt from the record on next use.
     */
    private Vector branchContents;

    /**
     * Field order of the record; slot 2, the "test" slot, is where branch elements begin, after
     * comment and name.
     */
    private static final String[] [] decisionFieldNames
      = { { "comment"}, { "name"}, { "test"}};

    public NdPromFlowDecisionContentImpl(NdNamedContent record, FlowElementIndexer parent) {
        super(record, parent);
        clearCache();
    }

    /**
     * The project argument is not used: the decision gets a new default record and no parent.
     */
    public NdPromFlowDecisionContentImpl(NdPromProject project) {
        this(createDefaultContent(), null);
    }

    /**
     * The default record holds an empty test element followed by an empty flow element, the same
     * pair layout that insert and remove use for a real branch.
     */
    private static NdNamedContent createDefaultContent() {
        NdNamedContent record = new NdNamedContent("boolean-decision");
        record.addElement(new NdNamedContent("test"));
        record.addElement(new NdNamedContent("flow"));
        return record;
    }

    private void clearCache() {
        branchContents = null;
    }

    /**
     * The result is as long as the generic list, and slots whose entry is a placeholder stay null,
     * so callers must skip nulls rather than expect a compacted array.
     */
    public NdPromFlowDecisionBranchContent[] getFlowDecisionBranchContents() {
        NdPromFlowGenericDecisionBranchContent[] genericDecisionBranchContents = getFlowGenericDecisionBranchContents();
        NdPromFlowDecisionBranchContent[] result = new NdPromFlowDecisionBranchContent[genericDecisionBranchContents.length];
        for (int i = 0; i < genericDecisionBranchContents.length; i++) {
            if (genericDecisionBranchContents[i] instanceof NdPromFlowDecisionBranchContent) {
                result[i] = (NdPromFlowDecisionBranchContent) genericDecisionBranchContents[i];
            }
        }
        return result;
    }

    private Vector loadBranchContents() {
        if (branchContents == null) {
            branchContents = FlowUtils.collectDecisionBranches(node(), this);
        }
        return branchContents;
    }

    /**
     * A fresh array is returned on each call, so changing it leaves the cache untouched.
     */
    public NdPromFlowGenericDecisionBranchContent[] getFlowGenericDecisionBranchContents() {
        Vector branchContents = loadBranchContents();
        NdPromFlowGenericDecisionBranchContent[] result = new NdPromFlowGenericDecisionBranchContent[branchContents.size()];
        branchContents.copyInto(result);
        return result;
    }

    public void insertFlowDecisionBranchContentAt(NdPromFlowDecisionBranchContent branch, int index) {
        insertFlowGenericDecisionBranchContentAt(branch, index);
    }

    public void insertFlowGenericDecisionBranchContentAt(NdPromFlowGenericDecisionBranchContent branch, int index) {
        // The cache is filled before the record changes; loading it afterwards would already pick
        // up the new branch, and the insert below would then add it twice.
        if (branchContents == null) {
            branchContents = FlowUtils.collectDecisionBranches(node(), this);
        }

        // Snapshot taken before the insert, used only to step over the existing branches.
        NdContentElement[] elements = node().getElements();
        int insert = FlowUtils.findInsertIndex(node(), decisionFieldNames, 2);
        // Skips index existing branches: a placeholder takes one record element and a real branch
        // takes two. Example: with base position 3 and index 2, a placeholder first and a real
        // branch second give 3 + 1 + 2 = 6.
        for (int i = 0; i < index; i++) {
            if (elements[insert] instanceof NdPlaceholder) {
                insert++;
            } else {
                insert += 2;
            }
        }
        if (branch instanceof NdPromFlowDecisionBranchContentImpl) {
            NdNamedContent test = ((NdPromFlowDecisionBranchContentImpl) branch).getTestNamedContent();
            NdNamedContent flow = ((NdPromFlowDecisionBranchContentImpl) branch).getFlowNamedContent();

            // The test goes at the computed position and its flow directly after it, keeping the
            // pair adjacent as removal expects.
            node().insertElementAt(test, insert);
            node().insertElementAt(flow, ++insert);
        } else {
            // Any branch that is not the Impl class is cast to the placeholder class and takes one
            // record element.
            NdPlaceholder placeholder = ((NdPromFlowDecisionBranchContentPlaceholder) branch).getPlaceholder();
            node().insertElementAt(placeholder, insert);
        }

        branchContents.insertElementAt(branch, index);
        adoptChild(branch);

        // The event carries the position in the branch list, not the position in the record.
        fireObjectAdded(this, this, null, null, index);
    }

    public void removeFlowDecisionBranchContent(NdPromFlowDecisionBranchContent branch) {
        removeFlowGenericDecisionBranchContent(branch);
    }

    public void removeFlowGenericDecisionBranchContent(NdPromFlowGenericDecisionBranchContent branch) {
        if (branchContents == null) {
            branchContents = FlowUtils.collectDecisionBranches(node(), this);
        }

        // Finds the branch's test element by equals, then removes it and the element that moves
        // into the same position, which is its flow, since insert placed the flow right after the
        // test.
        if (branch instanceof NdPromFlowDecisionBranchContent) {
            NdNamedContent test = ((NdPromFlowDecisionBranchContentImpl) branch).getTestNamedContent();
            for (int i = 0; i < node().getElementCount(); i++) {
                if (node().getElementAt(i).equals(test)) {
                    node().removeElementAt(i); // test
                    node().removeElementAt(i); // flow

                    break;
                }
            }
        } else {
            // A placeholder occupies a single element, which FlowUtils.removeContent takes out.
            FlowUtils.removeContent(node(), branch);
        }
        branchContents.removeElement(branch);
        releaseChild(branch);

        // Removal events carry -1 instead of the removed position.
        fireObjectRemoved(this, this, null, null, -1);
    }

    public NdPromFlowDecisionBranch[] getFlowDecisionBranches() {
        return FlowUtils.toDecisionBranchArray(getFlowGenericDecisionBranchContents());
    }

    public NdPromEntityNode[] getChildren() {
        return getFlowDecisionBranches();
    }

    /**
     * Gives the superclass this record's field order.
     */
    protected String[][] allNames() {
        return decisionFieldNames;
    }

    public int getType() {
        return 43;
    }

    public int getSubType() {
        return 0;
    }

    /**
     * The clone's cache is cleared so it does not share the original's branch Vector and instead
     * rebuilds the list from its own record.
     */
    public Object clone() {
        NdPromFlowDecisionContentImpl clone = (NdPromFlowDecisionContentImpl) super.clone();
        clone.clearCache();
        return clone;
    }

    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

    /**
     * Returns the position of element among only those branches that are NdPromFlowElement,
     * matched by identity, or -1 when it is absent. With branches [A element, P not, B element], B
     * gives 1.
     */
    public int getFlowElementIndex(NdPromFlowElement element) {
        Vector branches = loadBranchContents();
        int result = -1;
        int flowIndex = 0;
        for (int index = 0; index < branches.size(); index++) {
            Object branch = branches.elementAt(index);

            if (branches.elementAt(index) == element) {
                result = flowIndex;
                break;
            } else if (branch instanceof NdPromFlowElement) {
                ++flowIndex;
            }
        }
        return result;
    }
}
