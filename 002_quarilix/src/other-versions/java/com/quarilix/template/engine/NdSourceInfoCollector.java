/*
 * Gathers the non-null source infos of an instantiation tree into an array. collect makes a fresh
 * collector and hands it to the instantiation's accept; each visit method records its node's own
 * source info first and then passes the collector to every child element's accept, so a parent's
 * info precedes its children's. Valued instances end a branch because they have no elements.
 */
package com.quarilix.template.engine;

import java.util.Vector;

//
// Accept class to collect information on the whole instance.
//
public class NdSourceInfoCollector implements NdInstantiationVisitor {
    /**
     * Private so that each collect call owns a new, unshared vector.
     */
    private NdSourceInfoCollector() {
    }

    private Vector sourceInfos = new Vector();

    public static NdSourceInfo[] collect(NdInstantiation instantiation)
        throws NdInstantiationException {
        NdSourceInfoCollector collector = new NdSourceInfoCollector();
        instantiation.accept(collector);

        // Sized from the vector so copyInto fills it exactly; if no node has source info the
        // result is a zero-length array.
        NdSourceInfo[] sourceInfoArray = new NdSourceInfo[collector.sourceInfos.size()];
        collector.sourceInfos.copyInto(sourceInfoArray);
        return sourceInfoArray;
    }

    public void visit(
            NdInstantiation instantiation) throws NdInstantiationException {
        addSourceInfo(instantiation);

        // Implement in terms of instantiation element self accept method...
        NdInstantiationElement[] elements = instantiation.getElements();
        for (int i = 0; i < elements.length; i++) {
            elements[i].accept(this);
        }
    }

    public void visit(
            NdStructuredInstance               instance) throws NdInstantiationException {
        addSourceInfo(instance);

        // Implement in terms of instantiation element self accept method...
        NdInstantiationElement[] elements = instance.getElements();
        for (int i = 0; i < elements.length; i++) {
            elements[i].accept(this);
        }
    }

    public void visit(
            NdValuedInstance               instance) throws NdInstantiationException {
        addSourceInfo(instance);

        // There are no children to descend into.
    }

    public void visit(
            NdInstantiationList                list) throws NdInstantiationException {
        addSourceInfo(list);

        // Implement in terms of instantiation element self accept method...
        NdInstantiationElement[] elements = list.getElements();
        for (int i = 0; i < elements.length; i++) {
            elements[i].accept(this);
        }
    }

    //
    // Helpers
    //

    private void addSourceInfo(NdInstantiationElement element)
        throws NdInstantiationException {
        try {
            NdSourceInfo sourceInfo = element.getSourceInfo();
            // Nodes without source info are skipped, so the array can hold fewer entries than the
            // tree has nodes.
            if (sourceInfo == null) {
                return;
            }
            sourceInfos.addElement(sourceInfo);
        }
        catch (NdTemplateException e) {
            // Rewraps the template failure together with the element whose info could not be read.
            throw new NdInstantiationException(e, element);
        }
    }
}
