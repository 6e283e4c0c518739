/*
 * Gathers the string and int constants shared by the HTTP GUI, adding to those inherited from
 * NdRmaSessionConstants. They cover connection and workspace locations, request parameter names,
 * request action codes, page, pane and popup names, page context factory class names, default
 * layout sizes, CSS values and HTML fragments. Every field is declared public final static, so
 * code that implements the interface, or names it, reads them directly. The interface holds no
 * methods and no state.
 */
package com.quarilix.rma;

/**
  HTTP GUI constants
*/
public interface NdRmaHttpConstants extends NdRmaSessionConstants
{
  //  Connections subdirectory
  public final static String APPLICATION_CONNECTIONS_SUB_DIRECTORY = "/connections";
  
  //  Connections file suffix
  public final static String APPLICATION_CONNECTIONS_FILE_SUFFIX = ".connection";

  //  Workspaces parent directory
  public final static String APPLICATION_WORKSPACES_DIRECTORY = "com.quarilix.repository.file.workspacesdirectory";
  public final static String APPLICATION_WORKSPACE_BASE_LOCATION = "WorkspaceBaseLocation";
  
  
  //  Workspaces subdirectory
  public final static String APPLICATION_WORKSPACES_SUB_DIRECTORY = "/workspaces";
  
  
  //  Constant for connections arguments
  public final static String CONNECTIONS_ARG_CREATE_WORKSPACE = "createWorkspace";
  public final static String CONNECTIONS_ARG_USE_ORIGINAL_ARGS = "useOriginalConnectionArgs";
  
  //
  //  REQUEST PARAMETERS
  //
  
  //  Request parameter constants
  public final static String REQUEST_PARAM_REQUEST_ACTION = "REQUEST_ACTION";
  /**
   * Each value is the exact, case-sensitive text used as a request parameter name, so changing a
   * value changes the name that is read or written.
   */
  public final static String REQUEST_PARAM_VIEW_ID = "VIEW_ID";
  public final static String REQUEST_PARAM_USER_NAME = "USER_NAME";
  public final static String REQUEST_PARAM_PASSWORD = "PASSWORD";
  public final static String REQUEST_PARAM_ENTRY_DISPLAY_NAME = "ENTRY_DISPLAY_NAME";
  public final static String REQUEST_PARAM_ENTRY_LOCATION = "ENTRY_LOCATION";
  /**
   * This name differs from ENTRY_LOCATION only by a trailing S, so a typo silently selects the
   * other parameter.
   */
  public final static String REQUEST_PARAM_ENTRY_LOCATIONS = "ENTRY_LOCATIONS";  // Multiple
  public final static String REQUEST_PARAM_TEMPLATE_LOCATION = "TEMPLATE_LOCATION"; 
  public final static String REQUEST_PARAM_SORT_BY = "SORT_BY";
  public final static String REQUEST_PARAM_SORT_ASCENDING = "SORT_ASCENDING";
  public final static String REQUEST_PARAM_CHECKIN_COMMENTS = "CHECKIN_COMMENTS";
  public final static String REQUEST_PARAM_NODE_PATH = "NODE_PATH";
  public final static String REQUEST_PARAM_INSTANCE_SECTION_NAME = "INSTANCE_SECTION_NAME";
  public final static String REQUEST_PARAM_EDIT_INFO = "EDIT_INFO";  
  
  //
  //  REQUEST ACTIONS
  //
  
  //  Constants for request actions
  public final static int ACTION_EXPIRED_SESSION = 101;
  /**
   * Action codes are compared as int values, so each new action needs a number that no other
   * action uses.
   */
  public final static int ACTION_TOGGLE_BANNER = 102;
    
  //
  //  HTML PAGES
  //
  
  //  HTML pages
  public final static String PAGE_REQUEST_HANDLER = "requestHandler";
  /**
   * Page names are bare identifiers with no path or file extension.
   */
  public final static String PAGE_START = "start";
  public final static String PAGE_ERROR_HANDLER = "errorHandler";
  public final static String PAGE_BLANK = "blank";
  public final static String PAGE_SESSION_EXPIRED = "sessionExpired";
  public final static String PAGE_SESSION_SIGN_IN = "sessionSignIn";
  public final static String PAGE_SESSION_SIGN_OUT = "sessionSignOut";
  public final static String PAGE_DISPLAY_EXCEPTION = "displayException";
  
  public final static String PAGE_LIST_OF_FILES = "listOfFiles";
  public final static String PAGE_NEW_INSTANCE = "newInstance";
  public final static String PAGE_SAVE_INSTANCE_AS = "saveInstanceAs";
  public final static String PAGE_FIX_INSTANCE_LINKS = "fixInstanceLinks";
  public final static String PAGE_EDIT_INSTANCE = "editInstance";
  
  
  //
  //  LIST OF PANES (FRAMESETS)
  //
  
  //  Panes
  public final static String PANE_BANNER = "banner";
  public final static String PANE_SESSION_COMMANDS = "sessionCommands";
  public final static String PANE_VIEW_NAVIGATION = "viewNavigation";
  public final static String PANE_VIEW_COMMANDS = "viewCommands";
  public final static String PANE_VIEW_TOC = "viewToc";
  public final static String PANE_VIEW_QUERY_RESULTS = "viewQueryResults";
  
  //  Popups
  public final static String POPUP_SESSION_INFO = "sessionInfo";
  /**
   * Same text as HTML_STYLE_CURSOR_HELP, but the two constants serve different purposes and should
   * not be swapped for each other.
   */
  public final static String POPUP_HELP = "help";
  
  //
  //  PAGE CONTEXTS
  //
  
  //  Name of the page context factories
  public final static String CLASSNAME_ASP_PAGE_CONTEXT_FACTORY = "com.quarilix.web.asp.NdAspPageContextFactory";
  /**
   * Factory classes are named as plain strings, so renaming or moving either class is not caught
   * by the compiler and only fails when the name is looked up.
   */
  public final static String CLASSNAME_JSP_PAGE_CONTEXT_FACTORY = "com.quarilix.web.jsp.NdJspPageContextFactory";
  
  //
  //  CONFIGURATION
  //
  
  //  Application properties
  public final static String APPLICATION_DEFAULT_BANNER_HEIGHT = "99";
  /**
   * Heights are held as strings rather than ints, so any arithmetic on them needs parsing first,
   * for example Integer.parseInt("24") gives 24.
   */
  public final static String APPLICATION_DEFAULT_BAR_HEIGHT = "24";
  
  public final static String ALERT_EXCEPTION_KEY = "EXCEPTION";
  
  
  //  Style CSS attributes/constants
  public final static String HTML_STYLE_DISPLAY_NONE = "none";  
  /**
   * Values are CSS display keywords written exactly as CSS expects, including the hyphen in
   * table-cell and table-row.
   */
  public final static String HTML_STYLE_DISPLAY_INLINE = "inline";  
  public final static String HTML_STYLE_DISPLAY_BLOCK = "block";  
  public final static String HTML_STYLE_DISPLAY_TABLE = "table";  
  public final static String HTML_STYLE_DISPLAY_TABLE_CELL = "table-cell";  
  public final static String HTML_STYLE_DISPLAY_TABLE_ROW = "table-row";  
  
  public final static String HTML_STYLE_CURSOR_HELP = "help";
  public final static String HTML_STYLE_CURSOR_DEFAULT = "default";
  
  //  HTML tag constants
  public final static String HTML_NBSP = "&nbsp;";
  
  /**
   * Fragments are raw tags with no attributes; each opening tag below has a matching closing
   * constant that must follow it in the output.
   */
  public final static String HTML_BR = "<br>";
  
  public final static String HTML_OPEN_UL = "<ul>";
  public final static String HTML_CLOSE_UL = "</ul>";
  
  public final static String HTML_OPEN_OL = "<ol>";
  public final static String HTML_CLOSE_OL = "</ol>";
  
  public final static String HTML_OPEN_LI = "<li>";
  public final static String HTML_CLOSE_LI = "</li>";
  
  public final static String HTML_OPEN_B = "<b>";
  public final static String HTML_CLOSE_B = "</b>";

  public final static String HTML_OPEN_I = "<i>";
  public final static String HTML_CLOSE_I = "</i>";

  public final static String HTML_OPEN_STRIKE = "<strike>";
  public final static String HTML_CLOSE_STRIKE = "</strike>";
  
  
  //  Constant for string equivalent of boolean literals
  public final static String STRING_TRUE = Boolean.TRUE.toString();
  /**
   * Together with the line above, these hold the lowercase "true" and "false" that
   * Boolean.toString returns, so they compare equal to String.valueOf of a boolean.
   */
  public final static String STRING_FALSE = Boolean.FALSE.toString();
  
}
