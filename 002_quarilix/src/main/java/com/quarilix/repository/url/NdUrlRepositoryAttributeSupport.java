package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.UrlUtil;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * URL repository attribute implementation.
 * 
 * Attributes of an entry are read as properties from a file next to the
 * entry whose name is the entry's name followed by the attribute file suffix.
 *
 */
class NdUrlRepositoryAttributeSupport
{
	public static final String ATTRIBUTE_FILE_SUFFIX = ".innovator_attbs";
  /**
   * LOCAL_ATTRIBUTE_SUFFIX is an alias with the same value as ATTRIBUTE_FILE_SUFFIX.
   */
  private static final String LOCAL_ATTRIBUTE_SUFFIX = ATTRIBUTE_FILE_SUFFIX;

  private NdUrlRepositoryDirectory directory;		                               				
  
  NdUrlRepositoryAttributeSupport( NdUrlRepositoryDirectory parentDir )
      throws NdRepositoryException
  { 
    directory = parentDir; 
  }

	/*
	 * Setting attributes is not supported; always throws.
	 */
	public void setEntryAttributes(NdRepositoryEntry repositoryEntry,
			NdRepositoryEntryAttribute[] entryAttributes)
			throws NdRepositoryException
	{
	  throw new NdRepositoryException( NdStrings.formatString("UnsupportedEntryAttbsSet", repositoryEntry) );		
	}

	/*
	 * Reads the requested attributes of an entry from its attribute file.
	 */
	public NdRepositoryEntryAttribute[] getEntryAttributes(
			NdRepositoryEntry repositoryEntry, String[] attributeNames)
			throws NdRepositoryException
	{
	  // The result matches attributeNames in length and order. The attribute file is still opened
	  // when no names are requested.
	  NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[ attributeNames.length ];
		
		try 
		{
		  Properties attbList = null;
      // The entry must be an NdUrlRepositoryEntry; anything else causes a ClassCastException,
      // which is wrapped below.
      URL baseUrl = ((NdUrlRepositoryEntry)repositoryEntry).getDirectory().getBaseURL();
      URL attbUrl = new URL( baseUrl, UrlUtil.toUrlString( repositoryEntry.getName() + NdUrlRepositoryAttributeSupport.LOCAL_ATTRIBUTE_SUFFIX ) );			

			attbList = new Properties();		
			InputStream attbStream = attbUrl.openStream();
			try
			{
			  attbList.load( attbStream );
			}
			finally
			{
			  attbStream.close();
			}
			for ( int i=0; i<attributeNames.length; i++ )
			{  				
			  String attbValue;
			  
			  // This attribute is never read from the file; it is always time 0 in the default
			  // DateFormat, matching getLastModified.
			  if ( attributeNames[i].equals( "innovatorLastModified" ) )
			    attbValue = DateFormat.getInstance().format( new Date( 0 ) );
			  else
			    attbValue = (String)attbList.get( attributeNames[i] );
				attbs[i] = new NdRepositoryEntryAttribute( attributeNames[i], attbValue );
			}			
			
			return attbs;
		} 
		catch ( NdRepositoryException e ) 
		{
			throw e;
		}
		catch ( Exception e ) 
		{
			// Any other failure, such as a missing attribute file, is wrapped with the entry's
			// name and the owning directory.
			throw new NdUrlEntryRepositoryException( NdStrings.formatString("CouldNotLoadEntryAttbs", repositoryEntry.getName()), directory, e );
		}
	}

	/*
	 * Removing attributes is not supported; always throws.
	 */
	public void removeEntryAttributes(NdRepositoryEntry repositoryEntry)
			throws NdRepositoryException
	{
    throw new NdRepositoryException( NdStrings.formatString("UnsupportedEntryAttbsRemove", repositoryEntry) );		
	}
}
