package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdSystemProperties;

/**
 * <code>NdTemplate</code> represents a template. Templates are
 * managed by template managers.
 */

public abstract class NdTemplate
extends NdTemplateElement
{	
	private NdLocalName internalName;
	private NdGlobalName externalName;
	private String comment;
	private NdTemplateManager manager;
	private NdName defaultInstantiationName;
	private String displayName;
	private NdName[] imports;
	private NdRepositoryEntryAttribute[] attributes;
	private NdRepositoryItemLoadingContext loadingContext;

	/**
	 * Get the illegal characters in the internal name of a template.
	 */
	public	static String getIllegalInternalNameCharacters()
	{
		// These characters are rejected in internal names unless deprecated mode is enabled.
		String s = ".$\"/\\";
		return s;
	}
	/**
	 * Check for illegal characters in an internal name.
	 */
	public	static int getIllegalInternalNameCharIndex(String name)
	{
		String illegalChars = getIllegalInternalNameCharacters();
		if (illegalChars.length() > 0)
		{
			int length = name.length();
			for (int i = 0; i < length; i++)
			{
				String sub1 = name.substring(i, i + 1);
				int index = illegalChars.indexOf(sub1);
				if (index >= 0)
				{
					String sub2 = illegalChars.substring(index, index + 1);
					int index2 = name.indexOf(sub2);
					return index2;
				}
			}
		}
		return -1;
	}
	/**
	 * Check for legality of an internal name.
	 */
	private	static void checkInternalName(String name)
	throws IllegalArgumentException
	{
		int index = getIllegalInternalNameCharIndex(name);
		// Deprecated mode accepts names with illegal characters.
		if (index >= 0 && !NdSystemProperties.isDeprecatedModeEnabled())
		{
			throw new IllegalArgumentException(
				NdStrings.formatTwo(
					"IllegalCharacterInTemplateName",
						name.substring(index, index + 1), name));
		}
	}
	 /**
	 * Construct a template with the given name.
	 *
	 * @param name The name of the template.
	 *
	 * @exception IllegalArgumentException Thrown if a bad character
	 * is found in the internal name.
	 */
	public NdTemplate(NdLocalName name)
	{
		checkInternalName(name.getName());
		internalName = name;
	}
	/**
	 * Construct a template with the given external name.
	 *
	 * @param name The name of this template.
	 * @param manager The template manager.
	 */
	public NdTemplate(NdRepositoryEntryName name, NdTemplateManager manager)
	throws NdRepositoryException, NdTemplateException
	{
		this(name, null, manager);
	}
	/**
	 * Construct a template with the given name.
	 *
	 * @param name The name of this template.
	 * @param localName The internal local name to use.
	 * @param manager The template manager.
	 *
	 * @exception NdTemplateException Thrown if the template cannot be created.
	 */
	public NdTemplate(
		NdRepositoryEntryName name,
		NdLocalName localName,
		NdTemplateManager	manager)
	throws NdRepositoryException, NdTemplateException
 	{
	 	// An explicit local name wins. Otherwise the last component of the repository entry name
	 	// becomes the internal name.
	 	if (localName != null)
	 	{
			checkInternalName(localName.getName());
			internalName = localName;
		}
		else
		{
			String []	components = name.getNameComponents();
			String tmpInternalName = components[components.length - 1];
			checkInternalName(tmpInternalName);
			internalName = new NdLocalName(tmpInternalName);
		}
		// The template is registered with the manager only after both names and the manager are
		// set.
		externalName = new NdGlobalName(manager.getRepository(), name);
		setManager(manager);
		manager.addTemplate(this);
	}
	/**
	 * Construct a template with the given manager.
	 */
	public NdTemplate(NdTemplateManager	manager)
	{
		setManager(manager);
	}
	/**
	 * Get a list of repository attributes associated with the template.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes()
	{
	 	// Returns a copy, never null. Changing the result does not affect the template.
	 	NdRepositoryEntryAttribute[]	array;
	 	if (attributes != null)
	 	{
		 	array = new NdRepositoryEntryAttribute[attributes.length];
		 	System.arraycopy(attributes, 0, array, 0,
		 		attributes.length);
		 }
		else
		 	array = new NdRepositoryEntryAttribute[0];
		return array;
	}
	/**
	 * Get the underlying NdRepositoryEntryAttribute[] array.
	 */
	protected NdRepositoryEntryAttribute[] repositoryEntryAttributes()
	{
		// Returns the stored array itself, which may be null.
		return attributes;
	}
	/**
	 * Set a list of repository attributes into the template.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntryAttribute[]	attrs)
	{
	 	// Stores a copy of attrs. A null array is not accepted.
	 	attributes = new NdRepositoryEntryAttribute[attrs.length];
	 	System.arraycopy(attrs, 0, attributes, 0, attrs.length);
	}
	/**
	 * Store a list of repository attributes directly into the template.
	 */
	protected void storeRepositoryEntryAttributes(
		NdRepositoryEntryAttribute[]	attrs)
	{
		attributes = attrs;
	}
	void setLoadingContext(NdRepositoryItemLoadingContext ctxt)
	{ loadingContext = ctxt; }
	/**
	 * Generate a default instantiation for this template. 
	 *
	 * @param	doFull If true, generates a fully expanded instantiation
	 *			based on the template. If false, means simply that the
	 *			template is to be used as the external name for the instantiation.
	 * @param	emptyListOk If doFull is true, this parameter indicates
	 *			if empty list arguments are to be added to the
	 *			instantiation or not.
	 *
	 * @return A default instantiation.
	 *
	 * @exception NdTemplateException Thrown if the method is invoked on
	 * a child template node of a template.
	 * @exception NdDefaultValueException Thrown if doFull is true
	 * and a default value cannot be assigned to a text section.
	 */
	public NdInstantiation	generateInstantiation(boolean doFull, boolean emptyListOk)
	throws NdTemplateException, NdDefaultValueException
   	{
	   	// Only a top-level template can produce an instantiation.
	   	NdStructuredTemplate	parent = getContainingTemplate();
	   	if (parent != null)
	   	{
	   		throw new NdTemplateException(NdStrings.formatOne(
	   			"TemplateNotTop", internalName));
	   	}
		// Without an external name, the internal name serves as the instantiation's name.
		NdName externalName1 = (externalName != null ? externalName : internalName);
		NdInstantiation			top = new NdInstantiation(
				externalName1.getName(), externalName1);
		top.setManager(getManager());
		top.setTemplateElement(this);
		if (doFull)
		{
			TemplateInstantiator	ti = new TemplateInstantiator();
			ti.setAllowEmptyLists(emptyListOk);
			ti.instantiateTemplate(top, this);
		}
		return top;
	}
	/**
	 * Generate a template with full expansion. 
	 *
	 * @param	doFull If true, generates a fully expanded instantiation
	 *			based on the template. If false, means simply that the
	 *			template is to be used as the external name for the instantiation.
	 *
	 * @return A default instantiation.
	 *
	 * @exception NdTemplateException Thrown if the method is invoked on
	 * a child template node of a template.
	 * @exception NdDefaultValueException Thrown if doFull is true
	 * and a default value cannot be assigned to a text section.
	 */
	public NdInstantiation	generateInstantiation(boolean	doFull)
	throws NdTemplateException, NdDefaultValueException
	{
		return generateInstantiation(doFull, false);
	}
	abstract String	formatValue(
		NdProviderStaticArg []	parentList,
		TemplateInstantiator	instantiator,
		NdInstantiationElement			instantiationElement)
	throws NdTemplateException;
	abstract NdProviderStaticArg []	collectStaticArgs(
		NdInstantiationElement	element)
	throws NdTemplateException, NdMissingArgumentException;
	/**
	 * Reduce the value to the indexed value at a particular nesting level.
	 */
	abstract	String []	expandValues(
		NdProviderStaticArg[]		parentList,
		int	depth,
		TemplateInstantiator		instantiator,
		NdInstantiationList	list)
	throws NdTemplateException;
	/**
	 * Get the 'path' of elements that descend down from the
	 * root of the template.
	 */
	public NdLocalPath	getPath()
	{
		// Builds the path from this template upward. The root contributes a null component. For
		// root R containing A containing B, B's path is (null, A, B). A root's own path holds just
		// a null name.
		NdLocalPath lname;
		NdStructuredTemplate	current = getContainingTemplate ();
			
		if (current == null)
			lname = new NdLocalPath((NdLocalName)null);
		else
			lname = new NdLocalPath(getInternalName());
		while (current != null)
		{
			NdLocalName name = null;
			NdStructuredTemplate parent = current.getContainingTemplate();
			if (parent == null)
			{
				name = null;
				lname = new NdLocalPath(name, lname);
			}
			else
			{
				name = current.getInternalName();
				lname = new NdLocalPath(name, lname);
			}
			current = parent;
		}
		return lname;
	}
	/**
	 * Get the full name of this template. If this template is
	 * a child of a structured template, then the full name of
	 * this template is the name of its path. If it is a root,
	 * then it is the internal name.
	 *
	 * @return The full name of this template. 
	 */
	public String getFullName()
	{
		if (getContainingTemplate() != null)
			return getPath().getName();
		return getInternalName().toString();
	}
	/**
	 * Returns the internal name of this template.
	 *
	 * @return The internal name of this template.
	 */
	public NdLocalName getInternalName()
	{
		return internalName;
	}
	/**
	 * Returns the external name of this template or null
	 * if this template does not have an external name.
	 *
	 * @return The external name of the template.
	 */
	public NdGlobalName getExternalName()
	{
		return externalName;
	}
	/**
	 * Reset the external (repository) name for this template.
	 */
	public void resetExternalName(NdGlobalName name)
	throws NdTemplateException
	{
		// The template is removed from the manager's cache before renaming and added again
		// afterwards. This applies only to a root template.
		if (getRootTemplate() != this)
			throw new NdTemplateException(NdStrings.formatOne("NotRootTemplate", getGlobalName()));
		NdTemplateManager m = getManager();
		m.removeTemplateFromCache(this);
		setExternalName(name);
		m.addTemplate(this);
	}
	/**
	 * Returns the template's external name. If it is a direct root,
	 * then the external name is returned. Otherwise, the pathname
	 * from the highest symbolic name is appended to the name and that
	 * name is returned.
	 */
	public NdGlobalName getGlobalName()
	{
	 	// A nested template's global name is its root's external name followed by its path inside
	 	// the root.
	 	NdTemplate	root = getRootTemplate();
	 	if (this == root)
	 		return externalName;
	 	return new NdGlobalName(root.getExternalName(),
	 		getPath().getPathElements());
	}
	/**
	 * Returns the name by which this template can be referenced from
	 * another.
	 */
	public NdName	getReferenceName(NdTemplate referencingTemplate)
	throws NdTemplateException
	{
		NdTemplate	myRoot = getRootTemplate();			
		NdName	name;
		// Templates sharing a root refer to each other by internal name. Others use the external
		// name, or else a clone of the root's global name with this template's path, so the root's
		// own name is left unchanged.
		if (myRoot == referencingTemplate.getRootTemplate())
			name = getInternalName();
		else
		{
			name = getExternalName();
			if (name == null)
			{
				NdGlobalName	gname = myRoot.getExternalName();
				gname = (NdGlobalName)gname.clone();
				gname.setSubPathComponents(getPath().getPathElements());
				name = gname;
			}
		}
		return name;
	}
	/**
	 * Get the list of imports for this template.
	 */
	public NdName[] getImports()
	{
		NdName[] nameArray;
		if (imports != null)
		{
			nameArray = new NdName[imports.length];
			System.arraycopy(imports,0,nameArray,0,imports.length);
		}
		else
		{
			nameArray = new NdName[0];
		}
		return nameArray;
	}
	/**
	 * Set the list of imports for this template.
	 */
	public void	setImports(NdName[]	newImports)
	{
		imports = new NdName[newImports.length];
		System.arraycopy(newImports,0,imports,0,newImports.length);
	}	 
	/**
	 * Add an import to the template.
	 */
	public void	addImport(NdName newName)
	{
		// Each call grows the array by one. Duplicates are not checked.
		if (imports == null)
		{
			imports = new NdName[1];
			imports[0] = newName;
		}
		else
		{
			NdName[] newImports = new NdName[imports.length + 1];
			System.arraycopy(imports, 0, newImports, 0, imports.length);
			newImports[newImports.length - 1] = newName;
			imports = newImports;
		}
	}
	/**
	 * Remove an import from the template.
	 */
	public boolean	removeImport(NdName	oldName)
	{
		// Removes only the first import equal to oldName.
		for (int i = 0; imports != null && i < imports.length; i++)
		{
			if (oldName.equals(imports[i]))
			{
				NdName[] newImports = new NdName[imports.length - 1];
				System.arraycopy(imports, 0, newImports, 0, i);
				System.arraycopy(imports, i + 1, newImports, i, newImports.length - i);
				imports = newImports;
				return true;
			}
		}
		return false;
	}
	/**
	 * Sets the external name for this template. This method
	 * is used when a template is created from the root. It cannot
	 * be used when the template is a direct child of a parent template.
	 *
	 * @param externalName The external name for this template.
	 *
	 * @exception NdTemplateException Thrown when this template
	 * is a child of another template. 
	 */
	void setExternalName(NdGlobalName externalName)
	throws NdTemplateException
	{
		// Only a template without a container may carry an external name.
		if (getContainingTemplate() != null)
		{
			throw new NdTemplateException(NdStrings.formatOne("AttemptToSetNameOnParentedTemplate", externalName));
		}
		this.externalName = externalName;
	}
	boolean	canInstantiate()
	{
		return true;
	}
	public abstract String	getTemplateTypeInfo()
	throws NdTemplateException;
	abstract NdTemplate	getTemplateForParameter(NdTemplateParameter parameter)
	throws NdTemplateException;
	String getSerializedInternalName()
	{
		return internalName.getSerializedName();
	}
	/**
	 * Set a default instantiation name.
	 *
	 * @param defaultInstantiationName The default instantiation name.
	 */
	public void setDefaultInstantiationName(
		NdRepositoryEntryName defaultInstantiationName)
	throws NdTemplateException
	{
		this.defaultInstantiationName = new NdGlobalName(
			getManager().getRepository(), defaultInstantiationName);
	}
	/**
	 * Set a default instantiation.
	 */
	void setDefaultInstantiation(NdName name)
	throws NdTemplateException
	{
		// A default instantiation must be a global name with no sub path.
		if (!name.hasSubPath() && name.isGlobal())
		{
			defaultInstantiationName = name;
		}
		else
		{
			throw new NdTemplateException(
				NdStrings.formatOne("IllegalDefaultInstantiation",
					name.getSerializedName()));
		}
	}
	/**
	 * Returns the default instantiation name.
	 *
	 * @return The default instantiation name. 
	 */
	public NdName getDefaultInstantiationName()
	{
		return defaultInstantiationName;
	}
	/**
	 * Set a display name.
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	/**
	 * Get the display name.
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	/**
	 * Get the display name for this template.
	 */
	public String getDisplayValue()	{
		String name = getDisplayName();
		if (name != null)
			return name;
		return getDefaultDisplayValue();
	}
	/**
	 * Get the default display value if a display name has not been set.
	 */
	protected String getDefaultDisplayValue()	{
		return getInternalName().getName();
	}
	public void setComment(String comment)	{
		this.comment = comment;
	}
	/**
	 * Get the comment associated with this template.
	 */
	public String getComment()	{
		return comment;
	}
	String getTypeName()	{
	    return "template";
	}

	public NdContentSection lookupContentSection(String name) {
		return null;
	}
	/**
	 * Set template manager.
	 */
	public void setManager(NdTemplateManager manager)
	{
		this.manager = manager;
	}
	/**
	 * Get this template.
	 */
	public NdTemplate	getTemplate() { return this; }
	abstract NdContentElement createContentElement(
		String iname,
		NdInstantiationElement element,
		boolean dueToEmptyList)
	throws NdTemplateInstantiateSectionException;
	/**
	 * Returns true if this template can expand arguments to
	 * provide content based on instantiation data. Otherwise
	 * returns false.
	 */
	public abstract	boolean	isValued();
	abstract int getValueType()
	throws NdTemplateException;
	abstract NdAbstractParameter lookupParameter(NdName name);
	abstract int getValueTypeFor(NdInstantiationElement	element)
	throws NdTemplateException;
	abstract int getParameterValueType(
		NdAbstractParameter	parameter)
	throws NdTemplateException;
	abstract NdAbstractParameter	lookupParameterByName(String	name);
	abstract NdAbstractParameter createParameter(NdProviderArg arg) 
	throws NdTemplateException, NdInvalidTemplateException;
	abstract NdTemplateParameter lookupInstantiableParameter(NdName name);
	abstract NdNonInstantiableParameter	lookupNonInstantiableParameter(NdName	name);
	abstract NdTemplate	lookupChild(String name)
	throws NdNullTemplateReferenceException;
	/**
	 * Return true if this template has all of its parameters typed.
	 */
	abstract boolean	isFullyValued ()
	throws NdTemplateException;
	abstract boolean isValuedFor(NdInstantiationElement	element)
	throws NdTemplateException;
	abstract boolean	isParameterValued(NdAbstractParameter	parameter)
	throws NdTemplateException;
	NdAbstractParameter	lookupPath(TemplatePath[]	path)
	throws NdTemplateException
	{
		try
		{
			NdTemplate			refTemplate = this;
			int len = path.length;
			// Every element but the last dereferences a template, and the last names the
			// parameter. The path must have at least one element.
			for (int j = 0; j < len - 1; j++)
				refTemplate = path[j].dereferenceTemplate(refTemplate);
			return path[len - 1].lookupParameter(refTemplate);
		}
		catch(NdInvalidPathElementException pe)
		{
			throw new NdTemplateException(
				TemplatePath.buildErrorMessage(path, pe));
		}
	}
	/**
	 * Resolves the path <code>name</code> starting from
	 * this template.
	 *
	 * @param name The path to resolve.
	 * @return The template at the end of the path.
	 *
	 * @exception NdTemplateException if the template cannot be resolved.
	 * @exception NdNullTemplateReferenceException Thrown if
	 * <code>name</code> is null.
	 */
	public NdTemplate	lookup(NdName name)
	throws NdTemplateException, NdNullTemplateReferenceException,
		NdInvalidTemplateException
	{
		if (name == null)
			throw new NdNullTemplateReferenceException(this);
		try
		{
			NdTemplate	newTmpl = null;
			NdTemplate	currentTmpl = this;
			// The search starts at the containing template, not this one. If no ancestor has such
			// a child, the name may still match the root's own internal name.
			if (!name.isGlobal())
			{
				//	For the local name, locate the first template
				//	containing this template that has a child of that name.

				String	nameStr = ((NdLocalName)name).getName();			
				while (true)
				{
					NdStructuredTemplate parent = currentTmpl.getContainingTemplate();
					if (parent == null)
						break;
					currentTmpl = parent;
					if ((newTmpl = currentTmpl.lookupChild(nameStr)) != null)
						break;
				}
				if (newTmpl == null
				&&  name.equals(currentTmpl.getInternalName()))
				{
					newTmpl = currentTmpl;
				}
			}
			else
			{
				NdTemplateManager	tmplManager = currentTmpl.getManager();
				if (tmplManager == null)
					throw new NdTemplateException(
						NdStrings.getString("NoTemplateManager"));
				// Loads use the loading context of the root template.
				NdRepositoryItemLoadingContext context =
					getRootTemplate().loadingContext;
				NdGlobalName gLname = (NdGlobalName)name;
				// The top template is loaded and then each sub path component is looked up as a
				// child. A missing step leaves null and ends in not found.
				if (gLname.hasSubPath())
				{
					newTmpl = tmplManager.loadTemplate(
						gLname.stripSubPath(), context);
					String []	path =	gLname.getSubPathComponents();
					for (int j = 0;	 newTmpl != null
										&& j < path.length;
										j++)
					{
						newTmpl = newTmpl.lookupChild(path[j]);
					}
				}
				else
					newTmpl = tmplManager.loadTemplate(
						(NdGlobalName)name, context);
			}
			if (newTmpl == null)
			{
				throw new NdTemplateNotFoundException(name);
			}
			return newTmpl;
		}
		catch(NdTemplateNotFoundException ne)
		{
			// Adds which template the name was looked up from before rethrowing.
			ne.setDetail(NdStrings.formatOne("NotVisibleFromTemplate",
				getInternalName()));
			throw ne;
		}
	}
	/**
 	* Returns the template		 with the given name.
 	*
 	* @param	name 	The name of the template to lookup.
 	*
 	* @return	The template, or <code>null</code> if a template
 	*		 with the given name was not found.
 	*
 	* @exception NdTemplateRuntimeException Thrown if the template
 	* cannot be looked up by name or the template file is ill-formed.
 	*/
	public NdTemplate	tryLookup(NdName name)
	{
		// A missing template yields null. Any other lookup failure becomes a runtime exception.
		try
		{
			return lookup(name);
		}
		catch(NdTemplateNotFoundException	ne)
		{
			return null;
		}
		catch(NdTemplateException te)
		{
			throw new NdTemplateRuntimeException(te);
		}
		catch(NdInvalidTemplateException ite)
		{
			throw new NdTemplateRuntimeException(ite);
		}
	}
	/**
	 * Get the template manager. If this template has a null
	 * template manager, then we check the template manager of the root
	 * template of this template. If that template also has a null
	 * template manager, then we return <code>null</code>.
	 */
	public NdTemplateManager	getManager()
	{
		// Falls back to the root's manager and caches it. A null result is looked up again on the
		// next call.
		if (manager == null)
			manager = getRootTemplate().manager;
		return manager;
	}
	/**
	 * Get the root of a template.
	 */
	public NdTemplate	getRootTemplate()
	{
		NdTemplate	tmpl = this;
		NdStructuredTemplate	parent;
		while ((parent = tmpl.getContainingTemplate()) != null)
		{
			tmpl = parent;
		}
		return tmpl;
	}
	/**
	 * Link an instantiation to the current template.
	 */
	public void	link(NdInstantiation	inst)
	throws NdTemplateLinkException
	{
		getManager().linkInstantiation(inst, this);
	}
	public Object clone()
	{
		// The imports array is copied so the clone does not share it with this template.
		NdTemplate clonedTemplate = (NdTemplate) super.clone();
		if (imports != null)
		{
			clonedTemplate.imports = new NdName[imports.length];
			System.arraycopy(imports, 0, clonedTemplate.imports, 0, imports.length);
		}
		return clonedTemplate;
	}
}

// End of NdTemplate.java
