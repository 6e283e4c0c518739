/*
 * Wraps one repository workspace entry, together with its parent ROM directory and connection
 * context, and exposes that entry's name, location, attributes, version id and protection flag.
 * Repository exceptions are rethrown as the checked NdRomException, or as NdRomRuntimeException
 * from getStorageName and getLocation, which declare no checked exception. Management properties
 * are ordinary entry attributes whose ids start with a fixed prefix: the setters add the prefix,
 * getManagementPropertyNames strips it, and getNonManagementPropertyEntryAttributes filters those
 * ids out. The display name is read from the "innovatorDisplayName" attribute and then passed
 * through localizeName, which can swap it for a resource bundle string.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomManagementPropertySetter;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.security.NdRomAuthorizationRequest;
import com.quarilix.util.NdStringsLoader;

import java.util.Vector;

abstract class RomEntryBase implements NdRomEntry, NdRomEntryAttributesSetter, NdRomManagementPropertySetter, ModelTypeConstants
{
    /**
     * Marks an attribute id as a management property, so both kinds of value can share one
     * attribute set and still be told apart by id alone.
     */
    private static final String managementPropertyPrefix = "managementProperty.";

    /**
     * Every name, location, attribute and protection call goes to this entry; diffAttributes and
     * reset accept a null value here, while the other methods dereference it directly.
     */
    private NdWorkspaceEntry workspaceEntry;
    private NdRomDirectory parentDirectory;
    private NdRomConnectionContext connectionContext;
    /**
     * Once set, getVersionId returns this value for a versioned workspace instead of reading the
     * entry's status info; nothing in this class assigns it apart from setCachedVersionId.
     */
    private String cachedVersionId = null;
    /**
     * Held only for the getter and setter pair below; no other method in this class reads it.
     */
    private NdLocation cachedLocation = null;

    protected RomEntryBase(NdWorkspaceEntry workspaceEntry, NdRomDirectory parent, NdRomConnectionContext manager)
    {
        this.workspaceEntry = workspaceEntry;
        this.parentDirectory = parent;
        this.connectionContext = manager;
    }

    protected NdRomConnectionContext getConnectionContext()
    {
        return connectionContext;
    }


    public NdWorkspace getWorkspace()
    {
        return connectionContext.getWorkspace();
    }

    NdRepositoryVersionSystemAdmin getVersionSystemAdmin()
    {
        return connectionContext.getVersionSystemAdmin();
    }

    /**
     * Returns null when the workspace's repository config has no version manager config; otherwise
     * returns whatever connection that config supplies, which may itself be null.
     */
    NdVersioningRepositoryConnection getVersioningConnection()
    {
        NdVersioningRepositoryConnection versioningConnection = null;
        NdRepositoryVersionManagerConfig repositoryConfig = getWorkspace().getRepositoryConfig().getRepositoryVersionManagerConfig();
        if(repositoryConfig != null) versioningConnection = repositoryConfig.getVersioningRepositoryConnection();
        return versioningConnection;
    }

    NdRepositoryAuthorizationManager getAuthorizationManager() throws NdRomException
    {
        try
        {
            // The workspace is read from the context on every call, so a manager is never held by
            // this entry.
            return connectionContext.getWorkspace().getRepositoryAuthorizationManager();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    String getCachedVersionId()
    {
        return cachedVersionId;
    }

    void setCachedVersionId(String cachedVersionId)
    {
        this.cachedVersionId = cachedVersionId;
    }

    // Returns the attributes of the given entry that differ from this entry's,
    // plus null-valued attributes for those this entry has but the given entry lacks.
    NdRepositoryEntryAttribute[] diffAttributes(NdRomEntry entry) throws NdRomException
    {
        // The given entry's workspace entry is cast to NdWorkspaceEntry before the null check
        // below, so its container directory is looked up even when the method returns early.
        NdRepositoryEntry srcEntry = entry.getWorkspaceEntry();
        NdRepositoryDirectory srcRepositoryDirectory = ((NdWorkspaceEntry)srcEntry).getContainerDirectory();
        // Starts empty, so the method returns a zero-length array, never null, when this entry has
        // no workspace entry or nothing differs.
        NdRepositoryEntryAttribute[] answer = new NdRepositoryEntryAttribute[0];

        if(workspaceEntry == null)
            return answer;

        NdWorkspaceEntry wkEntry = workspaceEntry;
        NdRepositoryDirectory wkRepositoryDirectory = wkEntry.getContainerDirectory();

        NdRepositoryEntryAttribute[] wkAttributes;
        try
        {
            wkAttributes = wkRepositoryDirectory.getRepositoryEntryAttributes(wkEntry);
            NdRepositoryEntryAttribute[] srcAttributes = srcRepositoryDirectory.getRepositoryEntryAttributes((NdWorkspaceEntry)srcEntry);
            Vector chAttribs = new Vector();

            // First pass collects source attributes that have no workspace attribute with the same
            // id and an equal non-null value. Example: this entry {a=1, b=2}, given entry {a=1,
            // b=3, c=4} gives b=3 and c=4.
            if(srcAttributes != null && srcAttributes.length > 0)
            {
                boolean isDifferent;

                for (int n = 0; n < srcAttributes.length; n++)
                {
                    isDifferent = true;

                    NdRepositoryEntryAttribute sa = srcAttributes[n];
                    // The two innovator identity attributes and any null-valued source attribute
                    // are never reported as changed.
                    if ((sa.getAttbId().equals("innovatorItemVersionId") || sa.getAttbId().equals("innovatorName")) || sa.getAttbValue() == null)
                        continue;

                    if(wkAttributes != null && wkAttributes.length > 0)
                    {
                        for (int k = 0; k < wkAttributes.length; k++)
                        {
                            // If several workspace attributes share an id, one equal value is
                            // enough to count the attribute as unchanged.
                            if (sa.getAttbId().equals(wkAttributes[k].getAttbId()))
                            if (wkAttributes[k].getAttbValue() != null &&
                                    wkAttributes[k].getAttbValue().equals(sa.getAttbValue()))
                            {
                                isDifferent = false;
                                break;
                            }
                        }
                    }

                    if (isDifferent) chAttribs.addElement(srcAttributes[n]);
                }
            }

            // Second pass marks workspace attributes to be removed: an id missing from every
            // source attribute is added with a null value. Source attributes skipped in the first
            // pass still count as present here, so they never cause a removal.
            if(wkAttributes != null && wkAttributes.length > 0)
            {
                boolean isDreletable;

                for (int n = 0; n < wkAttributes.length; n++)
                {
                    isDreletable = true;

                    NdRepositoryEntryAttribute wa = wkAttributes[n];

                    if(srcAttributes != null && srcAttributes.length > 0)
                    {
                        for (int k = 0; k < srcAttributes.length; k++)
                        {
                            if (srcAttributes[k].getAttbId().equals(wa.getAttbId()))
                            {
                                isDreletable = false;
                                break;
                            }
                        }
                    }

                    // Example: this entry {a=1, d=5}, given entry {a=1} adds (d, null) to the
                    // result.
                    if (isDreletable) chAttribs.addElement(new NdRepositoryEntryAttribute(wa.getAttbId(), null));
                }
            }

            if (chAttribs.size() > 0)
            {
                answer = new NdRepositoryEntryAttribute[chAttribs.size()];
                chAttribs.copyInto(answer);
            }
        }
        catch (NdRepositoryException rex)
        {
            throw new NdRomException(rex);
        }

        return answer;
    }

    /**
     * Writes the array unchanged to the entry's container directory, with no prefixing or
     * filtering.
     */
    void writeAttributes(NdRepositoryEntryAttribute[] attributes) throws NdRomException
    {
        try
        {
            NdRepositoryDirectory repositoryDirectory = workspaceEntry.getContainerDirectory();
            repositoryDirectory.setRepositoryEntryAttributes(workspaceEntry, attributes);

        }
        catch(NdRepositoryException rex)
        {
            throw new NdRomException(rex);
        }
    }

    NdLocation getCachedLocation()
    {
        return cachedLocation;
    }

    void setCachedLocation(NdLocation cachedLocation)
    {
        this.cachedLocation = cachedLocation;
    }


    public String getStorageName()
    {
        try
        {
            // The storage name is the repository entry's own name, unlike getDisplayName, which
            // comes from an attribute.
            return workspaceEntry.getName();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomRuntimeException(e);
        }
    }

    public String getDisplayName() throws NdRomException
    {
        String name;
		// When the display name attribute is missing, name stays null and still goes through
		// localizeName.
		NdRepositoryEntryAttribute[] attrs = getEntryAttributes(new String[]
		{
            "innovatorDisplayName"
        });

		if(attrs.length == 0 || attrs[0] == null)
			name = null;
		else
			name = attrs[0].getAttbValue();	

		name = localizeName(name);
		return name;
    }

	/**
	 * Localizes only when both attributes are found, "isNameLocalized" is exactly "true" and a
	 * bundle name is set. The bundle is loaded through the repository connection's class loading
	 * context and looked up with the given name as key. A null or blank result keeps the input
	 * name, so a lookup that returns "  " leaves the name unchanged.
	 */
	public String localizeName(String name) throws NdRomException
	{
		NdRepositoryEntryAttribute[] attrs = getEntryAttributes(new String[]
		{
            "isNameLocalized",
            "resourceBundle"
        });
		if(attrs.length == 2 && attrs[0] != null && attrs[1] != null)
		{
			String isLocalized = attrs[0].getAttbValue();
			String resourceBundleName = attrs[1].getAttbValue();
			if (isLocalized != null && isLocalized.equals("true") && resourceBundleName != null)
			{
				String localName = NdStringsLoader.getBundleStringsLoader(
						connectionContext.getRepositoryConnection().getClassLoadingContext(), resourceBundleName).get(name);
				if (localName != null && localName.trim().length() > 0) name = localName;				
			}	
		}
		return name;
	}

	public NdLocation getLocation()
    {
        try
        {
            return workspaceEntry.getLocation();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomRuntimeException(e);
        }
    }


    public NdRomDirectory getParentDirectory()
    {
        return parentDirectory;
    }

    public NdWorkspaceEntry getWorkspaceEntry()
    {
        return workspaceEntry;
    }

    /**
     * Follows parent links until an entry with no parent is reached and casts that top entry to
     * NdRomDirectory. An entry without a parent returns itself, cast in the same way.
     */
    public NdRomDirectory getRomRoot() throws NdRomException
    {
        NdRomDirectory parent;
        NdRomEntry current = this;

        while((parent = current.getParentDirectory()) != null)
            current = parent;

        return (NdRomDirectory)current;
    }

    public void setEntryAttributes(NdRepositoryEntryAttribute[] attributes) throws NdRomException
    {
        try
        {
            NdRepositoryDirectory repositoryDirectory = workspaceEntry.getContainerDirectory();
            repositoryDirectory.setRepositoryEntryAttributes(workspaceEntry, attributes);
        }
        catch(NdRepositoryException repositoryEx)
        {
            throw new NdRomException(repositoryEx);
        }
    }


    /**
     * Callers in this class read the result by the position of each requested id and check for
     * null entries, as getDisplayName and getManagementPropertyValue do.
     */
    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] requestedAttributeIds) throws NdRomException
    {
        try
        {
            return NdRepositorySupport.getRepositoryEntryAttributes(workspaceEntry, requestedAttributeIds);
        }
        catch(NdRepositoryException repositoryEx)
        {
            throw new NdRomException(repositoryEx);
        }
    }

    /**
     * Attributes with a null id are dropped along with the management properties, so the result
     * holds only attributes that have an id without the prefix.
     */
    public NdRepositoryEntryAttribute[] getNonManagementPropertyEntryAttributes() throws NdRomException
    {
        try
        {
            NdRepositoryDirectory repositoryDirectory = workspaceEntry.getContainerDirectory();
            NdRepositoryEntryAttribute [] attrs = repositoryDirectory.getRepositoryEntryAttributes(workspaceEntry);
            Vector result = new Vector();
            for (int i = 0; i < attrs.length; i++)
            {
                NdRepositoryEntryAttribute attr = attrs[i];
                String name = attr.getAttbId();
                if (name != null && !name.startsWith(managementPropertyPrefix))
                    result.addElement(attr);
            }
            NdRepositoryEntryAttribute[] answer = new NdRepositoryEntryAttribute[result.size()];
            result.copyInto(answer);
            return answer;
        }
        catch(NdRepositoryException repositoryEx)
        {
            throw new NdRomException(repositoryEx);
        }
    }

    public void setManagementPropertyValue(String name, String value) throws NdRomException
    {
            // The prefixed name becomes the attribute id, so "owner" is stored as
            // "managementProperty.owner".
            NdRepositoryEntryAttribute attribute = new NdRepositoryEntryAttribute(managementPropertyPrefix + name, value);
            setEntryAttributes(new NdRepositoryEntryAttribute[]{attribute});
    }

    /**
     * Names and values are paired by index; values must be at least as long as names, and all
     * pairs are written in one setEntryAttributes call.
     */
    public void setManagementPropertyValues(String[] names, String[] values) throws NdRomException
    {
        NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[names.length];
        for (int i = 0; i < names.length; i++)
            attributes[i] = new NdRepositoryEntryAttribute(managementPropertyPrefix + names[i], values[i]);
        setEntryAttributes(attributes);
    }

    /**
     * Strips the prefix from each matching id, so "managementProperty.owner" is returned as
     * "owner"; other attributes are ignored.
     */
    public String[] getManagementPropertyNames() throws NdRomException
    {
        try {
            Vector result = new Vector();
            NdRepositoryDirectory rd = workspaceEntry.getContainerDirectory();
            NdRepositoryEntryAttribute[] attribs = rd.getRepositoryEntryAttributes(workspaceEntry);
            for (int i = 0; i < attribs.length; i++) {
                String name = attribs[i].getAttbId();
                if (name.startsWith(managementPropertyPrefix)) {
                    result.addElement(name.substring(managementPropertyPrefix.length()));
                }
            }
            String[] answer = new String[result.size()];
            result.copyInto(answer);
            return answer;
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    public String getManagementPropertyValue(String name) throws NdRomException
    {
        // An absent attribute raises an NdRomException, while a present attribute with a null
        // value returns null.
        NdRepositoryEntryAttribute[] attributes = getEntryAttributes(new String[]{ managementPropertyPrefix + name });
        if(attributes.length == 0 || attributes[0] == null)
            throw new NdRomException(NdStrings.formatString("CouldNotGetManagementPropertyWithName", name));
        else
            return attributes[0].getAttbValue();
    }

    /**
     * Prefixes every name, asks for all of them in one call and reads each value from the same
     * position in the result.
     */
    public String[] getManagementPropertyValues(String[] names) throws NdRomException
    {
        int n = names.length;
        String[] localisedNames = new String[n];
        for (int i = 0; i < n; i++)
        {
            localisedNames[i] = managementPropertyPrefix + names[i];
        }
        NdRepositoryEntryAttribute[] attributes = getEntryAttributes(localisedNames);

        String[] result = new String[n];
        for (int i = 0; i < n; i++)
            result[i] = attributes[i].getAttbValue();
        return result;
    }

    /**
     * Directory entries and non-versioned workspaces both raise an NdRomException that includes
     * the display name. For a versioned item the cached id wins; otherwise the working version id
     * comes from the entry's status info, and that value is not stored in the cache.
     */
    public String getVersionId() throws NdRomException
    {
        if (workspaceEntry instanceof NdRepositoryDirectory)
            throw new NdRomException(
                    NdStrings.formatString("FailedToGetVersionIdDirectoryVersioningNotSupported",
                    getDisplayName()));

        if(getWorkspace().isVersioned())
        {
            if(cachedVersionId != null) return cachedVersionId;

            try
            {
                return workspaceEntry.getStatusInfo().getWorkingVersionId();
            }
            catch(NdRepositoryException rme)
            {
                throw new NdRomException(rme);
            }
        }
        throw new NdRomException(NdStrings.formatString("FailedToGetVersionIdForNonVersionedRepository", getDisplayName()));
    }

    /**
     * The operation receives this entry and makes the decision itself.
     */
    public boolean isOperationAllowed(NdRomOperation operation) throws NdRomException
    {
        return operation.isAllowed(this);
    }

    /**
     * Always throws; ROM entries do not answer authorization requests directly.
     */
    public boolean isOperationAuthorized(NdRomAuthorizationRequest request) throws NdRomException
    {
        throw new NdRomException(NdStrings.formatString("IsNotImplementedForRomEntry", "isOperationAuthorized"));
    }

    public void reset()
    {
        // A null workspace entry is allowed here, making the reset a no-op.
        if(workspaceEntry != null)
            workspaceEntry.reset();
    }

    public boolean isProtected() throws NdRomException
    {
        try
        {
            return workspaceEntry.isProtected();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    public String toString()
    {
        // Uses getLocation, so a repository failure surfaces as an NdRomRuntimeException; a null
        // location yields a null string.
        NdLocation loc = getLocation();
        return loc != null ? loc.toString() : null;
    }
}
