package com.quarilix.template.engine;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * List-based instantiation type.
 *
 * <p>
 * It maintains a list of scalar or structured instantiation nodes.
 * </p>
 * 
 * <p>
 * To control the number of elements in the list, you should use the addElement, insertElementAt
 * and removeChild methods, since they send structure change notifications.
 * </p>
 */
public class NdInstantiationList
    extends NdInstantiationElement {

    /**
     * Selection path list iterator implementation.
     */
    private class ListElementIterator
        implements NdInstantiationNodeIterator, Cloneable {
        private boolean active;
        private int index;
        private boolean pinned;

        ListElementIterator() {
            index = 0;
            pinned = false;
            active = true;
        }

        /**
         * Gets the iterated object.
         * 
         * @return Reference to this list.
         */
        public Object getIteratedObject() {
            return NdInstantiationList.this;
        }

        /**
         * Gets the current element in the iterator.
         * 
         * @return Reference to the current element falling within the iteration.
         */
        public NdInstantiationElement getInstantiationElement() {
            return NdInstantiationList.this;
        }

        /**
         * Gets the path of the current element.
         * 
         * @return The path of the current element.
         */
        public String getPath() {
            // Valid only while hasMoreChildren is true; past the end, Vector.elementAt throws
            // ArrayIndexOutOfBoundsException.
            return NdInstantiationList.this.getElement(index).getPath();
        }

        /**
         * Moves to the next element in the list; a pinned iterator stops after this move.
         */
        public void nextChild() {
            // The index still advances when pinned, but iteration then stops, so pinning before
            // the first move yields only the current element.
            ++index;
            if (pinned) {
                active = false;
            }
        }

        /**
         * Indicates whether any more children can appear in the path.
         * 
         * @return True, unless the end of the list has been reached or the iterator was pinned.
         */
        public boolean hasMoreChildren() {
            // The size is read on every call, so elements added or removed during iteration change
            // where it stops.
            if (active && (index < elements.size())) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Pins the path selection being accessed in this iterator.
         */
        public void pin() {
            pinned = true;
        }

        /**
         * Clones the current selection path iterator.
         */
        public Object clone() {
            try {
                // The clone copies index, pinned and active, and so continues on its own from the
                // same position over the same list.
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new NdTemplateRuntimeException(
                    NdStrings.formatOne("CouldNotClone", getClass().getName()));
            }
        }

        /**
         * Looks up a path relative to the current element.
         * 
         * @param path
         *      The path to look up.
         */
        public NdInstantiationNodeIterator lookup(String path)
            throws NdTemplateException {
            // The path is resolved relative to the current element, not to the list.
            NdInstantiationElement i = getElement(index);

            NdInstantiationNodeIterator it = i.getPathIterator(path);

            return it;
        }

        /**
         * Gets the template referenced by the current node.
         * 
         * @return The template represented by the current node (through the reference and resolver
         *         inside of the instantiation object model instance).
         */
        public NdTemplate getTemplate()
            throws NdTemplateException {
            return getElement(index).dereference().getTemplate();
        }

        /**
         * Returns whether the node being iterated is pointing to is a list.
         * 
         * @return true, as the element in this iteration space is a list element.
         */
        public boolean isList() {
            return true;
        }

        /**
         * Indicates whether the given iterator iterates over the same object as this one.
         * 
         * @param i
         *      Reference to the iterator to compare.
         */
        public boolean matchesLoop(NdInstantiationNodeIterator i) {
            // Compares the iterated list by identity, not the position: two iterators over the
            // same list at different indexes still match.
            if (getIteratedObject() != i.getIteratedObject()) {
                return false;
            }
            return true;
        }

        /**
         * Gets the backing iterator for a specified template, searching up the current ancestry.
         * 
         * @param template
         *      Reference to the <code>NdTemplate</code> node to match in the ancestory of the
         *      model we're looking at.
         */
        public NdInstantiationNodeIterator findMatchingIterator(NdTemplate template)
            throws NdTemplateException {
            NdInstantiationNodeIterator matching = null;

            NdInstantiationElement e = NdInstantiationList.this;

            // The search starts at the list itself, not at the current element. Templates are
            // compared by identity, and null is returned if no ancestor matches.
            while ((e != null) && (e.getTemplate() != template)) {
                e = e.getParent();
            }

            if (e != null) {
                matching = e.getNodeIterator();
            }

            return matching;
        }

        /**
         * Generates a new <code>NdContentElement</code> for the model we're looking at.
         * 
         * @param ruleName
         *      The rule being applied to the returned content tree.
         * @return Reference to the newly created content node
         */
        public NdContentElement generateContent(String ruleName, boolean autoGenerateLabels)
            throws NdTemplateException {
            NdInstantiationElement i = getElement(index);

            // Uses the element's own template, unlike getTemplate, which dereferences first.
            return i.getTemplate().createContentElement(ruleName, i, autoGenerateLabels);
        }
    }

    /**
     * Flag indicating whether the list represents selections rather than a parameter list.
     */
    private boolean selection;

    /**
     * Mutable list of elements. Can be added to or removed from.
     */
    private Vector elements;

    /**
     * Creates an instance of a list that has no children.
     * 
     * @param reference
     *      The name of the parameter list or selection list that this node will reference.
     * @param selection
     *      Indicates whether the list represents selections or parameter list collections.
     */
    public NdInstantiationList(NdName reference, boolean selection) {
        super(reference);
        this.selection = selection;
        // A new list starts empty; elements are attached later through addElement, insertElementAt
        // or setElementAt.
        this.elements = new Vector();
    }

    /**
     * Gets information on whether the list is a selection list type.
     * 
     * @return true if the list represents selector-derived values, otherwise false.
     */
    public boolean isSelection() {
        return selection;
    }

    /**
     * Indicates that the instantiation node points to a list of values.
     * 
     * @return Always true -- list always references list type.
     */
    public boolean isList() {
        return true;
    }

    /**
     * Always indicates that list is not a representation of an instantiation.
     * 
     * @return Always false.
     */
    public boolean isInstantiation() {
        return false;
    }

    /**
     * Allows for conversion from a selection list to a parameter list or vice versa.
     * 
     * @param b
     *      true if the list is a selection type, false if it is a parameter type.
     */
    void setSelection(boolean b) {
        selection = b;
    }

    /**
     * Indicates whether this instantiation value is a value for a parameter of type
     * <code>NdValuedTemplateParameter</code>.
     * 
     * @return Always false, since this is a list type.
     */
    public boolean isValued() {
        return false;
    }

    /**
     * Specifies a description of the type of node this represents.
     * 
     * @return A description of the type of node the list represents in the instantiation tree.
     */
    public String getNodeDescription() {
        return NdStrings.getString("ListNode");
    }

    /**
     * Indicates that this node does not reference a template.
     * 
     * @return false
     */
    public boolean referencesTemplate() {
        return false;
    }

    /**
     * Indicates that a list has a specified list of items that it can hold.
     * 
     * @return true if the template that is referenced by this list has a specific list of allowed
     *         values specified on the provider it references.
     */
    public boolean isValueConstrainedByList() {
        try {
            NdTemplate template = getTemplate();
            if (template.isValued()) {
                NdTemplateValueProvider provider =
                    ((NdValuedTemplate) template).peekProvider();
                // The result is computed before the finally block releases the provider. Release
                // happens only when peekProvider returned one.
                try {
                    return (provider instanceof NdConstrainedListProvider);
                }
                finally {
                    if (provider != null) {
                        ((NdValuedTemplate) template).releaseProvider();
                    }
                }
            }
            return false;
        }
        catch (NdTemplateException te) {
            // Checked template errors are rethrown unchecked, carrying this node.
            throw new NdInstantiationRuntimeException(te, this);
        }
        catch (ClassCastException cce) {
            // Raised when a valued template is not an NdValuedTemplate.
            throw new NdInstantiationRuntimeException(cce, this);
        }
    }

    /**
     * Adds the specified <code>NdInstantiationElement</code> child node to the instantiation
     * tree at the end of the list of instantiations present.
     * 
     * @param instantiation
     *      The new instantiation object node to make a child of the list.
     */
    public void addElement(NdInstantiationElement instantiation) {
        try {
            // The cast admits only scalar or structured instances, so nested lists are rejected
            // before anything is added. Steps run in order: add, set parent, notify.
            elements.addElement((NdInstantiationInstance) instantiation);
            instantiation.setParent(this);
            fireStructureChanged(instantiation, null);
        }
        catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(
                e,
                NdStrings.formatTwo(
                    "CannotAddChildToInstantiationList",
                    instantiation.getPath(),
                    getPath()),
                this);
        }
        catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Inserts the specified <code>NdInstantiationElement</code> child node to the instantiation
     * tree before the specified index in the list of instantiations present.
     * 
     * @param instantiation
     *      The new instantiation object node to make a child of the list.
     * @param index
     *      The index of the instantiation object node to insert the new node before.
     */
    public void insertElementAt(NdInstantiationElement instantiation, int index) {
        try {
            // An index outside 0..size is not caught here and propagates from
            // Vector.insertElementAt.
            elements.insertElementAt((NdInstantiationInstance) instantiation, index);
            instantiation.setParent(this);
            fireStructureChanged(instantiation, null);
        }
        catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(
                NdStrings.formatTwo(
                    "CannotAddChildToInstantiationList",
                    instantiation.getPath(),
                    getPath()),
                this);
        }
        catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Removes all instantiation children from the list.
     */
    /*
     * NOTE: iterates over a copy of the element vector, because detaching a node removes it from
     * the vector being traversed.
     */
    public void removeAll() {
        // The instantiation is looked up once, before any node is removed. A single event with
        // both arguments null is fired after all removals.
        NdInstantiation instantiation = getInstantiation();
        Vector iteratedVector = (Vector) elements.clone();
        int size = iteratedVector.size();
        for (int _i = 0; _i < size; _i++) {
            NdInstantiationElement node =
                (NdInstantiationElement) iteratedVector.elementAt(_i);
            // Every node is unregistered, but detachElement removes it only if its parent is still
            // this list.
            instantiation.unregisterElement(node, true);
            detachElement(node);
        }
        try {
            fireStructureChanged(null, null);
        }
        catch (NdInstantiationException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Removes an <code>NdInstantiationElement</code> from the list, without decoupling any child
     * nodes.
     * 
     * @param node
     *      The instantiation node to remove from the list.
     */
    private boolean detachElement(NdInstantiationElement node) {
        boolean result = false;
        // Nodes parented elsewhere are left in the vector and false is returned.
        if (node.getParent() == this) {
            result = (elements.removeElement(node));
        }
        return result;
    }

    /**
     * Determines where in the instantiation list the specified element can be found, starting at
     * the beginning and moving forward.
     */
    int indexOfElement(NdInstantiationElement e) {
        // Matches by identity, unlike Vector.indexOf, which uses equals; returns -1 when absent.
        int size = elements.size();
        for (int _i = 0; _i < size; _i++) {
            if (elements.elementAt(_i) == e) {
                return _i;
            }
        }
        return -1;
    }

    /**
     * Sets a value for the given index in the list.
     * 
     * @param e
     *      The instantiation object to insert at the specified index.
     * @param index
     *      The index in the list to replace as a result of the <code>setElementAt</code> call. The
     *      list is grown to encompass the index value before the replacement is done.
     */
    void setElementAt(NdInstantiationElement e, int index) {
        // Growing fills the gap with nulls. With size 2 and index 4, the size becomes 5, slots 2
        // and 3 stay null, and oldNode is null.
        if (index > elements.size() - 1) {
            elements.setSize(index + 1);
        }
        NdInstantiationElement oldNode = (NdInstantiationElement) elements.elementAt(index);
        elements.setElementAt(e, index);
        e.setParent(this);
        try {
            fireStructureChanged(e, oldNode);
        }
        catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Implements <code>NdInstantiationElement</code>.
     */
    public boolean removeChild(NdInstantiationElement instantiation) {
        try {
            // Removal uses equals. The event fires even when nothing was removed, and the removed
            // node's parent is left as it was.
            boolean result = elements.removeElement(instantiation);
            fireStructureChanged(null, instantiation);

            return result;
        }
        catch (NdInstantiationException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Implements <code> NdInstantiationElement</code>.
     */
    void replaceChild(NdInstantiationElement original, NdInstantiationElement newChild) {
        try {
            int size = elements.size();
            // Matches by identity; if the original is absent, nothing changes and no event fires.
            for (int _i = 0; _i < size; _i++) {
                if (original == elements.elementAt(_i)) {

                    elements.setElementAt(newChild, _i);
                    newChild.setParent(this);
                    fireStructureChanged(newChild, original);
                    return;
                }
            }
        }
        catch (NdInstantiationException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Retrieves the list of allowed replacement values for any element currently attached to this
     * list, by discriminating on the list of allowed values on the template and eliminating values
     * already in use.
     * 
     * @return Array containing tag values of allowed replacements for any element currently
     *         attached to this list.
     */
    public String[] getUnselectedInstantiationValues() {
        String[] all = getAllowedInstantiationValues();

        // With an empty list or no constraining provider, the full allowed set is returned.
        if ((elements.size() == 0) || !isValueConstrainedByList()) {
            String[] temp = all;
            return temp;
        }
        else {
            boolean valued =
                ((NdInstantiationInstance) elements.elementAt(0)).isValued();

            // Every allowed value starts as TRUE and values in use flip to FALSE. Names not in the
            // allowed set are ignored, so they never add entries. For example, allowed {a, b, c}
            // with b in use gives {a, c}, keeping the allowed order.
            Hashtable h = new Hashtable(101, 1.0f);
            for (int _i = 0; _i < all.length; _i++) {
                h.put(all[_i], Boolean.TRUE);
            }

            for (Enumeration _en = elements.elements(); _en.hasMoreElements();) {
                NdInstantiationInstance instantiation =
                    (NdInstantiationInstance) _en.nextElement();
                String name = null;
                if (valued) {
                    name = ((NdValuedInstance) instantiation).getValue();
                }
                else {
                    name = ((NdStructuredInstance) instantiation).getReference().getSerializedName();
                }

                if ((name != null) && (h.get(name) != null)) {
                    h.put(name, Boolean.FALSE);
                }
            }

            Vector rem = new Vector(all.length);
            for (int _i = 0; _i < all.length; _i++) {
                // The identity test works because only the Boolean.TRUE and Boolean.FALSE
                // constants are ever stored.
                if (h.get(all[_i]) == Boolean.TRUE) {
                    rem.addElement(all[_i]);
                }
            }

            all = new String[rem.size()];
            rem.copyInto(all);
            return all;
        }
    }

    /**
     * Retrieves the list of allowed replacement Display values for any element currently attached
     * to this list, by discriminating on the list of allowed values on the template and eliminating
     * values already in use.
     * 
     * @return Array populated with unused display values to which elements of the list can be
     *         mapped.
     */
    public Object[] getUnselectedDisplayValues() {
        String[] names = getUnselectedInstantiationValues();
        // The array is typed by the template only when there is something to convert.
        if (names.length == 0) {
            return new Object[0];
        }
        else {
            try {
                NdValuedTemplate template =
                    ((NdValuedTemplate) getTemplate());

                Object[] values;
                // For any value type other than 1, the array uses the provider's display type so
                // callers can cast it; type 1 gets a String array.
                if (template.getValueTypeFor(this) != 1) {
                    values =
                        (Object[]) Array.newInstance(
                            template.getProviderTypeInfo().getDisplayType(),
                            names.length);
                }
                else {
                    values = new String[names.length];
                }

                for (int _i = 0; _i < names.length; _i++) {
                    values[_i] = template.convertToDisplayValue(this, names[_i]);
                }

                return values;
            }
            catch (NdTemplateException e) {
                throw new NdInvalidValuesRuntimeException(
                    e,
                    NdStrings.formatOne("ErrorGettingAllowedDisplayValues", getPath()),
                    this);
            }
        }
    }

    /**
     * Retrieves the list of allowed replacement Java values for any element currently attached to
     * this list, by discriminating on the list of allowed values on the template and eliminating
     * values already in use.
     * 
     * @return An array populated with unused Java values to which elements of the list can be
     *         mapped.
     */
    public Object[] getUnselectedJavaValues() {
        String[] names = getUnselectedInstantiationValues();
        if (names.length == 0) {
            return new Object[0];
        }
        else {
            try {
                NdValuedTemplate template =
                    ((NdValuedTemplate) getTemplate());

                Object[] values;
                // Same array typing rule as for display values, using the provider's Java type.
                if (template.getValueTypeFor(this) != 1) {
                    values =
                        (Object[]) Array.newInstance(
                            template.getProviderTypeInfo().getJavaType(),
                            names.length);
                }
                else {
                    values = new String[names.length];
                }

                for (int _i = 0; _i < names.length; _i++) {
                    values[_i] = template.convertToJavaObject(this, names[_i]);
                }

                return values;
            }
            catch (NdTemplateException e) {
                throw new NdInvalidValuesRuntimeException(
                    e,
                    NdStrings.formatOne("ErrorGettingAllowedJavaValues", getPath()),
                    this);
            }
        }
    }

    /**
     * Retrieves the instantiated elements below the given list node.
     * 
     * @return an array of child <code>NdInstantiationElement</code> elements.
     */
    public NdInstantiationElement[] getElements() {
        // Returns a copy, so changing the array does not change the list.
        NdInstantiationElement[] nodes = new NdInstantiationElement[elements.size()];
        elements.copyInto(nodes);
        return nodes;
    }

    /**
     * Retrieves an instantiation element at a given index in the list.
     * 
     * @param index
     *      The index of the <code>NdInstantiationElement</code> to retrieve.
     * @return  the <code>NdInstantiationElement</code> at the specified index.
     */
    public NdInstantiationElement getElement(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside the list, and returns null
        // for slots left empty by setElementAt growth.
        return (NdInstantiationElement) elements.elementAt(index);
    }

    /**
     * Retrieves the valued elements of the list whose value equals the given value.
     * 
     * @return Array populated with the matching elements.
     */
    public NdValuedInstance[] getElementsContainingValue(String value) {
        int size = elements.size();
        Vector matches = new Vector(size);
        
        NdInstantiationElement element;
        for (int _i = 0; _i < size; _i++) {
            element = (NdInstantiationElement) elements.elementAt(_i);
            // Non-valued elements are skipped. The comparison is String.equals on the element's
            // value, so case matters.
            if ((element.isValued()) && ((NdValuedInstance) element).getValue().equals(value)) {
                matches.addElement(element);
            }
        }
        
        NdValuedInstance[] result = new NdValuedInstance[matches.size()];
        matches.copyInto(result);
        
        return result;
    }
    
    /**
     * Retrieves the number of elements in the list.
     * 
     * @return The number of elements currently instantiated in the list.
     */
    public int getElementCount() {
        return elements.size();
    }

    /**
     * Retrieves the minimum length the list is required to be.
     * 
     * @return The minimum required length operation for list.
     */
    public int getMinimum() {
        try {
            /* Look up the params/selections that are attached to the list */
            NdTemplateParameterList dref = (NdTemplateParameterList)dereference();
            return dref.getMinimum();
        }
        catch (ClassCastException ce) {
            throw new NdInstantiationRuntimeException(ce, this);
        }
    }

    /**
     * Retrieves the maximum length the list is required to be.
     * 
     * @return The maximum required length operation for list.
     */
    public int getMaximum() {
        try {
            /* Look up the params/selections that are attached to the list */
            NdTemplateParameterList dref = (NdTemplateParameterList)dereference();
            return dref.getMaximum();
        }
        catch (ClassCastException ce) {
            throw new NdInstantiationRuntimeException(ce, this);
        }
    }

    /**
     * Indicates whether the list has no maximum length.
     * 
     * @return True, unless the list is constrained to a longest possible list length, otherwise
     *         false.
     */
    public boolean hasUnlimitedMaximum() {
        try {
            /* Look up the params/selections that are attached to the list */
            NdTemplateParameterList dref = (NdTemplateParameterList)dereference();
            return dref.hasUnlimitedMaximum();
        }
        catch (ClassCastException ce) {
            throw new NdInstantiationRuntimeException(ce, this);
        }
    }

    /**
     * Adds the name of the list reference to the path.
     * 
     * @param path
     *      Reference to a path to prepend to.
     */
    NdInstantiationElement appendPathSegment(StringBuffer path) {
        // Elements of the list skip over it and write "ref[i]" themselves, so this runs only when
        // a path walk starts at the list.
        path.insert(0, getReference());
        return getParent();
    }

    /**
     * Puts an instantiated list in place of us. Used for instantiating lists contained in
     * templates.
     * 
     * @param node
     *      Reference to an instantiation element that is itself a list node.
     * @throws NdTemplateException
     *      Signals for a range of initial attachment problems.
     */
    void attachInstantiatedElement(NdInstantiationElement node)
        throws NdTemplateException {
        // The checks run before anything is cloned or replaced, so a rejected node leaves the tree
        // unchanged.
        boolean thisIsList = node.isList();

        if (!thisIsList) {
            throw new NdTemplateException(
                NdStrings.formatThree(
                    "CannotReplaceListWithNonList",
                    getPath(),
                    node.getNodeDescription(),
                    node.getPath()));
        }

        NdTemplate thisParent = getTemplate();
        NdTemplate thatParent = node.getTemplate();

        boolean thisIsValue = thisParent.isValued();
        boolean nodeIsValue = thatParent.isValued();

        boolean thisIsValueNode = thisParent.isValuedFor(this);
        boolean nodeIsValueNode = thatParent.isValuedFor(node);

        // Two valued lists must both hold values or both hold templates, and value lists must
        // share the same template. Otherwise, neither may be valued and both must share one
        // template.
        if (thisIsValue && nodeIsValue) {
            if (thisIsValueNode && nodeIsValueNode) {
                if (thisParent != thatParent) {
                    throw new NdTemplateException(
                        NdStrings.formatTwo("IncompatibleTemplateLists", getPath(), node.getPath()));
                }
            }
            else if (thisIsValueNode) {
                throw new NdTemplateException(
                    NdStrings.formatTwo("CannotReplaceTemplateListWithValueList", getPath(), node.getPath()));
            }
            else if (nodeIsValueNode) {
                throw new NdTemplateException(
                    NdStrings.formatTwo("CannotReplaceValueListWithTemplateList", getPath(), node.getPath()));
            }
        }
        else if ((thisIsValue || nodeIsValue) || (thisParent != thatParent)) {
            throw new NdTemplateException(
                NdStrings.formatTwo("IncompatibleListTypes", getPath(), node.getPath()));
        }
        
        // The clone, not the given node, takes this list's place; it inherits this list's
        // reference and template element.
        NdInstantiationList cloned = (NdInstantiationList) node.clone();
        cloned.setReference(getReference());
        cloned.setTemplateElement(getReferencedElement());
        
        // A template list under a valued template has each element renamed to this parameter's
        // reference and re-pointed at this template, marked as a template reference.
        if (thisIsValue && !thisIsValueNode) {
            try {
                NdName newName = ((NdTemplateParameter) dereference()).getReference();
                int elementCount = cloned.getElementCount();
                NdInstantiationInstance arg;
                for (int _i = 0; _i < elementCount; _i ++) {
                    arg = (NdInstantiationInstance)cloned.getElement(_i);
                    arg.setReference(newName);
                    arg.setTemplateElement(thisParent);
                    arg.setTemplateReference(true);
                }
            }
            catch (ClassCastException e) {
                throw new NdTemplateException(NdStrings.formatOne("ListDoesNotReferenceParam", getPath()));
            }
        }
        
        // Replacement is done last, after every check and rename has succeeded.
        getParent().replaceChild(this, cloned);
    }

    /**
     * Clones the <code>NdInstantiationList</code> and all of its elements from this hierarchy
     * point on down, copying their values along the way.
     */
    public Object clone() {
        NdInstantiationList l = (NdInstantiationList) super.clone();
        int size = elements.size();
        // A new Vector is assigned before adding, so the copies never go into the source's vector.
        l.elements = new Vector(size);
        for (int _i = 0; _i < size; _i++) {
            // addElement sets each copy's parent to the clone and fires a structure event on the
            // clone.
            l.addElement(
                (NdInstantiationElement) ((NdInstantiationElement) elements.elementAt(_i)).clone());
        }
        return l;
    }

    /**
     * Implements <code>NdInstantiationElement</code>.
     */
    public void accept(NdInstantiationVisitor visitor)
        throws NdInstantiationException {
        visitor.visit(this);
    }

    /**
     * Gets a node iterator for the model hierarchy starting at this node.
     */
    NdInstantiationNodeIterator getNodeIterator() {
        // Each call returns a new, unpinned iterator at index 0.
        return new ListElementIterator();
    }

}
