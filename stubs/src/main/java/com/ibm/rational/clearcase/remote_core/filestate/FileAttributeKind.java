// Stand-in for the file attribute kinds of the ClearCase remote client core (a proprietary client
// that cannot be had).
package com.ibm.rational.clearcase.remote_core.filestate;

/**
 * The attributes a file description carries.
 */
public enum FileAttributeKind
{
   /**
    * The version loaded in the copy area, e.g. "/main/3".
    */
   VERSION
}
