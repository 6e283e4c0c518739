package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromWorkspaceModifyOperation;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomManagementPropertySetter;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.security.NdPromAuthorizationContext;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.security.NdRomRepositoryAuthorizationRequest;

/**
 * External representation of a ROM entry.
 */
public abstract class PromEntryBase implements NdPromEntry {

    /**
     * Empty list of attributes.
     */
    private static final NdRepositoryEntryAttribute[] emptyAttributes =
            new NdRepositoryEntryAttribute[0];

    /**
     * Empty list of property names.
     */
    private static final String[] emptyPropertyNames = new String[0];

    /**
     * ROM entry.
     */
    private NdRomEntry romEntry;

    /**
     * Parent directory entry
     */
    private NdPromDirectory parentDirectory;

    /**
     * PROM project this entry belongs to
     */
    private NdPromProject project;

    /**
     * Cached attributes
     */
    private NdRepositoryEntryAttribute[] cachedAttributes;

    /**
     * Constructor.
     *
     * @param entry     ROM entry represents.
     * @param parentDir parent directory.
     * @param project   prom project this entry belongs to.
     */
    protected PromEntryBase(NdRomEntry entry, NdPromDirectory parentDir,
                            NdPromProject project) {
        // The entry may be null. Read accessors then return null or empty defaults, and the
        // setters throw RomEntryNotExists.
        this.romEntry = entry;
        this.parentDirectory = parentDir;
        this.project = project;
    }

    /**
     * Retrieves the ROM entry associated with
     * this prom entry.
     *
     * @return rom entry.
     */
    public NdRomEntry getRomEntry() {
        return romEntry;
    }

    /**
     * Sets the rom entry.
     *
     * @param entry rom entry
     */
    void setRomEntry(NdRomEntry entry) {
        this.romEntry = entry;
    }


    /**
     * Resets the underlying ROM entry, if any.
     *
     * @throws NdRomException if error occured on reset.
     */
    public void reset() throws NdRomException {
        if (romEntry != null) {
            romEntry.reset();
        }
    }

    /**
     * Sets the prom project
     *
     * @param project prom project
     */
    void setProject(NdPromProject project) {
        this.project = project;
    }


    /**
     * Returns the cached attributes
     */
    NdRepositoryEntryAttribute[] getCachedAttributes() {
        return cachedAttributes;
    }

    /**
     * Sets the cached attributes
     *
     * @param cachedAttributes attributes to cache
     */
    void setCachedAttributes(NdRepositoryEntryAttribute[] cachedAttributes) {
        this.cachedAttributes = cachedAttributes;
    }

    /**
     * Sets the parent directory entry
     *
     * @param parentDirectory parent directory
     */
    void setParentDirectory(NdPromDirectory parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    /**
     * Helper method for accessing the PromAuthorizationContext from the
     * PromProject
     * @return the PromAuthorization from the PromProject
     */
    NdPromAuthorizationContext getAuthorizationContext() {
        // Requires a project to be set, either through the constructor or through setProject.
        // Otherwise this call throws NullPointerException.
        return getProject().getRomConnectionContext().getPromAuthorizationContext();
    }

    /**
     * Add an authorization request to the PromAuthorizationContext
     *
     * @param request request
     */
    void addAuthorizationRequest(NdPromAuthorizationRequest request) {
        getAuthorizationContext().addRequest(request);
    }

    /**
     * Remove an authorization request from the PromAuthorizationContext
     *
     * @param request request
     */
    void removeAuthorizationRequest(NdPromAuthorizationRequest request) {
        getAuthorizationContext().removeRequest(request);
    }

    /**
     * Helper method that adds the request to the authorization context and
     * invokes the authorization manager to check it.  Returns normally if the
     * authorization is granted.  Throws a
     * {@link com.quarilix.template.repository.security.NdPromAuthorizationException}
     * otherwise.
     * @param request the request to check
     */
    void checkAuthorization(NdPromAuthorizationRequest request) throws NdPromAuthorizationException {
        // The request is added to the context before the manager checks it, so the manager can see
        // it there. This method never removes it. Callers remove it in a finally block whether the
        // check passes or throws.
        addAuthorizationRequest(request);
        getProject().getRomConnectionContext().getPromAuthorizationManager().
                checkPromAuthorizationRequest(request);
    }

    /**
     * Helper method to invoke the authorization manager to check the specified
     * {@link NdRomRepositoryAuthorizationRequest }
     * @param request the request to check for authorization
     * @throws NdPromAuthorizationException if the authorization is denied
     * or there is an error occurs in the authorization processing.
     */
    void checkRepositoryAuthorization(NdRomRepositoryAuthorizationRequest request)
            throws NdPromAuthorizationException {
        try {
            // The PROM manager takes precedence. The workspace manager is used only when no PROM
            // manager is configured and a ROM entry exists. If neither applies, the method returns
            // normally and the request counts as granted.
            if (isPromAuthorizationEnabled()) {
                getProject().getRomConnectionContext().getPromAuthorizationManager()
                        .checkAuthorizationRequest(request.getBaseRepositoryAuthorizationRequest());
            }
            else if (getWorkspace() != null) {
                getWorkspace().getRepositoryAuthorizationManager().
                        checkAuthorizationRequest(request.getBaseRepositoryAuthorizationRequest());
            }
        } catch (NdRepositoryException ndRepositoryException) {
            // Repository failures are reported as authorization failures, so callers handle a
            // single exception type.
            throw new NdPromAuthorizationException(ndRepositoryException);
        }

    }

    /**
     * Helper method that determines if prom authorization processing is enabled
     * @return true iff the prom authorization manager was configured
     * in the NdPromProject's RomConnectionContext
     */
    boolean isPromAuthorizationEnabled() {
        return getProject().getRomConnectionContext().getPromAuthorizationManager() != null;
    }

    /**
     * Returns the PromProject with which this entry is associated.
     *
     * @return prom project instance
     */
    public NdPromProject getProject() {
        return project;
    }

    /**
     * Returns the workspace entry of this promentry.
     *
     * @return workspace entry.
     */
    public NdWorkspaceEntry getWorkspaceEntry() {
        return romEntry != null ? romEntry.getWorkspaceEntry() : null;
    }

    /**
     * Returns the workspace that contains this ROMEntry.
     *
     * @return workspace
     */
    public NdWorkspace getWorkspace() {
        return romEntry != null ? romEntry.getWorkspace() : null;
    }

    /**
     * Returns the storage name of this entry.
     * The storage name is the name of the entry in the repository.
     *
     * @return storage name
     */
    public String getStorageName() {
        return romEntry != null ? romEntry.getStorageName() : null;
    }

    /**
     * Returns the display name of this object.
     *
     * @return display name.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws if error occured getting display name.
     */
    public String getDisplayName() throws NdRomException {
        return romEntry != null ? romEntry.getDisplayName() : null;
    }

    /**
     * Returns the parent RomDirectoryEntry of this RomEntry
     * instance.
     *
     * @return RomDirectoryEntry.
     */
    public NdRomDirectory getParentDirectory() {
        return parentDirectory;
    }

    /**
     * Returns the root directory of the rom entry.
     *
     * @return root directory
     * @throws com.quarilix.template.repository.NdRomException
     *          throws if error occured getting the romdirectory
     */
    public NdRomDirectory getRomRoot() throws NdRomException {
        return romEntry != null ? romEntry.getRomRoot() : null;
    }

    /**
     * Returns the Location (aka the absolute path) of the
     * underlying construct.
     *
     * @return location path.
     */
    public NdLocation getLocation() {
        return romEntry != null ? romEntry.getLocation() : null;
    }

    /**
     * Returns repository entry attributes
     *
     * @param names attribute names
     * @return Attributes list.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names) throws NdRomException {
        NdPromEntryAttributesReadAuthorizationRequest authorizationRequest = null;
        // The flag is read once so that the finally block removes a request only on the path that
        // added one.
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();

        try {
            if (promAuthorizationEnabled)  {
                authorizationRequest = NdRomAuthorizationRequestFactory.newPromEntryAttributesReadRequest(this, names);
                checkAuthorization(authorizationRequest);
            }

            // The authorization check runs before the null test, so a missing ROM entry still
            // requires read permission. In that case the shared empty array is returned.
            return romEntry != null ? romEntry.getEntryAttributes(names) : emptyAttributes;
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authorizationRequest);
            }
        }
    }

    /**
     * Returns the non-management property entry attributes.
     *
     * @return non-management property entry attributes.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public NdRepositoryEntryAttribute[] getNonManagementPropertyEntryAttributes()
            throws NdRomException {
        NdPromEntryAttributesReadAuthorizationRequest authorizationRequest = null;
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        try {
            if (promAuthorizationEnabled) {
                // this method takes no attribute names, so an empty name list is requested
                authorizationRequest = NdRomAuthorizationRequestFactory.newPromEntryAttributesReadRequest(this, new String[0]);
                checkAuthorization(authorizationRequest);
            }
            return romEntry != null ? romEntry.getNonManagementPropertyEntryAttributes() : emptyAttributes;
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authorizationRequest);
            }
        }
    }

    /**
     * Returns the management property names.
     *
     * @return management property names.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public String[] getManagementPropertyNames() throws NdRomException {
        NdPromEntryManagementPropertiesListAuthorizationRequest authorizationRequest = null;
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        try {
            if (promAuthorizationEnabled) {
                authorizationRequest = NdRomAuthorizationRequestFactory.newPromEntryManagementPropertiesListRequest(this);
                checkAuthorization(authorizationRequest);
            }
            // The shared empty array is returned when no ROM entry exists, never null.
            return romEntry != null ? romEntry.getManagementPropertyNames() : emptyPropertyNames;
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authorizationRequest);
            }
        }
    }

    /**
     * Returns the management property value associated with the
     * given property name.
     *
     * @param name property name.
     * @return property value.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public String getManagementPropertyValue(String name)
            throws NdRomException {
        NdPromEntryManagementPropertyValuesReadAuthorizationRequest authorizationRequest = null;
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        try {
            if (promAuthorizationEnabled) {
                // The single name is wrapped in a one-element array so that it uses the same
                // request type as getManagementPropertyValues.
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesReadRequest(this,
                                new String[]{name});
                checkAuthorization(authorizationRequest);
            }
            return romEntry != null ? romEntry.getManagementPropertyValue(name) : null;
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authorizationRequest);
            }
        }
    }

    /**
     * Returns the management property values associated with the
     * given management property names.  Each index i in the
     * return value corresponds to the name in the names array with index i.
     *
     * @param names management property name.
     * @return management property values.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public String[] getManagementPropertyValues(String[] names)
            throws NdRomException {
        NdPromEntryManagementPropertyValuesReadAuthorizationRequest authorizationRequest = null;
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        try {
            if (promAuthorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesReadRequest(this, names);
                checkAuthorization(authorizationRequest);
            }
            // With no ROM entry the result keeps the index pairing with names. For example, three
            // names yield {null, null, null}. In that case names must not be null.
            return romEntry != null ? romEntry.getManagementPropertyValues(names) : new String[names.length];
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authorizationRequest);
            }

        }
    }

    /**
     * Returns the version id of this entry.
     *
     * @return version work id.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public String getVersionId() throws NdRomException {
        return romEntry != null ? romEntry.getVersionId() : null;
    }

    /**
     * Determines, if the given operation is allowed.
     *
     * @param operation entry operation.
     * @return true, if operation is allowed; false, otherwise.
     * @throws com.quarilix.template.repository.NdRomException
     *          if error occurred executing
     *          operation.
     */
    public boolean isOperationAllowed(NdRomOperation operation)
            throws NdRomException {

        // The operation itself decides. This method adds no authorization check.
        return operation.isAllowed(this);
    }

    /**
     * Returns true iff the specified operation is authorized for
     * this RomEntry by the configured
     * NdPromAuthorizationManager.
     *
     * @param romAuthRequest an authorization request
     * @return  true iff the specified operation is authorized for
     * this RomEntry by the configured
     * NdPromAuthorizationManager
     */
    public boolean isOperationAuthorized(NdRomAuthorizationRequest romAuthRequest)
            throws NdRomException {
        boolean authorized = true;
        // Request types other than the two handled here are reported as authorized. A PROM request
        // is also authorized when no PROM manager is configured.
        if (romAuthRequest instanceof NdPromAuthorizationRequest) {
            boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
            try {
                if (promAuthorizationEnabled) {
                    checkAuthorization((NdPromAuthorizationRequest) romAuthRequest);
                }
            } catch (NdPromAuthorizationException pae) {
                // A denial becomes false instead of an exception. Runtime exceptions still
                // propagate.
                authorized = false;
            } finally {
                if (promAuthorizationEnabled) {
                    // The request added by checkAuthorization is removed even when it was denied.
                    removeAuthorizationRequest((NdPromAuthorizationRequest) romAuthRequest);
                }
            }

        } else if (romAuthRequest instanceof NdRomRepositoryAuthorizationRequest) {
            try {
                // Repository requests are checked even when PROM authorization is disabled,
                // through the workspace manager if there is one.
                checkRepositoryAuthorization((NdRomRepositoryAuthorizationRequest) romAuthRequest);
            } catch (NdPromAuthorizationException pae) {
                authorized = false;
            }
        }
        return authorized;
    }

    /**
     * Sets the attributes of its entry.
     *
     * @param attributes new attributes
     * @throws com.quarilix.template.repository.NdRomException
     *          throws if error occured on call.
     */
    public void setEntryAttributes(final NdRepositoryEntryAttribute[] attributes)
            throws NdRomException {
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        NdPromEntryAttributesWriteAuthorizationRequest authWriteRequest  = null;
        try {
            if (promAuthorizationEnabled) {
                authWriteRequest = NdRomAuthorizationRequestFactory.newPromEntryAttributesWriteRequest(this, attributes);
                checkAuthorization(authWriteRequest);
            }

            // The authorization check comes before the existence check, so a denied caller gets
            // the authorization exception even when the entry is missing.
            if (romEntry == null) {
                throw new NdRomException(NdStrings.getString("RomEntryNotExists"));
            }

            // The write runs inside NdPromWorkspaceModifyOperation. execute reads the romEntry
            // field when it runs, and that entry must implement NdRomEntryAttributesSetter, or the
            // cast throws ClassCastException.
            new NdPromWorkspaceModifyOperation(this) {
                public void execute() throws NdRomException {
                    ((NdRomEntryAttributesSetter) romEntry).setEntryAttributes(attributes);
                }
            }.run();
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authWriteRequest);
            }
        }
    }


    /**
     * Writes one management property. It follows the same order as setEntryAttributes: authorize,
     * require a ROM entry, then modify through a workspace operation.
     */
    public void setManagementPropertyValue(final String name, final String value)
            throws NdRomException {
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        NdPromEntryManagementPropertyValuesWriteAuthorizationRequest authWriteRequest = null;
        try {
            if (promAuthorizationEnabled) {
                authWriteRequest =
                        NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesWriteRequest(this, new String[]{name}, new String[]{value});
                checkAuthorization(authWriteRequest);
            }

            if (romEntry == null) {
                throw new NdRomException(NdStrings.getString("RomEntryNotExists"));
            }

            // romEntry must implement NdRomManagementPropertySetter, or the cast throws
            // ClassCastException.
            new NdPromWorkspaceModifyOperation(this) {
                public void execute() throws NdRomException {
                    ((NdRomManagementPropertySetter) romEntry).setManagementPropertyValue(name, value);
                }
            }.run();
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authWriteRequest);
            }
        }
    }

    /**
     * Writes several management properties. names[i] is paired with values[i], and both arrays are
     * passed unchanged to the authorization request and to the setter.
     */
    public void setManagementPropertyValues(final String[] names, final String[] values)
            throws NdRomException {
        boolean promAuthorizationEnabled = isPromAuthorizationEnabled();
        NdPromEntryManagementPropertyValuesWriteAuthorizationRequest authWriteRequest = null;
        try {
            if (promAuthorizationEnabled) {
                authWriteRequest =
                        NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesWriteRequest(this, names, values);
                checkAuthorization(authWriteRequest);
            }

            if (romEntry == null) {
                throw new NdRomException(NdStrings.getString("RomEntryNotExists"));
            }

            new NdPromWorkspaceModifyOperation(this) {
                public void execute() throws NdRomException {
                    ((NdRomManagementPropertySetter) romEntry).setManagementPropertyValues(names, values);
                }
            }.run();
        } finally {
            if (promAuthorizationEnabled) {
                removeAuthorizationRequest(authWriteRequest);
            }
        }
    }

    /**
     * Determines, if this entry is protected.
     *
     * @return true, if entry is protected.
     * @throws com.quarilix.template.repository.NdRomException
     *          throws, if error occured on call.
     */
    public boolean isProtected() throws NdRomException {
        if (romEntry != null) {
            return romEntry.isProtected();
        }

        // A missing ROM entry is reported as not protected.
        return false;
    }

    /**
     * Returns a string representation of the PromEntry.
     *
     * @return string form of the prom entry
     */
    public String toString() {
        NdLocation location = getLocation();
        if (location != null) {
            return location.toString();
        } else {
            // Returns null rather than an empty string when there is no location, for example when
            // the ROM entry is null.
            return null;
        }
    }
}
