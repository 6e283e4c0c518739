// Stand-in for the version tree visitor of the ClearCase remote client core (a proprietary client
// that cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

/**
 * Visits the nodes of a version tree; false stops the walk.
 */
public interface IVisitor
{
   public boolean visit(IBranchNode node);

   public boolean visit(ICheckedinVersionNode node);

   public boolean visit(ICheckoutNode node);
}
