package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdTemplate;

public class NdInnerTemplateEntityAdapter extends NdEntityAdapter {

    public NdInnerTemplateEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    /**
     * Falls back to the IDE name when the template has no display name. The flag does not change
     * the result, so short and full display names are always the same.
     */
    protected String _getDisplayName(boolean isFullName) {
        String result = ((NdTemplate) getEntity()).getDisplayName();
        if(result == null ) {
            result = ((NdTemplate) getEntity()).getIdeName();
        }
        return result;
    }

    public String getDisplayName(boolean forLink) {
        return _getDisplayName(forLink);
    }

    public String getFullDisplayName(boolean forLink) {
        return _getDisplayName(forLink);
    }

    /**
     * Always the IDE name, even when a display name is set.
     */
    public String getName() {
        return ((NdTemplate)getEntity()).getIdeName();
    }

    public String getType() { return "template"; }
}
