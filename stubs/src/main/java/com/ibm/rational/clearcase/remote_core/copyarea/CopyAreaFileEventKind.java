// Stand-in for the copy-area file event kind of the ClearCase remote client core (a proprietary
// client that cannot be had). The stand-in's commands report no file events.
package com.ibm.rational.clearcase.remote_core.copyarea;

/**
 * What happened to a copy-area file during a command.
 */
public enum CopyAreaFileEventKind
{
}
