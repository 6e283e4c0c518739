/*
 * Converts repository entry data to JNDI References and back, and builds live directory or item
 * entries. getObjectInstance reads the class and name tags from a Reference, turns every other
 * address into a string attribute, and picks repository, directory or item data by the class tag's
 * content. getObjectReference goes the other way, copying name and attributes into a matching Ref
 * object. Item references carry two name-tag addresses: the entry name first and the item content
 * after it.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;

public class NdJndiRepositoryBindingsEntryFactory implements NdJndiRepositoryEntryFactory{

	public Object getObjectInstance( Object obj, 
									Name name, 
									Context nameCtx,
									Hashtable environment
									) throws NamingException {

	NdJndiRepositoryEntryData result = null;

	// Anything that is not a Reference gives a null result.
	if (obj instanceof Reference){
		Reference ref = (Reference) obj;
		RefAddr addr = ref.get( NdJndiRepositoryEntryDataRef.REFERENCEABLE_CLASS_TAG );
		RefAddr nameaddr = ref.get( NdJndiRepositoryEntryDataRef.REFERENCEABLE_NAME_TAG );
		Vector attbs = new Vector();
	
		int sz = ref.size();
		// When a tag appears more than once, the last address with it replaces the one found by
		// ref.get, so addr and nameaddr end up as the last match. All other addresses become
		// attributes.
		for( int i=0; i<sz; i++ ) {
			RefAddr nextAddr = ref.get( i );
			if ( NdJndiRepositoryEntryDataRef.REFERENCEABLE_CLASS_TAG.equals( nextAddr.getType()) ) {
				addr = nextAddr;
			}
			else if ( NdJndiRepositoryEntryDataRef.REFERENCEABLE_NAME_TAG.equals( nextAddr.getType()) ) {
				nameaddr = nextAddr;
			}
			else {
				attbs.addElement( nextAddr );
			}
		}
		
		NdRepositoryEntryAttribute atValues[] = new NdRepositoryEntryAttribute[attbs.size()];
		RefAddr nextRefAddr; 
		for( int i=0; i<attbs.size(); i++ ) {
			nextRefAddr = (RefAddr)attbs.elementAt(i);
			// Attribute content is cast to String, so an address whose content is not a String
			// throws ClassCastException.
			atValues[i] = new NdRepositoryEntryAttribute( nextRefAddr.getType(), (String)nextRefAddr.getContent() );
		}


			// If either the class tag or the name tag is absent, the result stays null and the
			// collected attributes are discarded.
			if ( (addr != null) && (nameaddr != null) ) {
				if (addr.getContent().equals( NdJndiRepositoryEntry.REPOSITORY_CLASS )){
					NdJndiRepositoryData entryData = new NdJndiRepositoryData();
					entryData.setEntryName( (String)nameaddr.getContent() );
					// An empty attribute array is never set, so the data object keeps whatever
					// attributes it starts with.
					if ( atValues.length > 0 ) {
						entryData.setAttributes( atValues );
					}
					result = entryData;
				} else if (addr.getContent().equals( NdJndiRepositoryEntry.DIRECTORY_CLASS ) ){
					NdJndiRepositoryDirectoryData entryData = new NdJndiRepositoryDirectoryData();
					entryData.setEntryName( (String)nameaddr.getContent() );
					if ( atValues.length > 0 ) {
						entryData.setAttributes( atValues );
					}
					result = entryData;
				} else if (addr.getContent().equals( NdJndiRepositoryEntry.ITEM_CLASS ) ){
					// The content is stored after the name under the same tag: the loop kept the last one.
					RefAddr contentaddr = nameaddr;
					// ref.get by type returns the first address with that tag, which holds the
					// entry name. With only one such address, name and content are the same value.
					nameaddr = ref.get( NdJndiRepositoryEntryDataRef.REFERENCEABLE_NAME_TAG );
					NdJndiRepositoryItemData entryData = new NdJndiRepositoryItemData();
					entryData.setEntryName( (String)nameaddr.getContent() );
					if ( atValues.length > 0 ) {
						entryData.setAttributes( atValues );
					}
					entryData.setItemContent( (String)contentaddr.getContent() );
					result = entryData; 
				} 
			}
		}
		return result;
	}

	public Object getObjectReference( String childName,
										Context parentCtx,
										Object entry
										) throws NamingException {
		NdJndiRepositoryEntryDataRef result = null;

		// Any other entry type, or null, gives a null reference.
		if ( entry instanceof NdJndiRepositoryItemData ) {
			NdJndiRepositoryItemData data = (NdJndiRepositoryItemData)entry;
			result = new NdJndiRepositoryItemDataRef();
			result.setEntryName( data.getEntryName() );
			result.setAttributes( data.getAttributes() );	
			((NdJndiRepositoryItemDataRef)result).setItemContentRef( data.getItemContent() );
		}
		else if ( entry instanceof NdJndiRepositoryDirectoryData ) {
			NdJndiRepositoryDirectoryData data = (NdJndiRepositoryDirectoryData)entry;
			result = new NdJndiRepositoryDirectoryDataRef();
			result.setEntryName( data.getEntryName() );
			result.setAttributes( data.getAttributes() );
		}
		else if ( entry instanceof NdJndiRepositoryData ) {
			NdJndiRepositoryData data =(NdJndiRepositoryData)entry;
			result = new NdJndiRepositoryDataRef();
			result.setEntryName( data.getEntryName() );
			result.setAttributes( data.getAttributes() );
		}

		return result;
	}


	public NdJndiRepositoryEntry getJndiRepositoryEntry(	NdJndiRepositoryDirectory parentDir,
								NdLocation location,
								Object physicalDescription,
								boolean isDirectory ) {
		NdJndiRepositoryEntry result = null;

		// Both branches pass the parent, location and physical description through unchanged.
		if ( isDirectory ){
			result = new NdJndiRepositoryDirectory( parentDir, location, physicalDescription );
		}
		else {
			result = new NdJndiRepositoryItem( parentDir, location, physicalDescription );
		}

		return result;
	}

}
