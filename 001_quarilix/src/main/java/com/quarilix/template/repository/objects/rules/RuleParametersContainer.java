/*
 * Contract for listing, inserting at a position and removing a rule's parameters, with removal
 * reporting an index.
 */
package com.quarilix.template.repository.objects.rules;

public interface RuleParametersContainer {

    NdPromSrlParameterContent[] getParameters();
    void insertParameterAt(NdPromSrlParameterContent parameter, int index);
    int removeParameter(NdPromSrlParameterContent parameter);
}
