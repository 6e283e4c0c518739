/*
 * Adapts the top-level project. Its name comes from the project's display name or, failing that,
 * its location. Its sub-entities are the top-level adapters for each reportable type, and types
 * not included in the report give no adapters.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

/**
 * Implementation of <code>NdEntityAdapter</code> for every top-level project entity.  See
 * <code>NdEntityAdapter</code> JavaDoc for details.
 */
public class NdProjectEntityAdapter extends NdEntityAdapter {
    /**
     * One row per reportable type, in the order getReportableTypes returns them; built on first
     * use and then reused.
     */
    private NdEntityAdapter[][] subEntities;

    public NdProjectEntityAdapter(Object project, NdStaticReportDetails reportDetails) {
        super(project, reportDetails);
    }

    public NdProjectEntityAdapter(Object project) {
        this(project, null);
    }

    protected Object convertEntity(Object genericEntity) {
        return genericEntity;
    }

    /**
     * A repository error is recorded in the report details, and the location string is then used,
     * as it is when the display name is null.
     */
    public String getDisplayName(boolean showInnerLinks) {
        String name = null;

        try {
            name = ((NdPromProject) getEntity()).getDisplayName();
        } catch (NdRomException e) {
            getReportDetails().addException(e);
        }

        if (name == null) {
            name = ((NdPromProject) getEntity()).getLocation().toString();
        }

        return name;
    }

    public String getFullDisplayName(boolean showInnerLinks) {
        return getDisplayName(showInnerLinks);
    }

    public String getName() {
        return getDisplayName();
    }

    public String getType() {
        return "project";
    }

    public NdEntityAdapter[] getSubEntityAdaptersForType(String type) {
        if (getReportDetails().isTypeIncluded(type)) {
            return super.getSubEntityAdaptersForType(type);
        }

        return new NdEntityAdapter[0];
    }

    /**
     * Because the array is cached, changes to the reportable types after the first call are not
     * reflected.
     */
    public NdEntityAdapter[][] getSubEntities() {
        if (subEntities == null) {
            NdStaticReportDetails reportDetails = getReportDetails();
            String[] types = reportDetails.getReportableTypes();
            subEntities = new NdEntityAdapter[types.length][];

            for (int i = 0; i < types.length; i++) {
                subEntities[i] = NdEntityExtractor.getTopLevelEntityAdaptersForType(reportDetails,
                        types[i]);
            }
        }

        return subEntities;
    }
}
