package com.quarilix.template.engine;
import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;
import java.util.Enumeration;
import java.util.Vector;

/**
* <code>NdTemplateManager</code> provides a central point for looking up templates.
*/
public class NdTemplateManager implements NdWorkspaceListener, Lockable
{
	private final NdPromProject project;

	/**
	 * Holds weak references to templates, keyed by TemplateLocationKey.
	 */
	private NdHashMap templatesByLocation;
	private NdHashMap templatesByReference;

	private NdWeakReferenceFactory weakReferenceFactory;

	private NdWorkspace workspace;
	private final Vector listeners;

	private Vector itemsMarkedForDeletion;

	private NdTemplate[] builtInTemplates;

	private NdReferenceResolver referenceResolver;

	/**
	 * Maps a reference to its location while no workspace is available.
	 */
	private final NdHashMap pendingReferences;

	/**
	 * Maps a template reference to the weak references of instances that were linked to a removed
	 * template.
	 */
	private final NdHashMap instantiationReferences;

	/**
	* Add the template to the cache and the repository if the template has a repository name.
	*/
	public void saveTemplate( NdTemplate template ) throws NdTemplateException, NdRepositoryException
	{
		// Public methods hold the lock around their work and release it in finally. The private
		// methods they call expect the lock to be held already.
		acquireLock();
		try
		{
			storeTemplate( template );
		}
		finally
		{
			releaseLock();
		}
	}

	private void storeTemplate( NdTemplate template ) throws NdTemplateException, NdRepositoryException
	{
		template.setManager( this );
		NdLocation repositoryLocation = template.getRepositoryLocation();

		NdRepositoryItem item;
		try
		{
			item = (NdRepositoryItem) NdRepositorySupport.lookupEntry( workspace, repositoryLocation );
		}
		catch ( ClassCastException ex )
		{
			// A ClassCastException means the entry at this location exists but is not a repository
			// item.
			throw new NdRepositoryException( 
			NdStrings.format1("RepositoryEntryNotTemplate",
				TemplateLocationNames.describeLocation(repositoryLocation, workspace)));
		}
		catch ( NullPointerException ex )
		{
			throw new NdRepositoryException( 
			NdStrings.format1("CannotLookupEntry",
				TemplateLocationNames.describeLocation(repositoryLocation, workspace)));
		}

		// Records whether the item was made here, so that an authorization failure removes only
		// what this call created.
		boolean createdItem = false;
		if ( item == null )
		{
			item = createRepositoryItem( repositoryLocation, template.getTemplateTypeInfo() );
			createdItem = true;
		}
		NdRepositoryItemContent content = new NdRepositoryItemContent( template.getTemplateTypeInfo(), getTemplateWriter().getText( template, true ) );
		try
		{ // this can fail for permission reasons
			item.setContent( content );
			// The guid attribute is set only for a template not yet in the repository, so an
			// existing item keeps its guid.
			if ( !template.isStoredInRepository() )
			{
				DeterminatorKey guid = template.getRepositoryItemGUID();
				item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "guid", guid.format(DeterminatorKey.STANDARD_FORMAT) ) } );
			}
			if ( NdDotNETLib.isDotNETSupportEnabled() )
			{
				// Each valued template with assembly info adds "$", its reference, "$" and the
				// resource value, with every backslash and "$" in the value escaped by a preceding
				// backslash. For example, references A and B with values "x$y" and "z" give
				// "$A$x\$y$B$z".
				final StringBuffer buf = new StringBuffer();
				template.accept( new NdDefaultTemplateVisitor(){
					public void visit( NdValuedTemplate template )
					{
						NdAssemblyReference assemblyInfo = template.getAssemblyInfo();
						if ( assemblyInfo != null )
						{
							buf.append( "$" );
							buf.append( template.getReference() );
							buf.append( "$" );
							String resourcePropertyValue = assemblyInfo.getResourcePropertyValue();
							char[] cs = new char[ resourcePropertyValue.length() ];
							resourcePropertyValue.getChars( 0, cs.length, cs, 0 );
							for ( int i = 0; i < cs.length; i++ )
							{
								if ( cs[ i ] == '\\' || cs[ i ] == '$' )
									buf.append( '\\' );
								buf.append( cs[ i ] );
							}
						}
					}
				} );
				String s = buf.toString();
				// This drops the leading "$" of the first entry, so the example above is stored as
				// "A$x\$y$B$z". If no template has assembly info, the attribute is still written,
				// with an empty value.
				if ( s.length() != 0 )
					s = s.substring( "$".length() );
				item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "dotNetAssembly", s ) } );
			}
		}
		catch ( NdRepositoryAuthorizationException ex )
		{
			// Only an item created by this call is rolled back. An existing item keeps whatever
			// state the failed write left, and the exception is rethrown either way.
			if ( createdItem )
			{
				removeTemplate( repositoryLocation );
				deleteRepositoryEntry( repositoryLocation );
			}
			throw ex;
		}
		// After a successful write, the template is found by its location. It is therefore dropped
		// from the reference cache so it is not held under both keys.
		templatesByLocation.put( new TemplateLocationKey( repositoryLocation ), weakReferenceFactory.createReference( template ) );
		templatesByReference.remove( template.getReference() );
		template.setLoadedFromRepository( true );
	}

	public void removeTemplate( NdTemplate template, boolean unregisterReference ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			removeTemplateInternal( template, unregisterReference );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a global <code>NdTemplate</code> from the manager and unlinks its instances.
	* Templates contained in another template are rejected.
	*/
	private void removeTemplateInternal( NdTemplate template, boolean unregisterReference ) throws NdTemplateException
	{
		// Only global templates can be removed. A template contained in another template is
		// rejected.
		if( template.getContainingTemplate() != null )
			throw new NdTemplateException( NdStrings.format1("TemplateNotGlobal", TemplateLocationNames.describeTemplate(template)) );

		// Repository templates go through removeTemplate(NdLocation), which notifies listeners and
		// unlinks. Other templates are only dropped from the reference cache and unlinked.
		if( template.isStoredInRepository() )
			removeTemplate( template.getRepositoryLocation() );
		else
		{
			templatesByReference.remove( template.getReference() );
			template.accept( new UnlinkingVisitor() );
		}
		if ( template.hasReference() )
		{
			NdRepositoryItemReference reference = template.getReference();
			if ( unregisterReference )
				referenceResolver.removeReference( reference, template.getRepositoryLocation() );
			// The weak references are kept under the reference so that relinkInstantiations can
			// reattach these instances if a template with the same reference is added later.
			NdWeakReference[] references = template.getWeakReferences();
			if ( references != null )
				instantiationReferences.put( reference, references );
			NdInstantiationElement[] linkedInstances = template.getLinkedInstances();
			for ( int i = 0; i < linkedInstances.length; i++ )
			{
				NdInstantiation instantiation = linkedInstances[ i ].getInstantiation();
				if ( instantiation != null )
					instantiation.unlink();
			}
		}
	}

	public void removeInstantiationReference( NdInstantiation instantiation )
	{
		acquireLock();
		try
		{
			if ( instantiation.hasRepositoryItemReference() )
				referenceResolver.removeReference( instantiation.getRepositoryItemReference(), instantiation.getRepositoryLocation() );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	public void removeTemplate( NdLocation location )
	{
		acquireLock();
		try
		{
			removeTemplateEntry( new TemplateLocationKey( location ) );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	private void removeTemplateEntry( TemplateLocationKey key )
	{
		// If the weak reference has already been cleared, the entry is just dropped: no listener
		// is told and nothing is unlinked.
		NdWeakReference ref = (NdWeakReference) templatesByLocation.remove( key );
		NdTemplate template = ( ref != null ? (NdTemplate) ref.get() : null );
		if ( template != null )
		{
			// Listeners hear of the unload before the template's sub-instantiations are unlinked.
			if ( listeners.size() != 0 )
			{
				TemplateUnloadedEvent event = new TemplateUnloadedEvent( this, template );
				Enumeration enumeration = listeners.elements();
				while ( enumeration.hasMoreElements() )
				{
					( (TemplateListener) enumeration.nextElement() ).templateUnloaded( event );
				}
			}
			try
			{
				template.accept( new UnlinkingVisitor() );
			}
			catch ( NdTemplateException ex )
			{
			}
		}
	}

	private static class UnlinkingVisitor extends NdDefaultTemplateVisitor
	{
		protected void preProcess( NdStructuredTemplate template )
		{
			unlinkSubInstantiations( template );
		}

		public void visit( NdValuedTemplate template )
		{
			unlinkSubInstantiations( template );
		}

		/**
		 * Instantiations that are already unlinked are skipped. A failure on one instantiation is
		 * ignored so the rest are still unlinked.
		 */
		private void unlinkSubInstantiations( NdTemplate template )
		{
			NdInstantiation[] subInstantiations = template.getSubInstantiations();
			for ( int i = 0; i < subInstantiations.length; i++ )
			{
				NdInstantiation instantiation = subInstantiations[ i ];
				if ( !instantiation.isUnlinked() )
				{
					try
					{
						instantiation.getTemplate().removeLinkedInstantiation( instantiation );
					}
					catch ( NdTemplateException ex )
					{
					}
				}
			}
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	private void removeTemplateEntries( Vector keys )
	{
		if ( keys.size() != 0 )
		{
			Enumeration enumeration = keys.elements();
			while ( enumeration.hasMoreElements() )
			{
				removeTemplateEntry( (TemplateLocationKey) enumeration.nextElement() );
			}
		}
	}

	private void flushPendingRemovals()
	{
		removeTemplateEntries( itemsMarkedForDeletion );
		// The vector is replaced rather than cleared.
		itemsMarkedForDeletion = new Vector();
	}

	/**
	* Adds a <code>NdTemplate</code> to the manager for later retrieval.
	*
	* @param template the template
	* @throws NdTemplateException if the location of the template is not set
	*/
	public void addTemplate( NdTemplate template ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			addTemplateInternal( template );
		}
		finally
		{
			releaseLock();
		}
	}

	private void addTemplateInternal( NdTemplate template ) throws NdTemplateException
	{
		template.setManager( this );

		if ( template.isStoredInRepository() )
		{
			NdLocation repositoryLocation = template.getRepositoryLocation();
			if ( repositoryLocation == null )
				throw new NdTemplateException( NdStrings.getString("CannotAddUnnamedTemplateToTemplate") );
			if ( template.hasReference() )
			{
				NdRepositoryItemReference reference = template.getReference();
				// If the reference already resolves to a location, it is not registered again. The
				// template goes through ReferenceMigrator instead, and its linked instances are
				// cleared.
				NdLocation location = resolveReference( reference );
				if ( location != null )
				{
					new ReferenceMigrator( this, true ).migrate( new NdTemplate[]{ template }, null );
					template.clearLinkedInstances();
				}
				else
				{
					try
					{
						referenceResolver.addReference( reference, repositoryLocation );
					}
					catch ( NdRepositoryException ex )
					{
						throw new NdTemplateException( ex );
					}
				}
			}
			templatesByLocation.put( new TemplateLocationKey( repositoryLocation ), weakReferenceFactory.createReference( template ) );
		}
		else if ( template.isInline() )
		{
			if ( template.hasReference() )
			{
				NdRepositoryItemReference reference = template.getReference( false );
				// An internal reference is replaced by its global one before lookup. This is
				// refused when the template's internal location is locked.
				if ( reference.getInternalLocation() != null )
				{
					if ( template.isInternalLocationLocked() )
						throw new NdTemplateException( NdStrings.format1("CannotRemoveInternalLocation", TemplateLocationNames.describeTemplate(template)) );

					// replace the internal reference with its global one
					reference = reference.getGlobalItemReference();
					template.setReference( reference );
				}
				// A reference that resolves in the repository or is already cached by another
				// inline template is treated as taken.
				if ( resolveReference( reference ) != null || templatesByReference.get( reference ) != null )
				{
					new ReferenceMigrator( this, true ).migrate( new NdTemplate[]{ template }, null );
					template.clearLinkedInstances();
				}
			}
			cacheTemplate( template.getReference(), template );
		}
		else
		{
			// A template that is neither stored in the repository nor inline is turned into an
			// inline one and cached by reference.
			template.setInline( true );
			cacheTemplate( template.getReference(), template );
		}
		if ( template.hasReference() )
			relinkInstantiations( template );
	}

	private void relinkInstantiations( NdTemplate template ) throws NdTemplateException
	{
		NdWeakReference[] references = (NdWeakReference[]) instantiationReferences.get( template.getReference() );
		if ( references != null )
		{
			// relink orphan instantiations for this reference
			for ( int i = 0; i < references.length; i++ )
			{
				NdInstantiationElement element = (NdInstantiationElement) references[ i ].get();
				if ( element != null )
				{
					// Cleared references and elements that are not instantiations are skipped.
					// Each instantiation is unlinked first so relinkIfNeeded starts from an
					// unlinked state.
					if ( element instanceof NdInstantiation )
					{
						try
						{
							NdInstantiation instantiation = (NdInstantiation) element;
							instantiation.unlink();
							instantiation.relinkIfNeeded();
						}
						catch ( RuntimeException ex )
						{
							// Without a project, the first failure aborts relinking. With a
							// project, each failure is reported and the loop goes on.
							if ( project == null )
								throw new NdTemplateException( ex );
							else
								NdPromProjectUtil.fireMiscellaneousExceptionEvent( project, ex );
						}
					}
				}
			}
		}
	}

	/**
	* Registers the reference of an instantiation at the given location.
	*
	* @param instantiation the instantiation
	* @param location the location to register
	* @throws NdTemplateException if the reference cannot be registered
	*/
	public void addInstantiation( NdInstantiation instantiation, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			NdRepositoryItemReference reference = instantiation.getRepositoryItemReference();
			NdLocation existingLocation = resolveReference( reference );
			// A reference that already resolves elsewhere is cleared, so the instantiation gets a
			// fresh one to register at the new location.
			if ( existingLocation != null )
			{
				instantiation.clearRepositoryItemReference();
				reference = instantiation.getRepositoryItemReference();
			}
			try
			{
				referenceResolver.addReference( reference, location );
			}
			catch ( NdRepositoryException ex )
			{
				throw new NdTemplateException( ex );
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Adds a built-in <code>NdTemplate</code> to the manager.
	*
	* @param template the template
	* @param location the name of the built-in template
	*/
	public void addBuiltInTemplate( NdTemplate template, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			template.setRepositoryLocation( location );
			templatesByLocation.put( new TemplateLocationKey( location, 1 ), weakReferenceFactory.createReference( template ) );
			// The array grows by one on each call, for example from 3 built-ins to 4, and is
			// replaced rather than changed in place.
			NdTemplate[] templates = new NdTemplate[ builtInTemplates.length + 1 ];
			System.arraycopy( builtInTemplates, 0, templates, 0, builtInTemplates.length );
			templates[ builtInTemplates.length ] = template;
			builtInTemplates = templates;
		}
		finally
		{
			releaseLock();
		}
	}
	
	/**
	* Registers a repository item reference
	*/
	void registerReference( NdRepositoryItemReference reference, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{ // without a workspace, the reference is kept until one is available
			// Without a workspace, the reference waits in pendingReferences until one is
			// available.
			if ( workspace == null )
			{
				pendingReferences.put( reference, location );
			}
			else
			{
				try
				{
					getReferenceResolver().addReference( reference, location );
				}
				catch ( NdRepositoryException ex )
				{
					throw new NdTemplateException( ex );
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	void forgetTemplate( NdTemplate template )
	{
		acquireLock();
		try
		{
			Enumeration enumeration = templatesByLocation.keys();
			while ( enumeration.hasMoreElements() )
			{
				Object key = enumeration.nextElement();
				NdWeakReference ref = (NdWeakReference) templatesByLocation.get( key );
				// Templates are matched by identity, and only the first matching entry is removed.
				// The break also stops the enumeration right after the map has changed. Unlike
				// removeTemplateEntry, no event is sent and nothing is unlinked.
				if ( ref != null && ref.get() == template )
				{
					templatesByLocation.remove( key );
					break;
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	/**
	* Loads a deployment from the specified repository item.
	*/
	public NdDeployment loadDeployment( String repositoryPath ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			return loadDeploymentByName( repositoryPath );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdDeployment loadDeploymentByName( String repositoryPath ) throws NdTemplateException
	{
		NdWorkspaceItem item;
		try
		{
			item = (NdWorkspaceItem) NdRepositorySupport.lookupWorkspaceEntry( workspace, repositoryPath );
		}
		catch ( ClassCastException ex )
		{
			throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotDeployment", TemplateLocationNames.describePath(repositoryPath, workspace) ) );
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		// A missing entry is reported as not found. An entry marked for deletion is refused with
		// an IllegalStateException rather than a template exception.
		if ( item == null )
			throw new NdTemplateNotFoundException( repositoryPath, this );
		else if ( item.isMarkedForDeletion() )
			throw new IllegalStateException( NdStrings.format1("RepositoryEntryDeleted", TemplateLocationNames.describePath(repositoryPath, workspace)) );
		return createDeployment( item );
	}
	
	/**
	* Loads a deployment at the specified location.
	*/
	public NdDeployment loadDeployment( NdLocation location ) throws NdTemplateException
	{
		return loadDeployment( location, null );
	}

	/**
	* Loads a deployment at the specified location.
	*/
	public NdDeployment loadDeployment( NdLocation location, NdWorkspaceItemLoadingContext context ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			return loadDeploymentAtLocation( location, context );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdDeployment loadDeploymentAtLocation( NdLocation location, NdWorkspaceItemLoadingContext context ) throws NdTemplateException
	{
		// With no context given, loading uses a default context for this workspace.
		if ( context == null )
			context = new NdWorkspaceItemLoadingContext( workspace );
		NdWorkspaceItem item;
		try
		{
			item = lookupWorkspaceItem( location, getVersionToLoad( context, location ), context.allowsDeleted() );
		}
		catch ( ClassCastException ex )
		{
			// The location is translated into a readable form for the message. If that translation
			// fails, its exception is reported instead.
			try
			{
				NdRepositoryEntryLocationManager repositoryEntryLocationManager = this.workspace.getRepositoryEntryLocationManager();
				throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotDeployment", repositoryEntryLocationManager.translateLocation( location ) ) );
			}
			catch ( NdRepositoryException repositoryEntryLocationException )
			{
				throw new NdTemplateException( repositoryEntryLocationException );
			}
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		return createDeployment( item );
	}
	
	private NdDeployment createDeployment( NdRepositoryItem item ) throws NdTemplateException
	{
		try
		{
			String data = item.getContent().getData();
			NdDeployment deployment = getDeploymentReader().parseString( data, workspace );
			// The deployment is marked initialized, so a later writeDeploymentItem keeps the
			// item's existing guid instead of writing the identifier again.
			deployment.markInitialized();
			deployment.setIdentifier( getRepositoryItemGUID( item ) );
			deployment.setManager( this );
			return deployment;
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
	}
	
	/**
	* Save the specified deployment in the specified repository item
	* @param deployment the deployment
	* @param directory the directory holding the item
	* @param repositoryItem the repository item
	*/
	public void saveDeployment( NdDeployment deployment, NdRepositoryDirectory directory, NdRepositoryItem repositoryItem ) throws NdRepositoryException
	{
		// The item's type attribute must be exactly "Innovator deployment". A deployment with no
		// name is reported with an empty name.
		String itemType = NdRepositorySupport.getRepositoryEntryAttributes( repositoryItem, new String[]{ "innovatorItemType" } )[ 0 ].getAttbValue();
		if ( !itemType.equals( "Innovator deployment" ) )
		{
			String name = deployment.getName();
			if ( name == null )
				name = "";
			throw new NdRepositoryException( NdStrings.format3("SaveRepositoryItemNotDeployment", name, repositoryItem.getName(), directory.getName() ) );
		}
		writeDeploymentItem( deployment, repositoryItem );
	}
	
	/**
	* Save the specified deployment at the specified location
	* @param deployment the deployment
	* @param location the location
	*/
	public void saveDeployment( NdDeployment deployment, NdLocation location ) throws NdRepositoryException
	{
		acquireLock();
		try
		{
			saveDeploymentAtLocation( deployment, location );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private void saveDeploymentAtLocation( NdDeployment deployment, NdLocation location ) throws NdRepositoryException
	{
		NdRepositoryEntryLocationManager repositoryEntryLocationManager = this.workspace.getRepositoryEntryLocationManager();
		NdRepositoryItem item;
		try
		{
			item = (NdRepositoryItem) NdRepositorySupport.lookupEntry( this.workspace, location );
		}
		catch ( ClassCastException ex )
		{
			throw new NdRepositoryException( NdStrings.format1("RepositoryEntryNotDeployment", repositoryEntryLocationManager.translateLocation( location ) ) );
		}
		if ( item == null )
		{
			try
			{
				// A missing item is created with the deployment type, so a later save through the
				// directory overload accepts it.
				item = createRepositoryItem( location, "Innovator deployment" );
			}
			catch ( ClassCastException ex )
			{
				throw new NdRepositoryException( NdStrings.format1("UnableToCreateEntry", repositoryEntryLocationManager.translateLocation( location ) ) );
			}
		}
		writeDeploymentItem( deployment, item );
	}
	
	/**
	* Save the specified deployment at the specified physical location
	* @param deployment the deployment
	* @param physicalLocation the physical location
	*/
	public void saveDeployment( NdDeployment deployment, String physicalLocation ) throws NdRepositoryException
	{
		acquireLock();
		try
		{
			// This calls the public overload, which acquires the lock again while it is already
			// held.
			saveDeployment( deployment, this.workspace.getRepositoryEntryLocationManager().translatePhysicalLocation( physicalLocation ) );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private void writeDeploymentItem( NdDeployment deployment, NdRepositoryItem item ) throws NdRepositoryException
	{
		item.setContent( new NdRepositoryItemContent( getDeploymentWriter().serializeToString( deployment ) ) );
		// Only deployments not loaded from the repository get their identifier written as the
		// item's guid.
		if ( !deployment.isInitialized() )
		{
			DeterminatorKey guid = deployment.getIdentifier();
			item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "guid", guid.format(DeterminatorKey.STANDARD_FORMAT) ) } );
		}
	}
	
	/**
	* Loads an instantiation from the specified repository item.
	*/
	public NdInstantiation loadInstantiation( String repositoryPath ) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException
	{
		acquireLock();
		try
		{
			return loadInstantiationByName( repositoryPath );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdInstantiation loadInstantiationByName( String repositoryPath ) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException
	{
		NdWorkspaceItem item;
		try
		{
			item = (NdWorkspaceItem) NdRepositorySupport.lookupEntry( workspace, repositoryPath );
		}
		catch ( ClassCastException ex )
		{
			throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotInstantiation", TemplateLocationNames.describePath(repositoryPath, workspace) ) );
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		if ( item == null )
			throw new NdTemplateNotFoundException( repositoryPath, this );
		else if ( item.isMarkedForDeletion() )
			throw new IllegalStateException( NdStrings.format1("RepositoryEntryDeleted", TemplateLocationNames.describePath(repositoryPath, workspace)) );
		return buildInstantiation( item, null );
	}

}
