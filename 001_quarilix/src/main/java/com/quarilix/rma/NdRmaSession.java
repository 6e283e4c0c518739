package com.quarilix.rma;

//
// Interface: NdRmaSession
//
public interface NdRmaSession
{
   /**
    * Resets all session properties associated with this session.
    */
   public void resetSession();
   
   /**
    * Returns an object that contains the properties for the current session.
    * @return An object that contains the properties for the current session
    */
   public NdRmaSessionProperties getSessionProperties();
   
   /**
    * Returns a clipboard object associated with this session.
    * @return A clipboard object associated with this session
    */
   public NdRmaClipboard getClipboard();
   
   /**
    * Sets the current repository in this session.
    * @param repository The current repository
    */
   public void setRepository(NdRmaRepository repository);
   
   /**
    * Returns the current repository in this session.
    * @return The current repository
    */
   public NdRmaRepository getRepository();
   
   /**
    * Returns true if there is a connection to an RMA repository in this session.
    * @return true if there is a connection to an RMA repository in this session.
    */
   public boolean hasRepository();
   
   /**
    * Sets the current project in this session.
    * @param project The current project
    */
   public void setProject(NdRmaProject project);
   
   /**
    * Returns the current project in this session.
    * @return The current project
    */
   public NdRmaProject getProject();
   
   /**
    * Returns true if there is a current project in this session.
    * @return true if there is a current project in this session.
    */
   public boolean hasProject();
   
   /**
    * Opens the input view this session.
    * @param view The view to open
    */
   public void openView(NdRmaView view);
   
   /**
    * Opens the input views this session.
    * @param views The array of views to open
    */
   public void openViews(NdRmaView[] views);
   
   /**
    * Returns true if there is at least one view opened in this session.
    * @return true if there is at least one view opened in this session.
    */
   public boolean hasView();
   
   /**
    * Returns the most recently opened view with the input name in this session.
    * @param viewName The name of the view to return
    * @return The most recently opened view with the input name in this session
    */
   public NdRmaView getView(String viewName);
   
   /**
    * Returns all of the views opened in this session.
    * @return All of the views opened in this session
    */
   public NdRmaView[] getAllViews();
   
   /**
    * Closes the most recently opened view in this session with the input name.
    * @param viewToClose The name of the view to close
    */
   public void closeView(String viewToClose);
   
   /**
    * Closes all of the views in this session with the input name.
    * @param viewToClose The name of the view to close
    */
   public void closeAllViews(String viewToClose);
   
   /**
    * Closes all of the views in this session.
    */
   public void closeAllViews();
   
   /**
    * Captures the current state of this session in order to allow the session to be 
    * recovered and restored.
    */
   public void captureRecoveryState();

   
   /**
    * Restores the recovery state of this session with the recoverable state captured by
    * the previous call to {@link #captureRecoveryState()}.
    */
   public void restoreRecoveryState();
   
   /**
    * Creates and returns an object which contains a clone or copy of this session.
    * @return An object which contains a clone or copy of this session
    */
   public NdRmaSession cloneSession();
   
   /**
    * Returns true if session has a newer revision of the entry.
    * @param entry The entry to check for a newer revision
    * @return true if session has a newer revision of the entry
    */
   public boolean hasMergedRmaEntry(NdRmaEntry entry);

   
   /**
    * Removes the input entry to the merged set of entries for this session.
    * @param entry The entry to remove
    */
   public void removeMergedRmaEntry(NdRmaEntry entry);


   /**
    * Adds the entry to the merged set of entries for this session.
    * @param entry The entry to add
    */
   public void addMergedRmaEntry(NdRmaEntry entry);
}
