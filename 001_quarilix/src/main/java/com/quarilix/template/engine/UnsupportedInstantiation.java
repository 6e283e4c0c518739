/*
 * Instantiation node on which every tree operation shown here fails: most throw
 * NdInstantiationRuntimeException, and accept throws NdInstantiationException. Its one working
 * method is applyLoadedElement. For a valued or non-list loaded element, it replaces this node in
 * its parent with a clone. For a loaded list, it checks that the two list templates are
 * compatible, removes this node, and appends clones of the loaded list's items to the parent list.
 * Each incompatibility raises NdTemplateException naming the display paths involved.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * Instantiation instance that stands in for an element until a loaded element
 * replaces it. All other operations are unsupported.
 */
class UnsupportedInstantiation extends NdInstantiationInstance {

	/**
	 * Constructor
	 */
	UnsupportedInstantiation() {
		// Passes null to the superclass constructor.
		super(null);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#isValued()
	 */
	public boolean isValued() {
		// Like each accessor and mutator below, this fails at once with a runtime exception that
		// carries this node.
		throw new NdInstantiationRuntimeException(this);
	}
	
	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#checkElementType()
	 */
	public void checkElementType() throws NdTemplateException, NdInstantiationException {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#getNodeDescription()
	 */
	public String getNodeDescription() {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#addElement()
	 */
	public void addElement(NdInstantiationElement subElement) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#replaceElement()
	 */
	public void replaceElement(NdInstantiationElement oldElement,
							   NdInstantiationElement newElement) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#getElements()
	 */
	public NdInstantiationElement[] getElements() {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#getChildArray()
	 */
	NdInstantiationElement[] getChildArray() {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#setChildArray()
	 */
	void setChildArray(NdInstantiationElement[] children) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#setElementAt(int)
	 */
	void setElementAt(NdInstantiationElement element, int index) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#getElement(int)
	 */
	public NdInstantiationElement getElement(int index) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#removeChild(NdInstantiationElement)
	 */
	public boolean removeChild(NdInstantiationElement child) {
		throw new NdInstantiationRuntimeException(this);
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationInstance#applyLoadedElement()
	 */
	void applyLoadedElement(NdInstantiationElement template) throws NdTemplateException {
		// The parent's template and the loaded element's template are the two templates compared
		// throughout.
		NdTemplate parentTemplate = getParent().getTemplate();
		NdTemplate template2 = template.getTemplate();
		
	 	// These two are the templates' isValued flags. The next two hold referencesTemplateFor
	 	// results: one for this node on the parent template, and one for the loaded element on its
	 	// own template.
	 	boolean thisParentIsValued = parentTemplate.isValued();
		boolean template2IsValued = template2.isValued();
		
		boolean parentTemplateIsValued = parentTemplate.referencesTemplateFor(this);
		boolean instanceTemplateIsValued = template2.referencesTemplateFor(template);

		// A valued loaded element is accepted only when the parent template is valued and does not
		// reference a template for this node; every other combination throws
		// CannotReplaceStructured.
		if (template.isValued()) {
			if (thisParentIsValued && !parentTemplateIsValued) {
				// The clone is given the parent parameter's template reference and the parent
				// template, which ties it to the parent rather than to the loaded element's
				// template.
				NdValuedInstance replacement = (NdValuedInstance)template.clone();

				NdTemplateParameter parent = (NdTemplateParameter)getParent().dereference();
				replacement.setTemplateElementReference(parent.getTemplateReference());
				replacement.setTemplateElement(parentTemplate);

				getParent().replaceElement(this, replacement);
			}
			else {
				throw new NdTemplateException(NdStrings.format3("CannotReplaceStructured", 
					getDisplayPath(), template.getNodeDescription(), 
					template.getDisplayPath()));
			}
		}
		else if (template.isInstantiation() || !template.isList()) {
			// Accepted when the parent template references a template for this node, or when both
			// templates are the same object.
			if (parentTemplateIsValued || parentTemplate == template2) {
				NdTemplateParameter parent = (NdTemplateParameter)getParent().dereference();

				NdStructuredInstance replacement;
				// An instantiation is copied with cloneAsInstance. Any other element is copied
				// with clone and cast to NdStructuredInstance.
				if (template.isInstantiation()) {
					replacement = ((NdInstantiation)template).cloneAsInstance();
				} else {
					replacement = (NdStructuredInstance)template.clone();
				}
				replacement.setTemplateElementReference(parent.getTemplateReference());
				replacement.setTemplateElement(parentTemplate);
	
				getParent().replaceElement(this, replacement);
			}
			else {
				// The message describes both templates through TemplateLocationNames and gives
				// both display paths.
				throw new NdTemplateException(NdStrings.format4("IncompatibleTemplates", 
					TemplateLocationNames.describeTemplate(parentTemplate), 
					getDisplayPath(),
					TemplateLocationNames.describeTemplate(template2), 
					template.getDisplayPath()));
			}
		}
		else {
			// For lists: two valued templates must be the same object when both referencesTemplateFor
			// checks pass, and one check passing alone is an error; if neither passes, no check is
			// made here. Two non-valued templates must be the same object, and a valued with a
			// non-valued is always an error.
			if (thisParentIsValued && template2IsValued) {
				if (parentTemplateIsValued && instanceTemplateIsValued) {
					if (parentTemplate != template2) {
						throw new NdTemplateException(NdStrings.format2 ("IncompatibleTemplateLists", 
							getParent().getDisplayPath(),
							template.getDisplayPath()));
					}
				}
				else {
					// Example: parent valued and referencing while the loaded list is not
					// referencing gives CannotReplaceTemplateListWithValueList; the reverse gives
					// CannotReplaceValueListWithTemplateList.
					if (parentTemplateIsValued) {
						throw new NdTemplateException(NdStrings.format2 ("CannotReplaceTemplateListWithValueList", 
							getParent().getDisplayPath(),
							template.getDisplayPath()));
					}
					if (instanceTemplateIsValued) {
						throw new NdTemplateException(NdStrings.format2 ("CannotReplaceValueListWithTemplateList", 
							getParent().getDisplayPath(),
							template.getDisplayPath()));
					}
				}
			}
			else if (!thisParentIsValued && !template2IsValued) {
				if (parentTemplate != template2) {
					throw new NdTemplateException(NdStrings.format2 ("IncompatibleListTypes", 
						getParent().getDisplayPath(),
						template.getDisplayPath()));
				}
			}
			else {
				throw new NdTemplateException(NdStrings.format2 ("IncompatibleListTypes", 
					getParent().getDisplayPath(),
					template.getDisplayPath()));
			}

			// Item count, parent list and template reference are captured before removeFromParent.
			// The loop then uses only these saved values, never getParent().
			int itemCount = template.getElementCount();
			// In the list branch the parent must be an NdInstantiationList, or this cast throws
			// ClassCastException.
			NdInstantiationList thisParent = (NdInstantiationList)getParent();
			
			NdTemplateParameter tp = (NdTemplateParameter)thisParent.dereference();
			NdRepositoryItemReference reference = tp.getTemplateReference();
			removeFromParent();
 			NdInstantiationElement templateRoot = thisParent.getRootElement();

			// Each item of the loaded list is cloned and appended to the parent list, so a loaded
			// list of 3 items adds 3 new children in place of this node's removal.
			for (int i = 0; i < itemCount; ++i) {
				NdInstantiationInstance clone = (NdInstantiationInstance)template.getElement(i).clone();

				// The reference is overridden under the same condition as the valued branch above:
				// valued parent template that does not reference a template for this node.
				if (thisParentIsValued && !parentTemplateIsValued) {
					clone.setTemplateElementReference(reference);
				}

				thisParent.addElement(clone);

				// Clones are linked to the parent template and root only when the parent template
				// does not reference a template for this node; otherwise no linking is done here.
				if (!parentTemplateIsValued) {
					clone.linkTemplateElement(parentTemplate, templateRoot);
				}
			}
		}
	}

	/*
	 * @see com.quarilix.template.engine.NdInstantiationElement#accept()
	 */
	public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException {
		// Unlike the other methods this throws the checked NdInstantiationException, so a visitor
		// traversal that reaches this node fails with a checked exception.
		throw new NdInstantiationException(this);
	}

}
