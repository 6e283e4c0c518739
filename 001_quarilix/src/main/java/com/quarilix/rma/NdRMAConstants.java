package com.quarilix.rma;

import com.quarilix.util.NdURLEncoder;

/**
 * Definition of constants for RMA and RMA Servlet.
 */
public interface NdRMAConstants {


	/**
	 * Every field here is implicitly public, static and final. Its prefix is
	 * com.quarilix.application rather than com.quarilix.session, so it cannot collide with the
	 * session keys below. The string fields are compile-time constants, so Java copies their
	 * values into each class that reads them; changing one means rebuilding those classes too.
	 */
	final static String APPLICATION_WEB_SERVER_SPECIFICATION_VERSION = "com.quarilix.application.webServerSpecificationVersion";


/**
 * Should be set to true if user is authenticated by sign-in.
 */
	final static String SESSION_AUTHENTICATED_USER = "isUserAuthenticated";


	/**
	 * All session keys share the com.quarilix.session prefix. Each value must stay unique within
	 * this interface, or two features would overwrite one attribute.
	 */
	final static String SESSION_RMA_PROM_CONTEXT = "com.quarilix.session.rmaPromContext";


/**
 * Should be set to a NdConnectionContext object representing the current context.
 */
	final static String SESSION_CONNECTION_CONTEXT = "com.quarilix.session.connectionContext";


/**
 * Should be set to a NdCredentialsProvider
 */
	final static String SESSION_CREDENTIALS_PROVIDER = "com.quarilix.session.credentialsProvider";


	final static String SESSION_FILTER_MANAGER = "com.quarilix.session.filterManager";


/**
 * Should be set to a NdProjectProxy object representing the current project.
 */
	final static String SESSION_CURRENT_PROJECT = "com.quarilix.session.currentProject";


/**
 * Should be an instance of an ErrorListener implementation for the current project.
 */
	final static String SESSION_CURRENT_PROJECT_ERRORLISTENER = "com.quarilix.session.currentProjectErrorListener";


/**
 * Should be an instance of a Boolean object.
 * If the value is Boolean.TRUE, then the session represents a Multi-Project RMA.
 */
	final static String SESSION_IN_MULTI_PROJECT = "com.quarilix.session.inMultiProject";


/**
 * Should be an instance of a Vector with String instances representing project names.
 * Used if the current session represents a Multi-Project RMA
 */
	final static String SESSION_SUB_PROJECT_NAMES = "com.quarilix.session.subProjectNames";


/**
 * Should be an instance of a Vector with String instances representing absolute file paths for projects.
 * Used if the current session represents a Multi-Project RMA
 */
	final static String SESSION_SUB_PROJECT_PATHS = "com.quarilix.session.subProjectPaths";


/**
 * Name of the root repository instance to open.
 */
	final static String SESSION_ROOT_INSTANCE_TO_OPEN_NAME = "com.quarilix.session.rootInstanceToOpenName";


/**
 * Must be set to String Value for Display name
 */
	final static String SESSION_ROOT_INSTANCE_TO_OPEN_DISPLAY_NAME = "com.quarilix.session.rootInstanceToOpenDisplayName";


/**
 * Name of the current root repository instance being displayed.
 * Used if current page is represented by an Entry Page.
 */
	final static String SESSION_ROOT_INSTANCE_NAME = "com.quarilix.session.rootInstanceName";


/**
 * Must be set to String Value for Display name
 */
	final static String SESSION_ROOT_INSTANCE_DISPLAY_NAME = "com.quarilix.session.rootInstanceDisplayName";


/**
 * Path of the root repository instance being viewed.
 * Used by sub instances to get the proper context.
 */
	final static String SESSION_ROOT_INSTANCE_PATH = "com.quarilix.session.rootInstancePath";


/**
 * The root repository instance being viewed.
 */
	final static String SESSION_ROOT_INSTANCE = "com.quarilix.session.rootInstance";


/**
 * Set to TRUE if the current Entry Page is a sub-instance that is stored separately.
 */
	final static String SESSION_SUB_INSTANCE_STORED_SEPARATELY = "com.quarilix.session.subInstanceStoredSeparately";


/**
 * DisplayNames of the instance being viewed.
 * Used if current page is represented by an Entry Page.
 */
	final static String SESSION_SUB_INSTANCE_DISPLAY_NAMES = "com.quarilix.session.subInstanceDisplayNames";


/**
 * Name of file being managed.
 * Used if current page is represented by an Entry Page.
 */
	final static String SESSION_FILE_CHANGED = "com.quarilix.session.fileChanged";


/**
 * Name of root file being managed. This differs from SESSION_FILE_CHANGED if viewing a sub-instance.
 */
	final static String SESSION_ROOT_FILE_CHANGED = "com.quarilix.session.rootFileChanged";


/**
 * Should be set to a Boolean. If set, the current Instance being viewed is Editable.
 */
	final static String SESSION_ROOT_INSTANCE_IS_EDITABLE = "com.quarilix.session.rootInstanceIsEditable";


/**
 * Should be set to a String containing the current access mode that an instance is opened for.
 * Either read-write or read-only.
 */
	final static String SESSION_OPEN_MODE = "com.quarilix.session.openReadOnly";


/**
 * Version of the root instance being viewed.
 */
	final static String SESSION_ROOT_INSTANCE_VERSION = "com.quarilix.session.rootInstanceVersion";


/**
 * Version of the sub instance being viewed.
 */
	final static String SESSION_SUB_INSTANCE_VERSION = "com.quarilix.session.subInstanceVersion";


/**
 * Version history of the root instance being viewed.
 */
	final static String SESSION_ROOT_INSTANCE_VERSION_HISTORY = "com.quarilix.session.rootInstanceVersionHistory";


	final static String SESSION_ROOT_INSTANCE_VALIDATED = "com.quarilix.session.rootInstanceValidated";


/**
 * A Java object that should implement HttpSessionBindingListener to respond to the 'valueUnbound' event.
 * This is appropriate for cleaning up resources that are bound to an HttpSession.
 */
	final static String SESSION_BINDING_LISTENER = "com.quarilix.session.bindingListener";


/**
 * A flag used to indicate that a file list has been selected and contains instance files
 */
	final static String SESSION_FILE_LIST_HAS_INSTANCE_FILES = "com.quarilix.session.fileListHasInstanceFiles";


/**
 * A String, set to TRUE if the application path is implicitly versioned with this Session.
 */
	final static String SESSION_IS_IMPLICITLY_VERSIONED = "com.quarilix.session.isImplicitlyVersioned";


/**
 * A String, set to TRUE if the application path is explicitly versioned with this Session.
 */
	final static String SESSION_IS_EXPLICITLY_VERSIONED = "com.quarilix.session.isExplicitlyVersioned";


/**
 * An instance that implements NdRMAContentPreferences. Sets blacklist properties for paths in this session
 */
	final static String SESSION_EXCLUDED_PATHS = "com.quarilix.session.excludedPaths";


	final static String SESSION_SHOW_TEMPLATE_FILES = "com.quarilix.session.showTemplateFiles";
	

/**
* Should be set to query type of new instance being created.
* Any one of the QUERY_TYPE constants should be used.
* If this is not set,  SESSION_MRU_QUERY_TYPE is used.
**/
	final static String SESSION_NEW_QUERY_INSTANCE_TYPE = "com.quarilix.session.newQueryInstanceType";
		

/**
* Should be set to the most-recently-used (MRU) query type for query creation
* Any one of the QUERY_TYPE constants should be used.
**/
	final static String SESSION_MRU_QUERY_TYPE = "com.quarilix.session.mruQueryType";


/**
 * Flag containing information about the query object (has it been created anew or does it exist in the repository)
 */
	final static String SESSION_IS_UNSAVED_QUERY_INSTANCE = "com.quarilix.session.isUnsavedQueryInstance";
	/**
	 * These query keys share the com.quarilix.session prefix. The value newQueryGeneration
	 * reverses the word order of the constant name, so a search by name alone will not find it.
	 */
	final static String SESSION_QUERY_RESULTSET = "com.quarilix.session.queryResultSet";
	final static String SESSION_QUERY_RESULTITEMS = "com.quarilix.session.queryResultItems";
	final static String SESSION_QUERY_RESULTITEMS_ARCHIVE = "com.quarilix.session.queryResultItemsArchive";
	final static String SESSION_QUERY_NEW_GENERATION = "com.quarilix.session.newQueryGeneration";
	final static String SESSION_QUERY_ERROR_NODES = "com.quarilix.session.queryErrorNodes";


	final static String SESSION_CURRENT_UI_URL = "com.quarilix.session.currentUIURL";
	final static String SESSION_PREVIOUS_UI_URL = "com.quarilix.session.previousUIURL";
	final static String SESSION_CURRENT_EXCEPTION = "com.quarilix.session.currentException";
	/**
	 * Unprefixed key "message", unlike most session keys. Any other code that stores a plain
	 * "message" attribute in the same session shares this entry.
	 */
	final static String SESSION_MESSAGE = "message";
	final static String SESSION_FILES_PAGE = "com.quarilix.session.filesPage";
	final static String SESSION_ROOT_DIRECTORY_PATH = "com.quarilix.session.rootDirectoryPath";
	final static String SESSION_REFRESH_TOC = "com.quarilix.session.refreshTOC";
	final static String SESSION_CURRENT_DIRECTORY_PATH = "com.quarilix.session.currentDirectoryPath";
	final static String SESSION_SIGNIN_USER = "com.quarilix.session.loginUser";
	final static String SESSION_SIGNIN_TIMESTAMP = "com.quarilix.session.loginTimestamp";
	final static String SESSION_SIGNIN_PASSWORD = "com.quarilix.session.loginPassword";
	/**
	 * Uses the same key string as SESSION_OPEN_MODE, so both constants name one session attribute.
	 * Per that constant's comment, it holds OPEN_MODE_READ_WRITE or OPEN_MODE_READ_ONLY.
	 */
	final static String SESSION_OPEN_READ_ONLY = "com.quarilix.session.openReadOnly";
	/**
	 * The key reads needsCharacterEncoding although the constant says PARAMETER. Per the comment
	 * below, its value is STRING_TRUE or STRING_FALSE.
	 */
	final static String SESSION_NEEDS_PARAMETER_ENCODING = "com.quarilix.session.needsCharacterEncoding";
	/**
	 * Decoding counterpart of the key above. It is a separate attribute, so the encoding and
	 * decoding flags are stored independently.
	 */
	final static String SESSION_NEEDS_PARAMETER_DECODING = "com.quarilix.session.needsCharacterDecoding";
	final static String SESSION_SUBINSTANCE_EDITABLE_STATES = "com.quarilix.session.subInstanceEditableStates";
	final static String SESSION_UNIT_TEST_RUNNER = "com.quarilix.session.unitTestRunner";
	final static String SESSION_PREVIEW_INSTANCE = "com.quarilix.session.previewInstance";
	final static String SESSION_PREVIEW_INSTANCE_TO_OPEN_NAME = "com.quarilix.session.previewInstanceToOpenName";
	final static String SESSION_PREVIEW_INSTANCE_NAME = "com.quarilix.session.previewInstanceName";
	final static String SESSION_PREVIEW_INSTANCE_PATH = "com.quarilix.session.previewInstancePath";
	final static String SESSION_COMPARISON_ENTITY_XMLTREE_CONTENT = "com.quarilix.session.comparisonEntityXmlTreeContent";
	final static String SESSION_COMPARISON_FOLDER_XMLTREE_CONTENT = "com.quarilix.session.comparisonFolderXmlTreeContent";
	final static String SESSION_COMPARISON_REP_CONN_XML = "com.quarilix.session.comparisonRepConnXML";
	final static String SESSION_COMPARISON_PROJECT_PATH = "com.quarilix.session.comparisonProjectPath";
	/**
	 * Also unprefixed. The underscore spelling filter_object must be matched exactly.
	 */
	final static String SESSION_METAPHOR_FILTER_OBJECT = "filter_object";

	/** values of item to keep ruleflow updated in session **/
	final static String SESSION_RULEFLOW_ITEM_PATH = "com.quarilix.session.ruleflowItemPath";
	final static String SESSION_RULEFLOW_ITEM_BACKUP = "com.quarilix.session.ruleflowItemBackup";


	/**
	 * Has the same value, "history", as VERSION_HISTORY. If both are used as attribute names in
	 * one scope, they name the same entry.
	 */
	final static String SESSION_NAV_HISTORY_OBJ = "history";
	/**
	 * The navigation keys are unprefixed as well, so they sit in the same flat namespace as any
	 * other plain session attribute.
	 */
	final static String SESSION_NAV_HISTORY_CURRENT_INDEX = "currentHistoryIndex";
	final static String SESSION_NAV_HISTORY_ACTION = "historyAction";


	/**
	 * The only session key whose suffix uses dots (update.project) instead of camel case, so it
	 * must be matched literally.
	 */
	final static String SESSION_UPDATE_PROJECT = "com.quarilix.session.update.project";

	final static String ROOT_DIRECTORY_PATH = "/";

/**
 * Indicates that the instance being viewed is opened for reading and writing.
 */
	final static String OPEN_MODE_READ_WRITE = "read-write";

/**
 * Indicates that the instance being viewed is opened for reading only.
 */
	final static String OPEN_MODE_READ_ONLY = "read-only";

	/**
	 * Search types are digit strings, not ints, so compare them with equals. The
	 * NAVIGATION_TARGETTYPE values reuse the same digits.
	 */
	final static String SEARCH_TYPE_BUILT_IN = "0";
	final static String SEARCH_TYPE_INSTANCE = "1";
	final static String SEARCH_TYPE_TEMPLATE = "2";

	/**
	 * Compared as exact, case-sensitive strings. The plain search type is "default", not "Search".
	 * These are the values that SESSION_NEW_QUERY_INSTANCE_TYPE and SESSION_MRU_QUERY_TYPE expect.
	 */
	final static String QUERY_TYPE_SEARCH = "default";
	final static String QUERY_TYPE_VERIFICATION = "Verification";
	final static String QUERY_TYPE_LOGIC = "Logic";
	final static String QUERY_TYPE_DIFFQUERY = "Comparison";

	//NAVIGATION TARGET TYPE VALUES
	final static String NAVIGATION_TARGETTYPE_DIRECTORY = "0";
	/**
	 * Digit strings that continue from "0" for directories. "1" and "2" also appear as SEARCH_TYPE
	 * values, so a bare value does not tell which family it belongs to.
	 */
	final static String NAVIGATION_TARGETTYPE_INSTANCE = "1";
	final static String NAVIGATION_TARGETTYPE_SUBINSTANCE = "2";
	final static String NAVIGATION_TARGETTYPE_SUBINSTANCE_STORED_SEPARATELY = "3";


	final static String VERSION_HISTORY = "history";
	//view suffix to append to create queries file name
	final static String QUERIES_FOLDER_NAME_SUFFIX = " - queries";

	// unique strings to define which view flag to set for split view
	final static String VIEW_A = "viewA";
	final static String VIEW_B = "viewB";
	final static String VIEW_DIALOG = "viewInModalDialog";
	final static String DO_SPLIT_VIEW = "doSplitView";
	final static String DO_CLOSE_VIEW = "doCloseView";

	// use these strings to set the session property 
	// SESSION_NEEDS_PARAMETER_ENCODING
	final static String STRING_TRUE = Boolean.TRUE.toString();
	/**
	 * Boolean's toString gives "true" and "false". Boolean.valueOf parses these back, ignoring
	 * case.
	 */
	final static String STRING_FALSE = Boolean.FALSE.toString();

	// origin test value used to validate character encoding/decoding
	final static String CHARSET_TEST_VALUE = "?&+ \u30a2";
	// encoded equivalent of CHARSET_TEST_VALUE to be reported back to RMA by jsp page layer
	final static String CHARSET_ENCODED_VALUE = NdURLEncoder.encodeForUTF8(CHARSET_TEST_VALUE);

	// test value after re-encoding CHARSET_ENCODED_VALUE by RMA (correct encoding)
	final static String CHARSET_RESULT_CORRECT_VALUE = CHARSET_TEST_VALUE;
	// test value after re-encoding CHARSET_ENCODED_VALUE by RMA (missing encoding)
	final static String CHARSET_RESULT_MISSING_ENCODING = "?";
	// test value after re-encoding CHARSET_ENCODED_VALUE by RMA (wrong encoding)
	final static String CHARSET_RESULT_WRONG_ENCODING = "?&+ ?";
	// test value after re-encoding CHARSET_ENCODED_VALUE by RMA (missing decoding)
	final static String CHARSET_RESULT_MISSING_DECODING = "?&+ \u00e3\u0082\u00a2";
	// test value after re-encoding CHARSET_ENCODED_VALUE by RMA (double encoding)
	final static String CHARSET_RESULT_DOUBLE_ENCODING = "%3F%26%2B+%E3%82%A2";

	// hidden parameter for publish instance view requests
	final static String REQUEST_INSTANCE_NAME = "SESSION_ROOT_INSTANCE_NAME";
	// hidden parameter for publish instance view requests
	final static String REQUEST_INSTANCE_VERSION = "INSTANCE_VERSION";
	// hidden parameter for publish instance view requests
	final static String REQUEST_OPEN_MODE = "OPEN_MODE";
	// hidden parameter for publish instance view requests
	final static String REQUEST_SUB_INSTANCE_VERSION = "SUB_INSTANCE_VERSION";
	// hidden parameter for publish instance view requests
	final static String REQUEST_SUB_INSTANCE_IS_STORED_SEPARATELY = "SUB_INSTANCE_IS_STORED_SEPARATELY";
	// hidden parameter for publish instance view requests
	final static String REQUEST_VIEW_ID = "VIEW_ID";
	
	/**
	 * From here on, request parameter names are bare words without the com.quarilix prefix, and
	 * their casing varies from entry to entry.
	 */
	final static String REQUEST_CURRENT_PROJECT = "CURRENT_PROJECT";

	final static String REQUEST_CURRENT_PATH = "CURRENT_INSTANCE_PATH";

	final static String REQUEST_CURRENT_PATH_IN = "CURRENT_INSTANCE_PATH_IN";

	final static String REQUEST_PROMOTE_VERSION = "PROMOTE_VERSION";

	final static String REQUEST_UPDATE_PARAMS = "UpdateParams";

	final static String REQUEST_DELETE_PATH = "Delete";

	final static String REQUEST_DELETE_IN = "DeleteIn";

	final static String REQUEST_CHECKIN_INSTANCE = "CheckInInstance";

	final static String REQUEST_CHECKOUT_INSTANCE = "CheckOutInstance";

	final static String REQUEST_CANCEL_CHECKOUT_INSTANCE = "CancelCheckOutInstance";
	
	/**
	 * "CheckIn" is a prefix of REQUEST_CHECKIN_INSTANCE's "CheckInInstance", and the CheckOut and
	 * CancelCheckOut values are prefixes in the same way. Match whole names, or an instance
	 * request would also read as a subinstance one.
	 */
	final static String REQUEST_CHECKIN_SUBINSTANCE = "CheckIn";

	final static String REQUEST_CHECKOUT_SUBINSTANCE = "CheckOut";

	final static String REQUEST_CANCEL_CHECKOUT_SUBINSTANCE = "CancelCheckOut";

	final static String REQUEST_EDIT = "Edit";

	final static String REQUEST_CANCEL_EDIT = "CancelEdit";

	final static String REQUEST_SAVE = "Save";

	final static String REQUEST_TARGET_SIDE = "Target";

	final static String REQUEST_ROW_ID = "RowId";

	final static String REQUEST_CHILD_ROW_ID = "ChildRowId";

	final static String REQUEST_QUERY_NAME = "QueryName";

	final static String REQUEST_SEARCH = "Search";

	final static String REQUEST_QUERY = "Query";
	
	/**
	 * Query-result parameters use lower camel case, unlike the capitalised action names around
	 * them. Their names must match exactly.
	 */
	final static String REQUEST_QUERY_RESULT_INSTANCE_PATH_TO_OPEN = "queryResultInstancePathToOpen";
	
	final static String REQUEST_QUERY_RESULT_SUBINSTANCE_PATH_TO_OPEN = "queryResultSubInstancePathToOpen";
	
	final static String REQUEST_QUERY_RESULT_INSTANCE_DISPLAY_NAME = "queryResultInstanceDisplayName";
	
	final static String REQUEST_QUERY_RESULT_INSTANCE_VERSION_ID = "queryResultInstanceVersionID";
	
	final static String REQUEST_QUERY_RESULT_SUBINSTANCE_VERSION_ID = "queryResultSubInstanceVersionID";

	final static String REQUEST_MRU_QUERY_TYPE = "MRUQueryType";

	final static String REQUEST_PROCESS = "Process";

	final static String REQUEST_SORT = "Sort";

	final static String REQUEST_FILTER_OPERATOR = "FilterOp";

	final static String REQUEST_FILTER_VALUE = "FilterValue";

	final static String REQUEST_REFRESH_VIEW = "refreshView";

	final static String REQUEST_CHECKIN_COMMENTS = "CHECKIN_COMMENTS";

	final static String REQUEST_NEW_FILENAME = "NEW_FILENAME";

	final static String REQUEST_CHECKIN_SUBINSTANCE_FLAG = "CHECKIN_SUBINSTANCE_FLAG";

	final static String REQUEST_UPDATE_WORKSPACE = "updateWorkspace";

	final static String REQUEST_QUERY_ITEM_TYPE = "QueryItemType";

	final static String REQUEST_FOLDER = "folder";

	final static String REQUEST_INSTANCE = "instance";

	final static String REQUEST_TEMPLATE = "template";

	final static String REQUEST_SET_INSTANCE = "SetInstance";

	final static String REQUEST_SET_VALUE = "SetValue";

	final static String REQUEST_SET_INSTANTIATION_VALUE = "SetIValue";

	final static String REQUEST_FOLDER_ACTION = "ActionRequested";

	final static String REQUEST_FOLDER_ITEMS = "StoredActionItems";

	final static String REQUEST_TABLE_PATH = "TablePath";

	final static String REQUEST_REFRESH_TOC = "REFRESH_TOC";

	/**
	 * Parameter names for the charset round trip built on CHARSET_TEST_VALUE and
	 * CHARSET_ENCODED_VALUE above.
	 */
	final static String REQUEST_CHARSET_TEST_VALUE = "charsetTestValue";

	final static String REQUEST_CHARSET_ENCODED_VALUE = "charsetEncodedValue";

	final static String REQUEST_ORDER = "order";

	final static String REQUEST_STORED_ORDER = "StoredOrder";

	final static String REQUEST_HEADER = "header";

	final static String REQUEST_STORED_HEADER = "StoredHeader";

	/**
	 * Lowercase "path" and "filename" are distinct from REQUEST_NEW_FILENAME's "NEW_FILENAME",
	 * because parameter names are case-sensitive.
	 */
	final static String REQUEST_PATH = "path";

	final static String REQUEST_FILENAME = "filename";

	final static String REQUEST_IS_NEW_FILTER = "isNewFilter";

	final static String REQUEST_PREVIEW_INSTANCE_PATH = "previewInstancePath";

	final static String REQUEST_PREVIEW_MODE_FLAG = "previewMode";

	final static String REQUEST_FILTER_PATH = "filterPath";

	final static String REQUEST_DIFF_QUERY_TARGET1_VERSION = "target1Version";

	final static String REQUEST_DIFF_QUERY_TARGET2_VERSION = "target2Version";

	final static String REQUEST_METAPHOR_NAME = "metaphorName";

	final static String REQUEST_DIFF_QUERY_RESULTS_ID = "diffQueryResultsId";

	final static String REQUEST_IS_SHOWING_VISUAL_DIFF = "isShowingVisualDifferences";
	final static String REQUEST_NODE_PATH = "nodePath";
	final static String REQUEST_NODE_PATH_IN = "nodePathIn";
	final static String REQUEST_ENCODED_NODE_PATH = "encodedNodePath";
	final static String REQUEST_ITEM_COUNT = "itemCount";
	final static String REQUEST_ITEM_INDEX = "itemIndex";
	final static String REQUEST_LIST_ITEM_COMMAND_ALIGN = "listItemCommandAlign";
	final static String REQUEST_INSTANCE_PATH_OTHER_VIEW = "instancePathOtherView";
	final static String REQUEST_INSIDE_VISUAL_DIFF_QUERY = "insideVisualDiffQuery";

	final static String REQUEST_NODE_VALUE = "nodeValue";
	final static String REQUEST_PREFIX = "prefix";
	final static String REQUEST_SUBMIT_ON_CHANGE = "submitOnChange";

	final static String REQUEST_ROOT_INSTANCE_IS_EDITABLE = "rootInstanceIsEditable";
	
	// RMA Folder Actions
	final static String FOLDER_ACTION_CHECKOUT_ITEMS = "CheckOutItems";

	final static String FOLDER_ACTION_CANCEL_CHECKOUT_ITEMS = "CancelCheckOutItems";

	final static String FOLDER_ACTION_CHECKIN_ITEMS = "CheckInItems";

	final static String FOLDER_ACTION_DELETE_ITEMS = "DeleteItems";
	
	final static String FOLDER_ACTION_RENAME_FILE = "RenameFile";

	// RMA Instance Actions
	final static String INSTANCE_ACTION_ADD_VALUE = "AddValue";

	final static String INSTANCE_ACTION_ADD_INSTANCE = "AddInstance";

	final static String INSTANCE_ACTION_MOVE_UP_ITEM = "MoveUp";

	final static String INSTANCE_ACTION_MOVE_DOWN_ITEM = "MoveDown";

	final static String RESPONSE_ATTB_ERRORS = "errorNodes";
	/**
	 * Differs from REQUEST_SORT ("Sort") only by case. Attribute and parameter names are
	 * case-sensitive, so the two never collide. The same holds for the filterOp and filterValue
	 * pairs.
	 */
	final static String RESPONSE_ATTB_SORT = "sort";
	final static String RESPONSE_ATTB_FILTER_OPERATOR = "filterOp";
	final static String RESPONSE_ATTB_FILTER_VALUE = "filterValue";
	
	/**
	 * Same string as REQUEST_UNIQUE_INTEGER, so the response attribute and the request parameter
	 * share one name. Change both together or they stop matching.
	 */
	final static String RESPONSE_ATTB_UNIQUE_INTEGER = "com.quarilix.rma.request.uniqueInteger";
	
	final static String REQUEST_UNIQUE_INTEGER = "com.quarilix.rma.request.uniqueInteger";


	final static String RESPONSE_ATTB_ROOT = "root";
	final static String RESPONSE_ATTB_APPLET = "applet";
	final static String RESPONSE_ATTB_TABLE = "table";
	final static String RESPONSE_ATTB_NODE = "node";
	final static String RESPONSE_ATTB_DIFF_OBJECT = "diffObject";
	final static String RESPONSE_ATTB_ELEMENTS = "elements";
	
	
	/**
	 * These use the com.quarilix.rma prefix, not com.quarilix.session, so they cannot clash with
	 * the session keys.
	 */
	final static String CONTEXT_PARAM_APPLICATION_LINK_NAME = "com.quarilix.rma.applicationLinkName";
	final static String CONTEXT_PARAM_APPLICATION_LINK_URL = "com.quarilix.rma.applicationLinkUrl";

	/**
	 * Sort-order values are lowercase with a hyphen and are compared as exact strings.
	 */
	final static String ORDER_A_TO_Z = "a-z";
	final static String ORDER_Z_TO_A = "z-a";

	final static String COLUMN_NAME = "Name";
	final static String COLUMN_LAST_MODIFIED = "LastModified";

	/**
	 * Reserved filter path value. A real filter path with this same string would be
	 * indistinguishable from it.
	 */
	final static String FILTER_NONE_PATH = "noRMAFilter";
	final static String SESSION_CUSTOM_TABLE_FILTER_DATA = "com.quarilix.session.customTableFilterData";
	final static String CUSTOM_TABLE_FILTER_VIEW = "customTableFilterView";
	final static String SESSION_CUSTOM_FILTER_RMA_ENTRY = "com.quarilix.session.customFilterRmaEntry";
	
	/**
	 * Edit-state strings whose values mix snake_case and camelCase. Take values from these
	 * constants rather than retyping them.
	 */
	final static String NO_WRITE_ACCESS = "no_write_access";
	final static String NO_EDIT_PRIVILEGE = "no_edit_privilege";
	final static String EDIT_PRIVILEGE_OTHER_SESSION = "edit_privilege_other_session";
	final static String EDIT_PRIVILEGE = "edit_privilege";
	final static String NOT_LOCKED = "notLocked";
	final static String LOCALLY_CREATED_BY_THIS_USER = "locallyCreatedByThisUser";
}
