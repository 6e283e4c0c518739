package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of an <code>NdProviderArgDefinition</code>. As
 * a basic pattern, an instance gets created with the various information
 * describing the argument, then gets added to an argument definition list for
 * the provider. It implements its interface by using the various parameters
 * received in its constructor.
 * @see NdProviderArgDefinition
 * @see NdProviderArgDefinitionList#addArgDefinition
 */
public class NdDefaultProviderArgDefinition implements NdProviderArgDefinition {
	private final String argName;
	private NdProviderArgDescriptor argInfo;
	/**
	 * Holds the value only while the argument is not multiple, and argValueObjects holds the
	 * values while it is. Which field is used follows isMultiple at each call, so set multiple
	 * before any value arrives.
	 */
	private Object argValueObject;
	private NdDesignProviderArg designProviderArg;
	/**
	 * Set only through setArgUnavailable, which runs when a static arg has a null or empty value.
	 * Cleared by resetArg.
	 */
	private boolean argNotAvailable;
	private NdTemplateException argNotAvailableReason;
	private boolean canBeEmpty;
	private String displayName;
	private String description;
	private String group;
	private boolean mandatory;
	private boolean multiple;
	private List argValueObjects;
	private String newItemCommandLabel;

	/**
	 * Creates a default provider argument definition.
	 * 
	 * @param argName
	 *            the argument's name
	 * @param displayName
	 *            the argument's display name
	 * @param description
	 *            the argument's description
	 */
	public NdDefaultProviderArgDefinition(String argName, String displayName,
			String description) {
		// Defaults are single-valued, mandatory, allowed to be empty and ungrouped. The new item
		// command label starts as null.
		this.argName = argName;
		this.displayName = displayName;
		this.description = description;
		multiple = false;
		argInfo = null;
		argValueObject = null;
		// Created once here, and resetArg clears it rather than replacing it.
		argValueObjects = new ArrayList();
		designProviderArg = null;
		argNotAvailable = false;
		argNotAvailableReason = null;
		canBeEmpty = true;
		group = null;
		mandatory = true;
	}

	/**
	 * Gets the name of the argument this definition represents.
	 * 
	 * @return the argument's name.
	 */
	public String getArgName() {
		return argName;
	}

	/**
	 * Gets the display name of this argument.
	 * 
	 * @return the argument's display name.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Gets the description of this argument.
	 * 
	 * @return the argument's description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets whether the argument defined by this class is multi-value.
	 * 
	 * @param multiple
	 *            true if the argument should be multi-value, false otherwise.
	 */
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * Gets whether the argument defined by this class is multi-value.
	 * 
	 * @return true if the argument should be multi-value, false otherwise.
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * Gets a description of the argument defined by this definition. It will be
	 * an instance of <code>NdProviderArgDescriptor</code>.
	 * <p>
	 * <code>getArgInfo()</code> delegates to <code>createArgInfo()</code>
	 * once. Subsequent calls to <code>getArgInfo()</code> will just return the
	 * previously computed value.
	 * </p>
	 * 
	 * @return the argument's description.
	 */
	public NdProviderArgDescriptor getArgInfo() {
		// Built on the first call and cached. A later setMultiple is not reflected in the returned
		// descriptor.
		if (argInfo == null) {
			argInfo = createArgInfo();
		}
		return argInfo;
	}

	/**
	 * Creates an instance of <code>NdProviderArgDescriptor</code>. Override
	 * this if you need to fill the instance differently.
	 * 
	 * @return NdProviderArgDescriptor a description of the argument defined by
	 *         this definition.
	 */
	public NdProviderArgDescriptor createArgInfo() {
		// The kind is always SINGLE_VALUE, and multiplicity is carried by the second argument.
		return new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, isMultiple());
	}

	/**
	 * Sets the static argument passed to the provider on the argument defined
	 * by this definition.
	 * 
	 * @param arg
	 *            the static argument passed to the provider.
	 */
	public void setArg(NdProviderContext context, NdProviderStaticArg arg) {
		String val = arg.getValue();
		// A null or empty value takes the unavailable path and leaves any previously stored value
		// in place. For example, "" marks the argument unavailable.
		if (val != null && val.length() != 0) {
			setArgValue(val);
		} else {
			setArgUnavailable(arg);
		}
	}

	/**
	 * Sets an argument as unavailable with a reason implicitly given by the
	 * supplied argument.
	 * 
	 * @param arg
	 *            the static argument passed to the provider.
	 */
	protected void setArgUnavailable(NdProviderStaticArg arg) {
		// Both values are copied from the static arg. An arg that reports itself available resets
		// the flag to false.
		argNotAvailable = arg.isNotAvailable();
		argNotAvailableReason = arg.getNotAvailableReason();
	}

	/**
	 * Sets the argument's value. For a multi-value argument the value is
	 * appended to the previously set values; otherwise it replaces the value.
	 */
	protected void setArgValue(Object val) {
		// Multi-value arguments accumulate: setting "a" and then "b" gives ["a", "b"]. A
		// single-value argument keeps only the last value set.
		if (isMultiple()) {
			argValueObjects.add(val);
		} else {
			argValueObject = val;
		}
	}

	/**
	 * Is this argument no longer available.
	 * 
	 * @return <code>true</code> if the argument is no longer available.
	 *         <code>false</code> otherwise.
	 */
	public boolean isArgNotAvailable() {
		return argNotAvailable;
	}

	/**
	 * Get the reason this argument is no longer available.
	 * 
	 * @return the reason the argument is no longer available.
	 */
	public NdTemplateException getArgNotAvailableReason() {
		return argNotAvailableReason;
	}

	/**
	 * Gets the argument's value object which was set by setArgValue.
	 */
	protected Object getArgValueObject() {
		return argValueObject;
	}

	/**
	 * Gets the argument's value objects which were set by setArgValue.
	 */
	protected Object[] getArgValueObjects() {
		// Returns a new array, so changing it does not touch the stored values.
		return argValueObjects.toArray();
	}

	/**
	 * Get the value object at the specified index.
	 */
	public Object getArgValueObject(int index) {
		// An index outside 0 to count-1 throws IndexOutOfBoundsException from the list.
		if (argValueObjects != null)
			return argValueObjects.get(index);
		else
			return null;
	}

	/**
	 * Gets the argument's value, as set by setArgValue.
	 * 
	 * @throws IllegalStateException
	 *             if this definition represents a multi-value argument.
	 */
	public String getArgValue() {
		if (isMultiple()) {
			throw new IllegalStateException(
					"Calling getArgValue() is illegal on an arg definition "
							+ "that isMultiple. Use getArgValues() instead");
		}
		// Values stored through setArg are Strings. A subclass that stores another type through
		// setArgValue gets a ClassCastException here.
		return (String) getArgValueObject();
	}

	/**
	 * For multiple valued arguments, get the number of values passed to this
	 * argument definition.
	 */
	public int getArgValueCount() {
		// Counts every appended value, duplicates included, until resetArg runs.
		if (isMultiple()) {
			return argValueObjects.size();
		} else {
			throw new IllegalStateException("Calling getArgCount()");
		}
	}

	/**
	 * Gets one of the values of the argument being defined. This method may be
	 * called only if this definition represents a multi-valued argument.
	 * 
	 * @return the argument's value.
	 * @throws IllegalStateException
	 *             if this definition represents a non multi-valued argument.
	 */
	public String getArgValue(int index) {
		if (isMultiple()) {
			return (String) getArgValueObject(index);
		} else {
			throw new IllegalStateException(
					"Calling getArgValue(int) is illegal on an arg definition "
							+ "that is not multiple. Use getArgValue() instead");
		}
	}

	/**
	 * Gets the values of the argument being defined. This method may be called
	 * if this definition represents a multi-valued argument.
	 * 
	 * @return the argument's values.
	 * @throws IllegalStateException
	 *             if this definition represents a non multi-valued argument.
	 */
	public String[] getArgValues() {
		if (isMultiple()) {
			// The array is presized so toArray fills it and returns a String[]. A non-String
			// element makes it throw ArrayStoreException.
			String a[] = new String[argValueObjects.size()];
			return (String[]) argValueObjects.toArray(a);
		} else {
			throw new IllegalStateException(
					"Calling getArgValues() is illegal on an arg definition "
							+ "that is not multiple. Use getArgValue() instead");
		}
	}

	/**
	 * Clears only the values and availability. Name, multiplicity, group, mandatory and the cached
	 * descriptors are kept.
	 */
	public void resetArg() {
		argValueObject = null;
		argValueObjects.clear();
		argNotAvailable = false;
		argNotAvailableReason = null;
	}

	/**
	 * Returns true by default.
	 */
	public boolean canBeEmpty() {
		return canBeEmpty;
	}

	/**
	 * Sets whether the argument defined can be specified as an empty string.
	 * 
	 * @param canBeEmpty
	 *            whether the arg can be empty.
	 */
	public void setCanBeEmpty(boolean canBeEmpty) {
		this.canBeEmpty = canBeEmpty;
	}

	/**
	 * Sets the name of the group under which the argument defined by this class
	 * will be categorized.
	 * 
	 * @param group
	 *            the argument's group.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Gets the name of the group under which the argument defined by this class
	 * will be categorized.
	 * 
	 * @return the argument's group.
	 */
	public String getGroup() {
		return group;
	}

	/*
	 * Gets the new item command label of the argument defined by this
	 * definition.
	 */
	public String getNewItemCommandLabel() {
		return newItemCommandLabel;
	}

	/*
	 * Sets the new item command label for this definition.
	 */
	public void setNewItemCommandLabel(String newItemCommandLabel) {
		this.newItemCommandLabel = newItemCommandLabel;
	}

	/**
	 * Does nothing here, so every value passes.
	 */
	public void validateArg(String argValue) {
	}

	/**
	 * Used to determine whether or not the user must supply a value for the
	 * argument or whether it is optional.
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Sets whether or not the argument defined by this definition must be
	 * provided by the user or not.
	 * 
	 * @param mandatory
	 *            whether the argument must be supplied by the user.
	 */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * Built and initialised once. Setters called on this definition afterwards do not reach the
	 * cached object, and the context is only used on the first call.
	 */
	public NdDesignProviderArg getDesignProviderArg(NdProviderContext context) {
		if (designProviderArg == null) {
			designProviderArg = createDesignProviderArg(context);
			initDesignProviderArg(context, designProviderArg);
		}
		return designProviderArg;
	}

	protected void initDesignProviderArg(NdProviderContext context,
			NdDesignProviderArg tmpArg) {
		tmpArg.setDisplayName(getDisplayName());
		tmpArg.setDescription(getDescription());
		// Group is copied only when set, so otherwise the descriptor keeps its own group.
		String group = getGroup();
		if (group != null) {
			tmpArg.setGroup(group);
		}
		tmpArg.setMandatory(isMandatory());
		tmpArg.setMultiple(isMultiple());
		tmpArg.setNewCmdName(getNewItemCommandLabel());
	}

	protected NdDesignProviderArg createDesignProviderArg(
			NdProviderContext context) {
		// Subclasses return a more specific type here. initDesignProviderArg still fills in the
		// common fields afterwards.
		return new NdDesignProviderSingleArg(getArgName());
	}
}
