/*
 * Wraps a repository project so that callers see it through a filter. Read calls go to the wrapped
 * target, and any directories, sub-projects or entries it returns pass through the shared
 * NdFilteredProjectContentProxyFactory, which hands them back as proxies. Calls that would change
 * project contents throw NdNotImplementedYetException. Locking, lifecycle, the manager getters and
 * the check methods go straight to the target. The target is stored by the base constructor and
 * recast on every call, so this class keeps no fields of its own.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.util.NdNotImplementedYetException;

public class NdFilteredPromProjectProxy extends NdFilteredPromItemProxy implements NdPromProject {

    /**
     * Both arguments go to the base constructor. If the object that getProxyTarget later returns
     * is not an NdPromProject, every forwarding method fails with a ClassCastException in
     * getTargetProject.
     */
    public NdFilteredPromProjectProxy(final Object argTarget, final NdFilteredProjectContentProxyFactory argFactory) {
        super(argTarget, argFactory);
    }

    /**
     * Every forwarding method below gets the target through this cast.
     */
    protected NdPromProject getTargetProject() {
        return (NdPromProject) getProxyTarget();
    }

    /**
     * Locking is forwarded unchanged, so acquireLock, releaseLock and tryLock act on the same lock
     * as calls made on the target directly.
     */
    public void acquireLock() {
        getTargetProject().acquireLock();
    }

    public void releaseLock() {
        getTargetProject().releaseLock();
    }

    public boolean tryLock(long timeout) {
        return getTargetProject().tryLock(timeout);
    }

    /**
     * The target's full directory array is handed to the factory, which builds the returned array,
     * so its contents and length are decided there rather than here.
     */
    public NdPromDirectory[] getDirectories() throws NdRomException {
        return getFilteredContentFactory().getDirectoryProxies(getTargetProject().getDirectories());
    }

    /**
     * The visitor receives this proxy, not the target, so whatever it reads back goes through this
     * class's filtering methods.
     */
    public void accept(NdPromProjectVisitor argVisitor) throws NdRomException {
        argVisitor.visit(this);
    }

    /**
     * Follows the same pattern as getDirectories, using the factory's sub-project proxies.
     */
    public NdPromProject[] getSubProjects() throws NdRomException {
        return getFilteredContentFactory().getSubProjectProxies(getTargetProject().getSubProjects());
    }

    public NdPromDirectory[] getAllDirectories() throws NdRomException {
        return getFilteredContentFactory().getDirectoryProxies(getTargetProject().getAllDirectories());
    }

    public NdPromDirectory[] getAllNonSystemDirectories() throws NdRomException {
        return getFilteredContentFactory().getDirectoryProxies(getTargetProject().getAllNonSystemDirectories());
    }

    /**
     * Both lookups resolve on the target first and then pass the single result through
     * filterEntry, so a hit that the factory drops comes back as null.
     */
    public NdPromEntry lookupEntry(NdLocation argLoc) throws NdRomException {
        return filterEntry(getTargetProject().lookupEntry(argLoc));
    }

    public NdPromEntry lookupEntryByAbsoluteLocation(NdLocation argLoc) throws NdRomException {
        return filterEntry(getTargetProject().lookupEntryByAbsoluteLocation(argLoc));
    }

    /**
     * The one entry is wrapped in an array because the factory filters arrays. Only the first
     * element of the result is considered. The result is null when the factory returns an empty
     * array or when that first element is not an NdPromEntry. For example, if the target finds an
     * entry and the factory returns zero proxies, proxies.length is 0 and rc stays null.
     */
    private NdPromEntry filterEntry(NdRomEntry argEntry) throws NdRomException {
        NdPromEntry rc = null;
        NdRomEntry[] proxies = getFilteredContentFactory().getFilteredEntryProxies(new NdRomEntry[]{argEntry});
        if (proxies.length > 0) {
            if (proxies[0] instanceof NdPromEntry) {
                rc = (NdPromEntry) proxies[0];
            }
        }
        return rc;
    }

    /**
     * Unlike getDirectories, these locations come straight from the target and are not run through
     * the factory.
     */
    public NdLocation[] getDirectoryLocations() throws NdRomException {
        return getTargetProject().getDirectoryLocations();
    }

    public NdLocation[] getSubProjectLocations() throws NdRomException {
        return getTargetProject().getSubProjectLocations();
    }

    /**
     * The system project and the managers and contexts below are the target's own objects and are
     * not wrapped by the factory.
     */
    public NdPromProject getSystemProject() throws NdRomException {
        return getTargetProject().getSystemProject();
    }

    public NdPromProjectReleaseManager getReleaseManager() {
        return getTargetProject().getReleaseManager();
    }

    public NdRomConnectionContext getRomConnectionContext() {
        return getTargetProject().getRomConnectionContext();
    }

    public NdRomProject getRomProject() {
        return getTargetProject().getRomProject();
    }

    public NdPromEventManager getEventManager() {
        return getTargetProject().getEventManager();
    }

    public NdRomManagementPropertiesManager getManagementPropertiesManager() {
        return getTargetProject().getManagementPropertiesManager();
    }

    public NdTemplateManager getTemplateManager() {
        return getTargetProject().getTemplateManager();
    }

    public NdReferenceFactory getReferenceFactory() {
        return getTargetProject().getReferenceFactory();
    }

    public NdPromProvider getBuiltinProvider(int argType) {
        return getTargetProject().getBuiltinProvider(argType);
    }

    public NdInstantiation getProjectManagementProperties() throws NdRomException {
        return getTargetProject().getProjectManagementProperties();
    }

    /**
     * Each modifying call from here through removeSubProject throws with the same message key and
     * never reaches the target; registering, removing and sending project error listeners and
     * events are refused as well.
     */
    public void setDisplayName(String argDisplayName) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void addProjectErrorListener(NdPromProjectErrorListener argListener) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void removeProjectErrorListener(NdPromProjectErrorListener argListener) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void sendProjectErrorEvent(NdPromProjectErrorEvent argEvent) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void setProjectManagementProperties(NdInstantiation argInst) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public NdPromDirectory addDirectory(NdLocation argLoc) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void removeDirectory(NdLocation argLoc) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public NdPromProject addSubProject(NdLocation argLoc) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void removeSubProject(NdLocation argLoc) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * prepareToReplace and dispose are forwarded, so disposing through the proxy disposes the
     * target itself, and isDisposed reports the target's state.
     */
    public void prepareToReplace() {
        getTargetProject().prepareToReplace();
    }

    public void dispose() {
        getTargetProject().dispose();
    }

    public boolean isDisposed() {
        return getTargetProject().isDisposed();
    }

    public NdLocation getFilterLocation() throws NdRomException {
        return getTargetProject().getFilterLocation();
    }

    public NdPromItemFilter getItemFilter() throws NdRomException {
        return getTargetProject().getItemFilter();
    }

    /**
     * Unlike the add and remove methods above, the filter location setter is passed to the target
     * instead of being refused.
     */
    public void setFilterLocation(NdLocation argFilterLocation) throws NdRomException {
        getTargetProject().setFilterLocation(argFilterLocation);
    }

    /**
     * The caller's entries are passed to the target exactly as given; they are not unwrapped or
     * filtered here.
     */
    public void checkCancelCheckOut(NdPromEntry[] argEntry) throws NdRomException {
        getTargetProject().checkCancelCheckOut(argEntry);
    }

    public void checkCheckIn(NdPromEntry[] argEntry) throws NdRomException {
        getTargetProject().checkCheckIn(argEntry);
    }

    public void checkRestore(NdPromEntry[] argEntry) throws NdRomException {
        getTargetProject().checkRestore(argEntry);
    }
}
