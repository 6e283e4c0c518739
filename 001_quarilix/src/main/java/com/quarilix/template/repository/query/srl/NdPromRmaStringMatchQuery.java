/*
 * Searches trees of instantiation elements for text and collects the elements that match. execute
 * picks the elements from the context's target, keeping only the NdInstantiationElement entries of
 * an array target, or else from its instances, and runs searchInstance on each. The walk
 * introspects each element into display elements, tests the string premise against them and
 * descends into instance nodes, list items, tables and applet instances. currentElement is shared
 * across the recursion as the element added on a match: scoped nodes swap it in and restore it
 * afterwards. An element is added to the results at most once.
 */
package com.quarilix.template.repository.query.srl;

import com.quarilix.rma.NdGenericRMASupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdAppletNode;
import com.quarilix.template.introspector.NdDefaultDisplayIntrospectorContext;
import com.quarilix.template.introspector.NdDisplayIntrospectorFactory;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.util.NdLocalizedConstants;

import java.lang.reflect.Array;
import java.util.Vector;

public class NdPromRmaStringMatchQuery extends NdPromAbstractImportableQuery {

    /**
     * The element added to the results when the premise matches; it changes as the walk enters and
     * leaves match scopes.
     */
    private NdInstantiationElement currentElement;
    /**
     * Always a NdRomDisplayElementStringPremise, so the cast in getStringPremise holds.
     */
    private NdRomImportableQueryPremise premise = new NdRomDisplayElementStringPremise();
    /**
     * The element that searchNode resolves node paths against; it stays fixed for one
     * searchInstance call.
     */
    private NdInstantiationElement rootElement;
    private static final String ND_PREFIX = "__ND";
    private static final String CELL_GROUP_NAME = "cell group name";
    private static final String CONDITION_CELL = "condition cell";
    private static final String ACTION_CELL = "action cell";

    /**
     * Must run before a search, because searchNode resolves paths against rootElement and matches
     * are reported against currentElement.
     */
    private void startSearch(NdInstantiationElement element) {
        currentElement = element;
        rootElement = element;
        getStringPremise().reset();
    }

    /**
     * Makes the given element the one reported for matches and returns the
     * previous one so it can be restored afterwards.
     */
    private NdInstantiationElement replaceCurrentElement(NdInstantiationElement element) {
        NdInstantiationElement previous = currentElement;

        currentElement = element;
        // The premise is reset here as in startSearch, so each new reporting scope starts from a
        // freshly reset premise.
        getStringPremise().reset();

        return previous;
    }

    /**
     * A null argument is ignored, so callers that did not swap pass null and currentElement stays
     * as it is.
     */
    private void restoreCurrentElement(NdInstantiationElement element) {
        if (element != null) {
            currentElement = element;
        }
    }

    private NdInstantiationElement getRootElement() {
        return rootElement;
    }

    /**
     * Tells whether matches below the given node are reported against the
     * element itself rather than the enclosing one.
     */
    private boolean isMatchScope(NdAbstractInstanceNode node,
            NdInstantiationElement element) {

        boolean matchScope = false;

        // A missing attribute gives null, which only the fallback check below looks at.
        String samePage = node.getAttribute("samePage");
        boolean selectable = node.isSelectable();

        try {
            // For example, a non-selectable node whose samePage value counts as false gets its own
            // scope, and so does any element with source info, selectable or not.
            matchScope = (NdGenericRMASupport.isValueFalse(samePage) && !selectable)
                    || element.getSourceInfo() != null;
        } catch (NdTemplateException e) {
            // If getSourceInfo throws, the exception is stored and matchScope stays false, so the
            // fallback check below decides.
            storeException(e);
        }

        // Fallback for non-selectable nodes with no samePage attribute: an unvalued element
        // directly inside a list becomes its own scope, so each list entry is reported separately.
        if (!matchScope && !selectable) {
            NdInstantiationElement parent = element.getParent();
            
            matchScope = (samePage == null) &&
                !element.isValued() && parent instanceof NdInstantiationList;
        }

        return matchScope;
    }

    private boolean isManagementProperties(NdInstantiationElement element) {
        NdTemplateElement referenced = element.getReferencedElement();
        String ideName = referenced.getIdeName();

        // Only template parameters whose IDE name is one of these three exact strings are excluded
        // from the search.
        return referenced instanceof NdTemplateParameter && ideName != null
                && (ideName.equals("Management Properties")
                || ideName.equals("Entry Management Properties") || ideName.equals("Instance Management Properties"));
    }

    private void collectByDisplayName(NdInstantiationElement element, String text,
            Vector found) {

        // This is a plain substring test, so "__ND" matches any display name that contains it
        // anywhere.
        if (element.getDisplayName().indexOf(text) != -1) {
            found.addElement(element);
        }

        // Valued elements are leaves here, and only unvalued ones are descended into.
        if (!element.isValued()) {
            NdInstantiationElement[] elements = element.getElements();

            for (int i = 0; i < elements.length; i++) {
                collectByDisplayName(elements[i], text, found);
            }
        }
    }

    private void searchNode(NdAbstractInstanceNode node,
            NdInstantiationElement parentElement, Vector results) {

        // The node path is resolved from the root element, not from parentElement; a null lookup
        // skips the node entirely.
        NdInstantiationElement element = getRootElement().lookup(node.getPath());

        // Skipping the element that produced this node stops the search from going round that
        // element again.
        if (element != null && element != parentElement && !isManagementProperties(element)) {
            NdInstantiationElement previous;

            if (isMatchScope(node, element)) {
                previous = replaceCurrentElement(element);
            } else {
                previous = null;
            }

            // A list node is searched item by item with this element as the parent, and the
            // element itself is not searched again here.
            if (node instanceof NdInstanceListNode) {
                NdInstanceListNode listNode = (NdInstanceListNode) node;
                int size = listNode.getCount();

                for (int i = 0; i < size; i++) {
                    NdAbstractInstanceNode itemNode =
                            listNode.getListItemNode(i);
                    searchNode(itemNode, element, results);
                }
            } else {
                // A table node is first matched as a whole, and then its element is searched like
                // any other.
                if (node instanceof NdTableNode) {
                    NdTableNode tableNode = (NdTableNode) node;
                    searchTable(tableNode, element, results);
                }

                searchElement(element, results);
            }

            restoreCurrentElement(previous);
        }
    }

    private void searchAppletElements(NdInstantiationElement element, Vector results) {
        // The applet element is reported for every match inside it, including text found deep in
        // its subtree.
        NdInstantiationElement previous = replaceCurrentElement(element);
        Vector found = new Vector();

        // Elements that are not NdPromInstance are not searched, but the previous current element
        // is still restored.
        if (element instanceof NdPromInstance) {
            NdPromInstance instance = (NdPromInstance) element;

            // each applet sub type keeps its searchable text under different display names
            if (instance.getSubType() == 11) {
                collectByDisplayName(element, ACTION_CELL, found);
                collectByDisplayName(element, CONDITION_CELL, found);
                collectByDisplayName(element, CELL_GROUP_NAME, found);
            } else {
                if (instance.getSubType() == 12) {
                    collectByDisplayName(element, "__ND_DecTreeNodeIncomingLinkLabelVH", found);

                    collectByDisplayName(element, "__ND_CurrentGroupVH", found);
                    collectByDisplayName(element, "__ND_DecTreeNodeInferredLabelVH", found);
                } else {
                    if (instance.getSubType() == 13) {
                        // Sub type 13 collects every element whose display name contains the
                        // prefix.
                        collectByDisplayName(element, "__ND", found);
                    }
                }
            }

            // Copied into an array because searchElements takes an array and tests the premise on
            // the whole set at once.
            NdInstantiationElement[] array =
                    new NdInstantiationElement[found.size()];
            found.copyInto(array);
            searchElements(array, results);
        }

        restoreCurrentElement(previous);
    }

    private boolean isAppletInstance(NdInstantiationElement element) {
        boolean applet = false;

        if (element instanceof NdPromInstance) {
            NdPromInstance instance = (NdPromInstance) element;

            // Only type 16 with sub type 11, 12 or 13 qualifies, matching the three branches in
            // searchAppletElements.
            if (instance.getType() == 16
                    && (instance.getSubType() == 11
                    || instance.getSubType() == 12
                    || instance.getSubType() == 13)) {
                applet = true;
            }
        }

        return applet;
    }

    private void searchElement(NdInstantiationElement element, Vector results) {
        try {
            Object[] displayElements = introspectElement(element);

            if (element.isList()) {
                searchList((NdInstantiationList) element, displayElements, results);
            } else {
                searchDisplayElements(element, displayElements, results);
            }

        } catch (NdRomQueryException e) {
            storeException(e);
        }
    }

    private void searchTable(NdTableNode node, NdInstantiationElement element,
            Vector results) {

        // The table node is wrapped in a one-item array so the premise can test it like a set of
        // display elements.
        if (premise.containsMatch(new Object[] {
                    node
        }) && !results.contains(currentElement)) {
            results.addElement(currentElement);
        }
    }

    private void searchList(NdInstantiationList list, Object[] displayElements,
            Vector results) throws NdRomQueryException {

        // The list's own display elements are checked first, and then each entry is searched in
        // turn.
        searchDisplayElements(list, displayElements, results);

        NdInstantiationElement[] array = list.getElements();

        for (int i = 0; i < array.length; i++) {
            NdInstantiationElement previous = null;

            // Only when the list's first display element is a non-selectable list node does each
            // entry become the reported element for its own search.
            if (displayElements != null && displayElements.length > 0
                    && displayElements[0] instanceof NdInstanceListNode
                    && !((NdInstanceListNode) displayElements[0]).isSelectable()) {
                previous = replaceCurrentElement(array[i]);
            }

            searchElement(array[i], results);

            restoreCurrentElement(previous);
        }
    }

    private Object[] introspectElement(NdInstantiationElement element)
            throws NdRomQueryException {

        try {
            NdDisplayIntrospectorFactory factory =
                    new NdDisplayIntrospectorFactory();
            NdDefaultDisplayIntrospectorContext introspectorContext =
                    new NdDefaultDisplayIntrospectorContext(3);

            return factory.createDisplayIntrospector(element, introspectorContext)
                    .getDisplayElements();
        } catch (Exception e) {
            // Any failure, checked or unchecked, is wrapped so that searchElement can store it.
            throw new NdRomQueryException(e);
        }
    }

    private void searchDisplayElements(NdInstantiationElement element, Object[] displayElements,
            Vector results) throws NdRomQueryException {

        // The premise sees the whole array, so a match anywhere in it reports currentElement once,
        // not the individual display element.
        if (premise.containsMatch(displayElements) && !results.contains(currentElement)) {
            results.addElement(currentElement);
        }

        for (int i = 0; i < displayElements.length; i++) {
            Object displayElement = displayElements[i];

            if (displayElement instanceof NdAbstractInstanceNode) {
                searchNode((NdAbstractInstanceNode) displayElement, element, results);
            } else if (displayElement instanceof NdAppletNode && isAppletInstance(element)) {
                searchAppletElements(element, results);
            }
        }
    }

    private void searchElements(NdInstantiationElement[] elements, Vector results) {
        try {
            // The premise is tested on each level of siblings, and the walk then recurses into
            // unvalued children.
            if (premise.containsMatch(elements) && !results.contains(currentElement)) {
                results.addElement(currentElement);
            }

            for (int i = 0; i < elements.length; i++) {
                NdInstantiationElement element = elements[i];

                if (!element.isValued()) {
                    searchElements(element.getElements(), results);
                }
            }
        } catch (Exception e) {
            // Exceptions here are only traced and never reach storeException.
            NdPromInternalQueryUtil.verboseDbgTrace(e);
        }
    }

    private NdInstantiationElement[] toElementArray(Object target) {
        Vector vector = new Vector();

        // A non-array target yields an empty array, so execute then searches nothing.
        if (target.getClass().isArray()) {
            int size = Array.getLength(target);

            for (int i = 0; i < size; i++) {
                Object item = Array.get(target, i);

                if (item instanceof NdInstantiationElement) {
                    vector.addElement(item);
                }
            }
        }

        NdInstantiationElement[] elements =
                new NdInstantiationElement[vector.size()];
        vector.copyInto(elements);

        return elements;
    }

    /**
     * The setters and getters below all act on this premise, so search strings and the operator
     * must be set before execute runs.
     */
    protected NdRomDisplayElementStringPremise getStringPremise() {
        return (NdRomDisplayElementStringPremise) premise;
    }

    public void setOperator(String operator) {
        getStringPremise().setOperator(operator);
    }

    public String getOperator() {
        return getStringPremise().getOperator();
    }

    public void setFullSearchString(String searchString) {
        getStringPremise().setFullSearchString(searchString);
    }

    public String getFullSearchString() {
        return getStringPremise().getFullSearchString();
    }

    public void setSearchString(int index, String searchString) {
        getStringPremise().setSearchString(index, searchString);
    }

    public void setSearchString(String[] searchStrings) {
        getStringPremise().setSearchString(searchStrings);
    }

    public String getSearchString(int index) {
        return getStringPremise().getSearchString(index);
    }

    public String[] getSearchString() {
        return getStringPremise().getSearchString();
    }

    /**
     * Callable on its own, with results appended to the given vector; elements already in it are
     * not added again.
     */
    public void searchInstance(NdInstantiationElement element,
            Vector results) {

        startSearch(element);
        searchElement(element, results);
    }

    public Object[] execute(NdRomQueryContext context) {
        Object[] array = new Object[0];

        // Any other context type returns the empty array without searching.
        if (context instanceof NdPromQueryContext) {
            setCurrentContext((NdPromQueryContext) context);

            Vector vector = new Vector();

            try {
                Object target = getCurrentContext().getTarget();
                NdInstantiationElement[] elements;

                if (target != null) {
                    elements = toElementArray(target);
                } else {
                    elements = getCurrentContext().getInstances();
                }

                for (int i = 0; i < elements.length; i++) {
                    searchInstance(elements[i], vector);
                }
            } catch (NdRomQueryException e) {
                storeException(e);                
            } catch (Exception e) {
                storeException(new NdRomQueryException(e));
            } finally {
                array = new Object[vector.size()];

                vector.copyInto(array);
                setCurrentContext(null);
            }
        }

        return array;
    }

    public String toString() {
        // The class name and the premise's text, joined by a localized colon.
        return getClass().getName() + NdLocalizedConstants.getColon()
                + premise.toString();
    }
}
