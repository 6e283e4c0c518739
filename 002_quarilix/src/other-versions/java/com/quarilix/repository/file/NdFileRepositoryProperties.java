package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

import java.io.File;

/**
 * Connection settings for a file repository. Identity is location, name and user ID; the password
 * is excluded.
 */
public class NdFileRepositoryProperties implements
		NdRepositoryPropertiesDescriptionProvider {

	private String repositoryLocation = "";

	private String repositoryName = "";

	private String userId = "";

	private String password = "";

	public NdFileRepositoryProperties() {
	}

	public String getRepositoryLocation() {
		return this.repositoryLocation;
	}

	/**
	 * An accessor to set the repository location.
	 * 
	 * @param repositoryLocation
	 *            The location of the repository.
	 */
	public void setRepositoryLocation(String repositoryLocation) {
		this.repositoryLocation = repositoryLocation;
	}

	public String getRepositoryName() {
		return this.repositoryName;
	}

	/**
	 * An accessor to set the repository name.
	 * 
	 * @param repositoryName
	 */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getUserId() {
		return this.userId;
	}

	/**
	 * An accessor to set the user ID.
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * An accessor to set the password.
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns true if it is appropriate to establish connections to
	 * subdirectories of this file system repository. This implementation
	 * returns true.
	 * 
	 * @return true if it is appropriate to establish connections to
	 *         subdirectories of this file system repository, false otherwise.
	 *         This implementation returns true.
	 */
	public boolean allowConnectionsToSubdirectories() {
		return true;
	}


	/**
	 * Tests an object for equality with this repository properties object. This
	 * implementation returns true if the provided object is an instance of this
	 * class, and the location of the repository, the name of the repository,
	 * and the user ID associated with this repository are all equal to the
	 * corresponding attributes of the provided object.
	 * 
	 * @param otherObject
	 *            The object to test for equality.
	 * @return true if the provided object is an instance of this class, and the
	 *         location of the repository, the name of the repository, and the
	 *         user ID associated with this repository are all equal to the
	 *         corresponding attributes of the provided object; false otherwise.
	 * @see com.quarilix.repository.file.NdFileRepositoryProperties#hashCode()
	 */
	public boolean equals(Object otherObject) {
		if (otherObject == this)
			return true;
		// Must use the same fields as stringsForHashing so equal objects hash equally.
		if (otherObject instanceof NdFileRepositoryProperties) {
			NdFileRepositoryProperties otherProperties = (NdFileRepositoryProperties) otherObject;
			if ((this.repositoryLocation.equals(otherProperties.repositoryLocation))
					&& (this.repositoryName.equals(otherProperties.repositoryName))
					&& (this.userId.equals(otherProperties.userId))) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns a hash code value for this repository properties object. This
	 * implementation combines the hash codes of the location of the
	 * repository, the name of the repository, and the user ID of the
	 * repository, using a multiplier of 37.
	 * 
	 * @return The hash code value for this repository properties object.
	 * @see com.quarilix.repository.file.NdFileRepositoryProperties#equals(java.lang.Object)
	 */
	public int hashCode() {
		// With location L, name N and user U: hash = 1369*L.hashCode() + 37*N.hashCode() +
		// U.hashCode(), int overflow wrapping silently.
		int m = 37;
		String[] stringsForHashing = stringsForHashing();
		int hashCode = 0;
		for (int i = 0; i < stringsForHashing.length; i++) {
			hashCode = m * hashCode + stringsForHashing[i].hashCode();
		}
		return hashCode;
	}

	/**
	 * Returns an array of the repository properties as Strings. This literally
	 * returns an array of the location of the repository, the name of the
	 * repository, and the user ID of the repository.
	 * 
	 * @return The array of repository properties as Strings.
	 */
	protected String[] stringsForHashing() {
		// Order matters to hashCode; a subclass overriding this must keep equals consistent with
		// it.
		return new String[]{this.repositoryLocation, this.repositoryName,
				this.userId};
	}

	/**
	 * Returns a description of the properties as appropriate for a local file
	 * repository. This implementation returns a properties description that
	 * describes the repository location joined to the repository name with
	 * the platform file separator.
	 * 
	 * @return A description of the properties as appropriate for a local file
	 *         repository.
	 * @see com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider#getRepositoryPropertiesDescription()
	 */
	public String getRepositoryPropertiesDescription() {

		// Location and name are joined with the platform separator, e.g. "/repos" and "rules" give
		// "/repos/rules" on Unix.
		return NdStrings.formatOne(
				"FileRepositoryDescription", //$NON-NLS-1$
				getRepositoryLocation() + File.separator + getRepositoryName());
	}
}
