/*
 * Wraps one instantiation element and exposes the list named "action cells" through inherited
 * binding-accessor calls. Every method passes that same fixed name, plus a cell index and, for
 * item calls, a sub-index. It adds no logic of its own beyond the forwarding. resolveElement is
 * overridden to return the grandparent of the wrapped element rather than the element itself.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.MetaphorBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;

/**
 * Binding accessor for the "action cells" of a graph node.
 */
public class ActionCellModel extends MetaphorBindingAccessor {

    /**
     * The helper goes to the superclass first, and only then is the element stored through
     * setElement.
     */
    public ActionCellModel(NdInstantiationElement element, MetaphorElementHelper metaphorHelper) {
        super(metaphorHelper);
        setElement( element );
    }

    /**
     * Returns null, so this accessor supplies no empty-binding name.
     */
    protected String getEmptyBindingName() {
        return null;
    }

    /**
     * Needs the wrapped element to have a parent; if getParent() returns null, the chained call
     * throws NullPointerException.
     */
    @Override
    protected NdInstantiationElement resolveElement() {
        // the mapped element is two levels above this one
        return getElement().getParent().getParent();
    }

    public int getActionCellCount() throws NdMetaphorModelException {
        return countElements("action cells");
    }

    /**
     * The count goes straight to createElement; nothing here rejects zero or negative values.
     */
    public void setActionCellCount(int count) throws NdMetaphorModelException {
        createElement("action cells", count);
    }

    /**
     * The count is read once and cells are removed from the highest index down. With 3 cells it
     * removes index 2, then 1, then 0, so each index still refers to a cell even if removal shifts
     * later ones.
     */
    public void clearActionCells() throws NdMetaphorModelException {
        for (int i = countElements("action cells") - 1; i >= 0; i--) {
            removeElement("action cells", i);
        }
    }

    public void removeActionCell(int index) throws NdMetaphorModelException {
        removeElement("action cells", index);
    }

    public void moveActionCell(int index, int destIndex) throws NdMetaphorModelException {
        moveElement("action cells", index, destIndex);
    }

    public String[] getActionCellLabels(int index) throws NdMetaphorModelException {
        return getOtherBindingDisplayNamesAt("action cells", index);
    }

    public String getActionCellLabel(int index) throws NdMetaphorModelException {
        return getBindingDisplayNameAt("action cells", index);
    }

    public void setActionCellLabel(int index, String label) throws NdMetaphorModelException {
        setBindingAt("action cells", index, label);
    }

    public int getActionCellItemCount(int index) throws NdMetaphorModelException {
        return countValuesAt("action cells", index);
    }

    public NdInstantiationElement[] getActionCellElements(int index) throws NdMetaphorModelException {
        return getValueElementsAt("action cells", index);
    }

    /**
     * Unlike getActionCellItem, this returns the list of allowed values for the slot at (index,
     * subIndex), not its current display value.
     */
    public String[] getActionCellSubItems(int index, int subIndex) throws NdMetaphorModelException {
        return getAllowedValuesAt("action cells", index, subIndex);
    }

    public String getActionCellItem(int index, int subIndex) throws NdMetaphorModelException {
        return getDisplayValueAt("action cells", index, subIndex);
    }

    public void setActionCellItem(int index, int subIndex, String label) throws NdMetaphorModelException {
        setValueAt("action cells", index, subIndex, label);
    }

    public String[] getActionCellItems(int index) throws NdMetaphorModelException {
        return getDisplayValuesAt("action cells", index);
    }

    public NdInstantiationInstance getActionCellInstance(int index)
            throws NdMetaphorModelException {
        return getBindingAt("action cells", index);
    }

}
