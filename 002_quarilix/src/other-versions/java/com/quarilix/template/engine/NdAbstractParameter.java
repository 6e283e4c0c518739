package com.quarilix.template.engine;

import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * Provides base functionality for template parameters used within
 * structured templates. A parameter represents either a template
 * or the possible templates that can be used in its place.
 *
 * <p>This class is not synchronized.
 */
public abstract class NdAbstractParameter extends NdTemplateElement
{
	/**
	 * Identity-only sentinels that record whether the last override kept by resolveStaticArguments
	 * was targeted or untargeted. They are compared with ==, never by value.
	 */
	private static final Object TARGETED_MARKER = new Object();
	private static final Object UNTARGETED_MARKER = new Object();

	private NdLocalName localName;
	private NdName reference;
	private String comment;
	private String displayName;
	/**
	 * Null means no overrides were ever set. Every reader treats null like an empty array.
	 */
	private NdProviderArg[] overrideArguments;

	/**
	 * Creates a new parameter, given its name and its template reference.
	 */
	public NdAbstractParameter(NdLocalName name, NdName template)
	{
		// Throws before any field is assigned, so a name with an illegal character yields no
		// parameter unless deprecated mode is on.
		validateName(name.getName());
		localName = name;
		reference = template;
	}

	/**
	 * Returns the characters that cannot occur within the name that is
	 * associated with a parameter.
	 */
	public static String getIllegalParameterNameCharacters()
	{
		return ".:[]$\"/\\";
	}

	/**
	 * Returns the index of the first occurrence of a character from the set
	 * of illegal parameter name characters returned by {@link #getIllegalParameterNameCharacters}
	 * in the given string.
	 * @return -1 if the string contains no illegal parameter name characters.
	 */
	public static int getIllegalParameterNameCharIndex(String s)
	{
		String illegalChars = NdAbstractParameter.getIllegalParameterNameCharacters();
		int illegalCharIndex = -1;

		if (illegalChars.length() > 0) {
			int length = s.length();

			for (int i = 0; i < length; i++) {
				int j = illegalChars.indexOf(s.charAt(i));

				if (j >= 0) {
					// Every earlier character was legal, so this first occurrence is at i itself.
					// For example, "ab:c" gives 2.
					illegalCharIndex = s.indexOf(illegalChars.charAt(j));
					break;
				}
			}
		}
		return illegalCharIndex;
	}

	private static void validateName(String s) throws IllegalArgumentException
	{
		int illegalCharIndex = NdAbstractParameter.getIllegalParameterNameCharIndex(s);

		// In deprecated mode, illegal characters are accepted silently.
		if (illegalCharIndex >= 0 && NdSystemProperties.isDeprecatedModeEnabled() == false) {
			throw new IllegalArgumentException(NdStrings.formatTwo("IllegalCharacterInParameterName", s.substring(illegalCharIndex, illegalCharIndex + 1), s));
		}
	}

	/**
	 * Returns the local parameter name.
	 */
	public NdLocalName getName()      // the name of the parm
	{
		return localName;
	}

	/**
	 * Returns the reference. This is the original, unresolved template reference.
	 */
	public NdName getReference()
	{
		return reference;
	}

	/**
	 * Tests whether the template referenced by this parameter is valued.
	 */
	public boolean isValued() throws NdTemplateException
	{
		return getTemplate().isValued();
	}

	/**
	 * Tests whether instantiation of this parameter is supported.
	 *
	 * @return false in this base implementation.
	 */
	boolean canInstantiate()
	{
		return false;
	}

	/**
	 * Tests whether the parameter can be instantiated.
	 *
	 * @return true If the parameter can be instantiated; false otherwise.
	 */
	public abstract boolean isInstantiable();

	/**
	 * Tests whether the parameter corresponds to a list of templates.
	 */
	public abstract boolean isList();

	/**
	 * Tests whether the parameter represents a template argument.
	 */
	public boolean isTemplateArgument()
	{
		return false;
	}

	/**
	 * Tests whether the parameter corresponds to a list of alternative templates.
	 */
	abstract boolean isSelection();   // Identifies parameters representing a list
									  // of alternative templates. Returns true
									  // for selection parameters.

	/**
	 * Specifies the arguments that should be used to override parameters
	 * that have the same name.
	 */
	public void setOverrideArguments(NdProviderArg[] args)
	{
		// The caller's array is copied, so later changes to it do not alter this set, but the
		// elements are shared and are given this parameter. A null array throws before the field
		// changes. A null element fails in the loop after the field has been replaced.
		this.overrideArguments = new NdProviderArg[args.length];
		System.arraycopy(args, 0, this.overrideArguments, 0, args.length);

		for (int i = 0; i < this.overrideArguments.length; i++) {
			this.overrideArguments[i].setTemplateParameter(this);
		}
	}

	/**
	 * Specifies the parameters using a vector.
	 */
	void setOverrideArgumentVector(Vector args)
	{
		this.overrideArguments = new NdProviderArg[args.size()];
		args.copyInto(this.overrideArguments);

		for (int i = 0; i < this.overrideArguments.length; i++) {
			this.overrideArguments[i].setTemplateParameter(this);
		}
	}

	/**
	 * Specifies an override argument at a given index.
	 */
	void setOverrideArgumentAt(NdProviderArg arg, int position)
	{
		// The array must already exist and position must be within it. Otherwise this throws
		// NullPointerException or ArrayIndexOutOfBoundsException.
		overrideArguments[position] = arg;
	}

	/**
	 * Tests whether override arguments have been specified for this parameter.
	 */
	public boolean hasOverrideArguments()
	{
		// Null and a zero-length array both count as having no overrides.
		return (this.overrideArguments != null && this.overrideArguments.length != 0);
	}

	/**
	 * Tests whether one or more dynamic override arguments exist.
	 */
	public boolean hasDynamicOverrideArguments()
	{
		boolean hasDynamicOverrides = false;

		if (this.overrideArguments != null) {
			for (int i = 0; i < this.overrideArguments.length; i++) {
				if (this.overrideArguments[i].isDynamic()) {
					hasDynamicOverrides = true;
					break;
				}
			}
		}
		return hasDynamicOverrides;
	}

	/**
	 * Tests whether one or more dynamic override arguments that specify
	 * relative paths have been specified.
	 */
	public boolean hasDynamicRelativeOverrideArguments()
	{
		boolean hasDynamicOverrides = false;

		if (this.overrideArguments != null) {
			for (int i = 0; i < this.overrideArguments.length; i++) {
				if (this.overrideArguments[i].isDynamic() && this.overrideArguments[i].isRelative()) {
					hasDynamicOverrides = true;
					break;
				}
			}
		}
		return hasDynamicOverrides;
	}

	/**
	 * Tests whether one or more dynamic override arguments that specify
	 * absolute paths have been specified.
	 */
	public boolean hasDynamicAbsoluteOverrideArguments()
	{
		boolean hasDynamicOverrides = false;

		if (this.overrideArguments != null) {
			for (int i = 0; i < this.overrideArguments.length; i++) {
				if (this.overrideArguments[i].isDynamic() && !this.overrideArguments[i].isRelative()) {
					hasDynamicOverrides = true;
					break;
				}
			}
		}
		return hasDynamicOverrides;
	}

	/**
	 * Returns the override arguments for this parameter. This
	 * method returns a copy of the array of arguments that are tied to this
	 * parameter, so modifications of the array itself are safe. To obtain
	 * the array used internally, call <code>getRawOverrideArguments</code> instead.
	 */
	public NdProviderArg[] getOverrideArguments()
	{
		NdProviderArg[] overrides;

		if (this.overrideArguments != null) {
			overrides = new NdProviderArg[this.overrideArguments.length];
			System.arraycopy(this.overrideArguments, 0, overrides, 0, this.overrideArguments.length);
		} else {
			// Never returns null; returns an empty array when nothing was set.
			overrides = new NdProviderArg[0];
		}

		return overrides;
	}

	/**
	 * Returns the override arguments specified for this parameter.
	 * This method provides direct access to the raw arguments specified for
	 * this parameter. Caution must be taken not to alter the contents of
	 * the objects that are returned.
	 */
	NdProviderArg[] getRawOverrideArguments()
	{
		// May be null, unlike getOverrideArguments.
		return this.overrideArguments;
	}

	/**
	 * Returns the arguments that are associated with the given instance and
	 * can be used to initialize the template that is selected for this
	 * parameter.
	 *
	 * @param instance The context within the instantiation tree for which arguments
	 *				   will be returned.
	 * @param instanceContext The context within the instantiation tree from which
	 *						  dynamic arguments with absolute paths are resolved.
	 *
	 * @exception NdTemplateException If the arguments cannot be evaluated.
	 */
	NdProviderStaticArg[] getStaticArguments(NdInstantiationElement instance, NdInstantiationElement instanceContext) throws NdTemplateException
	{
		return resolveStaticArguments(instance, instanceContext, null);
	}

	/**
	 * Returns the arguments that are associated with the given instance and
	 * can be used to initialize the template that is selected for this
	 * parameter.
	 *
	 * @param instance The context within the instantiation tree for which arguments
	 *				   will be returned.
	 * @param instanceContext The context within the instantiation tree from which
	 *						  dynamic arguments with absolute paths are resolved.
	 * @param invocation When this parameter is used to provide parameter overrides to the
	 *					 parameters of a template argument, this parameter contains
	 *					 the <code>NdStructuredTemplateArgument</code> from the invocation
	 *					 of the template available from this parameter.
	 *
	 * @exception NdTemplateException If the arguments cannot be evaluated.
	 */
	NdProviderStaticArg[] resolveStaticArguments(NdInstantiationElement instance, NdInstantiationElement instanceContext, NdStructuredTemplateArgument invocation) throws NdTemplateException
	{
		NdProviderStaticArg[] args;
		NdProviderArg[] overrides = null;

		// Filtering by name and target happens only for a template argument invocation. Otherwise
		// every override is used, whatever its name.
		if (invocation != null && this.overrideArguments != null) {
			Object lastArgTargetMarker = null;
			String paramName = invocation.getName().toString();
			NdTemplate template = getTemplate();
			String targetListName = null;
			String targetListExternalName = null;

			// Targets can be matched only when the template is valued and fully valued. Otherwise
			// targetListName stays null, and any targeted override with a matching name throws
			// below.
			if (template.isValued() && template.isFullyValued()) {

				// If our template is valued and fully evaluatable,
				// use the invocation's template name in order to match the argument
				// overrides against the explicitly named targets.

				NdTemplate parameterContainer = invocation.getContainingTemplate();

				targetListName = parameterContainer.getInternalName().toString();
				NdGlobalName templateName = parameterContainer.getExternalName();
				if (templateName != null) {
					targetListExternalName = templateName.getSerializedName();
				}
			}
		
			// Filter out the overrides intended for this parameter.
			Vector v = new Vector(this.overrideArguments.length); 
			
			for (int i = 0; i < this.overrideArguments.length; i++) {
				// Overrides named differently from the invoked parameter are dropped.
				if (paramName.equals(this.overrideArguments[i].getName())) {
					String originalName = this.overrideArguments[i].getTarget();
					if (originalName != null) {
						if (targetListName == null) {
							throw new NdTemplateException(NdStrings.formatThree("ParameterDoesNotReferenceTemplateList",
																				this.overrideArguments[i].getFullName(),
																				getName(),
																				template.getInternalName()));
						}
						
						boolean matches = false;
						// A target matches either the internal name of the invocation's containing
						// template or, if that template has one, its serialized external name.
						if (originalName.equals(targetListName))
							matches = true;
						else if (targetListExternalName != null && originalName.equals(targetListExternalName))
							matches = true;
						
						// A targeted override that does not match is dropped and leaves the marker
						// unchanged.
						if (matches) {
							// Targeted overrides take precedence over all untargeted
							// overrides. If we encounter a match, remove all previous
							// untargeted overrides.
							if (lastArgTargetMarker == UNTARGETED_MARKER) {
								// Example: the sequence U1, U2, T1 (matching), U3, T2 keeps U1 and
								// U2 until T1 removes them, then skips U3 and yields T1, T2.
								int argCount = v.size();
								int j = 0;
								while (j < argCount) {
									if (((NdProviderArg)v.elementAt(j)).getTarget() == null) {
										v.removeElementAt(j);
										argCount--;
									} else {
										j++;
									}
								}
							}
							v.addElement(this.overrideArguments[i]);
							lastArgTargetMarker = TARGETED_MARKER;
						}
					} else if (lastArgTargetMarker == TARGETED_MARKER) {
						// Don't include untargeted override if there are any matching
						// targeted over-rides.
					} else {
						v.addElement(this.overrideArguments[i]);
						lastArgTargetMarker = UNTARGETED_MARKER;
					}
				}
			}
			
			// Surviving overrides keep their original order; the result may be empty.
			overrides = new NdProviderArg[v.size()];
			v.copyInto(overrides);
		} else {
			// May be null here, which produces an empty result below.
			overrides = this.overrideArguments;
		}

		if (overrides != null) {
			// First expand the dynamic parameters.
			NdInstantiationElement searchContext = instance;

			// Attempt to find the context of this parameter: the nearest element,
			// starting at the given instance, whose template contains this parameter.
			// Relative paths are looked up from there. If no such element exists,
			// the arguments are resolved without a relative context.
						   
			NdStructuredTemplate thisTemplate = getContainingTemplate();

			// Walks up from instance until an element's template is this parameter's containing
			// template. If none matches, searchContext ends as null. Both ways end in the single
			// pass that follows.
			while (true) {
				if (searchContext != null) {
					boolean found;

					try {
						// Identity comparison against the template that contains this parameter.
						found = searchContext.dereference().getTemplate() == thisTemplate;
					} catch (NdInstantiationRuntimeException exception) {
						// Only the starting element may fail to resolve; in that case
						// the search continues with its parent.
						if (searchContext != instance) {
							// A failure on any ancestor propagates; only the starting element is
							// allowed to fail.
							throw exception;
						}
						found = false;
					}

					if (!found) {
						// Continue searching.
						searchContext = searchContext.getParent();
						continue;
					}
				}

				Vector vArgs = new Vector();

				for (int i = 0; i < overrides.length; i++) {
					if (overrides[i].isDynamic()) {
						// Checked per argument. With no instance, every dynamic override becomes a
						// not-available argument, and static overrides are still cloned.
						if (instance == null) {
							// No instantiation element to resolve against; treat
							// like a missing argument.
							vArgs.addElement(createMissingArgument(overrides[i].getName()));
						} else {
							NdProviderDynamicArg virtualArg = (NdProviderDynamicArg) overrides[i];
							String templatePathText = virtualArg.getReference();
							TemplatePath[] path = TemplatePath.parse(templatePathText, instance.getInstantiation());
							boolean pushed = false;

							try {
								if (invocation != null) {
									// Track the invocation to detect circular template argument references.
									ParameterInvocation pi = new ParameterInvocation(templatePathText, instance, virtualArg, invocation);
									NdTemplateManager manager = instance.getManager();

									// Meeting the same invocation again means a cycle, which is an
									// error unless the template is fully valued. In that case the
									// invocation is pushed again.
									if (manager.isOnContextStack(pi) && !getTemplate().isFullyValued()) {
										throwCircularReference(pi);
									} else {
										manager.pushContext(pi);
										pushed = true;
									}
								}
								// Relative dynamic arguments resolve from the context found above,
								// absolute ones from instanceContext. One override may add several
								// arguments to vArgs.
								virtualArg.collectArgs(instance, this, path, 0, vArgs, virtualArg.isRelative() ? searchContext : instanceContext);
							} catch (NdMissingArgumentException missing) {
								// A missing argument or value is not an error. It becomes a
								// not-available placeholder under the override's name.
								vArgs.addElement(createMissingArgument(virtualArg.getName()));
							} catch (NdMissingValueException missingValue) {
								vArgs.addElement(createMissingArgument(virtualArg.getName()));
							} catch (NdInvalidPathElementException noValue) {
								throw new NdTemplateException(TemplatePath.formatErrorMessage(templatePathText, noValue));
							} finally {
								// Pops only what this iteration pushed, so the context stack stays
								// balanced when collectArgs throws.
								if (pushed) {
									instance.getManager().popContext();
								}
							}
						}
					} else {
						// The stored static override is never returned itself, only its clone.
						vArgs.addElement(overrides[i].clone());
					}
				}

				args = new NdProviderStaticArg[vArgs.size()];
				vArgs.copyInto(args);
				// The loop body runs once; the while exists only so the search above can continue.
				break;
			}
		}	else {
			args = new NdProviderStaticArg[0];
		}
		return args;
	}

	/**
	 * Always throws. Walks the context stack from top to bottom with one bracketed entry per
	 * invocation. It stops after the entry equal to the current invocation, so only the cycle is
	 * listed.
	 */
	private void throwCircularReference(ParameterInvocation currentInvocation) throws NdTemplateException
	{
		NdProviderArg arg = currentInvocation.getArg();
		NdTemplate parentTemplate = getContainingTemplate();
		NdInstantiationElement element = currentInvocation.getElement();
		StringBuffer message = new StringBuffer(NdStrings.formatThree("TemplateArgumentCircularReference", arg.getName(), getName(), parentTemplate.getFullName()));
		NdTemplateManager m = element.getManager();
		Vector stack = m.getContextStack();
		int i = stack.size() - 1;

		// Seven slots, filled in order for the TemplateArgumentInvocation message.
		Object args[] = new Object[7];

		while (i >= 0) {
			ParameterInvocation pi = (ParameterInvocation) stack.elementAt(i--);

			// Report the outer template argument reference.
			message.append(" [");
			NdProviderDynamicArg outerArg = pi.getArg();
			args[0] = outerArg.getName();
			args[1] = pi.getOwner().getName();
			NdTemplate outerTemplate = pi.getOwner().getContainingTemplate();
			args[2] = outerTemplate.getFullName();
			// Re-parses the outer argument's reference against the current element's instantiation
			// to name the parameter it points to.
			NdAbstractParameter p = outerTemplate.lookupPath(TemplatePath.parse(outerArg.getReference(), element.getInstantiation()));
			args[3] = p.getName();
			args[4] = p.getContainingTemplate().getFullName();

			NdStructuredTemplateArgument ta = pi.getArgument();
			args[5] = ta.getName();
			args[6] = ta.getContainingTemplate().getFullName();

			message.append(NdStrings.formatArray("TemplateArgumentInvocation", args));
			message.append(']');

			if (currentInvocation.equals(pi)) {
				break;
			}
		}
		throw new NdTemplateException(message.toString());
	}

	/**
	 * Entry on the manager's context stack. Two entries are equal only when owner, argument,
	 * dynamic argument and element are the same objects and the path texts are equal.
	 */
	private class ParameterInvocation 
	{
		private NdInstantiationElement element;
		private NdProviderDynamicArg arg;
		private String argName;
		private NdStructuredTemplateArgument argument;

		ParameterInvocation(String argName, NdInstantiationElement element, NdProviderDynamicArg arg, NdStructuredTemplateArgument argument)
		{
			this.argName = argName;
			this.element = element;
			this.arg = arg;
			this.argument = argument;
		}

		NdAbstractParameter getOwner()
		{
			return NdAbstractParameter.this;
		}

		NdProviderDynamicArg getArg()
		{
			return arg;
		}

		NdStructuredTemplateArgument getArgument()
		{
			return argument;
		}

		NdInstantiationElement getElement()
		{
			return element;
		}

		public int hashCode()
		{
			// Uses a subset of the fields compared by equals, so equal instances hash alike.
			return argName.hashCode() ^ argument.hashCode();
		}

		public boolean equals(Object o)
		{
			try {
				ParameterInvocation pi = (ParameterInvocation) o;

				if (NdAbstractParameter.this == pi.getOwner()
						&& argument == pi.argument
						&& arg == pi.arg
						&& element == pi.element
						&& argName.equals(pi.argName)) {
					return true;
				}
				return false;
			} catch (ClassCastException e) {
				return false;
			}
		}
	}


	private NdProviderStaticArg createMissingArgument(String argumentName)
	{
		// Null value, marked not available so consumers can tell the argument is missing.
		NdProviderStaticSingleArg missingArg = new NdProviderStaticSingleArg(argumentName, null);

		// Associate this parameter with the missing argument.

		missingArg.setTemplateParameter(this);
		missingArg.markNotAvailable();
		return missingArg;
	}

	/**
	 * Sets descriptive text that is associated with this parameter.
	 * @param text The comment associated with the parameter.
	 *			   Specifying a null value clears the current comment.
	 */
	public void setComment(String text)
	{
		this.comment = text;
	}

	/**
	 * Returns the comment associated with the parameter.
	 * @return The comment, null if unspecified.
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * Sets a localized verbose name that is intended for user interfaces.
	 */
	public void setDisplayName(String text)
	{
		this.displayName = text;
	}

	/**
	 * Returns the localized verbose name that is intended for user interfaces.
	 *
	 * @return The localized name, null if unspecified.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Tests whether the parameter is enabled for user input.
	 *
	 * @return true in this base implementation.
	 */
	boolean isEnabled()
	{
		return true;
	}

	/**
	 * Returns the template referenced by the parameter.
	 *
	 * @return The template referenced by the parameter.
	 */
	public NdTemplate getTemplate() throws NdTemplateException
	{
		try {
			// Resolved against the containing template on every call; nothing is cached.
			return this.getContainingTemplate().lookup(this.reference);
		} catch (NdInvalidTemplateException noTemplate) {
			throw new NdTemplateException(noTemplate);
		} catch (NdNullTemplateReferenceException e) {
			// The referring parameter is attached before rethrowing, so the error can name it.
			e.setReferringParameter(this);
			throw e;
		}
	}

	NdTemplate lookupUnvaluedTemplate(NdName referenceName) throws NdTemplateException, NdInvalidTemplateException
	{
		NdStructuredTemplate parentTemplate = getContainingTemplate();
		NdTemplate t = null;

		try {
			t = parentTemplate.lookup(referenceName);
		} catch (NdTemplateNotFoundException notFound) {

			// Fallback only for non-global names, and only when the referenced template has a
			// different root template. Otherwise the original not-found exception is rethrown.
			if (!referenceName.isGlobal()) {

				NdTemplate thisParentTemplate = getTemplate();

				if (thisParentTemplate.getRootTemplate() != parentTemplate.getRootTemplate()) {
					// Try resolving the name from the template referenced by this parameter.
					t = thisParentTemplate.lookup(referenceName);
				}
			}

			if (t == null) {
				throw notFound;
			}
		}

		// Only unvalued templates are accepted here.
		if (t.isValued()) {
			throw new NdTemplateException(NdStrings.formatThree("BadTemplateList", referenceName, getReference(), this.getName()));
		}
		return t;
	}

	/**
	 * Returns a displayable representation of the full name of the parameter
	 * as specified within the instance structure definition.
	 */
	public String getFullName()
	{
		StringBuffer buffer = new StringBuffer(getContainingTemplate().getPath().getName());

		// For example, path "p" and name "x" give "p.x"; an empty path gives just "x".
		if (buffer.length() != 0) {
			buffer.append('.');
		}
		buffer.append(getName());
		return buffer.toString();
	}

	public Object clone()
	{
		NdAbstractParameter p = (NdAbstractParameter) super.clone();

		// Both the array and each override are cloned, so the copy shares neither with the
		// original.
		if (this.overrideArguments != null) {
			p.overrideArguments = new NdProviderArg[this.overrideArguments.length];

			for (int i = 0; i < this.overrideArguments.length; i++) {
				p.overrideArguments[i] = (NdProviderArg) this.overrideArguments[i].clone();
			}
		}
		return p;
	}
}
