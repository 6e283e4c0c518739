package com.quarilix.rma;

import java.util.Hashtable;

/**
 * These are per-view settings. resetProperties returns them all to their defaults, custom
 * properties included.
 */
public interface NdRmaViewProperties {

    // resets any potential property settings
    public void resetProperties();

    // sets read-only mode
    public void setReadOnly(boolean readOnly);
    /**
     * NdRmaViewSupport treats a view as editing its entry exactly when this is false.
     */
    public boolean isReadOnly();

    // sets implicit versioning mode
    public void setImplicitlyVersioned(boolean implyVersioned); 
    public boolean isImplicitlyVersioned(); 

    // sets commands pane flag
    public void setCommandsPane(boolean showCommandsPane);
    public boolean hasCommandsPane();

    // sets navigation pane flag
    public void setNavigationPane(boolean showNavigationPane);
    public boolean hasNavigationPane();

    // sets toc pane flag
    public void setTocPane(boolean showTocPane);
    public boolean hasTocPane();

    // sets sort by field number
    public void setSortBy(int sortBy);

    public int getSortBy();

    // sets sort order
    public void setSortAscending(boolean ascending);

    public boolean shouldSortAscending();

    // provide access to custom properties
    public Hashtable getCustomProperties();

}
