/*
 * Represents a structure node in an instantiation tree: an instance that is never valued and holds
 * an ordered array of child elements. Each change to the children (add, set, replace, remove) runs
 * between beginValueInitialization and endValueInitialization, and a checked
 * NdInstantiationException becomes an NdInstantiationRuntimeException. applyLoadedElement swaps
 * this node in its parent for a copy of a loaded element, and that copy is retargeted to this
 * node's template element. clone, cloneAsInstantiation and populateInstantiation each give their
 * target cloned children rather than shared ones.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;

import java.util.Vector;

/**
 * A content generation template instance that represents a structure.
 */
public class NdStructuredInstance extends NdInstantiationInstance {
	
	public NdStructuredInstance(NdReference templateElemRef) {
		super(templateElemRef);
	}
	
	/**
	 * Structured instances are never valued.
	 */
	public boolean isValued() {
		return false;
	}
	
	/**
	 * Check that the element referred to by this structured instance is a structured template.
	 * @throws NdInstantiationException if it is not structured
	 */
	public void checkElementType() throws NdTemplateException, NdInstantiationException {	
		NdTemplateParameter param = getParameter();
		// A parameter is rejected only when it is valued and not a list, so a valued list
		// parameter passes this check.
		if (param.isValued() && !param.isList()) {
			throw new NdInstantiationException(NdStrings.format1("StructuredInstanceRefersToNonStructuredTemplate",
				TemplateLocationNames.describeParameter(param)), this);
		}
	}
	
	public String getNodeDescription() {
		return NdStrings.getString("StructuredNode");
	}
	
	public String[] getAllowedInstantiationValues() {
		return new String[0];
	}
	
	public boolean isAllowedValueTemplateReference() {
		return false;
	}
		
	/**
	 * The child elements; null until they are initialized.
	 */
	private NdInstantiationElement elements[];
	
	public void addElement(NdInstantiationElement elem) {
		// The try/finally keeps begin and end paired, so endValueInitialization runs even when the
		// child operation throws.
		beginValueInitialization();
		try {
			appendChild(elem);
		}
		catch(NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
		finally {
			endValueInitialization();
		}
	}
	
	void setElementAt(NdInstantiationElement elem, int index) {
		beginValueInitialization();
		try {
			setChildAt(elem, index);
		}
		catch(NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
		finally {
			endValueInitialization();
		}
	}
	
	public void replaceElement(NdInstantiationElement elem, NdInstantiationElement with) {
		beginValueInitialization();
		try {
			replaceElementInContainer(this, elem, with);
		}
		catch(NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
		finally {
			endValueInitialization();
		}
	}
	
	public NdInstantiationElement[] getElements() {
		return copyElementsInContainer(this);
	}
	
	NdInstantiationElement[] getChildArray() {
		return elements;
	}
	
	void setChildArray(NdInstantiationElement[] elements) {
		this.elements = elements;
	}
	
	void initElements(Vector elemSet, NdInstantiation instantiation) {
		// Any existing array is discarded and refilled in the vector's order, and each element is
		// then linked to this instance and the given instantiation.
		elements = new NdInstantiationElement[elemSet.size()];
		elemSet.copyInto(elements);
		
		for(int i = 0; i < elements.length; i++) {
			elements[i].linkToParent(this, instantiation);
		}
	}
	
	public NdInstantiationElement getElement(int index) {
		// There is no null or range check here, so callers must keep index below
		// getElementCount().
		return elements[index];
	}
	
	public int getElementCount() {
		// Before initialization the array is null and the count is 0, so loops bounded by this
		// count do nothing.
		return elements != null ? elements.length : 0;
	}
	
	boolean throwIllegalInvocation(NdInstantiationElement elem) {
		return isElementDeletedFromContainer(this, elem);
	}
	
	public boolean removeChild(NdInstantiationElement child) {
		beginValueInitialization();
		try {
			return detachChild(child);
		}
		catch(NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
		finally {
			endValueInitialization();
		}
	}
	
	/**
	 * Replace this instance in its parent by a structured copy of the given
	 * element, which must be neither valued nor a list and must have a
	 * compatible template.
	 */
	void applyLoadedElement(NdInstantiationElement elem) throws NdTemplateException {
		// Only a structured element, one that is neither valued nor a list, can take this
		// instance's place.
		if (elem.isValued() || elem.isList()) {
			throw new NdTemplateException(NdStrings.format3("CannotReplaceStructured",
				getDisplayPath(), elem.getNodeDescription(), elem.getDisplayPath()));
		}
		
		NdTemplate structureTmpl = getTemplate();
		NdTemplate elementStructureTmpl = elem.getTemplate();
		// Differing templates are accepted when the parent's template references the template for
		// this instance; otherwise the two templates must be the same object.
		if (!getParent().getTemplate().referencesTemplateFor(this) && structureTmpl != elementStructureTmpl) {
			throw new NdTemplateException(NdStrings.format4("IncompatibleTemplates", 
				TemplateLocationNames.describeTemplate(structureTmpl), getDisplayPath(),
				TemplateLocationNames.describeTemplate(elementStructureTmpl), elem.getDisplayPath()));
		}
		NdStructuredInstance new2elem;
		// An instantiation is converted with cloneAsInstance, and any other element is cloned and
		// cast, which needs it to be an NdStructuredInstance.
		if(elem.isInstantiation())
			new2elem = ((NdInstantiation)elem).cloneAsInstance();
		else
			new2elem = (NdStructuredInstance)elem.clone();
		// The copy takes this instance's template element reference and referenced element, so it
		// fills this instance's slot rather than the loaded element's.
		new2elem.setTemplateElementReference(getTemplateElementReference());
		new2elem.setTemplateElement(getReferencedElement());
		
		NdInstantiation instantiation = getInstantiation();
		// Source arguments recorded for this instance are moved to the copy: the old entry is
		// cleared and the same array is stored under the copy.
		NdProviderStaticArg[] instanceArgs = instantiation.getSourceArgsFor(this);
		if (instanceArgs != null) {
			instantiation.putSourceArgs(this, null);
			instantiation.putSourceArgs(new2elem, instanceArgs);
		}
		// The parent swap comes last, after the copy has its template element and source
		// arguments.
		getParent().replaceElement(this, new2elem);
	}
		
	public Object clone() {
		// Give the clone its own copies of the children, each attached to the clone.
		NdStructuredInstance clone = (NdStructuredInstance)super.clone();
		if (elements != null) {
			clone.elements = new NdInstantiationElement[elements.length];
			for(int i = 0; i < elements.length; i++) {
				clone.elements[i] = (NdInstantiationElement)elements[i].clone();
				// Each cloned child is attached to the clone, not to this instance.
				clone.elements[i].attachToParent(clone);
			}
		}
		return clone;
	}

	public NdInstantiation cloneAsInstantiation() throws NdTemplateException {
		// The new instantiation is named by this instance's display name and built on its
		// template; it takes its manager from this instance's instantiation.
		NdInstantiation newInstantiation = getManager()
			.getLoader().createInstantiation(getDisplayName(),
			getTemplate().getReference());
		
		newInstantiation.setManager(getInstantiation().getManager());
		newInstantiation.setTemplateElement(getTemplate());
		
		for(int i=0; i < getElementCount(); i++) {
			newInstantiation.addElement((NdInstantiationElement)getElement(i).clone());
		}
		
		try {
			// postLoadInit runs after all cloned children are added, and its checked failure is
			// rethrown as an NdTemplateException.
			newInstantiation.postLoadInit();
		}
		catch(NdInstantiationException ex) {
			throw new NdTemplateException(ex);
		}
		
		return newInstantiation;
	}
	
	/**
	 * Replaces all elements of the given instantiation with copies
	 * of the elements of this instance.
	 */
	public void populateInstantiation(NdInstantiation inst) {
		// The element array is taken before any removal, so removing children does not disturb
		// this loop.
		NdInstantiationElement[] elems = inst.getElements();
		for(int i = 0; i < elems.length; i++) {
			inst.removeChild(elems[i]);
		}
		
		for(int i = 0; i < getElementCount(); i++) {
			// Clones are added so that the instantiation and this instance never share child
			// objects.
			inst.addElement((NdInstantiationElement) getElement(i).clone());
		}
	}
	
	public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException {
		visitor.visit(this);
	}
	
}
