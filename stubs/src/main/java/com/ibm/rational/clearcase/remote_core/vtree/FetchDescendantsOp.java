// Stand-in for the fetch operation of the ClearCase remote client core's version tree (a
// proprietary client that cannot be had).
package com.ibm.rational.clearcase.remote_core.vtree;

/**
 * Asks a version tree fetch for all descendants of the root.
 */
public class FetchDescendantsOp
{
}
