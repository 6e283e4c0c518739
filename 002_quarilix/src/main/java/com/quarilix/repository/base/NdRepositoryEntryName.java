package com.quarilix.repository.base;

/**
 * This is an interface for NdRepositoryEntryNames.  These are similar
 * to <code>Name</code>s defined in jndi.
 *
 * 
 * @see Name
 */
public interface NdRepositoryEntryName 
{
	/**
	 * append one component to the end of the entryName
	 */
	public void appendNameComponent( String component ) throws NdRepositoryException;

	/**
	 * get the individual components from which the entryName is composed
	 */
	public String[] getNameComponents() throws NdRepositoryException;

	/**
	 * remove the last component
	 */
	public void removeLastNameComponent() throws NdRepositoryException;
}
