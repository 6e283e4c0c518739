package com.quarilix.rma;

/**
 * This interface defines constants used by the Session
 */
public interface NdRmaSessionConstants
{
   /**
    * Name of the system property that holds the application directory. This is the key, not the
    * directory itself.
    */
   public static final String SYSTEM_PROPERTY_APP_DIR = "nd.app_dir";
   /**
    * Fixed to a forward slash rather than the platform separator, so paths joined with it have the
    * same form on every platform.
    */
   public static final String SYSTEM_FILE_SEPARATOR = "/";

   /**
    * An int constant to represent an unknow RMA repository entry.
    */
   public static final int ENTRY_TYPE_UNKNOWN = 0;
   /**
    * An int constant to represent an RMA project entry type.
    */
   public static final int ENTRY_TYPE_PROJECT = 1;
   /**
    * An int constant to represent an RMA directory entry type.
    */
   public static final int ENTRY_TYPE_DIRECTORY = 2;
   /**
    * An int constant to represent an RMA decision instance entry type.
    */
   public static final int ENTRY_TYPE_INSTANCE = 3;
   /**
    * An int constant to represent an RMA decision template entry type.
    */
   public static final int ENTRY_TYPE_TEMPLATE = 4;
   
   /**
    * An int constant to represent an unknown RMA repository type.
    */
   public static final int REPOSITORY_TYPE_UNKNOWN = 0;
   /**
    * An int constant to represent an RMA repository stored in a file system
    */
   public static final int REPOSITORY_TYPE_FILE = 1;
   /**
    * An int constant to represent an RMA repository stored in a file system
    * accessed via a CVS server.
    */
   public static final int REPOSITORY_TYPE_FILE_CVS_SERVER = 2;
   /**
    * An int constant to represent an RMA repository stored in a JDBC database.
    */
   public static final int REPOSITORY_TYPE_JDBC = 3;
   /**
    * An int constant to represent an RMA repository stored in JNDI
    * and hosted on an LDAP server.
    */
   public static final int REPOSITORY_TYPE_JNDI_LDAP = 4;
   /**
    * An int constant to represent an RMA repository stored on
    * a remote file at an URL.
    */
   public static final int REPOSITORY_TYPE_URL = 5;
   /**
    * An int constant to represent an RMA repository stored
    * a remote repository in a Remote Method Invocation space.
    */
   public static final int REPOSITORY_TYPE_RMI = 6;

   /**
    * An int constant to represent an unknown RMA versioning type
    */
   public static final int REPOSITORY_VERSIONING_TYPE_UNKNOWN = 0;
   /**
    * An int constant to represent an RMA versioning type of Blaze Versioning System (BVS).
    */
   public static final int REPOSITORY_VERSIONING_TYPE_BVS = 1;
   /**
    * An int constant to represent an RMA versioning type of Concurrent Versions System (CVS).
    */
   public static final int REPOSITORY_VERSIONING_TYPE_CVS = 2;
   /**
    * An int constant to represent an RMA versioning type of Subversion System (SVN).
    */
   public static final int REPOSITORY_VERSIONING_TYPE_SVN = 3;
   /**
    * An int constant to represent an RMA versioning type of ClearCase (CC).
    */
   public static final int REPOSITORY_VERSIONING_TYPE_CC = 4;

   /**
    * An int constant to represent sort by RMA entry display name.
    */
   public static final int SORT_BY_ENTRY_DISPLAY_NAME = 0;
   /**
    * An int constant to represent sort by RMA entry display path.
    */
   public static final int SORT_BY_ENTRY_DISPLAY_PATH = 1;
   /**
    * An int constant to represent sort by RMA entry last modified date.
    */
   public static final int SORT_BY_ENTRY_LAST_MODIFIED_DATE = 2;

   //
   // Actions
   //

   //
   // Common Actions
   //

   /**
    * An int constant code used to indicate an action that initiates a session.
    */
   public static final int ACTION_INITIATE_SESSION             = 0;
   /**
    * An int constant code used to indicate a start action.
    */
   public static final int ACTION_START                        = 1;
   /**
    * An int constant code used to indicate a sign in action.
    */
   public static final int ACTION_SIGN_IN                      = 2;
   /**
    * An int constant code used to indicate a sign out action.
    */
   public static final int ACTION_SIGN_OUT                     = 3;
   /**
    * An int constant code used to indicate an action that connects to a repository.
    */
   public static final int ACTION_CONNECT_TO_REPOSITORY        = 4;
   /**
    * An int constant code used to indicate an action that opens a project.
    */
   public static final int ACTION_OPEN_PROJECT                 = 5;
   /**
    * An int constant code used to indicate a navigate to entry action.
    */
   public static final int ACTION_NAVIGATE_TO_ENTRY            = 6;
   /**
    * An int constant code used to indicate an open directory action.
    */
   public static final int ACTION_OPEN_DIRECTORY               = 7;
   /**
    * An int constant code used to indicate an open project entry (instance) action.
    */
   public static final int ACTION_OPEN_INSTANCE                = 8;
   /**
    * An int constant code used to indicate a repair decision instance links action.
    */
   public static final int ACTION_FIX_INSTANCE_LINKS           = 9;
   /**
    * An int constant code used to indicate a do not repair decision instance links action.
    */
   public static final int ACTION_DO_NOT_FIX_INSTANCE_LINKS    = 10;
   /**
    * An int constant code used to indicate a display exception action.
    */
   public static final int ACTION_DISPLAY_EXCEPTION            = 11;
   /**
    * An int constant code used to indicate a sort action.
    */
   public static final int ACTION_SORT                         = 12;
   /**
    * An int constant code used to indicate a display for creating a new decision instance action.
    */
   public static final int ACTION_DISPLAY_NEW_INSTANCE         = 13;
   /**
    * An int constant code used to indicate a create and display new decision instance action.
    */
   public static final int ACTION_GENERATE_NEW_INSTANCE        = 14;
   /**
    * An int constant code used to indicate a save currnet decision instance action.
    */
   public static final int ACTION_SAVE_INSTANCE                = 15;
   /**
    * An int constant code used to indicate a display for save current decision instance as action.
    */
   public static final int ACTION_DISPLAY_SAVE_INSTANCE_AS     = 16;
   /**
    * An int constant code used to indicate a save current decision instance as action.
    */
   public static final int ACTION_SAVE_INSTANCE_AS             = 17;
   /**
    * An int constant code used to indicate an update the private workspace action.
    */
   public static final int ACTION_UPDATE_PRIVATE_WORKSPACE     = 18;

   /**
    * An int constant code used to indicate a refresh project action. Codes 0 to 41 run without
    * gaps and must stay unique, because one action code maps to one action.
    */
   public static final int ACTION_REFRESH_PROJECT              = 19;
   /**
    * An int constant code used to indicate a delete entries action.
    */
   public static final int ACTION_DELETE_ENTRIES               = 20;
   /**
    * An int constant code used to indicate a check out entries action.
    */
   public static final int ACTION_CHECK_OUT_ENTRIES            = 21;
   /**
    * An int constant code used to indicate a cancel check out entries action.
    */
   public static final int ACTION_CANCEL_CHECK_OUT_ENTRIES     = 22;
   /**
    * An int constant code used to indicate a check in entries action.
    */
   public static final int ACTION_CHECK_IN_ENTRIES             = 23;
   /**
    * An int constant code used to indicate a check out entry action.
    */
   public static final int ACTION_CHECK_OUT_ENTRY              = 24;
   /**
    * An int constant code used to indicate a cancel check out entry action.
    */
   public static final int ACTION_CANCEL_CHECK_OUT_ENTRY       = 25;
   /**
    * An int constant code used to indicate a check in entry action.
    */
   public static final int ACTION_CHECK_IN_ENTRY               = 26;
   
   /**
    * An int constant code used to indicate an execute search action.
    */
   public static final int ACTION_EXECUTE_SEARCH               = 27;
   
   /**
    * An int constant code used to indicate a promote decision instance version action.
    */
   public static final int ACTION_PROMOTE_INSTANCE_VERSION     = 28;
   /**
    * An int constant code used to indicate an action that switches between edit and read only
    * mode.
    */
   public static final int ACTION_TOGGLE_EDIT_MODE             = 29;
   /**
    * An int constant code used to indicate a split view action.
    */
   public static final int ACTION_SPLIT_VIEW                   = 30;
   /**
    * An int constant code used to indicate a close view action. Codes 42 to 98 are unused here, 99
    * is taken by the restore action, and subclasses start at NEXT_SESSION_ACTION_CODE.
    */
   public static final int ACTION_CLOSE_VIEW                   = 31;
   
   //
   // Data Model Editor Actions
   //
   /**
    * An int constant code used to indicate an add value action. 
    */
   public static final int ACTION_EDIT_ADD_VALUE = 32;
   /**
    * An int constant code used to indicate an add instance action. 
    */
   public static final int ACTION_EDIT_ADD_INSTANCE = 33;
   /**
    * An int constant code used to indicate an set value action.
    */
   public static final int ACTION_EDIT_SET_VALUE = 34;
   /**
    * An int constant code used to indicate an set instance action. 
    */
   public static final int ACTION_EDIT_SET_INSTANCE = 35;
   /**
    * An int constant code used to indicate an edit delete instance action. 
    */
   public static final int ACTION_EDIT_DELETE = 36;
   /**
    * An int constant code used to indicate a update instance action. 
    */
   public static final int ACTION_EDIT_UPDATE = 37;
   /**
    * An int constant code used to indicate a list move up action.
    */
   public static final int ACTION_EDIT_MOVE_UP = 38;
   /**
    * An int constant code used to indicate a list move down action.
    */
   public static final int ACTION_EDIT_MOVE_DOWN = 39;
   /**
    * An int constant code used to indicate a navigate subinstance action.
    */
   public static final int ACTION_NAVIGATE_SUBNODE = 40;
   
   /**
    * An int constant code used to indicate an inclusion filter action. 
    */
   public static final int ACTION_APPLY_INCLUSION_FILTER = 41;

   
   /**
    * An int constant code used to indicate a restore recovery state action.
    */
   public static final int ACTION_RESTORE_RECOVERY_STATE = 99;
   
   /**
    * This is the next action code available for use by subclasses using this interface.
    */
   public static final int NEXT_SESSION_ACTION_CODE = 100;

   /**
    * String constants
    */
   public static final String SESSION_ATTB_OPEN_INSTANCE = "sessionAttbOpenInstance";
   /**
    * Session attribute key for the binding listener. Keys are package-qualified so they do not
    * clash with other attributes stored in the same session.
    */
   public static final String SESSION_BINDING_LISTENER = "com.quarilix.session.bindingListener";
   /**
    * Session attribute key under which the RMA session is stored. Readers and writers must use
    * this same string.
    */
   public static final String SESSION_ATTB_RMA_SESSION = "com.quarilix.rma.rmaSession";
   /**
    * Session attribute key for the version comparison result.
    */
   public static final String SESSION_ATTB_COMPARE_VERSION_DIFF = "com.quarilix.rma.compareVersionDiff";
   /**
    * Session attribute key for the query instance comparison result.
    */
   public static final String SESSION_ATTB_COMPARE_QUERY_INTS_RESULT = "com.quarilix.rma.comparisonQueryInstanceResult";
   /**
    * Context-level, not session-level, attribute key. A value stored under it is shared by every
    * session in that context.
    */
   public static final String CONTEXT_ATTB_RMA_CONTEXT = "com.quarilix.rma.rmaContext";

   /**
    * String constants
    */
   public static final String IMAGE_BLANK                      = "images/blank.gif";
   /**
    * Image paths are relative and must match the files deployed under the images directory.
    * Renaming a file there without changing its constant breaks the image.
    */
   public static final String IMAGE_BANNER_BACKGROUND          = "images/banner.jpg";
   public static final String IMAGE_FRAMED_UP_ARROW            = "images/framedUpArrow.gif";
   public static final String IMAGE_FRAMED_DOWN_ARROW          = "images/framedDownArrow.gif";
   public static final String IMAGE_FOLDER                     = "images/folder.gif";
   public static final String IMAGE_SORT_UP                    = "images/sortUp.gif";
   public static final String IMAGE_SORT_DOWN                  = "images/sortDown.gif";
   /**
    * Shown where the entry cannot be written.
    */
   public static final String IMAGE_NO_WRITE_ACCESS            = "images/nowriteaccess.gif";
   public static final String IMAGE_EDIT_PRIVILEGE             = "images/editprivilege.gif";
   /**
    * Edit privilege icon shown when the privilege is held by another session rather than this one.
    */
   public static final String IMAGE_EDIT_PRIVILEGE_OTHER_SESSION      = "images/editprivilegeothersession.gif";
   public static final String IMAGE_NO_EDIT_PRIVILEGE          = "images/noeditprivilege.gif";
   public static final String IMAGE_UP                         = "images/up.gif";

   /**
    * Default for opening a session in either edit mode (false) or read only mode (true).
    */
   public static final boolean EDITOR_DEFAULT_OPEN_IN_READ_ONLY_MODE = true;
   
   /**
    * Default for including system directories in session.
    */
   public static final boolean SESSION_DEFAULT_INCLUDE_SYSTEM_DIRECTORIES = false;
   
   /**
    * RMA Bean constants
    */
   public static final String AUDIT_LOG_SESSION_START_BEAN = "AUDIT_LOG_SESSION_START_BEAN";   
}
