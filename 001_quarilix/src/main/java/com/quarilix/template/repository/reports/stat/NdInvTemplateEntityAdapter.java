/*
 * Adapts an inventory template item for the report, typed "template"; links are suppressed when
 * the configuration's boolean "instanceOnly" property is set.
 */
package com.quarilix.template.repository.reports.stat;

/**
 * <code>NdEntityAdapter</code> for templates configured as <i>inventory.</i>
 */
public class NdInvTemplateEntityAdapter extends NdItemEntityAdapter {
    public NdInvTemplateEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    protected boolean isDisplayingLinks() {
        return !getReportDetails().getConfig().getBooleanProperty("instanceOnly");
    }

    public String getType() {
        return "template";
    }
}
