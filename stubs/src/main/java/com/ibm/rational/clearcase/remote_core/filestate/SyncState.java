// Stand-in for the synchronisation state of the ClearCase remote client core (a proprietary client
// that cannot be had).
package com.ibm.rational.clearcase.remote_core.filestate;

/**
 * Whether a copy-area file holds the latest version of its element.
 */
public enum SyncState
{
   UP_TO_DATE,
   NEEDS_UPDATE
}
