// Stand-in for the file state of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.filestate;

/**
 * The state of a copy-area file against its element.
 */
public interface IFileState
{
   public SyncState syncState();

   /**
    * True when the file was changed without a checkout.
    */
   public boolean isHijacked();

   public boolean isCheckedOut();
}
