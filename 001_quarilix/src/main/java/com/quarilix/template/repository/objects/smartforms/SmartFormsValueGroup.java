/*
 * Wraps an element as a value group with a name and a display name, each kept in its own valued
 * child. Getters return null when the child is absent and never add it; setters create the child
 * as needed before writing. clone wraps a clone of the element in a new group.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class SmartFormsValueGroup implements NdPromSmartFormsValueGroup
{
    public static final String displayNameKey = "DisplayNameVH";
    public static final String nameKey = "NameVH";
    private NdInstantiationElement element;

    public SmartFormsValueGroup(NdInstantiationElement element)
    {
        this.element = element;
    }

    public String getName()
    {
        // A missing name child gives null, while an existing child's value is returned as stored,
        // including "".
        NdValuedInstance nameVH = (NdValuedInstance) element.lookup(nameKey);
        if (nameVH == null)
        {
            return null;
        }
        return nameVH.getValue();
    }

    public void setName(String name)
    {
        NdValuedInstance nameVH = (NdValuedInstance) element.create(nameKey);
        nameVH.setValue(name);
    }

    public String getDisplayName()
    {
        NdValuedInstance displayNameVH = (NdValuedInstance) element.lookup(displayNameKey);
        if (displayNameVH == null)
        {
            return null;
        }
        return displayNameVH.getValue();
    }

    public void setDisplayName(String displayName)
    {
        // Going through create means the display name child is added on first use, and later calls
        // overwrite the same child's value.
        NdValuedInstance displayNameVH = (NdValuedInstance) element.create(displayNameKey);
        displayNameVH.setValue(displayName);
    }

    public NdInstantiationElement getInstance()
    {
        return element;
    }

    public Object clone()
    {
        NdInstantiationElement forcedClone = 
            (NdInstantiationElement)getInstance().clone();
        return new SmartFormsValueGroup(forcedClone);
    }
}
