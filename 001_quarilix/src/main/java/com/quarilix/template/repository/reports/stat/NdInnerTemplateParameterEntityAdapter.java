package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdTemplateParameter;

/**
 * Short display uses the parameter's display name, full display its full name, and getName its IDE
 * name. The type is "templateParameter".
 */
public class NdInnerTemplateParameterEntityAdapter extends NdEntityAdapter {
    public NdInnerTemplateParameterEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public String getDisplayName(boolean forLink) {
        return ((NdTemplateParameter)getEntity()).getDisplayName();
    }

    public String getFullDisplayName(boolean forLink) {
        return ((NdTemplateParameter)getEntity()).getFullName();
    }

    public String getName() {
        return ((NdTemplateParameter) getEntity()).getIdeName();
    }

    public String getType() { return "templateParameter"; }
}
