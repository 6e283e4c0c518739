/*
 * Defines the version-control contract for a template repository element, from check-out and
 * check-in through history, status, locks and differences, plus populating a repository from
 * paths. Every operation reports failure through NdTemplateRepositoryVersionException. Most
 * operations return arrays of result sets, while difference and getEntryLockInfo return a single
 * one and getVersion returns an element.
 */
package com.quarilix.template.repository.version;

import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

public interface NdTemplateRepositoryVersionManager
{

    /**
     * NdUnsupportedTemplateRepositoryVersionManager names the boolean recursive and the string an
     * entry version; cancelCheckOut and delete use the same naming.
     */
    public abstract NdRepositoryVersionResultSet[] restore(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s, boolean flag)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet[] cancelCheckOut(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s, boolean flag)
        throws NdTemplateRepositoryVersionException;

    /**
     * Here NdUnsupportedTemplateRepositoryVersionManager names the string checkInComment rather
     * than a version.
     */
    public abstract NdRepositoryVersionResultSet[] checkIn(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s, boolean flag)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet[] checkOut(NdTemplateRepositoryElement ndtemplaterepositoryelement, boolean flag)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet[] delete(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s, boolean flag)
        throws NdTemplateRepositoryVersionException;

    /**
     * The three difference overloads take no version, one version, or two versions to compare, and
     * each returns a single result set.
     */
    public abstract NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement ndtemplaterepositoryelement)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet difference(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s, String s1)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionLockResultSet getEntryLockInfo(NdTemplateRepositoryElement ndtemplaterepositoryelement)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionHistoryResultSet[] getHistory(NdTemplateRepositoryElement ndtemplaterepositoryelement, boolean flag)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionStatusResultSet[] getStatusInfo(NdTemplateRepositoryElement ndtemplaterepositoryelement, boolean flag)
        throws NdTemplateRepositoryVersionException;

    /**
     * Returns an element for the given version string rather than a result set.
     */
    public abstract NdTemplateRepositoryElement getVersion(NdTemplateRepositoryElement ndtemplaterepositoryelement, String s)
        throws NdTemplateRepositoryVersionException;

    /**
     * Takes an array of paths and, unlike the other operations, no element.
     */
    public abstract NdRepositoryVersionResultSet[] populateRepository(String as[])
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionResultSet[] update(NdTemplateRepositoryElement ndtemplaterepositoryelement, boolean flag)
        throws NdTemplateRepositoryVersionException;

    public abstract NdRepositoryVersionStatusResultSet[] statusCheck(NdTemplateRepositoryElement ndtemplaterepositoryelement, boolean flag)
        throws NdTemplateRepositoryVersionException;
}
