// Stand-in for a version tree branch of the ClearCase remote client core (a proprietary client
// that cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

import java.util.Date;

/**
 * A branch of the tree; every branch but main sprouts from a version.
 */
public interface IBranchNode
{
   public boolean isMain();

   public String getName();

   public String getCreator();

   public Date getCreationTime();

   /**
    * The version the branch sprouts from; null for main.
    */
   public ICheckedinVersionNode getParent();
}
