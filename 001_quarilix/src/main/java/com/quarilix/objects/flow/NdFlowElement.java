/*
 * Builds dotted path names from parent to child, with one segment per level, using the index for
 * an unnamed element.
 */
package com.quarilix.objects.flow;

/**
 * Names the elements of a ruleflow by their path from the ruleflow down.
 */
public class NdFlowElement
{
    private NdFlowElement()
    {
    }

    /**
     * The full name of an element: its parent's full name and a dot before its own name, or
     * before its index among its parent's elements when it has no name. For example the second
     * element of the (unnamed) flow of ruleflow <code>main</code>, named <code>check</code>, is
     * <code>main.0.check</code>.
     */
    public static StringBuffer buildFullName(StringBuffer parentFullName, String name, int index)
    {
        StringBuffer fullName = new StringBuffer();
        if (parentFullName != null)
        {
            fullName.append(parentFullName).append('.');
        }
        // A null parent gives a bare segment. For example, buildFullName(null, "main", 0) gives
        // "main", and passing that with a null name and index 0 gives "main.0". Each call returns
        // a new buffer.
        return name != null ? fullName.append(name) : fullName.append(index);
    }
}
