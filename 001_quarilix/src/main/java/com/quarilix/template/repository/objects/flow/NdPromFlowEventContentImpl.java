/*
 * Serves as both the editable content and the read-only view of a flow event, backed by an "event"
 * record. The name, condition and assignments are read from the record on first use and cached.
 * The setters and the insert and remove methods write the record first through FlowUtils, then
 * update the cache, adopt or release children, and fire property or object events.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;

import java.util.Vector;

public class NdPromFlowEventContentImpl extends AbstractPromContentNode implements NdPromFlowEventContent, NdPromFlowEvent {
    /**
     * Caches for the name, condition and assignments; a null name or null assignments means not
     * loaded, while the condition uses a sentinel set in clearCache.
     */
    private NdPromTextContent nameContent;
    private NdPromFlowConditionTextContent conditionContent;
    private Vector assignmentContents;

    /**
     * Field order used by the FlowUtils update and insert calls: slot 0 is name, 1 is condition
     * and 2 is assignments.
     */
    private static final String[] [] eventFieldNames
      = { { FIELD_NAME}, { FIELD_CONDITION_SRL_EXPRESSION}, { FIELD_ASSIGNMENTS}};

    public NdPromFlowEventContentImpl(NdNamedContent record, NdPromEntityNode parent) {
        super(record, parent);
        clearCache();
    }

    /**
     * The project argument is not used; the event gets a new default record holding only a name
     * element and no parent.
     */
    public NdPromFlowEventContentImpl(NdPromProject project) {
        this(createDefaultContent(), null);
    }

    private static NdNamedContent createDefaultContent() {
        NdNamedContent record = new NdNamedContent("event");
        record.addElement(new NdNamedContent(FIELD_NAME));
        return record;
    }

    private void clearCache() {
        nameContent = null;
        // emptyConditionContent marks the condition as not loaded, so a cached null can mean the
        // record has no condition and is then not looked up again.
        conditionContent = ConditionImpl.emptyConditionContent;
        assignmentContents = null;
    }

    public NdPromTextContent getNameContent() {
        if (nameContent == null) {
            nameContent = FlowUtils.toTextContent(node().getChildByName(FIELD_NAME));
        }
        return nameContent;
    }

    public NdPromFlowConditionTextContent getFlowConditionContent() {
        if (conditionContent == ConditionImpl.emptyConditionContent) {
            NdNamedContent condition = node().getChildByName(FIELD_CONDITION_SRL_EXPRESSION);
            conditionContent = (condition != null) ? new ConditionImpl(condition, this) : null;
        }
        return conditionContent;
    }

	public NdPromFlowAssignmentContent[] getFlowAssignmentContents()
	{
        // Assignments are collected on first use, and each call copies them into a new array.
        if (assignmentContents == null) {
            assignmentContents = FlowUtils.collectAssignments(node(), this);
        }
		NdPromFlowAssignmentContent[] result = new NdPromFlowAssignmentContent[assignmentContents.size()];
		assignmentContents.copyInto(result);
		return result;
	}

    public void setNameContent(NdPromTextContent content) {
        // The content is renamed to the "name" field before it is written into slot 0 of the
        // record.
        NdPromTextContent newNameContent = FlowUtils.renameTextContent(FIELD_NAME, content);

        FlowUtils.updateNamedContent(node(), newNameContent, eventFieldNames, 0);
        // The old value is the cached field, which is still null if the name was never read.
        NdPromTextContent oldNameContent = nameContent;
        nameContent = newNameContent;

        firePropertyModified(this, this, null, FIELD_NAME, oldNameContent, newNameContent);
    }

    public void setFlowConditionContent(NdPromFlowConditionTextContent content) {
        // Looked up before the record changes so the old value reflects the record's condition.
        NdPromFlowConditionTextContent oldConditionContent = getFlowConditionContent();
        FlowUtils.updateNamedContent(node(), content, eventFieldNames, 1);

        // The old condition stops being a child before the new one is adopted.
        releaseChild(oldConditionContent);
        conditionContent = content;
        adoptChild(conditionContent);

        firePropertyModified(this, this, null, FIELD_CONDITION_SRL_EXPRESSION, oldConditionContent, content);
    }

	public void insertFlowAssignmentContentAt(NdPromFlowAssignmentContent content, int index)
	{
        // The cache is loaded before the record changes, so the inserted assignment is not picked
        // up twice.
        if (assignmentContents == null) {
            assignmentContents = FlowUtils.collectAssignments(node(), this);
        }
        FlowUtils.insertContent(node(), content, eventFieldNames, 2, index);

        assignmentContents.insertElementAt(content, index);
		adoptChild(content);
		fireObjectAdded(this, this, null, FIELD_ASSIGNMENTS, index);
	}
	
	public void removeFlowAssignmentContent(NdPromFlowAssignmentContent content)
	{
        if (assignmentContents == null) {
            assignmentContents = FlowUtils.collectAssignments(node(), this);
        }
        FlowUtils.removeContent(node(), content);
        assignmentContents.removeElement(content);
		releaseChild(content);
        // Removal events carry -1 instead of the removed position.
        fireObjectRemoved(this, this, null, FIELD_ASSIGNMENTS, -1);
	}

    public String getName() {
        NdPromTextContent nameContent = getNameContent();
        // generate throws the checked NdRomException, which is rethrown unchecked because getName
        // declares none; a missing name content gives null.
        try {
            return (nameContent != null) ? nameContent.generate() : null;
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }

    public NdPromFlowCondition getFlowCondition() {
        return (NdPromFlowCondition) getFlowConditionContent();
    }

    public NdPromFlowAssignment[] getFlowAssignments() {
        return FlowUtils.toAssignmentArray(getFlowAssignmentContents());
    }

    public NdPromEntityNode[] getChildren() {
        // Children are the condition and the assignments; the name is not included.
        return FlowUtils.collectEntityNodes(new Object[]{getFlowCondition(), getFlowAssignments()});
    }

    public int getType() {
        return 49;
    }

    public int getSubType() {
        return 0;
    }

    /**
     * Clearing the clone's caches also resets the condition to the sentinel, so the copy re-reads
     * every part from its own record.
     */
    public Object clone() {
        NdPromFlowEventContentImpl clone = (NdPromFlowEventContentImpl) super.clone();
        clone.clearCache();
        return clone;
    }

    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

}
