package com.quarilix.rma;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

//
// Interface: NdRmaSessionProperties
//
public interface NdRmaSessionProperties extends NdRmaSessionPropertiesConstants
{  
   /**
    * Reset all properties associated with the session.
    */
   public void resetProperties();
   
   /**
    * Sets this session as initialized.
    */
   public void setInitialized();
   
   /**
    * Returns true if this session has been initialized.
    * @return true if this session has been initialized
    */
   public boolean isInitialized();
   
   /**
    * Returns the native servlet session id associated with this session.
    * @return The native servlet session id associated with this session
    */
   public String getNativeSessionId();

   /**
    * Sets the native servlet session id for this session.
    * @param sessionId The native servlet session id
    */
   public void setNativeSessionId(String sessionId);

   /**
    * Returns the user locale for the session.
    * @return The user locale for the session
    */
   public Locale getUserLocale();
   
   /**
    * Sets the user locale for the session.
    * @param locale The user locale
    */
   public void setUserLocale(Locale locale);
   
   /**
    * Returns the user time zone for the session.
    * @return The user time zone for the session
    */
   public TimeZone getUserTimeZone();
   
   /**
    * Sets the user time zone for the session.
    * @param timeZone The user time zone
    */
   public void setUserTimeZone(TimeZone timeZone);
   
   /**
    * Sets the application type for this session.
    * @param type The application type
    */
   public void setApplicationType(String type);
   
   /**
    * Gets the application type for this session.
    * @return The application type
    */
   public String getApplicationType();
   
   /**
    * Returns true if the URL needs to be overwritten.
    * @return true if the URL needs to be overwritten
    */
   public boolean isUrlOverwriteRequired();

   /**
    * Sets the internal flag indicating that the URL should be overwritten.
    * @param isUrlOverwriteRequired true if the URL needs to be overwritten
    */
   public void setUrlOverwriteRequired(boolean isUrlOverwriteRequired);

   /**
    * Gets the application context name for this session.
    * @return The application context name for this session
    */
   public String getApplicationContextName();
   
   /**
    * Sets the application context name for this session.
    * @param newApplicationContextName The application context name
    */
   public void setApplicationContextName(String newApplicationContextName);

   /**
    * Gets the applet object class id for this session.
    * @return The applet object class id
    */
   public String getAppletObjectClassId();
   
   /**
    * Sets the applet object class id for this session.
    * @param newAppletObjectClassId The applet object class id
    */
   public void setAppletObjectClassId(String newAppletObjectClassId);

   /**
    * Gets the applet object code base for this session.
    * @return The applet object code base
    */
   public String getAppletObjectCodebase();
   
   /**
    * Sets the applet object code base for this session.
    * @param newAppletObjectCodebase The applet object code base
    */
   public void setAppletObjectCodebase(String newAppletObjectCodebase);

   /**
    * Gets the applet object type for this session.
    * @return The applet object type
    */
   public String getAppletObjectType();
   
   /**
    * Sets the applet object type for this session.
    * @param newAppletObjectType The applet object type
    */
   public void setAppletObjectType(String newAppletObjectType);

   /**
    * Gets the applet character set for this session.
    * @return The applet character set
    */
   public String getAppletCharacterSet();
   
   /**
    * Sets the applet character set for this session.
    * @param newAppletCharacterSet The applet character set
    */
   public void setAppletCharacterSet(String newAppletCharacterSet);

   /**
    * Gets the applet property names for this session.
    * @return The applet property names
    */
   public String getAppletPropertyNames();
   
   /**
    * Sets the applet property names for this session.
    * @param newAppletPropertyNames The applet property names
    */
   public void setAppletPropertyNames(String newAppletPropertyNames);

   /**
    * Sets the vector of RMA entry paths to be excluded explicitly
    * from all RMA trees within this session.  Entries may be directories,
    * templates or instances and may include directories wildcard entry paths.
    * @param excludedEntryPaths The vector of RMA entry paths to exclude
    */
   public void setExcludedEntryPaths(java.util.Vector excludedEntryPaths);

   /**
    * Returns a reference to the vector of RMA entry paths to be excluded explicitly
    * from all RMA trees within this session.  Entries may be directories,
    * templates or instances and may include directories wildcard entry paths.
    * @return The vector of RMA entry paths to exclude
    */
   public java.util.Vector getExcludedEntryPaths();

   /**
    * Sets the application title for this session.
    * @param newAppTitle The application title
    */
   public void setApplicationTitle(String newAppTitle);
   
   /**
    * Returns the application title for this session.
    * @return The application title
    */
   public String getApplicationTitle();
   
   /**
    * Sets the page extension for this session.
    * @param newPageExt The web page extension
    */
   public void setPageExtension(String newPageExt);
   
   /**
    * Returns the page extension for this session.
    * @return The page extension
    */
   public String getPageExtension();
   
   /**
    * Sets the default path to be displayed in the query instance dialog for this session.
    * @param newQueryInstancePath The path
    */
   public void setDefaultQueryInstancePath(String newQueryInstancePath);
   
   /**
    * Gets the default path to be displayed in the query instance dialog for this session.
    * @return The path
    */
   public String getDefaultQueryInstancePath();

   /**
    * Sets whether or not to use the current workspace.
    * @param newUseCurrentWorkspace True if we should use the current workspace; false otherwise
    */
   public void setUseCurrentWorkspace(boolean newUseCurrentWorkspace);

   /**
    * Returns if we should use the current workspace.
    * @return True if we should use the current workspace; false otherwise
    */
   public boolean shouldUseCurrentWorkspace();

   /**
    * Sets whether or not we are using a private workspace.
    * @param newPrivateWorkspaceUsed True if we are using a private workspace; false otherwise
    */
   public void setPrivateWorkspaceUsed(boolean newPrivateWorkspaceUsed);

   /**
    * Returns if we are using a private workspace.
    * @return True if we are using a private workspace; false otherwise
    */
   public boolean isPrivateWorkspaceUsed();

   /**
    * Sets the property representing a username connection argument.
    * @param userName The user name
    */
   public void setUserNameConnectionArgPropertyName(String userName);
   
   /**
    * Returns the property representing a username connection argument.
    * @return The user name
    */
   public String getUserNameConnectionArgPropertyName();
   
   /**
    * Sets the property representing a password connection argument.
    * @param password The password
    */
   public void setPasswordConnectionArgPropertyName(String password);
   
   /**
    * Returns the property representing a password connection argument.
    * @return The password
    */
   public String getPasswordConnectionArgPropertyName();
   
   /**
    * Sets the application base directory.
    * @param applicationBaseDirectory The application base directory
    */
   public void setApplicationBaseDirectory(String applicationBaseDirectory);
   
   /**
    * Gets the application base directory.
    * @return The application base directory
    */
   public String getApplicationBaseDirectory();

   /**
    * Sets the location of the current project.
    * @param projectLocation The location of the current project
    */
   public void setProjectLocationAsString(String projectLocation);
   
   /**
    * Gets the location of the current project as a string.
    * @return The location of the current project
    */
   public String getProjectLocationAsString();

   /**
    * Sets the include TOC property of the session.
    * @param includeToc true if the TOC should be displayed
    */
   public void setIncludeToc(boolean includeToc);

   /**
    * Returns if the TOC should be displayed.
    * @return true if the TOC should be displayed
    */
   public boolean shouldIncludeToc();

   /**
    * Sets the table of contents width.
    * @param newTocWidth The table of contents width
    */
   public void setTocWidth(String newTocWidth);

   /**
    * Returns the table of contents width.
    * @return The table of contents width
    */
   public String getTocWidth();

   /**
    * Sets the toc expand levels.
    * @param newTocExpandLevels The toc expand levels
    */
   public void setTocExpansionLevels(String newTocExpandLevels);

   /**
    * Gets the toc expand levels.
    * @return The toc expand levels
    */
   public String getTocExpansionLevels();

   /**
    * Sets the allow table sorting property of the session.
    * @param allowTableSorting true if table sorting should be allowed
    */
   public void setAllowTableSorting(boolean allowTableSorting);

   /**
    * Returns if table sorting is allowed.
    * @return true if table sorting is allowed
    */
   public boolean shouldAllowTableSorting();

   /**
    * Sets whether rows in tables can be moved up or down
 * @param allowMoveUpDown Whether rows in tables can be moved up or down
    */
   public void setAllowMoveUpDown(boolean allowMoveUpDown);

   /**
    * Returns whether rows in tables can be moved up or down
    * @return whether rows in tables can be moved up or down
    */
   public boolean shouldAllowMoveUpDown();

   /**
    * Sets the include system directories property of the session.
    * @param includeSystemDirectories true if system directories should be included
    */
   public void setIncludeSystemDirectories(boolean includeSystemDirectories);

   /**
    * Returns if system directories should be included.
    * @return true if system directories should be included
    */
   public boolean shouldIncludeSystemDirectories();

   /**
    * Sets the show template files property of the session.
    * @param showTemplateFiles if <code>true</code>, indicates that template files should be shown
    */
   public void setShowTemplateFiles(boolean showTemplateFiles);

   /**
    * Returns if template files should be shown.
    * @return if <code>true</code>, indicates that template files should be shown
    */
   public boolean shouldShowTemplateFiles();

   /**
    * Sets the flag indicating if all instance files should be shown.
    * @param showAllInstanceFiles if <code>true</code>, indicates that all instance files should be shown
    */
   public void setShowAllInstanceFiles(boolean showAllInstanceFiles);

   /**
    * Returns if all instance files should be shown.
    * @return if <code>true</code>, indicates that all instance files should be shown
    */
   public boolean shouldShowAllInstanceFiles();

   /**
    * Sets the open in read only mode property of the session.
    * @param openInReadOnlyMode if <code>true</code>, indicates that decision instance files should be opened in read only mode
    */
   public void setOpenInReadOnlyMode(boolean openInReadOnlyMode);

   /**
    * Returns if decision instance files should be opened in read only mode.
    * @return if <code>true</code>, indicates that decision instance files should be opened in read only mode
    */
   public boolean shouldOpenInReadOnlyMode();

   /**
    * Sets the versioning commands property of the session.
    * @param versioningCommands if <code>true</code>, indicates that versioning related commands should be visible in the menu
    */
   public void setVersioningCommands(boolean versioningCommands);

   /**
    * Returns if versioning related commands should be visible in the menu.
    * @return if <code>true</code>, indicates that versioning related commands should be visible in the menu
    */
   public boolean hasVersioningCommands();

   /**
    * Sets the helpCommand boolean in the session
    * @param helpCommand If <code>true</code>, indicates that HelpCommandSpec elements should be added to all JSP Pages
    */
   public void setHelpCommand(boolean helpCommand);

   /**
    * Returns true if help commands should be added, false otherwise.
    * @return true if help commands should be added, false otherwise
    */
   public boolean hasHelpCommand();

   /**
    * Sets session-wide field about whether files should be added or not
    * @param newFileCommand (boolean)
    */
   public void setNewFileCommand(boolean newFileCommand);

   /**
    * Gets session-wide field about whether files should be added or not
    * @return The session field about whether files should be added or not
    */
   public boolean hasNewFileCommand();

   /**
    * Sets the UpdateWorkspaceCommand boolean in the session
    * @param UpdateWorkspaceCommand If true, indicates that UpdateWorkspaceCommand should be added to all JSP Pages
    */
   public void setUpdateWorkspaceCommand(boolean UpdateWorkspaceCommand);

   /**
    * Returns true if the UpdateWorkspaceCommand should be added, false otherwise.
    * @return true if the UpdateWorkspaceCommand should be added, false otherwise
    */
   public boolean hasUpdateWorkspaceCommand();
 
   /**
    * Sets session-wide field about whether Project commands should be added or not
    * @param newCreateProjectCommand (boolean)
    */
   public void setCreateProjectCommand(boolean newCreateProjectCommand);

   /**
    * Gets session-wide field about whether CreateProject related commands should be added or not
    * @return The session field about whether CreateProject related commands should be added
    */
   public boolean hasCreateProjectCommand();

   /**
    * Sets session-wide field about whether DeleteFileCommand elements should be added or not
    * @param newDeleteFileCommand (boolean)
    */
   public void setDeleteFileCommand(boolean newDeleteFileCommand);

   /**
    * Gets session-wide field about whether DeleteFileCommand related commands should be added or not
    * @return The session field about whether DeleteFileCommand related commands should be added
    */
   public boolean hasDeleteFileCommand();

   /**
    * Sets session-wide field for the SessionSignInPage.
    *
    * @param sessionSignInPage If <code>true</code>, indicates that SessionSignIn information should be
    * added to all JSP Pages
    */
   public void setSessionSignInPage(boolean sessionSignInPage);

   /**
    * Returns true if session sign commands should be added, false otherwise.
    * @return True if session sign commands should be added, false otherwise
    */
   public boolean hasSessionSignInPage();

   /**
    * Sets the SignoutCommand boolean in the session
    * @param signOutCommand If <code>true</code>, indicates that SignOutCommandElements should be added to all JSP Pages
    */
   public void setSignOutCommand(boolean signOutCommand);

   /**
    * Returns true if session signout commands should be added, false otherwise.
    * @return True if session signout commands should be added, false otherwise
    */
   public boolean hasSignOutCommand();

    /**
    * Sets the SaveCommand boolean in the session
    * @param saveCommand If <code>true</code>, indicates that SaveCommandSpec elements should be added to all JSP Pages
    */
   public void setSaveCommand(boolean saveCommand);

   /**
    * Returns true if the SaveCommand is enabled.
    * @return True if SaveCommand is enabled, false otherwise
    */
   public boolean hasSaveCommand();

   /**
    * Sets the SaveAsCommand boolean in the session
    * @param saveAsCommand If <code>true</code>, indicates that SaveAsCommandSpec elements should be added to all JSP Pages
    */
   public void setSaveAsCommand(boolean saveAsCommand);

   /**
    * Returns true if the SaveAsCommand is enabled.
    * @return True if SaveAsCommand is enabled, false otherwise
    */
   public boolean hasSaveAsCommand();

   /**
    * Sets the boolean which indicates that unit testing is allowed.
    * @param unitTestingAllowed If <code>true</code>, indicates that unit testing is allowed
    */
   public void setUnitTestingAllowed(boolean unitTestingAllowed);

   /**
    * Returns true if unit testing is allowed in the current IDE.
    * @return true if unit testing is allowed in the current IDE
    */
   public boolean isUnitTestingAllowed();

   /**
    * Sets session-wide field about whether filters should be added or not
    * @param newFilterCommand (boolean)
    */
   public void setNewFilterCommand(boolean newFilterCommand);

   /**
    * Gets session-wide field about whether filters should be added or not
    * @return The session field about whether filters should be added or not
    */
   public boolean hasNewFilterCommand();

   /**
    * Sets the CompileCommand boolean in the session
    * @param compileCommand If <code>true</code>, indicates that the compile command should be added to all JSP Pages
    */
   public void setCompileCommand(boolean compileCommand);

   /**
    * Returns true if the CompileCommand is enabled.
    * @return True if CompileCommand is enabled, false otherwise
    */
   public boolean hasCompileCommand();

   /**
    * Sets whether we are in a multiproject compilation environment.
    * @param newMultiProjectEnvironment True if we are in multiproject compilation environment; false otherwise
    */
   public void setMultiProjectEnvironment(boolean newMultiProjectEnvironment);
      
   /**
    * Returns whether we are in a multiproject compilation environment.
    * @return True if we are in multiproject compilation environment; false otherwise
    */
   public boolean isMultiProjectEnvironment();

   /**
    * Sets whether we should edit sub projects in separate edit sessions.
    * @param newEditEachSubProjectSeparately True if we should edit sub projects in separate edit sessions; false otherwise
    */
   public void setEditEachSubProjectSeparately(boolean newEditEachSubProjectSeparately);

   /**
    * Returns true iff we should edit sub projects in separate edit sessions.
    * @return True iff we should edit sub projects in separate edit sessions; false otherwise
    */
   public boolean isEditEachSubProjectSeparately();
   
   /**
    * Sets the current session login time.
    * @param loggedInSinceTimestamp The login time
    */
   public void setLoggedInSinceTimestamp(long loggedInSinceTimestamp);
   
   /**
    * Gets the current session login time.
    * @return The login time
    */
   public long getLoggedInSinceTimestamp();
   
   /**
    * Sets the named property for the session.
    * @param propertyName The name of the property
    * @param propertyObject The property object
    */ 
   public void setSessionProperty(String propertyName, Object propertyObject)
   throws NdRMAException;

   /**
    * Gets the named property for the session.
    * @param propertyName The name of the property
    * @return The property object
    */
   public Object getSessionProperty(String propertyName);

   /**
    * Removes the named property for the session.
    * @param propertyName The name of the property
    */
   public void removeSessionProperty(String propertyName);
   
   /**
    * Sets whether the Resources tab should be shown in IDE.
    * @param showResources true if the Resources tab has to be shown
    */
   public void setShowResources(boolean showResources);

   /**
    * Indicates whether the Resources tab should actually be shown in IDE.
    * @return true if the Resources tab has to be shown
    */
   public boolean shouldShowResources();

   /**
    * Overrides the default timeout before the user session is invalidated when the user doesn't sign out of the servlet (IDE), for best performance set to 0
    * @param maxInactiveTimeOutInterval The new inactive time out interval
    */
   public void setMaxInactiveTimeOutInterval(int maxInactiveTimeOutInterval);
   
   /**
    * Retrieves the default timeout before the user session is invalidated when the user doesn't sign out of the servlet (IDE), for best performance set to 0
    * @return The inactive time out interval
    */
   public Integer getMaxInactiveTimeOutInterval();
   
   /**
    * Set the flag indicating whether sessions are allowed to override http configuration
    * @param allowOverrideHttpConfiguration The flag indicating whether sessions are allowed to override http configuration
    */
   public void setAllowOverrideHttpConfiguration(boolean allowOverrideHttpConfiguration);
   
   /**
    * Retrieves the flag indicating whether sessions are allowed to override http configuration
    * @return The flag indicating whether sessions are allowed to override http configuration
    */
   public boolean isOverrideHttpConfigurationAllowed();
   
   /**
    * Retrieves the flag indicating whether sessions are allowed to validate when opening an instance
    * @return The flag indicating whether sessions are allowed to validate when opening an instance
    */
   public boolean isValidationAllowedWhenOpenInstance();
   
   /**
    * Set the flag indicating whether sessions are allowed to validate when opening an instance
    * @param allowValidationWhenOpenInstance The flag indicating whether sessions are allowed to validate when opening an instance
    */
   public void setAllowValidationWhenOpenInstance(boolean allowValidationWhenOpenInstance);
   
   /**
    * Returns the user selected file storage location when login to IDE
    * @return the user selected file storage location when login to IDE
    */
   public String getFileStorageLocation();
   
   /**
    * Sets the user selected file storage location when login to IDE
    * @param fileLocation The file location when login to IDE
    */
   public void setFileStorageLocation(String fileLocation);
   
   /**
    * Returns if Life Cycle Management enabled in this IDE session
    * @return if Life Cycle Management enabled in this IDE session
    */
   public boolean isLCMEnabled();
   
   /**
    * Enables or disabled Life Cycle Management for this IDE session
    * @param lcmEnabled If LCM enabled in this IDE session
    */
   public void setLCMEnabled(boolean lcmEnabled);
   
   /**
    * Returns if Authorization enabled in this IDE session
    * @return if Authorization enabled in this IDE session
    */
   public boolean isAuthorizationEnabled();
   
   /**
    * Enables or disabled Authorization for this IDE session
    * @param authEnabled If Authorization enabled in this IDE session
    */
   public void setAuthorizationEnabled(boolean authEnabled);
   
   /**
    * Returns if Password should be stored if connection releted
    * @return if Password should be stored if connection releted
    */
   public boolean shouldStorePassword();
   
   /**
    * Enables or disabled Password should be stored if connection releted for this IDE session
    * @param savePassword If Password should be stored if connection releted in this IDE session
    */
   public void setStorePassword(boolean savePassword);
   
   /**
    * Returns true if Current IDE user is an administrator or not
    * @return true if Current IDE user is an administrator or not
    */
   public boolean isCurrentIDEUserAsAdmin();
   
   /**
    * Set to true Current IDE user is an administrator or not
    * @param setCurrentUserAsAdmin Current IDE user is an administrator or not
    */
   public void setCurrentIDEUserAsAdmin(boolean setCurrentUserAsAdmin);
   
   /**
    * Returns Current IDE user information(user name  and group name)
    * @return Current IDE user information(user name  and group name)
    */
   public String getCurrentIDEUserInfo();
   
   /**
    * Returns the current authorization manager class name
    * @return The current authorization manager class name
    */
   public String getAuthorizationManagerClass();
   
   /**
    * Sets the authorization manager class name
    * @param authManagerClass The new authorization manager class name
    */
   public void setAuthorizationManagerClass(String authManagerClass);
   
   /**
    * Set Current IDE user information(user name  and group name)
    * @param currentUserInfo Current IDE user information
    */
   public void setCurrentIDEUserInfo(String currentUserInfo);
   
   /**
    * @return the decTableFilterCaseSensitive
    */
   public boolean isDecTableFilterCaseSensitive();

   /**
    * @param decTableFilterCaseSensitive the decTableFilterCaseSensitive to set
    */
   public void setDecTableFilterCaseSensitive(boolean decTableFilterCaseSensitive);
   
   /**
    * @return the productionTargetWSConnection
    */
   public String getProductionTargetWSConnection();

   /**
    * @param productionTargetWSConnection the productionTargetWSConnection to set
    */
   public void setProductionTargetWSConnection(String productionTargetWSConnection);
   
   /**
    * @return the productionTargetWSConnectionDetails
    */
   public String getProductionTargetWSConnectionDetails();

   /**
    * @param productionTargetWSConnectionDetails the productionTargetWSConnectionDetails to set
    */
   public void setProductionTargetWSConnectionDetails(String productionTargetWSConnectionDetails);
   
   /**
    * @return the productionPublishTargetFolder
    */
   public String getProductionPublishTargetFolder();

   /**
    * @param productionPublishTargetFolder the productionPublishTargetFolder to set
    */
   public void setProductionPublishTargetFolder(String productionPublishTargetFolder);
   
   /**
    * @return the productionPublishProjectName
    */
   public String getProductionPublishProjectName();

   /**
    * @param productionPublishProjectName the productionPublishProjectName to set
    */
   public void setProductionPublishProjectName(String productionPublishProjectName);
   
   /**
    * @return the productionPublishFilter
    */
   public String getProductionPublishFilter();

   /**
    * @param productionPublishFilter the productionPublishFilter to set
    */
   public void setProductionPublishFilter(String productionPublishFilter);
   
   /**
    * @return the productionPublicationType
    */
   public String getProductionPublicationType();

   /**
    * @param productionPublicationType the productionPublicationType to set
    */
   public void setProductionPublicationType(String productionPublicationType);
   
   /**
    * @return the productionPublishActiveConfigEnabled
    */	
   public boolean isProductionPublishActiveConfigEnabled();

   /**
    * @param productionPublishActiveConfigEnabled the productionPublishActiveConfigEnabled to set
    */
   public void setProductionPublishActiveConfigEnabled(boolean productionPublishActiveConfigEnabled);
   

   /**
    * @return the uatTargetWSConnection
    */
   public String getUatTargetWSConnection();

   /**
    * @param uatTargetWSConnection the uatTargetWSConnection to set
    */
   public void setUatTargetWSConnection(String uatTargetWSConnection);

   /**
    * @return the uatTargetWSConnectionDetails
    */
   public String getUatTargetWSConnectionDetails();

   /**
    * @param uatTargetWSConnectionDetails the uatTargetWSConnectionDetails to set
    */
   public void setUatTargetWSConnectionDetails(String uatTargetWSConnectionDetails);

   /**
    * @return the uatPublishTargetFolder
    */
   public String getUatPublishTargetFolder();

   /**
    * @param uatPublishTargetFolder the uatPublishTargetFolder to set
    */
   public void setUatPublishTargetFolder(String uatPublishTargetFolder);
   
   /**
    * @return the uatPublishProjectName
    */
   public String getUatPublishProjectName();

   /**
    * @param uatPublishProjectName the uatPublishProjectName to set
    */
   public void setUatPublishProjectName(String uatPublishProjectName);
   
   /**
    * @return the uatPublishFilter
    */
   public String getUatPublishFilter();

   /**
    * @param uatPublishFilter the uatPublishFilter to set
    */
   public void setUatPublishFilter(String uatPublishFilter);

   /**
    * @return the uatPublishActiveConfigEnabled
    */	
   public boolean isUatPublishActiveConfigEnabled();

   /**
    * @param uatPublishActiveConfigEnabled the uatPublishActiveConfigEnabled to set
    */
   public void setUatPublishActiveConfigEnabled(boolean uatPublishActiveConfigEnabled);
   
   /**
    * @return the uatPublicationType
    */
   public String getUatPublicationType();

   /**
    * @param uatPublicationType the uatPublicationType to set
    */
   public void setUatPublicationType(String uatPublicationType);
   
   /**
    * @return the external authentication enabled property
    */
   public boolean isExternalAuthenticationEnabled();

   /**
    * @param enableExternalAuthentication the enableExternalAuthentication to set
    */
   public void setEnableExternalAuthentication(boolean enableExternalAuthentication);
   
   /**
    * @return the maxAllowedRecentlyVisitedEntries
    */
   public Integer getMaxAllowedRecentlyVisitedEntries();

   /**
    * @param maxAllowedRecentlyVisitedEntries the maxAllowedRecentlyVisitedEntries to set
    */
   public void setMaxAllowedRecentlyVisitedEntries(int maxAllowedRecentlyVisitedEntries);
   
   /**
    * @return the maxAllowedTaskEntries
    */
   public Integer getMaxAllowedTaskEntries();

   /**
    * @param maxAllowedTaskEntries the maxAllowedTaskEntries to set
    */
   public void setMaxAllowedTaskEntries(int maxAllowedTaskEntries);
   
   /**
    * Returns the configured RMA project list. The list is raw, so its element type is not checked
    * at compile time and callers must cast each element.
    */
   public List getConfiguredRMAProjectList();
   
   /**
    * Replaces the configured RMA project list. Being a raw List, it accepts elements of any type
    * without a compile-time check.
    */
   public void setConfiguredRMAProjectList(List configuredRMAProjectList);
}
