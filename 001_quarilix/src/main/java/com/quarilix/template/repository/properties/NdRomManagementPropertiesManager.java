package com.quarilix.template.repository.properties;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

/**
 * Interface that defines the service methods provided by the management
 * property manager.
 */
public interface NdRomManagementPropertiesManager {
    /**
     * Get the connection manager associated with this manager.
     */
    public NdRomConnectionManager getConnectionManager();

    /**
     * Get the management property descriptors that should be used with a
     * particular environment object.
     */
    public NdManagementPropertyDescriptor[] getManagementPropertyDescriptors(
            NdPromProviderUtil.TypeAssociation environmentObject,
            NdPromProject mpLibraryRepository) throws NdRomException;

    /**
     * Compute the value of the uniquely defined management property for the
     * options that have been set by the user.
     */
    public String computeManagementPropertyValue(NdStructuredInstance entry)
            throws NdRomException;

    /**
     * Create the management properties for an entry.
     */
    public NdInstantiation createEntryManagementProperties(
            NdPromProject managementPropertiesRepository)
            throws NdRomException;

    /**
     * Create the management properties for a project.
     */
    public NdInstantiation createProjectManagementProperties(
            NdPromProject managementPropertiesRepository)
            throws NdRomException;

    /**
     * Create the management properties for an innovator entity.
     */
    public NdInstantiation createInnovatorManagementProperties(int entityType,
            NdPromProject managementPropertiesRepository)
            throws NdRomException;

    /**
     * Get the management properties category template for an entity in a
     * project.
     */
    public NdLocation getEntityMPCTLocation(int typeID, int contentTypeID)
            throws NdRomException;

    /**
     * Get the management properties category template for an innovator
     * entity.
     */
    public NdLocation getInnovatorEntityMPCTLocation(int contentTypeID)
            throws NdRomException;

    /**
     * Location of the management properties category template used for entries. It takes no type
     * codes, unlike the entity and innovator variants.
     */
    public NdLocation getEntryMPCTLocation() throws NdRomException;

    /**
     * Takes the same typeID and contentTypeID pair as getEntityMPCTLocation and
     * createEntityContentManagementProperties. Callers can check with it before asking for a
     * location or creating content management properties for that entity.
     */
    public boolean existsManagementPropertyCategoryForEntity(int typeID,
            int contentTypeID) throws NdRomException;

    /**
     * Create the content management properties for an entity in a project.
     */
    public NdInstantiation createEntityContentManagementProperties(int typeID,
            int contentTypeID, NdPromProject managementPropertiesRepository)
            throws NdRomException;

    /**
     * Get the value of a management property from an Entry or Provider entity.
     */
    public String getManagementPropertyValue(Object entryOrProvider,
            String managementPropertiesRef) throws NdRomException;

    /**
     * Determine if a parameter definition is a management property definition.
     */
    public boolean isManagementPropertyDefinition(
            NdAbstractParameter parameter);

    /**
     * Template manager that finds the management properties library folders in the system project
     * and indexes the category templates by display name.
     */
    public NdRomManagementPropertiesTemplateManager getMPTemplateManager();

    /**
     * Get the system project.
     */
    public NdPromProject getSystemProject() throws NdRomException;

    /**
     * Get the entry of the management properties library project.
     */
    public NdRomEntry getMPLibraryProjectRomEntry() throws NdRomException;

}
