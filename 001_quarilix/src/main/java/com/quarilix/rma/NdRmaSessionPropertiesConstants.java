package com.quarilix.rma;

/**
 * Keys for session properties. Most values repeat the constant's own name, so editing a string
 * changes the stored key and breaks lookups of existing entries. Some values differ from their
 * names: PROPERTY_NAME_TREE_NODE_PAGE_SIZE maps to "TREE_NODE_PAGE_SIZE", and the three dectable
 * entries use dotted lower-case names. SEPARATOR, RESOURCE_SEPARATE_WINDOW, RESOURCE_EMBEDDED and
 * APPLICATION_TYPE_RMA hold values rather than keys. IS_VERSION_CONTROLED and IS_MUTI_PROJECT are
 * set from the correctly spelled constants, so both spellings reach the same entry. Every field
 * here is a compile-time constant that Java copies into the classes that use it, so a changed
 * value only takes effect in callers once they are recompiled.
 */
public interface NdRmaSessionPropertiesConstants {

    // what templates/subinstances to exclude from view
    public static final String EXCLUDED_ENTRY_PATHS = "EXCLUDED_ENTRY_PATHS";

    // application title
    public static final String APPLICATION_TITLE = "APPLICATION_TITLE";

    // page extension i.e. .jsp)
    public static final String PAGE_EXTENSION = "PAGE_EXTENSION";

    // initial instance name to load on session login
    public static final String DEFAULT_QUERY_INSTANCE_PATH = "DEFAULT_QUERY_INSTANCE_PATH";

    // force use current workspace
    public static final String USE_CURRENT_WORKSPACE = "USE_CURRENT_WORKSPACE";

    // user name connection argument name
    public static final String USERNAME_CONNECTION_ARG_PROPERTY_NAME = "USERNAME_CONNECTION_ARG_PROPERTY_NAME";

    // password connection argument name
    public static final String PASSWORD_CONNECTION_ARG_PROPERTY_NAME = "PASSWORD_CONNECTION_ARG_PROPERTY_NAME";

    // application base location
    public static final String APPLICATION_BASE_DIRECTORY = "APPLICATION_BASE_DIRECTORY";

    // project location as string
    public static final String PROJECT_LOCATION_AS_STRING = "PROJECT_LOCATION_AS_STRING";

    // whether to use unique ctx when editing across sub-project boundaries
    public static final String EDIT_PROJECTS_SEPARATELY = "EDIT_PROJECTS_SEPARATELY";

    // include toc for multi-project version
    public static final String INCLUDE_TOC = "INCLUDE_TOC";

    // toc width (percentage field)
    public static final String TOC_WIDTH = "TOC_WIDTH";

    // number of levels to expand the toc with (0 for collapsed, -1 for total expanded)
    public static final String TOC_EXPANSION_LEVELS = "TOC_EXPANSION_LEVELS";

    // restrict allow table sorting to save pref
    public static final String ALLOW_TABLE_SORTING = "ALLOW_TABLE_SORTING";

    // restrict allow move up/down functionality to save pref
    public static final String ALLOW_MOVE_UP_DOWN = "ALLOW_MOVE_UP_DOWN";

    // include any system directories in the stored navigation views folder
    public static final String INCLUDE_SYSTEM_DIRECTORIES = "INCLUDE_SYSTEM_DIRECTORIES";

    // show template files in the views folder
    public static final String SHOW_TEMPLATE_FILES = "SHOW_TEMPLATE_FILES";

    // show all version files in the stored navigation views folder
    public static final String SHOW_ALL_INSTANCE_FILES = "SHOW_ALL_INSTANCE_FILES";

    // open in read-only mode
    public static final String OPEN_IN_READONLY_MODE = "OPEN_IN_READONLY_MODE";

    // allow versioning properties
    public static final String VERSIONING_COMMANDS = "VERSIONING_COMMANDS";

    // this property defines whether or not the current project is version controlled
    public static final String IS_VERSION_CONTROLLED = "IS_VERSION_CONTROLLED";

    // misspelled alias of IS_VERSION_CONTROLLED
    public static final String IS_VERSION_CONTROLED = IS_VERSION_CONTROLLED;

    // pointer to the update workspace command object (if available)
    public static final String UPDATE_WORKSPACE_COMMAND = "UPDATE_WORKSPACE_COMMAND";

    // pointer to the new file command object (if available)
    public static final String NEW_FILE_COMMAND = "NEW_FILE_COMMAND";

    // pointer to the help command object
    public static final String HELP_COMMAND = "HELP_COMMAND";

    // pointer to the delete file command object (if available)
    public static final String DELETE_FILE_COMMAND = "DELETE_FILE_COMMAND";

    // allow the use of sign in session page for dt
    public static final String SESSION_SIGNIN_PAGE = "SESSION_SIGNIN_PAGE";

    // allow log out command
    public static final String SIGN_OUT_COMMAND = "SIGN_OUT_COMMAND";

    // allow save command
    public static final String SAVE_COMMAND = "SAVE_COMMAND";

    // allow save as command
    public static final String SAVE_AS_COMMAND = "SAVE_AS_COMMAND";

    // allow unit testing
    public static final String ALLOW_UNITTESTING = "ALLOW_UNITTESTING";

    // allow use of new filter command
    public static final String NEW_FILTER_COMMAND = "NEW_FILTER_COMMAND";

    // show banner
    public static final String SHOW_BANNER = "SHOW_BANNER";

    // show application error details
    public static final String SHOW_ERROR_DETAILS = "SHOW_ERROR_DETAILS";

    // allow const preferences command
    public static final String SHOW_PREFERENCES = "SHOW_PREFERENCES";

    // application server error display mode
    public static final String ERROR_DISPLAY_MODE = "ERROR_DISPLAY_MODE";

    // list toolbar mode
    public static final String LIST_TOOLBAR_MODE = "LIST_TOOLBAR_MODE";

    // default add element position in error table
    public static final String TOOLBAR_ADD_POSITION = "TOOLBAR_ADD_POSITION";

    // editor error queue flyout position (left or below toolbar)
    public static final String EDITOR_ERROR_QUEUE_POSITION = "EDITOR_ERROR_QUEUE_POSITION";

    // exception if staging has errors to automatically revert changes
    public static final String REVERT_ON_ERROR_OPTION = "REVERT_ON_ERROR_OPTION";

    // group changes by marker for subinstance checkin
    public static final String GROUP_CHECKIN_SUBINSTANCES = "GROUP_CHECKIN_SUBINSTANCES";

    // allow automatic navigation for single subinstances for unversioned templates
    public static final String AUTO_SUBINSTANCE_NAVIGATE_ALLOWED = "AUTO_SUBINSTANCE_NAVIGATE_ALLOWED";

    // allow copy instance command
    public static final String COPY_INSTANCE_COMMAND = "COPY_INSTANCE_COMMAND";

    // allow browser views navigation
    public static final String BROWSER_NAVIGATION = "BROWSER_NAVIGATION";

    // allow applet to override http proxies
    public static final String ALLOW_OVERRIDE_HTTP_CONFIGURATION = "ALLOW_OVERRIDE_HTTP_CONFIGURATION";

    // allow automatic validation routine execution when opening instance files in version control mode
    public static final String ALLOW_VALIDATION_WHEN_OPEN_INSTANCE = "ALLOW_VALIDATION_WHEN_OPEN_INSTANCE";

    // include merge editor for multi-page mode and multi-window mode
    public static final String SHOW_MERGE_EDITOR = "SHOW_MERGE_EDITOR";

    // include dashboard updating in cockpits and reporters mode
    public static final String ENABLE_DASHBOARD = "ENABLE_DASHBOARD";

    // is private workspace used or not in the project
    public static final String PRIVATE_WORKSPACE_USED = "PRIVATE_WORKSPACE_USED";

    // login time stamp
    public static final String LOGIN_TIME = "LOGIN_TIME";

    // is multi-project session or not
    public static final String IS_MULTI_PROJECT = "IS_MULTI_PROJECT";

    // misspelled alias of IS_MULTI_PROJECT
    public static final String IS_MUTI_PROJECT = IS_MULTI_PROJECT;

    // name of current project
    public static final String CURRENT_PROJECT_NAME = "CURRENT_PROJECT_NAME";

    // current user name
    public static final String CURRENT_USER = "CURRENT_USER";

    // default rloaded instance name
    public static final String DEFAULT_INSTANCE = "DEFAULT_INSTANCE";

    // user roles
    public static final String USER_ROLES = "USER_ROLES";

    // is current project has both business and usr roles
    public static final String IS_BUSINESS_USER_PROJECT = "IS_BUSINESS_USER_PROJECT";

    // this property manages the access to major function of RMA such as versioning, update workspace and et al.
    public static final String HAS_FULL_ACCESS_PERMISSION = "HAS_FULL_ACCESS_PERMISSION";

    // repository versioning type property
    public static final String REPOSITORY_VERSIONING_TYPE = "REPOSITORY_VERSIONING_TYPE";

    //application context property
    public static final String APPLICATION_CONTEXT = "APPLICATION_CONTEXT";

    //applet attributes related constants
    public static final String OBJECT_CLASS_ID = "OBJECT_CLASS_ID";
    /**
     * Each codebase variant is a separate key, so setting one leaves the others unset.
     */
    public static final String OBJECT_CODEBASE = "OBJECT_CODEBASE";
    public static final String OBJECT_CODEBASE_IE = "OBJECT_CODEBASE_IE";
    public static final String OBJECT_CODEBASE_NETSCAPE = "OBJECT_CODEBASE_NETSCAPE";
    public static final String OBJECT_PARAM_TYPE = "OBJECT_PARAM_TYPE";
    public static final String OBJECT_PARAM_CHARSET = "OBJECT_PARAM_CHARSET";

    // property name tokens
    public static final String PROPERTY_NAME_TOKENS = "PROPERTY_NAME_TOKENS";
    
    // property name tree node page size
    public static final String PROPERTY_NAME_TREE_NODE_PAGE_SIZE = "TREE_NODE_PAGE_SIZE";
    
    // User locale (Cockpits)
    public static final String USER_LOCALE = "USER_LOCALE";

    // User time zone
    public static final String USER_TIME_ZONE = "USER_TIME_ZONE";

    // Show unsupported locale warning
    public static final String SHOW_UNSUPPORTED_LOCALE_WARNING = "SHOW_UNSUPPORTED_LOCALE_WARNING";

    // Show installer resources link
    public static final String SHOW_RESOURCES = "SHOW_RESOURCES";
    /**
     * These two hold values listed with SHOW_RESOURCES, not key names. Their strings do not repeat
     * the constant names.
     */
    public static final String RESOURCE_SEPARATE_WINDOW = "SEPARATE_WINDOW";
    public static final String RESOURCE_EMBEDDED = "EMBEDDED";

    // Application Type property that will be used to determine if current session is Doc Manager or RMA, etc
    public static final String APPLICATION_TYPE = "APPLICATION_TYPE";
    /**
     * This is a value to compare against the APPLICATION_TYPE property, not a key.
     */
    public static final String APPLICATION_TYPE_RMA = "RMA";

    // max inactive interval
    public static final String SESSION_MAX_INACTIVE_INTERVAL = "SESSION_MAX_INACTIVE_INTERVAL";

    // Time interval before warning message is shown to user that the session is about to be destroyed.
    public static final String INACTIVE_SESSION_WARNING_ACTION_TIME_INTERVAL = "INACTIVE_SESSION_WARNING_ACTION_TIME_INTERVAL";

    // should dec tables use JS or classic render
    public static final String USE_JS_DEC_TABLE = "USE_JS_DEC_TABLE";

    // should dec table use case sensitive filters
    public static final String DEC_TABLE_FILTER_IS_CASE_SENSITIVE = "DEC_TABLE_FILTER_IS_CASE_SENSITIVE";

    // File storage type
    public static final String FILE_STORAGE_LOCATION = "FILE_STORAGE_LOCATION";

    // Enable Lifecycle management options in RMA
    public static final String ENABLE_LCM = "ENABLE_LCM";

    // Enable object level authorization
    public static final String ENABLE_AUTHORIZATION = "ENABLE_AUTHORIZATION";

    // Enable compilation menu option
    public static final String COMPILE_COMMAND = "COMPILE_COMMAND";

    // The class name to use while initializing Authorization Manager
    public static final String AUTHORIZATION_MANAGER_CLASS = "AUTHORIZATION_MANAGER_CLASS";

    // Enable generation of Service .adb file generation option
    public static final String ENABLE_ADB_FILE_GENERATION_OPTION = "ENABLE_ADB_FILE_GENERATION_OPTION";

    // Enable publications of a project option
    public static final String ENABLE_PUBLISH_PROJECT_OPTION = "ENABLE_PUBLISH_PROJECT_OPTION";

    // Enable current IDE user as admin
    public static final String ENABLE_CURRENT_IDE_USER_AS_ADMIN = "ENABLE_CURRENT_IDE_USER_AS_ADMIN";

    // Pass current IDE user as a system property value
    public static final String CURRENT_IDE_USER_INFO = "CURRENT_IDE_USER_INFO";

    // separator for the base locations.
    public static final String SEPARATOR = "__ND_SEP__";

    // Store password in dcst file
    public static final String STORE_PASSWORD = "STORE_PASSWORD";

    // print preview validator flag
    public static final String IS_PRINT_PREVIEW = "IS_PRINT_PREVIEW";

    // publish to production workspace connection name
    public static final String PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION = "PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION"; 

    // publish to production workspace connection details "workspaceName||hostName||port||user||password||"		
    public static final String PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS = "PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS"; 

    // publish to production publication type ("AllObjects" or "ChangedObjects")
    public static final String PUBLISH_PRODUCTION_PUBLICATION_TYPE = "PUBLISH_PRODUCTION_PUBLICATION_TYPE";

    // External Authentication enabled property name
    public static final String EXTERNAL_AUTHENTICATION_ENABLED = "EXTERNAL_AUTHENTICATION_ENABLED";

    /** Publish dialog and wizard (publish to production)
     * Following constants store the target folder in the workspace to which the publication
     * is to be deployed for both publication types ("AllObjects" or "ChangedObjects").
     **/
    public static final String PUBLISH_PRODUCTION_TARGET_FOLDER = "PUBLISH_PRODUCTION_TARGET_FOLDER";
    /**
     * The PUBLISH_TESTING_ group below mirrors these keys one for one. Add or rename keys in both
     * groups together.
     */
    public static final String PUBLISH_PRODUCTION_PROJECT_NAME = "PUBLISH_PRODUCTION_PROJECT_NAME"; 
    public static final String PUBLISH_PRODUCTION_FILTER = "PUBLISH_PRODUCTION_FILTER";
    public static final String PUBLISH_PRODUCTION_ACTIVE_CONFIG = "PUBLISH_PRODUCTION_ACTIVE_CONFIG";

    // Publish to Testing Workspace
    // publish to testing workspace connection name
    public static final String PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION = "PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION"; 

    // publish to testing workspace connection details "workspaceName||hostName||port||user||password||"
    public static final String PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS = "PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS"; 

    // publish to testing workspace publication type ("AllObjects" or "ChangedObjects")
    public static final String PUBLISH_TESTING_PUBLICATION_TYPE = "PUBLISH_TESTING_PUBLICATION_TYPE";

    /** Publish dialog and wizard (publish to testing workspace)
     * Following constants store the target folder in the workspace to which the publication
     * is to be deployed for both publication types ("AllObjects" or "ChangedObjects").
     **/
    public static final String PUBLISH_TESTING_TARGET_FOLDER = "PUBLISH_TESTING_TARGET_FOLDER";
    /**
     * These mirror the PUBLISH_PRODUCTION_ target keys. Keep the two groups in step.
     */
    public static final String PUBLISH_TESTING_PROJECT_NAME = "PUBLISH_TESTING_PROJECT_NAME";
    public static final String PUBLISH_TESTING_FILTER = "PUBLISH_TESTING_FILTER";
    public static final String PUBLISH_TESTING_ACTIVE_CONFIG = "PUBLISH_TESTING_ACTIVE_CONFIG";

    /** System property to control the visible of the name field in data entry view */
    public static final String DECTABLE_SHOW_NAME_FIELD = "dectable.show.name.field";

    /** System property to control the visible of action headers in 2D tables **/
    public static final String SHOW_ACTION_HEADERS_IN_2D = "dectable.show.action.headers";

    /** System property to enable data export and import in dectbale **/
    public static final String ENABLE_CSV_EXPORT_IMPORT = "dectable.csvexportimport.default";

    // pointer to the create project command object (if available)
    public static final String CREATE_PROJECT_COMMAND = "CREATE_PROJECT_COMMAND";

    // maximum entries allowed in recently visisted entries list
    public static final String MAX_ALLOWED_RECENTLY_VISITED_ENTRIES = "MAX_ALLOWED_RECENTLY_VISITED_ENTRIES";

    // Maximum task entries allowed in bpm tasks list;
    public static final String MAX_ALLOWED_TASK_ENTRIES = "MAX_ALLOWED_TASK_ENTRIES";

    // Configured RMA project list
    public static final String CONFIGURED_RMA_PROJECT_LIST = "CONFIGURED_RMA_PROJECT_LIST";

    // Is Project Already Open
    public static final String IS_PROJECT_ALREADY_OPEN = "IS_PROJECT_ALREADY_OPEN";
}
