/*
 * Abstract DAG node backed by an ActionCellModel, to which every action-cell query and edit is
 * forwarded unchanged. Subclasses still supply the NdDAGNode methods such as name and label.
 * getInstantiationElement returns the model's wrapped element, not the grandparent the model
 * resolves for its bindings.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.metaphor.NdMetaphorModelException;

public abstract class ActionCellNode implements NdDAGNode {

    /**
     * Protected and not final, so subclasses can read it directly or replace it.
     */
    protected ActionCellModel model;

    protected ActionCellNode(ActionCellModel model) {
        this.model = model;
    }

    /**
     * Returns model.getElement(), the element given to the model's constructor.
     */
    public NdInstantiationElement getInstantiationElement() {
        return model.getElement();
    }

    public int getActionCellCount() throws NdMetaphorModelException {
        return model.getActionCellCount();
    }

    /**
     * True exactly when the model reports more than zero cells; exceptions from the count
     * propagate.
     */
    public boolean hasActionCells() throws NdMetaphorModelException {
        return getActionCellCount() > 0;
    }

    public void setActionCellCount(int count) throws NdMetaphorModelException {
        model.setActionCellCount(count);
    }

    /**
     * Sets the label first, then writes items into sub-indices 0 to items.length-1; a two-element
     * array writes sub-indices 0 and 1 and leaves any higher slots untouched. A null array throws
     * NullPointerException after the label is already set, and a failure midway keeps the earlier
     * writes.
     */
    public void setActionCell(int index, String label, String[] items) throws NdMetaphorModelException {
        model.setActionCellLabel(index, label);
        for (int i = 0; i < items.length; ++i) {
            model.setActionCellItem(index, i, items[i]);
        }
    }

    public void removeActionCell(int index) throws NdMetaphorModelException {
        model.removeActionCell(index);
    }

    public void moveActionCell(int index, int destIndex) throws NdMetaphorModelException {
        model.moveActionCell(index, destIndex);
    }

    public String[] getActionCellLabels(int index) throws NdMetaphorModelException {
        return model.getActionCellLabels(index);
    }

    public String getActionCellLabel(int index) throws NdMetaphorModelException {
        return model.getActionCellLabel(index);
    }

    public void setActionCellLabel(int index, String label) throws NdMetaphorModelException {
        model.setActionCellLabel(index, label);
    }

    public int getActionCellItemCount(int index) throws NdMetaphorModelException {
        return model.getActionCellItemCount(index);
    }

    public NdInstantiationElement[] getActionCellElements(int index) throws NdMetaphorModelException {
        return model.getActionCellElements(index);
    }

    public String[] getActionCellSubItems(int index, int subIndex) throws NdMetaphorModelException {
        return model.getActionCellSubItems(index, subIndex);
    }

    public String getActionCellItem(int index, int subIndex) throws NdMetaphorModelException {
        return model.getActionCellItem(index, subIndex);
    }

    public void setActionCellItem(int index, int subIndex, String item) throws NdMetaphorModelException {
        model.setActionCellItem(index, subIndex, item);
    }

    public String[] getActionCellItems(int index) throws NdMetaphorModelException {
        return model.getActionCellItems(index);
    }

    public NdInstantiationInstance getActionCellInstance(int index) throws NdMetaphorModelException {
        return model.getActionCellInstance(index);
    }
}
