/*
 * Adapts an inventory instance item for the report; its display name is linked whenever a link is
 * requested, and its type key is "instance".
 */
package com.quarilix.template.repository.reports.stat;

/**
 * <code>NdEntityAdapter</code> for instances configured as <i>inventory.</i>
 */
public class NdInvInstanceEntityAdapter extends NdItemEntityAdapter {
    protected boolean isDisplayingLinks() {
        return true;
    }

    public NdInvInstanceEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public String getType() {
        return "instance";
    }
}
