package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.provider.NdTemplateListProvider;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdStringsLoader;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The basic class for the template object model. A template keeps its storage
 * name, repository location and reference, its imports, its
 * sub-instantiations and weak references to the instances linked to it.
 */
public abstract class NdTemplate extends NdTemplateElement implements SubInstantiationCollector {

	private NdRepositoryItemReference cachedReference;
	private boolean referenceRequested;
	private String storageName;
	private NdLocation repositoryLocation;
	private String ideName;
	private String comment;
	private boolean commentLocalized;
	private NdTemplateManager manager;
	private NdLocation defaultInstantiationLocation;
	private String displayName;
	private String resourceBundleName;
	private NdRepositoryItemReference[] imports;
	private NdRepositoryEntryAttribute[] repositoryEntryAttributes;

	private NdWorkspaceItemLoadingContext loadingContext;
    private NdInstantiation[] subInstantiations;
	/**
	 * Values are weak references to linked instantiations and elements. Only the root template's
	 * map is filled by the add methods. It is null until the first link.
	 */
	private NdHashMap linkedInstances;
	private DeterminatorKey repositoryItemGUID;
	private boolean loadedFromRepository;
	private boolean valid;
	/**
	 * Set for a template that is not stored in the repository and that the manager keeps by its
	 * reference.
	 */
	private boolean inline;

	private static void checkTemplateName(String templateName)
			throws IllegalArgumentException {
		// Reject names containing a character that is illegal in internal names.
		int illegalCharIdx = NdTemplateManager
				.getIllegalInternalNameCharIndex(templateName);
		// In deprecated mode names with illegal characters are accepted. Otherwise the message
		// quotes the first offending character and the full name.
		if (illegalCharIdx >= 0 && !NdSystemProperties.isDeprecatedModeEnabled()) {
			throw new IllegalArgumentException(NdStrings.format2(
					"IllegalCharacterInTemplateName",
					templateName.substring(illegalCharIdx, illegalCharIdx + 1),
					templateName));
		}
	}

	/**
	 * Creates a detached template object with a known repository item name.
	 * 
	 * @param repositoryItemName
	 *            the template repository item name.
	 */
	protected NdTemplate(String repositoryItemName) {
		// The name is checked before it is stored, so a rejected name never becomes the storage
		// name.
		checkTemplateName(repositoryItemName);
		setStorageName(repositoryItemName);
		this.referenceRequested = false;
		valid = true;
	}

	/**
	 * Creates a detached template object without a storage name.
	 */
	protected NdTemplate() {
		referenceRequested = false;
		valid = true;
	}

	/**
	 * This method allows to set the repository GUID of a template that's
	 * different from the one that can be generated from the template object
	 * itself.
	 * 
	 * <p>
	 * This method must not be called when the GUID has already been set or if
	 * this template's containing template is other than <code>null</code>.
	 * 
	 * @param guid
	 *            the item GUID used by the item in the repository.
	 */
	protected void setRepositoryItemGUID(DeterminatorKey guid) {
		// The GUID may be set only once and only on a top-level template. clearRepositoryItemGUID
		// or clearRepositoryItemReference allows setting it again.
		if (repositoryItemGUID != null) {
			throw new NdTemplateRuntimeException(
					NdStrings.getString("IllegalSetGUID"));
		}
		if (getContainingTemplate() != null) {
			throw new NdTemplateRuntimeException(
					NdStrings.getString("IllegalInnerSetGUID"));
		}
		repositoryItemGUID = guid;
	}

	boolean isValid() {
		return valid;
	}

	void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Clears the existing repository item GUID.
	 */
	void clearRepositoryItemGUID() {
		repositoryItemGUID = null;
	}

	/**
	 * Retrieves the item GUID for the template. By default, the template
	 * GUID is generated from the template itself. Calling {@link #setRepositoryItemGUID}
	 * will cause the explicitly supplied GUID to be used (if it has not yet been accessed).
	 * Inner templates have no GUID of their own unless one was set.
	 * 
	 * @return the item GUID used by the item in the repository.
	 * @see #setRepositoryItemGUID
	 */
	public DeterminatorKey getRepositoryItemGUID() {
		// The GUID is derived lazily only for top-level templates. An inner template returns null
		// unless a GUID was set on it. Once derived, setRepositoryItemGUID throws.
		if (repositoryItemGUID == null) {
			if (getContainingTemplate() == null) {
				repositoryItemGUID = new DeterminatorKey(this);
			}
		}
		return repositoryItemGUID;
	}

	boolean isLoadedFromRepository() {
		return loadedFromRepository;
	}

	protected void setLoadedFromRepository(boolean b) {
		loadedFromRepository = b;
	}

	/**
	 * Forgets where the template was stored, so that it can be stored again as part of another
	 * template.
	 */
	void resetStorageState() {
		repositoryLocation = null;
		loadedFromRepository = false;
		inline = false;
	}

	boolean isInline() {
		return inline;
	}

	void setInline(boolean inline) {
		this.inline = inline;
	}

	/**
	 * Retrieves a copy of the repository attributes of this template.
	 * 
	 * @return the repository attributes, or an empty array if there are none.
	 * @see #storeRepositoryEntryAttributes
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
		NdRepositoryEntryAttribute[] result;
		// A copy is returned so callers cannot alter the stored attributes, and an empty array
		// when none are stored.
		if (repositoryEntryAttributes != null) {
			result = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
			System.arraycopy(repositoryEntryAttributes, 0, result, 0,
					repositoryEntryAttributes.length);
		} else {
			result = new NdRepositoryEntryAttribute[0];
		}
		return result;
	}

	/**
	 * This method does not make a copy of the attribute array.
	 * 
	 * @return the repository attributes as stored.
	 */
	protected NdRepositoryEntryAttribute[] repositoryEntryAttributes() {
		// This may return null when no attributes were stored.
		return repositoryEntryAttributes;
	}

	protected void storeRepositoryEntryAttributes(
			NdRepositoryEntryAttribute[] attributes) {
		repositoryEntryAttributes = attributes;
	}

	void setLoadingContext(NdWorkspaceItemLoadingContext loadingContext) {
		this.loadingContext = loadingContext;
	}

	NdWorkspaceItemLoadingContext getLoadingContext() {
		return loadingContext;
	}

	/**
     * Get sub-instantiations for this template.
     * 
     * @return a (possibly 0-length) array of sub-instantiations.
     * @see com.quarilix.template.engine.SubInstantiationCollector
     */
    public NdInstantiation[] getSubInstantiations() {
        // A fresh copy is returned each time, or an empty array when there are none.
        if (subInstantiations == null) {
            return new NdInstantiation[0];
        }
        NdInstantiation[] result = new NdInstantiation[subInstantiations.length];
        System.arraycopy(subInstantiations, 0, result, 0, result.length);
        return result;
    }

    /**
     * Adds a sub-instantiation object to the given template and sets the
     * sub-instantiations containing object.
     * 
     * @param sub_instantiation
     *            the sub-instantiation.
     * @see com.quarilix.template.engine.SubInstantiationCollector#addSubInstantiation(NdInstantiation)
     */
    public void addSubInstantiation(NdInstantiation sub_instantiation) {
        // Every call appends without a duplicate check, copying the array once per add.
        if (subInstantiations == null) {
            subInstantiations = new NdInstantiation[] { sub_instantiation };
        } else {
            NdInstantiation[] new_instantiations = new NdInstantiation[subInstantiations.length + 1];
            System.arraycopy(subInstantiations, 0, new_instantiations, 0, subInstantiations.length);
            new_instantiations[new_instantiations.length - 1] = sub_instantiation;
            subInstantiations = new_instantiations;
        }
        // The sub-instantiation's containing object is set to this template after it is stored.
        sub_instantiation.setContainingObject(this);
    }

    /**
     * Removes a sub-instantiation object from the given template and unsets the
     * sub-instantiations containing object.
     * 
     * @see com.quarilix.template.engine.SubInstantiationCollector#removeSubInstantiation(NdInstantiation)
     */
    public void removeSubInstantiation(NdInstantiation sub_instantiation) {
        if (subInstantiations != null) {
            Vector new_vector = new Vector(subInstantiations.length);
            // Matching is by identity, and every occurrence is removed and detached. If nothing
            // matched, the array is left as it was.
            for (int i = 0; i < subInstantiations.length; ++i) {
                if (subInstantiations[i] != sub_instantiation)
                    new_vector.addElement(subInstantiations[i]);
                else
                    sub_instantiation.setContainingObject(null);
            }
            int old_sub_instantiations_size = new_vector.size();
            if (old_sub_instantiations_size == subInstantiations.length)
                return;
            subInstantiations = new NdInstantiation[new_vector.size()];
            for (int i = 0; i < old_sub_instantiations_size; ++i)
                subInstantiations[i] = (NdInstantiation) new_vector.elementAt(i);
        }
    }

    /**
     * Find a sub-instantiation matching the given id.
     * 
     * @return The sub-instantiation, or null if not found.
     * @see com.quarilix.template.engine.SubInstantiationCollector#lookupSubInstantiationById(String)
     */
    public NdInstantiation lookupSubInstantiationById(String id) {
        NdInstantiation result = null;
        if (subInstantiations != null) {
            for (int i = 0; i < subInstantiations.length; ++i) {
                // id must not be null. The first sub-instantiation with an equal id wins.
                if (id.equals(subInstantiations[i].getId())) {
                    result = subInstantiations[i];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Remove all old sub-instantiations and establish all new ones. Also,
     * reparents all new instantiations to be contained in this object.
     * 
     * @see com.quarilix.template.engine.SubInstantiationCollector#setSubInstantiations(NdInstantiation[])
     */
    public void setSubInstantiations(NdInstantiation[] new_sub_instantiations) {
        // Old sub-instantiations are detached before the new ones are attached, so one present in
        // both sets ends up contained by this template.
        if (subInstantiations != null) {
            for (int i = 0; i < subInstantiations.length; ++i) {
                subInstantiations[i].setContainingObject(null);
            }
        }
        if (new_sub_instantiations != null) {
            // The caller's array is copied so later changes to it do not alter this template. A
            // null argument leaves no sub-instantiations.
            subInstantiations = new NdInstantiation[new_sub_instantiations.length];
            System.arraycopy(new_sub_instantiations, 0, subInstantiations, 0, new_sub_instantiations.length);
            for (int i = 0; i < subInstantiations.length; i++) {
                subInstantiations[i].setContainingObject(this);
            }
        } else
            subInstantiations = null;
    }

    /**
     * Get the instantiations and elements linked to this template.
     * 
     * @return An array of instantiations or elements.
     */
    public NdInstantiationElement[] getLinkedInstances() {
        Vector result = new Vector();
        if (linkedInstances != null) {
            // Entries whose referent has been reclaimed are skipped. The order follows the map's
            // enumeration.
            Enumeration keys = linkedInstances.keys();
            while (keys.hasMoreElements()) {
            	Object key = keys.nextElement();
            	NdInstantiationElement element = (NdInstantiationElement) ((NdWeakReference) linkedInstances
                        .get(key)).get();
            	if (element != null) {
            		result.addElement(element);
            	}
            }
        }
        NdInstantiationElement[] return_value = new NdInstantiationElement[result.size()];
        result.copyInto(return_value);
        return return_value;
    }

    /**
     * Access the weak references to linked instances. The individual references
     * must be accessed individually to obtain the instance.
     */
    NdWeakReference[] getLinkedReferences() {
        // This returns null rather than an empty array when nothing was ever linked. References
        // whose instance has been reclaimed are still included.
        NdWeakReference[] result = null;
        if (linkedInstances != null) {
            result = new NdWeakReference[linkedInstances.size()];
            int i = 0;
            Enumeration keys = linkedInstances.keys();
            while (keys.hasMoreElements())
                result[i++] = (NdWeakReference) linkedInstances.get(keys.nextElement());
        }
        return result;
    }

    /**
     * Adds an instance to the collection of linked instances referencing this
     * template. The collection is kept by the root template.
     * 
     * @param instance
     *            the instance to add to the collection of linked instances.
     * @see com.quarilix.template.engine.NdTemplate#addLinkedElement
     */
    void addLinkedInstantiation(NdInstantiation instance) {
        // Links are always stored on the root template, so one map covers a whole tree of inner
        // templates.
        NdTemplate root = getRootTemplate();
        if (root != this) {
            root.addLinkedInstantiation(instance);
        } else {
            if (linkedInstances == null) {
                // The initial capacity is 11 with a load factor of 1.0, so the table grows only
                // once it holds more entries than buckets.
                linkedInstances = new NdHashMap(11, 1.0f);
            }
            final DeterminatorKey guid = instance.getUniqueIdentifier();
            // Each instantiation is held only once, keyed by its unique identifier. A second add
            // for the same identifier keeps the first weak reference.
            if (linkedInstances.get(guid) != null)
                return;
            linkedInstances.put(guid, NdWeakReferenceFactory.getInstance().createReference(instance));
        }
    }

    /**
     * Removes an instantiation from linked instances for this template.
     * 
     * @param instance
     *            the element to remove from the collection of linked
     *            instantiations.
     */
    public void removeLinkedInstantiation(NdInstantiation instance) {
        NdTemplate root = getRootTemplate();
        if (root != this) {
            root.removeLinkedInstantiation(instance);
        } else {
            if (linkedInstances != null)
                linkedInstances.remove(instance.getUniqueIdentifier());
        }
    }

    /**
     * Clears all associated instances and elements for this template.
     */
    public void clearLinkedInstances() {
        // This drops the map held by this template only.
        linkedInstances = null;
    }

    /**
     * Adds an element to the collection of linked elements for this template.
     * The collection is kept by the root template.
     * 
     * @see com.quarilix.template.engine.NdTemplate#addLinkedInstantiation
     */
    void addLinkedElement(NdInstantiationElement element) {
        NdTemplate root = getRootTemplate();
        if (root != this) {
            root.addLinkedElement(element);
        } else {
            if (linkedInstances == null) {
                linkedInstances = new NdHashMap(11, 1.0f);
            }
            if (linkedInstances.get(element) != null)
                return;
            // Elements are keyed by their string form and instantiations by their identifier. Both
            // share one map, so removeLinkedElement must use the same toString key.
            linkedInstances.put(element.toString(),
            		NdWeakReferenceFactory.getInstance().createReference(element));
        }
    }

    /**
     * Removes an element from the collection of linked elements for this
     * template.
     * 
     * @param element
     *            the element to remove from the collection of linked elements.
     */
    void removeLinkedElement(NdInstantiationElement element) {
        NdHashMap theMap = getRootTemplate().linkedInstances;
        if (theMap != null)
            theMap.remove(element.toString());
    }

    /**
     * Invalidates the caches of the template manager and notifies all linked
     * instantiations and elements that this template has been modified.
     */
    protected void notifyTemplateModified(Object modifyingEntity) {
        // Invalidate the cached data of the manager.
        NdTemplateManager manager = getManager();
        manager.clearNonInstantiatedCache();
        manager.clearInstantiatedCache();
        manager.resetProviderValuesCache();
        // Notify all linked instances or elements, re-instantiating the elements if necessary.
        NdHashMap linkedElements = getRootTemplate().linkedInstances;
        if (linkedElements != null && linkedElements.size() != 0) {
        	// Keys of reclaimed weak references are collected and removed after the loop. Elements
        	// that are not instantiations are replaced by their root instantiation, keyed by its
        	// unique identifier.
        	Enumeration keys = linkedElements.keys();
        	Vector deadKeys = new Vector();
        	NdWeakReferenceFactory referenceFactory = NdWeakReferenceFactory.getInstance();
            while (keys.hasMoreElements()) {
            	Object key = keys.nextElement();
            	NdInstantiationElement element = (NdInstantiationElement) ((NdWeakReference) linkedElements
                        .get(key)).get();
            	if (element == null) {
            		deadKeys.addElement(key);
            		continue;
            	}
            	if (element.isInstantiation()) {
        			((NdInstantiation) element).templateModified(this, modifyingEntity);
        		} else {
        			try {
            			NdInstantiation reinstantiatedRoot = element.getInstantiation();
            			linkedElements.remove(key);
            			deadKeys.addElement(key);
                        DeterminatorKey guid = reinstantiatedRoot.getUniqueIdentifier();
                        // Several elements may resolve to the same root instantiation, so only the
                        // first one is registered under its identifier.
                        if (linkedElements.get(guid) == null) {
                            linkedElements.put(guid, referenceFactory.createReference(reinstantiatedRoot));
                        }
            			// Only the root instantiation is notified for an element. If the element
            			// cannot produce an instantiation, the exception is swallowed and that
            			// element is skipped.
            			reinstantiatedRoot.templateModified(this, modifyingEntity);
            		} catch (NdInstantiationRuntimeException e) {
            			// Nothing we can do here. The instance is broken in some way.
            		}
        		}
            }
            int n = deadKeys.size();
            for (int i = 0; i < n; ++i) {
                linkedElements.remove(deadKeys.elementAt(i));
            }
        }
    }

    public NdInstantiation generateInstantiation(boolean fill, boolean allowZeroMinimum)
    		throws NdTemplateException, NdDefaultValueException {
        // Only top-level templates can be instantiated directly.
        if (getContainingTemplate() != null) {
        	throw new NdTemplateException(NdStrings.format1(
        			"TemplateNotTop", TemplateLocationNames.describeTemplate(this)));
        }
        NdLocation location = getFullLocation();
        String instanceName;
        // The instance is named after the full location when there is one, and otherwise after the
        // IDE name followed by the localized word for instance.
        if (location != null)
        	instanceName = location.toString();
        else
        	// Without a location the instance is named after the IDE name
        	instanceName = ideName + " " + NdStrings.getString("Instance");
    	NdInstantiation instance = getManager().getLoader()
    			.createInstantiation(instanceName, getReference());
        // The manager and template element are set before postLoadInit, which runs on the
        // instance. Default values are filled only after initialization succeeds.
        instance.setManager(getManager());
        instance.setTemplateElement(this);
        try {
			instance.postLoadInit();
		} catch (NdInstantiationException e) {
			// Initialization failures are rethrown as template exceptions so callers handle a
			// single checked type.
			throw new NdTemplateException(e);
		}
        if (fill) {
        	DefaultValueResolver resolver = new DefaultValueResolver();
        	resolver.setAllowZeroMinimum(allowZeroMinimum);
            resolver.resolveDefaultValues(instance);
        }
        return instance;
    }

    public NdInstantiation generateInstantiation(boolean fill)
    		throws NdTemplateException, NdDefaultValueException {
    	// Zero minimums are not allowed by default.
    	return generateInstantiation(fill, false);
    }

    /**
     * Generates the default value for the given element.
     * 
     * @throws NdTemplateException
     */
    abstract String generateDefaultValue(NdProviderStaticArg[] argSources,
    		DefaultValueResolver resolver, NdInstantiationElement element)
    		throws NdTemplateException;
	
    /**
     * Generates the arguments to be passed to a provider.
     * 
     * @return the set of static arguments.
     */
	abstract NdProviderStaticArg[] generateArgs(NdInstantiationElement element)
			throws NdTemplateException;

	/**
	 * Generates values needed for an instantiation list.
	 * 
	 * @return An array of values needed for expansion.
	 */
	abstract String[] generateUniqueValues(NdProviderStaticArg[] argSources,
			int expansionCount, DefaultValueResolver resolver,
			NdInstantiationList list) throws NdTemplateException;

	/**
	 * Returns this template's path, made of the storage names of the templates
	 * from below the root template down to this one. For the root template,
	 * the path is empty.
	 * 
	 * @return the template's path.
	 */
	public NdLocation getPath() {
		NdTemplate root = getRootTemplate();
		Vector components = new Vector();
		// The walk goes up from this template to just below the root. Inserting at index 0 puts
		// the components in root-to-leaf order: for root R containing A containing B, the path of
		// B is [A, B]. For the root itself the loop never runs and the path is empty.
		for (NdTemplate t = this; t != root; t = t.getContainingTemplate())
			components.insertElementAt(t.getStorageName(), 0);
		String[] result = new String[components.size()];
		components.copyInto(result);
		return NdLocationFactory.createInternalLocation(result);
	}

	public String getPathForErrorMessage() {
		NdTemplate root = getRootTemplate();
		Vector components = new Vector();
		for (NdTemplate t = this; t != root; t = t.getContainingTemplate())
			components.insertElementAt(t.getNameForErrorMessage(), 0);
		String[] result = new String[components.size()];
		components.copyInto(result);
		return NdLocationFactory.createInternalLocation(result).toString();
	}

	/**
	 * Returns the template's full name. For top-level templates, this is the
	 * storage name. For inner templates, it is the template's path.
	 * 
	 * @return the template's full name.
	 */
	public String getFullName() {
		// An inner template's full name is its path from below the root. A top-level template's
		// full name is its storage name.
		return getContainingTemplate() != null ? getPath().toString() : getStorageName();
	}

	public String getFullNameForErrorMessage() {
		return getContainingTemplate() != null ? getPathForErrorMessage() : getNameForErrorMessage();
	}

    /**
	 * Returns the internal storage name of the template.
	 * 
	 * @return the internal name of the template's storage location.
	 */
	public String getStorageName() {
		return storageName;
	}
	
	protected void setStorageName(String storageName) {
		this.storageName = storageName;
	}

	public String proposeStorageName(NdStructuredTemplate containingTemplate) {
		String newName;
		if (ideName != null) {
			newName = NdTemplateManager.sanitizeStorageName(ideName);
			// When the IDE name sanitizes to an empty string, "template1" is used instead.
			if (newName.length() == 0) {
				newName = "template1";
			}
		} else if (containingTemplate != null) {
			newName = "template1";
        } else {
        	// Without an IDE name, derive the name from the GUID.
        	newName = new DeterminatorKey(this).toRadixString(36).substring(0, 8);
        }
		// The counter starts at 0 and is pre-incremented, so the first fallback name tried is
		// "template1", then "template2", and so on until the containing template has no such name.
		// If the lookup throws, the last name tried is returned.
		if (containingTemplate != null) {
			int counter = 0;
			try {
				while (containingTemplate.lookupTemplateByName(newName) != null) {
					newName = "template" + ++counter;
				}
			} catch (NdNullTemplateReferenceException e) {
			}
		}
		return newName;
	}

	/**
	 * Returns the template's external name (location) or <code>null</code> if the
	 * location is unknown.
	 * 
	 * @return the template's external name or <code>null</code> if the
	 *         location is unknown.
	 */
	public NdLocation getRepositoryLocation() {
		return repositoryLocation;
	}
	
	public NdLocation getFullLocation() {
		NdTemplate root = getRootTemplate();
		NdLocation parentLocation = root.getRepositoryLocation();
		if (this == root) {
			return parentLocation;
		}
		// An inner template's external location is the root's location followed by its path. It is
		// null while the root has no location.
		if (parentLocation != null) {
			return NdLocationFactory.createLocation(parentLocation.getComponents(),
					getPath().getComponents(), true);
		}
		return null;
	}

	public NdLocation getInternalLocation() {
		return NdLocationFactory.createInternalLocation(getStorageName());
	}

	public void resetExternalName(NdLocation location) throws NdTemplateException {
		if (getRootTemplate() != this) {
			throw new NdTemplateException(NdStrings.format1(
					"NotRootTemplate", TemplateLocationNames.describeTemplate(this)));
		}
		NdTemplateManager manager = getManager();
		// The template is forgotten while the old location is still set and re-added after the new
		// one is set.
		manager.forgetTemplate(this);
		setRepositoryLocation(location);
		manager.addTemplate(this);
	}

	public NdRepositoryItemReference getReference() {
		return getReference(true);
	}

	void setReferenceFromOwner(NdRepositoryItemReference ref) {
		cachedReference = ref;
		if (getContainingTemplate() == null) {
			// The argument must be a TypedTemplateReference. A top-level template also adopts the
			// reference's owner as its GUID, replacing any earlier one.
			repositoryItemGUID = ((TypedTemplateReference) ref).getOwner();
		}
	}

	NdRepositoryItemReference getReference(boolean register) {
		if (register) {
			// The requested flag is sticky: once any caller asks with register set, it stays true.
			// getReference(false) never sets it.
			referenceRequested = true;
		}
		// The reference is created once and cached. Later calls, registering or not, return the
		// same object until clearRepositoryItemReference.
		if (cachedReference == null) {
			cachedReference = getManager().getReferenceFactory()
					.createReferenceForTemplate(this);
		}
		return cachedReference;
	}

	boolean isReferenceRequested() {
		return referenceRequested;
	}

	boolean hasReferenceOrGUID() {
		// This reads the fields directly so it does not trigger lazy creation of either value.
		return cachedReference != null || repositoryItemGUID != null;
	}

	/**
	 * Clears the cached repository item reference and the repository item GUID.
	 */
	public void clearRepositoryItemReference() {
		cachedReference = null;
		repositoryItemGUID = null;
	}

	/**
	 * Returns a repository item reference for this template, using the
	 * given template as a reference resolution context.
	 * 
	 * @param contextTemplate
	 *            the template the reference is resolved from.
	 * @return the repository item reference.
	 */
	public NdRepositoryItemReference getReferenceFromTemplate(
			NdTemplate contextTemplate) {
		return getReference().determineTemplateReference(this, contextTemplate);
	}

	public NdRepositoryItemReference[] getImports() {
		NdRepositoryItemReference[] result;
		if (imports != null) {
			result = new NdRepositoryItemReference[imports.length];
			System.arraycopy(imports, 0, result, 0, imports.length);
		} else {
			result = new NdRepositoryItemReference[0];
		}
		return result;
	}

	public void setImports(NdRepositoryItemReference[] imports) {
		// imports must not be null. The array is copied, and the references it holds are shared.
		this.imports = new NdRepositoryItemReference[imports.length];
		System.arraycopy(imports, 0, this.imports, 0, imports.length);
	}

	public void addImport(NdRepositoryItemReference ref) {
		if (imports != null) {
			NdRepositoryItemReference[] newImports = new NdRepositoryItemReference[imports.length + 1];
			System.arraycopy(imports, 0, newImports, 0, imports.length);
			newImports[newImports.length - 1] = ref;
			imports = newImports;
		} else {
			imports = new NdRepositoryItemReference[1];
			imports[0] = ref;
		}
	}

	public boolean removeImport(NdRepositoryItemReference ref) {
		boolean result = false;
		// A null import list simply yields false.
		for (int i = 0; imports != null && i < imports.length; ++i) {
			// ref must not be null. Only the first equal entry is removed. For example, removing
			// index 1 of three copies entry 0, then entry 2 into slot 1.
			if (ref.equals(imports[i])) {
				NdRepositoryItemReference[] newImports = new NdRepositoryItemReference[imports.length - 1];
				System.arraycopy(imports, 0, newImports, 0, i);
				System.arraycopy(imports, i + 1, newImports, i, newImports.length
						- i);
				imports = newImports;
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Sets the template's external name.
	 * 
	 * @param location
	 *            the external name to be set.
	 * @throws NdTemplateException
	 *             if the template's containing template is not null.
	 */
	public void setRepositoryLocation(NdLocation location) throws NdTemplateException {
		if (getContainingTemplate() != null) {
			throw new NdTemplateException(NdStrings.format1(
					"AttemptToSetLocationOnInnerTemplate", location));
		}
		repositoryLocation = location;
		// The reference is registered with the manager only for templates not loaded from the
		// repository.
		if (!isLoadedFromRepository()) {
			manager.registerReference(getReference(), location);
		}
	}

	boolean isRootLinkable() {
		return true;
	}

    /**
     * Provides a user-friendly description of the template type.
     * 
     * @return the template type information.
     */
	public abstract String getTemplateTypeInfo() throws NdTemplateException;

	abstract NdTemplate resolveDelegatedTemplate(NdTemplateParameter currentTemplate)
			throws NdTemplateException;

	String getReferenceString() {
		return getReference().toString();
	}

	public void setDefaultInstantiationLocation(NdLocation location) {
		defaultInstantiationLocation = location;
	}

	void setDefaultInstantiationName(NdLocation location)
			throws NdTemplateException {
		// Only an absolute location without an internal part is accepted.
		if (location.getInternalLocation() != null || !location.isAbsolute())
			throw new NdTemplateException(NdStrings.format1(
					"IllegalDefaultInstantiation", location.getSerializedLocation()));
		defaultInstantiationLocation = location;
	}

	public NdLocation getDefaultInstantiationName() {
		return defaultInstantiationLocation;
	}

	/**
	 * Sets the IDE name - i.e. the user-friendly IDE name (used by the template
	 * builder). For internal use only.
	 * 
	 * @param name
	 *            the template's IDE name.
	 */
	public void setIdeName(String name) {
		ideName = name;
	}

	/**
	 * Retrieves the IDE name - i.e. the user-friendly IDE name (used by the
	 * template builder).
	 * 
	 * @return the user-friendly IDE name (used by the template builder).
	 */
	public String getIdeName() {
		return ideName;
	}

	public String getNameForErrorMessage() {
		// Error messages prefer the IDE name and fall back to the storage name.
		return ideName != null ? ideName : getStorageName();
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setResourceBundleName(String name) {
		resourceBundleName = name;
	}

	public String getResourceBundleName() {
		return resourceBundleName;
	}

	public String getCurrentResourceBundleName() {
		String result = getResourceBundleName();
		// The lookup goes only one level up, to the containing template's own bundle name, not
		// further toward the root.
		if (result == null && getContainingTemplate() != null) {
			result = getContainingTemplate().getResourceBundleName();
		}
		return result;
	}

    protected String localizeString(String key) {
    	String result;
    	String resourceBundleName = getCurrentResourceBundleName();
    	// The key itself is returned when no bundle applies, or when the bundle has no value for
    	// it or the value is blank.
    	if (resourceBundleName == null || resourceBundleName.length() <= 0) {
    		result = key;
    	} else {
    		result = NdStringsLoader.getBundleStringsLoader(
    				getManager().getProviderContext().getClassLoadingContext(), resourceBundleName)
    				.get(key);
    		if (result == null || result.trim().length() <= 0) {
    			result = key;
    		}
    	}
    	return result;
	}

	/**
	 * Display label for template is the inherited display label, or the
	 * storage name if there is none.
	 */
	public String getDisplayLabel() {
		// This falls back to the storage name, which is null for templates built without one.
		String result = super.getDisplayLabel();
		if (result == null) {
			result = getStorageName();
		}
		return result;
	}

	/**
	 * Display value for template is its display label.
	 */
	public String getDisplayValue() {
		return getDisplayLabel();
	}

	/**
	 * Sets the template comment. Note that the comment is not localized by
	 * default.
	 * 
	 * @param comment
	 *            the template comment.
	 * @see #setCommentLocalized
	 * @see #isCommentLocalized
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Retrieves the template comment. Note that the comment is not
	 * localized by default.
	 * 
	 * @return the template comment.
	 * @see #setCommentLocalized
	 * @see #isCommentLocalized
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Indicates whether the comment is localized. By default, it is not.
	 * 
	 * @param isCommentLocalized
	 *            indication of localized comment.
	 * @see #setComment
	 * @see #getLocalizedComment
	 */
	public void setCommentLocalized(boolean isCommentLocalized) {
		this.commentLocalized = isCommentLocalized;
	}

	public boolean isCommentLocalized() {
		return commentLocalized;
	}

	/**
	 * Retrieves the localized (if needed) comment.
	 * 
	 * @return the localized comment.
	 * @see #isCommentLocalized
	 * @see #setCommentLocalized
	 * @see #getComment
	 */
	public String getLocalizedComment() {
		String theComment = getComment();
		// The comment is localized only when flagged, with the comment text used as the bundle
		// key.
		if (theComment != null && isCommentLocalized()) {
			theComment = localizeString(theComment);
		}
		return theComment;
	}

    String getKeyName() {
    	return "template";
    }

    /**
     * A template stands for a single value or instance.
     */
    boolean isMultiValued() {
    	return false;
    }

	/**
	 * Looks up a content section by name. This implementation always returns
	 * <code>null</code>.
	 * 
	 * @param sectionName
	 *            the name of the content section to be looked up.
	 * @return the requested content section or <code>null</code> if not found.
	 */
	public NdContentSection lookupContentSection(String sectionName) {
		return null;
	}

	/**
	 * Sets the template's manager (i.e. loader).
	 * 
	 * @param manager
	 *            the template manager to set.
	 */
	public void setManager(NdTemplateManager manager) {
		this.manager = manager;
	}

	public NdTemplate getTemplate() {
		return this;
	}

	/**
	 * Instantiates the named section.
	 * 
	 * @throws NdTemplateInstantiateSectionException
	 */
	abstract NdContentElement[] instantiateSection(String sectionName,
			NdInstantiationElement instantiationElement,
			NdPlaceholder placeholder, boolean titleSection)
			throws NdTemplateInstantiateSectionException;

    /**
     * Determines whether a template is valued.
     * 
     * @return <code>true</code> if the template is always a valued template, or
     * <code>false</code> otherwise.
     */
	public abstract boolean isValued();

	/**
	 * Determines if the template should be hidden in the UI.
	 * 
	 * @return true if hidden.
	 */
	public boolean isHidden() {
    	// Hide templates with no IDE name, with the system prefix, or with one
    	// of the internal names.
    	String ideName = getIdeName();
    	// A template with no IDE name is always hidden. After that come the system prefix and each
    	// set of reserved internal names.
    	if (ideName == null) {
    		return true;
    	}
    	if(ideName.startsWith("CG_")) {
   			return true;
    	}
    	for (int i = 0; i < NdInnovatorConstants.MET_INTERNAL_NAMES.length; ++i) {
    		if (NdInnovatorConstants.MET_INTERNAL_NAMES[i].equals(ideName)) {
    			return true;
    		}
    	}
    	for (int i = 0; i < NdInnovatorConstants.DECTABLE_INTERNAL_NAMES.length; ++i) {
    		if (NdInnovatorConstants.DECTABLE_INTERNAL_NAMES[i].equals(ideName)) {
    			return true;
    		}
    	}
    	for (int i = 0; i < NdDecTreeConstants.DECTREE_INTERNAL_NAMES.length; ++i) {
    		if (NdDecTreeConstants.DECTREE_INTERNAL_NAMES[i].equals(ideName)) {
    			return true;
    		}
    	}
    	for (int i = 0; i < NdDecGraphConstants.DECGRAPH_INTERNAL_NAMES.length; ++i) {
    		if (NdDecGraphConstants.DECGRAPH_INTERNAL_NAMES[i].equals(ideName)) {
    			return true;
    		}
    	}
    	for (int i = 0; i < NdInnovatorConstants.SM_INTERNAL_NAMES.length; ++i) {
    		if (NdInnovatorConstants.SM_INTERNAL_NAMES[i].equals(ideName)) {
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * This method retrieves the value type of this template. This is not the same
	 * as type of the template itself, but rather the type of data this template
	 * represents.
	 * 
	 * @return the value type of the object represented by this template.
	 */
	abstract int getValueType() throws NdTemplateException;

    abstract int getValueTypeFor(NdInstantiationElement instanceElement)
    		throws NdTemplateException;

    abstract int getValueTypeForParameter(NdAbstractParameter param)
    		throws NdTemplateException;

	/**
	 * Finds a parameter given its reference.
	 * 
	 * @param reference
	 *            the parameter reference to be looked up.
	 * @return the parameter this reference refers to.
	 */
	public abstract NdAbstractParameter lookupParameter(NdParameterReference reference);

	/**
	 * Finds a parameter given its name.
	 * 
	 * @param parameterName
	 *            the parameter name to be looked up.
	 * @return the parameter this named refers to.
	 */
	public abstract NdAbstractParameter lookupParameter(String parameterName);

	abstract NdAbstractParameter lookupTargetParameter(NdProviderArg providerArg)
			throws NdTemplateException, NdInvalidTemplateException;

	/**
	 * Finds an instantiable parameter given its reference.
	 * 
	 * @param reference
	 *            the parameter reference to be looked up.
	 * @return the instantiable parameter this reference refers to.
	 */
	public abstract NdTemplateParameter lookupInstantiableParameter(NdParameterReference reference);

	/**
	 * Finds an instantiable parameter given its name.
	 * 
	 * @param parameterName
	 *            the parameter name to be looked up.
	 * @return the instantiable parameter this named refers to.
	 */
	public abstract NdTemplateParameter lookupInstantiableParameter(String parameterName);

	/**
	 * Finds a non-instantiable parameter given its reference.
	 * 
	 * @param reference
	 *            the parameter reference to be looked up.
	 * @return the non-instantiable parameter this reference refers to.
	 */
	public abstract NdNonInstantiableParameter lookupNonInstantiableParameter(NdParameterReference reference);

	/**
	 * Finds a non-instantiable parameter given its name.
	 * 
	 * @param parameterName
	 *            the parameter name to be looked up.
	 * @return the non-instantiable parameter this named refers to.
	 */
	public abstract NdNonInstantiableParameter lookupNonInstantiableParameter(String parameterName);

	/**
	 * Finds an inner template by its storage name.
	 * 
	 * @param name
	 *            the internal (storage) name of the inner template to be
	 *            looked up.
	 * @return the inner template this named refers to or <code>null</code>.
	 * @throws NdNullTemplateReferenceException
	 */
	abstract NdTemplate lookupTemplateByName(String name)
			throws NdNullTemplateReferenceException;

	public abstract NdTemplate lookupTemplateByInternalLocation(NdLocation location);

	public abstract boolean valueIsTemplateReference() throws NdTemplateException;

	abstract boolean referencesTemplateFor(NdInstantiationElement instanceElement) throws NdTemplateException;

	/**
	 * Checks if the template implements a certain template parameter.
	 * 
	 * @param localParameter
	 *            the parameter to check.
	 * @return <code>true</code> if this template implements the parameter.
	 */
	abstract boolean referencesTemplateParameter(NdAbstractParameter localParameter)
			throws NdTemplateException;

	/**
	 * Finds a parameter described by the given path.
	 * 
	 * <p>
	 * If there is more than one path element, each one except the last is
	 * resolved to an inner template. The last element is looked up as a
	 * parameter.
	 * 
	 * @param paths
	 *            the array of paths.
	 * @return the parameter the reference is pointing to or <code>null</code> if
	 *         no parameter is found.
	 */
	NdAbstractParameter lookupParameterByPath(TemplatePath[] paths)
			throws NdTemplateException {
		try {
			NdTemplate template = this;
			// paths must hold at least one element. Every element but the last resolves to a
			// template, and the last is looked up as a parameter. For example, [A, B, p] resolves
			// A, then B inside A, then looks up p.
			for (int i = 0; i < paths.length - 1; i++) {
				template = paths[i].resolveTemplate(template);
			}
			return paths[paths.length - 1].lookup(template);
		} catch (NdInvalidPathElementException e) {
			throw new NdTemplateException(TemplatePath.describe(paths, e));
		}
	}

	/**
	 * A variant of {@link #lookupParameterByPath(TemplatePath[])} that collects
	 * all matching parameters, following the template lists of valued
	 * templates.
	 * 
	 * @param paths
	 *            the array of paths.
	 * @return the parameters the reference is pointing to. This can be an empty
	 *         array if no parameter is found.
	 */
	NdAbstractParameter[] lookupParameters(TemplatePath[] paths)
			throws NdTemplateException {
		// A single-element path needs no fan-out, so the plain lookup is used and wrapped into an
		// array of zero or one entries.
		if (paths.length == 1) {
			// Shortcut for a simple top-level lookup
			NdAbstractParameter param = lookupParameterByPath(paths);
			return param != null ? new NdAbstractParameter[] { param }
					: new NdAbstractParameter[0];
		}
		Vector result = new Vector();
		try {
			// Failures during collection are swallowed, and whatever was gathered so far is
			// returned, possibly an empty array.
			collectParameters(this, paths, 0, result);
		} catch (NdTemplateException e) {
		}
		NdAbstractParameter[] resultArray = new NdAbstractParameter[result.size()];
		result.copyInto(resultArray);
		return resultArray;
	}

	private static void collectParameters(NdTemplate current, TemplatePath[] paths,
			int index, Vector result) throws NdTemplateException {
		// Non-valued templates descend one path element at a time. Valued templates fan out over
		// every template their provider lists, so one path can match several parameters.
		if (!current.isValued()) {
			if (index != paths.length - 1) {
				try {
					// A path element that does not resolve just prunes this branch. The other
					// branches still contribute matches.
					collectParameters(paths[index].resolveTemplate(current), paths, index + 1, result);
				} catch (NdInvalidPathElementException e) {
					// Intentionally ignore this
				} catch (NdTemplateException e) {
					// Intentionally ignore this too
				}
			} else {
				NdAbstractParameter param = paths[paths.length - 1].lookup(current);
				if (param != null) {
					result.addElement(param);
				}
			}
		} else {
			// A valued template whose value is not a template reference has no template list, so
			// this branch contributes nothing.
			if (!current.valueIsTemplateReference()) {
				return;
			}
			NdValuedTemplate valuedCurrent = (NdValuedTemplate) current;
			NdTemplateListProvider provider = (NdTemplateListProvider) valuedCurrent
					.getProvider(false);
			NdProviderContext providerContext = valuedCurrent.getManager().getProviderContext();
			// The valued template and a null current element are pushed so the provider resolves
			// its list in that context. The finally block pops both and releases the provider,
			// even when getTemplateList throws.
			providerContext.pushValuedTemplate(valuedCurrent);
			providerContext.pushCurrentElement(null);
			try {
				NdTemplate[] subTemplates = provider.getTemplateList(providerContext);
				for (int i = 0; i < subTemplates.length; ++i) {
					try {
						if (index == paths.length - 1) {
							NdAbstractParameter param = paths[paths.length - 1]
									.lookup(subTemplates[i]);
							if (param != null) {
								result.addElement(param);
							}
						} else {
							collectParameters(subTemplates[i], paths, index + 1, result);
						}
					} catch (NdTemplateException e) {
						// Intentionally ignore this as well
					} catch (NdTemplateRuntimeException e) {
						// Ditto
					}
				}
			} catch (NdInvalidTemplateException e) {
			} catch (NdTemplateException e) {
			} finally {
				providerContext.popValuedTemplate();
				providerContext.popCurrentElement();
				valuedCurrent.releaseProvider();
			}
		}
	}

	/**
	 * Similar to
	 * {@link com.quarilix.repository.naming.NdRepositoryItemReference#lookupTemplate(NdTemplate)},
	 * but the exceptions are wrapped in {@link NdTemplateRuntimeException}'s.
	 * 
	 * @param ref
	 *            the referenced template.
	 * @return the referenced template or <code>null</code> if not found.
	 */
	public NdTemplate tryLookup(NdRepositoryItemReference ref) {
		try {
			return ref.lookupTemplate(this);
		} catch (NdTemplateNotFoundException e) {
			return null;
		} catch (NdTemplateException e) {
			throw new NdTemplateRuntimeException(e);
		} catch (NdInvalidTemplateException e) {
			throw new NdTemplateRuntimeException(e);
		}
	}

	public NdTemplate tryLookup(String referenceString) {
		return tryLookup(getManager().getReferenceFactory().createRepositoryItemReference(
				referenceString));
	}

	/**
	 * Returns this template's manager. For inner templates without a manager
	 * of their own, the root template's manager is returned.
	 * 
	 * @return the template's manager (i.e. loader or workspace).
	 */
	public NdTemplateManager getManager() {
		// On first use an inner template copies the root's manager into its own field. Later
		// changes to the root's manager are not seen here.
		if (manager == null) {
			// Inner template
			manager = getRootTemplate().manager;
		}
		return manager;
	}

	/**
	 * Returns this template's root (top-level) template. For top-level
	 * templates, this is the template itself.
	 * 
	 * @return the template's root (top-level) template.
	 * @see com.quarilix.template.engine.NdTemplate#getContainingTemplate
	 */
	public NdTemplate getRootTemplate() {
		NdTemplate result = this;
		// The loop climbs the containing-template chain until a template with no container is
		// reached.
		for (NdTemplate parent = result.getContainingTemplate(); parent != null; parent = result
				.getContainingTemplate()) {
			result = parent;
		}
		return result;
	}

	/**
	 * Links an instantiation with this template and all of the instantiation's
	 * child instantiations with their own templates.
	 * 
	 * @param instantiation
	 *            the instantiation to be linked.
	 * @throws NdTemplateLinkException
	 *             if any of the template elements can't be resolved.
	 */
	public void link(NdInstantiation instantiation)
			throws NdTemplateLinkException {
		getManager().linkWithVisitor(instantiation, this, null, false, false);
	}

	public Object clone() {
		NdTemplate copy = (NdTemplate) super.clone();
		// The copy is detached from the repository and from any linked instances. The import array
		// is copied, with its references shared, and each sub-instantiation is cloned and attached
		// to the copy.
		copy.loadedFromRepository = false;
		copy.inline = false;
		copy.repositoryLocation = null;
		copy.referenceRequested = false;
		copy.linkedInstances = null;
		if (imports != null) {
			copy.imports = new NdRepositoryItemReference[imports.length];
			System.arraycopy(imports, 0, copy.imports, 0, imports.length);
		}
		if (subInstantiations != null) {
            NdInstantiation[] new_sub_instantiations = new NdInstantiation[subInstantiations.length];
            for (int i = 0; i < subInstantiations.length; ++i) {
                new_sub_instantiations[i] = (NdInstantiation) subInstantiations[i].clone();
            }
            // The shallow clone still points at the original's array, so it is nulled first.
            // Otherwise setSubInstantiations would detach the original's sub-instantiations from
            // the template they still belong to.
            copy.subInstantiations = null;
            copy.setSubInstantiations(new_sub_instantiations);
		}
		return copy;
	}

	abstract ArgumentBinding[] getParameterDependencies(NdTemplateParameter param);

	abstract void setParameterDependencies(NdHashMap dependencies);

	abstract NdProviderDynamicArg[] getStaticDependencies(NdAbstractParameter param);

	abstract void setStaticDependency(NdAbstractParameter param, NdProviderDynamicArg dependency);
}
