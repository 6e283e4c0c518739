/*
 * Versioning operations for a sub-instance that may be stored separately from the root instance
 * file that owns it. Whether the entry is stored separately is recorded once, when the object is
 * built. Check-in of such a sub-instance, when this user created it locally or it is deleted, goes
 * through the root instance file, and the sub-instance file is then looked up again in the
 * checked-in root. getVersion builds a new RmaSeparateStorageFile holding an older copy loaded
 * through loadTemplateInstance. promote of such a copy splices that version's element into the
 * root instance.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdAssertionException;

/*
 * Versioning operations for instance files that may be stored separately
 */
public class StoredSeparatelyEntry extends RmaEntryVersioning
{
	public StoredSeparatelyEntry(NdRmaEntry entry)
	{
		super(entry);
		// Only RmaSeparateStorageFile entries can report separate storage; any other entry is
		// treated as not stored separately.
		if(entry instanceof RmaSeparateStorageFile)
			storedSeparately = ((RmaSeparateStorageFile)entry).isStoredSeparately();
		else
			storedSeparately = false;
	}

	public NdRmaEntry checkIn(String checkInComment) throws NdRMAException
	{
		RmaSeparateStorageFile file = (RmaSeparateStorageFile)this.getFile();

		file.assertNotFileVersion( "checkIn()" );

		NdRmaEntry result;
		// Check-in goes through the root file only when both conditions hold: the entry is stored
		// separately, and this user created it locally or it is deleted. Every other case uses the
		// inherited check-in.
		if(storedSeparately && (NdRmaSessionSupport.isLocallyCreatedByThisUser(file) || NdRmaSessionSupport.isDeleted(file)))
		{
			// check in the owner instance file
			NdRmaFile checkedInFile = (NdRmaFile)file.getRootInstanceFile().getVersioningOperations().checkIn(checkInComment);
			
			((InstanceFileEntry)checkedInFile).refreshContent();
			// retrieve the corresponding sub-instance
			String sectionName = file.getSubInstanceSectionName();
			// The sub-instance is found again by section name and path inside the root instance,
			// whose content was refreshed just before.
			String path = file.getSubInstancePath();
			NdAbstractInstanceNode instNode = (NdAbstractInstanceNode)((NdRmaInstanceFile)checkedInFile).getInstance().lookupInstanceElementNode(sectionName, path, false );
			result = instNode.getInstanceStoredSeparatelyFile();
		}
		else
			result = super.checkIn(checkInComment);

		return result;
	}
	
	public NdRmaEntry getVersion(String version) throws NdRMAException
	{
		RmaFileBase parent = (RmaFileBase)this.getFile();
		
		parent.assertNotFileVersion( "getVersion()" );
	
		NdPromItem item = parent.getItem();
		NdRmaProject project = parent.getProject();
		NdRmaDirectory dir = parent.getParentDirectory();
				
		// The version copy shares the tip's item, project and directory but gets its own PROM
		// instance, loaded for the requested version.
		RmaFileBase file = new RmaSeparateStorageFile( item, project, dir );
		
		if( file == null )
		    return null;
		
		NdRmaInstanceFile ownerInstFile = parent.getRootInstanceFile();
		file.setRootInstanceFile(ownerInstFile);

		NdPromInstance nodeInstance = loadTemplateInstance(version);
		file.setPromInstance( nodeInstance );
		
		file.setSubInstancePath(parent.getSubInstancePath());
		file.setSubInstanceIdePath(parent.getSubInstanceIdePath());
		file.setSubInstanceSectionName(parent.getSubInstanceSectionName());

		file.setFileVersion(version);
		// The tip entry is stored on the copy so that promote and resolveOriginalEntry can find
		// their way back to it.
		file.setOriginalTipEntry(parent);

		return file;
	}
	
	public NdRmaEntry promote() throws NdRMAException
	{
		NdRmaEntry file = null;
		RmaFileBase parent = (RmaFileBase)this.getFile();

		String version = parent.getFileVersion();
		// A file without a version string is already the tip, so it is returned unchanged.
		if(version == null)
			return parent;

		if(storedSeparately)
		{
			replaceSubInstance(version);
			// The version fields are cleared before refreshContent runs, so the refresh sees the
			// file as a tip rather than a version. It is then marked modified, because the root
			// now holds different content.
			parent.setPromInstance(null);
			parent.setFileVersion(null);
			parent.setOriginalTipEntry(null);
			parent.refreshContent();
			((RmaEditableFileBase)parent).setModified(true);
			file = parent;
		}
		else
			file = super.promote();

		return file;
	}

	public NdRmaEntry restore() throws NdRMAException
	{
		throw new NdAssertionException( NdStrings.formatOne(
						"MethodNotAllowedForInstanceStoredSeparatelyFile",
						"restore()"));
	}

	private void replaceSubInstance(String version) throws NdRMAException
	{
		RmaFileBase file = (RmaFileBase)this.getFile();
		NdRmaInstanceFile ownerInstFile = file.getRootInstanceFile();
		// The root's modified flag is recorded here and put back after the replacement, so
		// splicing in the element does not change that flag by itself.
		boolean rootFileModified = ownerInstFile.isModified();
		RmaInstanceImpl ownerInst = (RmaInstanceImpl)ownerInstFile.getInstance();
		String subInstancePath = file.getSubInstancePath();

		// Replace the NdAbstractInstanceNode's current version with selected
		NdPromProject pp = file.getPromProject();
		pp.acquireLock();
		try
		{
			NdInstantiationElement currentInst = ownerInst.getPromInstance().safeLookup(subInstancePath);
			NdPromInstance instance = loadTemplateInstance(version);
			NdInstantiationElement lkpInst = instance.safeLookup(subInstancePath);
			
			// take the source arguments from the version to be promoted
			NdProviderStaticArg[] sap = lkpInst.getSourceArguments();
			
			// make a clone
			lkpInst = (NdInstantiationElement)lkpInst.clone();
			
			// The clone of the element from the older version replaces the current element at the
			// same path. The source arguments read before cloning are then set again on the clone.
			currentInst.getParent().replaceElement(currentInst, lkpInst);
			
			// Restore the source arguments
			lkpInst.setSourceArguments(sap);
			
			((InstanceFileEntry)ownerInstFile).setModified(rootFileModified);
			
		}
		finally
		{
			pp.releaseLock();
		}
	}

	/**
	 * Asks the parent directory for entries by version, using a loading context built from this
	 * file's location and the original entry (the root file, or its tip if the root is itself a
	 * version). It takes the first returned entry and reads its content under that item's project
	 * lock.
	 */
	private NdPromInstance loadTemplateInstance(String version) throws NdRMAException
	{
		RmaFileBase file = (RmaFileBase)this.getFile();
		RmaFileBase ojo = (RmaFileBase)resolveOriginalEntry();
	
		NdPromEntry fileEntry = file.getEntry();
		NdPromEntry txEntry = ojo.getEntry();

		NdLocation txLoc = fileEntry.getLocation();

		NdPromInstance result = null;
		try
		{
			NdPromDirectory changedParent = (NdPromDirectory)fileEntry.getParentDirectory();
			NdRomVersioningLoadingContextEntrySet lc = new NdRomVersioningLoadingContextEntrySet(changedParent,
			                                                 new NdRomEntry [] { txEntry }, 
			                                                 txLoc, version );
			
			NdRomEntry [] entries = changedParent.getEntriesByVersion( lc );
			NdPromInstance templUntouchedInstance = null;
			NdPromItem newTemplFile = (NdPromItem)entries[ 0 ];
		
		    NdPromProject pp = newTemplFile.getProject();
		    pp.acquireLock();
		    try
		    {
				templUntouchedInstance = (NdPromInstance)newTemplFile.getItemContent();
			
		    }
		    finally
		    {
		        pp.releaseLock();
		    }
    			
    		result = templUntouchedInstance;
 		}
		catch (NdRomException e)
		{
			throw new NdRMAException(e);
		}
		
		return result;
	}

	/**
	 * If the root instance file is itself a version, its original tip entry is used instead.
	 */
	private NdRmaEntry resolveOriginalEntry()
		throws NdRMAException
	{
		NdRmaEntry result = this.getFile().getRootInstanceFile();
		if (((NdRmaFile)result).getOriginalTipEntry() != null)
			result = ((NdRmaFile)result).getOriginalTipEntry();

		return result;
	}

	private boolean storedSeparately = false;
}
