package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL directories and items are derived from this class.
 * 
 * <p>
 * This is a <b>read-only</b>  repository.  An attempt to change a URLRepositoryEntry
 * always throws an exception.
 * 
 */
public class NdUrlRepositoryEntry implements NdRepositoryEntry
{
  /*
   * url is the URL of the entity represented by this entry; it is computed once by getURL().
   *
   * Name is the name of the entity represented by this entry.
   */
  private NdUrlRepositoryDirectory directory;						/* mt: safe */
  private NdRepositoryEntryName name;											/* mt: safe */
  /**
   * Cached by getURL and null until that first call.
   */
  private URL url;     																		/* mt: safe */
  
  /**
   * dir must be non-null: getRepository, getName and getURL all go through it.
   */
  NdUrlRepositoryEntry( NdUrlRepositoryDirectory dir, NdRepositoryEntryName name )
      throws NdRepositoryException
  { 
    this.directory = dir;
    setName( name );
  }
  
  /**
   * Constructs an entry without a directory.
   */
  NdUrlRepositoryEntry()
      throws NdRepositoryException
  { 
    // getRepository dereferences directory, so on an entry built here it throws
    // NullPointerException unless a subclass overrides it.
    directory = null;
  }

  /**
   * Get the directory containing this entry.
   * 
   * @return the directory containing this entry.
   */
  NdUrlRepositoryDirectory getDirectory()
  {
    return directory;
  }

  /** 
   * Get the repository of which the described item is a part.
   *
   * @return the repository of which the described item is a part.
   */
  NdUrlRepository getRepository()
  {
    return directory.getRepository();
  }

  void setName( NdRepositoryEntryName name )
  {
    this.name = name;
  }  
  
  /*
   * Builds the URL of this entry from the directory's base URL and this
   * entry's name without its leading separator.
   */
  protected URL getURL()
      throws MalformedURLException, NdRepositoryException
  {
    // Built once; later calls return the cached URL.
    if ( url == null )
    {
      String urlString;
      
      urlString = getName();
      if ( urlString.charAt(0) == NdUrlRepositoryEntryNameManager.TOP.charAt( NdUrlRepositoryEntryNameManager.TOP.length()-1 ) )
        urlString = urlString.substring( 1, urlString.length() );
      
      urlString = new StringBuffer( directory.getBaseURL().toString() ).append( urlString ).toString();
      // Failures from the conversion or the URL constructor become a MalformedURLException without
      // a cause. Errors from getBaseURL and getName propagate as thrown.
      try
      {
        url = new URL( UrlUtil.toUrlString( urlString ) );
      }
      catch ( Exception e )
      {
        throw new MalformedURLException();        
      }    
    }
    
    return url;
  }

  /**
   * Get the full name of this entry.
   *
   * @return the full name of this entry.
   */
  public String getName()
      throws NdRepositoryException
  {
    // The repository's name manager renders the name, joining its components with "/".
    return getRepository().getRepositoryEntryNameManager().convertName( name );
  }

  /**
   * Check for writable mode.
   *
   * @throws NdRepositoryException if the repository is not in writable mode.
   */
  protected void checkWriteMode()
      throws NdRepositoryException
  {
    // Only mode 1 passes; any other mode throws, and the message carries the mode value.
    int mode = getRepository().getRepositoryMode();
    
    // 1 is the writable mode
    if ( mode != 1 )
      throw new NdRepositoryException( NdStrings.formatString("WriteModeError", String.valueOf( mode )) );
  }
  
  /**
   * Get a physical description.
   *
   * A physical description is one that can be displayed to a human to
   * allow the human to physically locate or access the entry.  The
   * description might be an OS pathname, a URL, or a username and
   * password, for example.
   *
   * @return A physical description.
   */
  public Object getPhysicalDescription()
  {
    // Returns only the cached field, which stays null until getURL has run.
    return url;
  }
  
  /** Lock this entry for exclusive access.
   *
   * <p/>This method results in a call to the configured explicit lock
   * manager.  Note that an <code>NdRepositoryException</code> will
   * be thrown if a null explicit lock manager has been configured,
   * since a call to this method will always fail, whether or not a
   * lock is actually required.
   *
   * @throws NdRepositoryException if the entry cannot be locked.
   */
  public void lock() 
      throws NdRepositoryException
  {
    // With a null explicit lock manager, lock always throws; unlock below behaves the same way.
    NdRepositoryExplicitLockManager explicitLockManager;
    
    explicitLockManager = getRepository().getRepositoryExplicitLockManager();
    if (explicitLockManager != null) 
      explicitLockManager.lockEntry( this );
    else 
      throw new NdUrlEntryRepositoryException( 
             NdStrings.formatString( "NoLockNullExplicitLockManager", getName() ), this );
  }
  
  /** Unlock this entry.
   *
   * <p/>This method results in a call to the configured explicit lock
   * manager.  Note that an <code>NdRepositoryException</code> will
   * be thrown if a null explicit lock manager has been configured,
   * since a call to this method will always fail, whether or not a
   * lock is actually required.
   *
   * @throws NdRepositoryException if the entry cannot be unlocked.
   */
  public void unlock() 
      throws NdRepositoryException
  {
    NdRepositoryExplicitLockManager explicitLockManager;
    
    explicitLockManager = getRepository().getRepositoryExplicitLockManager();
    if (explicitLockManager != null) 
      explicitLockManager.unlockEntry( this );
    else 
      throw new NdUrlEntryRepositoryException( 
             NdStrings.formatString( "NoUnlockNullExplicitLockManager", getName() ), this );  
  }
}
