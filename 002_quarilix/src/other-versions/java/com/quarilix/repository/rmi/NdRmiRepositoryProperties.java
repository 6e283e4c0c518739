/*
 * Holds the connection settings for an RMI repository as string properties with getters and
 * setters, starting with host "localhost" and every other field empty. equals and hashCode use the
 * same six fields and leave out the password, so two settings that differ only in password compare
 * equal and hash alike; the description method formats the host, server name and repository key.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

public class NdRmiRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider
{

	private static final String DEFAULT_HOST = "localhost";
	
	public NdRmiRepositoryProperties() {
		this.serverHost = DEFAULT_HOST;
	}

	private String serverHost;
	private String serverPort = "";
	private String serverName = "";
	private String repositoryKey = "";
	private String userId = "";
	private String password = "";
	private String clientInfo = "";

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRepositoryKey() {
		return repositoryKey;
	}

	public void setRepositoryKey(String repositoryKey) {
		this.repositoryKey = repositoryKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
	
	public boolean equals(Object o) {
	
		if (o==this) return true;
	
		if (o instanceof NdRmiRepositoryProperties) {
			NdRmiRepositoryProperties rp = (NdRmiRepositoryProperties)o;
			// Each of this object's fields is dereferenced, so none of them may be null here; a
			// null field on the other object only makes its equals call return false.
			if ((this.serverHost.equals(rp.serverHost)) &&
				(this.serverPort.equals(rp.serverPort)) &&
				(this.serverName.equals(rp.serverName)) &&
				(this.repositoryKey.equals(rp.repositoryKey)) &&
				(this.userId.equals(rp.userId)) &&
				(this.clientInfo.equals(rp.clientInfo))
				) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public int hashCode() {
		int result = 0;
		int numHash = 37;

		String[] arrProperties = {
			serverHost,
			serverPort,
			serverName,
			repositoryKey,
			userId,
			clientInfo
			};
			
			for(int i=0; i<arrProperties.length; i++){
				// Polynomial hash in field order with multiplier 37, wrapping on int overflow; for
				// example, field hashes 5 then 2 give 37*0+5 = 5, then 37*5+2 = 187. A null field
				// would throw NullPointerException at this call.
				result = numHash * result + arrProperties[i].hashCode();
			}

		return result;
	}
	
	/**
	 * The port, user id and client info are not part of this description.
	 */
	public String getRepositoryPropertiesDescription() {
		return NdStrings.format(
			"RMIRepositoryDescription",
			this.getServerHost(),
			this.getServerName(),
			this.getRepositoryKey()
		);
	}
}
