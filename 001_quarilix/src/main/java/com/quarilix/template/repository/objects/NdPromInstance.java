package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentFilter;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdRecursiveLogicalValueException;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.ContentResolver;
import com.quarilix.template.repository.NdPromCompoundException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.events.NdRomDirectoryUpdatedEvent;
import com.quarilix.template.repository.events.NdRomEntryAddedEvent;
import com.quarilix.template.repository.events.NdRomEntryListener;
import com.quarilix.template.repository.events.NdRomEntryRemovedEvent;
import com.quarilix.template.repository.events.NdRomItemUpdatedEvent;
import com.quarilix.template.repository.objects.group.NdPromGroupContentImpl;
import com.quarilix.template.repository.properties.NdPromInstanceManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;
import com.quarilix.template.repository.provider.NdPromEntryInformationValueProvider;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;

import java.util.Vector;

/**
 * Class to hold Prometheus templated instantiations.
 */
public class NdPromInstance extends NdInstantiation
	implements NdPromItemStorageContent, NdPromItemContent, NdPromInstanceManagementPropertiesHolder, NdRomEntryListener,
			NdInstantiationModelListener, NdInnovatorConstants, NdRomSchemaConstants, NdRomManagementPropertiesConstants,
			NdIPromInstance
{
	/**
	 * Disable all system template auto corrections.
	 */
	private static final boolean disableAutoCorrections = NdSystemProperties.getBooleanSystemProperty("nd.disableSystemTemplatesAutoCorrections");

	private NdPromEntityContent entityContent;
	private NdRomException resolveError;
	private boolean entityContentValid;
	private boolean resolvedWithFilter;

	private boolean inSourceSync = false;		// are we handling a source synchronize
	private NdPromItem item;
	private NdPromProject project;
	private NdInstantiation managementInstance;
	private NdHashMap sectionIdentifiers;

	private Vector pendingUpdatedLocations;

	/**
	 * Constructor.
	 *
	 * @param project prometheus project this instance resides in
	 * @param id id name for this instance
	 * @param templateReference reference to the template this is instantiated from
	 */
	public NdPromInstance(NdPromProject project, String id, NdRepositoryItemReference templateReference)
	{
		super(id, templateReference);

		this.project = project;
		entityContentValid = false;
		resolvedWithFilter = false;

		pendingUpdatedLocations = new Vector();

		resetSectionIdentifiers();
	}

	/**
	 * initialize the map of section identifiers used for resolving content
	 */
	private void resetSectionIdentifiers()
	{
		sectionIdentifiers = new NdHashMap(11, 1.0F);
	}


	/**
	 * Determine what kind of prometheus instance this is.
	 * @return the item's type or 0 on error
	 */
	public int getType()
	{
		int type;

		try
		{
			NdTemplateElement element = getTemplateElement();

			// Order: the template element's own type, then the bound item, then the template. Only
			// NdTemplateException is mapped to 0; the final cast to NdPromTemplate is not guarded.
			if (element instanceof NdPromTemplate)
			{
				type = ((NdPromTemplate)element).getType();
			}
			else
			{
				if (item != null)
					type = NdPromProjectUtil.getType(item);
				else
					type = ((NdPromTemplate)getTemplate()).getType();
			}
		}
		catch (NdTemplateException e)
		{
			type = 0;
		}

		return type;
	}

	/**
	 * Determine what kind of prometheus instance this is.
	 * @return the item's sub type or 0 on error
	 */
	public int getSubType()
	{
		int type;

		try
		{
			NdTemplateElement element = getTemplateElement();

			// Same lookup order as getType.
			if (element instanceof NdPromTemplate)
			{
				type = ((NdPromTemplate)element).getSubType();
			}
			else
			{
				if (item != null)
					type = NdPromProjectUtil.getSubType(item);
				else
					type = ((NdPromTemplate)getTemplate()).getSubType();
			}
		}
		catch (NdTemplateException e)
		{
			type = 0;
		}

		return type;
	}

	/**
	 * Internal method to link an item to its project.
	 *
	 * @param project Project to bind item to
	 */
	public void setProject(NdPromProject project)
	{
		this.project = project;
	}

	/**
	 * Get the project to which this item is bound.
	 *
	 * @return project this instance is attached to
	 */
	public NdPromProject getProject()
	{
		return project;
	}

	/**
	 * Post load initialization.
	 *
	 * @exception NdInstantiationException an error occured
	 */
	protected void postLoadInit() throws NdInstantiationException
	{
		super.postLoadInit();
		// Registers after the superclass init so this instance gets its own value and structure
		// events, which invalidate resolved content.
		addListener(this);
	}

	/**
	 * CORRECTS BAD DATA IN THE REPOSITORY THAT THE SYSTEM WILL TRIP UP WHILE TRYING TO PROCESS
	 * !!!!!!!!!!!!!!! FOR INTERNAL USE ONLY !!!!!!!!!!!!!!!!!
	 */
	protected boolean applyAutomaticFixes()
	{
		// Pending source reloads go first, so fixes are computed against current sources.
		processPendingUpdates();
		boolean modified = super.applyAutomaticFixes();
		// The property only disables the filtered fixes below; the superclass fixes above still
		// apply.
		if (disableAutoCorrections)
			return modified;

		try
		{
			NdInstantiationFix fixes[] = NdInstantiationFixer.findNeededFixesInInstantiation(this);
			// Only fixes matching one of the checks below are applied; all others found are
			// dropped.
			if (fixes.length > 0)
			{
				Vector v = new Vector();
				for (int i = 0; i < fixes.length; i++)
				{
					NdInstantiationFix fix = fixes[i];
					String path = fix.getPath();

					if (fix.getType() == 0
						&& path.indexOf("__ENTITY_PROPERTIES__VH__") != -1)
					{
						// bad value in the virtual property - valued helper?
						v.addElement(fix);
						continue;
					}
					if (path.indexOf("__ND_") != -1)
					{
						// bad element in the instantiation - name starts with __ND_
						v.addElement(fix);
						continue;
					}
					if (path.indexOf("editingInfo") != -1)
					{
						// bad element in the instantiation - editingInfo
						v.addElement(fix);
					}
					// check if in SYSTEM application
					int n = path.lastIndexOf('.');
					NdInstantiationElement element = null;
					if (n >= 0)
					{
						// lookup the element container
						element = lookup(path.substring(0, n));
					}
					else
					{
						element = this;		// use the root of this instantiation
					}
					if (element != null)
					{
						NdLocation loc =
							element.getTemplate().getRootTemplate().getRepositoryLocation();
						// Only the first component of the root template's repository location is
						// checked against "system".
						if ((loc != null) && (loc.getComponentLength() > 0) &&
							(loc.getComponent(0).equals("system")))
						{
							// element is in SYSTEM application
							v.addElement(fix);
							continue;
						}
					}
				}
				fixes = new NdInstantiationFix[v.size()];
				v.copyInto(fixes);
				if (fixes.length > 0)
				{
					// apply the fixes to the instantiation
					NdInstantiationFixer.applyFixes(this, fixes);
					modified = true;
				}
			}
		}
		catch (NdTemplateException e)
		{
			// do nothing
		}
		return modified;
	}

	/**
	 * Get the item element of the prometheus body.
	 *
	 * @return item this is item to which the instance exists in a Innovator program
	 */
	public NdPromItem getItem()
	{
		return item;
	}

	/**
	 * Set containing repository to hold this property instance.
	 * @param item item to set
	 */
	public void setItem(NdPromItem item)
	{
		this.item = item;
	}

	/**
	 * Reset the resolved entity content for this instantiation.
	 */
	public void resetEntityContent()
	{
		// Unlike invalidateResolvedContent, this also clears the filtered flag, fires no event,
		// leaves the template manager caches alone and does not detach a listening content object.
		this.entityContent = null;
		this.entityContentValid = false;
		this.resolvedWithFilter = false;
		this.resolveError = null;
	}

	/**
	 * Get the resolved entity content for this instantiation.
	 * This call will throw an exception if there were errors while
	 * resolving the content.
	 *
	 * @return the entity or null
	 * @exception NdRomException error occured
	 */
	public NdPromEntity getResolvedEntity() throws NdRomException
	{
		return getResolvedEntity(true);
	}

	/**
	 * Get the resolved entity content for this instantiation.
	 * This call will throw an exception if there were errors while
	 * resolving the content.
	 *
	 * @param resolve do content resolve if necessary
	 * @return the entity or null
	 * @exception NdRomException error occured
	 */
	public NdPromEntity getResolvedEntity(boolean resolve) throws NdRomException
	{
		NdPromEntity entity = null;
		NdPromEntityContent content = getResolvedEntityContent(resolve);
		if (content instanceof NdPromEntity)
			entity = (NdPromEntity)content;
		return entity;
	}

	/**
	 * Get the resolved entity content for this instantiation.
	 * This call will throw an exception if there were errors while
	 * resolving the content.
	 *
	 * @return content
	 * @exception NdRomException error occured
	 */
	public NdPromEntityContent getResolvedEntityContent() throws NdRomException
	{
		return getResolvedEntityContent(true);
	}

	/**
	 * Get the resolved entity content for this instantiation.
	 * This call will throw an exception if there were errors while
	 * resolving the content.
	 *
	 * @param resolve resolve if not already resolved
	 * @return content
	 * @exception NdRomException error occured
	 */
	public NdPromEntityContent getResolvedEntityContent(boolean resolve) throws NdRomException
	{
		// Entity content work is serialized on the project lock; the finally releases it even when
		// the resolve throws.
		project.acquireLock();	// lock this thread for serial entity content work
		try
		{
			return resolveContent(null, resolve);
		}
		finally
		{
			project.releaseLock();	// unlock this thread after entity content work complete
		}
	}

	/**
	 * Get the resolved entity content for this instantiation and save the section's
	 * content in the passed in hash map so it can be used after this call. This is for an
	 * edit session. As long as the input hash map is used, the content (and the section
	 * content) that is returned will be valid. This allows the text section to be
	 * modified to the latest version of itself as it is being messed with.
	 *
	 * @param map hash map to save partial content in, can be null
	 * @return content
	 * @exception NdRomException error occured
	 */
	public NdPromEntityContent getResolvedEntityContent(
		NdHashMap map) throws NdRomException
	{
		// A null map makes this the same as an unfiltered resolve with resolve true.
		project.acquireLock();	// lock this thread for serial entity content work
		try
		{
			return resolveContent(map, true);
		}
		finally
		{
			project.releaseLock();	// unlock this thread after entity content work complete
		}
	}


	/**
	 * Get the resolved entity content for this instantiation. Use an optional hash map
	 * of already resolved content sections to use and hold returned content.
	 *
	 * @param map a hash map of already, but possibly not committed, resolved content sections
	 * @param resolve resolve if not already resolved
	 * @return content
	 * @exception NdRomException error occured
	 */
	private NdPromEntityContent resolveContent(
		NdHashMap map, boolean resolve) throws NdRomException
	{
		// Cache rule: resolvedWithFilter is true when the cached content came from a resolve given
		// a section map, and false when it came from an unfiltered resolve (map null). A null map
		// may reuse only unfiltered content; a non-null map may reuse either kind, but filtered
		// content only if every section's filter identifier still matches.
		boolean resolveFlag = (map == null);
		boolean newResolveNeeded = true;

		if (entityContentValid)
		{
			// A call without a map after a filtered resolve must resolve again, because filtered
			// content is not the full content.
			if (resolveFlag && !resolvedWithFilter)
			{
				// we are valid and in an real resolve - are globally resolved
				newResolveNeeded = false;
			}
			else if (!resolveFlag)
			{
				// is the map we are being passed the same map?
				if (resolvedWithFilter)
				{
					newResolveNeeded = false;
					String sectionNames[] = NdContentSection.getResourceProviderSectionNames();
					for (int i=0; i<sectionNames.length; i++)
					{
						// any section that does not have the same id - a resolve is needed
						NdContentFilter filter = (NdContentFilter)map.get(sectionNames[i]);
						// Identifiers are compared by reference, not with equals(), so a distinct
						// but equal identifier object forces a new resolve. A missing filter
						// counts as a null identifier and matches only a section for which no
						// identifier was stored.
						if (((filter != null) ? filter.getIdentifier() : null) !=
								sectionIdentifiers.get(sectionNames[i]))
						{
							newResolveNeeded = true;
							break;
						}
					}
				}
				else
				{
					// in an UX only resolve - a previous real one is needed
					newResolveNeeded = false;
				}
			}

		}
		// With resolve false, cached content (or its cached error) is still returned, and null
		// comes back only when a resolve would be needed.
		if (newResolveNeeded && !resolve)
		{
			// we are not allowed to do a resolve
			return null;
		}

		if (!newResolveNeeded)
		{
			// we are resolved and no new resolve is needed
			if (resolveError != null)
				throw resolveError;
		}
		else
		{
			// a new resolve is needed
			resolveFlag = (map != null);
			boolean updateMap = !resolveFlag;

			// Clear the cache before resolving, so a failure part way through, including the
			// getEntityConfig error below, leaves it invalid and the next call tries again.
			entityContent = null;
			entityContentValid = false;
			resetSectionIdentifiers();

			Vector errors = new Vector();
			NdPromEntityContent content = null;
			NdPromEntityConfig entityConfig;
			try
			{
				entityConfig = ((NdPromTemplate)getTemplate()).getEntityConfig();
			}
			catch(NdTemplateException e)
			{
				throw new NdRomException(e);
			}

			// A null section name skips resolving; null content is then cached as valid, with no
			// error.
			String sectionName = entityConfig.getSectionName();
			if (sectionName != null)
			{
				if (sectionName.equals("*"))
				{
					Vector sections = new Vector();
					String sectionNames[] = NdContentSection.getResourceProviderSectionNames();
					for (int i=0; i<sectionNames.length; i++)
					{
						NdContentSection section = null;
						try
						{
							NdContentFilter filter = (map != null) ?
								(NdContentFilter)map.get(sectionNames[i]) : null;
							section = resolveContentSection(
								sectionNames[i], updateMap, true, filter, true);
							// Identifiers are stored only for sections resolved with a filter; the
							// check above compares against these on the next call with a map.
							if (filter != null)
								sectionIdentifiers.put(sectionNames[i], filter.getIdentifier());
						}
						catch(NdTemplateException e)
						{
							errors.addElement(e);
						}
						catch(NdTemplateResolveException e)
						{
							// accept possibility of error
							errors.addElement(e);
							// A resolve exception still carries a partial section, which is kept
							// in the group while the error is reported.
							section = e.getContentSection();
						}

						if (section != null)
							sections.addElement(section);
					}
					NdContentSection sections2[] = new NdContentSection[sections.size()];
					sections.copyInto(sections2);
					content = PromContentUtils.createGroupContent(sections2, project);
					((NdPromGroupContentImpl)content).setResolvingInstance(this);
				}
				else
				{
					try
					{
						NdContentSection section;
						try
						{
							NdContentFilter filter = (map != null) ?
								(NdContentFilter)map.get(sectionName) : null;
							section = resolveContentSection(
								sectionName, updateMap, true, filter, true);
						}
						catch(NdTemplateResolveException e)
						{
							// accept possibility of error
							errors.addElement(e);
							section = e.getContentSection();
						}

						content = PromContentUtils.resolveEntityContent(
							section, entityConfig);
					}
					catch(NdTemplateException e)
					{
						errors.addElement(e);
					}
				}
			}
			// Partial content is stored even when errors follow, and the thrown exception carries
			// it too.
			entityContent = content;
			resolvedWithFilter = resolveFlag;
			if (errors.size() != 0)
			{
				// there was a error - throw it
				boolean isInEdit = (getEditedElement() != null);
				NdPromResolvedEntityException rex = new NdPromResolvedEntityException(
					content, errors, isInEdit);
				// add an exception only if not "recoverable"
				if (!allExceptionsRecoverable(errors))
				{
					entityContentValid = true;
					resolveError = rex;
				}
				else
				{
					// recoverable exception - do not hold onto it
					resolveError = null;
				}

				throw rex;
			}
			// no error
			resolveError = null;
			entityContentValid = true;
		}
		return entityContent;
	}

	/**
	 * Are all the exceptions passed in "recoverable". This contains
	 * all exceptions tht we've had to identify since we don't have
	 * real error recovery yet.
	 *
	 * @param errors a vector of the collected exceptions
	 * @return true if all the exceptions are recoverable
	 */
	private boolean allExceptionsRecoverable(
		Vector errors)
	{
		// An empty vector gives true; the caller passes only non-empty vectors.
		boolean allRecoverable = true;

		int n = errors.size();
		for (int i = 0; i < n; i++)
		{
			Object error = errors.elementAt(i);
			if ((error instanceof NdCompoundException) &&
				isRecoverableCompound((NdCompoundException)error))
			{
				// recoverable compound exception
				continue;
			}
			else if ((error instanceof NdWrappedException) &&
				isRecoverableWrapped((NdWrappedException)error))
			{
				// recoverable wrapped exception
				continue;
			}
			// it is not a recoverable recursive exception
			allRecoverable = false;
			break;
		}

		return allRecoverable;
	}

	/**
	 * Is the exception passed in "recoverable". This contains
	 * all exceptions that we've had to identify since we don't have
	 * real error recovery yet.
	 *
	 * @param ex a possibly compound exception to examine
	 * @return true if the exception is recoverable
	 */
	private boolean isRecoverableCompound(NdCompoundException ex)
	{
		// A compound is recoverable only if every nested exception is recoverable, compound or
		// wrapped; any other exception type makes it unrecoverable. An empty compound counts as
		// recoverable.
		boolean isRecoverable = true;

		Exception exceptions[] = ex.getExceptions();
		for (int i = 0; i < exceptions.length; i++)
		{
			if (exceptions[i] instanceof NdCompoundException)
			{
				if (!isRecoverableCompound((NdCompoundException)exceptions[i]))
				{
					isRecoverable = false;
					break;
				}
			}
			else if (exceptions[i] instanceof NdWrappedException)
			{
				if (!isRecoverableWrapped((NdWrappedException)exceptions[i]))
				{
					isRecoverable = false;
					break;
				}
			}
			else
			{
				isRecoverable = false;
				break;
			}
		}
		return isRecoverable;
	}

	/**
	 * Is the exception passed in "recoverable". This contains
	 * all exceptions that we've had to identify since we don't have
	 * real error recovery yet.
	 *
	 * @param ex a possibly compound exception to examine
	 * @return true if the exception is recoverable
	 */
	private boolean isRecoverableWrapped(NdWrappedException ex)
	{
		// Example: a wrapped exception whose source is a compound holding only an
		// NdRecursiveResolveException is recoverable. A wrapped exception whose source is neither
		// compound nor wrapped is not.
		boolean isRecoverable = false;

		if ((ex instanceof NdRecursiveLogicalValueException) ||
			(ex instanceof NdRecursiveResolveException))
		{
			// Recursive exceptions are recoverable
			isRecoverable = true;
		}
		else
		{
			Throwable th = ex.getSourceThrowable();
			if (th instanceof NdCompoundException)
				isRecoverable = isRecoverableCompound((NdCompoundException)th);
			else if (th instanceof NdWrappedException)
				isRecoverable = isRecoverableWrapped((NdWrappedException)th);
		}

		return isRecoverable;
	}

	/**
	 * Handler called when this entity is added to a repository.
	 *
	 * @param ev repository event
	 */
	public void entryAdded(NdRomEntryAddedEvent ev)
	{
	}

	/**
	 * Handler called when this entity is remove from the repository.
	 *
	 * @param ev repository event
	 */
	public void entryRemoved(NdRomEntryRemovedEvent ev)
	{
	}

	/**
	 * Handler called when this nodes parents directory has been updated.
	 *
	 * @param ev repository event
	 */
	public void directoryUpdated(NdRomDirectoryUpdatedEvent ev)
	{
	}

	/**
	 * Handler called when this entity is updated (moved) in the repository.
	 *
	 * @param ev repository event
	 */
	public synchronized void itemUpdated(NdRomItemUpdatedEvent ev)
	{
		// remember all updated items
		pendingUpdatedLocations.addElement(ev.getUpdatedItem().getLocation());
	}


	/**
	 * Process pending updates - we are in a repository operation.
	 * We do not want to do this while we are in a repository event.
	 */
	private void processPendingUpdates()
	{
		// Guards against re-entry: loadPendingSources calls safeLookup, which calls back into this
		// method. Without the flag that path would recurse.
		if (!inSourceSync)			// are we not already doing this?
		{
			inSourceSync = true;	// note we are doing it
			try
			{
				loadPendingSources();
			}
			finally
			{
				inSourceSync = false;	// we are no longer doing it
			}
		}
	}

	/**
	 * Process pending updates that this instantiation must verify are done before
	 * any operations on the instantiation can go through.
	 */
	private void loadPendingSources()
	{
		Vector v;
		// The monitor is held while processing, so itemUpdated calls from other threads wait until
		// the queue has been handled and cleared.
		synchronized(this)
		{
			int n = pendingUpdatedLocations.size();
			if (n == 0)
				return;

			v = new Vector();
			// check the to see if any of the pending updates affect this item

			for (int i=0; i<n; i++)
			{
				NdLocation location = (NdLocation)pendingUpdatedLocations.elementAt(i);
				try
				{
					NdSourceInfo infos[] = NdSourceInfoCollector.collect(this);
					for (int j=0; j<infos.length; j++)
					{
						NdLocation templateLocation = infos[j].getRepositoryLocation();
						if (templateLocation == null)
							continue;	// not in repository
						// Relative template locations are resolved against the item's parent
						// directory, which needs a bound item. Any failure here is collected like
						// other errors instead of stopping the loop.
						if (!templateLocation.isAbsolute())
						{
							templateLocation = getItem().getParentDirectory().getLocation().
								appendExternalComponents(templateLocation.getComponents());
						}
						if (!templateLocation.equals(location))
							continue;	// unaffected by item change
						// source information in item changed, reload effected parts of the instantiation
						NdInstantiationElement element = safeLookup(infos[j].getPath());
						if (element != null)
							element.loadFromSource();
						// don't process multiple updates with the same location
						break;
					}
				}
				catch (Exception e) {
					v.addElement(e);
				}
			}
			// The queue is emptied even when some locations failed, so failed locations are not
			// retried.
			pendingUpdatedLocations.setSize(0);
		}
		// Errors are reported after the monitor is released, as one compound project error event.
		if (v.size() != 0)
		{
			Exception exceptions[] = new Exception[v.size()];
			v.copyInto(exceptions);
			project.sendProjectErrorEvent(
				new NdPromProjectErrorEvent(
					project, 0,
					new NdPromCompoundException(
						NdStrings.formatOne("ErrorsLoadingSource", getFullLocation()),
						exceptions)));
		}
	}

	/**
	 * Get the "first" resolving property instantiation.
	 * There may be more than one.
	 *
	 * @return the property to process or null if none are found
	 * @exception NdRomException exception occured
	 */
	public NdInstantiation getInstanceManagementProperties() throws NdRomException
	{
		if ((managementInstance == null))
		{
			// A null lookup result is not cached, so the lookup runs again on every call until a
			// sub instantiation with id "Instance" exists.
			managementInstance = lookupSubInstantiationById("Instance");
			if (managementInstance != null)
				managementInstance.addListener(this);
		}
		return managementInstance;
	}

	/**
	 * Set the prometheus management properties instantiation.
	 *
	 * @param inst the new instance to set or null
	 * @exception NdRomException exception occured
	 */
	public void setInstanceManagementProperties(NdInstantiation inst) throws NdRomException
	{
		// Setting the same instance is a no-op, which avoids a second listener registration and an
		// event with nothing changed.
		if (managementInstance == inst)
			return;

		NdInstantiation old;
		if (managementInstance != null)
		{
			// let go the old one
			managementInstance.removeListener(this);
			removeSubInstantiation(managementInstance);
		}
		old = managementInstance;
		managementInstance = inst;
		if (managementInstance != null)
		{
			// take the new one
			managementInstance.addListener(this);
			// The id is forced to "Instance" so getInstanceManagementProperties finds it later.
			managementInstance.setId("Instance");
			addSubInstantiation(managementInstance);
		}
		// Fired also when inst is null, meaning the properties were removed.
		fireManagementPropertiesChanged(old, null, null);
	}

	/**
	 * Fire a "management properties changed" event.
	 *
	 * @param oldInst the old instance that was replaced
	 * @param structureChangedEvent structured changed event or null
	 * @param valueChangedEvent value changed event or null
	 */
	private void fireManagementPropertiesChanged(
		NdInstantiation oldInst,
		NdStructureChangedEvent structureChangedEvent,
		NdValueChangedEvent valueChangedEvent)
	{
		NdPromItem item = getItem();
		// No event is fired while no item is bound, as for a clone, whose item is cleared. The
		// project comes from the item, not from this instance's field.
		if (item != null)
		{
			NdPromProject project = item.getProject();
			project.getEventManager().fireManagementPropertiesChangedEvent(
				new NdPromManagementPropertiesChangedEvent(
					this, oldInst, managementInstance,
					structureChangedEvent, valueChangedEvent));
		}
	}


	/**
	 * Shallow copy this object for runtime use.
	 *
	 * @return shallow copy of this instantiation
	 */
	public Object clone()
	{
		// Pending reloads run before copying, so the copy reflects current sources.
		processPendingUpdates();
		NdPromInstance o = (NdPromInstance)super.clone();
		// The copy starts with no cached resolve state and no item, so its first resolve is its
		// own.
		o.entityContent = null;
		o.resolveError = null;
		o.entityContentValid = false;
		o.resolvedWithFilter = false;
		o.item = null;
		o.pendingUpdatedLocations = new Vector();
		o.managementInstance = null;		// will cause regen of management properties instance.
		o.addListener(o);					// the copy listens to itself
		return o;
	}


	/**
	 * This instantiation has changed.
	 *
	 * @param event value changed event
	 */
	public void valueChanged(NdValueChangedEvent event)
	{
		NdInstantiation instance = ((NdInstantiationElement)event.getSource()).getInstantiation();
		// Events from this instance's own elements fire the change event before the resolved
		// content is invalidated. Events from the management instance fire only a management
		// event. Events from any other instantiation are ignored.
		if (instance == this)
		{
			// everything that changed everything
			project.getEventManager().firePromInstanceChanged(this, event);
			invalidateResolvedContent((NdPromInstance)instance);
		}
		else if (instance == managementInstance)
		{
			// a management property instance has changed
			fireManagementPropertiesChanged(managementInstance, null, event);
		}
	}

	/**
	 * This instantiation has structurally changed.
	 *
	 * @param event structure changed event
	 */
	public void structureChanged(NdStructureChangedEvent event)
	{
		NdInstantiation instance = ((NdInstantiationElement)event.getSource()).getInstantiation();
		if (instance == this)
		{
			// everything that changed everything
			project.getEventManager().firePromInstanceChanged(this, event);
			invalidateResolvedContent((NdPromInstance)instance);
		}
		else if (instance == managementInstance)
		{
			// a management property instance has changed
			fireManagementPropertiesChanged(managementInstance, event, null);
		}
	}

	/**
	 * This instantiation has changed due to its underlying template changing.
	 */
	protected void templateModified(NdTemplate template, Object origin)
	{
		// Unlinking makes the next link rebind template elements and reload changed value
		// providers and filter values.
		if (origin instanceof NdTemplateElement)
		{
			// a "in-template" element was modified (valued sub template, filter)
			// make sure we go through linking so that new ones get both bound and
			// any that have changed will have their new value provider
			// loaded.
			// This also causes filters to get new values.

			unlink();
		}
		// The template is expected to implement NdPromItemContent; the cast fails otherwise.
		invalidateResolvedContent((NdPromItemContent)template);
	}

	/**
	 * Invalidate any resolved content that we are holding.
	 *
	 * @param originator the originator of the invalidation
	 */
	private void invalidateResolvedContent(
		NdPromItemContent originator)
	{
		// resolvedWithFilter is kept; with entityContentValid false the next call resolves
		// regardless.
		resolveError = null;
		entityContentValid = false;

		NdTemplateManager templateManager = project.getTemplateManager();
		// Clears the template manager's provider values cache for every instance it manages, not
		// just this one, and drops this item's entry from the instantiated content cache, which is
		// keyed by item location.
		templateManager.resetProviderValuesCache();

		NdProviderValuesCache cache = templateManager.getInstantiatedContentCache();
		NdPromItem item = getItem();
		if (item != null)
		{
			cache.remove(item.getLocation());
		}

		if (entityContent != null)
		{
			// Content that listens to this instance is detached before it is dropped, so it stops
			// getting events.
			if (entityContent instanceof NdInstantiationModelListener)
			{
				removeListener((NdInstantiationModelListener)entityContent);
			}
			NdPromEntityContent old = entityContent;
			entityContent = null;
			// Fired only when there was content to drop, and it carries the old content.
			project.getEventManager().firePromResolvedContentModified(
				this, old, originator);
		}
	}


	/**
	 * This method is call to safely relink this instantiation if needed.
	 * This method ignores errors linking associated with the templated dependancies.
	 */
	public void relinkIfNeeded()
	{
		processPendingUpdates();
		// The manager is obtained before the try so error reporting can use its repository.
		NdTemplateManager mgr = getManager();
		try
		{
			super.relinkIfNeeded();
		}
		catch (Exception e)
		{
			// report the error as being down at the item level
			NdRepository rep = mgr.getRepository();
			NdPromItem item = getItem();
			NdLocation itemLoc = (item != null) ? item.getLocation() : null;
			// Naming falls back in order: item location, then instance name; template location,
			// then IDE name, then the reference text.
			String itemName = (itemLoc != null) ?
				TemplateLocationNames.describeLocation(itemLoc, rep) : getName();
			String templateName;
			NdTemplate template = (NdTemplate)getTemplateElement();
			if (template != null)
			{
				NdLocation loc = template.getRepositoryLocation();
				if (loc != null)
				{
					templateName = TemplateLocationNames.describeLocation(loc, rep);
				}
				else
				{
					templateName = template.getIdeName();
				}
			}
			else
			{
				templateName = getTemplateElementReference().toString();
			}
			project.sendProjectErrorEvent(
				new NdPromProjectErrorEvent(
					project, 0,
					new NdRomException(
						NdStrings.formatTwo("InstanceLinkFailed", itemName, templateName), e)));
		}
	}

	/**
	 * Clone this instance.  This method will return a StructuredInstance
	 * representing the contents of this instance.  This new object will not
	 * be linked to this instance, nor will any runtime information be copied
	 *  - only values and structure.  A deep clone of this object.
	 *
	 * <p>Methods like methods, getUnselectedValues, and getSelectedValues are NOT
	 * available in the returned object (null).</p>
	 *
	 * <p>Because the output of this type of instance is not tied to the intance,
	 * if changes are made to the output, they are not reflected
	 * in the original object.</p>
	 *
	 * @return NdStructuredInstance of this instance
	 */
	public NdStructuredInstance cloneAsInstance()
	{
		processPendingUpdates();
		return super.cloneAsInstance();
	}

	/**
	 * Determine any parent nodes there were affected by a childs change.
	 *
	 * @param child changed node
	 * @return array of parents to fire event to or null if autoCalc has been cleared
	 * @exception NdTemplateException exception occured
	 */
	public NdInstantiationElement[] determineDependantNodes(NdInstantiationElement child)
		throws NdTemplateException
	{
		processPendingUpdates();
		return super.determineDependantNodes(child);
	}

	/**
	 * Calls super edited element calculation but does any pending source updates first.
	 *
	 * @return the element being edited
	 */
	public NdInstantiationElement getEditedElement()
	{
		processPendingUpdates();
		return super.getEditedElement();
	}

	/**
	 * Get a element by index. Simple wrapper around super class
	 * that adds processing of pending sources updates.
	 *
	 *
	 * @param row row to get
	 * @return structured node
	 */
	public NdInstantiationElement getElement(int row)
	{
		processPendingUpdates();
		return super.getElement(row);
	}

	/**
	 * Get a sub elements of a structured node.  Simple wrapper around super class
	 * that adds processing of pending sources updates.
	 *
	 * @return array of sub elements
	 */
	public NdInstantiationElement[] getElements()
	{
		processPendingUpdates();
		return super.getElements();
	}

	/**
	 * Relink to the instance to all the associated templates.
	 *
	 * @exception NdInvalidTemplateException exception occured
	 * @exception NdTemplateLinkException exception occured
	 * @exception NdTemplateException exception occured
	 */
	public void relink() throws NdInvalidTemplateException, NdTemplateLinkException, NdTemplateException
	{
		processPendingUpdates();
		super.relink();
	}

	/**
	 * Remove a child from this structured node.
	 * @param node node to remove
	 * @return true if node was removed, false if not
	 */
	public boolean removeChild(NdInstantiationElement node)
	{
		processPendingUpdates();
		return super.removeChild(node);
	}

	/**
	 * Remove a child and optionally remove all its children.
	 *
	 * @param node node to remove
	 * @param force force removing all children
	 * @exception NdInvalidInstantiationException an error occured
	 */
	protected void removeDynamicDependence(NdInstantiationElement node, boolean force)
		throws NdInvalidInstantiationException
	{
		processPendingUpdates();
		super.removeDynamicDependence(node, force);
	}

	/**
	 * Replace an element with a new element.
	 *
	 * @param old element to be replaced
	 * @param node new instantiation element
	 */
	public void replaceElement(NdInstantiationElement old, NdInstantiationElement node)
	{
		processPendingUpdates();
		super.replaceElement(old, node);
	}

	/**
	 * Create an instance.
	 *
	 * @param ide name of node to create
	 * @return a new instance of a type determined by type and the passed in content description
	 */
	public NdInstantiationElement create(String ide)
	{
		processPendingUpdates();
		return super.create(ide);
	}

	/**
	 * Tells any top-level structured node (including this) to free any children and reset its
	 * repository reference.
	 *
	 * @param spawnReference new repository reference.
	 */
	public void deleteChildrenAndResetReference(NdRepositoryItemReference spawnReference)
	{
		processPendingUpdates();
		super.deleteChildrenAndResetReference(spawnReference);
	}

	/**
	 * Get a list of the allowed values for a instantiation path.
	 * (Display this if user wants to see friendly names).
	 *
	 * @param path instantiation path to look up values for
	 * @return Object[] values
	 */
	public Object[] getAllowedDisplayValues(String path)
	{
		processPendingUpdates();
		return super.getAllowedDisplayValues(path);
	}

	/**
	 * Get a list of the allowed instantiation values for a instantiation path.
	 *
	 * @param path instantiation path to look up values for
	 * @return String[] values
	 */
	public String[] getAllowedInstantiationValues(String path)
	{
		processPendingUpdates();
		return super.getAllowedInstantiationValues(path);
	}

	/**
	 * Get a list of the allowed values for a instantiation path.
	 * (Use this if you want to set the value)
	 *
	 * @param path instantiation path to look up values for
	 * @return Object[] values
	 */
	public Object[] getAllowedJavaValues(String path)
	{
		processPendingUpdates();
		return super.getAllowedJavaValues(path);
	}

	/**
	 * Get a list of the unselected allowed values for a instantiation path.
	 * (Display this if user wants to see friendly names).
	 *
	 * @param path instantiation path to look up values for
	 * @return Object[] values
	 */
	public Object[] getUnselectedDisplayValues(String path)
	{
		processPendingUpdates();
		return super.getUnselectedDisplayValues(path);
	}

	/**
	 * Get a list of the unselected allowed instantiation values for a instantiation path.
	 *
	 * @param path instantiation path to look up values for
	 * @return String[] values
	 */
	public String[] getUnselectedInstantiationValues(String path)
	{
		processPendingUpdates();
		return super.getUnselectedInstantiationValues(path);
	}

	/**
	 * Get a list of the unselected allowed values for a instantiation path.
	 * (Use this if you want to set the value)
	 *
	 * @param path instantiation path to look up values for
	 * @return Object[] values
	 */
	public Object[] getUnselectedJavaValues(String path)
	{
		processPendingUpdates();
		return super.getUnselectedJavaValues(path);
	}

	/**
	 * Initializes ALL currently ungenerated values in this and in all sub instances.
	 *
	 * @param force force generated values to override any exiting values (not already loaded?)
	 */
	public void initializeAllValues(boolean force)
	{
		processPendingUpdates();
		super.initializeAllValues(force);
	}

	/**
	 * Lookup an element given a dot seperated path.
	 *
	 * @param path dot separated path to lookup
	 * @return instantiation element or null
	 */
	public NdInstantiationElement lookup(String path)
	{
		processPendingUpdates();
		return super.lookup(path);
	}

	/**
	 * Remove an element give a IDE name.
	 *
	 * @param ide ide name of element to remove
	 * @return true if item was removed - false if not
	 */
	public boolean removeElement(String ide)
	{
		processPendingUpdates();
		return super.removeElement(ide);
	}

	/**
	 * Resolve a content section of this instantiation while holding the project lock.
	 *
	 * @param section name of the section to resolve
	 * @param full resolve and/or output full representation on this section
	 * @param outerElementName return an outer element name in a map
	 * @param filter content filter to use for filtering the return content section
	 * @param filterRecursively use this filter for recursive filtering
	 * @param resolveResult resolver passed on to the super class
	 * @return section content derived from resolving the template and instantiation
	 * @exception NdTemplateException exception occured
	 * @exception NdTemplateResolveException errors while resolving the template
	 */
	public NdContentSection resolveContentSection(
		String section, boolean full, boolean outerElementName, NdContentFilter filter,
		boolean filterRecursively, ContentResolver resolveResult) throws NdTemplateException, NdTemplateResolveException
	{
		project.acquireLock();	// lock this thread for serial entity content work
		try
		{
			// Pending source reloads run while the project lock is held, so they happen within the
			// same serialized section as the resolve.
			processPendingUpdates();
			return super.resolveContentSection(section, full, outerElementName, filter, filterRecursively, resolveResult);
		}
		finally
		{
			project.releaseLock();	// unlock this thread after entity content work complete
		}
	}

	/**
	 * Lookup an element given a dot seperated path.
	 *
	 * @param path dot separated path to lookup
	 * @return instantiation element or null
	 */
	public NdInstantiationElement safeLookup(String path) throws NdInvalidPathRuntimeException
	{
		processPendingUpdates();
		return super.safeLookup(path);
	}

	/**
	 * Save this value back to the original source.
	 *
	 * @exception NdTemplateException exception occured
	 */
	public boolean saveToSource() throws NdTemplateException
	{
		processPendingUpdates();
		return super.saveToSource();
	}

	/**
	 * Lookup a element give a IDE node name and set its display value.
	 *
	 * @param ide ide name of element to set
	 * @param displayValue display value to set
	 */
	public void setFromDisplayValue(String ide, String displayValue)
	{
		processPendingUpdates();
		super.setFromDisplayValue(ide, displayValue);
	}

	/**
	 * Lookup a element give a IDE node name and set its value.
	 *
	 * @param ide ide name of element to set
	 * @param value value to set
	 */
	public void setValue(String ide, String value)
	{
		processPendingUpdates();
		super.setValue(ide, value);
	}

	/**
	 * Do a validation check on a complete instantiation.
	 *
	 * @exception NdInvalidInstantiationException an error occured
	 */
	public void validate() throws NdInvalidInstantiationException
	{
		processPendingUpdates();
		super.validate();
	}

	/**
	 * Reset the instance's cache for the "entry information changed" resolve invalidation case.
	 * This one follows the "if inside, invalidate all" model.
	 */
	public void resetCacheForEntryInformationChanged()
	{
		// Invalidates at most once, at the first top-level element containing an entry information
		// provider. Instantiation errors are reported as events, but the unchecked
		// NdTemplateRuntimeException from the visitor propagates.
		int n = getElementCount();
		EntryInformationVisitor visitor = new EntryInformationVisitor();
		try
		{
			for (int i=0; i<n; i++)
			{
				NdInstantiationElement element = getElement(i);
				// Reset before each top-level element so a result from an earlier element cannot
				// carry over.
				visitor.reset();
				element.accept(visitor);
				if (visitor.isFound())
				{
					invalidateResolvedContent(this);
					return;
				}
			}
		} catch (NdInstantiationException e) {
			NdPromProjectUtil.fireMiscellaneousExceptionEvent(getProject(), e);
		}
	}

	/**
	 * An instantiation visitor implementation that looks for any entry information providers
	 * (which is the cached provider types in prometheus). The "found" states holds if there
	 * was one and when we can stop looking.
	 */
	private class EntryInformationVisitor implements NdInstantiationVisitor
	{
		private boolean found;

		/**
		 * Construct an instance of this class.
		 */
		EntryInformationVisitor()
		{
			found = false;
		}

		/**
		 * Reset this visitor for the next visit.
		 */
		public void reset()
		{
			found = false;
		}

		/**
		 * Has a cacheable entry information provider been found?
		 *
		 * @return true if one has been found
		 */
		boolean isFound()
		{
			return found;
		}

		/**
		 * Has this visitor been called on a situation that should terminate the visit.
		 */
		public void visit(NdInstantiation element)
		{
			// Should never get here - recursion
			throw new RuntimeException();
		}

		/**
		 * This visitor has been called on any structured instantiation node.
		 * Drill into it.
		 */
		public void visit(NdStructuredInstance element) throws NdInstantiationException
		{
			visitChildren(element);
		}

		/**
		 * This visitor has been called on a final data value.
		 * Determine if it has a cacheable entry information provider.
		 */
		public void visit(NdValuedInstance element) {
			if (found)
				return;		// early termination

			NdTemplateValueProvider provider = null;
			NdValuedTemplate template = null;
			try
			{
				NdTemplateParameter param = element.getParameter();
				if (param != null)
				{
					NdTemplate paramTemplate = param.getTemplate();
					if ((paramTemplate != null) && paramTemplate.isValued())
					{
						template = (NdValuedTemplate)paramTemplate;
						// A provider taken here must be released; the finally does that, and
						// template is always set whenever provider is.
						provider = template.getUninitializedProvider();
						if (provider instanceof NdPromEntryInformationValueProvider)
						{
							// yes this is a valued instance that should be removed from cache
							found = true;
						}
					}
				}
			}
			catch (NdTemplateException e)
			{
				// The visit signature declares no checked exception, so a template error is
				// wrapped as unchecked.
				throw new NdTemplateRuntimeException(e);
			}
			finally
			{
				if (provider != null)
					template.releaseProvider();
			}
		}

		/**
		 * This visitor has been called on a multiple data value.
		 * Drill into it.
		 */
		public void visit(NdInstantiationList list) throws NdInstantiationException
		{
			visitChildren(list);
		}

		/**
		 * Visit the children of this structured data type.
		 *
		 * @param parent the structured parent to visit the children of and drill down into
		 */
		private void visitChildren(NdInstantiationElement parent)
			throws NdInstantiationException
		{
			// found is checked before each child, so the visit stops as soon as a provider is
			// found anywhere below.
			for (int i = 0; i < parent.getElementCount(); i++)
			{
				if (found)
					return;		// early termination

				parent.getElement(i).accept(this);
			}
		}
	}


}
