package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The NdTemplateManager class serves as a template registry. 
 * It caches the templates that it loads.
 */
public class NdTemplateManager implements NdWorkspaceListener, Lockable {
    /**
     * The guid attribute identifier is used to reference the template guid.
     */
    private static final String [] guidAttributeIds = {"guid"};

    /**
     * The hashtable of valued template objects representing the 5.x built-in providers
     */
    private NdHashMap builtinTemplates;

    /**
     * The hashtable of valued template objects representing the 6.x providers
     */
    private NdHashMap providers6x;

    /**
     * The workspace from which templates are loaded.
     */
    private NdWorkspace workspace;

    /**
     * The hashtable containing the cached templates.  This maps
     * location keys to weak references to templates.
     */
    private NdHashMap cachedTemplates;

    /**
     * The creater of template components.
     */
    private TemplateFactory registry;

    /**
     * The event handler used to parse a template.
     */
    private final TemplateXmlParser eventHandler;

	/**
	 * Nesting count of doLoadTemplate calls that are in progress. It is zero between loads, and
	 * flushPendingRemovals runs only when it drops back to zero.
	 */
	private int depth;
	/**
	 * LocationKeys, built from location and version, of loaded items that the repository has
	 * marked for deletion. They are collected during loads.
	 */
	private Vector itemsMarkedForDeletion;
	/**
	 * Makes the weak references stored in cachedTemplates.
	 */
	private NdWeakReferenceFactory weakReferenceFactory;

    /**
     * Creates a template without instantiating the sub-templates.
     * @param ideName The IDE name of the template to create.
     * @param displayName The display name of the template.
     * @param className The provider class name.
     * @param guid The repository GUID.
     * @param location The repository location of the template.
     */
    private NdValuedTemplate createBuiltinTemplate(String ideName, 
					 String displayName,
					 String className, String guid,
					 NdLocation location) {
        NdValuedTemplate template =
             registry.createValuedTemplate(ideName);
        // The guid string is converted with DeterminatorKey.fromString. For example, case 11
        // passes "classproperties".
        template.setRepositoryItemGUID(DeterminatorKey.fromString(guid));
        try {
             // If setting the location fails, the template is still returned without a location.
             template.setRepositoryLocation(location);
        } catch (NdTemplateException exc) {}
		template.setProviderName(className);
		template.setIdeName(ideName);
		template.setDisplayName(displayName);
        return template;
    }

    /**
     * Adds the 6.x SRL providers to the template map.
     */

    public void set6xSrlProviders() {

        // Cache a weak reference to each provider template by its location.
        acquireLock();
        try {
            Enumeration providerKeys = providers6x.keys();
            while (providerKeys.hasMoreElements()) {
                NdLocation provider = (NdLocation) providerKeys.nextElement();
                Object template = providers6x.get(provider);
                LocationKey key = new LocationKey(provider, 1);
                // Entries are weak, so a provider template may be reclaimed. Lookups then treat
                // the entry as a miss. Existing entries under an equal key are replaced.
                cachedTemplates.put(key, 
                                    weakReferenceFactory.createWeakReference(
                                                               template));
            } // end while

        } finally {
             releaseLock();
        }
    }

    /**
     * Adds the 5.x SRL providers to the template map.
     */

    public void set5xSrlProviders() {

        // Cache a weak reference to each provider template by its location.
        acquireLock();
        try {
            // Built-in templates are created lazily on first use, while the lock is already held.
            if (builtinTemplates == null) {
                initBuiltinTemplates();
            }
            Enumeration providerKeys = builtinTemplates.keys();
            while (providerKeys.hasMoreElements()) {
                NdLocation provider = (NdLocation) providerKeys.nextElement();
                Object template = builtinTemplates.get(provider);
                LocationKey key = new LocationKey(provider, 1);
                cachedTemplates.put(key, 
                                    weakReferenceFactory.createWeakReference(
                                                               template));
            } // end while

        } finally {
             releaseLock();
        }
    }

    /**
     * Adds built-in functions and providers to the template map.
     */
    private void initBuiltinTemplates() {
        acquireLock();
        try {
             // Each call replaces the whole map rather than adding to it.
             builtinTemplates = new NdHashMap();

             // Only these codes are registered here. The other codes accepted by
             // getBuiltinTemplate are never added to builtinTemplates.
             registerBuiltinTemplate(11);
             registerBuiltinTemplate(12);
             registerBuiltinTemplate(13);
             registerBuiltinTemplate(14);
             registerBuiltinTemplate(15);
             registerBuiltinTemplate(16);
             registerBuiltinTemplate(21);
             registerBuiltinTemplate(22);
             registerBuiltinTemplate(23);
             registerBuiltinTemplate(29);
             registerBuiltinTemplate(30);
             registerBuiltinTemplate(32);
             registerBuiltinTemplate(33);
        } finally {
             releaseLock();
        }
    }

    /**
     * Registers a builtin function or provider.
     */
	
    private void registerBuiltinTemplate(int providerKey) {

        String ideName = null;
        String displayName = null;
        String className = null;
        String guid = null;

        NdLocation providerLocation = null;
	NdValuedTemplate template = null;
 
        switch (providerKey) {
        
	case 11:
             guid = "classproperties";
        	 ideName = "classproperties-provider";
        	 displayName = NdStrings.getString("BuiltinClassPropertiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassPropertiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                   ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 12:
        	 ideName = "classpropertytype-provider";
             guid = "classpropertytype";
        	 displayName = NdStrings.getString("BuiltinClassPropertyTypeDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassPropertyTypeProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 13:
        	 ideName = "classes-provider";
             guid = "classes";
        	 displayName = NdStrings.getString("BuiltinClassesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 14:
        	 ideName = "enumerationitems-provider";
             guid = "enumerationitems";
        	 displayName = NdStrings.getString("BuiltinEnumerationItemsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdEnumerationItemsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 15:
        	 ideName = "enumerations-provider";
             guid = "enumerations";
        	 displayName = NdStrings.getString("BuiltinEnumerationsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdEnumerationsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 16:
        	 ideName = "functions-provider";
             guid = "functions";
        	 displayName = NdStrings.getString("BuiltinFunctionsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdFunctionsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 21:
        	 ideName = "rulesets-provider";
             guid = "rulesets";
        	 displayName = NdStrings.getString("BuiltinRulesetsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdRulesetsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 22:
        	 ideName = "srlentities-provider";
             guid = "srlentities";
        	 displayName = NdStrings.getString("BuiltinSrlEntitiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdSrlEntitiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 23:
        	 ideName = "srlentitytype-provider";
             guid = "srlentitytype";
        	 displayName = NdStrings.getString("BuiltinSrlEntityTypeDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdSrlEntityTypeProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 29:
        	 ideName = "typeoperators-provider";
             guid = "typeoperators";
        	 displayName = NdStrings.getString("BuiltinTypeOperatorsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdTypeOperatorsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 30:
        	 ideName = "typevalues-provider";
             guid = "typevalues";
        	 displayName = NdStrings.getString("BuiltinTypeValuesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdTypeValuesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 32:
        	 ideName = "namedobjectproperties-provider";
             guid = "namedobjectproperties";
        	 displayName = NdStrings.getString("BuiltinNamedObjectPropertiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdNamedObjectPropertiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 33:
        	 ideName = "namedobjectpropertiesvalue-provider";
             guid = "namedobjectpropertiesvalue";
        	 displayName = NdStrings.getString("BuiltinNamedObjectPropertiesValueDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdNamedObjectPropertyValueProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	default:
	     break;
	} // end switch

        // The location is built from the ideName alone. These ideNames must match those in
        // getBuiltinTemplate for the same code.
        builtinTemplates.put(providerLocation, template);
    }

    /**
     * Acquires a built-in function or provider.
     * @return A reference to the template requested
     */

    public NdValuedTemplate getBuiltinTemplate(int providerKey) {
        String ideName = null;
        NdLocation locker = null;
	switch (providerKey) {
		case 0:
            ideName = "boolean-provider";
	    break;
		case 1:
            ideName = "date-provider";
	    break;
		case 2:
            ideName = "integer-provider";
	    break;
		case 3:
            ideName = "money-provider";
	    break;
		case 4:
            ideName = "real-provider";
	    break;
		case 5:
            ideName = "string-provider";
	    break;
		case 6:
            ideName = "time-provider";
	    break;
		case 7:
            ideName = "localizedtime-provider";
	    break;
		case 8:
            ideName = "timestamp-provider";
	    break;
		case 9:
            ideName = "localizedtimestamp-provider";
	    break;
		case 10:
            ideName = "duration-provider";
	    break;
		case 11:
            ideName = "classproperties-provider";
	    break;
		case 12:
            ideName = "classpropertytype-provider";
	    break;
		case 13:
            ideName = "classes-provider";
	    break;
		case 14:
            ideName = "enumerationitems-provider";
	    break;
		case 15:
            ideName = "enumerations-provider";
	    break;
		case 16:
            ideName = "functions-provider";
	    break;
		case 17:
            ideName = "namedobjecttype-provider";
	    break;
		case 18:
            ideName = "namedobjects-provider";
	    break;
		case 19:
            ideName = "patterntype-provider";
	    break;
		case 20:
            ideName = "patterns-provider";
	    break;
		case 21:
            ideName = "rulesets-provider";
	    break;
		case 22:
            ideName = "srlentities-provider";
	    break;
		case 23:
            ideName = "srlentitytype-provider";
	    break;
		case 24:
            ideName = "variabletype-provider";
	    break;
		case 25:
            ideName = "variables-provider";
	    break;
		case 26:
            ideName = "booleanoperators-provider";
	    break;
		case 27:
            ideName = "numericoperators-provider";
	    break;
		case 28:
            ideName = "stringoperators-provider";
	    break;
		case 29:
            ideName = "typeoperators-provider";
	    break;
		case 30:
            ideName = "typevalues-provider";
	    break;
		case 31:
            ideName = "and-or-provider";
	    break;
		case 32:
            ideName = "namedobjectproperties-provider";
	    break;
		case 33:
            ideName = "namedobjectpropertiesvalue-provider";
	    break;
		case 34:
            ideName = "systemproperty-provider";
	    break;
		case 35:
            ideName = "localizedstring-provider";
	    break;
		case 36:
            ideName = "localizedstringlist-provider";
	    break;
		case 37:
            ideName = "srlcode-provider";
	    break;
		case 39:
            ideName = "alphanumeric-provider";
	    break;
		case 40:
            ideName = "srlname-provider";
	    break;
		case 41:
            ideName = "generic-password-provider";
	    break;
        default:
		    // Codes outside 0 to 41, and 38, are rejected before the lock is taken.
		    throw new NdTemplateRuntimeException(
				NdStrings.getString("InvalidTemplateCode"));
        } // end switch

        locker = NdLocationFactory.createLocation(new String[]{
                                               ideName}, true);
        // This key has no second argument, while set5xSrlProviders and set6xSrlProviders cache
        // entries under a key with 1 as its second argument.
        LocationKey key = new LocationKey(locker);
        acquireLock();
        try {
             NdWeakReference reference =
                      (NdWeakReference) cachedTemplates.get(key);
             NdValuedTemplate template =
                               reference != null?
                      (NdValuedTemplate) reference.getReferent(): null;
             // A miss or a cleared weak referent falls back to loadBuiltinTemplate under the same
             // lock.
             if (template == null) {
                template = loadBuiltinTemplate(
                          providerKey);
             } // end if
             return template;
        } finally {
             releaseLock();
        } // end finally
    }

    /**
     * Loads a template.  If the manager is unable to resolve an
     * internal object location, it throws a NdTemplateNotFoundException.
     *
     * @param location The location of the template.
     * @param useCache Use previously-loaded versions of templates if
     * the templates are still available.  If this parameter is false,
     * this method always reloads templates from the repository.
     * @param loadingContext The loading context, or null to use one
     * for the workspace.
     * @return The loaded template.
     *
     * @exception NdTemplateException If there is an error loading the
     * template.
     * @exception NdInvalidTemplateException If there is an error loading
     * a sub-template.
     */
    private NdTemplate doLoadTemplate(NdLocation location,
				       boolean useCache,
				       NdWorkspaceItemLoadingContext loadingContext)
        throws NdTemplateException,
	       NdInvalidTemplateException {
    	      
        // Parse the internal path.
        if (location.isInternal()) {
             // Only an external location may be passed in. Any internal part is split off below
             // and resolved after loading.
             throw new NdTemplateException(NdStrings.format1(
				"CannotLoadInternal", location));
        } // end if

        // Strip off internal location components.
        NdLocation internalLocation = location.getInternalLocation();
        NdLocation externalLocation = location;
        if (internalLocation != null) {
            // The external location is rebuilt from the components alone, dropping the internal
            // part. It is used as the cache key and repository path.
            externalLocation =  NdLocationFactory.createLocation(location.getComponents(), true);
        } // end if

        // Try finding it without the version key.
        NdTemplate template = null;
        // On a hit this probe returns before any loading context is created or version is looked
        // up.
        if (useCache) {
             LocationKey key = new LocationKey(
					externalLocation, 
					2);
             template = findCachedTemplate(key, internalLocation);
             if (template != null)
                  return template;
        } // end if

        // If no loading context is specified,
        // create one that contains the workspace.
        if (loadingContext == null) {
             // The context made here is stored on the template and passed to every
             // sub-instantiation, so nested loads share it.
             loadingContext = new NdWorkspaceItemLoadingContext(
								    workspace);
        }

        String version;
        try {
             version = getVersionToLoad(loadingContext, externalLocation);
        } catch (NdRepositoryException exc) {
             throw new NdTemplateException(exc);
        }

        // Try again with the version key.
        if (useCache) {
             // The version may be null here. lookupWorkspaceItem treats a null key as the current
             // item.
             LocationKey key = new LocationKey(externalLocation, version);
             template = findCachedTemplate(key, internalLocation);
             if (template != null)
                  return template;
        } // end if

        // The depth count tracks nested loads; pending removals
        // are flushed when the outermost load finishes.
        depth++;

        // Everything after the increment sits inside this try so that the finally block always
        // undoes it, even when loading fails. The two cache probes above come before the
        // increment, so a cache hit never changes the depth.
        try {
            // Locate and read the template.
            NdWorkspaceItem item;
            try {
                item =
                    lookupWorkspaceItem(externalLocation, version,
                        loadingContext.allowsDeleted());
            } catch (java.lang.ClassCastException exc) {
                throw new NdTemplateException(
                         NdStrings.format1(
                              "RepositoryEntryNotTemplate",
                              TemplateLocationNames.describeLocation(
				externalLocation, workspace)));
            } // end catch
                 
            // Empty content is rejected before parsing. The message names the location as passed
            // in, including any internal part.
            String xml = item.getContent().getData();
            if (xml.length() == 0)
                throw new NdTemplateException(
                         NdStrings.format1("EmptyFileAtLocation", location));

            NdInvalidTemplateException invalidTemplateException = null;
            Vector problemExceptions = null;
            Vector problemNodes = null;

            // A PartialTemplateException still yields a template, and its problems are handed to
            // the validator at the end. An NdInvalidTemplateException is kept and rethrown only
            // after repository data and sub-instantiation checks are applied. Either one may carry
            // a null template.
            try {
                // Create the template.
                template = eventHandler.parseTemplate(xml);
                template.setLoadedFromRepository(true);
            } catch (PartialTemplateException exc) {
                problemExceptions = exc.getProblemExceptions();
                problemNodes = exc.getProblemNodes();
                template = exc.getTemplate();
            } catch (NdInvalidTemplateException exc) {
                template = exc.getTemplate();
                invalidTemplateException = exc;
            } // end catch exceptions

            // Initialize the template with the repository information.
            if (template != null) {
                // The GUID comes from the item's "guid" attribute and is null when that attribute
                // is absent.
                template.setRepositoryItemGUID(getRepositoryItemGUID(item));
                template.setRepositoryLocation(externalLocation);
                template.setLoadingContext(loadingContext);
				// The storage name is the last component of the external location. It is set only
				// under the 6.x reference factory or for NdPromTemplate and NdPromProvider
				// objects.
				if (getReferenceFactory() instanceof Nd6xReferenceFactory ||
				    template instanceof NdPromTemplate ||
				    template instanceof NdPromProvider) {
				    template.setStorageName(
								externalLocation.getComponent(
								  externalLocation.getComponentLength()-1));
				}

                // Apply the version.
                if (invalidTemplateException == null)
                    // Only apply the version if the template is valid.
                    applyVersion(template, version);

                // Link the sub-instantiations and collect any failures.
                Vector errors = new Vector();
                Vector failedInstantiations = new Vector();
                SubInstantiationChecker checker = new SubInstantiationChecker();
                checker.check(template, errors, failedInstantiations);
                if (errors.size() > 0) {
                    NdSubInstantiationException exc =
                        new NdSubInstantiationException(
                                template, failedInstantiations, errors);
                    // For a valid template the sub-instantiation failure is thrown at once. For an
                    // invalid one it is attached to the pending invalid-template exception, so the
                    // caller gets a single exception carrying both.
                    if (invalidTemplateException == null) {
                        throw exc;
                    } else {
                        invalidTemplateException.setSubInstantiationException(exc);
                    } // end if
                } // end if
            } // end if

            // Throw any detected instantiation exceptions.
            if (invalidTemplateException != null) {
                // This is thrown only after the repository data and sub-instantiation checks, so
                // the template it carries has its GUID, location and context set.
                throw invalidTemplateException;
            } // end IF

            // Remember items that are marked for deletion.
            if (item.isMarkedForDeletion()) {
            	    LocationKey key = new LocationKey(externalLocation, version);
                itemsMarkedForDeletion.addElement(key);
            } // end if
            
            // problemExceptions and problemNodes are null unless parsing raised a
            // PartialTemplateException.
            TemplateValidator validator = new TemplateValidator(template);
            validator.validate(problemExceptions, problemNodes);
        } catch (NdRepositoryException exc) {
            // Repository and template errors are rewrapped with a description of the external
            // location. Unchecked exceptions pass through unchanged.
            throw new NdTemplateException(exc, NdStrings.format1(
			"ErrorWhileLoadingTemplate",
			TemplateLocationNames.describeLocation(externalLocation, workspace)));
        } catch (NdTemplateException exc) {
            throw new NdTemplateException(exc, NdStrings.format1(
			"ErrorWhileLoadingTemplate",
			TemplateLocationNames.describeLocation(externalLocation, workspace)));
        } finally {
             // Pending removals are flushed only when the outermost load exits, whether it
             // succeeds or fails. Nested loads add to itemsMarkedForDeletion without flushing.
             depth--;
             if (depth == 0)
                flushPendingRemovals();
        } // end finally

        // If an internal location was given, find the
        // sub-template within the loaded template.
        if (internalLocation != null) {
             // This runs after the depth bookkeeping, so a missing sub-template is reported with
             // the full location and is not rewrapped.
             template = template.lookupTemplateByInternalLocation(
						internalLocation);
             if (template == null) {
                throw new NdTemplateNotFoundException(location, this);             
             } // end if
        } // end if

        // Return the template object.
        return template;
    }

    /**
     * Returns null on a miss or when the weak referent has been cleared, and the caller then loads
     * from the repository. If the cached template exists but lacks the internal sub-template, it
     * throws instead of reloading.
     */
    private NdTemplate findCachedTemplate(LocationKey key, NdLocation internalLocation)
        throws NdTemplateNotFoundException {

        NdWeakReference ref = (NdWeakReference) cachedTemplates.get(key);

        // Check if the weak reference points to a value.
        NdTemplate cachedTemplate = ref != null?
             (NdTemplate) ref.getReferent(): null;

        if (cachedTemplate == null)
             return null;

        if (internalLocation != null) {
            // Get the sub-structure within the template.
            cachedTemplate = cachedTemplate.lookupTemplateByInternalLocation(
							 internalLocation);
            if (cachedTemplate == null) {
                // The reported path is the key's base location with the requested internal
                // components appended.
                NdLocation fullPath =
                    key.getBaseLocation().appendInternalComponents(
							internalLocation.getComponents());
                throw new NdTemplateNotFoundException(fullPath, 
						      this);
            } // end if
        } // end if

        return cachedTemplate;
    }
    /**
     * Links the sub-instantiations of a template and collects
     * the errors and the instantiations that failed.
     */
    private class SubInstantiationChecker extends NdDefaultTemplateVisitor {
        private NdTemplate currentTemplate;
        private Vector errors;
        private Vector failedInstantiations;
        /**
         * The fields hold state only for one check call and are cleared in finally. doLoadTemplate
         * creates a new checker for every load, so nested loads do not share this state.
         */
        void check(NdTemplate template, Vector errors, 
					Vector failedInstantiations) {
             currentTemplate = template;
             this.errors = errors;
             this.failedInstantiations = failedInstantiations;
             try {
                  template.accept(this);
             } catch (NdTemplateException exc) {
                  // Checked exceptions from the visitor are turned into runtime exceptions. The
                  // NdTemplateException catch in doLoadTemplate does not see them.
                  throw new NdTemplateRuntimeException(exc);
             } finally {
                  currentTemplate = null;
                  this.errors = null;
                  this.failedInstantiations = null;
             } // end finally
        } // end check
        
        protected void preProcess(NdStructuredTemplate template) {
             checkSubInstantiations(template);
        } // end preProcess

        public void visit(NdValuedTemplate template) {
             checkSubInstantiations(template);
        } // end visit
        
        private void checkSubInstantiations(NdTemplate template) {
             NdInstantiation[] instantiations =
                  template.getSubInstantiations();
             for (int n = 0; n < instantiations.length; n++) {
                  // Every sub-instantiation gets this manager and the loading context of the
                  // template passed to check, not that of the nested template being visited.
                  instantiations[n].setManager(NdTemplateManager.this);
                  instantiations[n].setLoadingContext(
                     currentTemplate.getLoadingContext());
                  // Failures are collected rather than thrown, so every sub-instantiation is
                  // attempted. Each failed one is recorded together with its error.
                  try {
                       linkInstantiation(instantiations[n], null, false);
                  } catch (NdTemplateLinkException exc) {
                       errors.addElement(exc);
                       failedInstantiations.addElement(instantiations[n]);
                  } catch (Exception exc) {
                       errors.addElement(exc);
                       failedInstantiations.addElement(instantiations[n]);
                  } // end catch
             } // end for
        } // end checkSubInstantiations
    } // end SubInstantiationChecker class

    /**
     * Creates a new repository item.
     */
    private NdRepositoryItem createRepositoryItem(NdLocation location,
						  String itemTypeName)
        throws NdRepositoryException {
        // Create the repository item.
        NdRepositoryItem repositoryItem = 
			NdRepositorySupport.createNewRepositoryItem(workspace, location);

        // Set the short description and the item type.
        NdRepositoryEntryAttribute itemType =
             new NdRepositoryEntryAttribute(
                  "innovatorShortDesc", "");
        NdRepositoryEntryAttribute itemType2 =
             new NdRepositoryEntryAttribute(
                  "innovatorItemType", itemTypeName);
        // The short description is always written as an empty string, next to the given item type.
        NdRepositoryEntryAttribute[] attributes =
             new NdRepositoryEntryAttribute[] {itemType, itemType2};
        repositoryItem.getContainerDirectory().
             setRepositoryEntryAttributes(repositoryItem, attributes);
      
        return repositoryItem;
    }

    /**
     * Looks up a repository item.
     * @return the repository entry
     */
    private NdWorkspaceItem lookupWorkspaceItem(NdLocation location,
						String versionKey,
						boolean allowsDeleted)
        throws NdRepositoryException, NdTemplateNotFoundException {
        // Locate and read the template.
        NdWorkspaceItem item = (NdWorkspaceItem)
              NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
         if (item == null) {
            // If the base entry is missing but a version was asked for, a virtual item stands in
            // so that the version manager can still find that version. If the factory fails, the
            // not-found exception below is thrown.
            if (versionKey != null) {
                 // The base-version may, in fact, be deleted.
                 // Allow the version to trump this.
                 NdVirtualWorkspaceItemFactory itemFactory =
                      new NdVirtualWorkspaceItemFactory(workspace);
                 try {
                      item = (NdWorkspaceItem)
                            itemFactory.newItem(
									location, "", new NdRepositoryEntryAttribute[0]);
                 } catch (NdRepositoryException exc) {}
            } // end if
            if (item == null)
               throw new NdTemplateNotFoundException(location, this);
         } // end IF

        // Resolve the requested version.

        if (versionKey != null) {
            // Versioning support is required only when a version key is given. A null key returns
            // the current item.
            if (!workspace.isVersioned())
                 throw new NdRepositoryException(
                      NdStrings.getString("VersioningNotSupported"));

            // Ask the version manager for the item at the given version.

            item = (NdWorkspaceItem)
                 workspace.getWorkspaceVersionManager().
                      getItemByVersion(item, versionKey);

	    // If no item is returned, then the repository does not
	    // have a copy of this template, even at the version requested.
	    if (item == null) {
		  throw new NdRepositoryException(
		  NdStrings.format2(
		  "RepositoryEntryVersionNotFound",
		  TemplateLocationNames.describeLocation(location, workspace),
                  versionKey));
	    } // end if
        } // end IF version #
            
        // Check the workspace item.
        if (!allowsDeleted && item.isMarkedForDeletion()) {
            if (versionKey == null) {
                 throw new IllegalStateException(
                      NdStrings.format1(
					"RepositoryEntryDeleted",
					 TemplateLocationNames.describeLocation(
							location, workspace)));
            } else {
                 throw new IllegalStateException(NdStrings.format2(
						"RepositoryEntryVersionDeleted",
						TemplateLocationNames.describeLocation(
							location, workspace),
						versionKey));
            } // end if
        } // end IF

        return item;
    }

    /**
     * Get the GUID of a repository entry.
     */
    private static DeterminatorKey getRepositoryItemGUID(
			NdRepositoryEntry entry)
         throws NdRepositoryException {
        // The result is null when no attribute comes back, the first entry is null, or its value
        // is null. Only index 0 is read.
        NdRepositoryEntryAttribute [] attributes =
		NdRepositorySupport.getRepositoryEntryAttributes(
			entry, guidAttributeIds);
        DeterminatorKey guid = null;
        if ((attributes.length != 0) &&
	     (attributes[0] != null) &&
	     (attributes[0].getAttbValue() != null)) {
	      guid = DeterminatorKey.fromString(
			      attributes[0].getAttbValue());
        } // end if
        return guid;
    } // end getRepositoryItemGUID

} // end NdTemplateManager class
