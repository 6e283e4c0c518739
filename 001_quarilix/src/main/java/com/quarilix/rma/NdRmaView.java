/*
 * Declares a view over one session entry: the entry with its node path, section and viewer names,
 * a parent link for child views, per-view properties, cloning, and an exception list.
 */
package com.quarilix.rma;

public interface NdRmaView {

    public void resetView();

    public NdRmaSession getSession();

    public String getViewId();

    public NdRmaView getParentView();
    public boolean isChildView();

    public void setViewEntry(NdRmaEntry viewEntry);
    public NdRmaEntry getViewEntry();

    public void setViewNodePath(String viewNodePath);
    public String getViewNodePath();

    public void setViewInstanceSectionName(String viewInstanceSectionName);
    public String getViewInstanceSectionName();

    public void setViewerName(String viewerName);
    public String getViewerName();

    public void refresh() throws NdRMAException;

    /**
     * NdRmaViewSupport reads this list, and its extract methods call clearExceptions and then
     * addExceptions to keep only the exceptions they do not return.
     */
    public void addException(NdRMAException exception);
    public void addExceptions(NdRMAException[] exceptions);
    public boolean hasException();
    public NdRMAException[] getExceptions();
    public void clearExceptions();

    public NdRmaViewProperties getViewProperties();

    public NdRmaView cloneView();
    public NdRmaView cloneChildView();

}
