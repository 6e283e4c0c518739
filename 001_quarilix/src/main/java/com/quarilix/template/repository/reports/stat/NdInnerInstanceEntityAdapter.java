package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Used for instantiation elements that are not NdPromInstance. Name and short display name both
 * come from getDisplayName, the full name from the display path.
 */
public class NdInnerInstanceEntityAdapter extends NdEntityAdapter {

    public NdInnerInstanceEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public String getDisplayName(boolean forLink) {
        return ((NdInstantiationElement)getEntity()).getDisplayName();
    }

    public String getFullDisplayName(boolean forLink) {
        return ((NdInstantiationElement)getEntity()).getDisplayPath();
    }

    public String getName() {
        return ((NdInstantiationElement)getEntity()).getDisplayName();
    }

    public String getType() { return "instance"; }
}
