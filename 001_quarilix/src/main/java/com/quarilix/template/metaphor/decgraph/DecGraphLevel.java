/*
 * Reads and writes three per-level string values (ID, group name and group label) on an
 * instantiation element through GraphModelBase's keyed get and set helpers. Each getter returns an
 * empty string when no value is stored under its key.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.GraphModelBase;

public class DecGraphLevel extends GraphModelBase
{
    /**
     * The store goes to the superclass first, then the element is attached.
     */
    public DecGraphLevel(NdInstantiationElement element, MetaphorElementHelper store) {
        super(store);
        setElement(element);
    }

    String getLevelId() throws NdMetaphorModelException {
        return getString("__ND_LevelIDVH", "");
    }

    void setLevelId(String id) throws NdMetaphorModelException {
        setString("__ND_LevelIDVH", id);
    }

    String getLevelGroupName() throws NdMetaphorModelException {
        return getString("__ND_LevelGroupNameVH", "");
    }

    void setLevelGroupName(String name) throws NdMetaphorModelException {
        setString("__ND_LevelGroupNameVH", name);
    }

    String getLevelGroupLabel() throws NdMetaphorModelException {
        return getString("__ND_LevelGroupLabelVH", "");
    }

    void setLevelGroupLabel(String label) throws NdMetaphorModelException {
        setString("__ND_LevelGroupLabelVH", label);
    }

    /**
     * Returns the element's grandparent rather than the element given to the constructor.
     */
    protected NdInstantiationElement resolveElement() {
        return getElement().getParent().getParent();
    }

    /**
     * Levels have no empty-binding name, so null is returned.
     */
    protected String getEmptyBindingName() {
        return null;
    }
}
