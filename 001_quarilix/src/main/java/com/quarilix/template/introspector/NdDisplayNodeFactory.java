/*
 * Chooses the display node class for an instantiation element. Whole instantiations get an
 * instantiation node and non-trivial lists get a list node. A trivial list gets the node of its
 * first element, or null when it is empty. A valued element whose template's uninitialized
 * provider is a CodeSyntaxProvider gets a metaphor node, and anything else gets an instance node.
 * Instance nodes are shallow in RMA query mode and full otherwise, and list nodes receive the
 * context so their items follow the same choice.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.CodeSyntaxProvider;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedTemplate;

public class NdDisplayNodeFactory {

    /**
     * Only MODE_RMA_QUERY selects the shallow node, which is built without the owner list node.
     * Every other mode builds a full instance node tied to ownerNode.
     */
    static private NdInstanceNode createNodeForIntrospectionMode(NdInstantiationElement element, NdInstanceListNode ownerNode, NdRmaInstance rmaInstance,NdDisplayIntrospectorContext dc) throws NdTemplateException {
        if( dc.getIntrospectionMode() == NdDisplayIntrospectorContext.MODE_RMA_QUERY) {
            return new NdShallowInstanceNodeImpl(element, rmaInstance);
        } else {
            return new NdInstanceNodeImpl(element, ownerNode, rmaInstance);
        }
    }
    static public NdAbstractInstanceNode createDisplayNode(NdInstantiationElement ie)
		throws NdTemplateException {
            // Uses no owner, no RMA instance and the shared full-mode context.
            return createDisplayNode(ie, null, null, DEFAULT_CONTEXT);
    } // createDisplayNode


    static public NdAbstractInstanceNode createDisplayNode(NdInstantiationElement ie, NdInstanceListNode ownerNode, NdRmaInstance rmaInstance, NdDisplayIntrospectorContext dc) throws NdTemplateException {        NdAbstractInstanceNode displayNode;

        if (ie instanceof NdInstantiation) {
            displayNode = new NdInstantiationNodeImpl((NdInstantiation)ie,rmaInstance);
        } else {
            if (ie.isList()) {
                NdInstantiationList list = (NdInstantiationList)ie;
                if (list.isListTrivial()) {
                    // An empty trivial list produces a null display node rather than an empty list
                    // node.
                    if (list.getElementCount() > 0) {
                        // The first element's node is shown in place of the trivial list, still
                        // under ownerNode and the same context.
                        displayNode = createNodeForIntrospectionMode(list.getElement(0), ownerNode, rmaInstance, dc);
                    } else {
                        displayNode = null;
                    }
                } else {
                    displayNode = new NdInstanceListNodeImpl(list,rmaInstance,dc);
                }
            } else {
                // Check if this element targets a Metaphor
                if( ie.isValued() && ie.getTemplate() instanceof NdValuedTemplate) {
                    NdValuedTemplate vt = (NdValuedTemplate)ie.getTemplate();
                    if( vt.getUninitializedProvider() instanceof CodeSyntaxProvider ) {
                        displayNode = createMetaphorNode(ie,rmaInstance);
                    } else {
                        displayNode = createNodeForIntrospectionMode(ie, ownerNode, rmaInstance, dc);
                    }
                } else {
                    displayNode = createNodeForIntrospectionMode(ie, ownerNode, rmaInstance, dc);
                }
            }

        }
        return displayNode;
    } // createDisplayNode

    /**
     * Shared by every call of the one-argument overload; it carries no table path.
     */
    final private static NdDisplayIntrospectorContext DEFAULT_CONTEXT = new NdDefaultDisplayIntrospectorContext(NdDisplayIntrospectorContext.MODE_FULL);

    static public NdInstanceNode createInstanceNode(NdInstantiationElement ie, NdInstanceListNode ownerNode, NdRmaInstance rmaInstance) throws NdTemplateException {
        // Builds a full instance node whatever the introspection mode, unlike createDisplayNode.
        return (NdInstanceNode)new NdInstanceNodeImpl(ie, ownerNode, rmaInstance);
    }

    /**
     * Create a metaphor display node
     * @param ie The instantiation element for which a metaphor should be created
     */
    static public NdMetaphorNode createMetaphorNode(NdInstantiationElement ie, NdRmaInstance rmaInstance) throws NdTemplateException {
        // Metaphor nodes are built as NdAppletNodeImpl, bound to the RMA instance but to no owner
        // list.
        NdMetaphorNode result = new NdAppletNodeImpl(ie,rmaInstance);
        return result;
    }
}
