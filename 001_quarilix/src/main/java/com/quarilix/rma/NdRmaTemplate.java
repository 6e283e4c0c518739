/*
 * Declares a template's descriptors (display name, numeric type, subtype, content type and target
 * codes) and its query-kind checks, plus generateInstance, which produces an NdRmaInstance under a
 * given directory and instance name.
 */
package com.quarilix.rma;

public interface NdRmaTemplate extends NdRmaFileContent {

    public boolean isTransient();	// defines if the entry is transient/virtual

    public String getDisplayName() throws NdRMAException;

    public int getType();

    public int getSubType();

    public int getContentType();

    public int getTarget();

    public boolean isFilterTemplate();

    public boolean isQueryTemplate();

    public boolean isSearchQueryTemplate();

    public boolean isComparisonQueryTemplate();

    public boolean isVerificationQueryTemplate();

    public NdRmaInstance generateInstance(NdRmaDirectory parentDirectory, String instanceName) throws NdRMAException;

}
