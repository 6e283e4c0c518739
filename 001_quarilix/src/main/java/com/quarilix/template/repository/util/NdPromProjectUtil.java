/*
 * Static helpers for prom projects, grouped around a few shared flows. Items are classified by
 * schema type, subtype, content type and target: each getter asks the schema manager first and
 * falls back to the item's raw attributes. Locations are turned into display paths,
 * project-relative paths and containment tests, and templates, SRL names and entity contents are
 * resolved. update reverts a project and refreshes its directories and subprojects recursively
 * from version control. It gathers invalid locations along the way and reports them only at the
 * end. The two connection-sharing methods create a runtime id lazily and store it as a template
 * manager property under the project lock. They register a ConnectionManagerReleaser that drops
 * the shared manager when the project's lifecycle event arrives. EntrySetResolver flattens ROM
 * entry sets into prom entries with no duplicate locations.
 */
package com.quarilix.template.repository.util;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.objects.base.OperationEngineInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnresolvableReferenceException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdPromProjectInvalidSubProjectException;
import com.quarilix.template.repository.NdPromProjectLifecycleEvent;
import com.quarilix.template.repository.NdPromProjectLifecycleListener;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractionException;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.impl.NdRomEntryNotFoundException;
import com.quarilix.template.repository.impl.StructuredProjectAttributes;
import com.quarilix.template.repository.objects.NdPromEntityConfig;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdHashMap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class NdPromProjectUtil {

    /**
     * Key of the template manager property that holds the project's runtime id. Both
     * connection-sharing methods read it and create it on first use, so later calls for one
     * project reuse the same id.
     */
    private static final String RUNTIME_GUID_PROPERTY = "ProjectRuntimeGUID";

	/**
	 * True if the content element or one of its parents is a named content obj with the given name.
	 */
	private static boolean hasNamedAncestor(NdContentElement e, String name) {
		// Walks up through getParent until it reaches null, so a null start returns false at once.
		// Elements without a name are skipped, but their parents are still checked. A text node
		// inside a group inside a "named-object" element therefore still matches.
		while (e != null) {
			if (e instanceof  NdNamedContent) {
				if (((NdNamedContent)e).getName().equals(name)) {
					return true;
				}
			}
			e = e.getParent();
		}
		return false;
	}

	/**
	 * Look for items in the project matching the given types, subtypes, content types and targets.
	 */
	public static NdPromItem[] findItems(NdPromProject project, int[] masterTypes, int[] subTypes, int[] contentTypes, int[] targets)	throws NdRomException {
		// A new ItemCollector is built for each call, so no search state carries over from one
		// call to the next.
		return new ItemCollector().getItemsFromProject(project, masterTypes, subTypes, contentTypes, targets);
	}


    /**
     * Look for items inside the given directory matching the given types, subtypes, content types and targets.
     */
    public static NdPromItem[] findItems(NdPromDirectory dir, int[] masterTypes, int[] subTypes, int[] contentTypes, int[] targets)	throws NdRomException {
        // Same filtering as the project overload, but the search starts at this directory instead
        // of at the project.
        return new ItemCollector().getItemsFromDirectory(dir, masterTypes, subTypes, contentTypes, targets);
    }

    /**
     * Return all directories in the project.
     */
    public static NdPromDirectory[] getAllDirectories(NdPromProject project, boolean includeSubProjects, boolean includeRoot) throws NdRomException {
        // Both flags are passed straight to a new collector;
        // lookupTopDirContainingAbsoluteLocation calls this with both set to true.
        return new DirectoryCollector().collect(project, includeSubProjects, includeRoot);
    }

    /**
     * Return all subprojects of the given project.
     */
    public static NdPromProject[] getAllSubProjects(NdPromProject project) throws NdRomException {
        // A new collector is used for each call, like the other find methods.
        return new SubProjectCollector().collect(project);
    }

    /**
     * Builds a relative location from storage names, not display names, ordered from the top
     * directory down to the entry. For an item stored as "b" whose parent directory "a" has no
     * parent, the result is {"a","b"}. A project yields an empty location.
     */
    public static NdLocation getRelativeLocation(NdPromEntry entry) throws NdRomException {
        NdPromEntry currentEntry = entry;
        Vector components = new Vector();

        // Identity test: only a project is its own project, so this branch handles the project
        // itself.
        if (currentEntry.getProject() == currentEntry) {
            return NdLocationFactory.createLocation(new String[0], false);
        }
		else {
            do {
    			// Inserting at index 0 prepends each name, so the vector ends up in top-down order
    			// without a reversal step.
    			components.insertElementAt(currentEntry.getStorageName(), 0);
    			// Each parent directory must also be a prom entry, or this cast fails.
    			currentEntry =  (NdPromEntry) currentEntry.getParentDirectory();
		    } while (currentEntry != null);
        }

		// The last argument of createLocation is false here, as it is for every relative location
		// this class builds.
		String[] result = new String[components.size()];
		components.copyInto(result);

		return NdLocationFactory.createLocation(result, false);
    }

    /**
     * Return true if the project has no directories of its own and at least two subprojects.
     */
    public static boolean isMultiProject(NdPromProject project) throws NdRomException {
        // For example, no directories and two subprojects gives true, while one directory and five
        // subprojects gives false.
        NdLocation[] dirLocs = project.getDirectoryLocations();
        NdLocation[] secondaryLocs = project.getSubProjectLocations();

        return ((dirLocs.length == 0) && (secondaryLocs.length >= 2));
    }

	/**
	 * Uses the type from the schema element the manager maps the item to. If there is none, it
	 * converts the item's raw "type" attribute. It returns -1 when neither source has a value.
	 */
	public static int getType(NdPromItem item) {
		NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
		NdRomSchemaElement schemaElement = sm.lookupSchemaElement(item);

		if (schemaElement != null) {
			return schemaElement.getSchemaElementInfo().getType();
		}
		else {
			// This fallback covers items the schema manager has no element for; the converter
			// turns the stored text into the numeric type.
			String value = NdRomSchemaSupport.getEntryAttributeValue(item, "type");
			if (value != null) {
				return sm.getSchemaAttributeValueConverter().getType(value);
			}
		}
		return -1;
	}

	/**
	 * Same lookup order as getType, but reads the subtype and falls back to the "subType"
	 * attribute; -1 when both are missing.
	 */
	public static int getSubType(NdPromItem item) {
		NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
		NdRomSchemaElement schemaElement = sm.lookupSchemaElement(item);

		if (schemaElement != null) {
			return schemaElement.getSchemaElementInfo().getSubType();
		}
		else {
			String value = NdRomSchemaSupport.getEntryAttributeValue(item, "subType");
			if (value != null) {
				return sm.getSchemaAttributeValueConverter().getSubType(value);
			}
		}
		return -1;
	}

	/**
	 * Same lookup order as getType, applied to the content type and the "contentType" attribute;
	 * -1 when both are missing.
	 */
	public static int getContentType(NdPromItem item) {
		NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
		NdRomSchemaElement schemaElement = sm.lookupSchemaElement(item);

		if (schemaElement != null) {
			return schemaElement.getSchemaElementInfo().getContentType();
		}
		else {
			String value = NdRomSchemaSupport.getEntryAttributeValue(item, "contentType");
			if (value != null) {
				return sm.getSchemaAttributeValueConverter().getContentType(value);
			}
		}
		return -1;
	}

	/**
	 * Same lookup order as getType, applied to the target and the "target" attribute; -1 when both
	 * are missing.
	 */
	public static int getTarget(NdPromItem item) {
		NdRomSchemaManager sm = item.getProject().getRomConnectionContext().getSchemaManager();
		NdRomSchemaElement schemaElement = sm.lookupSchemaElement(item);

		if (schemaElement != null) {
			return schemaElement.getSchemaElementInfo().getTarget();
		}
		else {
			String value = NdRomSchemaSupport.getEntryAttributeValue(item, "target");
			if (value != null) {
				return sm.getSchemaAttributeValueConverter().getTarget(value);
			}
		}
		return -1;
	}

	/**
	 * Return the display path for an entry.  For prom entries this is the path with all
	 * display names, where each name is separated by a "/"; for a project it is the empty string.
	 */
	public static String getDisplayPath(NdRomEntry romEntry) throws NdRomException {

	    // Only prom entries have display names. Any other ROM entry gets RepositoryEntryUtil's
	    // path instead.
	    if (romEntry instanceof NdPromEntry) {
	        return getDisplayPath((NdPromEntry)romEntry);
	    }
	    else {
	        return RepositoryEntryUtil.getEntryPath(romEntry);
	    }
	}

	 /**
	  * Starts from the entry's own display name and prepends each parent directory's display name
	  * followed by "/". Item "Rule" in "Sub" in "Top" gives "Top/Sub/Rule". A project gives "".
	  */
	 public static String getDisplayPath(NdPromEntry entry) throws NdRomException {
		String path;

		if (entry instanceof NdPromProject) {
			path = "";
		}
		else {
			path = entry.getDisplayName();

			do {
				// The parameter is reused as the cursor; each parent directory must be an
				// NdPromDirectory for the cast to succeed.
				entry = (NdPromDirectory) entry.getParentDirectory();
				if (entry != null) {
					path = entry.getDisplayName() + "/" + path;
				}
			} while (entry != null);
		}
		return path;
	}

	/**
	 * Resolution is done entirely by the project's template manager.
	 */
	public static NdLocation convertReferenceToAbsoluteLocation(NdPromProject project, NdRepositoryItemReference refLocation) {
	    return project.getTemplateManager().resolveReference(refLocation);
	}

	/**
	 * An unresolvable reference returns null instead of throwing, so callers must check for null.
	 * Template errors and invalid-template errors are both wrapped in NdRomException.
	 */
	public static NdTemplate lookupTemplate(NdPromProject project, NdRepositoryItemReference refLocation) throws NdRomException {
	    try {
	        return project.getTemplateManager().loadTemplate(refLocation, null);
	    }
	    catch (NdUnresolvableReferenceException ex) {
	        return null;
	    }
	    catch (NdTemplateException ex) {
	        throw new NdRomException(ex);
	    }
	    catch (NdInvalidTemplateException ex) {
	        throw new NdRomException(ex);
	    }
	}

    /**
     * Returns an empty location for the project's own location. It returns null when no directory
     * of the project or its subprojects is a component prefix of the location. Otherwise the
     * result starts at the containing directory's last component.
     */
    public static NdLocation convertAbsoluteLocationToProjectRelativeLocation(NdPromProject project, NdLocation absLocation) throws NdRomException {
        // Precondition: the location must be absolute, because it is compared component by
        // component against absolute directory locations.
        NdBaseObject.advAssert(absLocation.isAbsolute());

        NdLocation location = absLocation;

        if (!location.equals(project.getLocation())) {
            // The first directory that matches, in getAllDirectories order, decides where the
            // relative path begins.
            NdPromDirectory dir = lookupTopDirContainingAbsoluteLocation(project, location);

            if (dir == null) {
                return null;
            }
            else {
                //
                // The relative location is the last component of the containing directory
                // followed by the components of the location below that directory.
                //
                String[] components;
                // Example: directory {"repo","proj","src"} and location
                // {"repo","proj","src","a","b"} give an array of length 1+5-3=3, holding
                // {"src","a","b"}.
                String[] projComps = dir.getLocation().getComponents();
                String[] comps = location.getComponents();

                if (projComps.length > 0) {
                    //
                    //  Start with the last component of the directory.
                    //
                    components = new String[1 + comps.length - projComps.length];
                    // Copies only the directory's last component, so the directory name stays in
                    // the result.
                    System.arraycopy(projComps, projComps.length - 1, components, 0, 1);
                    // Copies the components that lie below the directory into the remaining slots.
                    System.arraycopy(comps, projComps.length, components, 1, comps.length - projComps.length);
                }
                else {
                    // A directory with no components is a prefix of every location, so the
                    // location's components are used unchanged.
                    components = comps;
                }

                NdLocation locAfterProject;

                // Internal components, which address a part inside an item, are carried over so
                // the relative location still points to the same part.
                if (absLocation.getInternalLocation() != null) {
                    locAfterProject = NdLocationFactory.createLocation(components, absLocation.getInternalLocation().getComponents(), false);
                }
                else {
                    locAfterProject = NdLocationFactory.createLocation(components, false);
                }

                return locAfterProject;
            }
        }
        else {
            return NdLocationFactory.createLocation(new String[0], false);
        }
    }

    /**
     * Precondition: absolute location. The project tree is checked first, then the system project
     * and its subprojects.
     */
    public static boolean isAbsoluteLocationInProject(NdPromProject project, NdLocation absLocation) throws NdRomException {
        NdBaseObject.advAssert(absLocation.isAbsolute());

        if (containsLocation(project, absLocation)) {
            return true;
        }

        if (containsLocation(project.getSystemProject(), absLocation)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any directory location of this project is a component prefix of the
     * location. If none is, it recurses depth-first into the subprojects.
     */
    private static boolean containsLocation(NdPromProject project, NdLocation absLocation) throws NdRomException {
        NdLocation[] dirLocs = project.getDirectoryLocations();

        for (int i = 0; i < dirLocs.length; i++) {
            if (isPrefixOf(dirLocs[i], absLocation)) {
                return true;
            }
        }
        NdPromProject[] subProjects = project.getSubProjects();

        for (int i = 0; i < subProjects.length; i++) {
            if (containsLocation(subProjects[i], absLocation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares whole components, so {"a","b"} is a prefix of {"a","b","c"} but not of {"a","bc"}.
     * Equal locations count as prefixes, and an empty location is a prefix of everything.
     */
    private static boolean isPrefixOf(NdLocation loc1, NdLocation loc2) {
        String[] comps1 = loc1.getComponents();
        String[] comps2 = loc2.getComponents();

        if (comps1.length <= comps2.length) {
            for (int i = 0; i < comps1.length; i++) {
                if (!comps1[i].equals(comps2[i])) {
                    return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

	/**
	 * Runs NdPromSrlGenerator on the container of the name content to get the SRL name text.
	 * Content without a name part gives "". Generator failures are wrapped in NdRomException.
	 */
	public static String getEntitySRLName(NdPromNamedContent namedContent) throws NdRomException {
		NdPromTextContent srlName = namedContent.getNameContent();

		if (srlName != null) {
			NdPromSrlGenerator generator = new NdPromSrlGenerator();
			NdContentContainer container = srlName.getContentContainer();
			try {
			    return generator.generate(container, null);
			}
			catch (NdTemplateException ex) {
			    throw new NdRomException(ex);
			}
		}
		return "";
	}

    /**
     * Returns the first directory whose location is a component prefix of the given location.
     * Search order comes from getAllDirectories with subprojects and root included. The first
     * match is not necessarily the deepest one.
     */
    public static NdPromDirectory  lookupTopDirContainingAbsoluteLocation(NdPromProject project, NdLocation location) throws NdRomException {
        NdPromDirectory absLocDir = null;
        String[] locationComps = location.getComponents();
        NdPromDirectory[] allDirs = getAllDirectories(project, true, true);

        for (int i = 0; i < allDirs.length; i++) {
            String[] compsI = allDirs[i].getLocation().getComponents();

            // A directory with more components than the location cannot contain it, so it is
            // skipped before the component loop.
            if (compsI.length > locationComps.length) {
               continue;
            }

            boolean matchFound = true;

            for (int j = 0; j < compsI.length; j++) {
                if (!compsI[j].equals(locationComps[j])) {
                    matchFound = false;
                    break;
                }
            }

            if (matchFound) {
               return allDirs[i];
            }
        }
        // Still null here, meaning no directory matched.
        return absLocDir;
    }

    /**
     * Extracts entity contents that pass a schema type filter of 13, without traversing groups.
     * Returns true if any of them has SRL initializer content.
     */
    public static boolean containsNamedObjectWithInitializer(NdPromProject project) throws NdRomException {
        NdRomSchemaManager schemaManager = project.getRomConnectionContext().getSchemaManager();
        NdRomSchemaSupport romSupport = new NdRomSchemaSupport(schemaManager);
        NdPromDefaultEntityContentExtractor extractor = new NdPromDefaultEntityContentExtractor(romSupport);

        // With group traversal turned off, the extractor does not descend into groups.
        extractor.setTraverseGroups(false);
        extractor.setFilter(new NdPromSchemaTypeFilter(13, null));

        NdPromEntityContent[] entityContents;

        try {
            entityContents = extractor.extract(project);
        }
        catch (NdPromEntityContentExtractionException ex) {
            // A failed extraction still carries its partial results. They are scanned only if
            // checkExtractionErrors does not rethrow.
            entityContents = ex.getEntityContents();
            checkExtractionErrors(ex);
        }

        for (int i = 0; i < entityContents.length; i++) {
            // The filter must yield only NdPromSrlNamedObjectContent, or this cast throws
            // ClassCastException.
            NdPromSrlNamedObjectContent namedObj = (NdPromSrlNamedObjectContent)entityContents[i];
            if (namedObj.getSrlInitializerContent() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check extraction errors.  Resolve problems are only rethrown when they arise from within
     * named objs; any other kind of error is always rethrown.
     */
    private static void checkExtractionErrors(NdPromEntityContentExtractionException exception) throws NdRomException {
        NdPromResolvedEntityException[] resolutionErrors = exception.getResolvedEntityExceptions();

        // The first offending error rethrows the whole extraction exception. A resolve error is
        // tolerated only when none of its problem nodes has a "named-object" ancestor. For
        // example, a resolve error in a plain item is skipped, but the same error under a named
        // object ends the scan.
        for (int i = 0; i < resolutionErrors.length; i++) {
            Exception[] errors = resolutionErrors[i].getExceptions();

            for (int j = 0; j < errors.length; j++) {
                if (errors[j] instanceof NdTemplateResolveException) {
                    NdContentElement[] problemNodes = ((NdTemplateResolveException) errors[j]).getProblemNodes();

                    for (int k = 0; k < problemNodes.length; k++) {
                        if (hasNamedAncestor(problemNodes[k], "named-object")) {
                            throw exception;
                        }
                    }
                }
                else if (errors[j] instanceof NdRecursiveResolveException) {
                    throw exception;
                }
                else {
                    throw exception;
                }
            }
        }
    }

    /**
     * Delegates to NdDefProjectResource, which reads the extra classpath entries from the project
     * attributes.
     */
    public static String[] getAllAdditionalClasspathEntries(NdProjectAttributes projectAttributes) {
        return NdDefProjectResource.getAllAdditionalClasspathEntries(projectAttributes);
    }

    public static void installExtensibleClassLoadingContext(NdPromProject project) {
        // Installs with no engine info and no parent context.
        installExtensibleClassLoadingContext(project, null);
    }

    public static void installExtensibleClassLoadingContext(NdPromProject project, NdClassLoadingContext parentContext) {
        // Installs with no engine info but with the given parent context.
        installExtensibleClassLoadingContext(project, null, parentContext);
    }

    /**
     * Creates the new context from the engine info and the parent. If the context is extensible
     * and the project is a rules project, its extra classpath entries are added. An IOException
     * while adding them becomes an NdRomRuntimeException.
     */
    public static void installExtensibleClassLoadingContext(NdPromProject project, OperationEngineInfo operationEngineInfo, NdClassLoadingContext parentContext) {
        NdClassLoadingContext newContext = NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(operationEngineInfo, parentContext);

        if (newContext instanceof NdExtensibleClassLoadingContext) {
            NdExtensibleClassLoadingContext extensibleContext = (NdExtensibleClassLoadingContext) newContext;

            try {
            if (project instanceof NdPromRulesProject) {
                NdPromRulesProject rulesProject = (NdPromRulesProject)project;
                String[] additionalClasspathEntries = getAllAdditionalClasspathEntries(rulesProject.getProjectAttributes());

                // An empty entry array leaves the context's classpath unchanged.
                if (additionalClasspathEntries.length > 0) {
                    extensibleContext.addClasspathEntries(additionalClasspathEntries);
                }
            }
            }
            catch (IOException ex) {
                throw new NdRomRuntimeException(ex);
            }
        }

        // The new context is installed on the provider context even when it is not extensible.
        NdProviderContext providerContext = project.getTemplateManager().getProviderContext();

        providerContext.setClassLoadingContext(newContext);
        // Set-operation engine info is stored as given. Other engine info is wrapped in
        // RuleEngineSetOperationInfo first. A null engine info leaves the provider's set-operation
        // info unchanged.
        if (operationEngineInfo instanceof NdSetOperationEngineInfo) {
            NdSetOperationEngineInfo setRuleEngineInfo = (NdSetOperationEngineInfo)operationEngineInfo;
            providerContext.setSetOperationEngineInfo(setRuleEngineInfo);
        }
        else if (operationEngineInfo != null) {
            NdSetOperationEngineInfo wrappedOpEngInfo = new RuleEngineSetOperationInfo(operationEngineInfo);
            providerContext.setSetOperationEngineInfo(wrappedOpEngInfo);
        }
    }

    public static void installExtensibleClassLoadingContext(NdPromProject project, NdClassLoadingContext parentContext, String requester) {
        // The requester string is wrapped in an ApplicationEnvironment, which becomes the engine
        // info for the full overload.
        OperationEngineInfo operationEngineInfo = new ApplicationEnvironment(requester);

        installExtensibleClassLoadingContext(project, operationEngineInfo, parentContext);
    }

    public static void copyProjectAttributes(NdProjectAttributes fromAttributes, NdProjectAttributes toAttributes) {
        // Copying is done entirely by StructuredProjectAttributes.
        StructuredProjectAttributes.copySettings(fromAttributes, toAttributes);
    }

    public static String lookupManagementPropertyValue(Object managementContext, String propertyName) throws NdRomException {
        // Lookup is done entirely by NdPromManagementPropertyUtil.
        return NdPromManagementPropertyUtil.lookupManagementPropertyValue(managementContext, propertyName);
    }

    public static void resetAllEntries(NdPromProject project) throws NdRomException {
        // Only non-system directories are reset; system directories keep their loaded entries.
        NdPromDirectory[] directories = project.getAllNonSystemDirectories();

        for (int i = 0; i < directories.length; i++) {
            directories[i].resetEntries();
        }
    }

    /**
     * Update the project and its subprojects from source control.
     */
    public static void update(NdPromProject project) throws NdRomException {
        // First refreshes the ROM project entry itself, through its versioning parent directory,
        // using an explicit set that holds only that entry.
        NdRomVersioningDirectory parent = (NdRomVersioningDirectory)project.getRomProject().getParentDirectory();

        parent.update(new NdRomExplicitEntrySet(parent, false, new NdRomEntry[] { project.getRomProject() }));

        // The connection context's root. It is used to update locations that have no prom
        // directory yet.
        NdRomVersioningDirectory webLogicRom = (NdRomVersioningDirectory)project.getRomConnectionContext().getRoot();

        //
        // Revert the project before updating.
        //
        project.revert();

        // These vectors record invalid directories and subprojects with their locations and
        // exceptions. They are reported only after every update has been tried, so one bad
        // location does not stop the rest.
        Vector invalidDirLocs = new Vector();
        Vector invalidDirExs = new Vector();
        Vector invalidDirs = new Vector();
        Vector invalidSubProjLocs = new Vector();
        Vector invalidSubProjExs = new Vector();
        Vector invalidSubProjects = new Vector();

        //
        // Update all things we know about.
        //
        try {
            NdPromDirectory[] directories = project.getDirectories();

            // update the prom directories
            for (int i = 0; i < directories.length; i++) {
                NdPromDirectory directory = directories[i];
                // Only versioned locations are updated; an unversioned directory is skipped here
                // without being recorded.
                if(directory.getWorkspace().getWorkspaceVersionManager().isVersioned(directory.getLocation(), true)) {
                    directory.update(directory.getLocation(), true);
                }
            }
        }
        catch (NdPromProjectInvalidDirectoryException ex) {
            // getDirectories can throw yet still carry the directories it could build. Each of
            // them is updated the same way and also recorded in invalidDirs.
            NdPromDirectory[] directories = ex.getDirectories();

            // update the prom directories
            for (int i = 0; i < directories.length; i++) {
                NdPromDirectory directory = directories[i];
                invalidDirs.addElement(directory);
                try {
                    if(directory.getWorkspace().getWorkspaceVersionManager().isVersioned(directory.getLocation(), true)) {
                        directory.update(directory.getLocation(), true);
                    }
                }
                catch (NdRepositoryException ex1) {
                    throw new NdRomException(ex);
                }
            }

            // update the invalid locations
            NdLocation[] invalidLocations = ex.getInvalidLocations();

            // A versioned invalid location is updated from the root, which may restore it. An
            // unversioned one is recorded with an NdRomEntryNotFoundException for the final
            // report.
            if (invalidLocations.length > 0) {
                for (int i = 0; i < invalidLocations.length; i++) {
                    NdLocation invalidLocation = invalidLocations[i];

                    try {
                        if(project.getWorkspace().getWorkspaceVersionManager().isVersioned(invalidLocation, true)) {
                            webLogicRom.update(invalidLocation, true);
                        }
                        else {
                            invalidDirLocs.addElement(invalidLocation);
                            invalidDirExs.addElement(new NdRomEntryNotFoundException(invalidLocation));
                        }
                    }
                    catch (NdRepositoryException ex1) {
                        throw new NdRomException(ex);
                    }
                }
            }
        }
        catch (NdRepositoryException ex) {
            throw new NdRomException(ex);
        }

        try {
            // Each subproject gets a full recursive update, including its own revert and its own
            // collection of invalid locations.
            NdPromProject[] subProjs = project.getSubProjects();

            for (int i = 0; i < subProjs.length; i++) {
                //
                // Continue updating recursively.
                //
                update(subProjs[i]);
            }
        }
        catch (NdPromProjectInvalidSubProjectException ex) {
            //
            // Update the subprojects we know about.
            //
            NdPromProject[] subProjs = ex.getSubProjects();

            // Known subprojects are updated recursively and also recorded as invalid subprojects.
            for (int i = 0; i < subProjs.length; i++) {
                update(subProjs[i]);
                invalidSubProjects.addElement(subProjs[i]);
            }

            //
            // Get all of the locations of the subprojects that we did not know about, and
            // attempt to update them as well.
            //
            NdLocation[] invalidSubProjLocations = ex.getInvalidLocations();
            // The factory is used later to build a prom project for any location that turns out to
            // exist after the update.
            NdPromProjectFactory promProjectFactory = project.getRomConnectionContext().getProjectFactory();

            if (invalidSubProjLocations.length > 0) {
                for (int i = 0; i < invalidSubProjLocations.length; i++) {
                    NdLocation invalidSubProjLocation = invalidSubProjLocations[i];

                    try {
                        // Updates the location from the root. If it is still missing, its
                        // ancestors are updated one level at a time. For {"a","b","c"} the loop
                        // updates "a" and then "a/b", stopping early if a level does not exist.
                        // The last component is never updated in this loop.
                        webLogicRom.update(invalidSubProjLocation, true);
                        //
                        // If the project still does not exist, update its parent directories
                        // one level at a time.
                        //
                        NdRomEntry romSubProject = webLogicRom.lookupEntry(invalidSubProjLocation);

                        if (romSubProject == null) {
                            NdRomVersioningDirectory romDir = webLogicRom;
                            String[] comps = invalidSubProjLocation.getComponents();
                            // An empty absolute location, extended one component at a time in the
                            // loop below.
                            NdLocation weblogicLocOnly = NdLocationFactory.createLocation(new String[0], true);

                            for (int j = 0; j < comps.length - 1; j++) {
                               weblogicLocOnly = weblogicLocOnly.appendExternalComponent(comps[j]);
                               romDir.update(weblogicLocOnly, true);
                               romSubProject = romDir.lookupEntry(weblogicLocOnly);
                               if (romSubProject == null) {
                                    //
                                    // Stop at the first parent that does not exist.
                                    //
                                    break;
                               }
                               romDir = (NdRomVersioningDirectory)romSubProject;
                            }
                        }
                    }
                    catch(NdRomException ex1) {
                        // On a ROM failure, climbs from the location's parent until that
                        // location's own parent is version controlled, then updates it from the
                        // root. For {"a","b","c"}, if {"a"} is versioned, {"a","b"} is updated.
                        // Repository errors during this recovery are ignored.
                        try {
                            //
                            // Walk up until the parent is version controlled and update from there.
                            //
                            NdRomConnectionContext romContext = project.getRomConnectionContext();
                            NdLocation invalidParent = invalidSubProjLocation.removeLastExternalComponent();

                            while (!romContext.isVersionControlled(invalidParent.removeLastExternalComponent())) {
                               invalidParent = invalidParent.removeLastExternalComponent();
                            }
                            webLogicRom.update(invalidParent, true);
                            webLogicRom.resetEntries();
                        }
                        catch (NdRepositoryException ex12) {
                        }
                    }
                    catch (NdRepositoryException ex1) {
                        throw new NdRomException(ex1);
                    }
                    //
                    // See if the rom subproject exists now.  If so, build the prom project now.
                    // Otherwise, we really have an invalid location.
                    //
                    NdRomEntry romSubProject = webLogicRom.lookupEntry(invalidSubProjLocation);

                    if (romSubProject != null) {
                        NdRomProject romProject = (NdRomProject)romSubProject;
                        NdPromProject promProject = promProjectFactory.createProject(romProject);

                        //
                        // Update this subproject now that it is known to be valid.
                        //
                        update(promProject);
                    }
                    else {
                        invalidSubProjLocs.addElement(invalidSubProjLocation);
                        invalidSubProjExs.addElement(new NdRomEntryNotFoundException(invalidSubProjLocation));
                    }
                }
            }
        }
        //
        //  If we have invalid directories, throw an exception now.
        //
        if (invalidDirExs.size() > 0) {
            throw new NdPromProjectInvalidDirectoryException(project.getDisplayName(), invalidDirLocs, invalidDirExs, invalidDirs);
        }
        //
        // If we have invalid subprojects, throw an exception now.
        //
        if (invalidSubProjExs.size() > 0) {
            throw new NdPromProjectInvalidDirectoryException(project.getDisplayName(), invalidSubProjLocs, invalidSubProjExs, invalidSubProjects);
        }
    }

    public static void fireMiscellaneousExceptionEvent(NdPromProject project, Exception ex) {
        NdRomException romEx = null;

        // Non-ROM exceptions are wrapped so that the error event always carries an NdRomException.
        if (ex instanceof NdRomException) {
            romEx = (NdRomException)ex;
        }
        else {
            romEx = new NdRomException(ex);
        }

        // The event code is always 0 here; the project forwards the event through
        // sendProjectErrorEvent.
        NdPromProjectErrorEvent evt = new NdPromProjectErrorEvent(project, 0, romEx);

        project.sendProjectErrorEvent(evt);
    }

    public static NdPromEntityConfig lookupEntityConfig(NdPromProject project, NdPromEntityContent promEntityContent){
        NdRomSchemaManager schemaManager = project.getRomConnectionContext().getSchemaManager();

        // The config is keyed only by the content's type and subtype.
        return schemaManager.lookupEntityConfig(promEntityContent.getType(), promEntityContent.getSubType());
    }

    public static NdPromItem newItem(NdPromItemContent promItemContent, NdPromProject project) throws NdRomException {
        NdRomSchemaManager schemaManager = project.getRomConnectionContext().getSchemaManager();
        NdRomSchemaSupport romSupport = new NdRomSchemaSupport(schemaManager);
        // The schema element found for the content supplies the item factory that creates the item
        // inside the given project.
        return romSupport.lookupSchemaElement(promItemContent).getItemFactory().newItem(promItemContent, project);
    }

    //
    // Removes the shared connection manager, and itself, when its project sends a lifecycle event of type 4.
    //
    private static final class ConnectionManagerReleaser implements NdPromProjectLifecycleListener {
        /**
         * The id under which the manager was shared; removal must use the same id to undo that
         * registration.
         */
        private final DeterminatorKey runtimeId;
        private final NdPromProject project;
        private final NdRomConnectionManager connectionManager;

        ConnectionManagerReleaser(NdPromProject project, NdRomConnectionManager connectionManager, DeterminatorKey runtimeId) {
            this.project = project;
            this.connectionManager = connectionManager;
            this.runtimeId = runtimeId;
        }

        public void onProjectLifecycleEvent(NdPromProjectLifecycleEvent lifecycleEvent) throws NdRomException {
            switch (lifecycleEvent.getType()) {
                case 4:
                    // Events for other projects are ignored. After releasing, the listener removes
                    // itself, so it does not act on later events.
                    if (lifecycleEvent.getProject() == project) {
                        NdRomFactory.removeSharedConnectionManager(connectionManager, runtimeId);
                        project.getRomConnectionContext().getProjectFactory().removeProjectLifecycleListener(this);
                    }
                    break;
            }
        }
    }

    /**
     * Return the shared prom connection manager for the given workspace.
     */
    public static synchronized NdRomConnectionManager getSharedRepositoryConnectionManager(NdWorkspaceConnection connection, NdPromProject requestingProject) throws NdRomConnectionException {
        // Both static synchronized methods lock on the class, and each also holds the requesting
        // project's lock during its work.
        NdRomConnectionManager connectionManager;
        String connectionDisplayName = connection.getName();

        // A connection name starting with "<current repository>" reuses the project's own manager.
        // This path creates no id, takes no project lock and adds no releaser.
        if (connectionDisplayName != null && connectionDisplayName.startsWith("<current repository>")) {
            // the workspace is the current repository; reuse
            // the connection manager associated with the requesting project
            connectionManager = requestingProject.getRomConnectionContext().getConnectionManager();
        }
        else {
            // The disposed check, id creation and releaser registration all happen under the
            // project lock. The finally block releases it even when an exception is thrown.
            requestingProject.acquireLock();
            try {
                if (requestingProject.isDisposed()) {
                    throw new NdRomConnectionException(NdStrings.formatOne("CannotShareConnectionProjectHasBeenDisposed", requestingProject.getLocation()));
                }

                NdTemplateManager templateManager = requestingProject.getTemplateManager();
                DeterminatorKey existingRuntimeId = (DeterminatorKey) templateManager.getProperty(RUNTIME_GUID_PROPERTY);

                // Only the first call for a project creates the id and adds a releaser. Later
                // calls reuse the stored id and add no releaser here.
                if (existingRuntimeId == null) {
                    DeterminatorKey newRuntimeGUID = new DeterminatorKey(requestingProject);
                    templateManager.setProperty(RUNTIME_GUID_PROPERTY, newRuntimeGUID);
                    //
                    // Install a connection manager releaser on the requesting project in case the connection manager was newly created here.
                    //
                    connectionManager = NdRomFactory.getSharedRepositoryConnectionManager(connection, newRuntimeGUID);
                    requestingProject.getRomConnectionContext().getProjectFactory().addProjectLifecycleListener(new ConnectionManagerReleaser(requestingProject, connectionManager, newRuntimeGUID));
                }
                else {
                    connectionManager = NdRomFactory.getSharedRepositoryConnectionManager(connection, existingRuntimeId);
                }
            }
            finally {
                requestingProject.releaseLock();
            }
        }
        return connectionManager;
    }

    /**
     * Share the connection manager that is associated with the given project.
     * Returns whether it was shared.
     */
    public static synchronized boolean shareRepositoryConnectionManager(NdPromProject requestingProject) throws NdRomConnectionException {
        boolean shared;
        requestingProject.acquireLock();
        try {
            if (requestingProject.isDisposed()) {
                throw new NdRomConnectionException(NdStrings.formatOne("CannotShareConnectionProjectHasBeenDisposed", requestingProject.getLocation()));
            }

            NdRomConnectionManager connectionManager = requestingProject.getRomConnectionContext().getConnectionManager();
            NdTemplateManager templateManager = requestingProject.getTemplateManager();

            DeterminatorKey existingRuntimeId = (DeterminatorKey)templateManager.getProperty(RUNTIME_GUID_PROPERTY);

            // The id is created and stored whether or not sharing succeeds, so a later call reuses
            // it.
            if (existingRuntimeId == null) {
                existingRuntimeId = new DeterminatorKey(requestingProject);

                templateManager.setProperty(RUNTIME_GUID_PROPERTY, existingRuntimeId);
                shared = NdRomFactory.shareConnectionManager(connectionManager, existingRuntimeId);
            }
            else {
                shared = NdRomFactory.shareConnectionManager(connectionManager, existingRuntimeId);
            }

            // A releaser is added only when the factory reports that sharing took place.
            if (shared) {
                //
                // Install a connection manager releaser on the requesting project.
                //
                requestingProject.getRomConnectionContext().getProjectFactory().addProjectLifecycleListener(new ConnectionManagerReleaser(requestingProject, connectionManager, existingRuntimeId));
            }
        }
        finally {
            requestingProject.releaseLock();
        }
        return shared;
    }

    /**
     * Depth-first search comparing each subproject's location string with the given string. A null
     * subproject array counts as no subprojects. The first match in pre-order is returned, or null
     * if there is none.
     */
    public static NdPromProject lookupSubProject(NdPromProject project, String absoluteLocation) throws NdRomException {
        NdPromProject[] otherProjects = project.getSubProjects();

        if (otherProjects != null) {
            for (int i = 0; i < otherProjects.length; i++) {
                if (otherProjects[i].getLocation().toString().equals(absoluteLocation)) {
                    return otherProjects[i];
                }
                else {
                    NdPromProject subProject = lookupSubProject(otherProjects[i], absoluteLocation);

                    if (subProject != null) {
                        return subProject;
                    }
                }
            }
        }
        return null;
    }

    public static NdPromEntry[] convertToPromEntryArray(NdPromProject promProject, NdRomEntrySet[] entrySets) throws NdRomException {
        // A new resolver is used for each call, so its location map starts empty.
        return new EntrySetResolver(promProject).collect(entrySets);
    }

    /**
     * Collects prom entries keyed by location, so an entry reached through several sets appears
     * only once. A later put with the same key replaces the earlier value. Result order follows
     * the map's enumeration, not the input order.
     */
    private static class EntrySetResolver {
        private NdPromProject project;
        private NdHashMap entriesByLocation;

        EntrySetResolver(NdPromProject project) {
            this.project = project;
            this.entriesByLocation = new NdHashMap();
        }

        public NdPromEntry[] collect(NdRomEntrySet[] entrySets) throws NdRomException {
            // Every set is resolved before the map is copied out; a failure in any set aborts the
            // whole conversion.
            for (int i = 0; i < entrySets.length; i++) {
                addSet(entrySets[i]);
            }

            // convert to array
            NdPromEntry[] result = new NdPromEntry[entriesByLocation.size()];
            Enumeration en = entriesByLocation.elements();

            // The array size was taken from the map, and the enumeration fills each slot exactly
            // once.
            for (int i = 0; en.hasMoreElements(); i++) {
                result[i] = (NdPromEntry)en.nextElement();
            }
            return result;
        }

        private void addSet(NdRomEntrySet entrySet) throws NdRomException {
            // Only explicit and implicit sets are handled; any other kind throws
            // IllegalArgumentException.
            if (entrySet instanceof NdRomExplicitEntrySet) {
                addExplicitSet((NdRomExplicitEntrySet)entrySet);
            }
            else if (entrySet instanceof NdRomImplicitEntrySet) {
                addImplicitSet((NdRomImplicitEntrySet)entrySet);
            }
            else {
                throw new IllegalArgumentException(NdStrings.formatOne("EntrySetNotSupported", entrySet.getClass().getName()));
            }
        }

        /**
         * When the set includes its directory, the directory is placed before the listed entries.
         */
        private void addExplicitSet(NdRomExplicitEntrySet explicitSet) throws NdRomException {
            NdRomEntry[] entries;

            // get entries in set
            if (explicitSet.isDirectoryIncluded()) {
                // prepend directory
                NdRomEntry[] origEntries = explicitSet.getEntries();

                entries = new NdRomEntry[origEntries.length + 1];
                entries[0] = explicitSet.getDirectory();
                System.arraycopy(origEntries, 0, entries, 1, origEntries.length);
            }
            else {
                entries = explicitSet.getEntries();
            }

            // add entries to map
            for (int i = 0; i < entries.length; i++) {
                entriesByLocation.put(entries[i].getLocation(), toPromEntry(entries[i]));
            }
        }

        private void addImplicitSet(NdRomImplicitEntrySet implicitSet) throws NdRomException {
            // The directory is added only if the set includes it. Its children are then added,
            // recursively when the set is recursive.
            NdRomDirectory rowDir = implicitSet.getDirectory();

            // include directory?
            if (implicitSet.isDirectoryIncluded()) {
                entriesByLocation.put(rowDir.getLocation(), toPromEntry(rowDir));
            }

            // include directory entries
            addDirectoryEntries(rowDir, implicitSet.isRecursive());
        }

        /**
         * Every child is added, but recursion descends only into children that are NdRomDirectory
         * instances.
         */
        private void addDirectoryEntries(NdRomDirectory parent, boolean recursive) throws NdRomException {
            // add child entries
            NdRomEntry[] entries = parent.getEntries();

            for (int i = 0; i < entries.length; i++) {
                entriesByLocation.put(entries[i].getLocation(), toPromEntry(entries[i]));
                if (recursive) {
                    if (entries[i] instanceof NdRomDirectory) {
                        addDirectoryEntries((NdRomDirectory) entries[i], true);
                    }
                }
            }
        }

        /**
         * Prom entries are returned as they are. Other entries are looked up in the project by
         * absolute location. If no prom entry exists there, an NdRomException names the location
         * in readable form.
         */
        private NdPromEntry toPromEntry(NdRomEntry romEntry) throws NdRomException {
            if (romEntry instanceof NdPromEntry) {
                return (NdPromEntry) romEntry;
            }
            else {
                NdPromEntry promEntry = project.lookupEntryByAbsoluteLocation(romEntry.getLocation());
                if (promEntry != null) {
                    return promEntry;
                }
                else {
                    throw new NdRomException(NdStrings.formatOne("NoPromEntry", describeLocation(romEntry.getLocation())));
                }
            }
        }

        private String describeLocation(NdLocation location) {
            // The workspace is passed so the location can be described relative to it.
            return TemplateLocationNames.describeLocation(location, project.getWorkspace());
        }
    }
}
