// Stand-in for the hijack treatment of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.copyarea;

/**
 * What a command does with a hijacked file (one changed without a checkout).
 */
public enum HijackTreatment
{
   RENAME
}
