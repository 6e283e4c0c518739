package com.quarilix.template.engine;

/**
 * Abstract class that is a parent class of the leaf instance objects, namely scalar instantiations
 * and structured instantiations.
 */
public abstract class NdInstantiationInstance
    extends NdInstantiationElement {

	/**
	 * Identifies whether this instantiation is dependent upon the instantiation of a template.
	 */
    private boolean referencesTemplate;

    /**
     * Node iterator identifying a single instantiation.
     */
    private class SingleElementIterator
        implements NdInstantiationNodeIterator, Cloneable {
        /**
         * A single element yields exactly one child: hasMoreChildren is true until the first
         * nextChild call, then stays false.
         */
        private boolean advanced = false;

        /**
         * Gets the object being iterated across.
         */
        public Object getIteratedObject() {
            return NdInstantiationInstance.this;
        }

        /**
         * Gets the current element.
         */
        public NdInstantiationElement getInstantiationElement() {
            return NdInstantiationInstance.this;
        }

        /**
         * Gets the path of the current element.
         */
        public String getPath() {
            return NdInstantiationInstance.this.getPath();
        }

        /**
         * Advances to the next child in the iteration space.
         */
        public void nextChild() {
            advanced = true;
        }

        /**
         * Indicates whether the iterator has more children that will be processed.
         */
        public boolean hasMoreChildren() {
            if (advanced) {
                return false;
            }
            return true;
        }

        /**
         * Pinning has no effect on a single element.
         */
        public void pin() {
        }

        /**
         * Attempts to clone this iterator.
         */
        public Object clone() {
            try {
                // The copy keeps its own advanced flag and still refers to the same instance, so a
                // clone taken before advancing can still report its one child.
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new NdTemplateRuntimeException(
                    NdStrings.formatOne("CouldNotClone", getClass().getName()));
            }
        }

        /**
         * Gets an iterator for a node inside the current model.
         */
        public NdInstantiationNodeIterator lookup(String path)
            throws NdTemplateException {
            return getPathIterator(path);
        }

        /**
         * Gets the template of the current node.
         */
        public NdTemplate getTemplate()
            throws NdTemplateException {
            // The template comes from the dereferenced element, not from this node's own
            // getTemplate.
            return NdInstantiationInstance.this.dereference().getTemplate();
        }

        /**
         * Returns whether the node being iterated is pointing to is a list.
         *
         * @return Always returns false, as we do not point to a list.
         */
        public boolean isList() {
            return false;
        }

        /**
         * A single element never forms a loop, so it matches no other iterator, not even one over
         * the same node.
         */
        public boolean matchesLoop(NdInstantiationNodeIterator i) {
            return false;
        }

        /**
         * Gets the backing iterator for a specified template, searching up the current ancestry.
         */
        public NdInstantiationNodeIterator findMatchingIterator(
            NdTemplate template)
            throws NdTemplateException {
            NdInstantiationNodeIterator matching = null;
            NdInstantiationElement e = NdInstantiationInstance.this;

            // Walks from this node up through its parents, comparing templates by identity; if no
            // ancestor has the template, null is returned.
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
         * @param ruleName  the rule being applied to the returned content tree.
         */
        public NdContentElement generateContent(String ruleName, boolean autoGenerateLabels)
            throws NdTemplateException {
            // The content is built for the enclosing instance, using the dereferenced template
            // from getTemplate.
            return getTemplate().createContentElement(ruleName, NdInstantiationInstance.this,
                autoGenerateLabels);
        }
    }

    /**
     * Creates a new instance of this type of instantiation.
     *
     * @param reference     The reference name that will appear on the instantiation node.
     * @param templateref   Indicates whether the instantiation is an instantiated template.
     */
    public NdInstantiationInstance(NdName reference, boolean templateref) {
        super(reference);
        referencesTemplate = templateref;
    }

    /**
     * Determines whether the instantiation represents a template instance.
     *
     * @return  true if this instantiation refers to a template instance,
     *          false if it refers to a parameter instance.
     */
    public boolean referencesTemplate() {
        return referencesTemplate;
    }

    /**
     * Sets whether this instantiation refers to a template instance.
     */
    void setTemplateReference(boolean b) {
        referencesTemplate = b;
    }

    /**
     * Indicates that the instantiation is not a list type.
     *
     * @return      true if this instantiation repesents a list type, otherwise false.
     */
    public boolean isList() {
        return false;
    }

    /**
     * Indicates whether this node is directly handling an instantiation.
     *
     * @return  true if the <code>NdInstantiationElement</code> represents an instantiation,
     *          otherwise false.
     */
    public boolean isInstantiation() {
        return false;
    }

    /**
     * Prepends the segment of this <code>NdInstantiationElement</code> to a path and returns the
     * ancestor that continues the path.
     *
     * @param path  contains a path to prepend to.
     */
    NdInstantiationElement appendPathSegment(StringBuffer path) {
        // Paths are built right to left: this segment goes to the front and the returned ancestor
        // adds the next one.
        NdInstantiationElement next = getParent();

        if (next instanceof NdInstantiation) {
            try {
                // A failed reference lookup writes placeholder text instead, so building a path
                // for an error message cannot itself fail.
                path.insert(0, getReference());
            }
            catch (NdTemplateRuntimeException re) {
                path.insert(0, NdStrings.getString("RepositoryError"));
            }
        }
        else if (next instanceof NdStructuredInstance) {
            try {
                path.insert(0, getReference());
            }
            catch (NdTemplateRuntimeException re) {
                path.insert(0, NdStrings.getString("RepositoryError"));
            }
        }
        else if (next instanceof NdInstantiationList) {
            NdInstantiationList list = (NdInstantiationList) next;

            // The list is skipped in the walk because this segment already carries the list's
            // reference, e.g. "items[2]".
            next = list.getParent();

            try {
                // If this element is not found in the list, the index stays 0.
                int j = 0;
                NdInstantiationElement[] elements = list.getElements();

                for (int i = 0; i < elements.length; i++) {
                    if (elements[i] == this) {
                        j = i;
                        break;
                    }
                }

                boolean thisIsValue = this.getReferencedElement().getTemplate()
                                          .isValued();
                boolean listIsValue = list.getReferencedElement().getTemplate()
                                          .isValued();

                // A valued list holding a non-valued element also records the element's reference,
                // e.g. "items[2:ref]" instead of "items[2]".
                if (listIsValue && !thisIsValue) {
                    path.insert(0,
                        list.getReference() + "[" + j + ":" + getReference() +
                        "]");
                }
                else {
                    path.insert(0, list.getReference() + "[" + j + "]");
                }
            }
            catch (NullPointerException e) {
                path.insert(0, NdStrings.getString("IllegalTemplateModel"));
            }
            catch (NdTemplateException e) {
                path.insert(0, NdStrings.getString("IllegalTemplateModel"));
            }
        }
        else {
            // A null parent also lands here, so null is returned to the caller.
            path.insert(0, NdStrings.getString("IllegalObjectModel"));
        }

        return next;
    }

    /**
     * Generates a node iterator over the model pointed to by this node.
     *
     * @return  a node iterator over this model space.
     */
    NdInstantiationNodeIterator getNodeIterator() {
        // Each call returns a new iterator that has not yet advanced.
        return new SingleElementIterator();
    }
}
