package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdContentGenerator;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateManager;

import java.util.Vector;

/**
 * Represents an instance node at the root of the instance hierarchy.
 */
public abstract class NdRootInstanceNode extends NdInstanceNode {
    /**
     * Where the instantiation was loaded from. Repository operations need it; it stays null until
     * a setLoadReference overload runs.
     */
    private EntryReference loadReference;
    /**
     * Target used by save(). It is set to the load reference when none exists, and replaced by
     * each successful saveAs call.
     */
    private EntryReference saveReference;
    /**
     * When non-null, the load and save references are read from and stored on this node instead of
     * the fields above.
     */
    private NdRootInstanceNode delegateNode;

    /**
     * Cached by ensureVersioned on first use, so the versioning check runs only once per node.
     */
    private NdWorkspaceVersionManager versionManager;

    
    /**
     * Throws IllegalStateException when this node is not backed by an instantiation, so callers
     * never receive null.
     */
    NdInstantiation getInstantiation() {
	NdInstantiation instantiation = (NdInstantiation) toInstantiationElement();
	if (instantiation == null) 
	    throw new IllegalStateException (NdStrings.message ("InstantiationNull"));
	return instantiation;
    }

    
    /**
     * The cast throws ClassCastException unless the node is an NdRootInstanceNode; references are
     * forwarded to it from then on.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {
	delegateNode = (NdRootInstanceNode) instanceNode;
    }


    public String getBLAZE_Name() {
	return getInstantiation().getName();
    }

    public void setBLAZE_Name(String name) {
	getInstantiation().setName(name);
    }

    public String getBLAZE_Comment() {
	return getInstantiation().getComment();
    }


    public void setBLAZE_Comment(String comment) {
	getInstantiation().setComment(comment);
    }


    /**
     * Every versioning operation calls ensureVersioned first. It fails with
     * NdInstantiationRuntimeException when the workspace is not versioned. Repository errors are
     * rethrown unchecked, carrying the instantiation.
     */
    public void checkOut() {
	ensureVersioned();
	try {
	    retrieveWorkspaceItem().checkOut();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }

    public void cancelCheckOut() {
	ensureVersioned();
	try {
	    retrieveWorkspaceItem().cancelCheckOut();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }

      public void checkIn(String comment) {
	  ensureVersioned();
	try {
	    retrieveWorkspaceItem().checkIn(comment);
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }

    public void delete() {
	ensureVersioned();
	try {
	    retrieveWorkspaceItem().delete();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }
    

    public String difference() {
	// Passes null for both the other version and the other item; the version manager decides what
	// they mean.
	return difference(null, null);
    }


    public String difference(String otherVersion) {
	return difference(otherVersion, null);
    }


    public String difference(String otherVersion, String otherItem) {
	ensureVersioned();
	try {
	    NdWorkspaceItem item = retrieveWorkspaceItem();
	    // versionManager is non-null here because ensureVersioned ran first.
	    return versionManager.difference(item, otherVersion, otherItem);
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }
    
    public NdRepositoryEntryLockInfo getEntryLockInfo() {
	ensureVersioned();
	try {
	    return retrieveWorkspaceItem().getEntryLockInfo();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }
    public NdRepositoryVersionHistory[] getHistory() {
	    try {
		ensureVersioned();
		return retrieveWorkspaceItem().getHistory();
	    } catch (NdRepositoryException e) {
		throw new NdInstantiationRuntimeException(e, getInstantiation());
	    }
    }


    public  NdRepositoryVersionResultSet getStatusInfo() {
	ensureVersioned();
	try {
	    return retrieveWorkspaceItem().getStatusInfo();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }
    
    public void restore() {
	ensureVersioned();
	try {
	    retrieveWorkspaceItem().restore();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }
        public void update() {
	    ensureVersioned();
	try {
	    retrieveWorkspaceItem().update();
	} catch (NdRepositoryException e) {
	    throw new NdInstantiationRuntimeException(e, getInstantiation());
	}
    }

    
    /**
     * Requires a load reference. The item is looked up by name if the load reference has one, else
     * by location, else taken directly from the reference.
     */
    public NdWorkspaceItem retrieveWorkspaceItem() {
	NdInstantiation instantiation = getInstantiation();
	if(getLoadReference() == null) {
	    // The class object used for the message is loaded once and cached in the static field.
	    throw new IllegalStateException(NdStrings.message("CannotSaveRootInstanceNodeNotLoadedFromInnovatorRepository", (innovatorRepositoryClass != null ? innovatorRepositoryClass: (innovatorRepositoryClass = loadClass("com.quarilix.template.deploy.NdInnovatorRepository"))).getName()));
	}
	NdWorkspace workspace = (NdWorkspace)instantiation.getManager().getWorkspace();
	try {
	    NdWorkspaceItem workspaceItem;
	    if (getLoadReference().getName() != null)
		workspaceItem = (NdWorkspaceItem)NdRepositorySupport.lookupEntry(workspace, getLoadReference().getName());
	    else if (getLoadReference().getLocation() != null)
		workspaceItem = (NdWorkspaceItem)NdRepositorySupport.lookupEntry(workspace, getLoadReference().getLocation());
	    else workspaceItem = (NdWorkspaceItem)getLoadReference().getItem();

	    return workspaceItem;
	} catch(NdRepositoryException exception) {
	    throw new NdInstantiationRuntimeException(exception, instantiation);
	}
    }
    

    /**
     * Save the instantiation tree represented by this instance node if it was loaded from a repository. 
     * Use a repository to locate instances and save instantiation tree to repository item.
     * @see saveAs
     */
    public void save() {
	NdInstantiation instantiation = getInstantiation();
	// Fails unless a save reference exists, either from a load or from an earlier saveAs call.
	if(getSaveReference() == null) {
	    throw new IllegalStateException(NdStrings.message("CannotSaveRootInstanceNodeNotLoadedFromInnovatorRepository", (innovatorRepositoryClass != null ? innovatorRepositoryClass: (innovatorRepositoryClass = loadClass("com.quarilix.template.deploy.NdInnovatorRepository"))).getName()));
	}
	NdTemplateManager manager = instantiation.getManager();
	try {
	    // Precedence is name, then location, then directory and item, matching the constructor
	    // that built the reference.
	    if (getSaveReference().getName() != null)
		manager.saveInstantiation(instantiation, getSaveReference().getName());
	    else if (getSaveReference().getLocation() != null)
		manager.saveInstantiation(instantiation, getSaveReference().getLocation());
	    else manager.saveInstantiation(instantiation, getSaveReference().getDirectory(), getSaveReference().getItem());
	} catch(NdRepositoryException exception) {
	    throw new NdInstantiationRuntimeException(exception, instantiation);
	}
    }

    
    /**
     * Save the instantiation tree represented by this instance node to a location given by a path.
     * When instantiation is saved using saveAs, the save reference is set to the new location, 
     * so that calls to save() will save to this location.
     * @param filename filename.
     * @param pathSeparator path separator.
     * @see save
     */
    public void saveAs(String filename, char pathSeparator) {
	NdInstantiation instantiation = getInstantiation();
	NdTemplateManager manager = instantiation.getManager();
	NdLocation location = null;
	try {
	    // The save reference is replaced only after saveInstantiation returns. A failed save keeps
	    // the previous target for save().
	    location = NdInnovatorRepository.toLocation(filename, pathSeparator);
	    manager.saveInstantiation(instantiation, location);
	    storeSaveReference(new EntryReference(location));
	}
	catch (NdRepositoryException exception) {
	    throw new NdInstantiationRuntimeException (exception, instantiation);
	}
    }

    /**
     * Save the instantiation tree represented by this instance node to a specific repository item.
     * When instantiation is saved using saveAs, the save reference is set to the new name, 
     * so that calls to save() will save to this location.
     * @param specificName repository item.
     * @see save
     */
    public void saveAsUsingSpecificName(String specificName) {
	NdInstantiation instantiation = getInstantiation();
	NdTemplateManager manager = instantiation.getManager();
	try {
	    manager.saveInstantiation(instantiation, specificName);
	    storeSaveReference(new EntryReference(specificName));
	}
	catch (NdRepositoryException exception) {
	    throw new NdInstantiationRuntimeException (exception, instantiation);
	}
    }

    /**
     * Save the instantiation tree represented by this instance node to a location built from name components.
     * When instantiation is saved using saveAs, the save reference is set to the new location, 
     * so that calls to save() will save to this location.
     * @param nameComponents name components of the location.
     * @see save
     */
    public void saveAsUsingNameComponents(String[] nameComponents) {
	NdInstantiation instantiation = getInstantiation();
	NdTemplateManager manager = instantiation.getManager();
	NdLocation location = null;
	try {
	    // nameComponents must not be null: its length is read here. An empty array gives a
	    // zero-length names array.
	    Vector nameVector = new Vector();
	    for (int outer = 0; outer < nameComponents.length; outer++) {
		nameVector.addElement(nameComponents[outer]);
	    }
	    String[] names = new String[nameVector.size()];  
	    nameVector.copyInto(names);
	    // The location is built from a fresh copy, so later changes to nameComponents do not
	    // affect it.
	    location = (NdLocation)NdLocationFactory.createLocation(names, true);
	    manager.saveInstantiation(instantiation, location);
	    storeSaveReference(new EntryReference(location));
	}
	catch (NdRepositoryException exception) {
	    throw new NdInstantiationRuntimeException (exception, instantiation);
	}
    }

    /**
     * Sets the content generator for the specified section of the instantiation's output. 
     * @param sectionName section whose content generator is being set. 
     * @param contentGenerator content generator.
     * @see getBLAZE_SectionContentGenerator
     */
    public void setBLAZE_SectionContentGenerator(String sectionName, NdContentGenerator contentGenerator) {
	getInstantiation().setSectionContentGenerator(sectionName, contentGenerator);
    }
    
    /**
     * Retrieves the content generator for the specified section of the instantiation's output. 
     * @param sectionName section whose content generator is required. 
     * @see setBLAZE_SectionContentGenerator
     */
    public NdContentGenerator getBLAZE_SectionContentGenerator(String sectionName) {
	return getInstantiation().getSectionContentGenerator(sectionName);
    }

    /**
     * Sets the content generator for the <code>"display"</code> section of the instantiation's output. 
     * @param contentGenerator content generator for the <code>"display"</code> section. 
     * @see getBLAZE_DisplaySectionContentGenerator
     */
    public void setBLAZE_DisplaySectionContentGenerator(NdContentGenerator contentGenerator) {
	getInstantiation().setSectionContentGenerator("display", contentGenerator);
    }
    
    /**
     * Retrieves the content generator for the <code>"display"</code> section of the instantiation's output. 
     * @see setBLAZE_DisplaySectionContentGenerator
     */
    public NdContentGenerator getBLAZE_DisplaySectionContentGenerator() {
	return getInstantiation().getSectionContentGenerator("display");
    }


    /**
     * An existing save reference is kept, so a target chosen by an earlier saveAs call survives a
     * reload.
     */
    void setLoadReference(String name) {
	storeLoadReference(new EntryReference(name));
	if (getSaveReference() == null) 
	    storeSaveReference(getLoadReference());
    }


    void setLoadReference(NdLocation location) {
	storeLoadReference(new EntryReference(location));
	if (getSaveReference() == null) 
	    storeSaveReference(getLoadReference());
    }
    

    void setLoadReference(NdWorkspaceDirectory directory, NdWorkspaceItem item) {
	storeLoadReference(new EntryReference(directory, item));
	if (getSaveReference() == null) 
	    storeSaveReference(getLoadReference());
    }


    /**
     * Writes go to the delegate when one is set, leaving this node's own field unchanged.
     */
    void storeLoadReference(EntryReference entryReference) {
	if (delegateNode == null) 
	    loadReference = entryReference;
	else
	    delegateNode.storeLoadReference(entryReference);
    }


    EntryReference getLoadReference() {
	EntryReference entryReference;
	if (delegateNode == null) 
	    entryReference = loadReference;
	else 
	    entryReference = delegateNode.getLoadReference();
	    
	return entryReference;
    }


      void storeSaveReference(EntryReference entryReference) {
	if (delegateNode == null) 
	    saveReference = entryReference;
	else
	    delegateNode.storeSaveReference(entryReference);
    }


    EntryReference getSaveReference() {
	EntryReference entryReference;
	if (delegateNode == null) 
	    entryReference = saveReference;
	else 
	    entryReference = delegateNode.getSaveReference();

	return entryReference;
    }


      /**
       * Once a version manager is cached, the workspace is not checked again. The exception thrown
       * here is unchecked, so callers' NdRepositoryException handlers do not catch it.
       */
      private void ensureVersioned() {
	if (versionManager == null) {
	    NdWorkspace workspace = (NdWorkspace)getInstantiation().getManager().getWorkspace();
	    if (!workspace.isVersioned())
		throw new NdInstantiationRuntimeException(new NdRepositoryException(NdStrings.message("VersioningNotSupported")), getInstantiation());

	    versionManager = workspace.getWorkspaceVersionManager();
	}

    }


      /**
       * Filled lazily by the message code in retrieveWorkspaceItem and save. Concurrent first use
       * only repeats the class lookup.
       */
      static Class innovatorRepositoryClass;
    
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy lookup can
     * sit inside an expression.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }
    
		
    /**
     * Each constructor sets only one form of reference, leaving the other fields null. Readers
     * test name, then location, then fall back to directory and item.
     */
    private static class EntryReference {
	private String name;
	private NdLocation location;
	private NdWorkspaceDirectory directory;
	private NdWorkspaceItem item;

	public EntryReference(String name) {
	    this.name = name;
	}

	public EntryReference(NdLocation location) {
	    this.location = location;
	}

	public EntryReference(NdWorkspaceDirectory directory, NdWorkspaceItem item) {
	    this.directory = directory;
	    this.item = item;
	}
	
	String getName() {
	    return name;
	}
	  
	NdLocation getLocation() {
	    return location;
	}

	NdRepositoryDirectory getDirectory() {
	    return directory;
	}

	NdWorkspaceItem getItem() {
	    return item;
	}
    }

}
