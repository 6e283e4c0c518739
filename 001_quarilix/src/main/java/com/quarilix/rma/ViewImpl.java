package com.quarilix.rma;

import java.util.Vector;

/**
 * This implementation of the NdRmaView interface keeps a copy of properties which are specific to
 * a view. Child views are created as copies of their parent view with their own exception list.
 * 
 * An entry or its node path can be null.
 */
public class ViewImpl implements NdRmaView, Cloneable {

	private NdRmaSession session;
	private String viewId;
	private NdRmaEntry viewEntry;
	private String viewNodePath;
	private String viewInstanceSectionName;
	private String viewerName;
	private Vector exceptions;
	private NdRmaViewProperties viewProperties;
	private NdRmaView parentView;

	/**
	 * Defaults restored by resetView. All are null except the viewer name, which is the empty
	 * string.
	 */
	private NdRmaEntry defaultEntry = null;
	private String defaultNodePath = null;
	private String defaultSectionName = null;
	private String defaultViewerName = "";
	private NdRmaView defaultParentView = null;

	/**
	 * Creates a new NdRmaView.
	 *  
	 */
	public ViewImpl(NdRmaSession session) {
		this.session = session;
		this.exceptions = new Vector();
		this.viewProperties = new ViewProperties();

		/* -- setup default view settings ------------------------------- */
		
		resetView ();
		// The id is set after resetView, and resetView never changes it, so a reset view keeps its
		// id.
		viewId = generateViewId ();
		
		/* -------------------------------------------------------------- */
	}

	/**
	 * Resets this view to it's default state. A view can be reused by resetting it's properties to
	 * their default state.
	 *  
	 */
	public void resetView() {
		viewEntry = defaultEntry;
		viewNodePath = defaultNodePath;
		viewInstanceSectionName = defaultSectionName;
		viewerName = defaultViewerName;
		// The exception list is cleared in place. The parent is reset to null, so a reset child
		// view becomes a top-level view.
		exceptions.removeAllElements();
		viewProperties.resetProperties();
		parentView = defaultParentView;
	}

	/**
	 * Returns the session to which this view belongs.
	 */
	public NdRmaSession getSession() {
		return session;
	}

	/**
	 * Returns the text string identifying this view.
	 */
	public String getViewId() {
		return viewId;
	}

	/**
	 * Returns the parent view for views which are child views. If this view is not a child view,
	 * null is returned.
	 *  
	 */
	public NdRmaView getParentView() {
		return parentView;
	}

	/**
	 * Returns a boolean indicating whether this view is a child of another view.
	 *  
	 */
	public boolean isChildView() {
		return parentView != null;
	}

	/**
	 * Sets the view source entry.
	 */
	public void setViewEntry(NdRmaEntry entry) {
		this.viewEntry = entry;
	}

	/**
	 * Returns the view source entry.
	 */
	public NdRmaEntry getViewEntry() {
		return viewEntry;
	}
	
	/**
	 * Sets the view source entry node path.
	 * @param path The entry node path or null.
	 */
	public void setViewNodePath (String path) {
		this.viewNodePath = path;
	}
	
	/**
	 * Returns the view source entry node path string, or null if none is set.
	 */
	public String getViewNodePath () {
		return viewNodePath;
	}

	/**
	 * Sets the instance section name of the view.
	 */
	public void setViewInstanceSectionName(String name) {
		this.viewInstanceSectionName = name;
	}

	/**
	 * Returns the instance section name of the view.
	 */
	public String getViewInstanceSectionName() {
		return viewInstanceSectionName;
	}

	/**
	 * Sets the viewer name of this view.
	 */
	public void setViewerName (String viewerName) {
		this.viewerName = viewerName;
	}
	
	/**
	 * Returns the name of the viewer for this view. The default is the empty string.
	 * @return The viewer name.
	 */
	public String getViewerName () {
		return viewerName;
	}
	
	/**
	 * Refreshes the view.
	 *  
	 */
	public void refresh() throws NdRMAException {
		((RmaSessionImpl) session).refreshViewsForEntry(this);
	}

	/**
	 * Adds an exception.
	 *  
	 */
	public void addException(NdRMAException exception) {
		exceptions.addElement(exception);
	}

	/**
	 * Adds a array of exceptions.
	 *  
	 */
	public void addExceptions(NdRMAException[] excs) {
		// The whole batch is added under this view's lock, so getExceptions sees all of it or none
		// of it. A null array throws NullPointerException.
		synchronized (this) {
			for (int i = 0; i < excs.length; i++) {
				exceptions.addElement(excs[i]);
			}
		}
	}

	/**
	 * Returns true if the view has any exceptions.
	 *  
	 */
	public boolean hasException() {
		return exceptions.size() > 0;
	}

	/**
	 * Returns all the exceptions for this view.
	 *  
	 */
	public NdRMAException[] getExceptions() {
		synchronized (this) {
			// Returns a snapshot array; changing it does not change the view's list.
			NdRMAException[] excs = new NdRMAException[exceptions.size()];
			exceptions.copyInto(excs);
			
			return excs;
		}
	}

	/**
	 * Removes all exceptions on the view.
	 *  
	 */
	public void clearExceptions() {
		exceptions.removeAllElements();
	}

	/**
	 * Returns the view properties.
	 *  
	 */
	public NdRmaViewProperties getViewProperties() {
		return viewProperties;
	}

	/**
	 * Clones the view and gives the clone a new view id.
	 *  
	 */
	public NdRmaView cloneView() {
		synchronized (this) {
			// The clone keeps the parent, entry, properties and exceptions; only the id is
			// replaced.
			NdRmaView view = (NdRmaView) this.clone();
			((ViewImpl) view).viewId = generateViewId ();
			return view;
		}
	}

	/**
	 * Creates a child view from the parent view.
	 *  
	 */
	public NdRmaView cloneChildView() {
		synchronized (this) {
			NdRmaView view = (NdRmaView) this.clone();
			((ViewImpl) view).exceptions.removeAllElements();
			((ViewImpl) view).parentView = this;
			((ViewImpl) view).viewId = generateViewId ();
			return view;
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	protected final Object clone() {
		try {
			synchronized (this) {
				NdRmaView view = (NdRmaView) super.clone();
				((ViewImpl) view).session = this.session;
				((ViewImpl) view).viewEntry = this.viewEntry;
				((ViewImpl) view).viewNodePath = this.viewNodePath;
				((ViewImpl) view).viewInstanceSectionName = this.viewInstanceSectionName;
				((ViewImpl) view).viewerName = this.viewerName;
				((ViewImpl) view).exceptions = (Vector) this.exceptions.clone();
				((ViewImpl) view).viewProperties = (NdRmaViewProperties) (
					(ViewProperties) this.viewProperties).clone();
				((ViewImpl) view).parentView = this.parentView;
				((ViewImpl) view).viewId = this.viewId;
				
				return view;
			}
		} 
		
		catch (CloneNotSupportedException e) {
			// This should never happen!!
			throw new InternalError();
		}
	}
	
	/**
	 * Ids come from the owning session, which must be an RmaSessionImpl.
	 */
	private String generateViewId () {
		return ((RmaSessionImpl) session).nextViewId ();
	}
}
