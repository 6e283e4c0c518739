package com.quarilix.repository.base;

import java.io.Serializable;

/**
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>public</TD></TR>
 * <TR><TD>@quarilix.usage</TD><TD>If a user wants to find out, or administer who
 * is currently accessing the repository.  Such as periodic Announcement to all
 * of the clients currently connected.</TD></TR>
 * </TABLE></DIV><P>
 */
public interface NdRepositoryClientInfo extends Serializable
{
  /**
   * The interface extends Serializable, so every implementation must keep its state serializable,
   * including the four values below.
   */
  String getUserName();
  String getClientInfo();
  String getRepositoryKey();
  String getSessionId();
}
