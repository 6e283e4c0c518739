package com.quarilix.repository.base;

/**
 * Base class for a request to either a user or a role.
 *
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>internal</TD></TR>
 * </TABLE></DIV><P>
 */
public abstract class NdRepositoryAuthorizationRequest
{
  /**
   * Set only by the constructor and never reassigned, so a request stays tied to one repository.
   */
  private NdRepository repository;

  protected NdRepositoryAuthorizationRequest(NdRepository repository)
  {
    this.repository = repository;
  }

  public NdRepository getRepository()
  {
    return repository;
  }
}
