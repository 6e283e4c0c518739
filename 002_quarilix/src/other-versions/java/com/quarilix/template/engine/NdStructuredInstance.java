package com.quarilix.template.engine;

import java.util.Vector;

/**
 * The structured instance.
 */
public class NdStructuredInstance extends NdInstantiationInstance {

    /**
     * Creates a new structured instance.
     * @param name the name of structure.
     * @param isNamed the flag passed on to the superclass.
     */
    public NdStructuredInstance(NdName name, boolean isNamed) {
        super(name, isNamed);
    }

    /**
     * The child elements.
     */
    private Vector elements = new Vector();

    /**
     * Determines whether the node is valued. Returns false.
     */
    public boolean isValued() {
        return false;
    }

    /**
     * Returns a generic description of the value instance.
     * @see com.quarilix.template.engine.NdInstantiationInstance
     */
    public String getNodeDescription() {
        return NdStrings.getString("StructuredNode");
    }

    /**
     * Returns the allowed instantiation values.
     */
    public String[] getAllowedInstantiationValues() {
        return new String[0]; // structured nodes support no value templates
    }

    /**
     * Determines whether the node can accept the named value template.
     * Returns false.
     */
    public boolean isAllowedValueTemplateName() {
        return false;
    }

    /**
     * Adds an element at the end of the child list.
     * @param element the element to add.
     */
    public void addElement(NdInstantiationElement element) {
        // setParent and fireStructureChanged throw the checked NdInstantiationException. It is
        // rethrown unchecked with this node attached, so the public signature stays free of it.
        try {
            elements.addElement(element);
            element.setParent(this);
            fireStructureChanged(element, null);
        } catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Replaces an element at the given index.
     * If the index is outside the bounds of the child list,
     * the list is extended with null entries up to the given size.
     * @param element the element to put into the list.
     * @param index the position of the child in the list.
     */
    void setElementAt(NdInstantiationElement element, int index) {
        // A slot past the end grows the list with nulls. For example, size 2 and index 4 give size
        // 5, with null at 2 and 3.
        if (index > elements.size() - 1) {
            elements.setSize(index + 1);
        }
        try {
            // This is null for a slot just padded, so the event then reads as a pure addition.
            // element must not be null, since setParent is called on it.
            NdInstantiationElement oldElement = (NdInstantiationElement) elements.elementAt(index);
            elements.setElementAt(element, index);
            element.setParent(this);
            fireStructureChanged(element, oldElement);
        } catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Replaces the old element with a new one in the list of elements.
     *
     * If an element is not in the list this method does nothing.
     * @param ee the old element to replace.
     * @param old the element to put in its place.
     */
    void replaceChild(NdInstantiationElement ee, NdInstantiationElement old) {
        try {
            for (int i = 0, size = elements.size(); i < size; i++) {
                // This matches by identity, not equals(), and only the first occurrence is
                // swapped: ee leaves the list and old takes its slot.
                if (ee == elements.elementAt(i)) {
                    elements.setElementAt(old, i);
                    old.setParent(this);
                    fireStructureChanged(old, ee);
                    return;
                }
            }
        } catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Returns a copy of the child list.
     */
    public NdInstantiationElement[] getElements() {
        // The array is a fresh copy, so changing it leaves the list alone, though the elements
        // themselves are shared.
        NdInstantiationElement[] dst = new NdInstantiationElement[elements.size()];
        elements.copyInto(dst);
        return dst;
    }

    /**
     * Returns the element at the given position.
     * @param index the position of the child in the list.
     */
    public NdInstantiationElement getElement(int index) {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException, and slots padded by
        // setElementAt return null.
        return (NdInstantiationElement) elements.elementAt(index);
    }

    /**
     * Returns the count of child elements.
     */
    public int getElementCount() {
        return elements.size();
    }

    /**
     * Removes the child element from the list.
     * A removal event is fired in any case.
     * @param element the child element to remove.
     */
    public boolean removeChild(NdInstantiationElement element) {
        try {
            // Unlike replaceChild, this matches by equals() and removes the first match. rc is the
            // only sign of whether anything was removed, since the event fires either way.
            boolean rc = elements.removeElement(element);
            fireStructureChanged(null, element); // fire a removal event!
            return rc;
        } catch (NdInstantiationException ie) {
            throw new NdInstantiationRuntimeException(ie, this);
        }
    }

    /**
     * Attaches the instance to this instantiation element.
     * @param element the element to attach.
     * @exception NdTemplateException
     */
    void attachInstantiatedElement(NdInstantiationElement element)
        throws NdTemplateException {
        if (element.isValued() || element.isList()) {
            throw new NdTemplateException(NdStrings.formatThree("CannotReplaceStructured",
                                                                getPath(),
                                                                element.getNodeDescription(),
                                                                element.getPath()));
        }
        NdTemplate ownerTemplate = getTemplate();
        NdTemplate elementTemplate = element.getTemplate();
        // Differing templates are accepted only when the parent's template treats this node as
        // valued.
        if (!getParent().getTemplate().isValuedFor(this) && ownerTemplate != elementTemplate) {
            throw new NdTemplateException(NdStrings.formatFour("IncompatibleTemplates",
                                                               ownerTemplate.getInternalName(),
                                                               getPath(),
                                                               elementTemplate.getInternalName(),
                                                               element.getPath()));
        }
        NdStructuredInstance copy;
        // The replacement is a copy, so element itself stays where it is.
        if (element.isInstantiation()) {
            copy = ((NdInstantiation) element).cloneAsInstance();
        } else {
            copy = (NdStructuredInstance) element.clone();
        }
        // carry over the reference and template-reference flags
        copy.setReference(getReference());
        copy.setTemplateReference(referencesTemplate());
        // update the referenced element and source arguments of the copy
        copy.setTemplateElement(getReferencedElement());
        copy.setSourceArguments(getSourceArguments());
        // The copy keeps this node's place through its flags, referenced element and source
        // arguments, so only its content comes from element. It is fully set up before the parent
        // swaps it in for this node.
        getParent().replaceChild(this, copy);
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone() {
        NdStructuredInstance n = (NdStructuredInstance) super.clone();
        // now assign elements list and copy the children in the list
        int count = elements.size();
        // super.clone() is shallow, so n would share this node's Vector. Without a new one, the
        // child copies would be appended to this list.
        n.elements = new Vector(count);
        for (int i = 0; i < count; i++) {
            // addElement makes n the parent of each child copy and fires an addition event on n.
            n.addElement((NdInstantiationElement) ((NdInstantiationElement) elements.elementAt(i)).clone());
        }
        return n;
    }

    /**
     * Returns a copy of this instance converted to the static instantiation
     * of the template used by this instance and its children.
     * @exception NdTemplateException
     */
    public NdInstantiation cloneAsInstantiation()
        throws NdTemplateException {
        NdGlobalName tempId = getTemplate().getGlobalName();
        NdInstantiation result = new NdInstantiation(null,
                                                     tempId);
        for (int i = 0; i < getElementCount(); i++) {
            result.addElement((NdInstantiationElement) getElement(i).clone());
        }
        result.setManager(getInstantiation().getManager());
        return result;
    }

    /**
     * Accepts the instantiation structure visitor.
     * @param visitor the visitor to accept.
     */
    public void accept(NdInstantiationVisitor visitor)
        throws NdInstantiationException {
        visitor.visit(this);
    }
}
