package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;

public class NdRmaAuthorizationSupport
{
    /**
     *  Predicate for determining whether a content-retrieving ORM instance is modifiable
     *  or not.  Calls through to the isContentWritable() method of the passed-in RmaEntry.
     * @param entry the entry to check
     * @return whether the entry's content is writable.
     * @throws NdRMAException
     */
    public static boolean isModifiableEntry(NdRmaEntry entry)
        throws NdRMAException
    {
        // The entry must be an RmaEntryBase, or the cast throws ClassCastException.
        return ((RmaEntryBase)entry).isContentWritable();
    }

    /**
     *  A staged RMA-centric lookup mechanism. Strings are resolved as follows:
     *  <ol>
     *    <li><b>Entry</b> - <code>[entryname]</code></li>
     *    <li><b>ORM Instance</b> - <code>[objectname]</code></li>
     *    <li><b>ORM Element</b> - <code>[objectname].[slotname]</code></li>
     *  </ol>
     *  Returns null if nothing is found or the lookup fails.
     */
    public static NdRmaEntry authorizedLookupByLocation(NdRmaSession session, String location)
    {
        NdRmaProject project = session.getProject();
        NdLocation entryLocation = null;
        String objectName = location;
        String slotName = null;
        String completeLocation = location.trim();
        // The split is at the first dot only: "a.b.c" gives object "a" and slot "b.c".
        int idx = completeLocation.indexOf('.');
        if (idx > -1) {
            objectName = completeLocation.substring(0, idx);
            slotName = completeLocation.substring(idx + 1, completeLocation.length());
        }
        NdRmaEntry entry = null;
        try {
            entryLocation = NdLocationFactory.createLocation(objectName);
            entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, entryLocation, false);
            if (entry == null) { 
                return null;
            } else if (slotName == null) {
                return entry;
            }
            
            NdInstanceElementNode element = NdRmaSessionSupport.getEntryAsInstance(entry).
                lookupInstanceElementNode("0", slotName, false);

            if (element == null) {
                return null;
            }
            
            // an element with its own source is stored in a separate file
            if (((NdAbstractInstanceNode)element).hasSourceDefined() &&
                ((NdAbstractInstanceNode)element).getSourceInfo() != null) {
                // The separately stored file is returned in place of the entry that owns the
                // element.
                entry = (NdRmaEntry)(((NdAbstractInstanceNode)element).getInstanceStoredSeparatelyFile());
            }
        } catch (NdRMAException e) {
            // Only NdRMAException is turned into null. Runtime exceptions still propagate.
            return null;
        }
        return entry;
    }

    /**
     * Ids without a case return false. Directories and projects are refused for ids 1 and 6 and
     * always allowed for id 0. For ids 8 and 9, a plain entry is judged by its parent directory's
     * permission, and a project is refused.
     */
    public static boolean isOperationAuthorized(NdRmaEntry entry, int operationId)
        throws NdRMAException
    {
      final boolean isDirectory = NdRmaSessionSupport.isDirectory(entry);
      final boolean isProject = NdRmaSessionSupport.isProject(entry);
        
        switch (operationId) {
            case 1 :
                if (isDirectory || isProject) {
                    return false;
                }
                return isModifiableEntry(entry);
            case 0 :
                if (isDirectory || isProject) {
                    return true;
                }
                return ((RmaEntryBase)entry).isContentReadable();
            case 6 :
                if (isDirectory) {
                    return false;
                }
                if (isProject) {
                    return false;
                }
                return ((RmaEntryBase)entry).isVersioningPermitted();
            case 8 :
                if (isDirectory) {
                    return ((RepositoryDirectory)entry).isCreateDirectoryAuthorized();
                }
                if (isProject) {
                    return false;
                }
                return ((RepositoryDirectory)((RmaEntryBase)entry).getParentDirectory()).isCreateDirectoryAuthorized();
            case 9 :
                if (isDirectory) {
                    return ((RepositoryDirectory)entry).isDeleteAuthorized();
                }
                if (isProject) {
                    return false;
                }
                // return directory delete permissions rather than entry.
                return ((RepositoryDirectory)((RmaEntryBase)entry).getParentDirectory()).isDeleteAuthorized();
        }
        
        return false;
    }
}
