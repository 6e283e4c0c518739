package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

import java.io.File;

/**
 *	File Repository implementation of the {@link
 *	NdRepositoryPropertiesDescriptionProvider} interface.
 *
 */
public class NdFileRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider
{
	/**
	 * Fields start as empty strings so equals, hashCode and the description can use them directly;
	 * setting one to null makes those throw NullPointerException.
	 */
	private String location = "";
	private String repositoryName = "";
	private String userId = "";
	private String password = "";

	/**
	 *	Get the repository location for this file repository as a String.
	 *
	 *	@return the repository location represented as a String
	 */
	public String getRepositoryLocation()
	{
		return location;
	}
	
	/**
	 *	Set the repository location for this file repository implementation.
	 *
	 *	@param b the repository location to set
	 */
	public void setRepositoryLocation(String b)
	{
		location = b;
	}
	
	/**
	 *	Get the repository name for this file repository as a String.
	 *
	 *	@return the repository name represented as a String
	 */
	public String getRepositoryName()
	{
		return repositoryName;
	}
	
	/**
	 *	Set the repository name for this file repository implementation.
	 *
	 *	@param n the repository name to set
	 */
	public void setRepositoryName(String n)
	{
		repositoryName = n;
	}
	
	/**
	 *	Get the user id of this file repository as a String.
	 *
	 *	@return the userid to connect against the repository
	 */
	public String getUserId()
	{
		return userId;
	}
	
	/**
	 *	Set the user id of this file repository implementation.
	 *
	 *	@param n the userid to connect against the repository
	 */
	public void setUserId(String n)
	{
		userId = n;
	}

	/**
	 *	Get the password of this file repository as a String.
	 *
	 *	@return the password to connect against the repository
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 *	Set the password of this file repository implementation.
	 *
	 *	@param n the password to connect against the repository
	 */
	public void setPassword(String n)
	{
		password = n;
	}

	
	public boolean allowConnectionsToSubdirectories() {
		return true;
	}
	
	/**
	 * The password is not compared: property sets that differ only in password are equal.
	 */
	public boolean equals(Object obj) {
		if( obj == this )
			return true;
		if( obj instanceof NdFileRepositoryProperties) {
			NdFileRepositoryProperties other = (NdFileRepositoryProperties)obj;
			return	location.equals(other.location) &&
						repositoryName.equals(other.repositoryName) &&
						userId.equals(other.userId);
		}
		return false;
	}

	/**
	 * Computes the hash code from the strings given
	 * by <code>stringsForHashing</code>.
	 */
	public int hashCode() {
		// Example: strings "a", "b", "c" (hash codes 97, 98, 99) give ((0*37+97)*37+98)*37+99 =
		// 136518.
		int result = 0;
		String strings[] = stringsForHashing();
		for( int i = 0; i < strings.length; ++i) {
			result = 37*result + strings[i].hashCode();
		}
		return result;
	}

	/**
	 * This method is used by hashCode to compute
	 * the hash value for the properties object.
	 */
	protected String[] stringsForHashing() {
		// Must name the same fields that equals compares, so that equal objects hash alike. The
		// password is left out for that reason.
		String result[] = {location, repositoryName, userId};
		return result;
	}
	
	/**
	 *	Returns a description and physical locator for this repository which is
	 *	displayed in the connect dialog box.
	 *
	 *	@return a string containing the description and physical locator of this repository
	 */
	public String getRepositoryPropertiesDescription()
	{
		// Location and name are joined with the platform file separator.
		return NdStrings.formatOne("FileRepositoryDescription", getRepositoryLocation() + File.separator + getRepositoryName());
	}
}
