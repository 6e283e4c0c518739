package com.quarilix.repository.base;

/**
 * Interface to an entity that can generate an authorization manager.
 *
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>public</TD></TR>
 * </TABLE></DIV><P>
 */
public interface NdRepositoryAuthorizationManagerCreator
{
  /**
   * A failure to build the manager reaches the caller as NdRepositoryException.
   */
  NdRepositoryAuthorizationManager createAuthorizationManager()
  throws NdRepositoryException;
}
