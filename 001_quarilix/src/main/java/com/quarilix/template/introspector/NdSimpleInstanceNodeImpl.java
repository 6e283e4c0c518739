package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaClipboardObjectContainer;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaPasteTarget;
import com.quarilix.rma.NdRmaPasteTargetContainer;
import com.quarilix.template.engine.NdTemplate;

/**
 * A simple instance node is a node of a template model beneath a single instance.
 */

public class NdSimpleInstanceNodeImpl
    extends NdInstanceElementNodeImpl
{
    /**
     * Assigned only in the constructor; it may be null if the caller passes null.
     */
    private NdRmaInstance instance;

    /**
     * Create an instance of this class.
     *
     * @param instance runtime instance that corresponds to the node being created
     */

    public NdSimpleInstanceNodeImpl(NdRmaInstance instance)
    {
        this.instance = instance;
    }

    /**
     * Return the instance that this node corresponds to.
     *
     * @return instance of this node.
     */

    public NdRmaInstance getInstance()
    {
        return instance;
    }

    /**
     * Methods that are valid for instance elements should override this.
     */

    public boolean isContentEqual(Object other)
    {
        // Always false, even when compared with itself, so two simple nodes never match by
        // content.
        return false;
    }

    public boolean canPasteToTarget(NdTemplate theTemplate, NdRmaPasteTarget targetObject)
    {
        // Simple nodes are never paste sources for any template or target.
        return false;
    }

    /**
     * Get the clipboard    object container.
     *
     * @return null.
     */

    public NdRmaClipboardObjectContainer getClipboardObjectContainer()
    {
        return null;
    }
	/**
	 * Returns no clipboard template, consistent with the null clipboard container above.
	 */
	public NdTemplate getClipboardObjectTemplate () {
		return null;
	}

    /**
     * Get the paste target container.
     *
     * @return null.
     */

    public NdRmaPasteTargetContainer getPasteTargetContainer () {
        return null;
    }

    public Object clone()
    {
        // The superclass clone keeps this runtime class, so the cast always succeeds.
        return (NdSimpleInstanceNodeImpl)super.clone();
    }
}
