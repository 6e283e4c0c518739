package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

// A folder or item that has been added between two different versions of a 
//  repository directory.  
public class NdAddedElement 
{
	//	Constants
	public static final int UNKNOWN_SCHEMA_VALUE = -10;

	//  Instance Variables
	private String storageName;
    private boolean directory;
	private NdPromProject project;
	private NdLocation location;
	private NdRepositoryEntryAttribute[] entryAttributes;


	// Creates a NdAddedElement.
    // @param theStorageName used to archive this resource in the versioning system.
	public NdAddedElement(String theStorageName,
                          boolean isDirectory,
		NdPromProject theProject,
		NdLocation theLocation) 
	{
		super();
		storageName = theStorageName;
		directory = isDirectory;
		project = theProject;
		location = theLocation;
	}

    // Gets the storage name for this element.
	public String getStorageName() 
	{
		return storageName;
	}

    // Determines whether this element is a directory.
	public boolean isDirectory() 
    {
		return directory;
	}

	// Gets the project where this added element resides.
	public NdPromProject getProject() 
    {
		return project;
	}

	// Returns the folder entry attributes.
	public NdRepositoryEntryAttribute[] getEntryAttributes() throws NdRomException 
	{
		// Request the entry attributes for this entry the first time they are 
		//  needed.  Save the entry attributes and return them to the caller.
		if ( entryAttributes == null )
		{
			// Attributes are fetched from the versioning system on first use and the array is
			// reused afterwards, so later changes to the entry are not seen.
			NdVersioningSystemVersionManager versioningSystemManager =
				project.getRomConnectionContext().getWorkspace().getSystemVersionManager();

			try 
			{
				// The entry is addressed by this element's location with the storage name appended
				// as an external component.
				entryAttributes = versioningSystemManager.getAttributes( location.appendExternalComponent( getStorageName() ));
			}
			catch ( NdRepositoryException exc) 
			{
				// The repository failure is kept as the cause under a localized message.
				throw new NdRomException( NdStrings.getString("ErrorGettingEntryAttributesForAddedElement"), exc);
			}
		}
		
		return entryAttributes;
	}


	// Returns the entry attribute for the requested attribute id.
	private String getEntryAttributeValue(String attributeId) 
		throws NdRomException 
	{
		String theValue = null;
		NdRepositoryEntryAttribute[] entryAttributes = getEntryAttributes();

		//  Query the array of entry attributes for the requested attribute.
		for ( int i=0; i < entryAttributes.length; i++ )
		{
			// The first attribute with a matching id wins. Null is returned when none matches.
			if ( entryAttributes[i].getAttbId().equals( attributeId ))
			{
				theValue = entryAttributes[i].getAttbValue();
				break;
			}
		}

		return theValue;
	}


    // Returns the display name of this item.
	public String getDisplayName() throws NdRomException 
	{
		return getEntryAttributeValue( "innovatorDisplayName" );
	}


	// Returns the type of this item.  This method will return UNKNOWN_SCHEMA_VALUE
	//  if the type attribute is not present in the entry attributes.  
	public int getType() throws NdRomException 
	{
		// UNKNOWN_SCHEMA_VALUE (-10) is returned only when the attribute is absent. A present
		// value is always passed to the converter.
		int theValue = UNKNOWN_SCHEMA_VALUE;
		String categoryAtt = getEntryAttributeValue( "type" );

		// Set the value of the type if the entry attributes contained the type 
		//  attribute.
		if (categoryAtt != null)
		{
			theValue = NdPromProviderUtil.getTypeForCategory( categoryAtt);
		}

		return theValue;
	}


	// Returns the subtype of this item.  This method will return UNKNOWN_SCHEMA_VALUE
	//  if the subtype attribute is not present in the entry attributes.  
	public int getSubType() throws NdRomException 
	{
		int theValue = UNKNOWN_SCHEMA_VALUE;
		String categoryAtt = getEntryAttributeValue( "subType" );

		// Set the value of the subtype if the entry attributes contained the subtype 
		//  attribute.
		if ( categoryAtt != null )
		{
			theValue = NdPromProviderUtil.getSubTypeForCategory( categoryAtt);
		}
	
		return theValue;
	}

	// Returns the content type of this item.  This method will return UNKNOWN_SCHEMA_VALUE
	//  if the content type attribute is not present in the entry attributes.  
	public int getContentType() throws NdRomException 
	{
		int theValue = UNKNOWN_SCHEMA_VALUE;
		String contentType = getEntryAttributeValue( "contentType" );

		if( contentType != null )
		{
		    // Content type conversion goes through the project's schema manager, unlike type and
		    // subtype, which use NdPromProviderUtil.
		    theValue = project.getRomConnectionContext().getSchemaManager().getSchemaAttributeValueConverter().
				    getContentType( contentType );
		}
		
		return theValue;
	}
}
