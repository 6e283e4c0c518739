package com.quarilix.template.metaphor.graph;

import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;

/**
 * Interface that must be implemented by any NdMetaphorModel that contains a
 * DAG.
 */
public interface NdDAGMetaphorModel extends NdMetaphorModel {

    /**
     * Set the resolved <code>NdPromDiffQueryResultsTargetInfo</code> for
     * graph metaphors that are procedure-level differentiation targets.
     *
     * @param p_targetInfo
     *            The <code>NdPromDiffQueryResultsTargetInfo</code> associated
     *            with this metaphor
     */
    public abstract void setDiffQueryResultsTargetInfo(
            NdPromDiffQueryResultsTargetInfo p_targetInfo);

}
