/*
 * Abstract base that makes element nodes clipboard objects. Its clone narrows the inherited clone
 * to the node interface.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.AbstractClipboardObject;

public abstract class NdInstanceElementNodeImpl extends AbstractClipboardObject implements NdInstanceElementNode {    

	public NdInstanceElementNodeImpl() {
        super();
    }

	public Object clone() {
        NdInstanceElementNode clone = (NdInstanceElementNode)super.clone();
        return clone;
    }

}
