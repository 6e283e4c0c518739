package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;

public class NdFlowEventEntityAdapter extends NdFlowElementEntityAdapter {

    public NdFlowEventEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public NdFlowEventEntityAdapter(Object entity) {
        this(entity, null);
    }

    /**
     * Shows the event's own name. forLink is ignored, so no link is ever made.
     */
    public String getDisplayName(boolean forLink) {
        String result = "";
        result = ((NdPromFlowEvent)getEntity()).getName();
        return result;
    }
    public String getFullDisplayName(boolean forLink) {
        return getDisplayName(forLink);
    }

}
