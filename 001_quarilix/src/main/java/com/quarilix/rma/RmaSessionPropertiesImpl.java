/*
 * Holds the settings of one client session in a single Hashtable keyed by property-name strings,
 * plus two plain fields for the server session id and the URL-rewrite flag. The constructor
 * creates the table and reads the public field names of NdRmaSessionPropertiesConstants by
 * reflection into a list of reserved names. It then calls resetProperties, which fills the table
 * with defaults. Typed setters box primitives into Boolean, Integer or Long, and typed getters
 * cast and unbox them, so a primitive getter needs its key to be present in the table. Callers can
 * store extra values with setSessionProperty, which refuses the reserved names. clone gives a copy
 * whose table can change without affecting this one.
 */
package com.quarilix.rma;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to transport all properties of an initialized client
 * session around. The advantage of using this property holder is that all
 * strings are allocated only once and that an application can provide
 * custom properties as well.
 */

public class RmaSessionPropertiesImpl implements NdRmaSessionProperties, Cloneable {

  /**
   * Initialized properties or not ?
   */
  private boolean initialized;

  /**
   * Holds all session properties as key-PropertyName, value-PropertyValue pairs.
   */
  private Hashtable properties;

  /**
   * List of all predefined property names, see <code>NdRmaSessionPropertiesConstants</code> interface.
   */
  private java.util.Vector builtInPropertyNames = null;

  /**
   * Native session Id (as used by the application server)
   */
  private String nativeSessionId = null;

  /**
   * Does the HTML Client have to append session id to the Url (in case
   * Browser does not accept cookies) ?
   */
  private boolean urlOverwriteRequired = false;

  // ************* default values
  private static final String defaultApplicationType = "";
  /**
   * Width and expansion level are kept as strings, not numbers; "260" and "1" go into TOC_WIDTH
   * and TOC_EXPANSION_LEVELS exactly as written, and nothing here parses them.
   */
  private static final java.lang.String defaultTocWidth = "260";
  private static final java.lang.String defaultTocExpansionLevels = "1";
  private static final java.lang.String defaultAppletObjectClassId = "";
  private static final java.lang.String defaultAppletObjectCodebase = "";
  private static final java.lang.String defaultAppletObjectType = "";
  private static final java.lang.String defaultAppletCharacterSet = "";
  private static final java.lang.String defaultAppletPropertyNames = "";
  /**
   * The context name defaults to the root path "/", while most other string defaults in this block
   * are empty strings.
   */
  private static final String defaultApplicationContextName = "/";
  private static final java.lang.String defaultPageExtension = "";
  private static final java.lang.String defaultQueryInstancePath = "";
  private static final java.lang.String defaultUserNameConnectionArgPropertyName = "";
  private static final java.lang.String defaultPasswordConnectionArgPropertyName = "";
  private static final java.lang.String defaultApplicationBaseDirectory = "";
  /**
   * A relative path, stored only as text under FILE_STORAGE_LOCATION; the code that reads it
   * decides what it is relative to.
   */
  private static final String defaultFileStorageLocation = "./files";
  /**
   * Only the class name string is stored; nothing in this class loads or checks that class.
   */
  private static final String defaultAuthorizationManagerClass = "com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager";

  /**
   * Feeds PRIVATE_WORKSPACE_USED in resetProperties.
   */
  private static final boolean defaultPrivateWorkspaceUsed = false;

  /**
   * Feeds USE_CURRENT_WORKSPACE in resetProperties, so shouldUseCurrentWorkspace reads true after
   * a reset.
   */
  private static final boolean defaultUseCurrentWorkspace = true;

  // *****************

  /**
   * Creates new instance with all properties reset to default values
   */
  public RmaSessionPropertiesImpl() {
    // The table has to exist before resetProperties runs, because every setter it calls writes
    // into properties.
    properties = new Hashtable();
    // The reserved names are loaded here, before any caller can reach setSessionProperty, which
    // checks incoming names against this list.
    loadBuiltInPropertyNames();
    // Leaves initialized false; the session is marked ready only by a later call to
    // setInitialized.
    resetProperties();
  }

  /**
   * Loads all predefined property names from the interface class
   * <code>NdRmaSessionPropertiesConstants</code> into internal list
   */
  private void loadBuiltInPropertyNames() {
    // A ClassNotFoundException is caught and ignored, so in that case builtInPropertyNames is left
    // at null.
    try {
      // getFields returns only public fields, including those inherited from superinterfaces.
      // Interface fields are implicitly public static final, so every constant declared on the
      // interface is counted.
      Class cls = Class.forName("com.quarilix.rma.NdRmaSessionPropertiesConstants");
      Field fields[] = cls.getFields();

      // allocate array only once for all predefined properties
      if (RmaEntryUtil.isNotEmptyArray(fields))
        builtInPropertyNames = new Vector(fields.length);

      // each field of the class corresponds to a predefined property;
      // field name is property name
      for (int i = 0; ((fields != null) && (i < fields.length)); i++) {
        // The field name is used, not the field value. A constant declared as FOO = "bar" reserves
        // the name "FOO".
        String fieldName = fields[i].getName();
        // The Vector was created with capacity fields.length, so adding one name per field never
        // makes it grow.
        builtInPropertyNames.addElement(fieldName);
      }
    } catch (ClassNotFoundException e) { }
  }

  /**
   * Resets all built-in properties to default values and clears
   * the initialized flag.
   */
  public void resetProperties() {
    // reset initialization flag
    this.initialized = false;

    // all other properties
    setApplicationContextName(defaultApplicationContextName);
    // nativeSessionId and urlOverwriteRequired live in fields, not in the table. They are reset
    // here separately and are never returned by getSessionProperty.
    setNativeSessionId(null);
    setUrlOverwriteRequired(false);
    setAppletObjectClassId(defaultAppletObjectClassId);
    setAppletObjectCodebase(defaultAppletObjectCodebase);
    setAppletObjectType(defaultAppletObjectType);
    setAppletCharacterSet(defaultAppletCharacterSet);
    setAppletPropertyNames(defaultAppletPropertyNames);
    // The title is looked up in NdStrings under the key "RuleMaintenanceCenter" rather than taken
    // from a constant in this class.
    setApplicationTitle(NdStrings.getString("RuleMaintenanceCenter"));
    setPageExtension(defaultPageExtension);
    setDefaultQueryInstancePath(defaultQueryInstancePath);
    setUseCurrentWorkspace(defaultUseCurrentWorkspace);
    setPrivateWorkspaceUsed(defaultPrivateWorkspaceUsed);
    setUserNameConnectionArgPropertyName(defaultUserNameConnectionArgPropertyName);
    setPasswordConnectionArgPropertyName(defaultPasswordConnectionArgPropertyName);
    setApplicationBaseDirectory(defaultApplicationBaseDirectory);

    // An empty string is written instead of null because Hashtable.put throws NullPointerException
    // on a null value; this keeps the key present for getProjectLocationAsString.
    setProjectLocationAsString("");
    setIncludeToc(true);
    setTocWidth(defaultTocWidth);
    setTocExpansionLevels(defaultTocExpansionLevels);
    // From here on the flags are stored as Boolean objects. The should/has/is getters unbox them
    // directly, so those getters rely on this reset having put each key in place.
    setAllowTableSorting(true);
    setAllowMoveUpDown(true);
    // One of the few display flags that start false; the other show and allow flags around it
    // start true.
    setIncludeSystemDirectories(false);
    setShowTemplateFiles(true);
    setShowAllInstanceFiles(true);
    setOpenInReadOnlyMode(true);
    setVersioningCommands(true);
    setUpdateWorkspaceCommand(true);
    setNewFileCommand(true);
    setCompileCommand(true);
    setHelpCommand(true);
    setDeleteFileCommand(true);
    setSessionSignInPage(true);
    setSignOutCommand(true);
    setSaveCommand(true);
    setSaveAsCommand(true);
    setUnitTestingAllowed(true);
    setNewFilterCommand(true);
    // Only IS_MULTI_PROJECT is written here. EDIT_PROJECTS_SEPARATELY is never set by the reset,
    // so isEditEachSubProjectSeparately throws NullPointerException until its setter has run.
    setMultiProjectEnvironment(false);
    setShowResources(true);
    setAllowValidationWhenOpenInstance(true);

    // LCM properties
    setLCMEnabled(false); // default is disabled
    // LCM and authorization are written as false, which matches what their getters return when the
    // key is absent, so both paths agree after a reset.
    setAuthorizationEnabled(false);
    setCurrentIDEUserAsAdmin(false);
    // Written as "" rather than null, since the table cannot hold null values.
    setCurrentIDEUserInfo("");
    setStorePassword(false);
    // Puts the relative default "./files" under FILE_STORAGE_LOCATION.
    setFileStorageLocation(defaultFileStorageLocation);
    setAuthorizationManagerClass(defaultAuthorizationManagerClass);
    // The create-project command starts disabled, unlike the other command flags set above, which
    // all start true.
    setCreateProjectCommand(false);
  }

  /**
   * Sets initialization state to TRUE.
   */
  public void setInitialized() {
    // Nothing in this class clears the flag except resetProperties.
    initialized = true;
  }

  /**
   * @return initialized or not ?
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Retrieves session id as used by the application server
   */
  public String getNativeSessionId() {
    // null right after construction, because resetProperties sets it to null.
    return nativeSessionId;
  }

  /**
   * Sets native session id to the given value.
   */
  public void setNativeSessionId(String value) {
    // null is accepted here because the value is kept in a field, unlike the table-backed setters.
    nativeSessionId = value;
  }

  /**
   * Does the HTML Client have to append session id to the Url (in case
   * Browser does not accept cookies) ?
   */
  public boolean isUrlOverwriteRequired() {
    // Read from the field, false after a reset.
    return this.urlOverwriteRequired;
  }

  /**
   * Should the HTML Client append session id to the Url (in case Browser
   * does not accept cookies) - set this to TRUE
   */
  public void setUrlOverwriteRequired(boolean value) {
    this.urlOverwriteRequired = value;
  }

  public java.util.Locale getUserLocale() {
    // Returns null until setUserLocale has stored a value, since resetProperties never writes
    // USER_LOCALE.
    return ((java.util.Locale) properties.get("USER_LOCALE"));
  }

  public void setUserLocale(java.util.Locale value) {
    // Hashtable.put rejects null, so a locale cannot be cleared through this setter;
    // removeSessionProperty("USER_LOCALE") removes it instead.
    properties.put("USER_LOCALE", value);
  }

  public java.util.TimeZone getUserTimeZone() {
    // null until setUserTimeZone has stored a value; resetProperties does not write
    // USER_TIME_ZONE.
    return ((java.util.TimeZone) properties.get("USER_TIME_ZONE"));
  }

  public void setUserTimeZone(java.util.TimeZone value) {
    properties.put("USER_TIME_ZONE", value);
  }

  /**
   * @param value
   * @see NdRmaSessionPropertiesConstants#APPLICATION_TYPE
   */
  public void setApplicationType(String value) {
    // APPLICATION_TYPE is not written by resetProperties, so getApplicationType returns null until
    // this setter runs. A null argument throws NullPointerException from Hashtable.put.
    properties.put("APPLICATION_TYPE", value);
  }

  /**
   * @return application type
   * @see NdRmaSessionPropertiesConstants#APPLICATION_TYPE
   */
  public String getApplicationType() {
    return ((String) properties.get("APPLICATION_TYPE"));
  }

  public String getApplicationContextName() {
    // Returns "/" after a reset.
    return ((String) properties.get("APPLICATION_CONTEXT"));
  }

  public void setApplicationContextName(String value) {
    properties.put("APPLICATION_CONTEXT", value);
  }

  // applet properties

  public String getAppletObjectClassId() {
    // Every applet string starts as the empty string after a reset, so these getters return ""
    // rather than null by default.
    return ((String) properties.get("OBJECT_CLASS_ID"));
  }

  public void setAppletObjectClassId(String value) {
    properties.put("OBJECT_CLASS_ID", value);
  }

  public String getAppletObjectCodebase() {
    return ((String) properties.get("OBJECT_CODEBASE"));
  }

  public void setAppletObjectCodebase(String value) {
    properties.put("OBJECT_CODEBASE", value);
  }

  public String getAppletObjectType() {
    return ((String) properties.get("OBJECT_PARAM_TYPE"));
  }

  public void setAppletObjectType(String value) {
    properties.put("OBJECT_PARAM_TYPE", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#OBJECT_PARAM_CHARSET
   */
   public String getAppletCharacterSet() {
     return ((String) properties.get("OBJECT_PARAM_CHARSET"));
   }

  /**
   * @see NdRmaSessionPropertiesConstants#OBJECT_PARAM_CHARSET
   */
  public void setAppletCharacterSet(String value) {
    properties.put("OBJECT_PARAM_CHARSET", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PROPERTY_NAME_TOKENS
   */
  public String getAppletPropertyNames() {
    // Returns the token string exactly as stored; nothing here splits it.
    return ((String) properties.get("PROPERTY_NAME_TOKENS"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PROPERTY_NAME_TOKENS
   */
  public void setAppletPropertyNames(String value) {
    properties.put("PROPERTY_NAME_TOKENS", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#EXCLUDED_ENTRY_PATHS
   */
  public void setExcludedEntryPaths(Vector excludedEntryPaths) {
    // The Vector is stored by reference. Later changes to the caller's Vector show through
    // getExcludedEntryPaths, and a clone shares the same Vector instance.
    properties.put("EXCLUDED_ENTRY_PATHS", excludedEntryPaths);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#EXCLUDED_ENTRY_PATHS
   */
  public Vector getExcludedEntryPaths() {
    // null until setExcludedEntryPaths has run, because resetProperties does not write this key.
    return ((Vector) properties.get("EXCLUDED_ENTRY_PATHS"));
  }

  // general settings properties

  public void setApplicationTitle(String value) {
    properties.put("APPLICATION_TITLE", value);
  }

  public String getApplicationTitle() {
    // Holds the NdStrings lookup made in resetProperties unless a caller has replaced it.
    return ((String) properties.get("APPLICATION_TITLE"));
  }

  // page properties
  /**
   * @see NdRmaSessionPropertiesConstants#PAGE_EXTENSION
   */
  public void setPageExtension(String value) {
    properties.put("PAGE_EXTENSION", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PAGE_EXTENSION
   */
  public String getPageExtension() {
    return ((String) properties.get("PAGE_EXTENSION"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DEFAULT_QUERY_INSTANCE_PATH
   */
  public void setDefaultQueryInstancePath(String value) {
    // A null path makes Hashtable.put throw NullPointerException; pass "" to mean no path, as
    // resetProperties does.
    properties.put("DEFAULT_QUERY_INSTANCE_PATH", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DEFAULT_QUERY_INSTANCE_PATH
   */
  public String getDefaultQueryInstancePath() {
    return ((String) properties.get("DEFAULT_QUERY_INSTANCE_PATH"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#USE_CURRENT_WORKSPACE
   */
  public void setUseCurrentWorkspace(boolean value) {
    // Stored boxed as a Boolean so the value can share the Object-valued table with the string
    // properties.
    properties.put("USE_CURRENT_WORKSPACE", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#USE_CURRENT_WORKSPACE
   */
  public boolean shouldUseCurrentWorkspace() {
    // Unboxes without a null check. This is safe after a reset, but it throws NullPointerException
    // if the key was taken out through removeSessionProperty.
    return ((Boolean) properties.get("USE_CURRENT_WORKSPACE")).booleanValue();
  }

  public void setPrivateWorkspaceUsed(boolean value) {
    properties.put("PRIVATE_WORKSPACE_USED", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PRIVATE_WORKSPACE_USED
   */
  public boolean isPrivateWorkspaceUsed() {
    // False after a reset, from defaultPrivateWorkspaceUsed.
    return ((Boolean) properties.get("PRIVATE_WORKSPACE_USED")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#USERNAME_CONNECTION_ARG_PROPERTY_NAME
   */
  public void setUserNameConnectionArgPropertyName(String value) {
    properties.put("USERNAME_CONNECTION_ARG_PROPERTY_NAME", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#USERNAME_CONNECTION_ARG_PROPERTY_NAME
   */
  public String getUserNameConnectionArgPropertyName() {
    // Returns the stored string, which is empty after a reset.
    return ((String) properties.get("USERNAME_CONNECTION_ARG_PROPERTY_NAME"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PASSWORD_CONNECTION_ARG_PROPERTY_NAME
   */
  public void setPasswordConnectionArgPropertyName(String value) {
    properties.put("PASSWORD_CONNECTION_ARG_PROPERTY_NAME", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PASSWORD_CONNECTION_ARG_PROPERTY_NAME
   */
  public String getPasswordConnectionArgPropertyName() {
    return ((String) properties.get("PASSWORD_CONNECTION_ARG_PROPERTY_NAME"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#APPLICATION_BASE_DIRECTORY
   */
  public void setApplicationBaseDirectory(String value) {
    properties.put("APPLICATION_BASE_DIRECTORY", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#APPLICATION_BASE_DIRECTORY
   */
  public String getApplicationBaseDirectory() {
    // Empty string after a reset.
    return ((String) properties.get("APPLICATION_BASE_DIRECTORY"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PROJECT_LOCATION_AS_STRING
   */
  public void setProjectLocationAsString(String value) {
    properties.put("PROJECT_LOCATION_AS_STRING", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PROJECT_LOCATION_AS_STRING
   */
  public String getProjectLocationAsString() {
    return ((String) properties.get("PROJECT_LOCATION_AS_STRING"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#INCLUDE_TOC
   */
  public void setIncludeToc(boolean value) {
    properties.put("INCLUDE_TOC", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#INCLUDE_TOC
   */
  public boolean shouldIncludeToc() {
    // True after a reset.
    return ((Boolean) properties.get("INCLUDE_TOC")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#TOC_WIDTH
   */
  public void setTocWidth(String value) {
    // The width string is stored as given, with no check that it is numeric.
    properties.put("TOC_WIDTH", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#TOC_WIDTH
   */
  public String getTocWidth() {
    return ((String) properties.get("TOC_WIDTH"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#TOC_EXPANSION_LEVELS
   */
  public void setTocExpansionLevels(String value) {
    properties.put("TOC_EXPANSION_LEVELS", value);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#TOC_EXPANSION_LEVELS
   */
  public String getTocExpansionLevels() {
    // Returns "1" after a reset unless changed.
    return ((String) properties.get("TOC_EXPANSION_LEVELS"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_TABLE_SORTING
   */
  public void setAllowTableSorting(boolean value) {
    properties.put("ALLOW_TABLE_SORTING", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_TABLE_SORTING
   */
  public boolean shouldAllowTableSorting() {
    return ((Boolean) properties.get("ALLOW_TABLE_SORTING")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_MOVE_UP_DOWN
   */
  public void setAllowMoveUpDown(boolean value) {
    properties.put("ALLOW_MOVE_UP_DOWN", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_MOVE_UP_DOWN
   */
  public boolean shouldAllowMoveUpDown() {
    return ((Boolean) properties.get("ALLOW_MOVE_UP_DOWN")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#INCLUDE_SYSTEM_DIRECTORIES
   */
  public void setIncludeSystemDirectories(boolean value) {
    properties.put("INCLUDE_SYSTEM_DIRECTORIES", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#INCLUDE_SYSTEM_DIRECTORIES
   */
  public boolean shouldIncludeSystemDirectories() {
    // False after a reset.
    return ((Boolean) properties.get("INCLUDE_SYSTEM_DIRECTORIES")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_TEMPLATE_FILES
   */
  public void setShowTemplateFiles(boolean value) {
    properties.put("SHOW_TEMPLATE_FILES", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_TEMPLATE_FILES
   */
  public boolean shouldShowTemplateFiles() {
    return ((Boolean) properties.get("SHOW_TEMPLATE_FILES")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_ALL_INSTANCE_FILES
   */
  public void setShowAllInstanceFiles(boolean value) {
    properties.put("SHOW_ALL_INSTANCE_FILES", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_ALL_INSTANCE_FILES
   */
  public boolean shouldShowAllInstanceFiles() {
    return ((Boolean) properties.get("SHOW_ALL_INSTANCE_FILES")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#OPEN_IN_READONLY_MODE
   */
  public void setOpenInReadOnlyMode(boolean value) {
    properties.put("OPEN_IN_READONLY_MODE", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#OPEN_IN_READONLY_MODE
   */
  public boolean shouldOpenInReadOnlyMode() {
    // True after a reset, so sessions open in read-only mode unless a caller turns it off.
    return ((Boolean) properties.get("OPEN_IN_READONLY_MODE")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#VERSIONING_COMMANDS
   */
  public void setVersioningCommands(boolean value) {
    properties.put("VERSIONING_COMMANDS", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#VERSIONING_COMMANDS
   */
  public boolean hasVersioningCommands() {
    // Like the other command getters, this unboxes directly and relies on resetProperties having
    // written the key.
    return ((Boolean) properties.get("VERSIONING_COMMANDS")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#UPDATE_WORKSPACE_COMMAND
   */
  public void setUpdateWorkspaceCommand(boolean value) {
    properties.put("UPDATE_WORKSPACE_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#UPDATE_WORKSPACE_COMMAND
   */
  public boolean hasUpdateWorkspaceCommand() {
    return ((Boolean) properties.get("UPDATE_WORKSPACE_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#NEW_FILE_COMMAND
   */
  public void setNewFileCommand(boolean value) {
    properties.put("NEW_FILE_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#NEW_FILE_COMMAND
   */
  public boolean hasNewFileCommand() {
    return ((Boolean) properties.get("NEW_FILE_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#HELP_COMMAND
   */
  public void setHelpCommand(boolean value) {
    properties.put("HELP_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#HELP_COMMAND
   */
  public boolean hasHelpCommand() {
    return ((Boolean) properties.get("HELP_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DELETE_FILE_COMMAND
   */
  public void setDeleteFileCommand(boolean value) {
    properties.put("DELETE_FILE_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DELETE_FILE_COMMAND
   */
  public boolean hasDeleteFileCommand() {
    return ((Boolean) properties.get("DELETE_FILE_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SESSION_SIGNIN_PAGE
   */
  public void setSessionSignInPage(boolean value) {
    properties.put("SESSION_SIGNIN_PAGE", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SESSION_SIGNIN_PAGE
   */
  public boolean hasSessionSignInPage() {
    // True after a reset.
    return ((Boolean) properties.get("SESSION_SIGNIN_PAGE")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SIGN_OUT_COMMAND
   */
  public void setSignOutCommand(boolean value) {
    properties.put("SIGN_OUT_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SIGN_OUT_COMMAND
   */
  public boolean hasSignOutCommand() {
    return ((Boolean) properties.get("SIGN_OUT_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SAVE_COMMAND
   */
  public void setSaveCommand(boolean value) {
    properties.put("SAVE_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SAVE_COMMAND
   */
  public boolean hasSaveCommand() {
    return ((Boolean) properties.get("SAVE_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SAVE_AS_COMMAND
   */
  public void setSaveAsCommand(boolean value) {
    properties.put("SAVE_AS_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SAVE_AS_COMMAND
   */
  public boolean hasSaveAsCommand() {
    return ((Boolean) properties.get("SAVE_AS_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#NEW_FILTER_COMMAND
   */
  public void setNewFilterCommand(boolean value) {
    properties.put("NEW_FILTER_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#NEW_FILTER_COMMAND
   */
  public boolean hasNewFilterCommand() {
    return ((Boolean) properties.get("NEW_FILTER_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionProperties#setUnitTestingAllowed
   */
  public void setUnitTestingAllowed(boolean value) {
    properties.put("ALLOW_UNITTESTING", new Boolean(value));
  }

  /**
   * @see NdRmaSessionProperties#isUnitTestingAllowed
   */
  public boolean isUnitTestingAllowed() {
    // Reads the ALLOW_UNITTESTING key, whose name differs from the method name; true after a
    // reset.
    return ((Boolean) properties.get("ALLOW_UNITTESTING")).booleanValue();
  }

  /**
   * @see NdRmaSessionProperties#isMultiProjectEnvironment()
   */
  public boolean isMultiProjectEnvironment() {
    // False after a reset.
    return ((Boolean) properties.get("IS_MULTI_PROJECT")).booleanValue();
  }

  /**
   * @see NdRmaSessionProperties#setMultiProjectEnvironment(boolean)
   */
  public void setMultiProjectEnvironment(boolean value) {
    properties.put("IS_MULTI_PROJECT", new Boolean(value));
  }

  public boolean isEditEachSubProjectSeparately() {
    // EDIT_PROJECTS_SEPARATELY has no default, so this throws NullPointerException unless
    // setEditEachSubProjectSeparately was called first.
    return ((Boolean) properties.get("EDIT_PROJECTS_SEPARATELY")).booleanValue();
  }

  public void setEditEachSubProjectSeparately(boolean value) {
    properties.put("EDIT_PROJECTS_SEPARATELY", new Boolean(value));
  }

  public long getLoggedInSinceTimestamp() {
    // LOGIN_TIME has no default. setLoggedInSinceTimestamp must run before this call, otherwise
    // the cast yields null and longValue throws NullPointerException.
    return ((Long) properties.get("LOGIN_TIME")).longValue();
  }

  public void setLoggedInSinceTimestamp(long value) {
    // Boxed as a Long, so the full long range is kept.
    properties.put("LOGIN_TIME", new Long(value));
  }

  /**
   * Stores a new session property for internal and for caller's use.
   *
   * @param propertyName property name
   * @param aPropertyValue property value
   * @throws NdRMAException in case user is trying to override built-in property by the same name (built-in properties
   *   must be treated as constants.
   */
  public void setSessionProperty(String propertyName, Object aPropertyValue) throws NdRMAException {
    // Matches reserved names exactly and case-sensitively through Vector.contains and
    // String.equals, so "FOO" is refused and "foo" is accepted. Only this method checks; the typed
    // setters write reserved keys directly.
    if (builtInPropertyNames.contains(propertyName)) {
      // The message text comes from NdStrings.format with the key "CannotOverrideBuiltIn" and the
      // rejected name.
      throw (new NdRMAException(NdStrings.format("CannotOverrideBuiltIn", propertyName)));
    }
    // Replaces any earlier custom value stored under the same name. A null name or value makes
    // Hashtable.put throw NullPointerException.
    properties.put(propertyName, aPropertyValue);
  }

  /**
   * Returns the value of the given session property.
   *
   * @param propertyName property name
   * @return value of the session property with the given name
   */
  public Object getSessionProperty(String propertyName) {
    // Built-in entries are returned too; for example getSessionProperty("INCLUDE_TOC") gives the
    // stored Boolean object. Returns null for an absent name, and never returns the two field-held
    // values.
    return properties.get(propertyName);
  }

  /**
   * Removes a previously stored session property
   *
   * @param propertyName property name
   */
  public void removeSessionProperty(String propertyName) {
    // Has no reserved-name check. Removing a key that a primitive getter unboxes makes that getter
    // throw until the key is put back by its setter or by resetProperties. A name that is not
    // present is ignored.
    properties.remove(propertyName);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_RESOURCES
   */
  public void setShowResources(boolean value) {
    properties.put("SHOW_RESOURCES", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SHOW_RESOURCES
   */
  public boolean shouldShowResources() {
    // True after a reset.
    return ((Boolean) properties.get("SHOW_RESOURCES")).booleanValue();
  }

  /**
   * @see Object#clone()
   */
  protected final Object clone() {
    // CloneNotSupportedException cannot occur here because the class implements Cloneable; the
    // catch exists only because the checked exception must be handled.
    try {
      NdRmaSessionProperties copyOfProperties;

      // get a copy of all properties
      synchronized (this) {
        // Object.clone copies every field as-is, so at first the copy shares this table and the
        // reserved-name Vector. The table is replaced just below; the Vector stays shared.
        copyOfProperties = (NdRmaSessionProperties) super.clone();

        // clone is a copy of the parent properties. If properties are already initialized
        // they must stay that way.
        if (initialized){
          copyOfProperties.setInitialized();
        }
        ((RmaSessionPropertiesImpl) copyOfProperties).setProperties((Hashtable) properties.clone());
      }

      // Returned as Object, so callers cast it. Being protected final, it can be called from this
      // package and from subclasses, and cannot be overridden.
      return copyOfProperties;

    } catch (CloneNotSupportedException e) {
      // never
      throw (new InternalError());
    }
  }

  private void setProperties(Hashtable aProperties) {
    // Private, and only clone calls it, to give the copy its own table. Hashtable.clone copies the
    // entries but not the values, so a Vector or List stored inside stays shared between the two
    // tables.
    properties = aProperties;
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SESSION_MAX_INACTIVE_INTERVAL
   */
  public void setMaxInactiveTimeOutInterval(int timeOutInSecs) {
    // The parameter name marks the value as seconds. It is stored boxed as an Integer.
    properties.put("SESSION_MAX_INACTIVE_INTERVAL", new Integer(timeOutInSecs));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#SESSION_MAX_INACTIVE_INTERVAL
   */
  public Integer getMaxInactiveTimeOutInterval() {
    // Returns the boxed Integer, so a caller gets null rather than an exception when nothing was
    // set and must check before unboxing.
    return ((Integer) properties.get("SESSION_MAX_INACTIVE_INTERVAL"));
  }

  /**
   * Sets whether the HTTP configuration may override session settings.
   *
   * @see NdRmaSessionPropertiesConstants#ALLOW_OVERRIDE_HTTP_CONFIGURATION
   */
  public void setAllowOverrideHttpConfiguration(boolean allowOverride) {
    properties.put("ALLOW_OVERRIDE_HTTP_CONFIGURATION", new Boolean(allowOverride));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_OVERRIDE_HTTP_CONFIGURATION
   */
  public boolean isOverrideHttpConfigurationAllowed() {
    Object tmp = properties.get("ALLOW_OVERRIDE_HTTP_CONFIGURATION");
    // An absent key counts as true. resetProperties never writes
    // ALLOW_OVERRIDE_HTTP_CONFIGURATION, so this returns true after a reset.
    return (tmp != null) ? ((Boolean) tmp).booleanValue() : true;
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_VALIDATION_WHEN_OPEN_INSTANCE
   */
  public void setAllowValidationWhenOpenInstance(boolean allowOverride) {
    properties.put("ALLOW_VALIDATION_WHEN_OPEN_INSTANCE", new Boolean(allowOverride));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ALLOW_VALIDATION_WHEN_OPEN_INSTANCE
   */
  public boolean isValidationAllowedWhenOpenInstance() {
    Object tmp = properties.get("ALLOW_VALIDATION_WHEN_OPEN_INSTANCE");
    // resetProperties writes true, so the null branch only matters after the key has been removed;
    // it also yields true.
    return (tmp != null) ? ((Boolean) tmp).booleanValue() : true;
  }

  // LCM properties

  /**
   * @see NdRmaSessionPropertiesConstants#FILE_STORAGE_LOCATION
   */
  public void setFileStorageLocation(String location) {
    properties.put("FILE_STORAGE_LOCATION", location);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#FILE_STORAGE_LOCATION
   */
  public String getFileStorageLocation() {
    // Returns "./files" after a reset.
    return ((String) properties.get("FILE_STORAGE_LOCATION"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ENABLE_LCM
   * @param enabled
   *          enabled state
   */
  public void setLCMEnabled(boolean enabled) {
    properties.put("ENABLE_LCM", new Boolean(enabled));
  }

  /**
   * @return TRUE if support for life cycle management is enabled
   * @see NdRmaSessionPropertiesConstants#ENABLE_LCM
   */
  public boolean isLCMEnabled() {
    Object tmp = properties.get("ENABLE_LCM");
    // An absent key counts as false, the same value resetProperties writes.
    return (tmp != null) ? ((Boolean) tmp).booleanValue() : false;
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ENABLE_AUTHORIZATION
   * @param enabled
   *          enabled state
   */
  public void setAuthorizationEnabled(boolean enabled) {
    properties.put("ENABLE_AUTHORIZATION", new Boolean(enabled));
  }

  /**
   * @return TRUE if authorization is enabled
   * @see NdRmaSessionPropertiesConstants#ENABLE_AUTHORIZATION
   *
   */
  public boolean isAuthorizationEnabled() {
    Object tmp = properties.get("ENABLE_AUTHORIZATION");
    // An absent key counts as false, so authorization stays off unless it has been turned on
    // explicitly.
    return (tmp != null) ? ((Boolean) tmp).booleanValue() : false;
  }

  /**
   * @see NdRmaSessionPropertiesConstants#COMPILE_COMMAND
   */
  public void setCompileCommand(boolean value) {
    properties.put("COMPILE_COMMAND", new Boolean(value));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#COMPILE_COMMAND
   */
  public boolean hasCompileCommand() {
    // True after a reset.
    return ((Boolean) properties.get("COMPILE_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#AUTHORIZATION_MANAGER_CLASS
   */
  public void setAuthorizationManagerClass(String className) {
    properties.put("AUTHORIZATION_MANAGER_CLASS", className);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#AUTHORIZATION_MANAGER_CLASS
   */
  public String getAuthorizationManagerClass() {
    // After a reset this holds the class name from defaultAuthorizationManagerClass.
    return ((String) properties.get("AUTHORIZATION_MANAGER_CLASS"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#STORE_PASSWORD
   *
   * @param storePassword
   *          store password or not ?
   */
  public void setStorePassword(boolean storePassword) {
    properties.put("STORE_PASSWORD", new Boolean(storePassword));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#STORE_PASSWORD
   *
   * @return store password or not ?
   */
  public boolean shouldStorePassword() {
    // False after a reset.
    return ((Boolean) properties.get("STORE_PASSWORD")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ENABLE_CURRENT_IDE_USER_AS_ADMIN
   *
   * @param currentIDEUserAsAdmin
   *          use current IDE user as admin or not ?
   */
  public void setCurrentIDEUserAsAdmin(boolean currentIDEUserAsAdmin) {
    properties.put("ENABLE_CURRENT_IDE_USER_AS_ADMIN", new Boolean(currentIDEUserAsAdmin));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#ENABLE_CURRENT_IDE_USER_AS_ADMIN
   *
   * @return use current IDE user as admin or not ?
   */
  public boolean isCurrentIDEUserAsAdmin() {
    // False after a reset.
    return ((Boolean) properties.get("ENABLE_CURRENT_IDE_USER_AS_ADMIN")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CURRENT_IDE_USER_INFO
   *
   * @param userInfo
   *          user information
   */
  public void setCurrentIDEUserInfo(String userInfo) {
    properties.put("CURRENT_IDE_USER_INFO", userInfo);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CURRENT_IDE_USER_INFO
   *
   * @return user information
   */
  public String getCurrentIDEUserInfo() {
    // Returns "" after a reset.
    return ((String) properties.get("CURRENT_IDE_USER_INFO"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DEC_TABLE_FILTER_IS_CASE_SENSITIVE
   */
  public void setDecTableFilterCaseSensitive(boolean stateValue) {
    properties.put("DEC_TABLE_FILTER_IS_CASE_SENSITIVE", new Boolean(stateValue));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#DEC_TABLE_FILTER_IS_CASE_SENSITIVE
   */
  public boolean isDecTableFilterCaseSensitive() {
    // DEC_TABLE_FILTER_IS_CASE_SENSITIVE has no default, so setDecTableFilterCaseSensitive must
    // run before this, or unboxing throws NullPointerException.
    return ((Boolean) properties.get("DEC_TABLE_FILTER_IS_CASE_SENSITIVE")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION
   */
  public void setProductionTargetWSConnection(String connetion) {
    // The connection string is stored unchanged. A null argument throws NullPointerException from
    // Hashtable.put.
    properties.put("PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION", connetion);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION
   */
  public String getProductionTargetWSConnection() {
    return ((String) properties.get("PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_FOLDER
   */

  public void setProductionPublishTargetFolder(String targetFolderPath) {
    properties.put("PUBLISH_PRODUCTION_TARGET_FOLDER", targetFolderPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_FOLDER
   */
  public String getProductionPublishTargetFolder() {
    // null until the setter has run; none of the production publish keys is written by
    // resetProperties.
    return ((String) properties.get("PUBLISH_PRODUCTION_TARGET_FOLDER"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_PROJECT_NAME
   */

  public void setProductionPublishProjectName(String projectPath) {
    properties.put("PUBLISH_PRODUCTION_PROJECT_NAME", projectPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_PROJECT_NAME
   */
  public String getProductionPublishProjectName() {
    // null until setProductionPublishProjectName has stored a value.
    return ((String) properties.get("PUBLISH_PRODUCTION_PROJECT_NAME"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_FILTER
   */
  public void setProductionPublishFilter(String filterPath) {
    properties.put("PUBLISH_PRODUCTION_FILTER", filterPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_FILTER
   */
  public String getProductionPublishFilter() {
    return ((String) properties.get("PUBLISH_PRODUCTION_FILTER"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#EXTERNAL_AUTHENTICATION_ENABLED
   */
  public void setEnableExternalAuthentication(boolean enabled) {
    properties.put("EXTERNAL_AUTHENTICATION_ENABLED", new Boolean(enabled));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#EXTERNAL_AUTHENTICATION_ENABLED
   */
  public boolean isExternalAuthenticationEnabled() {
    Object tmp = properties.get("EXTERNAL_AUTHENTICATION_ENABLED");
    // An absent key counts as false; resetProperties never writes EXTERNAL_AUTHENTICATION_ENABLED.
    return (tmp != null) ? ((Boolean) tmp).booleanValue() : false;
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_PUBLICATION_TYPE
   */
  public void setProductionPublicationType(String publicationType) {
    properties.put("PUBLISH_PRODUCTION_PUBLICATION_TYPE", publicationType);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_PUBLICATION_TYPE
   */
  public String getProductionPublicationType() {
    // null until setProductionPublicationType has run.
    return ((String) properties.get("PUBLISH_PRODUCTION_PUBLICATION_TYPE"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_ACTIVE_CONFIG
   */
  public void setProductionPublishActiveConfigEnabled(boolean enabled) {
    properties.put("PUBLISH_PRODUCTION_ACTIVE_CONFIG", new Boolean(enabled));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_ACTIVE_CONFIG
   */
  public boolean isProductionPublishActiveConfigEnabled() {
    // PUBLISH_PRODUCTION_ACTIVE_CONFIG has no default, so the setter must run first, otherwise
    // unboxing throws NullPointerException.
    return ((Boolean) properties.get("PUBLISH_PRODUCTION_ACTIVE_CONFIG")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS
   */
  public void setProductionTargetWSConnectionDetails(String connetionDetails) {
    properties.put("PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS", connetionDetails);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS
   */
  public String getProductionTargetWSConnectionDetails() {
    return ((String) properties.get("PUBLISH_PRODUCTION_TARGET_WORKSPACE_CONNECTION_DETAILS"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION
   */
  public void setUatTargetWSConnection(String connetion) {
    properties.put("PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION", connetion);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION
   */
  public String getUatTargetWSConnection() {
    // The testing publish strings mirror the production ones under PUBLISH_TESTING_ keys, and are
    // likewise null until set.
    return ((String) properties.get("PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_FOLDER
   */
  public void setUatPublishTargetFolder(String targetFolderPath) {
    properties.put("PUBLISH_TESTING_TARGET_FOLDER", targetFolderPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_FOLDER
   */
  public String getUatPublishTargetFolder() {
    return ((String) properties.get("PUBLISH_TESTING_TARGET_FOLDER"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_PROJECT_NAME
   */
  public void setUatPublishProjectName(String projectPath) {
    properties.put("PUBLISH_TESTING_PROJECT_NAME", projectPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_PROJECT_NAME
   */
  public String getUatPublishProjectName() {
    return ((String) properties.get("PUBLISH_TESTING_PROJECT_NAME"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_FILTER
   */
  public void setUatPublishFilter(String filterPath) {
    properties.put("PUBLISH_TESTING_FILTER", filterPath);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_FILTER
   */
  public String getUatPublishFilter() {
    // null until setUatPublishFilter has run.
    return ((String) properties.get("PUBLISH_TESTING_FILTER"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_ACTIVE_CONFIG
   *
   * @param enabled
   *          enabled state
   */
  public void setUatPublishActiveConfigEnabled(boolean enabled) {
    properties.put("PUBLISH_TESTING_ACTIVE_CONFIG", new Boolean(enabled));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_ACTIVE_CONFIG
   *
   * @return enabled state
   */
  public boolean isUatPublishActiveConfigEnabled() {
    // PUBLISH_TESTING_ACTIVE_CONFIG has no default; call setUatPublishActiveConfigEnabled first,
    // or this throws NullPointerException.
    return ((Boolean) properties.get("PUBLISH_TESTING_ACTIVE_CONFIG")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS
   */
  public void setUatTargetWSConnectionDetails(String connetionDetails) {
    properties.put("PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS", connetionDetails);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS
   */
  public String getUatTargetWSConnectionDetails() {
    return ((String) properties.get("PUBLISH_TESTING_TARGET_WORKSPACE_CONNECTION_DETAILS"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_PUBLICATION_TYPE
   */
  public void setUatPublicationType(String publicationType) {
    properties.put("PUBLISH_TESTING_PUBLICATION_TYPE", publicationType);
  }

  /**
   * @see NdRmaSessionPropertiesConstants#PUBLISH_TESTING_PUBLICATION_TYPE
   */
  public String getUatPublicationType() {
    // null until setUatPublicationType has run.
    return ((String) properties.get("PUBLISH_TESTING_PUBLICATION_TYPE"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CREATE_PROJECT_COMMAND
   */
  public void setCreateProjectCommand(boolean enabled) {
    properties.put("CREATE_PROJECT_COMMAND", new Boolean(enabled));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CREATE_PROJECT_COMMAND
   */
  public boolean hasCreateProjectCommand() {
    // False after a reset.
    return ((Boolean) properties.get("CREATE_PROJECT_COMMAND")).booleanValue();
  }

  /**
   * @see NdRmaSessionPropertiesConstants#MAX_ALLOWED_RECENTLY_VISITED_ENTRIES
   */
  public Integer getMaxAllowedRecentlyVisitedEntries(){
    // Returns the boxed Integer; null until setMaxAllowedRecentlyVisitedEntries has stored a
    // value.
    return ((Integer) properties.get("MAX_ALLOWED_RECENTLY_VISITED_ENTRIES"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#MAX_ALLOWED_TASK_ENTRIES
   * @param maxAllowedTaskEntries
   */
  public void setMaxAllowedTaskEntries(int maxAllowedTaskEntries){
    properties.put("MAX_ALLOWED_TASK_ENTRIES", new Integer(maxAllowedTaskEntries));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#MAX_ALLOWED_TASK_ENTRIES
   */
  public Integer getMaxAllowedTaskEntries(){
    // Returns the boxed Integer; null until setMaxAllowedTaskEntries has stored a value.
    return((Integer) properties.get("MAX_ALLOWED_TASK_ENTRIES"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#MAX_ALLOWED_RECENTLY_VISITED_ENTRIES
   * @param maxAllowedEntries
   */
  public void setMaxAllowedRecentlyVisitedEntries(int maxAllowedEntries){
    properties.put("MAX_ALLOWED_RECENTLY_VISITED_ENTRIES", new Integer(maxAllowedEntries));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CONFIGURED_RMA_PROJECT_LIST
   */
  public List getConfiguredRMAProjectList(){
       // null until setConfiguredRMAProjectList has run.
       return ((List) properties.get("CONFIGURED_RMA_PROJECT_LIST"));
  }

  /**
   * @see NdRmaSessionPropertiesConstants#CONFIGURED_RMA_PROJECT_LIST
   * @param RMAProjects
   */
  public void setConfiguredRMAProjectList(List RMAProjects){
    // The List is stored by reference, so a clone of this object shares the same List instance.
    properties.put("CONFIGURED_RMA_PROJECT_LIST",RMAProjects);
  }

}
