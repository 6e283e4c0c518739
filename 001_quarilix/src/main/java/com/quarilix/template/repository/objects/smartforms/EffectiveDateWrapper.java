/*
 * Reads and writes a rule's effective-from and effective-to dates as strings kept in two named
 * valued children of a wrapped template instance. Setters obtain the child through create and
 * getters find it through lookup, so a date can be read only once its child exists, and every
 * change is written straight into the shared instance.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class EffectiveDateWrapper implements NdPromSmartFormsRuleEffectiveDate {

    private static final String FROM_DATE_KEY = "EffectiveFromVH";
    private static final String TO_DATE_KEY = "EffectiveToVH";
    private NdInstantiationElement instance;

    public EffectiveDateWrapper(NdInstantiationElement instance) {
        this.instance = instance;
    }

    public void setFromDate(String fromDate) {
        ((NdValuedInstance) instance.create(FROM_DATE_KEY)).setValue(fromDate);
    }

    public void setToDate(String toDate) {
        ((NdValuedInstance) instance.create(TO_DATE_KEY)).setValue(toDate);
    }

    /**
     * Returns null when no from-date child exists, for example before setFromDate has ever been
     * called.
     */
    public String getFromDate() {
        NdValuedInstance fromDate = (NdValuedInstance) instance
                .lookup(FROM_DATE_KEY);
        if (fromDate == null)
            return null;
        return fromDate.getValue();
    }

    public String getToDate() {
        NdValuedInstance toDate = (NdValuedInstance) instance
                .lookup(TO_DATE_KEY);
        if (toDate == null)
            return null;
        return toDate.getValue();
    }

    public NdInstantiationElement getInstance() {
        return instance;
    }

    /**
     * Wraps the result of cloning the underlying instance rather than the instance this wrapper
     * holds.
     */
    public Object clone() {
        return new EffectiveDateWrapper((NdInstantiationElement) getInstance()
                .clone());
    }
}
