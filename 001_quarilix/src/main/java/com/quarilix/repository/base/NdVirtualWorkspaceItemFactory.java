/*
 * Builds NdVirtualWorkspaceItem objects for a workspace. The parent location is looked up in the
 * workspace to become the item's containing directory. Content whose attributes mark it protected
 * is decoded from Base64, decrypted by the workspace's protected support and turned into UTF-8
 * text before the item stores it.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBase64;

import java.io.UnsupportedEncodingException;

public  class NdVirtualWorkspaceItemFactory implements NdRepositoryEntryFactory 
{
	private NdWorkspace workspace;

	public NdVirtualWorkspaceItemFactory(NdWorkspace __workspace) 
	{
		workspace = __workspace;
	}
	public NdRepositoryItem newItem(NdLocation __location, String __content, NdRepositoryEntryAttribute[] __attributes) throws NdRepositoryException 
	{
		NdLocation parentLocation = __location.removeLastExternalComponent();
		NdWorkspaceDirectory directory =
			(NdWorkspaceDirectory)NdRepositorySupport.lookupWorkspaceEntry(workspace,parentLocation);
		if(NdRepositorySupport.isProtected(__attributes)) 
		{
			__content = decryptProtectedContent(__content);
		}
		return new NdVirtualWorkspaceItem(__location,directory,__content,__attributes);
	}
	private String decryptProtectedContent(String __stringContent) throws NdRepositoryException 
	{
		byte[]  encrypted = NdBase64.decode(__stringContent);
		byte[]  plainText = workspace.getProtectedWorkspaceSupport().decrypt(encrypted);
		try
		{
			// UTF8 is the Java charset name for UTF-8; the checked encoding exception is wrapped
			// in NdRepositoryException.
			return new String(plainText,"UTF8");
		}
		catch (UnsupportedEncodingException __e)
		{
			throw new NdRepositoryException(__e);
		}
	}
}
