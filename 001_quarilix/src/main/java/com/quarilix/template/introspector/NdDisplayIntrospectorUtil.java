/*
 * Locates the display node that starts the page holding a given instantiation element or display
 * node. The downward search builds an introspector for the whole instantiation and walks its
 * display elements through findLastNewPageNodeIn. That walk descends into list nodes and into
 * structured or list elements, using temporary introspectors, and remembers the latest qualifying
 * node on the path to the target. The upward search returns the node itself if it starts a page.
 * Otherwise it searches the parent's display and, when nothing is found there, looks up the parent
 * node and recurses. Each introspector is built while holding the owning project's lock when a
 * project can be found.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRMAException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdWrappedException;

public class NdDisplayIntrospectorUtil {

    /**
     * Returns null for a null ie. Otherwise the search starts from the top display elements of the
     * whole instantiation, so page starts on enclosing nodes whose elements contain ie are taken
     * into account.
     */
    public static NdAbstractInstanceNode findLastNewPageNodeForInstantiationElement(
            NdInstantiationElement ie) throws NdTemplateException,
            NdRomException {
        NdAbstractInstanceNode result = null;
        if (ie != null) {
            NdDisplayIntrospector introspector = createLockedDisplayIntrospector(ie.getInstantiation());
            Object[] topNodes = introspector.getDisplayElements();
            result = findLastNewPageNodeIn(topNodes, ie, null);
        }
        return result;
    }
    public static NdAbstractInstanceNode findParentNewPageNodeForNode(NdAbstractInstanceNode incomingNode) throws NdRMAException  {
        NdAbstractInstanceNode result = null;
        if (incomingNode != null) {
            // A null node yields null; otherwise the result comes entirely from the recursive
            // climb.
            result = findParentNewPageNodeRecursive(incomingNode);
        }
        return result;
    }

    /**
     * Climbs from currentNode towards the root one element level per call and returns currentNode
     * as soon as it qualifies as a page start. It also returns currentNode when the parent's
     * display holds a page start on the path to currentIE, when currentNode is uninstantiated, or
     * when its parent node cannot be found. Otherwise it returns null or the result of recursing
     * on the parent node.
     */
    private static NdAbstractInstanceNode findParentNewPageNodeRecursive(NdAbstractInstanceNode currentNode) throws NdRMAException {
        NdAbstractInstanceNode result = null;
        // Determine if this is a new footer or new page
        // For a List, use the historical list rules
        if( currentNode instanceof NdAbstractInstanceListNode ) {
            NdAbstractInstanceListNode listNode = (NdAbstractInstanceListNode)currentNode;
            // A list node qualifies only when it is unselectable and its samePage attribute is
            // exactly the string "false". A null or differently cased attribute never matches.
            if( !listNode.isSelectable() && Boolean.FALSE.toString().equals(listNode.getAttribute("samePage"))) {
                return currentNode;
            }
        } else if( currentNode.hasSourceDefined() && currentNode.isListItem() ||
                !currentNode.isSelectable() && Boolean.FALSE.toString().equals(currentNode.getAttribute("samePage")) ||
                currentNode.isListItem() && !currentNode.isValued()
                ) {
            return currentNode;
        }
        // Find the parent node 
        NdInstantiationElement currentIE = (NdInstantiationElement)currentNode.getInstantantiationElement();
        NdInstantiationElement parentIE = currentIE.getParent();
        NdDisplayIntrospector parentIntrospector;
        // Checked template and repository failures are wrapped in NdRMAException, the only checked
        // exception this method declares.
        try {
            parentIntrospector = createLockedDisplayIntrospector(parentIE);
        } catch (NdTemplateException e) {
            throw new NdRMAException(e);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
        // Search for the last added node
        NdAbstractInstanceNode parentNewPageNode = findLastNewPageNodeIn(parentIntrospector.getDisplayElements(),currentIE,null);
        if( parentNewPageNode == null ) {
            // The currentNode contains the last page
            if( parentIE.getUidPath().length() != 0 &&
                    !(parentIE instanceof NdPromInstance) ) {
                if( currentNode.getInstance() == null ) {
                    // This node has not been instantiated, so search no further.
                    result = currentNode;
                } else {
                    // The parent's display node is looked up by parentIE's UID path inside
                    // currentNode's instance, and the recursion continues from that node.
                    NdAbstractInstanceNode parentNode = (NdAbstractInstanceNode)currentNode.getInstance().lookupInstanceElementNode("0",parentIE.getUidPath(),false);
                    if( parentNode == null ) {
                        // The parentNode was not found.  The current result is the last and only page.
                        result = currentNode;
                    } else {
                        // Keep looking recursively
                        result = findParentNewPageNodeRecursive(parentNode);
                    }
                }
            }
        } else {
            // A new page or footer has been found in the parent
            result = currentNode;
        }
        return result;
    }

    /**
     * Scans nodes in order, considering only those whose element is targetIE or contains it, and
     * carries lastNode, the most recent page start on that path. previousNode seeds lastNode from
     * the enclosing level. Null nodes or a null targetIE yield null even when previousNode is set.
     * Otherwise the scan returns lastNode at the node referencing targetIE, or the result of the
     * first successful descent, falling back to lastNode.
     */
    private static NdAbstractInstanceNode findLastNewPageNodeIn(Object[] nodes,NdInstantiationElement targetIE,NdAbstractInstanceNode previousNode) {
        NdAbstractInstanceNode result = null;
        NdAbstractInstanceNode lastNode = previousNode;
        if (nodes != null && targetIE != null) {
            for (int i=0; i < nodes.length; i++) {
                if (nodes[i] instanceof NdAbstractInstanceNode) {
                    NdAbstractInstanceNode node = (NdAbstractInstanceNode)nodes[i];
                    NdInstantiationElement ie = (NdInstantiationElement)node.getInstantantiationElement();
                    if (containsElement(ie, targetIE)) {
                        // A containing list node ends the scan at this level. Its items are
                        // searched with the list as the current page start if it qualifies, and
                        // later siblings are never examined.
                        if( node instanceof NdAbstractInstanceListNode ) {
                            // Using legacy list semantics
                            NdAbstractInstanceListNode listNode = (NdAbstractInstanceListNode)node;
                            if( !listNode.isSelectable() && Boolean.FALSE.toString().equals(listNode.getAttribute("samePage"))) {
                                lastNode = listNode;
                            }
                            // A count of zero gives an empty array, whose search simply returns
                            // lastNode.
                            int count  = listNode.getCount();
                            // Extract the nodes from the list
                            Object[] listNodes = new Object[count];
                            for( int j = 0; j < count; j++) {
                                listNodes[j] = listNode.getListItemNode(j);
                            }
                            return findLastNewPageNodeIn(listNodes, targetIE, lastNode);
                        } else {
                            // Determine if this node introduces a new page
                            if( (node.hasSourceDefined() && node.isListItem()) ||
                                    !node.isSelectable() && Boolean.FALSE.toString().equals(node.getAttribute("samePage")) ||
                                    (node.isListItem() && !node.isValued()) ) {
                                lastNode = node;
                            }
                            // We can quit only when the FIRST node in the list 
                            // references this instantiation element.
                            // Leaves and Groups reference a structured template element
                            if (node.getInstantantiationElement() == targetIE) {
                                return lastNode;
                            } else {
                                // This is an element with sub-elements
                                // For metaphor nodes, don't try to compute the introspection
                                if (!(node instanceof NdMetaphorNode) &&
                                        ((ie instanceof NdStructuredInstance) ||
                                        (ie instanceof NdInstantiationList))) {
                                    // Create a dummy introspection and keep looking in the display elements
                                    NdDisplayIntrospector dummyIntrospector = null;
                                    try {
                                        // The element is introspected in full mode, with the
                                        // node's UID path supplied as the context's table path.
                                        dummyIntrospector = createLockedDisplayIntrospectorWithContext(ie,new NdDefaultDisplayIntrospectorContext(NdDisplayIntrospectorContext.MODE_FULL,node.getUidPath()));
                                    } catch (NdWrappedException e) {
                                        // Unable to create a dummy introspector - proceed with no new page concept!
                                    }
                                    // Search the dummy property by property
                                    if (dummyIntrospector != null) {
                                        Object[] elements = dummyIntrospector.getDisplayElements();
                                        if (elements != null && elements.length > 0) {
                                            result = findLastNewPageNodeIn(elements,targetIE,lastNode);
                                            // Only a non-empty descent ends the scan. A null
                                            // result from that descent still falls back to
                                            // lastNode below.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (result == null) {
                result = lastNode;
            }
        }

        return result;
    }

    /**
     * Finds the repository project that owns element, first through its repository item and
     * otherwise through its instantiation. That project's lock is held only while the factory
     * builds the introspector. When no project is found, no lock is taken.
     */
    private static NdDisplayIntrospector createLockedDisplayIntrospectorWithContext(
            NdInstantiationElement element,NdDisplayIntrospectorContext context) throws NdTemplateException, NdRomException  {
        NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
        NdPromProject project = null;
        NdPromItem promItem = getPromItemOf(element);
        if (promItem != null) {
            project = promItem.getProject();
        } else {
            NdInstantiation instantiation = element.getInstantiation();
            if (instantiation instanceof NdPromInstance) {
                project = ((NdPromInstance) instantiation).getProject();
            }
        }
        if (project != null) {
            project.acquireLock();
        }
        // The finally block releases the lock even when construction throws, pairing each acquire
        // with exactly one release.
        try {
            return factory.createDisplayIntrospector(element,context);
        } finally {
            if (project != null) {
                project.releaseLock();
            }
        }
    }
    
    /**
     * Resolves the repository item from four kinds of object, checked in order; anything else,
     * including null, yields null. The NdInstantiationElement branch comes before NdPromInstance,
     * so an object that is both takes the item of its instantiation.
     */
    private static NdPromItem getPromItemOf(Object object) {
        NdPromItem result = null;
        if (object instanceof NdPromItem) {
            result = (NdPromItem) object;
        } else if (object instanceof NdInstantiationElement) {
            NdInstantiationElement instantiationElement = (NdInstantiationElement) object;
            NdInstantiation instantiation = instantiationElement.getInstantiation();
            if (instantiation instanceof NdPromInstance) {
                result = ((NdPromInstance) instantiation).getItem();
            }
        } else if (object instanceof NdPromInstance) {
            result = ((NdPromInstance) object).getItem();
        } else if (object instanceof NdPromItemContent) {
            result = ((NdPromItemContent) object).getItem();
        }

        return result;
    }

    /**
     * Matches by reference, then recurses depth-first through sub-elements, so an element counts
     * as containing itself. A container that is not an instantiation element, or one with no
     * sub-elements, matches only by identity.
     */
    private static boolean containsElement(Object container, Object item) {
        if (container == item) {
            return true;
        } else {
            if ((container instanceof NdInstantiationElement)
                    && (((NdInstantiationElement) container).getElementCount() > 0)) {
                NdInstantiationElement[] subelements = ((NdInstantiationElement) container)
                        .getElements();
                for (int i = 0; i < subelements.length; i++) {
                    if (containsElement(subelements[i], item)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    /**
     * Uses the same project locking as the context variant but calls the factory overload that
     * takes only the element.
     */
    private static NdDisplayIntrospector createLockedDisplayIntrospector(NdInstantiationElement element)
    throws NdTemplateException, NdRomException {
        NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
        NdPromProject project = null;
        NdPromItem promItem = getPromItemOf(element);
        if (promItem != null) {
            project = promItem.getProject();
        } else {
            NdInstantiation instantiation = element.getInstantiation();
            if (instantiation instanceof NdPromInstance) {
                project = ((NdPromInstance) instantiation).getProject();
            }
        }
        if (project != null) {
            project.acquireLock();
        }
        try {
            return factory.createDisplayIntrospector(element);
        } finally {
            if (project != null) {
                project.releaseLock();
            }
        }
    }

}
