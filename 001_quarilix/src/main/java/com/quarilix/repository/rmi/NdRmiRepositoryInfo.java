package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryInfo;

/**
 * NdRmiRepositoryInfo is a read-only object that provides information about
 * an RMI repository.
 */

public class NdRmiRepositoryInfo
  implements NdRepositoryInfo
{
  /**
   * All four fields are set once in the constructor and have no setters, so an instance is a
   * snapshot of the server's state.
   */
  private String repositoryName;
  private String repositoryKey;
  private String repositoryClass;
  private int repositoryUserCount;

  /**
   * Builds an object that provides information about an RMI repository.
   * @param name               Repository name.
   * @param key                Repository key.
   * @param clsName            The server-side class that manages the repository.
   * @param userCount          Count of users connected to the repository.
   */
  public NdRmiRepositoryInfo(
    String name, String key, String clsName, int userCount)
  {
    this.repositoryName = name;
    this.repositoryKey = key;
    this.repositoryClass = clsName;
    // The user count is never refreshed; it stays the value passed in when this object was built.
    this.repositoryUserCount = userCount;
  }

  /**
   * Gets the display name of the repository.
   * @return The name.
   * The repository name is a display name that identifies the
   * repository this class connects to.
   */
  public String getRepositoryName()
  {
    return repositoryName;
  }

  /**
   * Gets an identifier for the repository.
   * @return The repository identifier.
   */
  public String getRepositoryKey()
  {
    return repositoryKey;
  }

  /**
   * Gets the name of the server-side class that manages the repository.
   * @return The class name.
   */
  public String getRepositoryClass()
  {
    return repositoryClass;
  }

  /**
   * Gets the count of users connected to the repository.
   * @return The number of users.
   */
  public int getRepositoryUserCount()
  {
    return repositoryUserCount;
  }
}
