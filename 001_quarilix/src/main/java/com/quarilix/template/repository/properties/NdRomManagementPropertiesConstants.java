/*
 * String constants shared by the management properties code: the attribute that marks a template
 * parameter as a management property definition with its two values, three template parameters
 * each given by reference, name and display name, the xref id values and key attribute of category
 * templates, and the names given to category template instantiations.
 */
package com.quarilix.template.repository.properties;

/**
 * These constants define the names of library parameters and attributes.
 */
public interface NdRomManagementPropertiesConstants {
    public static final String MANAGEMENT_PROPERTIES_DEFINITION_ATTRIBUTE_NAME = "managementPropertyDefinition";

    /**
     * NdRomManagementPropertiesTemplateManager.isManagementPropertyDefinition compares the
     * attribute value to this with equals, so only the exact lower-case string counts; "True" or
     * "yes" reads as not a definition.
     */
    public static final String MANAGEMENT_PROPERTIES_DEFINITION_ATTRIBUTE_VALUE_TRUE = "true";

    public static final String MANAGEMENT_PROPERTIES_DEFINITION_ATTRIBUTE_VALUE_FALSE = "false";

    // Template parameter names
    public static final String ENTRY_MANAGEMENT_PROPERTIES_PARAMETER_REFERENCE = "__ENTRY_PROPERTIES__VH__";

    public static final String ENTRY_MANAGEMENT_PROPERTIES_PARAMETER_NAME = "Entry Management Properties";

    public static final String ENTRY_MANAGEMENT_PROPERTIES_PARAMETER_DISPLAY_NAME = "EntryManagementProperties";

    public static final String INSTANCE_MANAGEMENT_PROPERTIES_PARAMETER_REFERENCE = "__INSTANCE_PROPERTIES__VH__";

    public static final String INSTANCE_MANAGEMENT_PROPERTIES_PARAMETER_NAME = "Instance Management Properties";

    public static final String INSTANCE_MANAGEMENT_PROPERTIES_PARAMETER_DISPLAY_NAME = "InstanceManagementProperties";

    public static final String ENTITY_MANAGEMENT_PROPERTIES_PARAMETER_REFERENCE = "__ENTITY_PROPERTIES__VH__";

    /**
     * Unlike the entry and instance parameters, the entity parameter name and display name carry
     * no category prefix.
     */
    public static final String ENTITY_MANAGEMENT_PROPERTIES_PARAMETER_NAME = "Management Properties";

    public static final String ENTITY_MANAGEMENT_PROPERTIES_PARAMETER_DISPLAY_NAME = "ManagementProperties";

    // Management Property Category Template xref id values
    public static final String ENTRY_MANAGEMENT_PROPERTIES_XREF_ID_VALUE = "Entry";

    public static final String PROJECT_MANAGEMENT_PROPERTIES_XREF_ID_VALUE = "Project";

    public static final String TEMPLATE_MANAGEMENT_PROPERTIES_XREF_ID_VALUE = "Template";

    public static final String PROVIDER_MANAGEMENT_PROPERTIES_XREF_ID_VALUE = "Provider";

    public static final String INSTANCE_MANAGEMENT_PROPERTIES_XREF_ID_VALUE = "Instance";

    // Management Property Category Template key attribute name
    public static final String MANAGEMENT_PROPERTIES_REF_ATTRIBUTE = "managementPropertiesRef";

    // Management Property Category Template Instance instantiation names
    public static final String MANAGEMENT_PROPERTIES_INSTANTIATION_NAME_SUFFIX = " Management Properties";

    /**
     * Each instantiation name below is its xref id value followed by the suffix above, for example
     * "Entry" plus " Management Properties" gives "Entry Management Properties", the same text as
     * the entry parameter name.
     */
    public static final String ENTRY_MANAGEMENT_PROPERTIES_INSTANTIATION_NAME = "Entry Management Properties";

    public static final String PROJECT_MANAGEMENT_PROPERTIES_INSTANTIATION_NAME = "Project Management Properties";

    public static final String TEMPLATE_MANAGEMENT_PROPERTIES_INSTANTIATION_NAME = "Template Management Properties";

    public static final String PROVIDER_MANAGEMENT_PROPERTIES_INSTANTIATION_NAME = "Provider Management Properties";

    public static final String INSTANCE_MANAGEMENT_PROPERTIES_INSTANTIATION_NAME = "Instance Management Properties";

}
