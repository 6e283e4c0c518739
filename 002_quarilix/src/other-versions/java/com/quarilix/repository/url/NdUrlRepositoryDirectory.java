/*
 * Represents one directory of a read-only URL repository: the create, add, remove and set methods
 * throw an NdUrlEntryRepositoryException, and listing returns an empty array. Each lookup acquires
 * an implicit lock on this directory, passes an authorization request to the repository, then asks
 * the repository's entry factory to build the entry, and releases the lock in a finally block.
 * Attribute reads go through an NdUrlRepositoryAttributeSupport bound to this directory, which
 * resolves each entry's attribute file against the base URL computed and cached here.
 */
package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <code>NdUrlRepositoryDirectory</code>s are the directories of a URL repository.
 * 
 * <p>
 * This is a <b>read-only</b>  repository.  An attempt to change a URLRepositoryDirectory
 * always throws an exception.
 * 
 */
public class NdUrlRepositoryDirectory extends NdUrlRepositoryEntry implements NdRepositoryDirectory
{
  /**
   * Created by the two-argument constructor through createAttributeSupport; the no-argument
   * constructor leaves it null.
   */
  private NdUrlRepositoryAttributeSupport attributeSupport;	/* mt: safe */

  /* 
   * baseURL is the URL for the directory represented by this object.
   * That is, for a given file, F, baseURL + F is the url for F.
   */
  private URL baseUrl;						/* mt: safe */

  /**
   * The superclass constructor runs first, so the parent directory and name are in place before
   * the attribute support is created.
   */
  NdUrlRepositoryDirectory( NdUrlRepositoryDirectory dir, NdRepositoryEntryName name )
      throws NdRepositoryException
  { 
    super( dir, name );
    createAttributeSupport();
  }
  
  /**
   * Constructs a directory without a parent, name or attribute support.
   */
  NdUrlRepositoryDirectory()
      throws NdRepositoryException
  { 
  }

  /**
   * The support object keeps this directory and reports it as the directory in the exception it
   * throws when an attribute file cannot be loaded.
   */
  protected void createAttributeSupport()
      throws NdRepositoryException
  {
    attributeSupport = new NdUrlRepositoryAttributeSupport( this );
  }

  /**
   * Always empty, whatever the URL actually serves, because a plain URL offers no directory
   * listing.
   */
  public NdRepositoryEntry[] getRepositoryEntries()
      throws NdRepositoryException
  {
    // listing URL directory entries is not supported
    return new NdRepositoryEntry[0];
  }

  NdRepositoryEntry[] listEntries()
      throws NdRepositoryException
  {
    return new NdRepositoryEntry[0];
  }

  /**
   * This and the other create, add and remove methods below only throw, each with a message key
   * formatted with the rejected argument, and never touch the URL.
   */
  public NdRepositoryDirectory createRepositoryDirectory( NdRepositoryEntryName name )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedDirectoryCreation", name), this );
  }
  
  public NdRepositoryDirectory createRepositoryDirectory( String name )
      throws NdRepositoryException
  {        
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedDirectoryCreation", name), this );
  }
  
  public void addRepositoryDirectory( NdRepositoryDirectory subdir, NdRepositoryEntryAttribute[] attbs )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedDirectoryAdd", subdir), this );
  }
  
  public void removeRepositoryDirectory( NdRepositoryDirectory subdir )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedDirectoryRemove", subdir), this );
  }
  
  public NdRepositoryItem createRepositoryItem( NdRepositoryEntryName name )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedItemCreate", name), this );
  }
  
  public NdRepositoryItem createRepositoryItem( String name )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedItemCreate", name), this );
  }
  
  public void addRepositoryItem( NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attbs )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedItemAdd", item), this );
  }
  
  public void removeRepositoryItem( NdRepositoryItem item )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedItemAdd", item), this );
  }
  
  /**
   * An NdRepositoryException from the support object passes through unchanged; any other exception
   * is wrapped with the entry name and this directory. The lock is released in finally only when
   * one has been set.
   */
  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes( NdRepositoryEntry entry, String[] attbNames )
			throws NdRepositoryException
	{
    NdRepositoryImplicitLock implicitLock = null;																																
    try
    {      
			NdRepositoryEntryAttribute[] attbs;
			
      try 
			{
				attbs = attributeSupport.getEntryAttributes( entry, attbNames );
			} 
			catch ( NdRepositoryException e ) 
			{
				throw e;
			}
			catch ( Exception e ) 
			{
				throw new NdUrlEntryRepositoryException( NdStrings.formatString("CouldNotGetEntryAttributes", entry.getName()), this, e );
			}
			
			return attbs;
    }
    finally
    {
      if (implicitLock != null) 
        getRepository().getRepositoryImplicitLockManager().releaseLock( implicitLock ); 
    }	   
	}

  public void setRepositoryEntryAttributes( NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attbs )
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedEntryAttbsSet", entry), this );
  }
  
  private NdUrlRepositoryEntry fetchEntry( String entryName )
      throws NdRepositoryException
  {
    NdUrlRepositoryEntryFactory entryFactory;
    
    // The factory decides whether a directory or an item is built; this class does not check that
    // the URL exists.
    entryFactory = getRepository().getRepositoryEntryFactory();  

    return entryFactory.getUrlRepositoryEntry( this, entryName );
  }
  
  /**
   * The name object is converted by the repository's name manager into one slash-joined string, so
   * components "docs" and "a.txt" become "docs/a.txt" before reaching the factory.
   */
  public NdRepositoryEntry lookupRepositoryEntry( NdRepositoryEntryName name )
	    throws NdRepositoryException
  {
    NdRepositoryImplicitLock implicitLock = null;																																		

    try
    {
      NdRepositoryDirectoryEntryLookupAuthorizationRequest authzRequest;
      
	    // Acquired inside the try, so that if authorization or the fetch throws, the finally block
	    // still releases the lock.
	    implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock( this );

      // ask the repository to authorize the lookup
      authzRequest = new NdRepositoryDirectoryEntryLookupAuthorizationRequest( getRepository(), this, name );
      
      getRepository().
		    getRepositoryAuthorizationManager().checkAuthorizationRequest( authzRequest );      
     
      return fetchEntry( getRepository().getRepositoryEntryNameManager().convertName( name ) );
    }
    catch ( NdRepositoryException e )
    {
      throw e;
    }
    finally
    {
      if ( implicitLock != null ) 
		    getRepository().getRepositoryImplicitLockManager().releaseLock( implicitLock );
    }
  }
  
  /**
   * Same lock, authorize and fetch sequence as the overload above, but the string name goes to the
   * factory unconverted.
   */
  public NdRepositoryEntry lookupRepositoryEntry( String name )
	    throws NdRepositoryException
  {
    NdRepositoryImplicitLock implicitLock = null;																																		

    try
    {
	    implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock( this );
	    
	    // ask the repository to authorize the lookup
      NdRepositoryDirectoryEntryLookupAuthorizationRequest authzRequest = new NdRepositoryDirectoryEntryLookupAuthorizationRequest( getRepository(), this, name );
      
      getRepository().
		    getRepositoryAuthorizationManager().checkAuthorizationRequest( authzRequest );	    
     
      return fetchEntry( name );
    }
    catch ( NdRepositoryException e )
    {
      throw e;
    }
    finally
    {
      if ( implicitLock != null ) 
		    getRepository().getRepositoryImplicitLockManager().releaseLock( implicitLock );
    }
  }
  
  /**
   * Computed once and then reused.
   */
  protected URL getBaseURL()
      throws MalformedURLException, NdRepositoryException
  {
    if ( baseUrl == null )
    {
      try
      {
        baseUrl = new URL( UrlUtil.toUrlString( new StringBuffer( getURL().toExternalForm() )
                                  .append( NdUrlRepositoryEntryNameManager.TOP ).toString() ) );
      }
      catch ( Exception e )
      {
        // Any failure here, including an NdRepositoryException raised by getURL, is reported as a
        // MalformedURLException with no message and no cause attached.
        throw new MalformedURLException();        
      }
    }
    
    return baseUrl;
  }
}
