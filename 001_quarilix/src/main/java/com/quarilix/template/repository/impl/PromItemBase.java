/*
 * Abstract base for project items that wrap one repository entry and carry four integer keys,
 * storage content loaded on demand, a pending synchronization state and an optional
 * management-properties instantiation. Reads and writes push an authorization request, do the work
 * and remove the request in a finally block. save runs saveNow inside a workspace modify
 * operation: it creates or updates the entry, persists it through the subclass, then rewrites the
 * display name and management property values. The beingSaved flag and the management-properties
 * field are accessed under the project lock. The item listens to its current instantiation and
 * forwards changes as project events.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdPromWorkspaceModifyOperation;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.events.NdRomItemUpdatedEvent;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;
import com.quarilix.template.repository.security.NdPromAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.security.NdRomItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.util.NdPromManagementPropertyUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply loading, persisting, reverting, display-name computation and creation of the
 * entry and of its management properties; this class fixes the order in which those hooks run.
 */
public abstract class PromItemBase extends PromEntryBase implements NdPromItem, NdInstantiationModelListener, NdRomSchemaConstants, NdRomManagementPropertiesConstants
{
   /**
    * These values are the states read by synchronize(): SYNC_REVERT leads to revert(), and
    * SYNC_REMOVE_FROM_DIRECTORY drops the item from its parent's cache.
    */
   static final int SYNC_SYNCHRONIZED = 0;
   static final int SYNC_REVERT = 1;
   static final int SYNC_REMOVE_FROM_DIRECTORY = 2;

   /**
    * Both constructors start at SYNC_SYNCHRONIZED; only setSyncState changes it, and synchronize()
    * resets it after acting.
    */
   private int syncState;

   /**
    * The keys are copied from the entry's type, subtype, content type and target. saveNow writes
    * all four back as schema attributes, and getItemContent treats keyThree == 1 as template
    * content.
    */
   private int keyOne;
   private int keyTwo;
   private int keyThree;
   private int keyFour;

   /**
    * Set to true when save starts. It is cleared straight away only when synchronized saves are
    * unsupported; otherwise it stays set until the next revert() clears it.
    */
   private boolean beingSaved;

   /**
    * When set, getItemStorageContent prefers the entry's cached location, and the context is
    * passed to loadStorageContent.
    */
   private NdWorkspaceItemLoadingContext loadingContext;
   /**
    * Created lazily by getEntryManagementProperties, with this item registered as its listener;
    * revert() nulls it so the next read recreates it.
    */
   private NdInstantiation managementProperties;
   /**
    * Set only by markRemoved. It makes save skip its write authorization and makes saveNow delete
    * an already stored entry instead of writing it.
    */
   private boolean removed = false;

   protected PromItemBase(
      NdRomEntry romEntry,
      NdPromDirectory parentDirectory,
      NdPromProject promProject
   )
   {
      super(romEntry, parentDirectory, promProject);

      // The cast means only RomMutableItemImpl entries are accepted; any other entry type throws
      // ClassCastException here.
      RomMutableItemImpl rmi = (RomMutableItemImpl)romEntry;

      keyOne = rmi.getType();
      keyTwo = rmi.getSubType();
      keyThree = rmi.getContentType();
      keyFour = rmi.getTarget();
      syncState = PromItemBase.SYNC_SYNCHRONIZED;
   }

   protected PromItemBase(
      int key1,
      int key2,
      int key3,
      int key4,
      NdPromProject promProject
   )
   {
      // This constructor builds an item with no repository entry, so saveNow treats it as new and
      // creates the entry on its first save.
      super(null, null, promProject);

      keyOne = key1;
      keyTwo = key2;
      keyThree = key3;
      keyFour = key4;
      syncState = PromItemBase.SYNC_SYNCHRONIZED;
   }

   protected abstract NdPromItemStorageContent getLoadedStorageContent();

   void markRemoved()
   {
      removed = true;
   }

   protected int getKeyOne()
   {
      return keyOne;
   }

   protected int getKeyTwo()
   {
      return keyTwo;
   }

   protected int getKeyThree()
   {
      return keyThree;
   }

   protected int getKeyFour()
   {
      return keyFour;
   }

   public void setLoadingContext(
      NdWorkspaceItemLoadingContext loadingContext
   )
   {
      this.loadingContext = loadingContext;
   }

   boolean isPromoted() throws NdRomException
   {
      // Reads one attribute and takes element 0; a missing attribute gives a null element, which
      // counts as not promoted.
      NdRepositoryEntryAttribute attb = getEntryAttributes(
         new String [] { "com.quarilix.repository.promoted.item"}
      )[0];

      // Only the exact text "true" counts, so values such as "TRUE" or "yes" read as false.
      return attb != null && "true".equals(attb.getAttbValue());
   }

   void setPromoted(boolean promoted) throws NdRomException
   {
      // Clearing writes a null value rather than "false"; isPromoted returns false for both.
      String value = promoted ? "true" : null;

      setEntryAttributes(new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("com.quarilix.repository.promoted.item", value)});
   }

   public String getStorageName()
   {
      String storageName = super.getStorageName();

      // Items with no stored storage name fall back to the display name, so the location built
      // below still has a last component.
      if (storageName == null)
      {
         try
         {
            storageName = getDisplayName();
         }
         catch (NdRomException e)
         {
            // The checked exception is wrapped because this method's signature cannot throw
            // NdRomException.
            throw new NdRomRuntimeException(e);
         }
      }

      return storageName;
   }

   protected NdLocation getParentLocation()
   {
      NdLocation loc;
      NdRomDirectory rootDir = getParentDirectory();
      loc = (rootDir != null) ? rootDir.getLocation() : null;
      return loc;
   }

   public NdLocation getLocation()
   {
      NdLocation result = super.getLocation();

      // With no stored location, one is derived by appending the storage name to the parent
      // directory's location; if either is missing the result stays null.
      if (result == null)
      {
         //
         // See if our parent directory exists in the repository

         NdLocation parentLocation = this.getParentLocation();
         if (parentLocation != null)
         {
            String storageName = getStorageName();
            if (storageName != null)
            {
               try
               {
                  result = parentLocation.appendExternalComponent(storageName);
               }
               catch (NdRepositoryException e)
               {
                  throw new NdRomRuntimeException(e);
               }
            }
         }
      }
      return result;
   }

   public String getDisplayName() throws NdRomException
   {
      // this method returns NLS'd name if this PromItem is loaded
      // otherwise it will simply return the raw name

      String name;

      // Loaded items get a freshly computed name, localized only when the entry is a RomEntryBase.
      // Unloaded items fall back to the stored name and avoid loading content.
      if (hasStorageContent())
      {
         name = computeDisplayName();

         //
         // Localize via the repository entry

         NdRomEntry romEntry = getRomEntry();
         if (romEntry instanceof RomEntryBase)
         {
            RomEntryBase reb = (RomEntryBase)romEntry;
            name = reb.localizeName(name);
         }
      }
      else
      {
         name = super.getDisplayName();
      }

      return name;
   }

   protected abstract String computeDisplayName() throws NdRomException;

   public void saveDisplayName(String name) throws NdRomException
   {
      // saveNow calls this after every successful persist, so the stored attribute tracks the
      // latest computed name.
      NdRepositoryEntryAttribute attribute = new NdRepositoryEntryAttribute(
         "innovatorDisplayName",
         name
      );

      setEntryAttributes(new NdRepositoryEntryAttribute[] { attribute });
   }

   public boolean isLogicallyDeleted() throws NdRomException
   {
      // An item with no repository entry yet reports false.
      NdRomItem romItem = (RomMutableItemImpl)getRomEntry();
      return (romItem != null && romItem.isLogicallyDeleted());
   }

   public NdPromItemContent getItemContent() throws NdRomException
   {
      NdPromItemStorageContent isc = getItemStorageContent();

      // keyThree == 1 expects template storage content and returns its entity; any other value
      // returns the storage content itself. A mismatch between key and content type fails with
      // ClassCastException.
      if (this.keyThree == 1)
         return (NdPromEntity)((NdPromTemplate)isc).getEntityContent();
      else
         return (NdPromItemContent)isc;
   }

   public NdPromItemStorageContent getItemStorageContent() throws NdRomException
   {
      NdPromItemStorageContent isc = getLoadedStorageContent();
      // Authorization and location lookup run when nothing is loaded or the item is protected.
      // Protected content that is already loaded is not reloaded, but the read check still has to
      // pass.
      if (isc == null || isProtected())
      {
         boolean promAuthorization =  isPromAuthorizationEnabled();
         NdPromItemContentReadAuthorizationRequest request = null;
         try
         {
            if (promAuthorization )
            {
               // The request is removed in the finally block even when checkAuthorization throws,
               // so the project's request stack is left as it was found.
               request = NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(this);
               checkAuthorization(request);
            }
            RomEntryBase ref = (RomEntryBase)getRomEntry();

            NdLocation entryLocation = null;

            // The cached location is used only while a loading context is set; otherwise the entry
            // computes its location.
            if (loadingContext != null && ref.getCachedLocation() != null)
            {
               entryLocation = ref.getCachedLocation();
            }
            else
            {
               entryLocation = ref.getLocation();
            }
            if (isc == null)
            {
               isc = loadStorageContent(entryLocation, loadingContext);
            }
         }
         finally
         {
            if (promAuthorization )
            {
               removeAuthorizationRequest(request);
            }
         }
      }

      return isc;
   }

   public boolean isItemStorageContentLoaded()
   {
      return getLoadedStorageContent() != null;
   }

   protected abstract NdPromItemStorageContent loadStorageContent(
      NdLocation loc,
      NdWorkspaceItemLoadingContext loadingContext
   ) throws NdRomException;

   public abstract void setItemStorageContent(NdPromItemStorageContent isc) throws NdRomException;

   /**
    * Same test as isItemStorageContentLoaded; package code uses it to decide whether the loaded or
    * the stored values apply.
    */
   boolean hasStorageContent()
   {
      return getLoadedStorageContent() != null;
   }

   void setSyncState(int syncState)
   {
      this.syncState = syncState;
   }

   /**
    * This helper method returns a boolean indicating whether or not the item
    * is in sync with the repository and the underlying directory.
    *
    * @return true if no synchronization is pending for the item
    */
   public boolean isSynchronized()
   {
      return syncState == SYNC_SYNCHRONIZED;
   }

   /**
    * This helper method is used to 'undo' changes already made in the
    * repository by the item, either by reverting the item or by removing
    * it from its parent directory. Afterwards the item is marked as
    * synchronized; an already synchronized item is left alone.
    *
    * @throws NdRomException if something unexpected happens.
    */
   public void synchronize() throws NdRomException
   {
      if (isSynchronized())
      {
         return;
      }

      if (syncState == SYNC_REVERT)
      {
         revert();
      }
      else if (syncState == SYNC_REMOVE_FROM_DIRECTORY)
      {
         // With no parent directory nothing is removed, but the state below is still reset to
         // synchronized.
         NdPromDirectoryImpl pdi = (NdPromDirectoryImpl)this.getParentDirectory();
         if (pdi != null)
         {
            pdi.removeCachedEntry(this);
         }
      }

      syncState = SYNC_SYNCHRONIZED;
   }

   public boolean isBeingSaved()
   {
      // revert() calls this while already holding the project lock.
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         return beingSaved;
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   protected void setBeingSaved(boolean beingSaved)
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         this.beingSaved = beingSaved;
      }
      finally
      {
         promProject.releaseLock();
      }
   }


	public void save() throws NdRomException
   {

      // Items marked removed skip the write authorization both here and in the finally block,
      // because saveNow only deletes them.
      boolean promAuthorization =  isPromAuthorizationEnabled() ;
      NdPromItemContentWriteAuthorizationRequest request = null;

      try
      {
         if ( promAuthorization && !removed )
         {
            request = NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(this);
            checkAuthorization(request);
         }

         // The flag is raised before the operation runs, so a revert() during a synchronized save
         // only clears the flag instead of discarding content.
         this.setBeingSaved(true);

         try
         {
            new NdPromWorkspaceModifyOperation(this)
            {
                public void execute() throws NdRomException
                {
                  saveNow();
                }
            }.run();
         }
         finally
         {
            // If sync'd saves are not supported then immediately revert
            // the beingSaved flag state, otherwise wait for the sync'd
            // save confirmation event.

            if (!getProject().getRomConnectionContext().getPromWorkspaceOperationManager().isSynchronizationSupported())
            {
               this.setBeingSaved(false);
            }
         }
      } finally
      {
         if ( promAuthorization && !removed )
         {
            removeAuthorizationRequest(request);
         }
      }
   }

   /**
    * Write the changes to the repository
    *
    * @throws NdRomException
    */
   private void saveNow() throws NdRomException
   {
      // Steps run in a fixed order: skip deleted items, require a parent, handle removal, skip
      // unloaded content, create or update the entry, flush cached attributes, persist, then
      // rewrite the display name and management values.
      if (isLogicallyDeleted())
      {
         return;
      }

      NdPromDirectoryImpl dir = (NdPromDirectoryImpl)getParentDirectory();
      if (dir == null)
      {
         throw new NdRomException(
            NdStrings.getString("ItemMustBeAddedToADirectoryBeforeSave") //$NON-NLS-1$
         );
      }

      RomMutableItemImpl promFolderItem = (RomMutableItemImpl)getRomEntry();

      // An item counts as new exactly when it has no repository entry yet.
      boolean isNew = !(promFolderItem != null);

      if (removed)
      {
         //
         // The item was flagged for removal from
         // prom before it could ever be saved

         if (!isNew)
         {
           // the item was also previously saved in the repository
           deleteRomEntry();
            // After the entry is deleted, the parent no longer tracks its storage name as removed.
            dir.removeRemovedName(getStorageName());
         }
        return;
      }

      // Nothing to write if the item's content has not been loaded.

      if (!hasStorageContent())
      {
         // Nothing is written when content was never loaded, because persisting, display-name
         // computation and management values all read the loaded content.
         return;
      }
      if (isNew)
      {
         // A new entry is created with an empty name and schema attributes built from the four
         // keys. The keys are also cached on it, and it is installed so the later steps act on it.
         promFolderItem = (RomMutableItemImpl)createRomEntry("",
            RepositoryEntryUtil.createSchemaAttributes(
               getProject().getRomConnectionContext(),
               keyOne,
               keyTwo,
               keyThree,
               keyFour
            )
         );

         promFolderItem.cacheAttributes(keyOne, keyTwo, keyThree, keyFour);

         setRomEntry(promFolderItem);
      }
      else
      {
         // An existing entry has its four keys rewritten on every save.
         promFolderItem.setAttributes(keyOne, keyTwo, keyThree, keyFour);
      }

      // Writes the cached attributes to the entry, if any, and clears them.
      if (this.getCachedAttributes() != null)
      {
         // Cached attributes are flushed before persisting and then cleared, so a later save does
         // not write them again.
         promFolderItem.writeAttributes(this.getCachedAttributes());
         this.setCachedAttributes(null);
      }

      try
      {
         persistEntry(isNew);
      }
      catch (NdRomException e)
      {
         // this may mean that we have a template with invalid
         // management properties - if so report the error and
         // continue saving

         boolean retryInstall = false;

         // The wrapper chain is walked through NdWrappedException sources. For example, wrapper →
         // wrapper → NdInvalidInstantiationException sets retryInstall, so the error is reported
         // and saving continues. A chain ending in any non-wrapper type stops the loop and the
         // exception is rethrown.
         Throwable th = e;
         while (th instanceof NdWrappedException)
         {
            th = ((NdWrappedException)th).getSourceThrowable();
            if (th instanceof NdInvalidInstantiationException)
            {
               retryInstall = true;
               break;
            }
         }

         if (!retryInstall)
         {
            throw e;
         }
         else
         {
            // The error is sent to the project with code 0 instead of aborting, so the display
            // name and management values are still updated.
            NdPromProjectErrorEvent error = new NdPromProjectErrorEvent(
               getProject(),
               0,
               e
            );
            getProject().sendProjectErrorEvent(error);
         }
      }

      // Each time saving occurs, compute the display name and then
      // save it back to our repository entry.
      saveDisplayName(computeDisplayName());

      // Determine the item's management property names & values, following
      // every save operation.
      updateManagementPropertyValues();
   }

   protected void deleteRomEntry() throws NdRomException
   {
      RomMutableItemImpl romEntry = (RomMutableItemImpl)this.getRomEntry();

      NdRomMutableDirectory parentEntry = (NdRomMutableDirectory)romEntry.getParentDirectory();

      // Version-controlled repositories delete through the versioning directory, using an explicit
      // set holding just this entry; other repositories delete by storage name.
      if (getProject().getRomConnectionContext().isVersionControlledRepository())
      {
         NdRomVersioningDirectory vdir = (NdRomVersioningDirectory)parentEntry;
         NdRomExplicitEntrySet ees = new NdRomExplicitEntrySet(
            getParentDirectory(),
            false,
            new NdRomEntry [] { romEntry }
         );

         vdir.delete(ees);
      }
      else
      {
         parentEntry.deleteEntry(romEntry.getStorageName());
      }
   }

   protected NdRomItem createRomItem(String name, String type, NdRepositoryEntryAttribute[] attributes) throws NdRomException
   {
      NdBaseObject.advAssert(name != null);

      // The item is created under the parent directory's repository entry, so the parent must be
      // an NdPromDirectoryImpl that already has one.
      NdRomMutableDirectory parentEntryObject = (NdRomMutableDirectory)((NdPromDirectoryImpl)getParentDirectory()).getRomEntry();
      return parentEntryObject.createItem(name,type, attributes, true);
   }

   protected abstract NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes) throws NdRomException;

   protected abstract void persistEntry(boolean isNew) throws NdRomException;

   /**
    * Default implementation abandons all changes made to the loaded item, and
    * sets the item state back to what is saved in the repository.
    * If the item is being saved, only the beingSaved flag is cleared.
    */
   public void revert()
      throws NdRomException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         // During a pending synchronized save this call only ends the save state, leaving the
         // loaded content untouched.
         if (isBeingSaved())
         {
            setBeingSaved(false);
            return;
         }

         // Unloaded items have nothing to discard and fire no update event.
         if (hasStorageContent())
         {
            revertContent();
            // The cached instantiation is dropped so the next read rebuilds it from the reverted
            // content.
            managementProperties = null;

            NdPromEventManager eventManager = promProject.getEventManager();
            eventManager.fireItemUpdatedEvent(new NdRomItemUpdatedEvent(this));
         }
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   protected abstract void revertContent() throws NdRomException;

   public void setContent(final String content) throws NdRomException
   {
      boolean bAccessProvider = isPromAuthorizationEnabled();
      // The empty anonymous request is pushed around the repository check and popped in the
      // finally block; the content write request is built even when authorization is off.
      NdPromAuthorizationRequest parentRequest = new NdPromAuthorizationRequest(getProject()){};

      NdRomItemContentWriteAuthorizationRequest request = NdRomAuthorizationRequestFactory.newRomItemContentWriteRequest(this,content);

      try
      {
         if (bAccessProvider)
         {
            addAuthorizationRequest(parentRequest);
            checkRepositoryAuthorization(request);
         }

         // Without a repository entry the content is silently not written.
         if (getRomEntry() != null)
         {
            NdPromWorkspaceModifyOperation operation = new NdPromWorkspaceModifyOperation(PromItemBase.this){
               public void execute() throws NdRomException
               {
                  ((NdRomMutableItem)PromItemBase.this.getRomEntry()).setContent(content);
                  // Revert removes the storage content so that it will be obtained from the repository
                  // This ensures that any changes are visible.
                  PromItemBase.this.revert();
               }
            };

            // If a synchronized save is still pending, the revert inside only clears beingSaved,
            // so the loaded content stays.
            operation.run();
         }
      }
      finally
      {
         if (bAccessProvider)
         {
            removeAuthorizationRequest(parentRequest);
         }
      }

   }

   public String getContent() throws NdRomException
   {
      if (isPromAuthorizationEnabled())
      {
         checkRepositoryAuthorization(NdRomAuthorizationRequestFactory.newRomItemContentReadRequest(this));
      }

      // Content is read straight from the repository entry, not from loaded storage content; null
      // when the item was never stored.
      if (getRomEntry() != null)
      {
         return ((NdRomItem)getRomEntry()).getContent();
      }
      else
      {
         return null;
      }
   }

   public Date getLastModified() throws NdRomException
   {
      // No authorization check is made here; null when the item has no entry yet.
      if (getRomEntry() != null)
      {
         return ((NdRomItem)this.getRomEntry()).getLastModified();
      }
      else
      {
         return null;
      }
   }

   protected void updateManagementPropertyValues() throws NdRomException
   {
      // Builds parallel name and value arrays. For example, stored names {A, B} and content values
      // {A:"1", C:"2"} give names A and C with "1" and "2" in Hashtable enumeration order, then B
      // with null to clear it.
      String [] mgmtPropNames = super.getManagementPropertyNames();
      Vector nameVector = new Vector();
      Vector valueVector = new Vector();

      // Gather all of the management properties from the item's content.
      Hashtable projectMgmtPropTable = NdPromManagementPropertyUtil.collectManagementPropertyValues(this);

      Enumeration e = projectMgmtPropTable.keys();
      while (e.hasMoreElements())
      {
        String mgmtPropName = (String)e.nextElement();
        String mgmtPropValue = (String)projectMgmtPropTable.get(mgmtPropName);
        nameVector.addElement(mgmtPropName);
        valueVector.addElement(mgmtPropValue);
      }

      for (int i=0; i < mgmtPropNames.length; i++)
      {
        // Check to make sure that each repository management property still
        // exists in the item's content. If not, then clear out the value.
        if (!projectMgmtPropTable.containsKey(mgmtPropNames[i]))
        {
           nameVector.addElement(mgmtPropNames[i]);
           valueVector.addElement(null);
        }
      }

      String [] names = new String[nameVector.size()];
      nameVector.copyInto(names);
      String [] values = new String[valueVector.size()];
      valueVector.copyInto(values);
      setManagementPropertyValues(names,values);
   }

   public String[] getManagementPropertyNames() throws NdRomException
   {
      // Loaded items list names found in their content, in Hashtable enumeration order; unloaded
      // items return the names stored on the repository entry.
      if (hasStorageContent())
      {
         boolean bAuthorized =  isPromAuthorizationEnabled() ;
         NdPromEntryManagementPropertiesListAuthorizationRequest request = null;

         try
         {
            if (bAuthorized)
            {
               request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertiesListRequest(this);
               checkAuthorization(request);
            }

            Hashtable mgmtProperties = NdPromManagementPropertyUtil.collectManagementPropertyValues(this);
            String [] results = new String[mgmtProperties.size()];
            int index = 0;
            Enumeration keys = mgmtProperties.keys();
            while (keys.hasMoreElements())
            {
               results[index++] = (String)keys.nextElement();
            }
            return results;
         } finally
         {

            if (bAuthorized)
            {
               removeAuthorizationRequest(request);
            }
         }
      }
      else
      {
         return super.getManagementPropertyNames();
      }
   }

   public String getManagementPropertyValue(String propertyName) throws NdRomException
   {
      boolean bAuthorized =  isPromAuthorizationEnabled() ;
      NdPromEntryManagementPropertyValuesReadAuthorizationRequest request = null;

      String result = null;

      try
      {
         if (bAuthorized)
         {
            request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesReadRequest(this,new String[] { propertyName });
            checkAuthorization(request);
         }

         // Loaded content takes precedence over stored values; a name absent from the content
         // returns null.
         if (hasStorageContent())
         {
            Hashtable mgmtValues = NdPromManagementPropertyUtil.collectManagementPropertyValues(this);
            result =  (String)mgmtValues.get(propertyName);
         }
         else
         {
            result = super.getManagementPropertyValue(propertyName);
         }
      }
      finally
      {
         if (bAuthorized)
         {
            removeAuthorizationRequest(request);
         }
      }

      return result;
   }

   public String[] getManagementPropertyValues(String[] propertyNames) throws NdRomException
   {
      boolean bAuthorized =  isPromAuthorizationEnabled() ;
      NdPromEntryManagementPropertyValuesReadAuthorizationRequest request = null;

      String [] results = null;
      // A null array fails here with NullPointerException, before any authorization request is
      // made.
      int namesLength = propertyNames.length;

      String [] values = new String[namesLength];

      try
      {
         if (bAuthorized)
         {
            request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesReadRequest(this,propertyNames);
            checkAuthorization(request);
         }

         if (hasStorageContent())
         {
            Hashtable mgmtValues = NdPromManagementPropertyUtil.collectManagementPropertyValues(this);

            for (int i=0; i < namesLength; i++)
            {
               // Results stay aligned by index with propertyNames; names not found in the content
               // give null entries.
               String value = (String)mgmtValues.get(propertyNames [i]);
               values[i] = value;
            }

            results = values;
         }
         else
         {
            results = super.getManagementPropertyValues(propertyNames);
         }
      } finally
      {
         if (bAuthorized)
         {
            removeAuthorizationRequest(request);
         }
      }

      return results;
   }

   public NdInstantiation getEntryManagementProperties() throws NdRomException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         //
         // Check for authorization

         boolean bAuthorized =  isPromAuthorizationEnabled() ;
         NdPromEntryManagementPropertiesReadAuthorizationRequest request = null;

         try
         {
            if (bAuthorized)
            {
               request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertiesReadRequest(this);
               checkAuthorization(request);
            }

            //
            // Read the existing or create

            if (managementProperties == null)
            {
               managementProperties = createManagementProperties();
               if (managementProperties != null)
               {
                  managementProperties.addListener(this);
               }
            }
         }
         finally
         {
            if (bAuthorized)
            {
               removeAuthorizationRequest(request);
            }
         }

         return managementProperties;
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   protected abstract NdInstantiation createManagementProperties() throws NdRomException;

   public void setEntryManagementProperties(
      NdInstantiation managementProperties
   )
      throws NdRomException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         // Passing the current instance is a no-op: no authorization check, no listener change and
         // no event.
         if (this.managementProperties == managementProperties)
         {
            //
            // Already on there.  No write operations will need to be performed.

            return;
         }

         boolean bAuthorized =  isPromAuthorizationEnabled() ;
         NdPromEntryManagementPropertiesWriteAuthorizationRequest request = null;

         try
         {
            if (bAuthorized)
            {
               request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertiesWriteRequest(this, managementProperties);
               checkAuthorization(request);
            }

            NdInstantiation oldProperties = this.managementProperties;
            // The subclass hook runs before the field changes, so it still sees the old instance
            // stored in this item.
            onManagementPropertiesSwap(managementProperties, oldProperties);

            //
            // Swap listeners

            this.managementProperties = managementProperties;
            // The listener moves from the old instance to the new one, so only the current
            // instantiation forwards value and structure events here.
            if (oldProperties != null)
            {
               oldProperties.removeListener(this);
            }
            if (this.managementProperties != null)
            {
               this.managementProperties.addListener(this);
            }

            //
            // Fire the event

            fireManagementPropertiesChanged(oldProperties, null, null, false);
         }
         finally
         {
            if (bAuthorized)
            {
               removeAuthorizationRequest(request);
            }
         }
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   protected abstract void onManagementPropertiesSwap(
      NdInstantiation managementProperties,
      NdInstantiation oldProperties
   )
      throws NdRomException;

   public void accept(NdPromProjectVisitor visitor)
      throws NdRomException
   {
      visitor.visit(this);
   }

   //
   // NdInstantiationModelListener methods

   public void valueChanged(NdValueChangedEvent event)
      throws NdInstantiationException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         // The current instance is passed as both old and new properties, and the change must pass
         // a write authorization check before the event is fired.
         fireManagementPropertiesChanged(managementProperties, null, event, true);
      }
      catch (NdRomException e)
      {
         throw new NdInstantiationException(e, managementProperties);
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   public void structureChanged(NdStructureChangedEvent event)
      throws NdInstantiationException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         fireManagementPropertiesChanged(managementProperties, event, null, true);
      }
      catch (NdRomException e)
      {
         // Only the message of the exception is kept here, unlike valueChanged, which wraps the
         // exception itself.
         throw new NdInstantiationException(e.getMessage(), managementProperties);
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   private void fireManagementPropertiesChanged(
      NdInstantiation oldProperties,
      NdStructureChangedEvent structureEvent,
      NdValueChangedEvent valueEvent,
      boolean checkForWriteAccess
   )
      throws NdRomException
   {
      NdPromProject promProject = this.getProject();
      promProject.acquireLock();
      try
      {
         NdPromEventManager mgr = promProject.getEventManager();
         // The event carries the given old instance and the current field value, plus whichever of
         // the structure or value event applies.
         NdPromManagementPropertiesChangedEvent event = new NdPromManagementPropertiesChangedEvent(
            this,
            oldProperties,
            managementProperties,
            structureEvent,
            valueEvent
         );

         //
         // A security check must be in place before we can proceed.

         if (checkForWriteAccess)
         {
            boolean bAuthorized = isPromAuthorizationEnabled();
            NdPromEntryManagementPropertiesWriteAuthorizationRequest request = null;

            try
            {
               if (bAuthorized)
               {
                  request = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertiesWriteRequest(this, oldProperties);
                  // A failed write check throws before the event is fired, so listeners never see
                  // unauthorized changes.
                  checkAuthorization(request);
               }

               mgr.fireManagementPropertiesChangedEvent(event);
            }
            finally
            {
               if (bAuthorized)
               {
                  removeAuthorizationRequest(request);
               }
            }
         }
         else
         {
            mgr.fireManagementPropertiesChangedEvent(event);
         }
      }
      finally
      {
         promProject.releaseLock();
      }
   }

   /**
    * The item must already have a mutable repository entry; otherwise the cast or the call fails.
    */
   public void setProtected(boolean value) throws NdRomException
   {
      ((NdRomMutableItem)this.getRomEntry()).setProtected(value);
   }

}
