/*
 * Display node for a non-trivial list. It builds one child node per list element through the node
 * factory, passing itself as owner and the same introspection context. Path and table-of-contents
 * settings are applied to the list itself and then pushed down to every child. Cloning rebuilds
 * the children from the list's current elements rather than copying the array, with the clone as
 * their owner.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateRuntimeException;

public class NdInstanceListNodeImpl extends	NdAbstractInstanceListNodeImpl implements NdInstanceListNode {

    private NdInstanceNode[] listItemNodes;
    private NdDisplayIntrospectorContext context;

    protected NdInstanceListNodeImpl(NdInstantiationList instantiationElement, NdRmaInstance rmaInstance,NdDisplayIntrospectorContext context)
	  throws NdTemplateException {
        super(instantiationElement,rmaInstance);
        this.context = context;
        NdInstantiationElement[] elements = instantiationElement.getElements();
        listItemNodes = new NdInstanceNode[elements.length];
        for (int i = 0; i < elements.length; i++) {
            NdInstantiationElement element = elements[i];
            // Passing this list as owner lets full instance nodes take their value options and
            // allowed instantiation values from the list instead of querying the template.
            listItemNodes[i] = (NdInstanceNode)NdDisplayNodeFactory.createDisplayNode(element, this, rmaInstance,context);
        }
    } // NdInstanceListNodeImpl

    public void setPathIn(String path) {
    	super.setPathIn(path);

    	// Children are updated after the list itself, so every child ends with the same path as
    	// the list.
    	for (int i = 0; i < listItemNodes.length; i++) {
    		listItemNodes[i].setPathIn(path);
    	} // for
    } // setPathIn
    
    public void setShownInTableOfContents(boolean value) {
    	super.setShownInTableOfContents(value);

    	for (int i = 0; i < listItemNodes.length; i++) {
    	    listItemNodes[i].setShownInTableOfContents(value);
    	} // for
        } // setShownInTableOfContents

    public NdInstanceNode getListItemNode(int index) {
        // Only the array's own bounds check applies, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return listItemNodes[index];
    } // getListItemNode

    public Object clone() {
        NdInstanceListNodeImpl clone = (NdInstanceListNodeImpl)super.clone();
        NdInstantiationList list = (NdInstantiationList)clone.getInstantantiationElement();
        NdInstantiationElement[] elements = list.getElements();
        clone.listItemNodes = new NdInstanceNode[elements.length];

        for (int i = 0; i < elements.length; i++) {
            NdInstantiationElement element = elements[i];
            try {
                // Children are recreated from the clone's list with the same RMA instance and
                // context, so their state comes from the elements and not from this node's
                // children.
                clone.listItemNodes[i] = (NdInstanceNode)NdDisplayNodeFactory.createDisplayNode(element, clone,getInstance(),context);
            } catch (NdTemplateException e) {
                // The checked template exception is rethrown as an unchecked one because this
                // clone declares no checked exceptions.
                throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone",getClass().getName()));
            }
		}            
		return clone;
	} 
	    
} // NdInstanceListNodeImpl
