/*
 * Holds the string constants the tag library shares: name prefixes and a separator, event and
 * parameter names, event type values, attribute keys for session, page and request scope, and a
 * default charset name. Fields of an interface are implicitly public, static and final, so the
 * static final modifiers add nothing, and any class that implements the interface can use the
 * names unqualified.
 */
package com.quarilix.template.taglib;

/**
 * Constants used by the tag library.
 */
public interface NdTagConstants
{
  /**
   * The two prefixes have the same length and differ only in their third character, so a check on
   * the first two characters alone cannot tell them apart.
   */
  static final String SINGLE_VALUE_NAME_PREFIX = "_Nd_";
  static final String MULTI_VALUE_NAME_PREFIX = "_Nl_";
  static final String MULTI_SEPARATOR = "_";

  static final String EVENT_NAME = "EVENT";
  static final String EVENT_PARAM_PATH = "PATH";
  static final String EVENT_PARAM_INDEX = "INDEX";
  static final String EVENT_PARAM_VALUE = "VALUE";
  static final String EVENT_PARAM_PAGEPATH = "PAGEPATH";
  static final String EVENT_PARAM_TYPE = "TYPE";
  static final String EVENT_PARAM_OPTION = "OPTION";

  static final String VALIDATE = "VALIDATE";

  static final String DEFAULT_JAVASCRIPT_FUNCTION_NAME = "submitAndReload";

  /**
   * Event type values are mixed case, unlike the upper-case event and parameter names above, so a
   * case-sensitive comparison must use exactly these spellings.
   */
  static final String EVENT_TYPE_ADD_VALUE = "AddValue";
  static final String EVENT_TYPE_ADD_INSTANCE = "AddInstance";
  static final String EVENT_TYPE_SET_VALUE = "SetValue";
  static final String EVENT_TYPE_SET_INSTANCE = "SetInstance";
  static final String EVENT_TYPE_DELETE = "Delete";
  static final String EVENT_TYPE_EDIT = "Edit";
  static final String EVENT_TYPE_SUBMIT = "Submit";

  // Key of the session attribute used to store the template manager
  static final String SESSION_TEMPLATE_MANAGER = "com.quarilix.session.templateManager";

  /**
   * Each session key is com.quarilix.session. followed by a name; the page and request keys below
   * use com.quarilix.page. and com.quarilix.request. the same way, so a key from one scope never
   * equals a key from another.
   */
  static final String SESSION_LOG = "com.quarilix.session.log";
  static final String SESSION_ROOT_INSTANCE_TO_OPEN_NAME = "com.quarilix.session.rootInstanceToOpenName";
  static final String SESSION_ROOT_INSTANCE_NAME = "com.quarilix.session.rootInstanceName";
  static final String SESSION_ROOT_INSTANCE_DISPLAY_NAME = "com.quarilix.session.rootInstanceDisplayName";
  static final String SESSION_ROOT_INSTANCE_PATH = "com.quarilix.session.rootInstancePath";
  static final String SESSION_ROOT_INSTANCE = "com.quarilix.session.rootInstance";
  static final String SESSION_FILE_CHANGED = "com.quarilix.session.fileChanged";
  static final String SESSION_ROOT_INSTANCE_IS_EDITABLE = "com.quarilix.session.rootInstanceIsEditable";
  static final String SESSION_ROOT_INSTANCE_VERSION = "com.quarilix.session.rootInstanceVersion";
  static final String SESSION_FROM_CODESET = "com.quarilix.session.fromCodeSet";
  static final String SESSION_TO_CODESET = "com.quarilix.session.toCodeSet";
  static final String SESSION_ERRORS = "com.quarilix.session.errors";
  static final String SESSION_BINDING_LISTENER = "com.quarilix.session.bindingListener";
  static final String SESSION_ROOT_DIRECTORY_PATH = "com.quarilix.session.rootDirectoryPath";
  static final String SESSION_CURRENT_DIRECTORY_PATH = "com.quarilix.session.currentDirectoryPath";
  static final String SESSION_SIGNIN_USER = "com.quarilix.session.loginUser";
  static final String SESSION_SIGNIN_TIMESTAMP = "com.quarilix.session.loginTimestamp";

  static final String PAGE_PATH_STACK = "com.quarilix.page.pathStack";
  static final String PAGE_PATH = "com.quarilix.page.pagePath";
  static final String PAGE_CHANGED_NODE = "com.quarilix.page.changedNode";
  static final String PAGE_ELSE = "com.quarilix.page.else";
  static final String PAGE_ERRORS = "com.quarilix.page.errors";

  static final String REQUEST_ERROR_SOURCE_PAGE = "com.quarilix.request.errorSourcePage";
  static final String REQUEST_LOADING_PAGE = "com.quarilix.request.loadingPage";
  static final String REQUEST_ROOT_INSTANCE_ID = "com.quarilix.request.instanceID";

  /**
   * 8859_1 is a Java alias for the ISO-8859-1 charset.
   */
  static final String DEFAULT_CHARSET = "8859_1";
}
