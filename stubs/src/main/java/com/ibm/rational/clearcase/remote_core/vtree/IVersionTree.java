// Stand-in for the version tree of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

import com.ibm.rational.clearcase.remote_core.cmd.Cmd;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

/**
 * The versions of an element as a tree of branches; it is filled by its fetch command.
 */
public interface IVersionTree
{
   public Cmd createFetchCmd(Session session, FetchDescendantsOp operation);

   /**
    * The version loaded in the copy area, or its checkout.
    */
   public IVersionNode getViewSelectedVersion();

   public void accept(IVisitor visitor);
}
