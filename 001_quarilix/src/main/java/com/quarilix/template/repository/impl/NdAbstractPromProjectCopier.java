package com.quarilix.template.repository.impl;

import com.quarilix.engines.rules.RegExpCompiler;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAlreadyExistsException;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomManagementPropertySetter;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdRomServiceConfig;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.deploy.NdRomExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Common functionality for project copier. Encapsulates specific details of
 * manipulating NdRom entries and PROM entries and their attributes.
 * 
 * 
 */
public abstract class NdAbstractPromProjectCopier implements NdPromProjectCopier {

	private NdPromProjectCopierSessionData sessionData;

	private NdPromProjectReleaseManagerContext releaseManagerContext;

	private NdPromPublishedTargetContext publishedTargetContext;

	private NdRomServiceConfig serviceConfig;

	/**
	 * Maps each source location to its destination location. It is read back when the release
	 * tracking data is saved.
	 */
	protected Hashtable copiedLocations;

	private static final String SUBPROJECT_ARG_NAME = "subproject";

	private static final String TRUE_VALUE = "true";

	/**
	 * One or more groups of an underscore followed by digits, such as "_2" or "_1_3".
	 */
	private static final String VERSION_SUFFIX_PATTERN = "(_[0-9]+)+";

	protected static class PruningVisitor implements NdInstantiationVisitor {

		public void visit(NdInstantiation inst) throws NdInstantiationException {
			visitChildren(inst);
		}

		public void visit(NdStructuredInstance inst)
				throws NdInstantiationException {
			try {
				NdSourceInfo sourceInfo = inst.getSourceInfo();
				// An element whose source info has no repository location is removed. Its children
				// are not visited, since they go with it.
				if (sourceInfo != null
						&& sourceInfo.getRepositoryLocation() == null) {
					inst.getParent().removeChild(inst);
				} else {
					visitChildren(inst);
				}
			} catch (NdTemplateException e) {
				// An element whose source info cannot be read is removed as well.
				inst.getParent().removeChild(inst);
			}
		}

		/**
		 * Valued instances have no children, so nothing is visited further.
		 */
		public void visit(NdValuedInstance inst) {
			try {
				NdSourceInfo sourceInfo = inst.getSourceInfo();
				if (sourceInfo != null
						&& sourceInfo.getRepositoryLocation() == null) {
					inst.getParent().removeChild(inst);
				}
			} catch (NdTemplateException e) {
				inst.getParent().removeChild(inst);
			}

		}

		public void visit(NdInstantiationList inst)
				throws NdInstantiationException {
			try {
				NdSourceInfo sourceInfo = inst.getSourceInfo();
				if (sourceInfo != null
						&& sourceInfo.getRepositoryLocation() == null) {
					inst.getParent().removeChild(inst);
				} else {
					visitChildren(inst);
				}
			} catch (NdTemplateException e) {
				inst.getParent().removeChild(inst);
			}
		}

		private void visitChildren(NdInstantiationElement inst)
				throws NdInstantiationException {
			// Children are visited from last to first because a visit may remove the child from
			// its parent, and walking backwards keeps the indices still to visit valid.
			for (int i = inst.getElementCount() - 1; i >= 0; --i) {
				inst.getElement(i).accept(this);
			}
		}
	}

	/**
	 * This constructor leaves every field null, including copiedLocations.
	 */
	NdAbstractPromProjectCopier() {
	}

	/**
	 * Create a new instance. Relies on the service config and publication
	 * context to parameterize copying process.
	 * 
	 * @param releaseManagerContext
	 *            the context for this release operation.
	 * @param serviceConfig
	 *            configuration for the publication service.
	 * @param targetContext
	 *            the context of the published target.
	 */
	public NdAbstractPromProjectCopier(
			NdPromProjectReleaseManagerContext releaseManagerContext,
			NdRomServiceConfig serviceConfig,
			NdPromPublishedTargetContext targetContext) {
		this.releaseManagerContext = releaseManagerContext;
		this.serviceConfig = serviceConfig;
		this.publishedTargetContext = targetContext;
		copiedLocations = new Hashtable();
	}

	private boolean containsAttribute(NdRepositoryEntryAttribute attr,
			NdRepositoryEntryAttribute[] list) {
		boolean containsElement = false;
		// Attributes are compared by id only, not by value, and the loop stops at the first match.
		for (int i = 0; i < list.length && !containsElement; i++) {
			containsElement = attr.getAttbId().equals(list[i].getAttbId());
		}

		return containsElement;
	}

	/**
	 * Is the project being copied a system template project?
	 * 
	 * @param project
	 *            the project to test.
	 * @return <code>true</code> if the project is a system template.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected boolean isSystemTemplate(NdPromProject project)
			throws NdRomException {
		NdRepositoryEntryAttribute[] attrs = project
				.getEntryAttributes(new String[] { "isSystemTemplate" });
		// Only the first returned attribute is checked, and its value must equal "true" exactly,
		// with case.
		return (attrs.length > 0 && TRUE_VALUE.equals(attrs[0]
				.getAttbValue()));
	}

	/**
	 * Is the directory a system directory?
	 * 
	 * @param directory
	 *            the directory to test.
	 * @return <code>true</code> if the directory is considered a system
	 *         directory.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected boolean isSystemDirectory(NdRomDirectory directory)
			throws NdRomException {
		NdRepositoryEntryAttribute[] attrs = directory
				.getEntryAttributes(new String[] { "isSystemDirectory" });
		// Same rule as for projects: only the first attribute is checked, and its value must equal
		// "true" exactly.
		return (attrs.length > 0 && TRUE_VALUE.equals(attrs[0]
				.getAttbValue()));
	}

	/**
	 * Generate a variant of the name that doesn't cause a collision.
	 * 
	 * @param directory
	 *            the target directory.
	 * @param storageName
	 *            the proposed storage name.
	 * @return the storage name, possibly modified to prevent collisions.
	 * 
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected String findUnusedName(NdRomMutableDirectory directory,
			String storageName) throws NdRomException {
		String name = storageName;
		// The loop ends only once nextStorageName yields a name that has no entry in the
		// directory.
		while (directory.lookupEntry(NdLocationFactory.createLocation(
				new String[] { name }, false)) != null) {
			name = RepositoryEntryUtil.nextCopyName(name);
		}

		return name;
	}

	/**
	 * Resolve an extractor instance from the context.
	 * 
	 * @return an extractor instance or <code>null</code> if there is no
	 *         filtering.
	 */
	protected NdPromInstance resolveExtractorInstance() {
		NdPromInstance extractorInstance = null;
		NdPromProjectReleaseManagerContext context = getReleaseManagerContext();

		// Only a filtered context can supply an extractor instance. Otherwise null is returned,
		// meaning no filtering.
		if (context instanceof NdFilteredPromProjectReleaseManagerContext) {
			extractorInstance = ((NdFilteredPromProjectReleaseManagerContext) context)
					.getExtractorInstance();
		}

		return extractorInstance;
	}

	/**
	 * Copies data for tracking release from the source item to the item in the
	 * published project.
	 * 
	 * @param sourceEntry
	 *            the entry in the original project.
	 * @param targetEntry
	 *            the entry in the published project.
	 * @param publishLocation
	 *            the entry's location in the publication repository.
	 * @exception NdRomException
	 *                if there is trouble updating the tracking data.
	 */
	protected void saveReleaseTrackingItem(NdPromEntry sourceEntry,
			NdPromEntry targetEntry, NdLocation publishLocation)
			throws NdRomException {
		// A null source entry leaves nothing to do.
		if (sourceEntry != null) {
			if (targetEntry == null) {
				// is this a sub instance? this is most likely if we didn't find
				// a target entry
				NdRepositoryEntryAttribute[] srcAttributes = sourceEntry
						.getEntryAttributes(new String[] { "isSeparateStoredSubInstance" });
				// A missing target is tolerated only when the source marks itself as a separately
				// stored sub-instance with a non-empty value. Otherwise the missing tracking
				// target is an error.
				if (srcAttributes[0] == null
						|| srcAttributes[0].getAttbValue() == null
						|| srcAttributes[0].getAttbValue().length() <= 0) {
					// error because the location wasn't found but the target item also wasn't a 
					// stored sub-instance
					throw new NdRomException(NdStrings.formatString(
							"FailedToAddTrackingDataFor", publishLocation)); //$NON-NLS-1$
				}
			}

			if (targetEntry != null) {
				// project to project copies aren't revised
				if (!(sourceEntry instanceof NdPromProject && targetEntry instanceof NdPromProject)) {
					// The target is saved only when filling the release info reports a change, and
					// only items are saved.
					if (NdPromReleaseTrackingUtil.fillReleaseInfoFromEntry(
							sourceEntry, targetEntry)) {
						// only save when the tracking data changed the entry
						if (targetEntry instanceof NdPromItem) {
							try {
								((NdPromItem) targetEntry).save();
							} catch (NdRomException e) {
								Throwable cause = e.getSourceThrowable();
								// Save failures caused by an invalid instantiation or a repository
								// error are swallowed. Any other cause is rethrown.
								if (cause instanceof NdInvalidInstantiationException || cause instanceof NdRepositoryException) {
									// invalid instantiations and repository failures are tolerated here
								} else {
									throw e;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the release comment, if present, to the given target project
	 * 
	 * @param project
	 *            the destination project.
	 * @exception NdRomException
	 *                if there is trouble copying the release comment to the
	 *                project.
	 */
	protected void applyReleaseComment(NdPromProject project) throws NdRomException {
		 NdRepositoryEntryAttribute releaseComment =
		 new NdRepositoryEntryAttribute("releaseComment",
		 getReleaseComment());
		 project.setEntryAttributes(new NdRepositoryEntryAttribute[] {
		 releaseComment });

		NdPromProjectReleaseManagerContext context = getReleaseManagerContext();
		NdPromInstance mapInstance = null;

		if (context instanceof NdFilteredPromProjectReleaseManagerContext) {
			mapInstance = ((NdFilteredPromProjectReleaseManagerContext) context)
					.getExtractorInstance();
		}

		// The map instance is null for unfiltered contexts, and then no filtering is performed.
		copyProjectEntries(context.getProject(), mapInstance, project);
	}

	/**
	 * The concrete copier is responsible for copying project entries and other
	 * information.
	 * 
	 * @param fromProject
	 *            the project that we are copying.
	 * @param extractionMapInstance
	 *            the map instance that is used to filter content. If it is
	 *            <code>null</code> then no filtering is performed.
	 * @param project
	 *            the destination project for the copied entries.
	 * @exception NdRomException
	 *                if there is trouble copying the entries.
	 */
	protected abstract void copyProjectEntries(NdPromProject fromProject,
			NdPromInstance extractionMapInstance, NdPromProject project)
			throws NdRomException;

	/**
	 * Ensure that session data is available before we attempt to do anything
	 * with copying. If we have no session data supplied by the client then we
	 * create some.
	 */
	protected void ensureSessionData() {
		// Session data is created only when none was injected, and it is tied to the context's
		// project.
		if (sessionData == null) {
			sessionData = new NdDefaultPromProjectCopierSessionData(
					getReleaseManagerContext().getProject());
		}
	}

	/**
	 * Create the default configuration for this type of copier. Subclasses can
	 * provide a context specific configuration.
	 * 
	 * @return the default configuration.
	 */
	protected abstract NdRomExtractorConfig createDefaultExtractorConfig();

	/**
	 * Create an extractor for from the given project using the configuration
	 * and extraction map provided by the release manager context.
	 * 
	 * @param releaseManagerContext
	 *            the context that supplies configuration information.
	 * @return an extractor for the project, initialized from the context.
	 */
	protected NdFilteredPromProjectExtractor createExtractor(
			NdPromProjectReleaseManagerContext releaseManagerContext) {
		NdFilteredPromProjectExtractor extractor = null;

		// use our extractor config if a context is provided
		NdRomExtractorConfig config = null;
		// A filtered context always supplies the config, even a null one. The default config is
		// used only for other contexts.
		if (releaseManagerContext instanceof NdFilteredPromProjectReleaseManagerContext) {
			config = ((NdFilteredPromProjectReleaseManagerContext) releaseManagerContext)
					.getExtractorConfig();
		} else {
			config = createDefaultExtractorConfig();
		}
		// A null config gives a null extractor.
		if (config != null) {
			// initialize it from the context and the configuration we got
			NdRomExtractor rawExtractor = config.getRomExtractorFactory()
					.newExtractor(config,
							releaseManagerContext.getProject()
									.getRomConnectionContext());
			// Only a filtered project extractor is returned. A default entity content extractor
			// yields null without an error being recorded.
			if (rawExtractor instanceof NdFilteredPromProjectExtractor) {
				extractor = (NdFilteredPromProjectExtractor) rawExtractor;
			} else if (rawExtractor instanceof NdPromDefaultEntityContentExtractor) {
				// accepted without reporting an error; no filtered extractor is returned
			} else {
				// A wrong extractor class is recorded in the session data instead of thrown, and
				// null is returned.
				getInternalSessionData().addException(
						new NdRomException(NdStrings
								.getString("IncorrectExtractorClass"))); //$NON-NLS-1$
			}
		}

		return extractor;
	}

	/**
	 * Copy entry attributes from one entry to another. Management properties
	 * are not copied here; they are handled separately.
	 * 
	 * @param source
	 *            the entry that is the source of the attributes to copy.
	 * @param target
	 *            the entry that is the target of the attributes to copy.
	 * @exception NdRomException
	 *                  if there is a problem copying the attributes.
	 */
	protected void copyEntryAttributes(NdRomEntry source,
			NdRomEntryAttributesSetter target) throws NdRomException {
		// The target must also be an NdRomEntry. Its current attributes form the data store, so it
		// keeps those the source does not set.
		NdEntryDataStore dataStore = new NdEntryDataStore(
				(NdRomEntry) target);

		// combine the attributes in a superset list
		NdRepositoryEntryAttribute[] newAttrs = collectEntryAttributes(source,
				dataStore);

		// now attach the attributes to the target all at one time
		target.setEntryAttributes(newAttrs);
	}

	/**
	 * Copy all the management properties from one project to another.
	 * 
	 * @param source
	 *            the source project.
	 * @param target
	 *            the target project.
	 * @exception NdRomException
	 *                if there is trouble copying the management properties.
	 */
	protected void copyManagementProperties(NdPromProject source,
			NdPromProject target) throws NdRomException {
		NdTemplateManager mgr = source.getTemplateManager();
		NdInstantiation targetEntryProps = target
				.getEntryManagementProperties();
		NdInstantiation targetProjectProps = target
				.getProjectManagementProperties();

		// "Source Reference" is left out of both the project and the entry property copies.
		String[] ignoreProps = { "Source Reference" };
		NdPromManagementPropertyUtil.copyManagementProperties(source
				.getProjectManagementProperties(), targetProjectProps, mgr,
				ignoreProps);
		NdPromManagementPropertyUtil.copyManagementProperties(source
				.getEntryManagementProperties(), targetEntryProps, mgr,
				ignoreProps);

		// disconnect the target management property instances
		targetEntryProps.unlink();
		targetProjectProps.unlink();
	}

	/**
	 * Create the list of attributes to apply to an object in the new project.
	 * The source entry's non-management attributes are inherited, except for
	 * reserved innovator, check-out and check-in attributes.
	 * 
	 * @param sourceEntry
	 *            the entry that will be copied. It is not modified during this
	 *            call.
	 * @param entryDataStore
	 *            the data store for additional attributes. May be <code>null</code>.
	 * @return an array of attributes.
	 * @exception NdRomException
	 *                if there is a problem fetching the entry's attributes.
	 */
	protected NdRepositoryEntryAttribute[] collectEntryAttributes(
			NdRomEntry sourceEntry, NdEntryDataStore entryDataStore)
			throws NdRomException {
		Vector attrs = new Vector();
		NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[0];

		// skip the reserved attributes
		NdRepositoryEntryAttribute[] knownAttrs = sourceEntry
				.getNonManagementPropertyEntryAttributes();
		for (int i = 0; i < knownAttrs.length; i++) {
			NdRepositoryEntryAttribute attr = knownAttrs[i];
			// Creator, checked-out, locally-created and last check-in attributes are not inherited
			// from the source.
			if (!("innovatorName".equals(attr.getAttbId()))
					&& !("innovatorItemCreationId".equals(attr.getAttbId()))
					&& !("innovatorItemVersionId".equals(attr.getAttbId()))
					&& !("com.quarilix.repository.local.checkedOut".equals(attr.getAttbId()))
					&& !("com.quarilix.repository.local.locallycreated".equals(attr.getAttbId()))
					&& !("entryLastCheckInTime".equals(attr.getAttbId()))
					&& !("entryLastCheckInUser".equals(attr.getAttbId()))) {
				attrs.addElement(attr);
			}
		}

		if (entryDataStore != null) {
			// combine the original entry's attributes and the data store
			// attributes that the source entry is not
			// aware of
			NdRepositoryEntryAttribute[] dataStoreAttributes = entryDataStore
					.getAttributes();
			for (int i = 0; i < dataStoreAttributes.length; i++) {
				// don't replace any attributes that were already set by the
				// entry
				if (!containsAttribute(dataStoreAttributes[i], knownAttrs)
						|| "com.quarilix.repository.local.checkedOut"
								.equals(dataStoreAttributes[i].getAttbId())) {
					attrs.addElement(dataStoreAttributes[i]);
				}
			}
		}

		// An empty result is a zero-length array, never null.
		if (attrs.size() > 0) {
			attributes = new NdRepositoryEntryAttribute[attrs.size()];
			attrs.copyInto(attributes);
		}

		return attributes;
	}

	/**
	 * Tests the given item to see if it proxies an NdPromInstance.
	 * 
	 * @param item
	 *            the item that we are testing.
	 * @return <code>true</code> if the item is a proxy for an instance.
	 */
	protected boolean isProxiedPromInstance(final NdRomItem item) {
		boolean proxied = false;

		// Only filtered content proxies can count. An unproxied instance, or a target that cannot
		// be read, gives false.
		if (item instanceof NdFilteredContentProxy) {
			Object target = ((NdFilteredContentProxy) item).getProxyTarget();

				try {
					if (target instanceof NdPromInstance) {
                        proxied = true;
                    } else if (target instanceof NdPromItem) {
					    NdPromItemContent content = ((NdPromItem) target).getItemContent();
					    if (content instanceof NdPromInstance) {
				            proxied = true;
				        }
					}
				} catch (NdRomException e) {
					// ignore it and just return false
				}
		}

		return proxied;
	}

	/**
	 * Saves the pruned instance where the pruning process is required to resolve dangling linkages
	 * in cases where the map had parts removed.
	 * 
	 * @param inEntry the entry that contains the instance.
	 * @param inst the map instance.
	 * @exception NdRomException if there is trouble pruning the map.
	 */
	protected void pruneAndSaveInstance(final NdPromEntry inEntry, final NdPromInstance inst) throws NdRomException {
		// prune any dangling linkages in the instance
		try {
			// Pruning happens before the save, so the saved content no longer holds the elements
			// that were removed.
			inst.accept(new PruningVisitor());
		} catch (NdInstantiationException e) {
			throw new NdRomException(e);
		}
		
		((NdPromItem) inEntry).save();
	}
	
	/**
	 * Iterates through all of the items recorded in the session data and prunes dangling linkages 
	 * in the matching instances of the project.
	 * 
	 * @param project the project that contains items to prune.
	 * 
	 */
	protected void pruneInvalidInstances(final NdPromProject project) {
		// Every attribute name in the session data is expected to be an NdRomItem. A key of any
		// other type fails the cast.
		Enumeration keys = getInternalSessionData().getAttributeNames();
		while (keys.hasMoreElements()) {
			NdRomItem item = (NdRomItem) keys.nextElement();
			try {
				NdPromEntry inEntry = project.lookupEntryByAbsoluteLocation(item.getLocation());
				
				if (inEntry instanceof NdPromItem) {
					try {
						NdPromItemContent content = ((NdPromItem) inEntry).getItemContent();
						if (content instanceof NdPromInstance) {
							// prune the map
							pruneAndSaveInstance(inEntry, (NdPromInstance) content);
						}
					} catch (NdPromInvalidItemContentException e) {
						// Content that fails to load because of a broken template link is pruned
						// through the instantiation carried by the exception. Other causes are
						// ignored.
						Throwable cause = e.getException();
						if (cause instanceof NdTemplateLinkException) {
							// map target broken link
							NdInstantiation inst = ((NdTemplateLinkException) cause).getInstantiation();
							if (inst instanceof NdPromInstance) {
								// prune the map
								pruneAndSaveInstance(inEntry, (NdPromInstance) inst);
							}
						}
					}
				}
				
			} catch (NdRomException e) {
				// A failure on one item is recorded and the loop goes on to the next item.
				getInternalSessionData().addException(e);
			}
		}		
	}

	/**
	 * Walks the list of sub projects for the given root to locate the one that
	 * has the given location.
	 * 
	 * @param root
	 *            the root project.
	 * @param subProjectLocation
	 *            the location of the sub project to find.
	 * @return the sub project that matches the location or <code>null</code> if
	 *         it was not found in the list.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected NdPromProject findSubProjectByLocation(NdPromProject root,
			String subProjectLocation) throws NdRomException {
		NdPromProject result = null;
		NdPromProject[] subProjects = root.getSubProjects();
		for (int i = 0; i < subProjects.length; ++i) {
			// Matching compares the string form of each location, and the first match wins.
			if (subProjects[i].getLocation().toString().equals(
					subProjectLocation)) {
				result = subProjects[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Remove static arguments that reference sub-projects that have not been
	 * released.
	 * 
	 * @param item
	 *            the provider that we are inspecting.
	 * @param destinationProject
	 *            the project whose sub projects are checked.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected void removeMissingSubProjectArguments(NdPromProvider item,
			NdPromProject destinationProject) throws NdRomException {
		NdProviderStaticArg[] args = item.getArguments();
		for (int i = 0; i < args.length; ++i) {
			// Only arguments named "subproject" are examined.
			if (args[i].getName().equals(SUBPROJECT_ARG_NAME)) {
				NdProviderStaticArg arg = args[i];

				// look up the referenced sub project
				NdPromProject subProject = findSubProjectByLocation(
						destinationProject, arg.getValue());
				if (!isReleased(subProject)) {
					// delete the argument
					item.removeArgument(arg);
				}
			}
		}
	}

	/**
	 * Removes references to sub projects that have not been released from
	 * providers in the destination project.
	 * 
	 * @param sourceProject
	 *            the source project.
	 * @param destinationProject
	 *            the destination project.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	private void removeUnreleasedSubProjectReferences(
			NdPromProject sourceProject, NdPromProject destinationProject)
			throws NdRomException {
		boolean needsSubProjectScan = false;
		NdPromProject[] subProjects = sourceProject.getSubProjects();
		int spCount = subProjects != null ? subProjects.length : 0;
		// The scan stops at the first unreleased sub-project. The destination is searched only
		// when at least one sub-project of the source is unreleased.
		for (int i = 0; !needsSubProjectScan && i < spCount; ++i) {
			needsSubProjectScan = !isReleased(subProjects[i]);
		}

		if (needsSubProjectScan) {
			// locate providers that reference unreleased sub projects
			NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(
					destinationProject.getRomConnectionContext()
							.getSchemaManager());
			NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(
					schemaSupport);

			extractor.setBreadth(1);
			extractor
					.setFilter(new NdPromSchemaContentTypeFilter(5));
			NdPromItem[] destItems = extractor.extract(destinationProject);
			for (int i = 0; i < destItems.length; ++i) {
				// Matches of this filter are cast to NdPromProvider, so the filter must select
				// only provider items. A failure to read content here propagates, unlike in the
				// template pass below. Sub-project lookups run against the source project's
				// sub-project list.
				removeMissingSubProjectArguments((NdPromProvider) destItems[i]
						.getItemContent(), sourceProject);
			}

			extractor
					.setFilter(new NdPromSchemaContentTypeFilter(2));
			destItems = extractor.extract(destinationProject);
			for (int i = 0; i < destItems.length; ++i) {
				NdPromTemplate template = null;
				try {
					// A template whose content cannot be read is recorded in the session data and
					// skipped.
					template = (NdPromTemplate) destItems[i]
							.getItemContent();
				} catch (NdRomException e) {
					// report the error but move on to the next item
					getInternalSessionData().addException(e);
				}
				if (template != null) {
					NdTemplate[] children = template.getTemplates();
					for (int j = 0; j < children.length; ++j) {
						if (children[j] instanceof NdPromProvider) {
							// Providers nested as child templates are cleaned the same way as
							// top-level providers.
							removeMissingSubProjectArguments(
									(NdPromProvider) children[j],
									sourceProject);
						}
					}
				}
			}
		}
	}

	/**
	 * Removes references to sub projects that have not been released from
	 * providers in the destination project, when copying the root project.
	 * 
	 * @param sourceProject
	 *            the source project.
	 * @param destinationProject
	 *            the destination project.
	 * @exception NdRomException
	 *                if there is trouble accessing the repository.
	 */
	protected void updateSubProjectReferences(NdPromProject sourceProject,
			NdPromProject destinationProject) throws NdRomException {
		// only the root project is scanned
		if (isRootProject(sourceProject)) {
			removeUnreleasedSubProjectReferences(sourceProject,
					destinationProject);
		}
	}

	/**
	 * Creates a location that represents a subtree of the base location.
	 * 
	 * @param subDirName
	 *            the name of the sub tree.
	 * @return the location as a child of the base location.
	 */
	protected NdLocation createChildLocation(final String subDirName) {
		// The base location is always extended by one component and made absolute. Base [a, b]
		// with "c" gives [a, b, c].
		String[] comps = getBaseLocation().getComponents();
		String[] items = new String[comps.length + 1];
		System.arraycopy(comps, 0, items, 0, comps.length);
		items[items.length - 1] = subDirName;
		return NdLocationFactory.createLocation(items, true);
	}

	/**
	 * Checks to see if the given sub project is marked released.
	 * 
	 * @param project
	 *            the project to check.
	 * @return <code>true</code> if the project is marked as released.
	 */
	boolean isReleased(NdPromProject project) {
		boolean released = false;
		if (project != null) {
			try {
				NdRepositoryEntryAttribute[] attributes = project
						.getEntryAttributes(new String[] { "isReleased" });
				// Any non-null value equal to "true" ignoring case counts as released. A null
				// project, an empty result or a read failure gives false.
				released = attributes.length != 0
						&& attributes[0] != null
						&& TRUE_VALUE.equalsIgnoreCase(attributes[0]
								.getAttbValue());
			} catch (NdRomException e) {
				// assume that the sub project has not been published
				released = false;
			}
		}
		return released;
	}

	/**
	 * Returns the context that this copier is executing on behalf of.
	 * 
	 * @return the context supplied when the copier was constructed.
	 */
	NdPromProjectReleaseManagerContext getReleaseManagerContext() {
		return releaseManagerContext;
	}

	/**
	 * Gets the publication context that specifies the details of the copy.
	 * 
	 * @return the context containing publication details.
	 */
	NdPromPublishedTargetContext getPublishedTargetContext() {
		return publishedTargetContext;
	}

	/**
	 * Method to determine the repository location that is the logical root of
	 * the copy operation.
	 * 
	 * @return the location that will be used as the initial element in the
	 *         target repository.
	 */
	abstract NdLocation getBaseLocation();

	/**
	 * Method used to get the release comment to apply to the new project while
	 * it is being copied to the target.
	 * 
	 * @return the "comment" property of the published target context.
	 */
	String getReleaseComment() {
		return (String) getPublishedTargetContext().getProperty("comment"); //$NON-NLS-1$
	}

	/**
	 * Returns the configuration information for the publication service.
	 * 
	 * @return the configuration for this service.
	 */
	NdRomServiceConfig getServiceConfig() {
		return serviceConfig;
	}

	/**
	 * Returns the session data with a type that matches its internal usage.
	 * 
	 * @return the session data cast to its internal view.
	 */
	protected NdPromProjectCopierInternalSessionData getInternalSessionData() {
		// The session data must implement the internal interface. The result is null when none was
		// set or created yet.
		return (NdPromProjectCopierInternalSessionData) getSessionData();
	}

	/**
	 * Inject the session data.
	 * 
	 * @param data
	 *            the session data.
	 */
	protected void setInternalSessionData(
			NdPromProjectCopierInternalSessionData data) {
		sessionData = data;
	}

	/**
	 * Creates a new item within the destination directory and copies its
	 * content. Attributes will be copied based on the criteria
	 * described in the {@link NdAbstractPromProjectCopier#collectEntryAttributes(NdRomEntry,
	 * NdEntryDataStore)} method as well.
	 * 
	 * @param destDir
	 *            the directory that will receive the item.
	 * @param attrStore
	 *            the data store for attributes.
	 * @param source
	 *            the source item.
	 * @return the item that was created.
	 * @exception NdRomException
	 *                if there is trouble copying the item.
	 */
	protected NdRomMutableItem createItemCopy(final NdRomMutableDirectory destDir,
			final NdEntryDataStore attrStore, final NdRomItem source) throws NdRomException {
		NdRomMutableItem item = null;
		
		// The name is first made unique by lookup. If creation still reports the name as taken,
		// one retry is made with the next storage name, and a second failure propagates.
		String targetItemName = findUnusedName(destDir, source.getStorageName());
		try {
			item = (NdRomMutableItem) destDir.createItem(targetItemName, source.getContent(),
					collectEntryAttributes(source, attrStore), false);
		} catch (NdRomEntryAlreadyExistsException neaee) {
			// replace the storage name with a next version
			targetItemName = RepositoryEntryUtil.nextCopyName(targetItemName);
			// The attribute list is collected again for the retry.
			item = (NdRomMutableItem) destDir.createItem(targetItemName, source.getContent(),
					collectEntryAttributes(source, attrStore), false);
		}
		
		return item;
	}

	/**
	 * Creates a copy of the item and then copies its management properties.
	 * 
	 * @param destDir
	 *        the destination directory.
	 * @param attrStore
	 *        the data store for entry attributes.
	 * @param source
	 *        the source item that we are copying.
	 * @return the new item.
	 * @throws NdRomException
	 */
	protected NdRomMutableItem createItemWithProperties(final NdRomMutableDirectory destDir,
			final NdEntryDataStore attrStore, final NdRomItem source) throws NdRomException {
		NdRomMutableItem targetItem = createItemCopy(destDir, attrStore, source);
		
		// copy management properties
		String[] mgmtProps = source.getManagementPropertyNames();
		// Every management property the source reports is copied. The new item must implement
		// NdRomManagementPropertySetter.
		for (int i = 0; i < mgmtProps.length; ++i) {
			String propName = mgmtProps[i];
			String propVal = source.getManagementPropertyValue(propName);
			((NdRomManagementPropertySetter) targetItem).setManagementPropertyValue(propName, propVal);
		}
		return targetItem;
	}

	/**
	 * Create a location that represents the parent location of the supplied
	 * location.
	 * 
	 * @param location
	 *            the location whose parent we want.
	 * @param absolute
	 *            is the location an absolute reference?
	 * @return the parent location.
	 */
	protected NdLocation getParentLocation(NdLocation location,
			boolean absolute) {
		// The last component is dropped, so [a, b, c] gives [a, b]. The location needs at least
		// one component. The absolute flag comes from the caller, not from the location.
		String[] parentComponents = new String[location.getComponentLength() - 1];
		System.arraycopy(location.getComponents(), 0, parentComponents, 0,
				parentComponents.length);
		return NdLocationFactory.createLocation(parentComponents, absolute);
	}

	/**
	 * Copies the subproject and related items as required and adds it as a
	 * sub project of the target.
	 * 
	 * @param target	the project that receives the sub project.
	 * @param source	the project we are copying.
	 * @param copyLocation	subproject location.
	 * @param targetLocation target location in the published target.
	 * @param context			context for guery and lookup relative to the published target.
	 * @return	the copy of the sub-project.
	 * @throws NdRomException
	 */
	protected NdPromProject copyAndAddSubProject(final NdPromProject target,
			final NdPromProject source, final NdLocation copyLocation, final NdLocation targetLocation, 
			final NdRomConnectionContext context) throws NdRomException {
		NdPromProject subProject = null;

		// Without a release manager context nothing is copied and null is returned.
		if (getReleaseManagerContext() != null) {
			NdPromProjectReleaseManagerContext childReleaseContext = NdPromProjectReleaseManagerContextFactory
					.newContext(source, getReleaseManagerContext());
			NdPromPublishedTargetContext childTargetContext = NdPromPublishedTargetContextFactory
					.createNewTargetContext(context,
							targetLocation, source.getDisplayName());

			// The parent target's properties are copied into the child context, so the child copy
			// sees the same settings, such as "comment" and "flattened".
			childTargetContext.copyProperties(getPublishedTargetContext());

			NdPromProjectCrossRepositoryCopier copier = new NdPromProjectCrossRepositoryCopier(
					childReleaseContext, (NdPromProjectPublicationManagerConfig) getServiceConfig(),
							childTargetContext, getInternalSessionData());
			copier.copyProject();

			// now add the subproject to the parent
			try {
				subProject = target.addSubProject(copyLocation);
			} catch (NdRomException e) {
				// if the link can't be added, fall back to the latest project
				// whose name matches with a version suffix
				NdLocation matchFound = findLatestMatchingLocation(target, copyLocation);
				if (matchFound != null) {
					subProject = target.addSubProject(matchFound);
				} else {
					// rethrow the exception as we couldn't find a match
					throw e;
				}
			}
		}
		return subProject;
	}

	/**
	 * Looks through the directory containing the parent project for projects whose
	 * name is equivalent to the one requested with a version suffix.
	 * 
	 * @param parentProject	the parent of the search.
	 * @param projectLocation		the location to match - name with version.
	 * @return	the location of the most recently modified match, or <code>null</code>.
	 * 
	 * @exception NdRomException
	 */
	protected NdLocation findLatestMatchingLocation(NdPromProject parentProject,
			NdLocation projectLocation) throws NdRomException {
		NdRomConnectionContext context = parentProject.getRomConnectionContext();
		// The search runs over the entries of the directory that holds the parent project, not
		// inside the parent project itself.
		NdLocation parentLocation = getParentLocation(parentProject.getLocation(), true);
		NdRomDirectory parentDir = (NdRomDirectory) context.getRoot().lookupEntry(parentLocation);
		NdRomEntry[] entries = parentDir.getEntries();
		
		NdRomProject matchingProject = null;
		// The search starts at the epoch, and the comparison is strictly "after". A project whose
		// modification date is not later than the best found so far is never chosen, so on equal
		// dates the first entry seen wins.
		Date latestDate = new Date(0);
		for (int i = 0; i < entries.length; ++i) {
			if (entries[i] instanceof NdRomProject) {
				if (matchesLocationName(entries[i], projectLocation)) {
					NdRomProject toTest = (NdRomProject) entries[i];
					Date modDate = toTest.getLastModified();
					if (modDate.after(latestDate)) {
						latestDate = modDate;
						matchingProject = toTest;
					}
				}
			}
		}
		
		return matchingProject != null ? matchingProject.getLocation() : null;
	}

	/**
	 * Determines if the entry's location name matches the given location.
	 * 
	 * @param entry entry to check.
	 * @param location absolute location that we are looking for.
	 * @return boolean
	 */
	protected boolean matchesLocationName(NdRomEntry entry, NdLocation location) {
		String storageName = entry.getStorageName();
		// The last component of the location is the base name and is compiled as part of a regular
		// expression. For base "Rules", "Rules_2" and "Rules_1_3" match, while "Rules" and
		// "Rules_a" do not.
		String base = location.getComponent(location.getComponentLength() - 1);
		RegExpCompiler regexp = new RegExpCompiler();
		
		try {
			// check to see if it matches base_version
			return regexp.compile(base + VERSION_SUFFIX_PATTERN).exactMatch(storageName);
		} catch (NdRegExSyntaxException e) {
			return false; // ignore and return uninteresting result
		}
	}
	
	/**
	 * Gets the current session data.
	 * <p>
	 * Can be used to access exceptions that were logged during copy.
	 * </p>
	 * 
	 * @return the copier session data.
	 */
	public NdPromProjectCopierSessionData getSessionData() {
		return sessionData;
	}

	/**
	 * Prepares all of the tracking data for items that were copied to the target location in the PROM.
	 * 
	 * @param destProject the project that was copied.
	 * @exception NdRomException if there is trouble copying tracking data.
	 */
	protected void saveAllReleaseTrackingItems(NdPromProject destProject) throws NdRomException {
		NdPromProject sourceProject = getReleaseManagerContext().getProject();
		Enumeration keys = copiedLocations.keys();
		NdLocation destLoc;
		NdLocation srcLoc;
		while (keys.hasMoreElements()) {
			srcLoc = (NdLocation) keys.nextElement();
			destLoc = (NdLocation) copiedLocations.get(srcLoc);
			// The tracking data is keyed by the source location. A source that no longer resolves
			// gives a null entry, and then nothing is saved for it.
			saveReleaseTrackingItem(sourceProject.lookupEntryByAbsoluteLocation(srcLoc),
					destProject.lookupEntryByAbsoluteLocation(destLoc), destLoc);
		}
	}

	/**
	 * Checks to see if the destination structure is to be flattened.
	 * @return boolean 
	 */
	protected boolean isFlattened() {
		Object value = getPublishedTargetContext().getProperty("flattened");
		// When present, the property must be a Boolean. When absent, the result is false.
		return value != null ? ((Boolean) value).booleanValue() : false;
	}

	/**
	 * Is this project the root of the hierarchy being copied?
	 * 
	 * @param project
	 * @return boolean
	 */
	protected boolean isRootProject(final NdPromProject project) {
		NdPromProject curProj = project;
		// A proxy is unwrapped so that the underlying project is compared with the target project.
		if (curProj instanceof NdFilteredContentProxy) {
			curProj = (NdPromProject) ((NdFilteredContentProxy) curProj).getProxyTarget();
		}
		return NdBaseObject.areEqual(curProj,
				getInternalSessionData().getTargetProject());
	}

}
