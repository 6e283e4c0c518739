package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

/**
 * A list of URL name components.
 * 
 */
public class NdUrlRepositoryEntryName implements NdRepositoryEntryName
{
  /**
   * Constructs an <code>NdUrlRepositoryEntryName</code>.
   */
  NdUrlRepositoryEntryName() {};

  /**
   * A list of name components.
   */
  private Vector nameComponents = new Vector();		/* mt: safe (synchronized) */

  /* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryEntryName#appendNameComponent(java.lang.String)
	 */
  public void appendNameComponent( String component )
		  throws NdRepositoryException
  {
    // Every access to nameComponents holds this object's lock, so copies never see a list that is
    // only partly changed.
    synchronized ( this )
    {
      nameComponents.addElement( component );
    }
  }

  /* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryEntryName#removeLastNameComponent()
	 */
  public void removeLastNameComponent()
		  throws NdRepositoryException
  {
    synchronized ( this )
    {
      // Removing from an empty name does nothing and does not throw.
      if ( nameComponents.size()>0 )
        nameComponents.removeElementAt( nameComponents.size()-1 );
    }
  }

  /**
   * Get the current name components.
   *
   * @return the current name components.
   */
  public String[] getNameComponents()
		  throws NdRepositoryException
  {
    // Returns a fresh array, so changing it never alters this name.
    return copyNameComponents();
  }
  
  /*
   * Copies the current name components into a new array.
   */
  String[] copyNameComponents()
  {
    String[] names;
    
    synchronized ( this )
    {
      // Sizing and copying happen under one lock, so the array length always matches the list.
      names = new String[nameComponents.size()];
      nameComponents.copyInto( names );
    }
    
    return names;
  }
  
  /**
   * Get a short string representation of the <code>NdUrlRepositoryEntryName</code>.
   *
   * @return a short string representation of the <code>NdUrlRepositoryEntryName</code>.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    String[] names;
    
    buf.append( "NdUrlRepositoryEntryName[" );
    names = copyNameComponents();
    for ( int i=0; i<names.length; i++ )
    {
      // Components are joined with ".", e.g. "a","b" gives "NdUrlRepositoryEntryName[a.b]". This
      // differs from the "/" form that convertName produces.
      if ( i>0 )
        buf.append( "." );
      buf.append( names[i] );
    }
    buf.append( "]" );
    
    return buf.toString();
  }
}
