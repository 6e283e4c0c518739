/*
 * Reads the source reference recorded for a release: the source project and entry, a filter
 * instance, and raw string values looked up by key at project or entry level, plus whether the
 * release is local. setSourceCredentialsFromConnection takes an NdRomConnectionContext and, unlike
 * the getters, declares no exception.
 */
package com.quarilix.template.repository;

import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * <code>NdPromReleaseSourceInfo</code> gives access to the "Source Reference" information of a release,
 * such as the source project, the source entry and the filter used.
 */
public interface NdPromReleaseSourceInfo {
    public static final String LOCATION_REF = "locationVH";
    public static final String VERSION_REF = "versionVH";
    public static final String FILTER_REF = "filterVH";
    public static final String REPOSITORY_NAME_REF = "repositoryNameVH";
    public static final String REPOSITORY_CONN_ARGS_REF = "repositoryAccessVH";
    public static final String RELEASE_DATE_REF = "releaseDateVH";
    /**
     * Ends with a period, so appending a key such as LOCATION_REF forms the dotted name
     * "managementProperty.Source Reference.locationVH".
     */
    public static final String SOURCE_REF_ATTB_BASE = "managementProperty.Source Reference.";
    /**
     * Two literal pipe characters; used as a String.split regex, each must be escaped.
     */
    public static final String _CONN_ARGS_DELIM = "||";

    public abstract NdPromProject getSourceProject () throws NdRomException;

    public abstract NdPromEntry getSourceEntry () throws NdRomException;

    public abstract NdPromInstance getFilter () throws NdRomException;

    public abstract String getProjectInfoValue (String key) throws NdRomException;

    public abstract String getEntryInfoValue (String key) throws NdRomException;

    public abstract boolean isLocalRelease () throws NdRomException;

    public abstract void setSourceCredentialsFromConnection (NdRomConnectionContext connectionContext);
}
