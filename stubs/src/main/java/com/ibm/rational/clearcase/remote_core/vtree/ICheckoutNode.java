// Stand-in for a checkout of the ClearCase remote client core's version tree (a proprietary client
// that cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

import java.util.Date;

/**
 * A checkout of a version.
 */
public interface ICheckoutNode extends IVersionNode
{
   public ICheckedinVersionNode getPredecessor();

   public String getName();

   public String getCreator();

   public Date getCreationTime();
}
