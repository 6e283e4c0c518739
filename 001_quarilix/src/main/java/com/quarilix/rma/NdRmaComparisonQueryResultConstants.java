/*
 * Shared constants for comparison queries: target names, run modes, difference kinds, comparison
 * levels, target type keys, version keys, execution statuses, element kind codes, diff subtypes,
 * and element and attribute name strings. Most integer groups use small distinct values plus a
 * separate unknown value, so code can tell an unrecognised input from a valid one. Fields in an
 * interface are implicitly public static final, so implementers can use them unqualified.
 */
package com.quarilix.rma;

public interface NdRmaComparisonQueryResultConstants
{
    /**
     * These lowercase values differ from TARGET1 and TARGET2 below only in case, so equals treats
     * them as different while equalsIgnoreCase would not.
     */
    public static final String TARGET1_TEMPLATE_ELEMENT_DISPLAYNAME = "target1";
    public static final String TARGET2_TEMPLATE_ELEMENT_DISPLAYNAME = "target2";
    /**
     * Run modes start at 1, while the difference and level codes start at 0.
     */
    public static final int  RUN_MODE_TARGET1 = 1;
    public static final int  RUN_MODE_TARGET2 = 2;
    public static final String TARGET1 = "TARGET1";
    public static final String TARGET2 = "TARGET2";     
    /**
     * Difference kinds run 0 through 4 in this order, and -1 for an unknown kind lies outside that
     * range.
     */
    public static final int  DIFFERENCE_TYPE_ADDED = 0;
    public static final int  DIFFERENCE_TYPE_DELETED = 1;
    public static final int  DIFFERENCE_TYPE_TYPE_CHANGED = 2;
    public static final int  DIFFERENCE_TYPE_MODIFIED = 3;
    public static final int  DIFFERENCE_TYPE_ORDER_CHANGED = 4;
    public static final int  DIFFERENCE_TYPE_UNKNOWN = -1;
    /**
     * Each level pairs by name with a target type key below, for example COMPARISON_LEVEL_FOLDER
     * with COMPARISON_TARGET_TYPE_FOLDERS, though nothing here maps one to the other.
     */
    public static final int  COMPARISON_LEVEL_PROJECT = 0;
    public static final int  COMPARISON_LEVEL_FOLDER = 1;
    public static final int  COMPARISON_LEVEL_ENTITY = 2; 
    public static final int  COMPARISON_LEVEL_UNKNOWN = -1;
    /**
     * The folder and entity values contain the word Project even though their constant names do
     * not, so match on the value, not on a name built from the constant.
     */
    public static final String COMPARISON_TARGET_TYPE_PROJECTS = "ComparisonTargetTypeProjects";
    public static final String COMPARISON_TARGET_TYPE_FOLDERS = "ComparisonTargetTypeProjectFolders";
    public static final String COMPARISON_TARGET_TYPE_ENTITIES = "ComparisonTargetTypeProjectEntities";
    public static final String VERSION_LOCAL = "LocalVersion";
    public static final String VERSION_BASE = "BaseVersion";
    public static final String VERSION_LATEST = "LatestInRepositoryVersion";
    /**
     * Statuses run 0 to 4, so an int left at Java's default of 0 reads as EXEC_STATUS_NOT_STARTED.
     */
    public static final int  EXEC_STATUS_NOT_STARTED = 0;
    public static final int  EXEC_STATUS_COMPLETE = 1;
    public static final int  EXEC_STATUS_EXECUTING = 2;
    public static final int  EXEC_STATUS_CANCELLED = 3;
    public static final int  EXEC_STATUS_ABORTED = 4;
    /**
     * Element kind codes are negative and consecutive from -10 down to -21, apart from every
     * non-negative code above, and ELEMENT_TYPE_UNKNOWN sits far outside them at -9999.
     */
    public static final int  ELEMENT_STRUCTURED_TEMPLATE = -10; 
    public static final int  ELEMENT_VALUED_TEMPLATE = -11;     
    public static final int  ELEMENT_CONTENT_SECTION = -12;
    public static final int  ELEMENT_TEMPLATE_PARAMETER = -13;
    public static final int  ELEMENT_TEMPLATE_PARAMETER_LIST = -14;
    public static final int  ELEMENT_STRUCTURED_TEMPLATE_ARGUMENT = -15;
    public static final int  ELEMENT_ALLOWED_VALUES_PARAMETER = -16;
    public static final int  ELEMENT_PROVIDER_ARG = -17;
    public static final int  ELEMENT_PROVIDER_DYNAMIC_ARG = -18;
    public static final int  ELEMENT_PROVIDER_MULTI_ARG = -19;
    public static final int  ELEMENT_PROVIDER_DYNAMIC_MULTI_ARG = -20;
    public static final int  ELEMENT_PROVIDER_DYNAMIC_LIST_ARG = -21;    
    public static final int ELEMENT_TYPE_UNKNOWN = -9999;
    /**
     * Only two subtypes exist, and unlike the other integer groups this one has no unknown value.
     */
    public static final int  DIFF_SUBTYPE_CONTAINER = 0;
    public static final int  DIFF_SUBTYPE_ITEM = 1;
    /**
     * Exact case matters for these names: the two query result item names start with a capital
     * letter, unlike the rest.
     */
    public static final String  COMP_COMPARISONQUERYRESULT_ELEM = "comparisonQueryResult";
    public static final String  COMP_QUERYCONFIG_ELEM = "queryConfig";
    public static final String  COMP_TARGETCONFIGS_ELEM = "targetConfigs";  
    public static final String  COMP_TARGETCONFIG_ELEM = "targetConfig";
    public static final String  COMP_EXCEPTIONS_ELEM = "exceptions";
    public static final String  COMP_EXCEPTION_ELEM = "exception";    
    public static final String  COMP_QUERYRESULTITEMS_ELEM = "QueryResultItems";
    public static final String  COMP_QUERYRESULTITEM_ELEM = "QueryResultItem";   
    public static final String  COMP_TARGETELEMENTS_ELEM = "targetElements";
    public static final String  COMP_TARGETELEMENT_ELEM = "targetElement";    
    public static final String  COMP_DIFFERENCEITEMS_ELEM = "differenceItems";
    public static final String  COMP_DIFFERENCEITEM_ELEM = "differenceItem";
    public static final String  COMP_RSITEMDIFFTEXT_ELEM = "diffText";
    public static final String  COMP_CHILDROWS_ELEM = "childRows";
    public static final String  COMP_CHILDROW_ELEM = "childRow";
    /**
     * Same strings as the two display-name constants at the top, so an equals test between them
     * succeeds.
     */
    public static final String  COMP_TARGET1_ELEM = "target1";
    public static final String  COMP_TARGET2_ELEM = "target2";
    public static final String  COMP_TARGETNAME_ELEM = "targetName";
    public static final String  COMP_TARGETSTORAGENAME_ELEM = "targetStorageName";
    public static final String  COMP_TARGETLOCATION_ELEM = "targetLocation";
    public static final String  COMP_HYPERLINK_ELEM = "hyperLink";
    public static final String  COMP_TARGETDISPPATH_ELEM = "targetDispPath";
    public static final String  COMP_COMPARISONSUMMARY_ELEM = "comparisonSummary";
    public static final String  COMP_SUMMARYADD_ELEM = "add";
    public static final String  COMP_SUMMARYDELETE_ELEM = "delete";
    public static final String  COMP_SUMMARYMODIFY_ELEM = "modify";
    public static final String  COMP_SUMMARYORDERCHANGE_ELEM = "orderChange";
    public static final String  COMP_SUMMARYTYPECHANGE_ELEM = "typeChange";
    public static final String  COMP_VERSION_INFO_ELEM = "versionInfo";    
    public static final String  COMP_DOESINCLUDESUBFOLDERS_ATTR = "doesIncludeSubFolders";
    public static final String  COMP_ISINSTANCESONLY_ATTR = "isInstancesOnly";
    public static final String  COMP_TARGETTYPE_ATTR = "targetType";
    public static final String  COMP_COMPARISONLEVEL_ATTR = "comparisonLevel";
    public static final String  COMP_DOESEXCLUDESOURCEREFERENCE_ATTR = "doesExcludeSourceReference";  
    public static final String  COMP_NAME_ATTR = "name";
    public static final String  COMP_VALUE_ATTR = "value";
    public static final String  COMP_TARGETID_ATTR = "targetId";
    public static final String  COMP_REPOSITORYNAME_ATTR = "repositoryName";
    public static final String  COMP_PROJECTDISPLAYNAME_ATTR = "projectDisplayName";
    public static final String  COMP_FOLDERDISPLAYNAME_ATTR = "folderDisplayName";
    public static final String  COMP_ENTITYDISPLAYNAME_ATTR = "entityDisplayName";
    public static final String  COMP_TARGETVERSION_ATTR = "targetVersion";
    /**
     * Differs from COMP_DIFF_TYPE_ATTR further down: differenceType and diffType are separate
     * names and not interchangeable.
     */
    public static final String  COMP_DIFFERENCETYPE_ATTR = "differenceType";     
    public static final String  COMP_DIFFSUBTYPE_ATTR = "diffSubType";
    public static final String  COMP_ISVALUENULL_ATTR = "isValueNull";
    public static final String  COMP_EXECUTIONSTATUS_ATTR = "executionStatus";
    public static final String  COMP_COMPARISONTARGETTYPE_ATTR = "comparisonTargetType";
    public static final String  COMP_CONTENTTYPE_ATTR = "contentType";
    public static final String  COMP_TYPE_ATTR = "type";
    public static final String  COMP_SUBTYPE_ATTR = "subtype";
    public static final String  COMP_HASHYPERLINK_ATTR = "hasHyperLink";
    public static final String  COMP_ISVISUALDIFFERENCE_ATTR = "isVisualDifference";
    public static final String  COMP_CURRENTRSDIFFITEMID_ATTR = "currentRSDiffItemId";
    public static final String  COMP_ISSEPARATESTOREDSUBINSTANCE_ATTR = "isSeparateStoredSubInstance";
    public static final String  COMP_SUBINSTANCEPATH_ATTR = "subInstancePath";
    public static final String  COMP_SUBINSTANCESECTIONNAME_ATTR = "subInstanceSectionName";
    public static final String  COMP_INSTANCELOCATION_ATTR = "instanceLocation";
    /**
     * The unique id, parent id and list item index use the short values uid, puid and lii rather
     * than spelled-out names.
     */
    public static final String  COMP_DIFFERENCEITEM_UNIQUE_ID_ATTR = "uid";
    public static final String  COMP_DIFFERENCEITEM_VIEW_ID_ATTR = "viewId";
    public static final String  COMP_DIFFERENCEITEM_PARENT_UNIQUE_ID_ATTR = "puid";
    public static final String  COMP_LIST_ITEM_INDEX_ATTR = "lii";
    public static final String  COMP_DIFF_TYPE_ATTR = "diffType";
    public static final String  COMP_TARGET_BELONGTO_CURRPROJ_ATTR = "targetBelongsToCurrProject";        
    
    
}
