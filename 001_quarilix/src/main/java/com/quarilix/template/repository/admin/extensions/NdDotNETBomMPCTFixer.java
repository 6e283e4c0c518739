/*
 * Removes entries whose storage name starts with DOTNET_BOM_PREFIX from one fixed template
 * directory, and rewrites matching BOM instantiation tags in item content so their template
 * attribute holds BOM_TEMPLATE_ID. updateRom runs deleteBomEntries first and then the inherited
 * super.updateRom(). updateItem sends every item it receives to fixBomTemplateItem. Each deletion
 * and each rewritten item is reported to the admin extension context as an NdEntryUpdateInfo, and
 * any failure in either step makes the overall result false. The static contextHasBomEntries, and
 * connectionHasBomEntries (which opens and always disconnects its own connection), let a caller
 * check for prefixed entries without running the fixer.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.util.NdLocalizedConstants;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Removes the "DotNET BOM_" entries from the Business Object Models management property category templates
 * and makes the DotNET BOM instantiations in the items refer to the expected template id.
 */
public class NdDotNETBomMPCTFixer extends NdRomItemAdminExtension implements NdRomAdminAutoFixer, NdRomSchemaConstants
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private Constants

	private static final String DOTNET_BOM_PREFIX = "DotNET BOM_";
	/**
	 * INSTANTIATION_TAG, TEMPLATE_ATTRIBUTE and BOM_NAME_ATTRIBUTE are matched as literal
	 * substrings of a content line, so tags written with double quotes or different spacing are
	 * not matched.
	 */
	private static final String INSTANTIATION_TAG = "<instantiation ";	
	private static final String TEMPLATE_ATTRIBUTE = "template='";
	private static final String BOM_NAME_ATTRIBUTE = "name='DotNET BOM'";					
	/**
	 * Value written into the template attribute of each matching tag; tags that already hold
	 * exactly this value are left as they are.
	 */
	private static final String BOM_TEMPLATE_ID = "KKGEM9SHSENQNznUz5mJ2P61uVC"; 
	/**
	 * Serves both as the check-in comment for versioned deletions and as the comment passed to
	 * updateItemContent for rewritten items.
	 */
	private static final String FIXED_BOM_COMMENT = NdStrings.lookup("FixedDotNETBOMMgmtPropertyCategoryTemplate");


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Private Methods

    private boolean deleteBomEntries() throws NdRomException
    {
		// Stays true unless a deletion throws; a failure is recorded and the loop goes on with the
		// remaining entries instead of stopping.
		boolean success = true;
		boolean connectionIsVersioned = isVersioned();
		
        NdRomConnectionContext conCtx = getRomConnectionManager().getConnectionContext();
        // The same path is hard-coded in contextHasBomEntries, so the check and the deletion look
        // at the same directory only while both strings match.
        NdLocation templateLocation = NdLocationFactory.createLocation("/system/Management Properties Library Folder/Management Property Category Templates/Business Object Models");
        // The cast requires the entry at this path to be an NdRomVersioningDirectory.
        NdRomVersioningDirectory dir = (NdRomVersioningDirectory)conCtx.getRoot().lookupEntry(templateLocation);
        NdRomEntry[] superBomEntries = dir.getEntries();
        for (int index  = 0; index < superBomEntries.length; index++)
        {
			String storageName = superBomEntries[index].getStorageName();
			
        	if(storageName.startsWith(DOTNET_BOM_PREFIX))
        	{
        		NdLocation loc = superBomEntries[index].getLocation();
				
				// Each matching entry gets its own one-element set, so status, lock, check-out and
				// delete act on that single entry, and the [0] index below is that entry's result.
				NdRomEntry[] entriesToDelete = new NdRomEntry[]{superBomEntries[index]};
				NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(dir, false, entriesToDelete);

				try
				{
					if(connectionIsVersioned)
					{
						NdRepositoryVersionResultSet vInfo = dir.getStatusInfos(entrySet)[0];
						NdRepositoryEntryLockInfo lInfo = dir.getLockInfos(entrySet)[0];
						
						// Version status 1 or lock status 2 leads straight to a delete; any other
						// combination is checked out, deleted and then checked in with
						// FIXED_BOM_COMMENT.
						if(vInfo.getVersionStatus() == 1)
						{
							dir.delete(entrySet);
						}
						else if(lInfo.getLockStatus() == 2)
						{
							dir.delete(entrySet);
						}
						else
						{
							dir.checkOut(entrySet);								
							dir.delete(entrySet);
							dir.checkIn(FIXED_BOM_COMMENT, entrySet);
						}

					}
					else
					{
						// Unversioned connections delete by storage name on the directory instead
						// of going through the entry set.
						dir.deleteEntry(storageName); 
					}

					// Reached only when the chosen delete path completed without throwing, so a
					// successful entry is recorded with state 0.
					getRomAdminExtensionContext().addUpdateInfo(new NdEntryUpdateInfo(loc, 0)); 
				}
				catch(NdRomException exc)
				{
					// Failure code 3 is used for versioned connections and 4 otherwise; in both
					// cases the exception travels with the update info.
					int failType = (connectionIsVersioned) ? 3 : 4;
					getRomAdminExtensionContext().addUpdateInfo(new NdEntryUpdateInfo(loc, failType, exc));
					success = false;
				}
			}
        }
        
        return success;
    }

	private boolean isBomFixableItem(NdRomItem item)
	{
        NdRomSchemaElement ndRomSchemaElement = getRomConnectionManager().getConnectionContext().getSchemaManager().lookupSchemaElement(item);
        
		// A missing schema element is recorded as failure type 4 at the item's location, and the
		// item is skipped rather than rewritten.
		if (ndRomSchemaElement == null)
		{
			NdEntryUpdateInfo failInfo = new NdEntryUpdateInfo(item.getLocation()
				,4, new Exception(
				NdStrings.formatOne("UnknownItemType", item.getLocation() )));
				getRomAdminExtensionContext().addUpdateInfo(failInfo);
				return false;
		}
		
		// All four values must match one combination exactly; for example type 24, subtype 0,
		// content type 2 and target 1 pass through the third branch, while the same values with
		// content type 3 are rejected.
		NdRomSchemaElementInfo elementInfo = ndRomSchemaElement.getSchemaElementInfo();
		int elementType = elementInfo.getType();
		int elementSubType = elementInfo.getSubType();
		int contentType = elementInfo.getContentType();
		int target = elementInfo.getTarget();
		
		// Only items of these three schema element kinds are fixed
		if(elementType == 31 &&
			   elementSubType == 27 &&
			   contentType == 1 && 
			   target == 1)
		{
			return true;
		}
		else if(elementType == 24 &&
			   elementSubType == 0 &&
			   contentType == 1 && 
			   target == 1)
		{
			return true;
		}
		else if(elementType == 24 &&
			   elementSubType == 0 &&
			   contentType == 2 && 
			   target == 1)
		{
			return true;
		}			
		else
		{
			// Not fixable
			return false;
		}								
	}
	
	private boolean fixBomTemplateItem(NdRomItem item)
	{
		boolean success = true;

		// Non-fixable items return true, so they do not count as failures; isBomFixableItem has
		// already reported any unknown item type.
		if(!isBomFixableItem(item))
			return success;
		
		// Look for template tags like: <instantiation name='DotNET BOM' 
		try
		{
			// Set once any line is rewritten; the item is saved only when this is true, so items
			// that are already correct produce no update.
			boolean changedPass = false;
			
			StringBuffer result = new StringBuffer();
			String instance = item.getContent();
			// Content is scanned line by line, so a tag is fixed only when the tag, the name
			// attribute and the template attribute sit on the same line.
			BufferedReader br = new BufferedReader(new StringReader(instance));
			String line;  
			
			while ((line = br.readLine()) != null)
			{ 
				int instBomIndex = line.indexOf(INSTANTIATION_TAG);
				if(instBomIndex >= 0)
				{
					// The later searches start after the tag, so the name and template attributes
					// must follow it on the line.
					instBomIndex += INSTANTIATION_TAG.length();

					if(line.indexOf(BOM_NAME_ATTRIBUTE, instBomIndex) >= 0)
					{  
						int templIndex = line.indexOf(TEMPLATE_ATTRIBUTE, instBomIndex);
						// Example: for template='X1' the length added is 10, so beginIndex points
						// at X, endIndex at the closing quote, and X1 is the value that gets
						// replaced.
						int beginIndex = templIndex + TEMPLATE_ATTRIBUTE.length();
						int endIndex = line.indexOf('\'', beginIndex);
						// When TEMPLATE_ATTRIBUTE is absent, templIndex is -1 and beginIndex
						// becomes 9, but this check drops the line, so that value is never used.
						if( 	(templIndex>=0) && 
								(endIndex>=0) )
						{ 
							String templateId = line.substring(beginIndex, endIndex);
							if (!templateId.equals(BOM_TEMPLATE_ID))
							{
								// The part up to and including the opening quote is kept, the id
								// is swapped in, and the tail from the closing quote onward is
								// kept.
								result.append(line.substring(0, beginIndex));
								result.append(BOM_TEMPLATE_ID);
								result.append(line.substring(endIndex));
								result.append('\n');
								changedPass = true;
								continue;
							}
						}
					}
				}
				
				// Every line, changed or not, is written back with '\n', because readLine strips
				// the original line terminator.
				result.append(line);
				result.append('\n');
			} 
			br.close();

			if(changedPass)
			{
				// The rebuilt content is written through updateItemContent; its update info always
				// goes to the context, and any state other than 0 marks the item as failed.
				NdEntryUpdateInfo entryUpdateInfo = updateItemContent(item, result.toString(), FIXED_BOM_COMMENT);
				getRomAdminExtensionContext().addUpdateInfo(entryUpdateInfo);
				if (entryUpdateInfo.getUpdateState() != 0) 
					success = false;
			}
		}
		catch(Exception ex)
		{ 
			// Any exception while reading, rebuilding or updating is reported as failure type 4 at
			// the item's location.
			NdEntryUpdateInfo failInfo = new NdEntryUpdateInfo(item.getLocation()
				,4, ex);
			getRomAdminExtensionContext().addUpdateInfo(failInfo);
			success = false;
		}  
	
		return success;		
	}
	
	public static boolean connectionHasBomEntries(NdWorkspaceConnection wsc) throws NdRomException
	{
		// Uses a separate connection manager connected with mode 1, so this check can run without
		// a fixer instance; the finally block disconnects it even when the check throws.
		NdRomConnectionManager cm = NdRomFactory.newRepositoryConnectionManager(wsc);
		cm.connect(1);
		
		NdRomConnectionContext conCtx = cm.getConnectionContext();
		try
		{
			return contextHasBomEntries(conCtx);
		}
		finally
		{
			cm.disconnect();
		}		
	}
	
	public static boolean contextHasBomEntries(NdRomConnectionContext conCtx) throws NdRomException
	{
		boolean hasBomEntries = false;
		
        NdLocation templateLocation = NdLocationFactory.createLocation("/system/Management Properties Library Folder/Management Property Category Templates/Business Object Models");
        NdRomVersioningDirectory dir = (NdRomVersioningDirectory)conCtx.getRoot().lookupEntry(templateLocation);
        NdRomEntry[] superBomEntries = dir.getEntries();
        for (int index  = 0; index < superBomEntries.length; index++)
        {
			String storageName = superBomEntries[index].getStorageName();
			
        	// Stops at the first prefixed entry; a directory with no entries, or none with the
        	// prefix, yields false.
        	if(storageName.startsWith(DOTNET_BOM_PREFIX))
        	{
				hasBomEntries = true;
				break;
			}
		}        	
		
		return hasBomEntries;
	}	
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Protected Methods

	protected boolean updateRom() throws NdRomException
	{
		// the BOM entries are deleted before the items are updated
		boolean success = deleteBomEntries();
		// super.updateRom() runs even when deletions failed, so items are still fixed after a
		// failed delete.
		boolean superResult = super.updateRom();
		if (success) // only changes success, never changes false to true
			success = superResult;
		return success;
	}	
	

    ////////////////////////////////////////////////////////////////////////////////////////////////
	// NdRomAdminAutoFixer Interface

	protected void processArgs(String[] args)
			throws NdRomException
	{
	}

	protected boolean updateItem(NdRomItem item)
	{
		// Every item received here goes through fixBomTemplateItem, which returns true for items
		// it does not handle.
		return fixBomTemplateItem(item);
	}
    
    public String getCommandName()
    {
        return "fixDotNETMPCT";
    }
    
    public String getCommandDescription()
    {
        return NdStrings.lookup("FixDotNETBOMMgmtPropertyCategoryTemplate");
    }
    
    public String getHelpText()
    {
        // The help text names -workspaceConnection as the only required argument, and processArgs
        // does nothing with the arguments.
        StringBuffer helpText = new StringBuffer();
        
        helpText.append( NdStrings.lookup("FixDotNETBOMMgmtPropertyCategoryTemplate") );
        helpText.append( "\n\n" );
        helpText.append( NdStrings.lookup("RequiredArguments") ).append( NdLocalizedConstants.getColon() );
        helpText.append( "-workspaceConnection" );
        
        return helpText.toString();
    }
}
