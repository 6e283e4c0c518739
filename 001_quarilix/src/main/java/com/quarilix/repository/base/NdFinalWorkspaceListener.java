package com.quarilix.repository.base;

/**
 * Workspace listeners implementing this marker interface do not need to
 * be cloned prior to sending events. This means they can micro-sequence event
 * handling, distinguishing events that are passed from the workspace and events
 * that are passed to the dependencies at the end of write batches. Don't use this
 * interface in case you do not need to know of the distinction and do not really
 * know, what you are doing...
 * 
 */
public interface NdFinalWorkspaceListener extends NdWorkspaceListener {

}
