/*
 * Holds the items produced by a repository query and an integer execution status. Items can be
 * appended one at a time with addResult, replaced wholesale with setResults or setItems, or
 * appended in bulk with mergeItems. Each append builds a fresh array, so an array returned earlier
 * by getResults is not changed afterwards.
 */
package com.quarilix.template.repository.query;

import java.util.Vector;

public class NdTemplateRepositoryQueryResultSetImpl implements NdTemplateRepositoryQueryResultSet {

    /**
     * Starts as an empty array rather than null. setResults and setItems may still store null,
     * which addResult tolerates.
     */
    private NdTemplateRepositoryQueryResultItem[] results = new NdTemplateRepositoryQueryResultItem[0];
    private int executionStatus = 0;

    /**
     * Grows the array by exactly one slot per call. For example, with two items held, a length-3
     * array is built, both items are copied, and r lands at index 2.
     */
    public void addResult(NdTemplateRepositoryQueryResultItem r) {
        NdTemplateRepositoryQueryResultItem[] rr = this.results;
        if (rr == null) rr = (new NdTemplateRepositoryQueryResultItem[0]);
        NdTemplateRepositoryQueryResultItem[] newRr = new
        NdTemplateRepositoryQueryResultItem[rr.length + 1];
        System.arraycopy(rr, 0, newRr, 0, newRr.length - 1);
        newRr[newRr.length - 1] = r;
        this.results = newRr;
    }

    public void setResults(NdTemplateRepositoryQueryResultItem[] results) {
        this.results = results;
    }

    public NdTemplateRepositoryQueryResultItem[] getResults() {
        return this.results;
    }

    public int getExecutionStatus() {
        return this.executionStatus;
    }

    public void setExecutionStatus(int s) {
        this.executionStatus = s;
    }


    public void setItems(NdTemplateRepositoryQueryResultItem[] items) {
        this.results = items;
    }

    /**
     * Builds the combined array under the instance lock, existing items first and then the
     * tentative ones in their given order. Duplicates are kept.
     */
    public void mergeItems(NdTemplateRepositoryQueryResultItem[] tentativeResultItems)
        throws NdTemplateRepositoryQueryException {
        Vector rv = new Vector();
        synchronized(this) {
            for (int i = 0; i < this.results.length; i++) rv.addElement(this.results[i]);

            for (int i = 0; i < tentativeResultItems.length; i++) rv.addElement(tentativeResultItems[i]);

            this.results = new NdTemplateRepositoryQueryResultItem[rv.size()];
            rv.copyInto(this.results);
        }
    }

} //NdTemplateRepositoryQueryResultSetImpl
