package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;

/**
 * The administrative interface.
 *
 *
 * <p><b>Tag Summary:</b></p>
 * <pre>
 * <table width="100%" border="1" cellspacing="0" cellpadding="3">
 * <tr><td><b>Tag</b></td><td><b>Description</b></td></tr>
 * <tr><td>@quarilix.level</td><td>public</td></tr>
 * <tr><td>@quarilix.usage
 * <blockquote>A repository connection can implement the NdRepositoryAdmin
 * interface if an administration connection of the repository is able to
 * create and remove itself.</blockquote>
 * </td></tr><tr><td>@quarilix.definedby</td>
 * <td>com.quarilix.repository.base.NdRepository</td></tr>
 * </table>
 * </pre>
 */

public interface NdRepositoryAdmin
{
  /**
   * Create the repository represented by the caller instance, using a connection
   * provided by the workspace. The repository is bound
   * to the workspace connection and its content will grow and precise using this
   * connection during the repository life time.
   *
   * @param workspaceConnection the workspace information
   * @param repoConfig the configuration they want to use to create the DB tables
   *
   * @throws NdRepositoryException
   */
  void createWorkspace(NdWorkspaceConnection workspaceConnection,
                       NdRepositoryConfig repoConfig)
  throws NdRepositoryException;

  /**
   * Counterpart of createWorkspace. It takes only the workspace connection, so the repository
   * removed is the one the caller instance represents and that was bound to this connection at
   * creation; no configuration is passed.
   */
  void removeWorkspace(NdWorkspaceConnection workspaceConnection)
  throws NdRepositoryException;

}
