package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * Methods to manage <code>NdRepositoryEntryName</code>s.
 * 
 */
public class NdUrlRepositoryEntryNameManager implements NdRepositoryEntryNameManager
{
	/**
	 * TOP is both the component separator and the suffix of directory base URLs; getURL compares a
	 * name's first character with TOP's last character.
	 */
	public static final String TOP = "/";
	public static final String PARENT = "..";
	
  /**
   * Constructs an <code>NdUrlRepositoryEntryNameManager</code>.
   */
  NdUrlRepositoryEntryNameManager() {};

	/* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#createName()
	 */
	public NdRepositoryEntryName createName()
			throws NdRepositoryException
	{
		return new NdUrlRepositoryEntryName();
	}

	/* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#createName(java.lang.String)
	 */
	public NdRepositoryEntryName createName( String path )
			throws NdRepositoryException
	{
		NdRepositoryEntryName repEnt;
		
		repEnt = createName();
		// The whole path becomes a single component and is not split on TOP, so "a/b" converts
		// back to "a/b" unchanged.
		repEnt.appendNameComponent( path );
		return repEnt;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.repository.base.NdRepositoryEntryNameManager#convertName(com.quarilix.repository.base.NdRepositoryEntryName)
	 */
	public String convertName(NdRepositoryEntryName repositoryEntryName)
			throws NdRepositoryException
	{
		String nameString = "";
		
		//assume that the NdRepositoryEntryName instance actually is a NdUrlRepositoryEntryName
		//instance; any other implementation causes a class cast exception
		String[] nameComponents =
		  ((NdUrlRepositoryEntryName)repositoryEntryName).copyNameComponents();
		// Components are joined by TOP with no leading or trailing separator: "a","b","c" gives
		// "a/b/c", and an empty name gives "".
		for ( int i=0; i < nameComponents.length-1; i++ )
		{
			nameString = nameString + nameComponents[i] + NdUrlRepositoryEntryNameManager.TOP;
		}
		if ( nameComponents.length >= 1 )
		  nameString = nameString + nameComponents[nameComponents.length -1 ];
		return nameString;
	}

	/**
	 * Determines whether repository supports extended entry name schemes appropriate to the
	 * repository type.
	 *
	 * @return always true.
	 */
	public boolean supportsExtended()
	{
	  return true;
	}	
}
