/*
 * Fixed repository paths and names, most of them under the system folder, built by concatenating a
 * few base names; some are also turned into NdLocation objects through
 * NdLocationFactory.createLocation. String fields built only from literals and other constants are
 * compile-time constants, so Java inlines them into the classes that use them, and changing one
 * means recompiling those users. The NdLocation fields are not inlined; they are created once, in
 * declaration order, when the interface is initialized.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public interface NdRomConstants {
    public static final String SYSTEM_FOLDER_NAME = "system";
    public static final String SYSTEM_FOLDER_PATH = "/" + SYSTEM_FOLDER_NAME;
    public static final NdLocation SYSTEM_FOLDER_LOCATION = NdLocationFactory.createLocation(SYSTEM_FOLDER_PATH);
    public static final String SYSTEM_PROJECT_NAME = "System Library";
    /**
     * "/system" + "/" + "System Library" gives "/system/System Library", which
     * SYSTEM_PROJECT_LOCATION wraps as an NdLocation.
     */
    public static final String SYSTEM_PROJECT_PATH = SYSTEM_FOLDER_PATH + "/" + SYSTEM_PROJECT_NAME;
    public static final NdLocation SYSTEM_PROJECT_LOCATION = NdLocationFactory.createLocation(SYSTEM_PROJECT_PATH);
    /**
     * Unlike its neighbours, this is a dotted key, not a path.
     */
    public static final String SYSTEM_PROJECT_VERSION = "system.library.project.version";
    public static final String MP_LIBRARY_FOLDER_NAME = "Management Properties Library Folder";
    public static final String MP_LIBRARY_FOLDER_PATH = SYSTEM_FOLDER_PATH + "/" + MP_LIBRARY_FOLDER_NAME;
    public static final String MPCT_NAME = "Management Property Category Templates";
    /**
     * Resolves to "/system/Management Properties Library Folder/Management Property Category
     * Templates"; MPCT_BOM_PATH appends "/Business Object Models" to it.
     */
    public static final String MPCT_ROOT_PATH = MP_LIBRARY_FOLDER_PATH + "/" + MPCT_NAME;
    public static final String MP_TYPES_NAME = "Management Property Types";
    public static final String MP_TYPES_PATH = MP_LIBRARY_FOLDER_PATH + "/" + MP_TYPES_NAME;
    public static final String MP_TEMPLATES_NAME = "Management Property Templates";
    public static final String MP_TEMPLATES_FOLDER_PATH = MP_LIBRARY_FOLDER_PATH + "/" + MP_TEMPLATES_NAME;
    public static final NdLocation MP_TEMPLATES_FOLDER_LOCATION = NdLocationFactory.createLocation(MP_TEMPLATES_FOLDER_PATH);
    /**
     * Built from an inline literal rather than a name constant; it differs from
     * MP_LIBRARY_FOLDER_PATH only by lacking the " Folder" suffix.
     */
    public static final String MP_LIBRARY_PROJECT_PATH = SYSTEM_FOLDER_PATH + "/" + "Management Properties Library";
    public static final String QUERY_OBJECT_MODEL_LIBRARY_NAME = "Query Object Model Library";
    public static final String QUERY_OBJECT_MODEL_LIBRARY_PATH = SYSTEM_FOLDER_PATH + "/" + QUERY_OBJECT_MODEL_LIBRARY_NAME;
    public static final String QUERIES_LIBRARY_PROJECT_NAME = "Queries Library";
    /**
     * Holds the same text as QUERIES_LIBRARY_PROJECT_NAME, but as a separate constant, so editing
     * one leaves the other unchanged.
     */
    public static final String QUERIES_LIBRARY_PROJECT_DISPLAY_NAME = "Queries Library";
    public static final String QUERIES_LIBRARY_PROJECT_PATH = SYSTEM_FOLDER_PATH + "/" + QUERIES_LIBRARY_PROJECT_NAME;
    public static final String QUERIES_LIBARY_FOLDER_NAME = "Queries Library Folder";
    public static final String QUERIES_LIBRARY_FOLDER_PATH = SYSTEM_FOLDER_PATH + "/" + QUERIES_LIBARY_FOLDER_NAME;
    /**
     * A relative path with no leading slash, "system/Queries Library Folder/Query Search
     * Template", unlike the absolute paths around it.
     */
    public static final String SYSTEM_SEARCH_QUERY_TEMPLATE_RELATIVE_PATH = SYSTEM_FOLDER_NAME + "/" + QUERIES_LIBARY_FOLDER_NAME + "/" + "Query Search Template";
    public static final String LOGIC_QUERIES_FOLDER_NAME = "Logic Queries";
    public static final String COMPARISON_QUERIES_FOLDER_PATH = QUERIES_LIBRARY_FOLDER_PATH + "/" + "Comparison Queries";
    /**
     * The NdRomConstants qualifier changes nothing inside this interface; the chain resolves to
     * "/system/Queries Library Folder/Comparison Queries/Providers", and each of the three
     * provider paths below adds one more segment.
     */
    public static final String COMPARISON_QUERIES_PROVIDERS_FOLDER_PATH = NdRomConstants.COMPARISON_QUERIES_FOLDER_PATH + "/" + "Providers";
    public static final String COMPARISON_QUERIES_PROVIDERS_PROJECT_STORAGE_PATH_PROVIDER_PATH = NdRomConstants.COMPARISON_QUERIES_PROVIDERS_FOLDER_PATH + "/" + "Project Storage Path Provider";
    public static final String COMPARISON_QUERIES_PROVIDERS_FOLDER_STORAGE_PATH_PROVIDER_PATH = NdRomConstants.COMPARISON_QUERIES_PROVIDERS_FOLDER_PATH + "/" + "Folder Storage Path Provider";
    public static final String COMPARISON_QUERIES_PROVIDERS_ENTITY_STORAGE_PATH_PROVIDER_PATH = NdRomConstants.COMPARISON_QUERIES_PROVIDERS_FOLDER_PATH + "/" + "Entity Storage Path Provider";
    public static final String BUILDER_QUERIES_FOLDER_NAME = "Builder Queries";
    public static final String BUILDER_QUERIES_FOLDER_PATH = QUERIES_LIBRARY_FOLDER_PATH + "/" + BUILDER_QUERIES_FOLDER_NAME;
    /**
     * Written as a literal, so renaming SYSTEM_FOLDER_NAME does not move this location; the same
     * holds for SRL_CODE_SUPPORT_LOCATION and GENERIC_RULESET_TEMPLATES_PATH.
     */
    public static final NdLocation DIFF_QUERY_BOM_LOCATION = NdLocationFactory.createLocation("/system/Query Object Model Library Folder/Diff Query Bom");
    public static final String BUSINESS_OBJECT_MODELS_NAME = "Business Object Models";
    public static final String MPCT_BOM_PATH = MPCT_ROOT_PATH + "/" + BUSINESS_OBJECT_MODELS_NAME;
    public static final String BUSINESS_TERMS_SUPPORT_LIBRARY_PATH = SYSTEM_FOLDER_PATH + "/" + "Business Terms Support Library";
    public static final String BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_NAME = "Business Terms Support Library Folder";
    public static final NdLocation SRL_CODE_SUPPORT_LOCATION = NdLocationFactory.createLocation("/system/Business Terms Support Library Folder/SRL Code Support");
    /**
     * Despite the PATH suffix, this holds an NdLocation, not a String.
     */
    public static final NdLocation GENERIC_RULESET_TEMPLATES_PATH = NdLocationFactory.createLocation("/system/Business Terms Support Library Folder/Generic Templates/Ruleset templates");
    public static final String PROJECT_TEMPLATES_FOLDER_NAME = "Project Templates";
    /**
     * Resolves to "/system/Business Terms Support Library Folder/Project Templates".
     */
    public static final String PROJECT_TEMPLATES_FOLDER_PATH = SYSTEM_FOLDER_PATH + "/" + BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_NAME + "/" + PROJECT_TEMPLATES_FOLDER_NAME;
    public static final String BUSINESS_USER_PROJECTS_FOLDER_NAME = "Business User Projects";
    /**
     * A top-level folder outside the system folder: "/Business User Projects".
     */
    public static final String BUSINESS_USER_PROJECTS_FOLDER_PATH = "/" + BUSINESS_USER_PROJECTS_FOLDER_NAME;
    public static final String PROJECT_TEMPLATE_NAME = "ProjectTemplate";
    /**
     * Resolves to "/system/Business Terms Support Library Folder/ProjectTemplate", a sibling of
     * the plural, spaced "Project Templates" folder above.
     */
    public static final String PROJECT_TEMPLATE_PATH = SYSTEM_FOLDER_PATH + "/" + BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_NAME + "/" + PROJECT_TEMPLATE_NAME;
    public static final NdLocation PROJECT_TEMPLATE_LOCATION = NdLocationFactory.createLocation(PROJECT_TEMPLATE_PATH);
    public static final String BT_TEMPLATES_AND_PROVIDERS_NAME = "BT Templates and Providers";
    public static final String BT_TEMPLATES_AND_PROVIDERS_PATH = SYSTEM_FOLDER_PATH + "/" + BT_TEMPLATES_AND_PROVIDERS_NAME;
    public static final String CUSTOM_TABLE_FILTER_FOLDER_NAME = "Custom Table Filter Folder";
    public static final String CUSTOM_TABLE_LIBRARY_PROJECT_PATH = SYSTEM_FOLDER_PATH + "/" + "Custom Table Filter";
    public static final String CUSTOM_TABLE_FILTER_TEMPLATE_PATH = SYSTEM_FOLDER_PATH + "/" + CUSTOM_TABLE_FILTER_FOLDER_NAME + "/" + "Custom Table Filter Template";
    public static final String SIMULATOR_PLUGIN_LIBRARY_FOLDER_PATH = SYSTEM_FOLDER_PATH + "/" + "Decision Simulator Support Library Folder";
    public static final String SIMULATOR_PLUGIN_LIBRARY_PATH = SYSTEM_FOLDER_PATH + "/" + "Decision Simulator Support Library";
    public static final String GENERIC_TEMPLATES_NAME = "Generic Templates";
    public static final String BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_PATH = SYSTEM_FOLDER_PATH + "/" + BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_NAME;
    public static final String GENERIC_TEMPLATES_FOLDER_PATH = BUSINESS_TERMS_SUPPORT_LIBRARY_FOLDER_PATH + "/" + GENERIC_TEMPLATES_NAME;
    /**
     * Resolves to "/system/Business Terms Support Library Folder/Generic Templates/Generic Ruleset
     * Template", a sibling of the "Ruleset templates" location held in
     * GENERIC_RULESET_TEMPLATES_PATH.
     */
    public static final String GENERIC_RULESET_TEMPLATE_PATH = GENERIC_TEMPLATES_FOLDER_PATH + "/" + "Generic Ruleset Template";
    public static final String CURRENT_CONNECTION_NAME_PREFIX = "<current repository>";
    public static final String SMARTFORMS_QUERIES_FOLDER_NAME = "SmartForms Queries";
}
