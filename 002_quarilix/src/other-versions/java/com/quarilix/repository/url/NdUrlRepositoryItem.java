package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryVersionAuthorizationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

/**
 * <code>NdUrlRepositoryItem</code>s represent a single file read from a URL.
 * 
 * <p>
 * This is a <b>read-only</b>  repository.  An attempt to change a URLRepositoryItem
 * always throws an exception.
 * 
 */
public class NdUrlRepositoryItem extends NdUrlRepositoryEntry implements NdRepositoryItem
{
  NdUrlRepositoryItem( NdUrlRepositoryDirectory parent, NdRepositoryEntryName name )
      throws NdRepositoryException
  {
    super( parent, name );
  }

  /** Get a reader for this item's url.
   *
   */
  protected BufferedReader getReader( URL url, String encoding )
      throws IOException
  {
    // The reader owns the opened stream; closing the reader closes the stream.
    return new BufferedReader( new InputStreamReader( url.openStream(), encoding ) );
  }
  
  /** Get an item's content.
   *
   * <p/>This method opens a stream for the entry using the
   * <code>getURL</code> method and reads the content of the
   * entry line by line.
   *
   * @return an item's content.
   * @throws NdRepositoryException if the item's content could not be obtained.
   * @see #setContent
   */
  public NdRepositoryItemContent getContent()
      throws NdRepositoryException
  {
    NdRepositoryImplicitLock implicitLock = null;																																		
    String content;

    try
    {
      URL url;
      BufferedReader in = null;

      // Order: lock, authorize, then open the URL. A failed authorization throws before any
      // network access.
      implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock( this );

      // ask the repository to authorize the item content retrieval
      NdRepositoryItemContentReadAuthorizationRequest authzRequest = new NdRepositoryItemContentReadAuthorizationRequest( getRepository(), this );
      
      getRepository().
		    getRepositoryAuthorizationManager().checkAuthorizationRequest( authzRequest );	    

      url = getURL();
      in = getReader( url, "UTF8" );
      String line;
      StringBuffer buf = new StringBuffer();
      // readLine strips line terminators and '\n' is appended after every line, so "a\r\nb"
      // becomes "a\nb\n". An empty resource gives "".
      while ( (line=in.readLine()) != null )	// read input lines
      {
        buf.append( line );
        buf.append( '\n' );
      }			
      in.close();
      content = buf.toString();
    }
    catch ( NdRepositoryException e ) 
    {
      // Rethrown unchanged so authorization failures are not wrapped. I/O and URL errors are
      // wrapped with the item's name.
      throw e;
    }
    catch ( Exception e ) 
    {
      throw new NdUrlEntryRepositoryException( NdStrings.formatString("CouldNotReadContent", getName()), this, e );
    }
    finally
    {
      if (implicitLock != null) 
        getRepository().getRepositoryImplicitLockManager().releaseLock( implicitLock ); 
    }	    
    return new NdRepositoryItemContent( "", content );
  }

  /** Set an item's content.
   *
   * <p/>Setting content is not supported; this method always throws.
   *
   * @throws NdRepositoryException always.
   * @see #getContent
   */
  public void setContent( NdRepositoryItemContent content)
      throws NdRepositoryException
  {
    throw new NdUrlEntryRepositoryException( NdStrings.formatString("UnsupportedItemContentSet", this), this );    
  }

  /**
   * Get the time/date when the entry was last modified; always the epoch.
   *
   * @return the time/date when the entry was last modified.
   */
  public Date getLastModified()
      throws NdRepositoryException
  {
    // Every call returns the same value, time 0.
    return new Date( 0 );
  }

  /** Set the time/date when the entry was last modified.
   *
   * @throws NdRepositoryException if the entry's last modified date could not be set.
   */
  public void setLastModified( Date lastModified )
      throws NdRepositoryException
  {
    // You can't set the last modified from this side of the data line.
    throw new NdRepositoryException();
  }

  /**
   * Get the flag indicating whether or not this entry has been deleted.
   *
   * @return the flag indicating whether or not this entry has been deleted.
   * @throws NdRepositoryException if the item's deleted flag could not
   *         be obtained.
   */
  public boolean isDeleted()
			throws NdRepositoryException
  {
    // Reads this item's attribute file through its directory. Only the exact deleted-flag value
    // means deleted; a missing key gives false, but a missing or unreadable file throws.
    String attbNames[] = { "innovatorItemDeletedFlag" };        
    
    NdRepositoryEntryAttribute[] repEntAttbs = getDirectory().getRepositoryEntryAttributes( this, attbNames );				
    
    if ( repEntAttbs == null || 
         repEntAttbs[0].getAttbValue() == null || 
         repEntAttbs.length <= 0 || 
         !( repEntAttbs[0].getAttbValue().equals( "com.quarilix.item.flag.deleted" ) ) )
    {
      return false;
    }
    else
    {
      return true;
    }
  }  
  
  /** Set the flag indicating whether or not this entry has been deleted.
   *
   * @throws NdRepositoryException if the item's deleted flag could not be set.
   * @see #isDeleted
   */
  public void setDeleted( boolean isDeleted )
			throws NdRepositoryException
  {
    // An empty value stands for "not deleted". The directory's setRepositoryEntryAttributes always
    // throws, so this method always throws too.
    String attbValue = "";
    if(isDeleted) {
      attbValue = "com.quarilix.item.flag.deleted";
    }
    
    NdRepositoryEntryAttribute isDeletedAttb = new NdRepositoryEntryAttribute( "innovatorItemDeletedFlag", attbValue );
    
    NdRepositoryEntryAttribute[] isDeletedAttbArray = { isDeletedAttb };

    getDirectory().setRepositoryEntryAttributes( this, isDeletedAttbArray );        
  }
  
  /**
   * Get the id of the user who created this entry.
   *
   * @return the creation user id, or null if it is not available.
   * @throws NdRepositoryException if the item's creation user id could not
   *         be obtained.
   */
  public String getCreationUserId()
			throws NdRepositoryException
  {
    String attbNames[] = { "innovatorItemCreationId" };        
    
    // A key absent from the attribute file yields a null value, which is returned as null.
    NdRepositoryEntryAttribute[] repEntAttbs = getDirectory().getRepositoryEntryAttributes( this, attbNames );				
    
    if ( repEntAttbs == null || repEntAttbs.length <= 0 )
    {
      return null;
    }
    else
    {
    return repEntAttbs[0].getAttbValue();
    }
  }  

	/* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryItem#isReadable()
	 */
	public boolean isReadable()
			throws NdRepositoryException										
	{
    NdRepositoryAuthorizationManager repAuthzManager = getRepository().getRepositoryAuthorizationManager();
           
    // With the default authorization manager no check is made. Otherwise a refused read is
    // rethrown as NdRepositoryVersionAuthorizationException. The method returns true or throws,
    // never false.
    if ( !( repAuthzManager instanceof NdRepositoryDefaultAuthorizationManager ) )
    {
      try
      {
        // ask the repository to authorize the item content retrieval
        NdRepositoryItemContentReadAuthorizationRequest authzRequest = 
          new NdRepositoryItemContentReadAuthorizationRequest( getRepository(), this );
      
        repAuthzManager.checkAuthorizationRequest( authzRequest );
      }
      catch( NdRepositoryException e )
      {
        throw new NdRepositoryVersionAuthorizationException( e );
      }
    }
    
		return true;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryItem#isWritable()
	 */
	public boolean isWritable()
			throws NdRepositoryException										
	{
    NdRepositoryAuthorizationManager repAuthzManager = getRepository().getRepositoryAuthorizationManager();
           
    // Same check as isReadable, also built from a content-read request; the method returns true or
    // throws.
    if ( !( repAuthzManager instanceof NdRepositoryDefaultAuthorizationManager ) )
    {
      try
      {
        // ask the repository to authorize the item content retrieval
        NdRepositoryItemContentReadAuthorizationRequest authzRequest = 
          new NdRepositoryItemContentReadAuthorizationRequest( getRepository(), this );
      
        repAuthzManager.checkAuthorizationRequest( authzRequest );
      }
      catch( NdRepositoryException e )
      {
        throw new NdRepositoryVersionAuthorizationException( e );
      }
    }
    
		return true;
	}
}
