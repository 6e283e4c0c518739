/*
 * Holds query results in an array that is replaced by a new array on every change, and tells
 * registered listeners about added items. addResultItem, addResultObj, mergeResults and
 * copyResultObjectsFrom fire an NdRomQueryResultSetUpdateEvent after updating; setResults and
 * intersect replace the array without one. getResults and getExceptions return copies, so callers
 * cannot alter the stored arrays. Result and listener changes happen while holding this instance's
 * monitor; evaluator exceptions are kept in a separate array, and the execution status is a plain
 * int field.
 */
package com.quarilix.template.repository.query;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A collection of results returned from query execution.
 */

public class NdRomQueryResultSetImpl  implements NdRomQueryResultSet {

    /**
     * Starts as the shared empty array, and setResults maps null to it; each change assigns a
     * fresh array instead of writing into the old one.
     */
    private NdRomQueryResultItem[] results = EMPTY_RESULTS;
    /**
     * Starts as EXEC_STATUS_NOT_STARTED; setExecutionStatus stores any int unchecked, so keeping
     * it to one of the interface constants is up to callers.
     */
    private int executionStatus = EXEC_STATUS_NOT_STARTED;
    /**
     * Grows by one per addException call, oldest first.
     */
    private NdRomQueryException[] exceptions = EMPTY_EXCEPTIONS;
    /**
     * Created lazily by the first addResultSetUpdateListener call; null means no listener has ever
     * been registered.
     */
    private Vector listeners;

    /**
     *  a flag that identifies the type of objects in the result set
     */
    private Class resultType;

    private Object additionalContext;

    /**
     * Shared zero-length array; sharing works because a zero-length array has no slots to write.
     */
    private static NdRomQueryResultItem[] EMPTY_RESULTS =
        new NdRomQueryResultItem[] {};

    private static NdRomQueryException[] EMPTY_EXCEPTIONS =
        new NdRomQueryException[] {};

    /**
     * Copies the listener Vector into an array while holding the monitor, then calls each listener
     * in registration order from that copy, so a listener that adds or removes listeners during
     * its callback does not change who receives this event.
     */
    protected void notifyResultSetUpdateEvent(NdRomQueryResultSetUpdateEvent pEvent) {

        NdRomQueryResultSetUpdateListener[] vListeners = null;
        synchronized (this) {
            if (listeners != null) {
                vListeners = new NdRomQueryResultSetUpdateListener[listeners.size()];
                listeners.copyInto(vListeners);
            }
        }

        if (vListeners != null) {
            for (int vIter = 0; vIter < vListeners.length; vIter++) {
                vListeners[vIter].onQueryResultSetUpdate(pEvent);
            }
        }
    }

    /**
     * Add an exception generated from an evaluator.
     */

    public void addException(Exception pException) {
        // A null argument is ignored.
        if (pException != null) {
            NdRomQueryException vException = null;
            // Exceptions of other types are wrapped so that getExceptions returns a single element
            // type.
            if (pException instanceof NdRomQueryException) {
                vException = (NdRomQueryException)pException;
            }
            else {
                vException = new  NdRomQueryException(pException);
            }

            NdRomQueryException[] vExceptions = exceptions;
            if (vExceptions == null) {
                vExceptions = new NdRomQueryException[0];
            }

            // Example: two stored exceptions give a new array of three, with the new one at index
            // 2.
            final int vSize = vExceptions.length;
            exceptions = new NdRomQueryException[vSize + 1];
            System.arraycopy(vExceptions, 0, exceptions, 0, vSize);
            exceptions[vSize] = vException;

        }
    }

    public synchronized NdRomQueryResultItem[] getResults() {
        // Returns a copy so callers can reorder or overwrite the array without touching the stored
        // results; the items themselves are shared.
        NdRomQueryResultItem[] vResultsCopy = 
            new NdRomQueryResultItem[results.length];        
        System.arraycopy(results, 0, vResultsCopy, 0, results.length);
        return vResultsCopy;
    }

    /**
     * Retain only the result items (result objects) in this result set that are also contained in the 
     * result set specified. 
     *
     * @param pOtherResultSet the set off result items to retain 
     */
    public synchronized void intersect(NdRomQueryResultSet pOtherResultSet) {
        // Compares by result object through equals and hashCode, not by item, and duplicates
        // collapse to one. Example: this set holds objects A, A, B and the other holds B, C,
        // leaving a single item for B.
        Set vThisSet = new HashSet();
        for (int vCurInd = 0; vCurInd < results.length; vCurInd++) {
            vThisSet.add(results[vCurInd].getResultObject());        
        }
        NdRomQueryResultItem[] vOtherSetResults = pOtherResultSet.getResults();        
        Set vOtherSet = new HashSet();
        for (int vCurInd = 0; vCurInd < vOtherSetResults.length; vCurInd++) {
            vOtherSet.add(vOtherSetResults[vCurInd].getResultObject());                    
        }        
        
        vThisSet.retainAll(vOtherSet);
        
        NdRomQueryResultItem[] vNewResults = 
            new NdRomQueryResultItem[vThisSet.size()];
        
        // Order follows HashSet iteration, not the original order, and each item is rebuilt from
        // its result object alone, so any other state on the old items is dropped; no update event
        // is fired.
        int vCurInd = 0;
        for (Iterator vResultsIter = vThisSet.iterator(); vResultsIter.hasNext();) {
            vNewResults[vCurInd] = new NdRomQueryResultItemImpl(vResultsIter.next());
            vCurInd++;
        }
        
        results = vNewResults;
    }
    
    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int pStatus) {
        executionStatus = pStatus;
    }

    public synchronized void setResults(NdRomQueryResultItem[] pResultItems) {
        // Copies the array so later changes to the caller's array do not reach this set; null
        // clears to the empty array. Fires no event.
        if (pResultItems != null) {
            results = new NdRomQueryResultItem[pResultItems.length];
            System.arraycopy(pResultItems, 0, results, 0, pResultItems.length);
        }
        else {
            results = EMPTY_RESULTS;
        }
    }
    
    public synchronized void copyResultObjectsFrom(NdRomQueryResultSet pOtherResultSet) {
        // The event lists every copied item as added, although the previous contents are replaced
        // rather than kept.
        NdRomQueryResultItem[] vNewResults = pOtherResultSet.getResults();
        this.setResults(vNewResults);
        this.notifyResultSetUpdateEvent(new NdRomQueryResultSetUpdateEvent(this, 
                vNewResults));
    }

    public synchronized void addResultItem(NdRomQueryResultItem pResultItem) {

        // Example: three stored items give a new array of four with the new item at index 3; the
        // event lists only that one item.
        NdRomQueryResultItem[] vResultItemsCopy = results;
        if (vResultItemsCopy == null) {
            vResultItemsCopy = new NdRomQueryResultItem[0];
        }
        final int vLength = vResultItemsCopy.length;
        results = new NdRomQueryResultItem[vLength + 1];
        System.arraycopy(vResultItemsCopy, 0, results, 0, vLength);
        results[vLength] = pResultItem;

        notifyResultSetUpdateEvent(new NdRomQueryResultSetUpdateEvent(this, 
            new NdRomQueryResultItem[] {pResultItem}));

    }

    public synchronized void mergeResults(NdRomQueryResultItem[] pResultItems) {
        // A null array changes nothing and fires no event; an empty array still fires an event
        // with no added items.
        if (pResultItems != null) {
            final int vSize = (results != null ? results.length : 0);
            final int vNewLen = pResultItems.length;
            final NdRomQueryResultItem[] newResults =
                new NdRomQueryResultItem[vSize + vNewLen];
            System.arraycopy(results, 0, newResults, 0, vSize);
            // New items go after the existing ones in their given order. Example: 3 existing plus
            // 2 new gives 5, the new ones at indexes 3 and 4.
            System.arraycopy(pResultItems, 0, newResults, vSize, vNewLen);
            results = newResults;

            notifyResultSetUpdateEvent(new NdRomQueryResultSetUpdateEvent(this,
                pResultItems));
        }
    }

    public NdRomQueryException[] getExceptions() {
        // Returns a copy so callers cannot change the stored exception list.
        final NdRomQueryException[] vExceptionsCopy =
            new NdRomQueryException[exceptions.length];
        System.arraycopy(exceptions, 0, vExceptionsCopy, 0, exceptions.length);
        return vExceptionsCopy;
    }

    public void addResultObj(Object pResultObj) {
        // Goes through addResultItem, so the wrapped object is appended and listeners are
        // notified.
        addResultItem(new NdRomQueryResultItemImpl(pResultObj));
    }

    public void addResultSetUpdateListener(NdRomQueryResultSetUpdateListener pListener) {
        synchronized (this) {
            // A listener added twice is stored twice and notified twice per event.
            if (listeners == null) {
                listeners = new Vector();
            }
            listeners.addElement(pListener);
        }
    }

    public void removeResultSetUpdateListener(NdRomQueryResultSetUpdateListener pListener) {
        synchronized (this) {
            if (listeners != null) {
                // removeElement drops only the first matching entry, so a listener added twice
                // must be removed twice.
                listeners.removeElement(pListener);
            }
        }
    }

    /**
    * A flag that identifies the type of objects in the result set
    */
    public Class getResultType() {
        return resultType;
    }

    /**
    * A flag that identifies the type of objects in the result set
    */
    public void setResultType(Class pResultClass) {
        // Stored as given; within this class only getResultType reads it.
        this.resultType = pResultClass;
    }

    /**
    * Retrieves the additional context stored with this result set.
    */

    public Object getAdditionalContext() {
        return additionalContext;
    }

    /**
    * Stores additional context with this result set.
    */

    public void setAdditionalContext(final Object pAdditionalContext) {
        // Stored as given and read back only by getAdditionalContext.
        this.additionalContext = pAdditionalContext;
    }
}
