package com.quarilix.template.engine;

/**
 * Placeholder that answers no queries: every accessor and mutator throws. Its only real job is
 * attachInstantiatedElement, which swaps it in its parent for content cloned from an instantiating
 * element.
 */
class UnsupportedInstantiationInstance extends NdInstantiationInstance {

    UnsupportedInstantiationInstance() {
        super(null, true);
    }

    public boolean isValued() {
        throw new NdInstantiationRuntimeException(this);
    }

    public String getNodeDescription() {
        throw new NdInstantiationRuntimeException(this);
    }

    public void addElement(NdInstantiationElement element) {
        throw new NdInstantiationRuntimeException(this);
    }

    void replaceChild(NdInstantiationElement current,
            NdInstantiationElement replacement) {
        throw new NdInstantiationRuntimeException(this);
    }

    public NdInstantiationElement[] getElements() {
        throw new NdInstantiationRuntimeException(this);
    }

    void setElementAt(NdInstantiationElement element,
        int index) {
        throw new NdInstantiationRuntimeException(this);
    }

    public NdInstantiationElement getElement(int index) {
        throw new NdInstantiationRuntimeException(this);
    }

    public boolean removeChild(NdInstantiationElement element) {
        throw new NdInstantiationRuntimeException(this);
    }

    /**
     * Replaces this placeholder in its parent. A valued element becomes one valued clone, and a
     * structured element or instantiation becomes one structured clone. A list element is replaced
     * by clones of its children. Incompatible template combinations raise NdTemplateException and
     * leave the parent unchanged.
     */
    void attachInstantiatedElement(NdInstantiationElement element) throws NdTemplateException {
        NdTemplate referringTemplate = getParent().getTemplate();
        NdTemplate instantiatingTemplate = element.getTemplate();
        boolean referringTemplateSelected = referringTemplate.isValued();
        boolean instantiatingTemplateSelected = instantiatingTemplate.isValued();
        boolean referencingTemplateParameter = referringTemplate.isValuedFor(this);
        boolean instantiatingTemplateParameter = instantiatingTemplate.isValuedFor(element);

        if (element.isValued()) {
            // Replace myself with a valued instance.
            if (referringTemplateSelected && !referencingTemplateParameter) {
                // The referring template is valued, but not for this
                // instance.  In this case, we may replace ourselves with
                // a valued copy of our instantiator.
                NdValuedInstance temp = (NdValuedInstance) element.clone();

                // Propagate the reference.
                temp.setReference(((NdTemplateParameter) getParent()
                    .dereference()).getReference());
                temp.setTemplateElement(referringTemplate);
                temp.setTemplateReference(true);
                // Swap ourselves out for the new reference
                getParent().replaceChild(this,
                    temp);
            }
            else {
                // A structured element cannot be replaced by a valued one here.
                throw new NdTemplateException(NdStrings.formatThree("CannotReplaceStructured", getPath(), element
                    .getNodeDescription(), element.getPath()));
            }
        }
        else if (element.isInstantiation() || !element.isList()) {
            // A structured clone is allowed only when the referring template is valued for this
            // instance, or when both sides belong to the same template.
            if (referencingTemplateParameter || (referringTemplate == instantiatingTemplate)) {
                // The element corresponds to a legitimate structural
                // instantiation, let's clone it and attach it.
                NdAbstractParameter parameter = (NdTemplateParameter) getParent()
                    .dereference();

                // An instantiation is cloned as an instance so the replacement is always an
                // NdStructuredInstance.
                NdStructuredInstance temp = element.isInstantiation() ? ((NdInstantiation) element)
                    .cloneAsInstance()
                    : (NdStructuredInstance) element
                        .clone();

                temp.setReference(parameter.getReference());
                temp.setTemplateReference(true);
                temp.setTemplateElement(referringTemplate);
                // Swap ourselves out for the new reference
                getParent().replaceChild(this,
                    temp);
            }
            else {
                throw new NdTemplateException(NdStrings.formatFour("IncompatibleTemplates", referringTemplate
                    .getInternalName(), getPath(), instantiatingTemplate
                    .getInternalName(), element.getPath()));
            }
        }
        else { // Elements are list nodes

            // If both this and the element being referenced are contingent
            // upon a parameter, then we need to be sure that they are
            // referencing the same parameter.

            boolean thisParameterized = (referencingTemplateParameter);
            boolean thatParameterized = (instantiatingTemplateParameter);

            // List rules: if both templates are selected by a value, their parameter dependence
            // must match, and two parameterized lists must share a template. If neither is
            // selected, the templates must be the same. If exactly one is selected, it is an
            // error.
            if (referringTemplateSelected && instantiatingTemplateSelected) // Both are selected by a value
            {
                if (thisParameterized && thatParameterized) // Both are contingent upon parameters
                {
                    // Check to see if they are contingent upon the same parameter
                    if ((referringTemplate != instantiatingTemplate)) {
                        throw new NdTemplateException(NdStrings.formatTwo("IncompatibleTemplateLists", getParent()
                            .getPath(), element.getPath()));
                    }
                }
                else if (thisParameterized) // "this" is contingent upon a parameter, but the other isn't.
                {
                    throw new NdTemplateException(NdStrings.formatTwo("CannotReplaceTemplateListWithValueList",
                        getParent().getPath(), element.getPath()));
                }
                else if (thatParameterized) // "element" is contingent upon a parameter, but "this" isn't
                {
                    throw new NdTemplateException(NdStrings.formatTwo("CannotReplaceValueListWithTemplateList",
                        getParent().getPath(), element.getPath()));
                }
            }
            else if (referringTemplateSelected || instantiatingTemplateSelected || (referringTemplate != instantiatingTemplate)) {
                // Only one of them is selected by a value, or the two
                // do not belong to the same template.
                throw new NdTemplateException(NdStrings.formatTwo("IncompatibleListTypes", getParent().getPath(),
                    element.getPath()));
            }


            // We are replaced by clones of the element's children.
            int count = element.getElementCount();

            // The parent of a list placeholder must be an NdInstantiationList; any other parent
            // fails this cast.
            NdInstantiationList sliceParent = (NdInstantiationList) getParent();

            // If the referring template is selected by a value but not for
            // this instance, the new list elements take over the reference.
            boolean isTemplateReference = (referringTemplateSelected && !thisParameterized);

            // The parent and its reference are captured before removeSelf(), so the loop below
            // works through saved values rather than through this detached instance.
            NdName reference = ((NdTemplateParameter) sliceParent
                .dereference()).getReference();

            // With a child count of 0, the placeholder is simply removed and nothing is added in
            // its place.
            removeSelf();

            // We'll clone each element from 'element'
            for (int i = 0; i < count; ++i) {
                NdInstantiationInstance iElement = (NdInstantiationInstance) element
                    .getElement(i).clone();
                // The clones take over the parent's reference only when the referring template is
                // selected by a value but not for this instance.
                if (isTemplateReference) {
                    iElement.setReference(reference);
                    iElement.setTemplateReference(true);

                    if (!referencingTemplateParameter) {
                        iElement.setTemplateElement(referringTemplate);
                    }
                }
                sliceParent.addElement(iElement);
            }
        }
    }

    /**
     * Unlike the other members, this throws the checked NdInstantiationException.
     */
    public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException {
        throw new NdInstantiationException(this);
    }


}
