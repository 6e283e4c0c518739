/*
 * Keeps a virtual item's content string, its containing directory and a map of its attributes
 * keyed by attribute id, all supplied at construction by NdVirtualWorkspaceItemFactory or a
 * subclass. Reads are served from these fields: content is wrapped anew on each call, the name
 * comes from the location, and attribute queries go through the map, which stays null when no
 * attributes were given. isProtected builds on getRepositoryEntryAttributes. Each versioning,
 * locking, deleting or content-changing call throws an NdRepositoryException whose message is
 * formatted from the MethodNotSupportedOnVirtual key and the method name.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Date;
import java.util.Enumeration;

/**
 * A workspace item with no physical entry behind it. It is readable but not writable, exists() is
 * false and isDeleted() is false. Every versioning or modifying operation throws
 * NdRepositoryException.
 */
public class NdVirtualWorkspaceItem implements NdWorkspaceItem, NdRepositoryEntryAttributeProvider
{
	/**
	 * Shared empty result that getRepositoryEntryAttributes returns when no attribute map exists;
	 * getAttributes returns null in that case instead.
	 */
	private static final NdRepositoryEntryAttribute[] NO_ATTRIBUTES = {};

	private NdLocation location;
	private NdWorkspaceDirectory directory;
	private String stringContent;
	/**
	 * Attributes keyed by getAttbId; null means the item was built without attributes, which is
	 * what hasAttributes reports.
	 */
	private NdHashMap      attributeMap;

	protected NdVirtualWorkspaceItem(NdLocation __location, NdWorkspaceDirectory __directory, String __stringContent, NdRepositoryEntryAttribute[] __attributes) 
	{
		location = __location;
		directory = __directory;
		setStringContent(__stringContent);
		// Null attributes leave attributeMap null, so attribute queries give empty or null
		// results; an empty array gives an empty map instead.
		if(__attributes != null) 
		{
			setAttributes(__attributes);
		}
	}
	protected void setAttributes(NdRepositoryEntryAttribute[] __attributes)
	{
		// Replaces any earlier map, passing the array length and a load factor of 1.0. A repeated
		// id keeps only its last attribute, so ids a, b, a leave two entries; the array must not
		// be null, since its length is read first.
		attributeMap  = new NdHashMap(__attributes.length, 1.0f);
		for (int i=0;i<__attributes.length;i++)
		{
			attributeMap.put(__attributes[i].getAttbId(),__attributes[i]);
		}
	}
	protected NdRepositoryEntryAttribute[] getAttributes() throws NdRepositoryException
	{
		// Unlike getRepositoryEntryAttributes, returns null rather than an empty array when no
		// attributes were set; otherwise it fills one slot per map entry in the map's key
		// enumeration order.
		if(attributeMap == null) {return null;}
		NdRepositoryEntryAttribute[] rc = new NdRepositoryEntryAttribute[attributeMap.size()];
		int index = 0;
		for (Enumeration keys=attributeMap.keys();keys.hasMoreElements();)
		{
			rc[index++]   =   (NdRepositoryEntryAttribute)attributeMap.get(keys.nextElement());
		}
		return rc;
	}
	protected boolean hasAttributes()
	{
		return attributeMap != null;
	}
	public boolean isVirtual() 
	{
		return true;
	}
	public boolean exists() 
	{
		return false;
	}
	
	public boolean isDeleted() 
	{
		return false;
	}
	public boolean isGloballyDeleted() 
	{
		return false;
	}

	public void reset() 
	{
		/* NOP */
	}
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(String[] __requiredAttributeIds) throws NdRepositoryException 
	{
		// Without a map the result is empty even when specific ids are requested, so no
		// placeholder attributes are made.
		if(attributeMap == null) 
		{
			return NO_ATTRIBUTES;
		}
		NdRepositoryEntryAttribute[] rc;
		// A null id list asks for every stored attribute; the loop is bounded by the map size, so
		// it reads exactly that many values.
		if (__requiredAttributeIds == null) 
		{
			rc = new NdRepositoryEntryAttribute[attributeMap.size()];
			int index = 0;
			for(Enumeration attributes = attributeMap.elements();index<rc.length;index++)
			{
				rc[index] =(NdRepositoryEntryAttribute)attributes.nextElement();
			}
		} 
		else 
		{
			// One slot per requested id, in request order, and an id with no stored attribute gets
			// a new attribute with a null value. For example, ids a and b with only a stored give
			// the stored a followed by a new b with null value; a repeated id yields the same
			// stored attribute twice.
			rc =  new NdRepositoryEntryAttribute[__requiredAttributeIds.length];
			for(int index=0;index<__requiredAttributeIds.length;index++)
			{
				NdRepositoryEntryAttribute attribute;
				attribute = (NdRepositoryEntryAttribute)attributeMap.get(__requiredAttributeIds[index]);
				if (attribute==null)
				{
					attribute =
						new NdRepositoryEntryAttribute(__requiredAttributeIds[index], null);
				}
				rc[index] = attribute;
			}
		}
		return rc;
	}
	
	public boolean isProtected() throws NdRepositoryException 
	{
		// Because missing ids are padded, the array has length 1 whenever a map exists, and length
		// 0 when none does, which gives false. The value goes through Boolean.valueOf, so an
		// absent attribute, whose placeholder value is null, reads as false.
		NdRepositoryEntryAttribute[] ass = getRepositoryEntryAttributes(new String[] { "com.quarilix.repository.security.protected" });
		if(ass.length == 1) 
		{
			return Boolean.valueOf(ass[0].getAttbValue()).booleanValue();
		}
		return false;
	}
	public void setProtected(boolean __isProtected) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","setProtected"));
	}
	public NdLocation getLocation() throws NdRepositoryException 
	{
		return location;
	}
	public NdRepositoryItemContent getContent() throws NdRepositoryException 
	{
		// A new content object wraps the stored string on every call; for protected items the
		// factory has already decrypted that string.
		return new NdRepositoryItemContent(stringContent);
	}
	public NdRepositoryItemContent getRawContent() throws NdRepositoryException 
	{
		// No separate raw form is kept, so raw and regular content are the same string.
		return getContent();
	}
	
	protected void setStringContent(String __stringContent) 
	{
		stringContent = __stringContent;
	}
	protected String getStringContent() 
	{
		return stringContent;
	}
	public Date getLastModified() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","getLastModified"));
	}
	public boolean isReadable() throws NdRepositoryException 
	{
		return true;
	}
	public boolean isWritable() throws NdRepositoryException 
	{
		return false;
	}
	public void setContent(NdRepositoryItemContent __content) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","setContent"));
	}
	public void setRawContent(NdRepositoryItemContent __content) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","setRawContent"));
	}
	public void setLastModified(Date __lastModified) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","setLastModified"));
	}
	public NdRepositoryDirectory getContainerDirectory() 
	{
		return directory;
	}
	public String getName() throws NdRepositoryException 
	{
		// Takes the last component of the location, so a location with components a, b and c is
		// named c.
		return location.getComponent(location.getComponentLength() - 1);
	}
	public Object getPhysicalDescription() 
	{
		// No physical entry stands behind a virtual item, so this and getPhysicalRepositoryEntry
		// both return null.
		return null;
	}
	public void cancelCheckOut() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","cancelCheckOut"));
	}
	public void checkIn(String __comment) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","checkIn"));
	}
	public void checkOut() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","checkOut"));
	}
	public void delete() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","delete"));
	}
	public void cancelDelete() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","cancelDelete"));
	}
	public void deleteLabel(String __label) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","deleteLabel"));
	}
	
	public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","getEntryLockInfo"));
	}
	public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","getHistory"));
	}
	public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","getLabels"));
	}
	public NdRepositoryEntry getPhysicalRepositoryEntry() 
	{
		return null;
	}
	public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","getStatusInfo"));
	}
	public boolean isItemOutdated() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","isItemOutdated"));
	}
	public void lock() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","lock"));
	}
	public void setLabel(String __label) throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","setLabel"));
	}
	public void unlock() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","unlock"));
	}
	public void update() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","update"));
	}
	public void restore() throws NdRepositoryException 
	{
		throw new NdRepositoryException(NdStrings.formatWithArg("MethodNotSupportedOnVirtual","restore"));
	}
	/**
	 * A virtual item is neither deleted nor marked for deletion or addition.
	 */
	public boolean isMarkedForDeletion() 
	{
		return false;
	}
	public boolean isMarkedForAddition() 
	{
		return false;
	}
}
