/*
 * Read view of a time window: from and to bounds as strings, plus an everyday flag.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTemporalConstraints extends NdPromSrlEntityNode {
    String getTemporalFromConstraint();
    String getTemporalToConstraint();
    boolean getEveryday();
}
