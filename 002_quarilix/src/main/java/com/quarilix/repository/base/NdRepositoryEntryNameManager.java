package com.quarilix.repository.base;

/**
 * This is an interface for NdRepositoryEntryNames.  These are similar
 * to <code>Name</code>s defined in JNDI.  This interface should be
 * implemented by all vendor plug-ins.
 * 
 * @See Name
 * 
 */
public interface NdRepositoryEntryNameManager 
{
	/**
	 * create a name with no components
	 */
	public NdRepositoryEntryName createName() throws NdRepositoryException;

	/**
	 * create a name with the specified String entryName
	 */
	public NdRepositoryEntryName createName( String entryName ) throws NdRepositoryException;

	/**
	 * Converts the NdRepositoryEntryName object to a String
	 * hint:  To convert a String format name to an NdRepositoryEntryName
	 * call createName( String entryName ) (above)
	 */
	public String convertName( NdRepositoryEntryName entryName ) throws NdRepositoryException;

	/**
	 * Tells whether the given naming convention supports JNDI-ized extended names
	 * Extended names contain components that have embedded delimiters, but have been quoted at
	 * program creation time, and un-quoted at access time
	 * See Name.getAllComponents for detailed discussion
	 * This determines the way the entryName is processed.  If you return true, the
	 * entry name is delivered as a JNDI extended name, so that you can have literal delimiters
	 * in the name components themselves.  If you return false, the JNDI name parser does not
	 * remove the quote characters.
	 * If you use a full URL name like ldap://<host>/cn=foo/cn=bar, this must be set to false
	 * @return boolean supportsExtended - supports extended names or not
	 */

	public boolean supportsExtended();
}
