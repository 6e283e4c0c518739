// Stand-in for a version tree node of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

/**
 * A version of the tree: checked in, or a checkout.
 */
public interface IVersionNode
{
   public boolean isCheckout();
}
