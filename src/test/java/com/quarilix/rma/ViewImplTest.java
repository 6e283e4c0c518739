/*
 * Checks that a view cloned as a child points back to its parent and gets a view id different from
 * the parent's.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ViewImplTest
{
    @Test
    public void childViewGetsItsOwnId()
    {
        ViewImpl parent = new ViewImpl(new RmaSessionImpl());
        NdRmaView child = parent.cloneChildView();
        assertSame(parent, child.getParentView());
        assertNotEquals(parent.getViewId(), child.getViewId());
    }
}
