/*
 * Static helpers that sort a view's exceptions into view error messages, query error messages and
 * fatal exceptions, meaning any other NdRMAException. The has methods only test for one kind; each
 * extract method removes its kind from the view's list, returns it, and puts the rest back in
 * their original order. The extract methods hold the view's monitor across reading, clearing and
 * re-adding the list. Two further helpers deal with the entry a view shows.
 */
package com.quarilix.rma;

import java.util.Vector;

public class NdRmaViewSupport {

    /**
     * Returns true only when this view is read-only and another view in the session holds the
     * identical entry object (compared with ==) in editable mode; a null view, a missing entry or
     * an editable view returns false at once.
     */
    public static boolean isViewEntryCurrentlyEditableInOtherView(NdRmaView view) {

        if (view == null) return false;
        NdRmaEntry viewEntry = view.getViewEntry();
        if (viewEntry == null) return false;
        if (view.getViewProperties().isReadOnly() == false) return false;

        NdRmaSession session = view.getSession();
        // The scan runs while holding the session's monitor, so it cannot interleave with other
        // blocks synchronized on that session.
        synchronized (session) {
            NdRmaView[] allViews = session.getAllViews();
            for (int i = 0; i < allViews.length; i++) {
                NdRmaView locView = allViews[i];
                NdRmaEntry locViewEntry = locView.getViewEntry();
                if (locViewEntry != null && locViewEntry == viewEntry) {
                    if (locView.getViewProperties().isReadOnly() == false) return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the view's entry; if the old entry is an instance file that is both a file version
     * and workspace-virtual, dispose() is called on its instance first, while any other old entry
     * is simply replaced.
     */
    public static void setVersionedViewEntry(NdRmaView view, NdRmaEntry viewEntry) throws NdRMAException {

        NdRmaEntry locViewEntry = view.getViewEntry();
        if (locViewEntry instanceof NdRmaInstanceFile) {
            InstanceFileEntry ife = (InstanceFileEntry)locViewEntry;
            if (ife.isFileVersion() && ife.isWorkspaceVirtual()) {
                NdRmaInstance vInstance = ife.getInstance();
                vInstance.dispose();
            }
        }
        view.setViewEntry(viewEntry);
    }

    /**
     * Reports whether any exception is neither a view error nor a query error, stopping at the
     * first one found; it leaves the view unchanged and returns false for a null view or an empty
     * list.
     */
    public static boolean hasFatalException(NdRmaView view) {

        Vector fatalExceptions = new Vector();

        if (view != null) {
            if (view.hasException()) {
                NdRMAException[] exceptions = view.getExceptions();
                for (int i = 0; i < exceptions.length; i++) {
                    if (!(exceptions[i] instanceof NdRmaViewErrorMessageException)) {
                        if (!(exceptions[i] instanceof NdRmaQueryErrorMessageException)) {
                            fatalExceptions.addElement(exceptions[i]);
                            break;
                        }
                    }
                }
            }
        }
        return (fatalExceptions.size()>0);
    }

    /**
     * Removes and returns every exception that is not a view or query error message. Example: the
     * list [view error A, fatal B, query error C] returns [B] and leaves [A, C] on the view; with
     * nothing fatal, an empty array is returned.
     */
    public static NdRMAException[] extractFatalExceptions(NdRmaView view) {

        Vector fatalExceptions = new Vector();
        
        if (view != null) {
            if (view.hasException()) {
                
                Vector localExceptions = new Vector();
                
                synchronized (view) {
                    
                    NdRMAException[] exceptions = view.getExceptions();

                    for (int i = 0; i < exceptions.length; i++) {
                        if ((exceptions[i] instanceof NdRmaViewErrorMessageException) ||
                            (exceptions[i] instanceof NdRmaQueryErrorMessageException)) 
                            {
                            localExceptions.addElement(exceptions[i]);
                        } else {
                            fatalExceptions.addElement(exceptions[i]);
                        }
                    }
                    
                    // The list is rebuilt only when something was taken out; if no non-fatal
                    // exceptions remain, the view ends with none.
                    if (fatalExceptions.size() > 0) {
                        NdRMAException[] nonFatalExceptions = new NdRMAException[localExceptions.size()];
                        localExceptions.copyInto(nonFatalExceptions);
                        view.clearExceptions();
                        if (nonFatalExceptions.length > 0) {
                            view.addExceptions(nonFatalExceptions);
                        }
                    }
                }
            }
        }
        NdRMAException[] feList = new NdRMAException[fatalExceptions.size()];
        fatalExceptions.copyInto(feList);
        return feList;
    }

    /**
     * True as soon as one NdRmaViewErrorMessageException is found; it does not change the view and
     * is null-safe like hasFatalException.
     */
    public static boolean hasViewErrorMessage(NdRmaView view) {

        Vector viewErrors = new Vector();

        if (view != null) {
            if (view.hasException()) {
                NdRMAException[] exceptions = view.getExceptions();
                for (int i = 0; i < exceptions.length; i++) {
                    if (exceptions[i] instanceof NdRmaViewErrorMessageException) {
                        viewErrors.addElement(exceptions[i]);
                        break;
                    }
                }
            }
        }
        return (viewErrors.size()>0);
    }

    /**
     * Drains the view error messages as strings from getErrorMessage, in list order, and puts back
     * every other exception, query errors included. Example: [view error "x", fatal B] returns
     * ["x"] and leaves [B] on the view.
     */
    public static String[] extractViewErrorMessages(NdRmaView view) {

        Vector viewErrors = new Vector();

        if (view != null) {
            if (view.hasException()) {
                
                Vector localExceptions = new Vector();
                
                synchronized (view) {
                    
                    NdRMAException[] exceptions = view.getExceptions();

                    for (int i = 0; i < exceptions.length; i++) {
                        if (exceptions[i] instanceof NdRmaViewErrorMessageException) {
                            viewErrors.addElement(((NdRmaViewErrorMessageException)exceptions[i]).getErrorMessage());
                        } else {
                            localExceptions.addElement(exceptions[i]);
                        }
                    }
                    
                    if (viewErrors.size() > 0) {
                        // Despite its name, this array holds all remaining exceptions, including
                        // query error messages, not only fatal ones.
                        NdRMAException[] fatalExceptions = new NdRMAException[localExceptions.size()];
                        localExceptions.copyInto(fatalExceptions);
                        view.clearExceptions();
                        if (fatalExceptions.length > 0) {
                            view.addExceptions(fatalExceptions);
                        }
                    }
                }
            }
        }
        String[] veList = new String[viewErrors.size()];
        viewErrors.copyInto(veList);
        return veList;
    }

    /**
     * Same check as hasViewErrorMessage, but for NdRmaQueryErrorMessageException.
     */
    public static boolean hasQueryErrorMessage(NdRmaView view) {

        Vector queryErrors = new Vector();

        if (view != null) {
            if (view.hasException()) {
                NdRMAException[] exceptions = view.getExceptions();
                for (int i = 0; i < exceptions.length; i++) {
                    if (exceptions[i] instanceof NdRmaQueryErrorMessageException) {
                        queryErrors.addElement(exceptions[i]);
                        break;
                    }
                }
            }
        }
        return (queryErrors.size()>0);
    }

    /**
     * Mirrors extractViewErrorMessages for query errors: it returns their messages and keeps view
     * errors and fatal exceptions on the view; when no query error is present, the view is not
     * changed.
     */
    public static String[] extractQueryErrorMessages(NdRmaView view) {

        Vector queryErrors = new Vector();

        if (view != null) {
            if (view.hasException()) {
                
                Vector localExceptions = new Vector();
                
                synchronized (view) {
                    
                    NdRMAException[] exceptions = view.getExceptions();

                    for (int i = 0; i < exceptions.length; i++) {
                        if (exceptions[i] instanceof NdRmaQueryErrorMessageException) {
                            queryErrors.addElement(((NdRmaQueryErrorMessageException)exceptions[i]).getErrorMessage());
                        } else {
                            localExceptions.addElement(exceptions[i]);
                        }
                    }
                    
                    if (queryErrors.size() > 0) {
                        NdRMAException[] fatalExceptions = new NdRMAException[localExceptions.size()];
                        localExceptions.copyInto(fatalExceptions);
                        view.clearExceptions();
                        if (fatalExceptions.length > 0) {
                            view.addExceptions(fatalExceptions);
                        }
                    }
                }
            }
        }
        String[] veList = new String[queryErrors.size()];
        queryErrors.copyInto(veList);
        return veList;
    }
}
