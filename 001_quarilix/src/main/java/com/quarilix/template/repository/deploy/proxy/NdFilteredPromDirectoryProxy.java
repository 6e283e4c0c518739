/*
 * Presents a project directory through a read-only filtering proxy: the wrapped target is cast to
 * NdPromDirectory, and nearly every query is forwarded to it unchanged. getEntries is the one
 * method that routes results through the filtered-content factory, so listed children come back as
 * filtered proxies, and accept visits with the proxy itself. setProtected and reset are still
 * forwarded. Every editing operation, from adding items and labels through check-in, creation,
 * deletion and property changes, throws NdNotImplementedYetException before touching the target.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.util.NdNotImplementedYetException;

public class NdFilteredPromDirectoryProxy extends com.quarilix.template.repository.deploy.proxy.NdAbstractFilteredContentProxy implements com.quarilix.template.repository.NdPromDirectory {
     /**
      * No fields are declared here; the target and the factory go to the superclass, and this
      * class reaches them only through the inherited getProxyTarget and getFilteredContentFactory.
      */
     public NdFilteredPromDirectoryProxy(Object proxyTarget, NdFilteredProjectContentProxyFactory proxyFactory) {
         super(proxyTarget, proxyFactory);
     }

    /**
     * Every forwarding method goes through this cast, so a target that does not implement
     * NdPromDirectory fails here with a ClassCastException.
     */
    protected com.quarilix.template.repository.NdPromDirectory getTargetDirectory() {
        return (com.quarilix.template.repository.NdPromDirectory)super.getProxyTarget();
    }

    /**
     * Returns the entry that represents the target directory.
     *
     * @return entry that represents the target directory
     */
    public com.quarilix.template.repository.NdRomEntry getRomEntry() {
        // Taken from the target, so the returned entry is the target's own and is not passed
        // through the factory.
        return getTargetDirectory().getRomEntry();
    }

    /**
     * Resets the entry that represents the target directory.
     */
    public void reset() throws com.quarilix.template.repository.NdRomException {
        // Goes through getRomEntry, so the reset acts on the target's entry; unlike the editing
        // methods further down, it is forwarded instead of refused.
        getRomEntry().reset();
    }

    /**
     * Returns the entries of the target directory, each wrapped in a filtered proxy.
     *
     * @return array of filtered directory entries
     */
    public com.quarilix.template.repository.NdRomEntry[] getEntries() throws com.quarilix.template.repository.NdRomException {
        // The target's full entry array is handed to the factory, and any filtering of the listing
        // is done by its getFilteredEntryProxies, not in this class.
        return getFilteredContentFactory().getFilteredEntryProxies(getTargetDirectory().getEntries());
    }
    
    /**
     * Visits with this proxy rather than the target, so calls the visitor makes back on the
     * directory pass through this class, getting filtered entries from getEntries and exceptions
     * from the editing methods.
     */
    public void accept(com.quarilix.template.repository.NdPromProjectVisitor visitor) throws com.quarilix.template.repository.NdRomException {
        visitor.visit(this);
    }


    /**
     * Looks up the entry with the given name in the target directory.
     *
     * @param entryName name of the entry
     * @return the entry found by the target directory
     */
    public com.quarilix.template.repository.NdRomEntry lookupEntry(String entryName) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().lookupEntry(entryName);
    }

    /**
     * Looks up the entry on the given location in the target directory.
     *
     * @param entryLocation location of the entry
     * @return the entry found by the target directory
     */
    public com.quarilix.template.repository.NdRomEntry lookupEntry(com.quarilix.repository.naming.NdLocation entryLocation) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().lookupEntry(entryLocation);
    }

    /**
     * Answered by the target directly; getEntries is not called here.
     */
    public boolean hasEntries() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().hasEntries();
    }

    /**
     * From here to getLabels, each method passes the entry set on unchanged and returns the
     * target's arrays as they are, so the entries from getOutdatedEntries and getEntriesByVersion
     * are the target's own and not factory proxies.
     */
    public com.quarilix.repository.base.NdRepositoryVersionHistory[][] getHistories(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getHistories(entrySet);
    }


    /**
     * The answer comes wholly from the target, so an operation it allows may still be refused by
     * this proxy's editing methods, which throw regardless of this check.
     */
    public boolean isOperationAllowed(com.quarilix.template.repository.NdRomDirectoryOperation operation, com.quarilix.template.repository.NdRomEntry entry) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().isOperationAllowed(operation, entry);
    }

    public com.quarilix.repository.base.NdRepositoryVersionResultSet[] getStatusInfos(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getStatusInfos(entrySet);
    }

    public com.quarilix.repository.base.NdRepositoryEntryLockInfo[] getLockInfos(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getLockInfos(entrySet);
    }

    public com.quarilix.template.repository.NdRomEntry[] getOutdatedEntries(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getOutdatedEntries(entrySet);
    }

    public com.quarilix.repository.base.NdRepositoryVersionResultSet[] getOutdatedStatusInfos(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getOutdatedStatusInfos(entrySet);
    }

    public com.quarilix.template.repository.NdRomEntry[] getEntriesByVersion(com.quarilix.template.repository.NdRomVersioningEntrySet versioningEntrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getEntriesByVersion(versioningEntrySet);
    }

    public com.quarilix.repository.base.NdRepositoryVersionLabel[][] getLabels(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getLabels(entrySet);
    }

    /**
     * Forwarded rather than refused, so a caller can change the target's protection through this
     * proxy even though the editing methods below are blocked.
     */
    public void setProtected(boolean protectedState, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        getTargetDirectory().setProtected(protectedState, entrySet);
    }

    /**
     * Workspace, naming and location queries from here to getRomRoot are answered by the target;
     * the parent and root directories are not passed through the factory.
     */
    public com.quarilix.repository.base.NdWorkspaceEntry getWorkspaceEntry() {
        return getTargetDirectory().getWorkspaceEntry();
    }

    public com.quarilix.repository.base.NdWorkspace getWorkspace() {
        return getTargetDirectory().getWorkspace();
    }

    public String getStorageName() {
        return getTargetDirectory().getStorageName();
    }

    public String getDisplayName() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getDisplayName();
    }

    public com.quarilix.repository.naming.NdLocation getLocation() {
        return getTargetDirectory().getLocation();
    }

    public com.quarilix.template.repository.NdRomDirectory getParentDirectory() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getParentDirectory();
    }

    public com.quarilix.template.repository.NdRomDirectory getRomRoot() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getRomRoot();
    }

    /**
     * Attribute and management-property reads through getManagementPropertyValues are forwarded as
     * is; the matching setters further down throw instead.
     */
    public com.quarilix.repository.base.NdRepositoryEntryAttribute[] getEntryAttributes(String[] attributeNames) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getEntryAttributes(attributeNames);
    }

    /**
     * Retrieves entry attributes except attributes treated as management properties.
     *
     * @return Array of entry attributes except attributes treated as management properties.
     * @see #getManagementPropertyNames
     * @see #getManagementPropertyValue(String)
     */
    public com.quarilix.repository.base.NdRepositoryEntryAttribute[] getNonManagementPropertyEntryAttributes() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getNonManagementPropertyEntryAttributes();
    }

    public String[] getManagementPropertyNames() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getManagementPropertyNames();
    }

    public String getManagementPropertyValue(String propertyName) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getManagementPropertyValue(propertyName);
    }

    public String[] getManagementPropertyValues(String[] propertyNames) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getManagementPropertyValues(propertyNames);
    }

    public String getVersionId() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getVersionId();
    }

    /**
     * This check and the authorization check below are likewise decided by the target alone.
     */
    public boolean isOperationAllowed(com.quarilix.template.repository.NdRomOperation operation) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().isOperationAllowed(operation);
    }

    public boolean isOperationAuthorized(com.quarilix.template.repository.security.NdRomAuthorizationRequest request) throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().isOperationAuthorized(request);
    }

    /**
     * Returns the target's project object, not one wrapped by the factory.
     */
    public com.quarilix.template.repository.NdPromProject getProject() {
        return getTargetDirectory().getProject();
    }
    
    public com.quarilix.template.engine.NdInstantiation getEntryManagementProperties() throws com.quarilix.template.repository.NdRomException {
        return getTargetDirectory().getEntryManagementProperties();
    }

    public boolean isGloballyDeletedItemsDirectory() {
        return getTargetDirectory().isGloballyDeletedItemsDirectory();
    }

    /**
     * Each method from here through setEntryManagementProperties throws before calling the target,
     * so none of them changes it. The exception is unchecked, since the group proxy throws it from
     * methods with no throws clause, so it need not appear in these signatures.
     */
    public void addItem(com.quarilix.template.repository.NdPromItem item) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void removeItem(com.quarilix.template.repository.NdPromItem item) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * Label changes and the check-out, check-in and update calls that follow are refused the same
     * way whatever the entry set holds, including null, because no argument is read before the
     * throw.
     */
    public void addLabel(String label, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void removeLabel(String label, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void checkOut(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void cancelCheckOut(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void checkIn(String comment, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void update(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * Refused even when recursive is false; the location is not examined.
     */
    public void update(com.quarilix.repository.naming.NdLocation location, boolean recursive) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void delete(com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * restore and releaseCheckedOutEntries ignore the version and owner they are given.
     */
    public void restore(String version, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void releaseCheckedOutEntries(String owner, com.quarilix.template.repository.NdRomEntrySet entrySet) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * promote never returns an entry; callers get the exception instead.
     */
    public com.quarilix.template.repository.NdRomEntry promote(com.quarilix.template.repository.NdRomEntry entry) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * Both createDirectory forms and createItem refuse creation even with createParents false, so
     * nothing is created on the target.
     */
    public com.quarilix.template.repository.NdRomDirectory createDirectory(String name, boolean createParents) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public com.quarilix.template.repository.NdRomDirectory createDirectory(com.quarilix.repository.naming.NdLocation location, boolean createParents) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public com.quarilix.template.repository.NdRomItem createItem(String name, String type, com.quarilix.repository.base.NdRepositoryEntryAttribute[] attributes, boolean createParents) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * deleteEntry, setDisplayName and resetEntries are blocked too; resetEntries differs from
     * reset above, which is forwarded.
     */
    public void deleteEntry(String entryName) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void setDisplayName(String displayName) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void resetEntries() throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void setEntryAttributes(com.quarilix.repository.base.NdRepositoryEntryAttribute[] attributes) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * Management-property setters are refused, although the matching getters above read from the
     * target.
     */
    public void setManagementPropertyValue(String propertyName, String value) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void setManagementPropertyValues(String[] propertyNames, String[] values) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    public void setEntryManagementProperties(com.quarilix.template.engine.NdInstantiation instantiation) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage(
                "CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * Returns whether the target directory is protected.
     *
     * @return true if the target directory is protected, false otherwise
     */
    public boolean isProtected() throws com.quarilix.template.repository.NdRomException {
        // Forwarded like setProtected, so the state read here is the target's, including any
        // change made through this proxy's setProtected.
        return getTargetDirectory().isProtected();
    }
}
