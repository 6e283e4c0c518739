/*
 * Editable form of temporal constraints. The from and to bounds are held as text content, and a
 * boolean marks everyday; each has a getter and setter pair.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromSrlTemporalConstraintsContent {
    NdPromTextContent getTemporalFromConstraintContent();

    void setTemporalFromConstraintContent(NdPromTextContent content);

    NdPromTextContent getTemporalToConstraintContent();

    void setTemporalToConstraintContent(NdPromTextContent content);

    boolean getEveryday();
    void setEveryday(boolean newValue);

    /**
     * Field-name strings, one per property pair above; interface fields are implicitly public
     * static final.
     */
    String FIELD_TEMPORAL_FROM_CONSTRAINT = "temporal-from-constraint";
    String FIELD_TEMPORAL_TO_CONSTRAINT = "temporal-to-constraint";
    String FIELD_EVERYDAY = "everyday";
}
