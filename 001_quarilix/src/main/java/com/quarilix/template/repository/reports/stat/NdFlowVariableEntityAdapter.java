package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;

public class NdFlowVariableEntityAdapter extends NdFlowElementEntityAdapter {

    public NdFlowVariableEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public NdFlowVariableEntityAdapter(Object entity) {
        this(entity, null);
    }

    /**
     * Shows the variable's own name. forLink is ignored, so no link is ever made.
     */
    public String getDisplayName(boolean forLink) {
        String result = "";
        result = ((NdPromFlowVariable)getEntity()).getName();
        return result;
    }
    public String getFullDisplayName(boolean forLink) {
        return getDisplayName(forLink);
    }

}
