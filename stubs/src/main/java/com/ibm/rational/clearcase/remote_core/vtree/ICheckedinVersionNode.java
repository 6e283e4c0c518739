// Stand-in for a checked-in version of the ClearCase remote client core's version tree (a
// proprietary client that cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

import java.util.Date;

/**
 * A checked-in version on a branch.
 */
public interface ICheckedinVersionNode extends IVersionNode
{
   public IBranchNode getParent();

   public int getNumber();

   public String getCreator();

   public Date getCreationTime();

   public String getComment();
}
