package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/** A list template parameter.  A list parameter describes a list of template items that
 *  may be used in an instantiation.*/
public class NdTemplateParameterList extends NdTemplateParameter {

	private int minimum;
	private int maximum;
	private boolean selection;
	private boolean unlimitedMaximum;

	public NdTemplateParameterList(String name, NdRepositoryItemReference templateReference, 
			boolean selection) {
		super(name, templateReference);
		initialize(selection);
	}
	
	public NdTemplateParameterList(NdParameterReference reference,
			NdRepositoryItemReference templateReference, boolean selection) {
		super(reference, templateReference);
		initialize(selection);
	}
	
	public NdTemplateParameterList(NdRepositoryItemReference templateReference, 
			boolean selection) {
		super(templateReference);
		initialize(selection);
	}

	/**
	 * maximum stays 0 here and means nothing until setMaximum is called. The default is unbounded
	 * with a minimum of 0.
	 */
	private void initialize(boolean selection) {
		this.selection = selection;
		minimum = 0;
		unlimitedMaximum = true;
	}

	/** Set the minimum number of times that this list parameter may be instantiated. */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
		notifyContainerModified();
	}
	
	/** Get the minimum number of times that this list parameter may be instantiated. */
	public int getMinimum() {
		return minimum;
	}
	
	/** Set the maximum number of times that this list parameter may be instantiated. */
	public void setMaximum(int maximum) {
		// Switches to a bounded list. The value is not checked against minimum or for being
		// negative.
		this.maximum = maximum;
		unlimitedMaximum = false;
		notifyContainerModified();
	}
	
	/** Get the maximum number of times that this list parameter may be instantiated. */
	public int getMaximum() {
		// Callers must check hasUnlimitedMaximum first; this throws while the list is unbounded.
		if (unlimitedMaximum) {
			throw new NdTemplateRuntimeException(NdStrings.getString("TemplateParameterListDoesNotHave"));
		}
		return maximum;
	}
	
	/** Set that this list parameter may be instantiated an unlimited number of times. */
	public void setUnlimitedMaximum() {
		// The stored maximum is kept but hidden; calling setMaximum again makes the list bounded
		// again.
		this.unlimitedMaximum = true;
		notifyContainerModified();
	}
	
	/** Returns true if this list parameter may be instantiated an unlimited number of times. */
	public boolean hasUnlimitedMaximum() {
		return unlimitedMaximum;
	}
	
	/** Returns true if this list is a selection. */
	public boolean isSelection() {
		return selection;
	}
	
	/** Set whether this list is a selection. */
	public void setSelection(boolean selection) {
		this.selection = selection;
		notifyContainerModified();
	}
	
	String getKeyName() {
		return selection ? "parameter-selection" : "parameter-list";
	}
	
	/** Is this parameter a list (or selection) */
	public boolean isList() {
		return true;
	}
	
	// Variant behavior
	
	NdInstantiationElement instantiatePath(TemplatePath path, NdInstantiationElement sourceNode) throws NdTemplateException {
		// A list cannot be the target of a path reference. This always throws, so the null return
		// is never reached; the same holds for the three methods below.
		rejectPathReference(path, sourceNode);
		return null;
	}

	NdInstantiationElement instantiateListItem(ListItemPath path, NdInstantiationElement sourceNode) throws NdTemplateException {
		rejectPathReference(path, sourceNode);
		return null;
	}

	NdInstantiationElement instantiateList(IndexedPathElement path,	NdInstantiationElement sourceNode) throws NdTemplateException {
		rejectPathReference(path, sourceNode);
		return null;
	}

	NdInstantiationElement instantiateLink(IdPathElement path,	NdInstantiationElement sourceNode) throws NdTemplateException {
		rejectPathReference(path, sourceNode);
		return null;
	}
	
	private void rejectPathReference(TemplatePath path, NdInstantiationElement sourceNode) throws NdTemplateException {
		throw new NdTemplateException(NdStrings.format2("CannotCreatePathReferencedByList",path,sourceNode.getDisplayPath()));
	}

	String[] resolveValues(NdInstantiationList instantiationList, 
			int numItems, 
			DefaultValueResolver defaultValueResolver) throws NdTemplateException {

		String[] result;
		// A non-selection, or a selection of one item, resolves a single value and repeats it;
		// numItems 3 gives three identical strings. resolveValue is still called when numItems is
		// 0.
		if (numItems == 1 || !selection) {
			result = new String[numItems];
			String oneItem = resolveValue(instantiationList, defaultValueResolver);
			for (int i = 0; i < numItems; i++) {
				result[i] = oneItem;
			}
		}
		else {
			// A selection of more than one item asks the template for numItems distinct values
			// instead.
			NdTemplate template = getTemplate();
			NdProviderStaticArg[] sourceArgs = template.generateArgs(instantiationList);
			result = template.generateUniqueValues(sourceArgs, numItems, defaultValueResolver, instantiationList);
		}
		return result;
	}

	public String getDescription() {
		String kind;
		if (selection) {
			kind = "parameter selection "; //$NON-NLS-1$
		}
		else {
			kind = "parameter list "; //$NON-NLS-1$
		}
		return kind + getNameForErrorMessage() + NdStrings.getString("Of") + getContainingTemplate().getDescription();  //$NON-NLS-1$
	}
	
	public void accept(NdTemplateVisitor visitor) throws NdTemplateException {
		visitor.visit(this);
	}
	
}
