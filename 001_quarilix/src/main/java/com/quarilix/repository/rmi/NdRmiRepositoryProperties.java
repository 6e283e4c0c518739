package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

/**
 * NdRmiRepositoryProperties contains information required to connect to
 * an RMI repository.
 */

public class NdRmiRepositoryProperties
  implements NdRepositoryPropertiesDescriptionProvider
{
  private final static String DEFAULT_SERVER_HOST = "localhost";
  /**
   * Assigned in the constructor. equals and hashCode assume this field and the other compared
   * fields are non-null, which holds for the defaults.
   */
  private String serverHost;
  /**
   * The port is kept as text; no parsing or range check happens here.
   */
  private String serverPort = new String("");
  private String serverName = new String("");
  private String repositoryKey = new String("");
  private String userId = new String("");
  private String password = new String("");
  private String clientInfo = new String("");

  /**
   * Builds default RMI repository properties.
   */
  public NdRmiRepositoryProperties()
  {
    serverHost = DEFAULT_SERVER_HOST;
  }

  /**
    * Gets the host name for the RMI server.
    * @return The host name.
    */
  public String getServerHost()
  {
    return serverHost;
  }

  /**
    * Sets the host name for the RMI server.
    * @param host The host name.
    */
  public void setServerHost(String host)
  {
    this.serverHost = host;
  }

  /**
    * Gets the RMI server port.
    * @return The server port.
    */
  public String getServerPort()
  {
    return serverPort;
  }

  /**
    * Sets the RMI server port.
    * @param port The server port.
    */
  public void setServerPort(String port)
  {
    this.serverPort = port;
  }

  /**
    * Gets the RMI server name.
    * @return The server name.
    */
  public String getServerName()
  {
    return serverName;
  }

  /**
    * Sets the RMI server name.
    * @param name The server name.
    */
  public void setServerName(String name)
  {
    this.serverName = name;
  }

  /**
    * Gets the name of the repository on the RMI server.
    * @return The repository name.
    */
  public String getRepositoryKey()
  {
    return repositoryKey;
  }

  /**
    * Sets the name of the repository on the RMI server.
    * @param key The repository key.
    */
  public void setRepositoryKey(String key)
  {
    this.repositoryKey = key;
  }

  /**
    * Gets the user id.
    * @return The user id.
    */
  public String getUserId()
  {
    return userId;
  }

  /**
    * Sets the user id.
    * @param id The user id.
    */
  public void setUserId(String id)
  {
    this.userId = id;
  }

  /**
    * Gets the user's password.
    * @return The user's password.
    */
  public String getPassword()
  {
    return password;
  }

  /**
    * Sets the user's password.
    * @param password The user's password.
    */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Gets the client info.
   * @return The client information.
   */
  public String getClientInfo()
  {
    return clientInfo;
  }

  /**
   * Sets the client info.
   * @param clientInfo The client information.
   */
  public void setClientInfo(String clientInfo)
  {
    this.clientInfo = clientInfo;
  }

  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (!(o instanceof NdRmiRepositoryProperties))
    {
      return false;
    }
    NdRmiRepositoryProperties p = (NdRmiRepositoryProperties)o;
    // The password is left out, so two property sets that differ only in password are equal.
    return serverHost.equals(p.serverHost) &&
           serverPort.equals(p.serverPort) &&
           serverName.equals(p.serverName) &&
           repositoryKey.equals(p.repositoryKey) &&
           userId.equals(p.userId) &&
           clientInfo.equals(p.clientInfo);
  }

  /**
   * Uses the same six fields as equals, so equal objects hash alike. With field hashes h0..h5 the
   * result is h0*37^5 + h1*37^4 + ... + h5, wrapping on int overflow.
   */
  public int hashCode()
  {
    int result = 0;
    int m = 37;
    String values[] =
    {
      serverHost, serverPort, serverName, repositoryKey, userId, clientInfo
    };
    for (int i = 0; i < values.length; ++i)
    {
      result = m * result + values[i].hashCode();
    }
    return result;
  }

  // NdRepositoryPropertiesDescriptionProvider
  public String getRepositoryPropertiesDescription() {
    // The description names the host, server name and key only; port, user and password do not
    // appear.
    return NdStrings.getFormattedString("RMIRepositoryDescription",
             getServerHost(), getServerName(), getRepositoryKey());
  }

}
