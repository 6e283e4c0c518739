/*
 * Builds and maintains the merged business object model of a rules project from its repository
 * content, and keeps it current as that content changes. A TrackingClassProvider registry holds
 * one class provider per class-provider section plus one SRL provider. The boms array mirrors
 * those providers in the same order of additions, and ProjectBomHolder exposes them, together with
 * an optional detached project BOM, as a single ExternalClassesBom. Repository and template events
 * only set change flags or queue locations. The actual rebuild happens lazily in mergeProjectBoms,
 * which every public lookup calls first under the project lock. SRL classes and enumerations are
 * indexed by name into ClassHierarchyNode trees, then resolved superclass-first into a fresh
 * NdPromSrlBom.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.engines.rules.NdBuiltInsFactory;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefBuiltInsFactory;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.ExternalClassRegistry;
import com.quarilix.engines.rules.ProviderClassRegistry;
import com.quarilix.engines.rules.java.NdDefJavaSystemClassProviderResource;
import com.quarilix.engines.rules.java.NdJavaClassProviderResource;
import com.quarilix.engines.rules.java.NdStringJavaClassProviderResource;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdDuplicateExternalClassException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassImplementationMapper;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdMonitoredExternalClassProvider;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.objects.base.ExternalClassProviderChangeEvent;
import com.quarilix.objects.base.ExternalClassProviderChangeListener;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentFilter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.AssemblyInfoListener;
import com.quarilix.template.engine.PlaceholderExpander;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractionException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.events.NdPromObjectEvent;
import com.quarilix.template.repository.events.NdPromObjectEventListener;
import com.quarilix.template.repository.events.NdRomDirectoryUpdatedEvent;
import com.quarilix.template.repository.events.NdRomEntryAddedEvent;
import com.quarilix.template.repository.events.NdRomEntryListener;
import com.quarilix.template.repository.events.NdRomEntryRemovedEvent;
import com.quarilix.template.repository.events.NdRomItemUpdatedEvent;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.CompositeEnumeration;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class NdPromBomSupport implements NdPromObjectEventListener, NdRomEntryListener, AssemblyInfoListener {

	/**
	 * Resource key and line prefixes that filterDotNetLines looks for in generated jcp source
	 * lines.
	 */
	private static final String ASSEMBLIES_LIST_KEY = "NdAdvisorDotNETAssembliesList";
	private static final String RESOURCE_PREFIX = "resource:";
	private static final String CLASSES_PREFIX = "classes[";

	/**
	 * Shared empty results returned instead of allocating zero-length arrays on every call.
	 */
	private static final NdExternalClass[] EMPTY_CLASSES = new NdExternalClass[0];
	private static final NdPromClass[] EMPTY_BOM_CLASSES = new NdPromClass[0];
	/**
	 * Monitor object handed to ExternalClassRegistry.addClass by ClassRegistryProvider; it is
	 * shared by all instances because it is static.
	 */
	private static final Object LOCK = new Object();

	private NdPromRulesProject project;
	private NdRomSchemaSupport schemaSupport;
	private TrackingClassProvider providerRegistry;

	/**
	 * Maps a section name to the initialized NdClassProviderResource loaded for it. A failed
	 * reload removes the entry, and a fresh project replaces the whole map.
	 */
	private NdHashMap sectionResources;
	private BomTypeDescriptorResolver typeNameParser;
	private Class javaProviderClass;
	/**
	 * Set while mergeBoms runs, so that lookups made during a merge (getBomClass from
	 * registerClass, for example) return at once instead of starting a nested merge.
	 */
	private boolean merging;
	/**
	 * Cached source built from the template manager's assembly infos. It is placed in front of the
	 * jcp section's sources and is dropped by assemblyInfoModified so it is rebuilt on the next
	 * jcp load.
	 */
	private NdResourceSource dotNetSource;
	private BomItemFilter itemFilter;

	private NdExternalClassImplementationMapper implementationMapper;
	private final ProjectBomHolder projectBomHolder;

	/**
	 * Set when the extractor skipped entities it was not authorized to read;
	 * ProjectBomHolder.reload clears it and forces a full rebuild.
	 */
	private boolean unauthorizedFound;
	/**
	 * Absolute locations of items added since the last merge check; entryAdded appends to it and
	 * TrackingClassProvider drains it through takeChangedLocations.
	 */
	private Vector changedLocations;

	/**
	 * Lazily extracted BOM-related contents of the project. Null means "extract again on next
	 * use", which loadEntityContents does.
	 */
	private NdPromEntityContent[] entityContents;
	/**
	 * Each entry is either the NdPromSrlBom itself or a BomRegistry wrapping a design provider. It
	 * is kept in step with the registry by addBom and removeBom, which the registry calls only
	 * while it is enabled.
	 */
	private NdPromBom[] boms;
	/**
	 * Items whose extraction failed only because the SRL BOM was not yet available; non-null means
	 * a second extraction pass is pending (see requiresSecondPass).
	 */
	private NdPromItem[] secondPassItems;
	/**
	 * Entity contents produced for secondPassItems in the failed first pass; resolveSecondPass
	 * drops them from entityContents before re-extracting.
	 */
	private NdPromEntityContent[] secondPassContents;
	/**
	 * Implementation descriptor of the built-ins class, set by resetBuiltInsClass and used by
	 * getBuiltInsClass to find its BOM wrapper; it is null when the built-ins factory could not be
	 * created.
	 */
	private NdExternalTypeDescriptor builtInsDescriptor;
	/**
	 * Single reusable carrier exception that walkResolveErrors throws after storing the pruned
	 * failure in it, so callers read the failure immediately after catching.
	 */
	private ResolveFailureException resolveFailure;
	/**
	 * Set by walkResolveErrors when an error tree contains a failure caused only by missing SRL
	 * BOM support; handleExtractionErrors resets it before each entity.
	 */
	private boolean foundNoBomSupport;
	/**
	 * Guards resolveSecondPass against re-entry while its own extractor runs, since extraction may
	 * trigger BOM lookups that would merge again.
	 */
	private boolean extractingSecondPass;

	/**
	 * Registers this object for repository object and entry events, and for assembly-info changes
	 * when .NET support is on, so that later changes only mark state dirty. The Java provider
	 * class is loaded reflectively and its absence is fatal. Every field the merge reads is
	 * initialised before the final mergeProjectBoms call, which finds a null registry and
	 * therefore performs the full first load.
	 */
	protected NdPromBomSupport(NdPromRulesProject prj) {
		project = prj;
		NdRomSchemaManager schemaMgr = project.getRomConnectionContext()
				.getSchemaManager();
		schemaSupport = new NdRomSchemaSupport(schemaMgr);
		sectionResources = new NdHashMap();
		merging = false;

		NdPromEventManager eventManager = project.getEventManager();
		eventManager.addPromEventListener(this);
		eventManager.addEntryListener(this);

		typeNameParser = new BomTypeResolver();
		try {
			javaProviderClass = Class.forName("com.quarilix.objects.java.NdExternalJavaClassProvider");
		} catch (ClassNotFoundException e) {
			throw new NdRomRuntimeException(e);
		}

		if (NdDotNETLib.isDotNETSupportEnabled()) {
			project.getTemplateManager().addAssemblyInfoModifiedListener(this);
		}

		secondPassItems = null;
		secondPassContents = null;
		resolveFailure = new ResolveFailureException();
		itemFilter = new BomItemFilter(schemaSupport);
		projectBomHolder = new ProjectBomHolder();
		changedLocations = new Vector();

		mergeProjectBoms(false);
	}
	
	/**
	 * Unregisters exactly the listeners the constructor added, including the assembly listener
	 * under the same .NET condition; after this the object no longer reacts to project changes.
	 */
	public void dispose() {
		NdPromEventManager eventManager = project.getEventManager();
		eventManager.removePromEventListener(this);
		eventManager.removeEntryListener(this);
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			project.getTemplateManager().removeAssemblyInfoModifiedListener(this);
		}
	}

	/**
	 * Brings the model up to date, then returns a copy so that callers cannot alter the internal
	 * boms array.
	 */
	public NdPromBom[] getMergedBoms() {
		mergeProjectBoms(false);
		NdPromBom[] result = new NdPromBom[boms.length];
		System.arraycopy(boms, 0, result, 0, result.length);
		return result;
	}

	NdExternalClassImplementationMapper getImplementationMapper() {
		return implementationMapper;
	}
	
	/**
	 * Returns the holder itself rather than a snapshot; each of its query methods merges first, so
	 * it always reflects the current state.
	 */
	public ExternalClassesBom getProjectBom() {
		return projectBomHolder;
	}

	private NdPromProject getPromProject() {
		return project;
	}

	/**
	 * Merges first so that builtInsDescriptor is current, then maps the built-ins implementation
	 * back to its BOM class through every merged BOM. Import failures become runtime exceptions.
	 */
	public NdPromClass getBuiltInsClass() {
		try {
			mergeProjectBoms(false);
			ExternalClassesBom projBom = getProjectBom();
			return (NdPromClass)projBom.findExternalClassForImplementation(builtInsDescriptor);
		} catch (NdClassImportException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	/**
	 * Lazily loaded class objects, cached in statics so Class.forName runs at most once per class
	 * name per class loader.
	 */
	private static Class commonBuiltInsClass;
	private static Class srlBomClass;

	public NdPromClass getCallableBuiltInsInterface() {
		NdPromBom projBom = getProjectBom();
		NdExternalClass found = getBuiltInsClass();
		NdExternalClass defaultBuiltIns = null;

		try {
			defaultBuiltIns = projBom
					.findExternalClassForImplementation(NdAdvisorExternalJavaTypeDescriptor
							.createInstance(
									commonBuiltInsClass == null ? (commonBuiltInsClass = loadClass("com.quarilix.engines.rules.NdCommonBuiltIns"))
											: commonBuiltInsClass));
			NdExternalClass clazz;
			clazz = found;
			// Walks the class and each superclass in turn; interfaces inherited only through other
			// interfaces are not visited here.
			while (clazz != null) {
				NdExternalClass[] ifaces = clazz.getDeclaredInterfaces();
				for (int i = 0; i < ifaces.length; i++) {
					if (defaultBuiltIns.isAssignableFrom(ifaces[i])) {
						defaultBuiltIns = ifaces[i];
					}
				}

				clazz = clazz.getSuperclass();
			}
		} catch (NdClassImportException e) {
			throw new NdRomRuntimeException(e);
		}

		if (defaultBuiltIns == null) {
			defaultBuiltIns = found;
		}

		return (NdPromClass)defaultBuiltIns;
	}
	
	/**
	 * A pending second pass counts as needing a merge in isBomMergeNeeded, and mergeBoms runs it
	 * even when nothing else changed.
	 */
	public boolean requiresSecondPass() {
		return secondPassItems != null;
	}

	/**
	 * Public entry that takes the project lock around the second SRL pass; mergeBoms calls it when
	 * only a second pass is outstanding.
	 */
	public void fixSrlBom() {
		project.acquireLock();
		try {
			resolveSecondPass();
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Re-extracts the items that failed for lack of SRL BOM support, now that the first SRL BOM
	 * exists, and rebuilds the SRL provider from the combined contents. The contents from the
	 * failed pass are removed from entityContents, the items' cached entity contents are reset,
	 * and only the SRL-related results of the new extraction are added back. Errors of the new
	 * pass are handled last, which may schedule yet another second pass.
	 */
	private void resolveSecondPass() {
		// Returns without work when called from inside its own extraction.
		if (extractingSecondPass) {
			return;
		}
		// Identity set of the contents to replace. The capacity expression gives an odd size, for
		// example 4 / 2 * 2 + 1 = 5 and 5 / 2 * 2 + 1 = 5, with a load factor of 1.0.
		NdHashMap otherEntities = new NdHashMap(
				secondPassContents.length / 2 * 2 + 1, 1.0f);
		for (int i = 0; i < secondPassContents.length; i++) {
			otherEntities.put(secondPassContents[i], Boolean.TRUE);
		}

		// Keeps every current content that did not come from the failed pass, in its original
		// order.
		Vector others = new Vector(entityContents.length);
		for (int i = 0; i < entityContents.length; i++) {
			if (otherEntities.get(entityContents[i]) == null) {
				others.addElement(entityContents[i]);
			}
		}

		// Forces each instance to resolve again instead of returning the content cached from the
		// failed attempt; a failure is reported and the loop continues.
		for (int i = 0; i < secondPassItems.length; i++) {
			try {
				((NdPromInstance) secondPassItems[i].getItemContent())
						.resetEntityContent();
			} catch (NdRomException e) {
				reportError(e);
			}
		}

		// Uses the shared itemFilter so cached template decisions from the first pass are reused.
		NdPromDefaultEntityContentExtractor extractor = createExtractor(itemFilter);
		NdPromEntityContent[] secondPassEntities = null;
		NdPromEntityContentExtractionException secondPassError = null;
		try {
			extractingSecondPass = true;
			secondPassEntities = extractor.extract(secondPassItems);
		} catch (NdPromEntityContentExtractionException e) {
			// keep what could be extracted
			secondPassEntities = e.getEntityContents();
			secondPassError = e;
		} catch (NdRomException e) {
			reportError(e);
		} finally {
			// The second-pass state is cleared whether or not extraction succeeded, so a failing
			// pass cannot loop; only handleExtractionErrors at the end can set it again.
			extractingSecondPass = false;
			secondPassContents = null;
			secondPassItems = null;
			// Only SRL BOM, class and enumeration contents are kept from the new pass; other kinds
			// are ignored here.
			if (secondPassEntities != null) {
				for (int i = 0; i < secondPassEntities.length; i++) {
					NdPromEntityContent entity = secondPassEntities[i];
					if (entity instanceof NdPromSrlBomContent
							|| entity instanceof NdPromSrlClassContent
							|| entity instanceof NdPromSrlEnumerationContent) {
						others.addElement(entity);
					}
				}
			}

			entityContents = new NdPromEntityContent[others.size()];
			others.copyInto(entityContents);
		}

		// Cached delegates and per-BOM caches built from the old contents are invalidated so
		// rebuildSrlBom indexes fresh objects.
		for (int i = 0; i < entityContents.length; i++) {
			NdPromEntityContent ce = entityContents[i];
			if (ce instanceof DelegatingBomClass) {
				((DelegatingBomClass) ce).invalidateDelegate();
			} else if (ce instanceof NdPromSrlBomContentImpl) {
				((NdPromSrlBomContentImpl) ce).resetCaches();
			}
		}

		// The registry ignores provider additions and removals unless enabled, so enabling
		// brackets the reload; false keeps the entityContents just assembled.
		providerRegistry.setEnabled(true);
		try {
			reloadSrlBom(false);
		} finally {
			providerRegistry.setEnabled(false);
		}
		
		// Reported after the new SRL BOM is in place so that further no-support failures can
		// become another second pass.
		if (secondPassError != null) {
			handleExtractionErrors(secondPassError);
		}
	}

	/**
	 * Appends one entry for a provider just added to the registry, growing the array by one each
	 * time. An NdPromSrlBom is stored as is, and any other provider is wrapped in a BomRegistry,
	 * so the provider must be a design provider.
	 */
	void addBom(NdExternalClassProvider provider) {
		if (boms == null) {
			boms = new NdPromBom[1];
		} else {
			NdPromBom[] oldBoms = boms;
			NdPromBom[] newBoms = new NdPromBom[oldBoms.length + 1];
			System.arraycopy(oldBoms, 0, newBoms, 0, oldBoms.length);
			boms = newBoms;
		}
		
		if (provider instanceof NdPromSrlBom) {
			boms[boms.length - 1] = (NdPromBom)provider;
		} else {
			boms[boms.length - 1] = new BomRegistry(this, (NdDesignExternalClassProvider)provider);
		}
	}

	/**
	 * Rebuilds boms without the given provider, matching by identity either against the SRL BOM
	 * itself or against the provider a BomRegistry wraps; a null boms is left as it is.
	 */
	void removeBom(NdExternalClassProvider provider) {
		if (boms != null) {
			Vector v = new Vector();
			for (int i = 0; i < boms.length; i++) {
				NdPromBom bom = boms[i];
				if (bom instanceof NdPromSrlBom) {
					if (bom != provider)
						v.addElement(bom);
				} else {
					BomRegistry wrap = (BomRegistry)bom;
					if (wrap.getExternalProvider() != provider)
						v.addElement(bom);
				}
			}
			
			boms = new NdPromBom[v.size()];
			v.copyInto(boms);
		}
	}

	/**
	 * Combines the generated text of every content assigned to one section into a single loaded
	 * class provider resource. Each content becomes one source named "untitled.<ext>". For the jcp
	 * section, the cached .NET assembly source comes first, when .NET is enabled and assemblies
	 * exist, and each content is passed through filterDotNetLines. Returns null when the section
	 * has no sources. A generation failure names the failing content, and a load failure names all
	 * contents of the section.
	 */
	public NdClassProviderResource getMergedClassProviderResourceForSection(
			NdPromEntityContent[] contents,
			NdExternalClassProviderProvider registry, int order, String sectionName)
			throws NdRomException {

		boolean isJCP = sectionName.equals("jcp");

		NdPromEntityContent[] sectionContents = filterContentsBySection(contents, sectionName);
		String ext = NdContentSection.getResourceLocationExtension(sectionName);
		String untitled = "untitled." + ext;

		Vector v = new Vector(sectionContents.length);

		// The .NET source is built once and reused until assemblyInfoModified clears it; no
		// assemblies means no source and nothing added.
		if (NdDotNETLib.isDotNETSupportEnabled() && isJCP) {
			if (dotNetSource == null) {
				NdTemplateManager tmgr = project.getTemplateManager();
				NdAssemblyReference[] assemblies = tmgr.getAssemblyInfos();
				if (assemblies != null && assemblies.length != 0) {
					DotNetAssemblyResource resource;
					try {
						resource = new DotNetAssemblyResource();
					} catch (NdResourceException e) {
						throw new NdRomException(e);
					}

					resource.setAssemblies(assemblies);
					try {
						resource.save();
					} catch (NdResourceException e) {
						throw new NdRomException(e);
					}
					dotNetSource = new NdResourceSource(resource
							.getWrittenLines(), untitled);
				}
			}

			if (dotNetSource != null) {
				v.addElement(dotNetSource);
			}
		}

		// Every content reaching this point is expected to be external BOM content, since the
		// exception below casts it to that type.
		for (int i = 0; i < sectionContents.length; i++) {
			try {
				NdBaseObject.advAssert(sectionContents[i] instanceof NdPromExternalBomContent);
				
				NdResourceSource src = createSourceForContent(sectionContents[i],
						untitled);
				if (isJCP) {
					v.addElement(filterDotNetLines(src));
				} else {
					v.addElement(src);
				}
			} catch (NdRomException e) {
				throw new NdPromExternalBomGenerationException(e,
						(NdPromExternalBomContent)sectionContents[i]);
			}
		}

		// A section with no contents and no .NET source produces no resource, which
		// loadSectionResource and its callers treat as "no provider".
		if (v.size() == 0) {
			return null;
		}

		
		NdResourceSource[] sources = new NdResourceSource[v.size()];
		v.copyInto(sources);
		try {

			String resourceName = NdContentSection
					.getResourceClassName(order, sectionName);

			// The resource is created against the given registry, so initializing it later is what
			// registers its provider there.
			NdClassProviderResource resource = NdDefClassProviderResource
					.createLoadedClassProviderResource(registry, resourceName,
							sources);
			resource.setLocation(untitled);
			
			// Java resources also receive the project's extra classpath entries.
			if (resource instanceof NdJavaClassProviderResource) {
				((NdJavaClassProviderResource)resource)
						.setAdditionalClasspathEntries(project
								.getProjectAttributes()
								.getAdditionalClasspathEntries());
			}
				
			return resource;
		} catch (NdResourceException e) {
			NdPromExternalBomContent[] sectionCopy = new NdPromExternalBomContent[sectionContents.length];
			System.arraycopy(sectionContents, 0, sectionCopy, 0, sectionCopy.length);
			throw new NdPromExternalBomMergeException(e, sectionCopy);
		}
	}

	/**
	 * Generates the default text of the content section found in the entity's content container
	 * and wraps it as a resource source with the shared untitled name.
	 */
	private NdResourceSource createSourceForContent(
			NdPromEntityContent bomContent, String untitled)
			throws NdRomException {
		AbstractPromEntity extBom = (AbstractPromEntity)bomContent;
		NdContentContainer container = extBom.getContentContainer();
		String text = PromContentUtils.generateContentDefault(PromContentUtils.findContentSection(container));
		return new NdResourceSource(text, untitled);
	}

	/**
	 * Rewrites jcp source lines for the current .NET setting. A "resource:" line whose trimmed
	 * rest equals the assemblies key marks that .NET classes follow, and is dropped when .NET is
	 * disabled. The first "classes[" line containing a comma also sets that mark. With .NET
	 * disabled and the mark set, every "classes[" line containing a comma is cut at its first
	 * comma, so "classes[a,b" becomes "classes[a". With .NET enabled, lines pass through
	 * unchanged.
	 */
	private NdResourceSource filterDotNetLines(NdResourceSource source) {
		boolean dotNETEnabled = NdDotNETLib.isDotNETSupportEnabled();
		boolean firstClassLine = false, nonZeroClasses = false;
		String[] originalLines = source.getSourceLines();
		Vector v = new Vector(originalLines.length);

		for (int i = 0; i < originalLines.length; i++) {
			String line = originalLines[i];

			if (line.startsWith(RESOURCE_PREFIX)) {
				if (line.substring(RESOURCE_PREFIX.length()).trim().equals(ASSEMBLIES_LIST_KEY)) {
					nonZeroClasses = true;
					
					if (!dotNETEnabled) {
						continue;
					}
				}
			} else if (!firstClassLine
					&& !nonZeroClasses
					&& originalLines[i].startsWith(CLASSES_PREFIX)) {
				// Only the first "classes[" line is examined for the mark, and only while the mark
				// is not yet set.
				firstClassLine = true;
				if (originalLines[i].indexOf(',') != -1) {
					nonZeroClasses = true;
				}
			}
						
			if (!dotNETEnabled && nonZeroClasses && line.startsWith(CLASSES_PREFIX)
					&& line.indexOf(',') != -1) {
				line = line.substring(0, line.indexOf(','));
			}

			v.addElement(line);
		}

		String[] resultLines = new String[v.size()];
		v.copyInto(resultLines);

		return new NdResourceSource(resultLines, source.getSourceDescription());
	}

	/**
	 * Content of sub type 27 is supported only while .NET support is enabled; every other sub type
	 * is supported.
	 */
	public boolean isBomExternalContentSupported(NdPromExternalBomContent bc)
			throws NdRomException {
		int subType = bc.getSubType();
		if (subType == 27) {
			return NdDotNETLib.isDotNETSupportEnabled();
		}
		return true;
	}

	/**
	 * Same rule as isBomExternalContentSupported, read from the item's schema sub type instead of
	 * the content.
	 */
	public boolean isBomSupported(NdPromItem item) {
		int subType = schemaSupport.getSubType(item);

		return NdDotNETLib.isDotNETSupportEnabled() || subType != 27;
	}

	/**
	 * Lists the loaded BOM contents that define the given class. An external BOM content matches
	 * if its BOM has a class for the same implementation. An SRL class content matches by name and
	 * identical superclass description, and an SRL enumeration content matches by name alone. For
	 * an SRL BOM content, the class is first looked up by name inside it, then the same tests
	 * apply. Lookup errors are reported, and that content is skipped.
	 */
	public NdPromEntityContent[] findDefiningEntityContents(NdPromClass clazz)
			throws NdRomException {
		// false means extraction errors are only reported here, not turned into a second pass.
		loadEntityContents(false);
		Vector l = new Vector();

		for (int i = 0; i < entityContents.length; i++) {
			NdPromEntityContent entity = entityContents[i];

			if (entity instanceof NdPromExternalBomContent) {
				try {
					if (((NdPromExternalBomContent)entity).getBom()
							.findExternalClassForImplementation(clazz
									.getImplementationClass()) != null) {
						l.addElement(entity);
					}
				} catch (NdRomException e) {
					reportError(e);
				} catch (NdClassImportException e) {
					reportError(new NdRomException(e));
				}
			} else if (clazz instanceof BomClass2
					&& entity instanceof NdPromSrlClassContentImpl) {
				NdPromSrlClassContentImpl current = (NdPromSrlClassContentImpl) entity;
				addIfSameNameAndSuperclass(entity, current.getDelegate(), (BomClassBase) clazz,
						l);
			} else if (clazz instanceof BomEnumeration2
					&& entity instanceof NdPromSrlEnumerationContentImpl) {
				NdPromSrlEnumerationContentImpl current = (NdPromSrlEnumerationContentImpl)entity;
				addIfSameName(entity, current.getDelegate(), clazz, l);
			} else if (entity instanceof NdPromSrlBomContent) {
				// The class found by name inside the SRL BOM is cast to DelegatingBomClass; a null
				// result fails both instanceof tests below and adds nothing.
				DelegatingBomClass current = (DelegatingBomClass)((NdPromSrlBomContentImpl) entity)
						.findExternalClass(clazz.getName());
				if (clazz instanceof BomClass2
						&& current instanceof NdPromSrlClassContentImpl) {
					addIfSameNameAndSuperclass(entity, current.getDelegate(),
							(BomClassBase) clazz, l);
				} else if (clazz instanceof BomEnumeration2
						&& current instanceof NdPromSrlEnumerationContentImpl) {
					addIfSameName(entity, current.getDelegate(), clazz, l);
				}
			}
		}

		NdPromEntityContent[] resultSet = new NdPromEntityContent[l.size()];
		l.copyInto(resultSet);
		return resultSet;
	}

	/**
	 * Adds the entity when its delegate's name equals the class name; the class name must be
	 * non-null.
	 */
	private void addIfSameName(NdPromEntityContent entity,
			NdPromClass currentDelegate, NdPromClass clazz, Vector l) {
		String clazzName = clazz.getName();
		if (clazzName.equals(currentDelegate.getName())) {
			l.addElement(entity);
		}
	}

	/**
	 * Adds the entity only when names match and both superclass descriptions are non-null and
	 * equal; a missing description on either side never matches.
	 */
	private void addIfSameNameAndSuperclass(NdPromEntityContent entity,
			BomClassBase currentDelegate, BomClassBase clazz, Vector l) {
		String clazzName = clazz.getName();
		if (clazzName.equals(currentDelegate.getName())) {
			String superDescription = clazz.getDescription();
			String delegateDescr = currentDelegate.getDescription();
			if (superDescription != null && delegateDescr != null
					&& superDescription.equals(delegateDescr)) {
				l.addElement(entity);
			}
		}
	}

	/**
	 * Extracts the project's BOM-related contents once and caches them until something sets
	 * entityContents back to null. With rethrow true, a partial extraction is processed by
	 * handleExtractionErrors, which may schedule a second pass. With rethrow false it is only
	 * reported as a project error. Either way the contents that could be extracted are kept. Only
	 * BOM, SRL class and SRL enumeration contents are stored.
	 */
	private void loadEntityContents(boolean rethrow) throws NdRomException {
		if (entityContents == null) {
			NdPromDefaultEntityContentExtractor extractor = createExtractor(itemFilter);

			NdPromEntityContent[] allContents;
			NdPromEntityContentExtractionException firstPassError = null;
			try {
				allContents = extractor.extract(project);
			} catch (NdPromEntityContentExtractionException e) {
				// A partial failure still yields the contents that were extracted, so the model is
				// built from what is available.
				allContents = e.getEntityContents();
				if (rethrow) {
					firstPassError = e;
				} else {
					reportError(e);
				}
			}

			// The flag is sticky across extractions until ProjectBomHolder.reload consumes it.
			if (extractor.wereAnyEntitiesUnauthorized()) {
				unauthorizedFound = true;
			}

			Vector bomContents = new Vector();
			for (int i = 0; i < allContents.length; i++) {
				NdPromEntityContent content = allContents[i];
				if (content instanceof NdPromBomContent
						|| content instanceof NdPromSrlClassContent
						|| content instanceof NdPromSrlEnumerationContent) {
					bomContents.addElement(content);
				}
			}

			entityContents = new NdPromEntityContent[bomContents.size()];
			bomContents.copyInto(entityContents);
			// Handled after entityContents is assigned, because handleExtractionErrors reads it
			// indirectly through the contents and sets the second-pass fields.
			if (firstPassError != null) {
				handleExtractionErrors(firstPassError);
			}
		}
	}

	/**
	 * Builds an extractor that filters SRL sections down to class and enumeration content, keeps
	 * only BOM entities, selects items with the given filter and, with breadth 1, scans them
	 * without following further references.
	 */
	private NdPromDefaultEntityContentExtractor createExtractor(BomItemFilter filter) {
		SrlEntityContentExtractor extractor = new SrlEntityContentExtractor(
				schemaSupport, new ClassEnumerationContentFilter());
		extractor.setFilter(new BomEntityFilter());

		NdPromDefaultItemExtractor itemExtractor = extractor
				.getItemExtractor();
		itemExtractor.setFilter(filter);
		itemExtractor.setBreadth(1);
		return extractor;
	}

	/**
	 * Sorts the failures of one extraction. Entities whose error tree holds only
	 * missing-SRL-support failures become second-pass items. Entities with other failures are
	 * re-reported with pruned error trees; one entity can fall into both groups. For each
	 * second-pass item, the failed contents it produced are the range sourceIndexes[k] up to
	 * targetIndexes[k], exclusive, where k is the item's index in error.getItems(). For example, k
	 * = 2 with indexes 5 and 7 selects contents 5 and 6. The failed entity and item arrays are
	 * read as parallel.
	 */
	private void handleExtractionErrors(
			NdPromEntityContentExtractionException error) {
		NdPromResolvedEntityException[] failedEntities = error
				.getResolvedEntityExceptions();
		NdPromItem[] failedItems = error.getUnresolvedItems();

		Vector mangledExceptions = new Vector(failedEntities.length);
		Vector mangledItems = new Vector(failedEntities.length);
		Vector unresolvedItems = new Vector(failedEntities.length);
		for (int i = 0; i < failedEntities.length; i++) {
			try {
				// Reset per entity so the flag reflects only this entity's error tree.
				foundNoBomSupport = false;
				walkResolveErrors(failedEntities[i]);
			} catch (ResolveFailureException e) {
				mangledExceptions.addElement(e.getFailure());
				mangledItems.addElement(failedItems[i]);
			}

			if (foundNoBomSupport) {
				unresolvedItems.addElement(failedItems[i]);
			}
		}

		// Only real failures are reported; pure missing-support failures are silent because the
		// second pass is expected to resolve them.
		if (mangledExceptions.size() != 0) {
			reportError(new NdPromEntityContentExtractionException(error,
					mangledExceptions, mangledItems));
		}

		int retraverseItems = unresolvedItems.size();
		if (retraverseItems != 0) {
			secondPassItems = new NdPromItem[retraverseItems];
			unresolvedItems.copyInto(secondPassItems);
			
			// Maps each source item to its position, so that the parallel index arrays of the
			// exception can be read for the second-pass items.
			NdPromItem[] sources = error.getItems();
			NdHashMap srcMap = new NdHashMap(
					sources.length / 2 * 2 + 1, 1.0f);
			for (int i = 0; i < sources.length; i++) {
				srcMap.put(sources[i], new Integer(i));
			}

			int[] sourceIndexes = error.getSourceIndexes();
			int[] targetIndexes = error.getTargetIndexes();
			NdPromEntityContent[] failedContents = error
					.getEntityContents();

			Vector failedContentsVector = new Vector();
			for (int i = 0; i < secondPassItems.length; i++) {
				Integer index = (Integer)srcMap.get(secondPassItems[i]);
				int src = sourceIndexes[index.intValue()];
				int sink = targetIndexes[index.intValue()];

				for (int j = src; j < sink; j++) {
					failedContentsVector.addElement(failedContents[j]);
				}
			}
			secondPassContents = new NdPromEntityContent[failedContentsVector
					.size()];
			failedContentsVector.copyInto(secondPassContents);
		}
	}

	/**
	 * Recursively prunes an error tree. It returns normally when every leaf is a
	 * missing-SRL-support case: an NdPromNoBomSupportException, or a recursive resolve in the
	 * "srl" section. These only set foundNoBomSupport. Otherwise it throws resolveFailure carrying
	 * a copy of the tree that keeps only the other failures. Template resolve errors outside the
	 * "srl" section, whether direct or as backup section, count as failures as a whole. An
	 * NdTemplateException is unwrapped to its source throwable when it has one.
	 */
	private void walkResolveErrors(Throwable error)
			throws ResolveFailureException {
		// Children that turn out benign are dropped and the rest are rebuilt into a new exception
		// with the same entity.
		if (error instanceof NdPromResolvedEntityException) {
			NdPromResolvedEntityException ex = (NdPromResolvedEntityException) error;
			Exception[] causes = ex.getExceptions();
			Vector newCauses = new Vector(causes.length);
			for (int i = 0; i < causes.length; i++) {
				try {
					walkResolveErrors(causes[i]);
				} catch (ResolveFailureException e) {
					newCauses.addElement(e.getFailure());
				}
			}
			
			if (newCauses.size() != 0) {
				resolveFailure.setFailure(new NdPromResolvedEntityException(ex,
						newCauses));
				throw resolveFailure;
			}
		} else if (error instanceof NdTemplateResolveException) {
			// Problem nodes are kept parallel to their causes, so each surviving cause keeps its
			// node.
			NdTemplateResolveException ex = (NdTemplateResolveException) error;
			String sectionName = ex.getContentSection().getSectionName();
			if ("srl".equals(sectionName)
					|| "srl".equals(NdContentSection
							.getBackupSectionName(sectionName))) {
				Exception[] causes = ex.getExceptions();
				NdContentElement[] causeNodes = ex.getProblemNodes();

				Vector newCauses = new Vector(causes.length);
				Vector newNodes = new Vector(causeNodes.length);

				for (int i = 0; i < causes.length; i++) {
					try {
						walkResolveErrors(causes[i]);
					} catch (ResolveFailureException e) {
						newCauses.addElement(e.getFailure());
						newNodes.addElement(causeNodes[i]);
					}
				}

				if (newCauses.size() != 0) {
					resolveFailure
							.setFailure(new NdTemplateResolveException(ex,
									newNodes, newCauses));
					throw resolveFailure;
				}
			} else {
				resolveFailure.setFailure(error);
				throw resolveFailure;
			}
		} else if (error instanceof NdPromNoBomSupportException) {
			// Not a failure: the entity only needs the SRL BOM, which the second pass provides.
			foundNoBomSupport = true;
		} else if (error instanceof NdRecursiveResolveException) {
			if (((NdRecursiveResolveException) error).getSectionName().equals(
					"srl")) {
				foundNoBomSupport = true;
			} else {
				resolveFailure.setFailure(error);
				throw resolveFailure;
			}
		} else if (error instanceof NdTemplateException) {
			// Wrapped errors are judged by what they wrap; a wrapper with nothing inside counts as
			// a failure.
			Throwable ex = ((NdTemplateException) error).getSourceThrowable();
			if (ex == null) {
				resolveFailure.setFailure(error);
				throw resolveFailure;
			} else {
				walkResolveErrors(ex);
			}
		} else {
			resolveFailure.setFailure(error);
			throw resolveFailure;
		}
	}
	
	/**
	 * Registers the plain Java system class provider as a fallback when no jcp or Java resource
	 * could be loaded; the registry must be enabled for the addition to take effect.
	 */
	private NdClassProviderResource addSystemClassProvider() {
		try {
			NdClassProviderResource resource = new NdDefJavaSystemClassProviderResource(providerRegistry);
			resource.initialize();
			
			providerRegistry.addClassProvider(resource.getClassProvider());
			return resource;
		} catch (NdResourceException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * Loads, initializes and records the merged resource of one section at order 2. Contents are
	 * loaded first with rethrow semantics, so extraction problems can schedule a second pass. On
	 * initialization failure, any providers of the resource's tag class already added are removed
	 * from the registry, and the error lists every content of the section. A null resource is
	 * returned when the section is empty.
	 */
	private NdClassProviderResource loadSectionResource(String section) throws NdRomException {
		loadEntityContents(true);
		
		NdClassProviderResource cpr = getMergedClassProviderResourceForSection(entityContents,
				providerRegistry, 2, section);

		try {
			if (cpr != null) {
				cpr.initialize();
				sectionResources.put(section, cpr);
			}
			
			return cpr;
		} catch (NdResourceException e) {
			// Initialization may have registered a partial provider, so every provider that is an
			// instance of the tag class is removed.
			removeProvidersOfClass(cpr.getClassProviderTag());
			NdPromEntityContent[] sectionContents = filterContentsBySection(
					entityContents, section);
			
			NdPromExternalBomContent[] sectionCopy = new NdPromExternalBomContent[sectionContents.length];
			System.arraycopy(sectionContents, 0, sectionCopy, 0, sectionCopy.length);
			throw new NdPromExternalBomMergeException(e, sectionCopy);
		}
	}
	
	/**
	 * Removes every registered provider that is an instance of the given class.
	 */
	private void removeProvidersOfClass(Class clazz) {
		NdExternalClassProvider[] providers = providerRegistry.getClassProviders();
		for (int i = 0; i < providers.length; i++) {
			if (clazz.isInstance(providers[i])) {
				providerRegistry.removeClassProvider(providers[i]);
			}
		}
	}

	/**
	 * Public merge entry. It takes the project lock, returns at once when a merge is already
	 * running on this object, and clears the flag even if the merge throws. unTrustworthy forces a
	 * provider rebuild even when no change was recorded.
	 */
	protected void mergeProjectBoms(boolean unTrustworthy) {
		project.acquireLock();
		try {
			if (merging) {
				return;
			}

			merging = true;

			try {
				mergeBoms(unTrustworthy);
			} finally {
				merging = false;
			}
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * True when nothing was ever loaded, when the registry was discarded, when changes are
	 * recorded, or when a second pass is pending. Checking has a side effect: needsMerge drains
	 * and processes the queued added locations.
	 */
	public boolean isBomMergeNeeded() {
		project.acquireLock();
		try {
			// A null registry means the model was never built or was discarded by
			// processSubProject or processDirectory.
			if (providerRegistry == null || providerRegistry.needsMerge()) {
				return true;
			}
			
			return requiresSecondPass();
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Chooses the smallest rebuild for the recorded state. With nothing recorded and unTrustworthy
	 * false, only a pending second pass runs. A missing registry means a full load of all
	 * sections. An explicit request, or a reload request with no changed classes, rebuilds only
	 * the SRL provider. Other recorded changes rebuild the changed providers. When a listener is
	 * attached, it receives the classes before and after: the SRL classes for SRL-only work, or
	 * all project classes for provider rebuilds.
	 */
	private void mergeBoms(boolean unTrustworthy) {
		if (providerRegistry != null && providerRegistry.needsMerge() == false
				&& !unTrustworthy) {
			// The second pass runs before returning, so lookups after a clean merge also see SRL
			// classes that needed a first SRL BOM.
			if (requiresSecondPass()) {
				boolean listenerPresent = projectBomHolder.hasListener();
				NdPromClass[] oldClasses = null;
				if (listenerPresent) {
					oldClasses = projectBomHolder.collectSrlClasses();
				}
				
				fixSrlBom();

				if (listenerPresent) {
					NdPromClass[] newClasses = projectBomHolder.collectSrlClasses();
					projectBomHolder.notifyChange(oldClasses, newClasses);
				}
			}

			return;
		}

		boolean freshProject = false;

		// An existing registry is reused; only the pending second pass is discarded, since the
		// rebuild below re-extracts from scratch.
		if (providerRegistry != null) {
			secondPassItems = null;
			secondPassContents = null;
		} else {
			// Everything derived from an earlier registry is dropped, and a new registry is
			// created from the template manager's provider context.
			freshProject = true;
			boms = null;
			entityContents = null;
			sectionResources = new NdHashMap();

			NdProviderContext pctx = project.getTemplateManager().getProviderContext();
			NdSetOperationEngineInfo engineInfo = pctx.getSetOperationEngineInfo();
			NdClassLoadingContext clctx = pctx.getClassLoadingContext();
			NdProjectAttributes attbs = project.getProjectAttributes();
			providerRegistry = new TrackingClassProvider(this,
					engineInfo, clctx, attbs);
		}
		
		// Provider additions and removals below only reach the registry and boms while it is
		// enabled; it is disabled again even when loading throws.
		providerRegistry.setEnabled(true);
		try {
			if (freshProject) {
				loadAllSections();
			} else if (unTrustworthy) {
				boolean listenerPresent = projectBomHolder.hasListener();
				NdPromClass[] oldClasses = null;
				if (listenerPresent) {
					oldClasses = projectBomHolder.collectProjectClasses();
				}
			
				rebuildChangedProviders();
				
				if (listenerPresent) {
					NdPromClass[] newClasses = projectBomHolder.collectProjectClasses();
					projectBomHolder.notifyChange(oldClasses, newClasses);
				}
			} else if (providerRegistry.hasPendingReload() && !providerRegistry.hasChanges()) {
				// hasPendingReload also drains queued locations, which can set the reload flag
				// just before the check.
				boolean listenerPresent = projectBomHolder.hasListener();
				NdPromClass[] oldClasses = null;
				if (listenerPresent) {
					oldClasses = projectBomHolder.collectSrlClasses();
				}
			
				reloadSrlBom(true);
				
				if (listenerPresent) {
					NdPromClass[] newClasses = projectBomHolder.collectSrlClasses();
					projectBomHolder.notifyChange(oldClasses, newClasses);
				}
			} else {
				boolean listenerPresent = projectBomHolder.hasListener();
				NdPromClass[] oldClasses = null;
				if (listenerPresent) {
					oldClasses = projectBomHolder.collectProjectClasses();
				}
			
				rebuildChangedProviders();
				
				if (listenerPresent) {
					NdPromClass[] newClasses = projectBomHolder.collectProjectClasses();
					projectBomHolder.notifyChange(oldClasses, newClasses);
				}
			}
		} finally {
			providerRegistry.setEnabled(false);
		}
	}

	/**
	 * Loads the jcp section first, with fallback to the system provider and a built-ins reset,
	 * then each further class provider section, skipping the first name in the list. The SRL BOM
	 * is built last so superclasses can resolve against external classes. Section failures are
	 * reported and do not stop the remaining sections.
	 */
	private void loadAllSections() {
		loadJcpSection();
		
		String[] cpSections = NdContentSection.getClassProviderSectionNames();
		
		for (int i = 1; i < cpSections.length; i++) {
			String name = cpSections[i];
			try {
				loadSectionResource(name);
			} catch (NdRomException e) {
				reportError(e);
			}
		}
		
		rebuildSrlBom();
	}

	/**
	 * Rebuilds only the providers whose tag class was marked changed. All providers are removed,
	 * then each non-SRL provider is either reloaded from its section, when a changed class matches
	 * it, or put back unchanged. Each changed class is used at most once, since a used entry is
	 * set to null. Changed classes that matched no existing provider are loaded afterwards. The
	 * SRL BOM and built-ins are always rebuilt, and the change flags are reset last.
	 */
	private void rebuildChangedProviders() {
		entityContents = null;
		boms = null;
		
		// Snapshot taken before removal; the loop below decides per provider whether to reload or
		// re-add it.
		NdExternalClassProvider[] allProviders = providerRegistry.getClassProviders();
		for (int i = 0; i < allProviders.length; i++) {
			providerRegistry.removeClassProvider(allProviders[i]);
		}
		
		// left counts the changed classes not yet used, so the inner search stops once all are
		// used.
		Class[] classes = providerRegistry.getChangedClasses();
		int left = classes.length;
		for (int i = 0; i < allProviders.length; i++) {
			// SRL providers are not put back; rebuildSrlBom below creates a new one.
			if (allProviders[i] instanceof NdPromSrlBom) {
				continue;
			}
			// a changed provider is reloaded from its section, an unchanged one is put back
			boolean reloaded = false;
			for (int j = 0; left > 0 && j < classes.length; j++) {
				if (classes[j] != null && classes[j].isInstance(allProviders[i])) {
					loadClassProviderFor(classes[j]);
					left--;
					classes[j] = null;
					reloaded = true;
					break;
				}
			}
			
			if (!reloaded) {
				providerRegistry.addClassProvider(allProviders[i]);
			}
		}
		
		for (int j = 0; j < classes.length; j++) {
			// load changed sections that had no provider yet
			if (classes[j] != null) {
				loadClassProviderFor(classes[j]);
			}
		}

		// entityContents was set to null above, so rebuildSrlBom re-extracts the project before
		// indexing.
		rebuildSrlBom();
		resetBuiltInsClass();
		providerRegistry.resetChanges();
	}

	/**
	 * Reloads the section owning the given provider tag class, or "cpc" when the class maps to no
	 * section. On failure the stale section resource is removed. For the Java provider class, a
	 * missing resource falls back to the system class provider.
	 */
	private void loadClassProviderFor(Class clazz) {
		String sectionName = NdContentSection.getClassProviderSectionName(clazz);
		if (sectionName == null) {
			sectionName = "cpc";
		}
		
		NdClassProviderResource cpr = null;
		try {
			cpr = loadSectionResource(sectionName);
		} catch (NdRomException e) {
			reportError(e);
			sectionResources.remove(sectionName);
		} finally {
			if (clazz == javaProviderClass) {
				// fall back to the system Java class provider
				if (cpr == null) {
					cpr = addSystemClassProvider();
				}
			}
		}
	}

	/**
	 * Replaces only the SRL provider. The existing NdPromSrlBom is found by class and removed,
	 * entity contents are optionally dropped so they are extracted again, and a new SRL BOM is
	 * built. Finally all recorded changes are reset, including changed classes, because the
	 * callers use this only when no provider classes were changed.
	 */
	private void reloadSrlBom(boolean killContents) {
		NdExternalClassProvider srlProvider = providerRegistry
				.lookupClassProvider(srlBomClass == null ? (srlBomClass = loadClass("com.quarilix.template.repository.objects.bom.NdPromSrlBom")) : srlBomClass);
		if (srlProvider != null) {
			providerRegistry.removeClassProvider(srlProvider);
		}
		
		// resolveSecondPass passes false to keep the contents it just assembled; a pending reload
		// passes true.
		if (killContents) {
			entityContents = null;
		}

		rebuildSrlBom();
		providerRegistry.resetChanges();
	}

	/**
	 * Recreates the built-ins factory from the class loading context and project attributes, adds
	 * it to the system class provider, and records its implementation descriptor. A creation
	 * failure is reported, and the descriptor becomes null, so getBuiltInsClass then finds
	 * nothing.
	 */
	public void resetBuiltInsClass() {
		NdBuiltInsFactory builtIns;
		
		project.acquireLock();
		try {
			builtIns = null;
			try {
				builtIns = NdDefBuiltInsFactory.createBuiltinsFactory(
					getClassLoadingContext(), project.getProjectAttributes());
			} catch (NdResourceException e) {
				reportError(new NdRomException(e));
			}
			
			if (builtIns != null) {
				builtInsDescriptor = NdDefBuiltInsFactory
						.addBuiltInsToSystemClassProvider(providerRegistry,
								builtIns).getImplementationClass();
			} else {
				builtInsDescriptor = null;
			}
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * A failed or empty jcp load falls back to the system class provider, and built-ins are reset
	 * either way, because they are added to the system class provider.
	 */
	private void loadJcpSection() {
		NdClassProviderResource jcpResource = null;
		try {
			jcpResource = loadSectionResource("jcp");
		} catch (NdRomException e) {
			reportError(e);
		} finally {
			if (jcpResource == null) {
				jcpResource = addSystemClassProvider();
			}
		}
		
		resetBuiltInsClass();
	}

	/**
	 * Sends the exception as a project error event, with a numeric code chosen by exception class;
	 * any class not listed gets 0.
	 */
	private void reportError(NdRomException ex) {
		int errorType;
		if (ex instanceof NdPromExternalBomMergeException) {
			errorType = 1;
		} else if (ex instanceof NdPromExternalBomGenerationException) {
			errorType = 3;
		} else if (ex instanceof NdPromEntityContentExtractionException) {
			errorType = 7;
		} else if (ex instanceof NdPromSrlClassInheritanceException) {
			errorType = 4;
		} else {
			errorType = 0;
		}
		
		project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project,
				errorType, ex));
	}

	/**
	 * Parses a type name with the BOM type resolver; an unknown type raises
	 * NdPromUndefinedTypeException, and a malformed one raises NdPromTypeParsingException with the
	 * parser's message.
	 */
	public NdExternalTypeDescriptor getTypeDescriptor(String typeName) throws NdRomException {
		try {
			NdExternalTypeDescriptor desc = typeNameParser.parseTypeDescriptor(typeName);
			if (desc == null) {
				throw new NdPromUndefinedTypeException(typeName);
			}
			return desc;
		} catch (NdTypeParsingException e) {
			throw new NdPromTypeParsingException(e.getMessage());
		}
	}
	
	/**
	 * Formats a descriptor without the external flag; getExternalTypeName below passes true.
	 */
	public String getTypeName(NdExternalTypeDescriptor ntd) throws NdRomException {
		return typeNameParser.formatTypeName(ntd, false);
	}
	
	public String getExternalTypeName(NdExternalTypeDescriptor ntd) throws NdRomException {
		return typeNameParser.formatTypeName(ntd, true);
	}

	/**
	 * Maps an implementation descriptor to its BOM class. Wrapping a collection type through the
	 * registry can add classes to providers, so the BomRegistry wrapping each provider that grew
	 * is refreshed before the result is looked up. An SRL class (BomClassBase) is returned
	 * directly. Otherwise the first BomRegistry that can wrap the external class supplies the
	 * result, and null means no BOM knows it.
	 */
	public NdPromClass getBomClass(NdExternalTypeDescriptor desc)
			throws NdRomException {
		
		project.acquireLock();
		try {
			mergeProjectBoms(false);
			
			try {
				NdExternalClass extClass = providerRegistry.wrapClass(desc);
				// Filled by TrackingClassProvider.wrapClass, and cleared just below once the
				// affected registries are refreshed.
				NdExternalClassProvider[] changed = providerRegistry.getChangedProviders();
				for (int i = 0; i < changed.length; i++) {
					for (int j = 0; j < boms.length; j++) {
						if (boms[j] instanceof BomRegistry) {
							BomRegistry wrap = (BomRegistry)boms[j];
							if (wrap.getExternalProvider() == changed[i]) {
								wrap.refresh();
								break;
							}
						}
					}
				}
				providerRegistry.clearChangedCollectionProviders();
				
				NdPromClass cls = null;
				if (extClass instanceof BomClassBase) {
					cls = (NdPromClass)extClass;
				} else if (extClass != null && boms != null) {
					// The loop stops at the first non-null wrapper, so BOM order decides which
					// wrapper is returned.
					for (int i = 0; cls == null && i < boms.length; i++) {
						if (boms[i] instanceof BomRegistry) {
							BomRegistry wrap = (BomRegistry)boms[i];
							cls = wrap.wrapClass(extClass);
						}
					}
				}
				
				return cls;
			} catch (NdClassImportException e) {
				throw new NdRomException(e);
			}
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Name-based lookup that never throws. An unparsable or undefined name gives null, and
	 * repository errors are reported and also give null.
	 */
	public NdPromClass getBomClass(String typeName) {
		NdPromClass result;
		
		try {
			mergeProjectBoms(false);

			NdExternalTypeDescriptor desc = typeNameParser
				.parseTypeDescriptor(typeName);
			result = null;
			if (desc != null) {
				result = getBomClass(desc);
			}
		} catch (NdTypeParsingException e) {
			result = null;
		} catch (NdRomException e) {
			result = null;
			reportError(e);
		}

		return result;
	}
	
	/**
	 * Returns the class of that name from the first BOM that has it; an import failure in one BOM
	 * skips to the next.
	 */
	NdExternalClass findExternalClassInBoms(String name) {
		mergeProjectBoms(false);
		NdExternalClass cls = null;
		if (boms != null) {
			for (int i = 0; cls == null && i < boms.length; i++) {
				try {
					cls = boms[i].findExternalClass(name);
				} catch (NdClassImportException e) {
					// ignore
				}
			}
		}
		
		return cls;
	}
	
	/**
	 * Builds a new SRL provider from the current entity contents. Every class or enumeration,
	 * whether standalone or inside an SRL BOM content, is indexed by name into classWrappers.
	 * Superclass names never defined as SRL classes only get placeholder nodes in details. Those
	 * placeholders are removed before resolution, so such superclasses are looked up among
	 * external BOMs instead. Each remaining node is checked for duplicate definitions that
	 * disagree, then resolved, with inheritance errors reported per node.
	 */
	private void rebuildSrlBom() {
		NdHashMap classWrappers = new NdHashMap(101, 1.0F);
		NdHashMap details = new NdHashMap(101, 1.0F);

		try {
			// true lets extraction failures schedule a second pass; a repository error here is
			// sent with its own event code, and indexing stops at that point.
			loadEntityContents(true);

			for (int i = 0; i < entityContents.length; i++) {
				NdPromEntityContent content = entityContents[i];
				if (content instanceof NdPromSrlClassContent
						|| content instanceof NdPromSrlEnumerationContent) {
					indexClassContent((DelegatingBomClass)content, classWrappers, details);
				} else if (content instanceof NdPromSrlBomContent) {
					NdPromSrlBomContentImpl impl = (NdPromSrlBomContentImpl) content;

					NdPromSrlClassContent[] classes = impl.getClassContents();
					for (int j = 0; j < classes.length; j++) {
						indexClassContent((DelegatingBomClass)classes[j], classWrappers,
								details);
					}
					
					NdPromSrlEnumerationContent[] enums = impl
							.getEnumerationContents();
					for (int j = 0; j < enums.length; j++) {
						indexClassContent((DelegatingBomClass)enums[j],
								classWrappers, details);
					}					
				}
			}
		} catch (NdRomException e) {
			project.sendProjectErrorEvent(new NdPromProjectErrorEvent(project,
					2, e));
		}

		// A node still without a primary after indexing stands for a superclass name with no SRL
		// definition.
		Enumeration names = details.keys();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			if (((ClassHierarchyNode)details.get(name)).getPrimary() == null) {
				classWrappers.remove(name);
			}
		}

		// The provider is added before classes are registered in it; registration checks for name
		// clashes across all BOMs, including this one.
		NdPromSrlBom srlBom = new NdPromSrlBom();
		providerRegistry.addClassProvider(srlBom);

		// Enumeration order of the hash map decides which class is resolved first, but
		// resolveClassHierarchy resolves superclasses before their subclasses and skips nodes
		// already visited.
		Enumeration classNodes = classWrappers.elements();
		while (classNodes.hasMoreElements()) {
			ClassHierarchyNode hierarchyNode = (ClassHierarchyNode)classNodes.nextElement();
			checkSuperclassMismatch(hierarchyNode);
			try {
				resolveClassHierarchy(hierarchyNode, classWrappers, srlBom);
			} catch (NdRomException e) {
				reportError(e);
			}
		}
	}

	/**
	 * Compares each duplicate definition of a name with the primary one. A differing superclass
	 * description is a superclass mismatch. A differing count of properties, or any property whose
	 * name is unknown to the primary or whose type name differs, is a property mismatch. Classes
	 * compare declared properties by type name. Enumerations compare static properties and record
	 * the class name instead of a type, so only the property names matter. Each kind of mismatch
	 * is sent as one event listing all offending contents.
	 */
	private void checkSuperclassMismatch(ClassHierarchyNode hierarchyNode) {
		BomClassBase[] clones = hierarchyNode.getImplementations();
		if (clones != null) {
			BomClassBase master = hierarchyNode.getPrimary();
			String description = master.getDescription();
			boolean isClass = master instanceof BomClass2;
			BomProperty3[] toks = isClass ? (BomProperty3[])master.getDeclaredProperties() :
				(BomProperty3[])master.getDeclaredStaticProperties();
			// Maps each primary property name to the value clones must match: the property type
			// name for classes, or the class name for enumerations.
			NdHashMap masterTypes = new NdHashMap();
			for (int i = 0; i < toks.length; i++) {
				masterTypes.put(toks[i].getName(),
						isClass ? toks[i].getPropertyTypeName() : master.getName());
			}
			
			Vector superclassMismatches = new Vector();
			Vector propertyMismatches = new Vector();
			for (int i = 0; i < clones.length; i++) {
				if (!description.equals(clones[i].getDescription())) {
					superclassMismatches.addElement(clones[i].getAssociatedContent());
				}
				
				BomProperty3[] cliToks = isClass ? (BomProperty3[])clones[i].getDeclaredProperties() :
					(BomProperty3[])clones[i].getDeclaredStaticProperties();
				if (cliToks.length != toks.length) {
					propertyMismatches.addElement(clones[i].getAssociatedContent());
				} else {
					boolean cliClass = clones[i] instanceof BomClass2;
					for (int j = 0; j < cliToks.length; j++) {
						String masterName = (String)masterTypes.get(cliToks[j].getName());
						if (masterName == null || !masterName.equals(cliClass ? cliToks[j].getPropertyTypeName() :
							clones[i].getName())) {
							propertyMismatches.addElement(clones[i].getAssociatedContent());
							break;
						}
					}
				}
			}
			
			if (superclassMismatches.size() != 0) {
				NdPromProjectErrorEvent e = new NdPromProjectErrorEvent(project,
						5,
						new NdPromSrlSuperclassMismatchException(master.getAssociatedContent(),
								superclassMismatches, isClass));
				project.sendProjectErrorEvent(e);
			}
			
			if (propertyMismatches.size() != 0) {
				NdPromProjectErrorEvent e = new NdPromProjectErrorEvent(project,
						6,
						new NdPromSrlPropertyMismatchException(master.getAssociatedContent(),
								propertyMismatches, isClass));
				project.sendProjectErrorEvent(e);
			}
			
		}
	}

	/**
	 * Indexes one SRL class or enumeration by name. Any superclass link and implementation type
	 * from an earlier build are cleared first. A blank name gets description "object" and is not
	 * indexed. A class naming itself as superclass is reset to "object" and reported. The first
	 * definition of a name becomes the node's primary, unless the node was created as a superclass
	 * placeholder, in which case it fills the empty primary. Later definitions become
	 * implementations, which checkSuperclassMismatch compares. A class is also added as a subclass
	 * of the node for its superclass name.
	 */
	private void indexClassContent(DelegatingBomClass current, NdHashMap map, NdHashMap details) {
		
		// Delegating classes call back into this object for lookups, so the link is set on every
		// index.
		current.setBomSupport(this);

		BomClassBase delegate = current.getDelegate();
		delegate.setImplementationType(null);
		if (delegate instanceof BomClass2) {
			((BomClass2)delegate).setSuperclass(null);
		}

		String clsName = delegate.getName();
		String superName = delegate.getDescription();

		// Classes without a name never reach the hierarchy, so they are never registered.
		if (clsName == null || clsName.length() == 0) {
			delegate.setDescription("object");
			return;
		}

		if (superName != null && clsName.equals(superName)) {
			delegate.setDescription("object");

			String entityDisplayPathMsg = getDisplayPathOf(current);
			String errorMsg = NdStrings.formatTwo(
					"InvalidSuperType", clsName, entityDisplayPathMsg);
			reportInvalidSuperType(errorMsg);
		}
		
		ClassHierarchyNode hierarchyNode = (ClassHierarchyNode)map.get(current.getName());
		if (hierarchyNode == null) {
			hierarchyNode = new ClassHierarchyNode(delegate);
			map.put(current.getName(), hierarchyNode);
		} else {
			if (hierarchyNode.getPrimary() == null) {
				hierarchyNode.setPrimary(delegate);
			} else {
				hierarchyNode.addImplementation(delegate);
			}
		}

		if (current instanceof NdPromSrlClassContent) {
			NdPromSrlClassContent clsInfo = (NdPromSrlClassContent)current;
			try {
				String superName2 = NdPromSrlGenericTypeContentUtil.convertToString(clsInfo.getSuperclassTypeContent());
				// A superclass name seen for the first time gets a node without a primary,
				// recorded in details so rebuildSrlBom can drop it if no definition appears.
				hierarchyNode = (ClassHierarchyNode)map.get(superName2);
				if (hierarchyNode == null) {
					hierarchyNode = new ClassHierarchyNode();
					map.put(superName2, hierarchyNode);
					details.put(superName2, hierarchyNode);
				}
				hierarchyNode.addSubclass(delegate);
			} catch (NdRomException e) {
				reportError(e);
			}
		}
	}

	/**
	 * Uses the item's display path for messages, or its location text when the path cannot be
	 * computed.
	 */
	private String getDisplayPathOf(DelegatingBomClass entry) {
		NdPromItem item = entry.findItem();
		String entityDisplayPathMsg;
		try {
			entityDisplayPathMsg = NdPromProjectUtil.getDisplayPath(item);
		} catch (NdRomException e) {
			entityDisplayPathMsg = item.getLocation().toString();
		}
		
		return entityDisplayPathMsg;
	}

	private void reportInvalidSuperType(String errorMsg) {
		NdPromProjectErrorEvent warnEvent = new NdPromProjectErrorEvent(
				project, 0,
				new NdRomException(errorMsg));
		project.sendProjectErrorEvent(warnEvent);
	}

	/**
	 * Resolves one node after its superclasses and registers its primary in the SRL provider. A
	 * visited node whose class still has no implementation type is part of an inheritance cycle.
	 * It is reset to "object", registered as a parentless class, and an inheritance exception is
	 * thrown. Enumerations, "object" and empty descriptions have no parent; "Object" gets the Java
	 * object type as parent. A named superclass resolves through its SRL node if one exists,
	 * otherwise through getBomClass across all BOMs. An unknown superclass is still registered,
	 * without a parent, before the error is thrown.
	 */
	private void resolveClassHierarchy(ClassHierarchyNode root, NdHashMap nodes, NdPromSrlBom project) throws NdRomException {
		BomClassBase realClass = root.getPrimary();

		BomClass2 currentClass;
		// Implementation type is set only at the end of resolution, so a null type on a visited
		// node means the walk came back to a class still being resolved.
		if (root.isVisited()) {
			if (realClass.getImplementationClass() == null) {
				currentClass = (BomClass2)realClass;
				String oldDescription = currentClass.getDescription();
				currentClass.setDescription("object");
				currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
						.createInstance(currentClass.getName(),
								"a class", null));
				throw new NdPromSrlClassInheritanceException((NdPromSrlClassContent)realClass.getAssociatedContent(), oldDescription, currentClass);
			}
			
			return;
		}
		
		root.markVisited();

		if (realClass instanceof NdPromEnumeration) {
			BomEnumeration2 enumClass = (BomEnumeration2)realClass;
			enumClass.setImplementationType(NdAdvisorInternalTypeDescriptor
					.createInstance(enumClass.getName(),
							"an enumeration", null));
			registerClass(project, realClass, root.getSubclasses());

			return;
		}

		currentClass = (BomClass2)realClass;
		String superName = currentClass.getDescription();
		// A blank superclass description is normalised to "object" and written back.
		if (superName.trim().length() == 0) {
			superName = "object";
			currentClass.setDescription(superName);
		}
				
		if (superName.equals("object")) {
			currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
					.createInstance(currentClass.getName(),
					"a class", null));
			registerClass(project, realClass, root.getSubclasses());

			return;
		} else if (superName.equals("Object")) {
			currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
					.createInstance(currentClass.getName(),
					"a class", NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT));
			registerClass(project, realClass, root.getSubclasses());
			
			return;
		}
		
		// A compound superclass text, split by the type parser into several names, has each named
		// part resolved first. Errors there are reported rather than thrown, so the class itself
		// can still resolve.
		String[] superNames = typeNameParser.splitTypeNames(superName);
		boolean defaultParent = (superNames.length == 1
				&& superNames[0].equals(superName));
		if (!defaultParent) {
			for (int i = 0; i < superNames.length; i++) {
				ClassHierarchyNode superNode = (ClassHierarchyNode)nodes
						.get(superNames[i]);
				
				if (superNode != null) {
					try {
						resolveClassHierarchy(superNode, nodes, project);
					} catch (NdPromSrlClassInheritanceException srlError) {
						reportError(srlError);
					}
				}
			}
		}		
		
		NdExternalTypeDescriptor parent = null;
		// The whole superclass text is looked up as a node key; for a single plain name this is
		// the same node resolved just before.
		ClassHierarchyNode superNode = (ClassHierarchyNode)nodes.get(superName);
		if (superNode != null) {
			boolean invalidated = false;
			try {
				if (defaultParent) {
					resolveClassHierarchy(superNode, nodes, project);
				}
			} catch (NdPromSrlClassInheritanceException e) {
				// The error gathers every subclass it passes through. invalidated is true while
				// the error still carries a class wrapper. The wrapper is cleared when the error
				// reaches the class it was raised for, so classes outside the cycle keep their
				// superclass.
				e.addSubclass((NdPromSrlClassContentImpl)realClass.getAssociatedContent());
				invalidated = e.hasExternalClassWrapper();
				if (currentClass == e.getExternalClassWrapper()) {
					e.clearExternalClassWrapper();
				}
				throw e;
			} finally {
				// Runs even while the error propagates, so every class on the path is registered:
				// linked to its superclass when valid, or reset to "object" with no parent when
				// invalidated.
				if (!invalidated) {
					BomClass2 superClass = (BomClass2)superNode.getPrimary();
					currentClass.setSuperclass(superClass);
					parent = superClass.getImplementationClass();
				} else {
					currentClass.setDescription("object");
				}
				currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
						.createInstance(currentClass.getName(),
								"a class", parent));
				registerClass(project, realClass, root.getSubclasses());
			}

		} else {
			// No SRL node: the superclass may be an external class, and this lookup does not start
			// a nested merge because the merging flag is set.
			NdPromClass superClass = getBomClass(superName);
			
			if (superClass != null) {
				currentClass.setSuperclass(superClass);
				parent = superClass.getImplementationClass();
				currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
						.createInstance(currentClass.getName(),
								"a class", parent));
				registerClass(project, realClass, root.getSubclasses());
			} else {
				// unknown superclass: register without a parent and report it
				currentClass.setImplementationType(NdAdvisorInternalTypeDescriptor
						.createInstance(currentClass.getName(),
								"a class", null));
				registerClass(project, realClass, root.getSubclasses());

				NdPromSrlClassContent errorSource = (NdPromSrlClassContent)realClass
							.getAssociatedContent();
				
				throw new NdPromSrlClassInheritanceException(errorSource, superName);
			}
		}
	}

	/**
	 * Registers a class in the SRL provider with its indexed subclasses, ignoring blank names. A
	 * name any merged BOM already resolves, including a class registered earlier in this build,
	 * raises an "already present" error instead.
	 */
	private void registerClass(NdPromSrlBom project, NdPromClass cls,
			BomClassBase[] subclasses) throws NdRomException {
		String clsName = cls.getName();
		if (clsName == null || clsName.trim().length() == 0) {
			return;
		}
		
		NdPromClass old = getBomClass(clsName);
		if (old != null) {
			throw new NdRomException(NdStrings.formatOne(
					"ExternalClassAlreadyPresent", clsName));
		}
		project.registerClass(cls, subclasses);
	}

	/**
	 * Hands out the registry itself, so callers see later changes; it is null before the first
	 * merge or after the registry is discarded.
	 */
	public NdExternalClassProviderProvider getClassProviderProvider() {
		project.acquireLock();
		try {
			return providerRegistry;
		} finally {
			project.releaseLock();
		}
	}

	public NdClassLoadingContext getClassLoadingContext() {
		project.acquireLock();
		try {
			return providerRegistry != null ? 
					providerRegistry.getClassLoadingContext() : null;
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Merges first, then returns the loaded section resources in the map's enumeration order, one
	 * per section that produced a resource.
	 */
	public NdClassProviderResource[] getClassProviderResources() {
		mergeProjectBoms(false);
		
		NdClassProviderResource[] resources = new NdClassProviderResource[sectionResources.size()];
		Enumeration sections = sectionResources.elements();
		
		for (int i = 0; i < resources.length; i++) {
			resources[i] = (NdClassProviderResource)sections.nextElement();
		}
		
		return resources;
	}

	public void onPromObjectEvent(NdPromObjectEvent event) {
		project.acquireLock();
		try {
			handlePromEvent(event);
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Reacts only to event IDs 2 and 4 and only after a registry exists. Group content first
	 * evicts the cached filter decision for its template, then forwards each group item content.
	 * Other objects are forwarded directly.
	 */
	private void handlePromEvent(NdPromObjectEvent event) {
		if (providerRegistry == null) {
			return;
		}

		String field = event.getField();
		Object obj = event.getPromObject();

		switch (event.getID()) {
		case 2:
		case 4:
			// The containing item's template reference is the key BomItemFilter caches under, so a
			// changed group makes the next extraction re-examine that template.
			if (obj instanceof NdPromGroupContent) {
				NdPromItem containingItem = ((NdPromGroupContent)obj)
						.getContainingItem();
				if (containingItem != null) {
					NdPromItemContent itemContent = null;
					try {
						itemContent = containingItem.getItemContent();
					} catch (NdRomException e) {
						// just don't handle
					}

					NdReference itemReference = null;
					if (itemContent instanceof NdPromTemplate) {
						itemReference = ((NdPromTemplate)itemContent).getReference();
					} else if (itemContent instanceof NdPromInstance) {
						itemReference = ((NdPromInstance)itemContent).getTemplateElementReference(); 
					}

					if (itemReference != null) {
						itemFilter.removeCached(itemReference);
					}
				}

				NdPromGroupItemContent[] content = ((NdPromGroupContent)obj)
						.getGroupItemContents();
				for (int i = 0; i < content.length; i++) {
					handleContentChange(content[i], field);
				}
			} else {
				handleContentChange(obj, field);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * SRL contents request an SRL-only reload. External BOM contents mark their provider class
	 * changed, unless the event names only the "name" or "comment" field; a null field counts as a
	 * full change. All other objects are ignored.
	 */
	private void handleContentChange(Object content, String field) {
		if (content instanceof NdPromSrlBomContent
				|| content instanceof NdPromSrlClassContent
				|| content instanceof NdPromSrlEnumerationContent) {
			invalidateSrlCaches();
		} else if (content instanceof NdPromExternalBomContent) {
			if (field == null || (!field.equals("name") && !field.equals("comment"))) {
				try {
					registerExternalContent(content);
				} catch (NdRomException e) {
					reportError(e);
				}
			}
		}
	}

	/**
	 * Removed items are processed at once, because they can no longer be looked up by location
	 * later.
	 */
	public void entryRemoved(NdRomEntryRemovedEvent event) {
		project.acquireLock();
		try {
			if (providerRegistry == null) {
				return;
			}
			
			NdRomEntry removedEntry = event.getRemovedEntry();
			
			if (removedEntry instanceof NdPromItem) {
				providerRegistry.processChangedItem((NdPromItem)removedEntry);
			}
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Added items are only queued by location; needsMerge or hasPendingReload resolve and process
	 * them on the next merge check.
	 */
	public void entryAdded(NdRomEntryAddedEvent event) {
		project.acquireLock();
		try {
			if (providerRegistry == null) {
				return;
			}
			
			if (event.isEntryAnItem() && event.getEntryLocation() != null) {
				changedLocations.addElement(event.getEntryLocation());
			}
		} finally {
			project.releaseLock();
		}
	}
	
	/**
	 * Returns the queued locations and empties the queue, so each location is processed at most
	 * once.
	 */
	private NdLocation[] takeChangedLocations() {
		project.acquireLock();
		try {
			NdLocation[] dt = new NdLocation[changedLocations.size()];
			changedLocations.copyInto(dt);
			changedLocations.setSize(0);
			
			return dt;
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Directory and item updates are not handled through this listener; content changes arrive as
	 * object events instead.
	 */
	public void directoryUpdated(NdRomDirectoryUpdatedEvent event) {
	}

	public void itemUpdated(NdRomItemUpdatedEvent event) {
	}

	private void registerExternalContent(Object content) throws NdRomException {
		if (providerRegistry != null) {
			providerRegistry.markContentChanged((NdPromExternalBomContent)content);
		}
	}

	/**
	 * Drops the cached assembly source and marks the Java provider class changed, so the next
	 * merge reloads the section for that class with new assembly data.
	 */
	public void assemblyInfoModified(NdTemplate template) {
		project.acquireLock();
		try {
			dotNetSource = null;
			providerRegistry.markClassChanged(javaProviderClass);
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Only sets the reload flag; the SRL BOM is rebuilt on the next merge.
	 */
	void invalidateSrlCaches() {
		project.acquireLock();
		try {
			if (providerRegistry != null) {
				providerRegistry.requestReload();
			}
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * Scans a sub-project's BOM contents under the project lock and marks the affected sections,
	 * so the next merge reloads them.
	 */
	public void processSubProjectBoms(NdPromProject subProject) {
		project.acquireLock();
		try {
			processSubProject(subProject);
		} finally {
			project.releaseLock();
		}
	}
	
	/**
	 * Extracts the given scope with a fresh item filter, so cached decisions are not shared.
	 * Contents of type 24 are skipped. An "srl" section requests an SRL reload, and any other
	 * section marks its provider tag class changed. A content of sub type 26 discards the whole
	 * registry, so the next merge starts a full load. Extraction errors are reported, and the
	 * contents that could be extracted are still processed.
	 */
	private void processSubProject(NdPromProject subProject) {
		if (providerRegistry == null) {
			return;
		}

		NdPromDefaultEntityContentExtractor extractor = createExtractor(new BomItemFilter(schemaSupport));

		NdPromEntityContent[] allContents;
		try {
			allContents = extractor.extract(subProject);
		} catch (NdPromEntityContentExtractionException e) {
			allContents = e.getEntityContents();
			reportError(e);
		} catch (NdRomException e) {
			allContents = new NdPromEntityContent[0];
			reportError(e);
		}

		for (int i = 0; i < allContents.length; i++) {
			if (allContents[i].getSubType() == 26) {
				providerRegistry = null;
				return;
			} else if (allContents[i].getType() == 24) {
				continue;
			}
			
			String sectionName = NdPromProjectUtil.lookupEntityConfig(
					project, allContents[i]).getSectionName();
			
			if (sectionName != null) {
				if (sectionName.equals("srl")) {
					providerRegistry.requestReload();
				} else {
					Class clazz = NdContentSection.getClassProviderTagFromSectionName(sectionName);
					providerRegistry.markClassChanged(clazz);
				}
			}
		}
	}

	public void processDirectoryBoms(NdPromDirectory directory) {
		project.acquireLock();
		try {
			processDirectory(directory);
		} finally {
			project.releaseLock();
		}
	}
	
	/**
	 * Same scan as processSubProject, applied to one directory of this project.
	 */
	private void processDirectory(NdPromDirectory directory) {
		if (providerRegistry == null) {
			return;
		}

		NdPromDefaultEntityContentExtractor extractor = createExtractor(new BomItemFilter(schemaSupport));

		NdPromEntityContent[] allContents;
		try {
			allContents = extractor.extract(directory);
		} catch (NdPromEntityContentExtractionException e) {
			allContents = e.getEntityContents();
			reportError(e);
		} catch (NdRomException e) {
			allContents = new NdPromEntityContent[0];
			reportError(e);
		}

		for (int i = 0; i < allContents.length; i++) {
			if (allContents[i].getSubType() == 26) {
				providerRegistry = null;
				return;
			} else if (allContents[i].getType() == 24) {
				continue;
			}
			
			String sectionName = NdPromProjectUtil.lookupEntityConfig(
					project, allContents[i]).getSectionName();
			if (sectionName != null) {
				if (sectionName.equals("srl")) {
					providerRegistry.requestReload();
				} else {
					Class clazz = NdContentSection.getClassProviderTagFromSectionName(sectionName);
					providerRegistry.markClassChanged(clazz);
				}
			}
		}
	}
	
	/**
	 * Selects the contents whose entity configuration names the given section, skipping group
	 * contents and contents with no section.
	 */
	private NdPromEntityContent[] filterContentsBySection(
			NdPromEntityContent[] allContents, String sectionName) {
		Vector v = new Vector();
		
		for (int i = 0; i < allContents.length; i++) {
			NdPromEntityContent current = allContents[i];
			
			if (current instanceof NdPromGroupContent) {
				continue;
			}
			
			String entrySection = NdPromProjectUtil.lookupEntityConfig(project, current).getSectionName();
			if (entrySection != null && entrySection.equals(sectionName)) {
				v.addElement(current);
			}
		}
		
		NdPromEntityContent[] result = new NdPromEntityContent[v.size()];
		v.copyInto(result);
		
		return result;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so callers need not declare a
	 * checked exception.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Presents every merged BOM, plus an optional project BOM built by detachProvider, as one
	 * ExternalClassesBom. Most queries merge first, then search boms in order, and consult the
	 * project BOM last. Class-flag queries are answered by the BOM that owns the class's
	 * implementation, and false when no BOM owns it.
	 */
	private final class ProjectBomHolder implements ExternalClassesBom {

		private NdPromBom projectBom;
		private BomChangeListener listener;
		/**
		 * Tracks classes of another provider source between attachProvider and detachProvider.
		 */
		private final ClassRegistryProvider registry = new ClassRegistryProvider();
		
		/**
		 * Also installs the outer implementationMapper, so the mapper exists as soon as the holder
		 * is constructed.
		 */
		ProjectBomHolder() {
			implementationMapper = new BomClassMapper();
		}
		
		/**
		 * Maps an implementation to its BOM class through the merged model first, then through the
		 * detached project BOM; checked errors are rethrown as runtime exceptions.
		 */
		private final class BomClassMapper implements
				NdExternalClassImplementationMapper {
			public NdExternalClass getExternalClassForImplementation(
					NdExternalTypeDescriptor implClass) {
				try {
					NdExternalClass desc = getBomClass(implClass);
					if (desc == null) {
						NdPromBom localBom = projectBom;
						if (localBom != null) {
							try {
								desc = localBom.findExternalClassForImplementation(implClass);
							} catch (NdClassImportException e) {
								throw new NdRomRuntimeException(e);
							}
						}
					}
					return desc;
				} catch (NdRomException e) {
					throw new NdRomRuntimeException(e);
				}
			}
		}
		
		/**
		 * Sends the old classes as removed, then the new ones as added; empty arrays send no
		 * event.
		 */
		void notifyChange(NdPromClass[] oldClasses, NdPromClass[] newClasses) {
			BomChangeListener localL = listener;
			if (localL != null) {
				if (oldClasses.length > 0) {
					localL.classesRemoved(new ExternalClassEvent(this,
							1, oldClasses));
				}
				
				if (newClasses.length > 0) {
					localL.classesAdded(new ExternalClassEvent(this,
							0, newClasses));
				}
			}
		}

		boolean hasListener() {
			return listener != null;
		} 
		
		/**
		 * Listeners are chained, so adding and removing combine with any listeners already
		 * present.
		 */
		public synchronized void addListener(BomChangeListener listener) {
			this.listener = ChainedBomChangeListener.combine(this.listener, listener);
		}

		public synchronized void removeListener(BomChangeListener listener) {
			this.listener = ChainedBomChangeListener.remove(this.listener, listener);
		}
		
		/**
		 * Switches to following a live provider source. Listeners are told the detached project
		 * BOM's classes are removed, the registry starts mirroring the source's monitored
		 * providers, and the project BOM is dropped.
		 */
		public void attachProvider(NdExternalClassProviderProvider provider) {
			BomChangeListener localL = listener;
			NdPromBom localBom = projectBom;
			if (localL != null && localBom != null) {
				NdPromClass[] oldClasses = localBom.getClasses();
				localL.classesRemoved(new ExternalClassEvent(this,
						1, oldClasses));
			}
			
			registry.setProviderSource(provider);
			projectBom = null;
		}

		/**
		 * Stops mirroring and freezes the mirrored classes into a new project BOM, then announces
		 * its classes as added; attachProvider must have run first to give the registry a source.
		 */
		public void detachProvider(NdExternalClassProviderProvider provider) {
			registry.clearProviderSource();
			projectBom = new BomRegistry(NdPromBomSupport.this, registry);
			
			BomChangeListener localL = listener;
			if (localL != null) {
				NdPromClass[] newClasses = projectBom.getClasses();
				localL.classesAdded(new ExternalClassEvent(this,
						0, newClasses));
			}
		}

		/**
		 * Forces a full rebuild on the next merge when the last extraction skipped unauthorized
		 * entities; otherwise it does nothing.
		 */
		public void reload() {
			project.acquireLock();
			try {
				if (unauthorizedFound) {
					unauthorizedFound = false;
					providerRegistry.markAnyChanged();
					providerRegistry.requestReload();
				}
			} finally {
				project.releaseLock();
			}
		}
		
		/**
		 * Concatenates the classes of every merged BOM, then those of the project BOM. For
		 * example, BOMs with 3 and 4 classes plus a project BOM with 1 give 8 classes in that
		 * order. Only the SRL bom and project BOM counts above are used to size the result, with
		 * the project BOM last.
		 */
		NdPromClass[] collectProjectClasses() {
			int addCount = 0;
			if (boms != null) addCount += boms.length;
			
			NdPromBom localBom = projectBom;
			if (localBom != null) addCount++;

			NdPromClass[] result;
			if (addCount > 0) {
				NdPromClass[][] resultSets = new NdPromClass[addCount][];

				int total = 0;
				if (boms != null) {
					for (int i = 0; i < boms.length; i++) {
						resultSets[i] = boms[i].getClasses();
						total += resultSets[i].length;
					}
				}
				
				if (localBom != null) {
					resultSets[addCount - 1] = localBom.getClasses();
					total += resultSets[addCount - 1].length;
				}
				
				result = new NdPromClass[total];
				int offset = 0;
				for (int i = 0; i < addCount; i++) {
					System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
					offset += resultSets[i].length;
				}
			} else {
				result = EMPTY_BOM_CLASSES;
			}
			
			return result;
		}

		/**
		 * Returns the classes of the current SRL provider, or none when no SRL provider is
		 * registered.
		 */
		NdPromClass[] collectSrlClasses() {
			project.acquireLock();
			try {
				NdPromSrlBom srlBom = (NdPromSrlBom)providerRegistry.lookupClassProvider(
						srlBomClass == null ? (srlBomClass = 
				loadClass("com.quarilix.template.repository.objects.bom.NdPromSrlBom")) : srlBomClass);
				
				return srlBom != null ? srlBom.getClasses() : EMPTY_BOM_CLASSES;
			} finally {
				project.releaseLock();
			}
		}

		public NdPromClass[] getClasses() {
			mergeProjectBoms(false);

			return collectProjectClasses();
		}

		/**
		 * Same concatenation as collectProjectClasses, but for enumerations, after a merge that is
		 * expected to leave boms non-null.
		 */
		public NdPromEnumeration[] getEnumerations() {
			mergeProjectBoms(false);

			int addCount = boms.length;
			NdPromBom localBom = projectBom;
			if (localBom != null) addCount++;

			NdPromEnumeration[][] resultSets = new NdPromEnumeration[addCount][];

			int total = 0;
			for (int i = 0; i < boms.length; i++) {
				resultSets[i] = boms[i].getEnumerations();
				total += resultSets[i].length;
			}
			
			if (localBom != null) {
				resultSets[addCount - 1] = localBom.getEnumerations();
				total += resultSets[addCount - 1].length;
			}
			
			NdPromEnumeration[] result = new NdPromEnumeration[total];
			int offset = 0;
			for (int i = 0; i < addCount; i++) {
				System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
				offset += resultSets[i].length;
			}

			return result;
		}
		
		/**
		 * Finds the BOM owning a class by searching for its implementation descriptor, first in
		 * the merged BOMs in order, then in the project BOM; null when none has it.
		 */
		private NdPromBom findBomOf(NdExternalClass wrapper) {
			NdPromBom result = null;
			NdExternalTypeDescriptor ntd = wrapper.getImplementationClass();
			mergeProjectBoms(false);

			for (int i = 0; i < boms.length; i++) {
				try {
					NdExternalClass secondWrapper = boms[i].findExternalClassForImplementation(ntd);
					if (secondWrapper != null) {
						result = boms[i];
						break;
					}
				} catch (NdClassImportException e) {
					throw new NdRomRuntimeException(e);
				}
			}
			
			if (result == null) {
				NdPromBom localBom = projectBom;
				if (localBom != null) {
					try {
						NdExternalClass secondWrapper = localBom.findExternalClassForImplementation(ntd);
						if (secondWrapper != null) {
							result = localBom;
						}
					} catch (NdClassImportException e) {
						throw new NdRomRuntimeException(e);
					}
				}
			}
			
			return result;
		}

		public boolean isCollectionClass(NdPromClass desc) {
			NdPromBom clientBom = findBomOf(desc);
			
			return clientBom != null ? clientBom.isCollectionClass(desc) : false;
		}

		public boolean isEnumerableCollectionClass(NdPromClass desc) {
			NdPromBom clientBom = findBomOf(desc);
			
			return clientBom != null ? clientBom.isEnumerableCollectionClass(desc) : false;
		}

		/**
		 * Chains the class enumerations of every BOM and the project BOM without copying them.
		 */
		public Enumeration getExternalClasses() {
			mergeProjectBoms(false);

			int addCount = boms.length;
			NdPromBom localBom = projectBom;
			if (localBom != null) addCount++;

			Enumeration[] resultSets = new Enumeration[addCount];

			for (int i = 0; i < boms.length; i++) {
				resultSets[i] = boms[i].getExternalClasses();
			}

			if (localBom != null) {
				resultSets[addCount - 1] = localBom.getExternalClasses();
			}

			return new CompositeEnumeration(resultSets);
		}

		public int getNumExternalClasses() {
			mergeProjectBoms(false);

			int result = 0;
			for (int i = 0; i < boms.length; i++) {
				result += boms[i].getNumExternalClasses();
			}
			
			NdPromBom localBom = projectBom;
			if (localBom != null) {
				result += localBom.getNumExternalClasses();
			}

			return result;
		}

		/**
		 * Gathers subclasses from every BOM, project BOM last, into one array.
		 */
		public NdExternalClass[] getSubclasses(NdExternalClass cls) {
			mergeProjectBoms(false);

			int addCount = boms.length;
			NdPromBom localBom = projectBom;
			if (localBom != null) addCount++;

			NdExternalClass[][] resultSets = new NdExternalClass[addCount][];

			int total = 0;
			for (int i = 0; i < boms.length; i++) {
				resultSets[i] = boms[i].getSubclasses(cls);
				total += resultSets[i].length;
			}
			
			if (localBom != null) {
				resultSets[addCount - 1] = localBom.getSubclasses(cls);
				total += resultSets[addCount - 1].length;
			}
			
			NdExternalClass[] result = new NdExternalClass[total];
			int offset = 0;
			for (int i = 0; i < addCount; i++) {
				System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
				offset += resultSets[i].length;
			}

			return result;
		}

		public NdExternalClass[] getImplementingClasses(NdExternalClass cls) {
			mergeProjectBoms(false);

			int addCount = boms.length;
			NdPromBom localBom = projectBom;
			if (localBom != null) addCount++;

			NdExternalClass[][] resultSets = new NdExternalClass[addCount][];

			int total = 0;
			for (int i = 0; i < boms.length; i++) {
				resultSets[i] = boms[i].getImplementingClasses(cls);
				total += resultSets[i].length;
			}
			
			if (localBom != null) {
				resultSets[addCount - 1] = localBom.getImplementingClasses(cls);
				total += resultSets[addCount - 1].length;
			}
			
			NdExternalClass[] result = new NdExternalClass[total];
			int offset = 0;
			for (int i = 0; i < addCount; i++) {
				System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
				offset += resultSets[i].length;
			}

			return result;
		}

		public boolean isSupportClass(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isSupportClass(cls) : false;
		}

		public boolean isSystemClass(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isSystemClass(cls) : false;
		}

		public boolean isBuiltinClass(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isBuiltinClass(cls) : false;
		}

		public boolean isHiddenClass(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isHiddenClass(cls) : false;
		}

		public boolean isExpertClass(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isExpertClass(cls) : false;
		}

		/**
		 * First match by name wins, searching merged BOMs in order, then the project BOM.
		 */
		public NdExternalClass findExternalClass(String name)
				throws NdClassImportException {
			NdExternalClass result = null;			
			mergeProjectBoms(false);

			for (int i = 0; i < boms.length; i++) {
				result = boms[i].findExternalClass(name);
				if (result != null) {
					break;
				}
			}
			
			if (result == null) {
				NdPromBom localBom = projectBom;
				if (localBom != null) {
					result = localBom.findExternalClass(name);
				}
			}

			return result;
		}

		public NdExternalClass findExternalClassForImplementation(
				NdExternalTypeDescriptor implClass)
				throws NdClassImportException {
			NdExternalClass result = null;
			mergeProjectBoms(false);

			for (int i = 0; i < boms.length; i++) {
				result = boms[i].findExternalClassForImplementation(implClass);
				if (result != null) {
					break;
				}
			}
			
			if (result == null) {
				NdPromBom localBom = projectBom;
				if (localBom != null) {
					result = localBom.findExternalClassForImplementation(implClass);
				}
			}

			return result;
		}

		public boolean isExplicit(NdExternalClass cls) {
			NdPromBom clientBom = findBomOf(cls);
			
			return clientBom != null ? clientBom.isExplicit(cls) : false;
		}

		/**
		 * The mapper is passed through unchanged; the first BOM that can supply the collection
		 * class wins.
		 */
		public NdExternalClass findExternalCollectionClass(
				NdExternalClassImplementationMapper mapper,
				NdExternalCollectionTypeDescriptor collImpl)
				throws NdClassImportException {
			NdExternalClass result = null;
			mergeProjectBoms(false);
			
			for (int i = 0; i < boms.length; i++) {
				result = boms[i].findExternalCollectionClass(mapper, collImpl);
				if (result != null) {
					break;
				}
			}

			if (result == null) {
				NdPromBom localBom = projectBom;
				if (localBom != null) {
					result = localBom.findExternalCollectionClass(mapper, collImpl);
				}
			}

			return result;
		}

		/**
		 * Applies only to the merged BOMs; the project BOM is left as it is.
		 */
		public void removeAllExternalCollectionClasses() {
			mergeProjectBoms(false);
			for (int i = 0; i < boms.length; i++) {
				boms[i].removeAllExternalCollectionClasses();
			}
		}
	}

	/**
	 * Mirrors the classes of a provider source into one registry by listening to every monitored
	 * provider in it. Flag and hierarchy queries go back to the live providers, and name and
	 * implementation lookups use the mirrored registry.
	 */
	private final static class ClassRegistryProvider implements
			NdDesignExternalClassProvider, ExternalClassProviderChangeListener {

		private final ExternalClassRegistry registry = new ExternalClassRegistry();

		private NdExternalClassProviderProvider providerSource;

		ClassRegistryProvider() {
		}

		/**
		 * A duplicate class reported by a provider is rethrown as an unchecked exception from the
		 * listener.
		 */
		public void externalClassAdded(ExternalClassProviderChangeEvent event) {
			try {
				registry.addClass(event.getExternalClass(), NdPromBomSupport.LOCK);
			} catch (NdDuplicateExternalClassException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}

		public void externalClassRemoved(ExternalClassProviderChangeEvent event) {
			registry.removeClass(event.getExternalClass());
		}

		public void externalClassesCleared(ExternalClassProviderChangeEvent event) {
			registry.clear();
		}

		/**
		 * Clears the mirror and starts listening to the monitored providers of the new source.
		 * Only providers present at this moment are listened to.
		 */
		public void setProviderSource(NdExternalClassProviderProvider providers) {
			registry.clear();
			providerSource = providers;

			NdExternalClassProvider[] allProviders = providerSource
					.getClassProviders();
			for (int i = 0; i < allProviders.length; i++) {
				if (allProviders[i] instanceof NdMonitoredExternalClassProvider) {
					((NdMonitoredExternalClassProvider)allProviders[i])
							.addNdExternalClassProviderChangedListener(this);
				}
			}
		}

		/**
		 * Stops listening to the source's current providers but keeps providerSource and the
		 * mirrored classes; detachProvider then freezes them into a BOM.
		 */
		public void clearProviderSource() {
			NdExternalClassProvider[] allProviders = providerSource
					.getClassProviders();
			
			for (int i = 0; i < allProviders.length; i++) {
				if (allProviders[i] instanceof NdMonitoredExternalClassProvider) {
					((NdMonitoredExternalClassProvider)allProviders[i])
							.removeNdExternalClassProviderChangedListener(this);
				}
			}
		}

		public Enumeration getExternalClasses() {
			return registry.elements();
		}

		public int getNumExternalClasses() {
			return registry.size();
		}
		
		/**
		 * Answers only for classes the mirror knows, collecting the subclasses reported by each
		 * design provider of the source.
		 */
		public NdExternalClass[] getSubclasses(NdExternalClass extClass) {
			if (registry.lookup(extClass) != null) {
				NdExternalClassProvider[] allProviders = providerSource.getClassProviders();

				NdExternalClass[][] resultSets = new NdExternalClass[allProviders.length][];
				int total = 0;

				for (int i = 0; i < allProviders.length; i++) {
					if (allProviders[i] instanceof NdDesignExternalClassProvider) {
						NdDesignExternalClassProvider dcp = (NdDesignExternalClassProvider)allProviders[i];
						resultSets[i] = dcp.getSubclasses(extClass);
						total += resultSets[i].length;
					}
				}
	
				NdExternalClass[] result = new NdExternalClass[total];
				int offset = 0;
	
				for (int i = 0; i < allProviders.length; i++) {
					System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
					offset += resultSets[i].length;
				}
	
				return result;
			} else {
				return EMPTY_CLASSES;
			}
		}

		public NdExternalClass[] getImplementingClasses(
				NdExternalClass extClass) {
			if (registry.lookup(extClass) != null) {
				NdExternalClassProvider[] allProviders = providerSource.getClassProviders();

				NdExternalClass[][] resultSets = new NdExternalClass[allProviders.length][];
				int total = 0;

				for (int i = 0; i < allProviders.length; i++) {
					if (allProviders[i] instanceof NdDesignExternalClassProvider) {
						NdDesignExternalClassProvider dcp = (NdDesignExternalClassProvider)allProviders[i];
						resultSets[i] = dcp.getImplementingClasses(extClass);
						total += resultSets[i].length;
					}
				}
	
				NdExternalClass[] result = new NdExternalClass[total];
				int offset = 0;
	
				for (int i = 0; i < allProviders.length; i++) {
					System.arraycopy(resultSets[i], 0, result, offset, resultSets[i].length);
					offset += resultSets[i].length;
				}
	
				return result;
			} else {
				return EMPTY_CLASSES;
			}
		}

		/**
		 * Returns the first provider of the source that has a class for the same implementation,
		 * or null.
		 */
		private NdExternalClassProvider findProviderOf(NdExternalClass clientWrapper) {
			NdExternalClassProvider result = null;
			NdExternalClass secondWrapper;
			NdExternalTypeDescriptor ntd = clientWrapper.getImplementationClass();

			NdExternalClassProvider[] allProviders = providerSource.getClassProviders();
			
			for (int i = 0; i < allProviders.length; i++) {
				try {
					secondWrapper = allProviders[i].findExternalClassForImplementation(ntd);
					if (secondWrapper != null) {
						result = allProviders[i];
						break;
					}
				} catch (NdClassImportException e) {
					throw new NdRomRuntimeException(e);
				}
			}
			
			return result;
		}

		/**
		 * Flag queries delegate to the owning provider when it is a design provider, and are false
		 * otherwise.
		 */
		public boolean isSupportClass(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);
			
			return clientCP instanceof NdDesignExternalClassProvider ?
					((NdDesignExternalClassProvider)clientCP).isSupportClass(extClass) : false;
		}

		public boolean isSystemClass(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);
			
			return clientCP instanceof NdDesignExternalClassProvider ?
					((NdDesignExternalClassProvider)clientCP).isSystemClass(extClass) : false;
		}

		public boolean isBuiltinClass(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);
			
			return clientCP instanceof NdDesignExternalClassProvider ?
					((NdDesignExternalClassProvider)clientCP).isBuiltinClass(extClass) : false;
		}

		public boolean isHiddenClass(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);
			
			return clientCP instanceof NdDesignExternalClassProvider ?
					((NdDesignExternalClassProvider)clientCP).isHiddenClass(extClass) : false;
		}

		public boolean isExpertClass(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);
			
			return clientCP instanceof NdDesignExternalClassProvider ?
					((NdDesignExternalClassProvider)clientCP).isExpertClass(extClass) : false;
		}

		public NdExternalClass findExternalClass(String className) {
			return registry.findByName(className);
		}

		public NdExternalClass findExternalClassForImplementation(
				NdExternalTypeDescriptor implClass) {
			return registry.findByImplementation(implClass);
		}

		public boolean isExplicit(NdExternalClass extClass) {
			NdExternalClassProvider clientCP = findProviderOf(extClass);

			return clientCP != null ? clientCP.isExplicit(extClass) : false;
		}
	}

	/**
	 * One node per class name used while building the SRL BOM. It holds the primary definition
	 * (null for a superclass placeholder), its subclasses, any duplicate definitions, and the
	 * visited flag used by resolveClassHierarchy for ordering and cycle detection.
	 */
	private static class ClassHierarchyNode {
		private BomClassBase primary;
		private BomClassBase[] subclasses;
		private boolean visited;
		private BomClassBase[] implementations;
		
		ClassHierarchyNode() {
			visited = false;
		}

		ClassHierarchyNode(BomClassBase primary) {
			this.primary = primary;
			visited = false;
		}
		
		void markVisited() {
			visited = true;
		}
		
		boolean isVisited() {
			return visited;
		}
	
		BomClassBase getPrimary() {
			return primary;
		}

		void setPrimary(BomClassBase primary) {
			this.primary = primary;
		}
		
		/**
		 * Grows by one slot per added subclass, keeping insertion order; a null array means no
		 * subclasses.
		 */
		void addSubclass(BomClassBase cls) {
			if (subclasses == null) {
				subclasses = new BomClassBase[1];
			} else {
				BomClassBase[] classes = subclasses;
				subclasses = new BomClassBase[classes.length + 1];
				System.arraycopy(classes, 0, subclasses, 0, subclasses.length - 1);
			}
			
			subclasses[subclasses.length - 1] = cls;
		}
		
		BomClassBase[] getSubclasses() {
			return subclasses;
		}
		
		void addImplementation(BomClassBase cls) {
			if (implementations == null) {
				implementations = new BomClassBase[1];
			} else {
				BomClassBase[] classes = implementations;
				implementations = new BomClassBase[classes.length + 1];
				System.arraycopy(classes, 0, implementations, 0, implementations.length - 1);
			}
			
			implementations[implementations.length - 1] = cls;
		}
		
		BomClassBase[] getImplementations() {
			return implementations;
		}
	}

	/**
	 * Provider registry that also records what changed. Changed provider tag classes, reload
	 * requests and a catch-all flag decide how mergeBoms rebuilds. Collection providers that
	 * gained classes are tracked for getBomClass. Additions and removals take effect only while
	 * enabled, and they are mirrored into the owner's boms array.
	 */
	private static class TrackingClassProvider extends ProviderClassRegistry {
		/**
		 * Keys are provider tag classes; values are only presence markers.
		 */
		private NdHashMap changedClasses;
		private Vector changedCollectionProviders;
		private final NdPromBomSupport owner;
		/**
		 * False outside the merge windows, so provider changes made then are ignored entirely.
		 */
		private boolean enabled;
		private boolean reloadRequested;
		private boolean anyChanged;
		
		TrackingClassProvider(NdPromBomSupport owner,
				NdSetOperationEngineInfo engineInfo, NdClassLoadingContext clctx,
				NdProjectAttributes attbs) {
			super(engineInfo, clctx, attbs);
			
			this.owner = owner;
			changedClasses = new NdHashMap(11, 1.0f);
			anyChanged = false;
			enabled = false;
			reloadRequested = false;
			changedCollectionProviders = new Vector();
		}
		
		void setEnabled(boolean yesNo) {
			enabled = yesNo;
		}

		/**
		 * Registry and boms are updated together, keeping the owner's array in step with the
		 * provider list.
		 */
		public void addClassProvider(NdExternalClassProvider classProvider) {
			if (enabled) {
				super.addClassProvider(classProvider);
				owner.addBom(classProvider);
			}
		}

		/**
		 * A removed provider is also forgotten as a changed collection provider, so getBomClass
		 * never refreshes a stale wrapper.
		 */
		public void removeClassProvider(NdExternalClassProvider classProvider) {
			if (enabled) {
				int size = changedCollectionProviders.size();
				for (int i = 0; i < size; i++) {
					if (classProvider == changedCollectionProviders.elementAt(i)) {
						changedCollectionProviders.removeElementAt(i);
						break;
					}
				}
				
				owner.removeBom(classProvider);
				super.removeClassProvider(classProvider);
			}
		}

		/**
		 * Non-collection descriptors are wrapped directly. For a collection descriptor, each
		 * provider's class count is taken before and after wrapping, and any provider whose count
		 * changed is recorded once. For example, a provider going from 10 to 11 classes is added
		 * to the changed list. Every registered provider is cast to a design provider here.
		 */
		public NdExternalClass wrapClass(NdExternalTypeDescriptor clsImpl) throws NdClassImportException {
			if (!((Object) clsImpl instanceof NdExternalCollectionTypeDescriptor)) {
				return super.wrapClass(clsImpl);
			}

			// remember the providers that gained classes while wrapping a collection type
			Vector providers = getClassProvidersList();
			int size = providers.size();
			int[] sizes = new int[size];
			for (int i = 0; i < size; i++) {
				sizes[i] = ((NdDesignExternalClassProvider)providers.elementAt(i)).getNumExternalClasses();
			}

			NdExternalClass result = super.wrapClass(clsImpl);
			
			for (int i = 0; i < size; i++) {
				NdDesignExternalClassProvider prov = (NdDesignExternalClassProvider)providers.elementAt(i);
				if (prov.getNumExternalClasses() != sizes[i] && !changedCollectionProviders.contains(prov)) {
					changedCollectionProviders.addElement(prov);
				}
			}
			
			return result;
		}

		/**
		 * Returns a copy, so the caller can iterate while clearChangedCollectionProviders empties
		 * the list.
		 */
		NdExternalClassProvider[] getChangedProviders() {
			NdExternalClassProvider[] providers = new NdExternalClassProvider[
			                     changedCollectionProviders.size()];
			changedCollectionProviders.copyInto(providers);
			return providers;
		}
		
		void clearChangedCollectionProviders() {
			changedCollectionProviders.setSize(0);
		}

		/**
		 * Several marks of the same class collapse into one map key.
		 */
		void markClassChanged(Class classTag) {
			changedClasses.put(classTag, Boolean.TRUE);
		}
		
		void markContentChanged(NdPromExternalBomContent xbomItem) throws NdRomException {
			markClassChanged(xbomItem.getClassProviderResource().getClassProviderTag());
		}
		
		void requestReload() {
			reloadRequested = true;
		}
		
		void markAnyChanged() {
			anyChanged = true;
		}
		
		/**
		 * First processes queued added locations, then reports whether any change is recorded. The
		 * loop stops early once both the reload and catch-all flags are set, since the result is
		 * then true anyway.
		 */
		boolean needsMerge() {
			NdPromProject ext = owner.getPromProject();
			ext.acquireLock();
			
			try {
				NdLocation[] addedItems = owner.takeChangedLocations();
				// Locations taken here are gone from the owner's queue whether or not the loop
				// reaches them.
				for (int i = 0; i < addedItems.length
						&& (reloadRequested == false || anyChanged == false); i++) {
					
					processLocation(addedItems[i]);
				}
			} finally {
				ext.releaseLock();
			}
			
			return reloadRequested || changedClasses.size() != 0 || anyChanged;
		}
		
		/**
		 * Like needsMerge, but only the reload flag matters, so processing stops once it is set.
		 */
		boolean hasPendingReload() {
			NdPromProject ext = owner.getPromProject();
			ext.acquireLock();
			
			try {
				NdLocation[] addedItems = owner.takeChangedLocations();
				for (int i = 0; reloadRequested == false && i < addedItems.length; i++) {
					
					processLocation(addedItems[i]);
				}
			} finally {
				ext.releaseLock();
			}
			
			return reloadRequested;
		}
		
		boolean hasChanges() {
			return changedClasses.size() != 0 || anyChanged;
		}

		Class[] getChangedClasses() {
			Vector classes = new Vector();
			Enumeration keys = changedClasses.keys();
			while (keys.hasMoreElements()) {
				classes.addElement(keys.nextElement());
			}
			Class[] result = new Class[classes.size()];
			classes.copyInto(result);
			return result;
		}

		/**
		 * Replaces the map instead of clearing it, and clears both flags.
		 */
		void resetChanges() {
			changedClasses = new NdHashMap(11, 1.0f);
			reloadRequested = false;
			anyChanged = false;
		}
		
		/**
		 * Looks the location up as an entry again; a location that is no longer an item is
		 * ignored, and lookup errors are reported.
		 */
		private void processLocation(NdLocation addedItem) {
			try {
				NdPromEntry entry = owner.getPromProject().lookupEntryByAbsoluteLocation(addedItem);
				if (entry instanceof NdPromItem) {
					processChangedItem((NdPromItem)entry);
				}
			} catch (NdRomException e) {
				owner.reportError(e);
			}
		}
		
		/**
		 * Translates a changed item into change marks, only for content types 1 and 3. Types 18
		 * and 19 request an SRL reload. Type 24 requests one as well and marks the provider class
		 * of each external BOM member of the group. Type 31 with sub type 20 requests a reload,
		 * and any other type 31 marks its external BOM content's provider class. Other types
		 * change nothing.
		 */
		void processChangedItem(NdPromItem changedItem) {
			try {
				NdPromItemContent ipc = changedItem.getItemContent();
				int type = NdPromProjectUtil.getType(changedItem);
				int schType = NdPromProjectUtil.getSubType(changedItem);
				int contentType = NdPromProjectUtil.getContentType(changedItem);
				
				if (contentType == 1 || contentType == 3) {
					switch (type) {
					case 18:
					case 19:
						requestReload();
						break;
					// An instance item is resolved to its group; if it cannot be resolved, the
					// reload request stands, but no member classes are marked.
					case 24:
						requestReload();
						// some of the group members may be external
						NdPromGroup grp;
						if (ipc instanceof NdPromGroup) {
							grp = (NdPromGroup)ipc;
						} else {
							try {
								grp = (NdPromGroup)((NdPromInstance)ipc).getResolvedEntity();
							} catch (NdPromResolvedEntityException e) {
								break;
							}
						}
						NdPromGroupItem[] updateGroup = grp.getGroupItems();
						for (int i = 0; i < updateGroup.length; i++) {
							if (updateGroup[i] instanceof NdPromExternalBomContent) {
								markContentChanged((NdPromExternalBomContent)updateGroup[i]);
							}
						}
						
						break;
					case 31:
						if (schType == 20) {
							requestReload();
						} else {
							NdPromExternalBomContent updatedBC;
							if (ipc instanceof NdPromEntity) {
								updatedBC = (NdPromExternalBomContent)ipc;
							} else {
								updatedBC = (NdPromExternalBomContent)((NdPromInstance)ipc)
									.getResolvedEntity();
							}
							
							markContentChanged(updatedBC);
						}
						
						break;
					default:
						break;
					}
				}
			} catch (NdRomException e) {
				owner.reportError(e);
			}
		}
	}

	/**
	 * Reports whether a section contains any named content at all, stopping the traversal at the
	 * first one with a shared marker exception.
	 */
	private static class ClassSectionProbe extends NdDefaultContentVisitor {

		private static NdTemplateException stopSignal = new NdTemplateException();	
		
		ClassSectionProbe() {
		}
		
		/**
		 * Any other exception from the traversal also yields false.
		 */
		boolean probeSection(NdContentSection section) {
			try {
				section.accept(this);
			} catch (Exception e) {
				if (e == stopSignal) {
					return true;
				}
			}
			
			return false;
		}
		
		public void visit(NdNamedContent content) throws NdTemplateException {
			throw stopSignal;
		}
	}
	
	/**
	 * Reports whether a section, after the class and enumeration filter, contains class or
	 * enumeration content or any placeholder. Only the "then" branch of conditionals is visited,
	 * and all parts of loops and lists are visited. The first hit ends the traversal with a shared
	 * marker exception.
	 */
	private static class ClassReferenceVisitor extends NdDefaultContentVisitor {
		private static NdTemplateException stopSignal = new NdTemplateException();
		
		private Stack sectionStack;
		
		ClassReferenceVisitor() {
			setContentFilter(new ClassEnumerationContentFilter());
		}
		
		/**
		 * A null section gives false; the marker is compared by identity, and other template
		 * exceptions also give false.
		 */
		boolean containsClassSection(NdContentSection section) {
			try {
				if (section != null) {
					sectionStack = new Stack();
					sectionStack.push(section.getTemplate());
					section.accept(this);
				}
			} catch (NdTemplateException e) {
				if (e == stopSignal) {
					return true;
				}
			} finally {
				sectionStack = null;
			}
			
			return false;
		}
		
		public void visit(NdNamedContent content) throws NdTemplateException {
			String classesName = content.getName();
			if (classesName.equals("class") || classesName.equals("enumeration")) {
				throw stopSignal;
			}
			
			super.visit(content);
		}
		
		public void visit(NdForeach each) throws NdTemplateException {
			each.getPrefix().accept(this);
			each.getInfix().accept(this);
			each.getPostfix().accept(this);
			each.getBody().accept(this);
		}
		
		public void visit(NdIf ifNode) throws NdTemplateException {
			ifNode.getThen().accept(this);
		}
		
		public void visit(NdList each) throws NdTemplateException {
			each.getPrefix().accept(this);
			each.getInfix().accept(this);
			each.getPostfix().accept(this);
			NdContentContainer[] branches = each.getItems();
			for (int i = 0; i < branches.length; i++) {
				branches[i].accept(this);
			}
		}
		
		public void visit(NdPlaceholder value) throws NdTemplateException {
				throw stopSignal;
		}
	}
	/**
	 * Entity extractor that applies the class/enumeration content filter to "srl" sections when
	 * resolving instances, and skips storage directories of container instances.
	 */
	private static class SrlEntityContentExtractor extends NdPromDefaultEntityContentExtractor {
		
		private NdHashMap sectionFilters;
		
		SrlEntityContentExtractor(NdRomSchemaSupport schemaSupport, NdContentFilter filter) {
			super(schemaSupport, new ContainerItemExtractor(schemaSupport));
			sectionFilters = new NdHashMap(1, 1.0f);
			sectionFilters.put("srl", filter);
		}

		/**
		 * On a resolution failure, the instance's cached content is reset and the partial content
		 * is still extracted into allEntities, in the finally block, before the exception
		 * propagates. The caller thus receives both the error and whatever could be resolved.
		 */
		protected void extractInstance(NdPromInstance instance, Vector allEntities) throws NdRomException {
			NdPromEntityContent instanceContent = null;
			try {
				instanceContent = instance.getResolvedEntityContent(sectionFilters);
			} catch (NdPromResolvedEntityException e) {
				instance.resetEntityContent();
				instanceContent = e.getContent();
				throw e;
			} finally {
				if (instanceContent != null) {
					extractEntity(instanceContent, allEntities);
				}
			}
		}
	}
	
	/**
	 * Item extractor that does not descend into directories carrying a value for
	 * "containerInstanceStorageName".
	 */
	private static class ContainerItemExtractor extends NdPromDefaultItemExtractor {
		ContainerItemExtractor(NdRomSchemaSupport schemaSupport) {
			super(schemaSupport);
		}
		
		protected void extract(NdPromDirectory directory, Vector allItems)
				throws NdTemplateException, NdRomException,
				NdTemplateResolveException {
			NdRepositoryEntryAttribute[] findInstanceStorageName = directory.getEntryAttributes
					(new String[] { "containerInstanceStorageName" });
			if (findInstanceStorageName.length == 0 || findInstanceStorageName[0].getAttbValue() == null) {
				super.extract(directory, allItems);
			}
		}
	}
	
	/**
	 * Stateful filter keeping only class and enumeration content. Outside such content, a named
	 * container with another name yields no elements, and other containers keep their unnamed
	 * elements and their class or enumeration named elements. Inside a class or enumeration
	 * container, everything passes until finishedProcessing is called for that same container. For
	 * example, a section holding text, "class" and "rule" keeps the text and "class", and
	 * everything under "class".
	 */
	private static class ClassEnumerationContentFilter implements NdContentFilter {
		private NdContentContainer classContainer;
		private static final NdContentElement[] EMPTY_ELEMENTS = new NdContentElement[0];
		
		ClassEnumerationContentFilter() {
			classContainer = null;
		}
		
		/**
		 * While a class container is open, nested content passes through unfiltered.
		 */
		public NdContentElement[] filterElements(NdContentContainer container) {
			if (classContainer != null) {
				return container.getElements();
			}
			
			if (container instanceof NdNamedContent) {
				String name = ((NdNamedContent)container).getName();
				if (!name.equals("class") && !name.equals("enumeration")) {
					return EMPTY_ELEMENTS;
				}
				
				classContainer = container;
				return container.getElements();
			}
			
			int count = container.getElementCount();
			Vector v = new Vector(count);
	
			for (int i = 0; i < count; i++) {
				NdContentElement element = container.getElementAt(i);
				if (element.isNamedContent()) {
					String name = ((NdNamedContent)element).getName();
					if (name.equals("class") || name.equals("enumeration")) {
						v.addElement(element);
					}
				} else {
					v.addElement(element);
				}
			}
			
			NdContentElement[] result = new NdContentElement[v.size()];
			v.copyInto(result);
			
			return result;
		}

		/**
		 * Closes the open class container only when processing of that exact container ends.
		 */
		public void finishedProcessing(NdContentContainer container) {
			if (container == classContainer) {
				classContainer = null;
			}
		}
		
		/**
		 * The class itself identifies the filter, so all instances share one identifier.
		 */
		public Object getIdentifier() {
			return getClass();
		}		
	}
	
	/**
	 * Expands a template section with every valued placeholder that does not refer to a template
	 * replaced by empty text. Only "then" branches are expanded, and static placeholders are left
	 * alone. The resulting section reflects only structure and template references.
	 */
	private static class PlaceholderStripVisitor extends PlaceholderExpander {
		protected void expandValuedTemplate(NdValuedTemplate valuedTemplate,
				NdAbstractParameter parameter, NdPlaceholder placeholder) throws NdTemplateException {
			if (!valuedTemplate.valueIsTemplateReference()) {
				placeholder.getParent().replaceChild(placeholder, new NdText());
			}
		}
		
		public void visit(NdIf conditional) throws NdTemplateException {
			conditional.getThen().accept(this);
		}
		
		public void visit(NdStaticPlaceholder placeholder) throws NdTemplateException {
		}
	}
	
	/**
	 * Decides which items take part in BOM extraction, and caches per template reference whether a
	 * template contributes classes. useVisitor false turns off the SRL class check and excludes
	 * items of types 18 and 19.
	 */
	private class BomItemFilter implements NdPromItemFilter {
	
		private ClassReferenceVisitor visitor;
		private boolean useVisitor;
		private NdHashMap cache;
		private NdRomSchemaSupport schema;

		BomItemFilter(NdRomSchemaSupport schemaSupport) {
			this(schemaSupport, true);
		}
		
		BomItemFilter(NdRomSchemaSupport schemaSupport, boolean useVisitor) {
			schema = schemaSupport;
			cache = new NdHashMap(101, 1.0f);
			this.useVisitor = useVisitor;
			if (useVisitor) {
				visitor = new ClassReferenceVisitor();				
			}
		}
		
		void removeCached(NdReference reference) {
			cache.remove(reference);
		}
		
		/**
		 * Includes only items of content type 1 or 3. Types 18 and 19 follow useVisitor. Type 24
		 * is included outright with content type 1, and with content type 3 only when its template
		 * contributes classes. Type 31 is included unless its sub type is 27 and .NET support is
		 * disabled. Any error while examining a template excludes the item and is reported.
		 */
		public boolean isPromItemIncluded(NdPromItem item) {
			boolean include;
			int contentType = schema.getContentType(item);
	
			if (contentType == 1 || contentType == 3) {
				int itemType = schema.getType(item);
				switch (itemType) {
				case 18:
				case 19:
					include = useVisitor;
					break;
				case 24:
					if (contentType == 3) {
						// the result is cached per template reference
						try {
							include = isTemplateIncluded(item);
						} catch (NdRomException e) {
							include = false;
							reportError(e);
						} catch (Exception e) {
							include = false;
							reportError(new NdRomException(e));
						}
					} else {
						include = true;
					}
					
					break;
				case 31:
					boolean DotNETEnabled = NdDotNETLib.isDotNETSupportEnabled();
					include = schema.getSubType(item) == 27 ? DotNETEnabled : true;
					
					break;
				default:
					include = false;
					break;
				}
			} else {
				include = false;
			}
			
			return include;
		}
		
		/**
		 * The template reference comes from the item's "innovatorTemplateRef" attribute, or else
		 * from the instance's template element reference. The cached answer for that reference is
		 * used when present. Otherwise the template's "srl" section is stripped of plain
		 * placeholder values and searched for class content. If that finds nothing, any named
		 * content in any class provider section counts. The answer is cached until handlePromEvent
		 * evicts it.
		 */
		private boolean isTemplateIncluded(NdPromItem item) throws NdRomException,
				NdTemplateException, NdInvalidTemplateException {
			
			NdTemplateManager tmgr = item.getProject().getTemplateManager();
			NdReferenceFactory refFact = tmgr.getReferenceFactory();
	
			NdRepositoryEntryAttribute[] templateRef = item
					.getEntryAttributes(new String[] { "innovatorTemplateRef" });
			String templateLoc = templateRef.length == 0 ? null : templateRef[0]
					.getAttbValue();
			NdRepositoryItemReference templateReference;
			if (templateLoc != null) {
				templateReference = refFact
						.createRepositoryItemReference(templateLoc);
			} else {
				NdPromInstance promInstance = (NdPromInstance)item
						.getItemContent();
				
				templateReference = (NdRepositoryItemReference)promInstance
						.getTemplateElementReference();
			}
			
			Boolean result = (Boolean)cache.get(templateReference);
			if (result == null) {
				NdTemplate externalTemplate = templateReference
						.lookupTemplate(tmgr);
				
				boolean strippedReference = false;
				NdContentSection sourceSection = new PlaceholderStripVisitor()
						.expandSection(externalTemplate, "srl");
				// Without the visitor, or without an srl section, or without class content in it,
				// the broader probe of all class provider sections decides.
				if (!useVisitor || sourceSection == null || !visitor.containsClassSection(sourceSection)) {				
					// otherwise look for named content in any class provider section
					String[] refSections = NdContentSection
							.getClassProviderSectionNames();
					
					ClassSectionProbe probe = new ClassSectionProbe();
					for (int i = 0; i < refSections.length; i++) {
						NdContentSection refSection = externalTemplate
								.lookupContentSection(refSections[i]);
	
						if (refSection != null && probe.probeSection(refSection)) {
							strippedReference = true;
							break;
						}
					}
				} else {
					strippedReference = true;
				}
					
				result = strippedReference ? Boolean.TRUE : Boolean.FALSE;
				cache.put(templateReference, result);
			}
			
			return result.booleanValue();
		}
	}

	/**
	 * Checked exception used only as a carrier inside walkResolveErrors; the failure it holds is
	 * overwritten on each throw.
	 */
	private static class ResolveFailureException extends Exception {
		private Throwable failure;
		
		void setFailure(Throwable failure) {
			this.failure = failure;
		}
		
		Throwable getFailure() {
			return failure;
		}
	}
	
	/**
	 * String-based Java provider resource in reduced mode, whose only content is the imported
	 * assemblies; its written lines become the .NET source placed in front of jcp sources.
	 */
	private static final class DotNetAssemblyResource extends
			NdStringJavaClassProviderResource {

		public DotNetAssemblyResource() throws NdResourceException {
			setReduced(true);
		}
	
		public void setAssemblies(NdAssemblyReference[] assemblyInfos) {
			getAssemblyManager().setImportedAssemblies(assemblyInfos);
		}
	}

	/**
	 * Type resolver that can reach this BOM support instance through getBomSupport.
	 */
	private class BomTypeResolver extends BomTypeDescriptorResolver {
		NdPromBomSupport getBomSupport() {
			return NdPromBomSupport.this;
		}
	}
}
