package com.quarilix.rma;

/**
 * Interface with constants used for accessing properties.
 */
public interface NdRMAOptionNames {
	/**
	 * Tag prefix that must be used by property framework.
	 */
	String IWAG_TAG_PREFIX = "IWAG";

	/**
	 * Property name prefix.
	 */
	String IWAG_PROPERTY_PREFIX = "iwag";

	/**
	 * Attribute Type constant. Identifies the <code>default</code> type.
	 */
	String ATTB_SET_DEFAULT = "default";

	/**
	 * Attribute Type constant. Identifies the <code>frames</code> type.
	 */
	String ATTB_SET_FRAMES = "frames";

	/**
	 * Attribute Type constant. Identifies the <code>commands</code> type.
	 */
	String ATTB_SET_COMMANDS = "commands";

	/**
	 * Attribute Type constant. Identifies the <code>errors</code> type.
	 */
	String ATTB_SET_ERRORS = "errors";

	/**
	 * Attribute Type constant. Identifies the <code>tableHeaders</code> type.
	 */
	String ATTB_SET_TABLEHEADERS = "tableHeaders";

	/**
	 * Attribute Type constant. Identifies the <code>tableCells</code> type.
	 */
	String ATTB_SET_TABLECELLS = "tableCells";
	
	/**
	 * Attribute Type constant. Identifies the <code>unitTestTableHeaders</code> type.
	 */
	String ATTB_SET_UNIT_TEST_TABLEHEADERS = "unitTestTableHeaders";

	/**
	 * Attribute Type constant. Identifies the <code>unitTestTableCells</code> type.
	 */
	String ATTB_SET_UNIT_TEST_TABLECELLS = "unitTestTableCells";
	
	/**
	 * List with attribute types.
	 */
	String[] ATTB_SETS = {ATTB_SET_DEFAULT, ATTB_SET_FRAMES, ATTB_SET_COMMANDS, ATTB_SET_TABLEHEADERS, ATTB_SET_TABLECELLS,ATTB_SET_UNIT_TEST_TABLEHEADERS, ATTB_SET_UNIT_TEST_TABLECELLS, ATTB_SET_ERRORS};

	/**
	 * Attribute name constant. Identifies the <code>textFont</code> attribute.
	 */
	String ATTB_TEXTFONT = "textFont";

	/**
	 * Attribute name constant. Identifies the <code>textSize</code> attribute.
	 */
	String ATTB_TEXTSIZE = "textSize";

	/**
	 * Attribute name constant. Identifies the <code>textColor</code> attribute.
	 */
	String ATTB_TEXTCOLOR = "textColor";

	/**
	 * Attribute name constant. Identifies the <code>textBold</code> attribute.
	 */
	String ATTB_TEXTBOLD = "textBold";

	/**
	 * Attribute name constant. Identifies the <code>textItalic</code> attribute.
	 */
	String ATTB_TEXTITALIC = "textItalic";

	/**
	 * Attribute name constant. Identifies the <code>bgColor</code> attribute.
	 */
	String ATTB_BGCOLOR = "bgColor";

	/**
	 * Attribute name constant. Identifies the <code>bgImage</code> attribute.
	 */
	String ATTB_BGIMAGE = "bgImage";
	
	/**
	 * <code>default.textFont</code> property.
	 */
	String PROPERTY_DEFAULT_TEXTFONT = ATTB_SET_DEFAULT + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>default.textSize</code> property.
	 */
	String PROPERTY_DEFAULT_TEXTSIZE = ATTB_SET_DEFAULT + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>default.textColor</code> property.
	 */
	String PROPERTY_DEFAULT_TEXTCOLOR = ATTB_SET_DEFAULT + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>default.textBold</code> property.
	 */
	String PROPERTY_DEFAULT_TEXTBOLD = ATTB_SET_DEFAULT + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>default.textItalic</code> property.
	 */
	String PROPERTY_DEFAULT_TEXTITALIC = ATTB_SET_DEFAULT + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>default.bgColor</code> property.
	 */
	String PROPERTY_DEFAULT_BGCOLOR = ATTB_SET_DEFAULT + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>default.bgImage</code> property.
	 */
	String PROPERTY_DEFAULT_BGIMAGE = ATTB_SET_DEFAULT + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>default.linkColor</code> property.
	 */
	String PROPERTY_DEFAULT_LINKCOLOR = ATTB_SET_DEFAULT + ".linkColor";
	
	/**
	 * <code>default.alinkColor</code> property.
	 */
	String PROPERTY_DEFAULT_ALINKCOLOR = ATTB_SET_DEFAULT + ".alinkColor";
	
	/**
	 * <code>default.vlinkColor</code> property.
	 */
	String PROPERTY_DEFAULT_VLINKCOLOR = ATTB_SET_DEFAULT + ".vlinkColor";
	
	/**
	 * <code>frames.textFont</code> property.
	 */
	String PROPERTY_FRAMES_TEXTFONT = ATTB_SET_FRAMES + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>frames.textSize</code> property.
	 */
	String PROPERTY_FRAMES_TEXTSIZE = ATTB_SET_FRAMES + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>frames.textColor</code> property.
	 */
	String PROPERTY_FRAMES_TEXTCOLOR = ATTB_SET_FRAMES + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>frames.textBold</code> property.
	 */
	String PROPERTY_FRAMES_TEXTBOLD = ATTB_SET_FRAMES + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>frames.textItalic</code> property.
	 */
	String PROPERTY_FRAMES_TEXTITALIC = ATTB_SET_FRAMES + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>frames.bgColor</code> property.
	 */
	String PROPERTY_FRAMES_BGCOLOR = ATTB_SET_FRAMES + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>frames.bgImage</code> property.
	 */
	String PROPERTY_FRAMES_BGIMAGE = ATTB_SET_FRAMES + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>commands.textFont</code> property.
	 */
	String PROPERTY_COMMANDS_TEXTFONT = ATTB_SET_COMMANDS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>commands.textSize</code> property.
	 */
	String PROPERTY_COMMANDS_TEXTSIZE = ATTB_SET_COMMANDS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>commands.textColor</code> property.
	 */
	String PROPERTY_COMMANDS_TEXTCOLOR = ATTB_SET_COMMANDS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>commands.textBold</code> property.
	 */
	String PROPERTY_COMMANDS_TEXTBOLD = ATTB_SET_COMMANDS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>commands.textItalic</code> property.
	 */
	String PROPERTY_COMMANDS_TEXTITALIC = ATTB_SET_COMMANDS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>commands.bgColor</code> property.
	 */
	String PROPERTY_COMMANDS_BGCOLOR = ATTB_SET_COMMANDS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>commands.bgImage</code> property.
	 */
	String PROPERTY_COMMANDS_BGIMAGE = ATTB_SET_COMMANDS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>tableHeaders.textFont</code> property.
	 */
	String PROPERTY_TABLEHEADERS_TEXTFONT = ATTB_SET_TABLEHEADERS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>tableHeaders.textSize</code> property.
	 */
	String PROPERTY_TABLEHEADERS_TEXTSIZE = ATTB_SET_TABLEHEADERS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>tableHeaders.textColor</code> property.
	 */
	String PROPERTY_TABLEHEADERS_TEXTCOLOR = ATTB_SET_TABLEHEADERS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>tableHeaders.textBold</code> property.
	 */
	String PROPERTY_TABLEHEADERS_TEXTBOLD = ATTB_SET_TABLEHEADERS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>tableHeaders.textItalic</code> property.
	 */
	String PROPERTY_TABLEHEADERS_TEXTITALIC = ATTB_SET_TABLEHEADERS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>tableHeaders.bgColor</code> property.
	 */
	String PROPERTY_TABLEHEADERS_BGCOLOR = ATTB_SET_TABLEHEADERS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>tableHeaders.bgImage</code> property.
	 */
	String PROPERTY_TABLEHEADERS_BGIMAGE = ATTB_SET_TABLEHEADERS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>tableCells.textFont</code> property.
	 */
	String PROPERTY_TABLECELLS_TEXTFONT = ATTB_SET_TABLECELLS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>tableCells.textSize</code> property.
	 */
	String PROPERTY_TABLECELLS_TEXTSIZE = ATTB_SET_TABLECELLS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>tableCells.textColor</code> property.
	 */
	String PROPERTY_TABLECELLS_TEXTCOLOR = ATTB_SET_TABLECELLS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>tableCells.textBold</code> property.
	 */
	String PROPERTY_TABLECELLS_TEXTBOLD = ATTB_SET_TABLECELLS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>tableCells.textItalic</code> property.
	 */
	String PROPERTY_TABLECELLS_TEXTITALIC = ATTB_SET_TABLECELLS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>tableCells.bgColor</code> property.
	 */
	String PROPERTY_TABLECELLS_BGCOLOR = ATTB_SET_TABLECELLS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>tableCells.bgImage</code> property.
	 */
	String PROPERTY_TABLECELLS_BGIMAGE = ATTB_SET_TABLECELLS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>errors.textFont</code> property.
	 */
	String PROPERTY_ERRORS_TEXTFONT = ATTB_SET_ERRORS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>errors.textSize</code> property.
	 */
	String PROPERTY_ERRORS_TEXTSIZE = ATTB_SET_ERRORS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>errors.textColor</code> property.
	 */
	String PROPERTY_ERRORS_TEXTCOLOR = ATTB_SET_ERRORS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>errors.textBold</code> property.
	 */
	String PROPERTY_ERRORS_TEXTBOLD = ATTB_SET_ERRORS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>errors.textItalic</code> property.
	 */
	String PROPERTY_ERRORS_TEXTITALIC = ATTB_SET_ERRORS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>errors.bgColor</code> property.
	 */
	String PROPERTY_ERRORS_BGCOLOR = ATTB_SET_ERRORS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>errors.bgImage</code> property.
	 */
	String PROPERTY_ERRORS_BGIMAGE = ATTB_SET_ERRORS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>unitTestTableHeaders.textFont</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_TEXTFONT = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>unitTestTableHeaders.textSize</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_TEXTSIZE = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>unitTestTableHeaders.textColor</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_TEXTCOLOR = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>unitTestTableHeaders.textBold</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_TEXTBOLD = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>unitTestTableHeaders.textItalic</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_TEXTITALIC = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>unitTestTableHeaders.bgColor</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_BGCOLOR = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>unitTestTableHeaders.bgImage</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLEHEADERS_BGIMAGE = ATTB_SET_UNIT_TEST_TABLEHEADERS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>unitTestTableCells.textFont</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_TEXTFONT = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_TEXTFONT;
	
	/**
	 * <code>unitTestTableCells.textSize</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_TEXTSIZE = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_TEXTSIZE;
	
	/**
	 * <code>unitTestTableCells.textColor</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_TEXTCOLOR = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_TEXTCOLOR;
	
	/**
	 * <code>unitTestTableCells.textBold</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_TEXTBOLD = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_TEXTBOLD;
	
	/**
	 * <code>unitTestTableCells.textItalic</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_TEXTITALIC = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_TEXTITALIC;
	
	/**
	 * <code>unitTestTableCells.bgColor</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_BGCOLOR = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_BGCOLOR;
	
	/**
	 * <code>unitTestTableCells.bgImage</code> property.
	 */
	String PROPERTY_UNIT_TEST_TABLECELLS_BGIMAGE = ATTB_SET_UNIT_TEST_TABLECELLS + "." + ATTB_BGIMAGE;
	
	/**
	 * <code>TOC.width</code> property.
	 */
	String PROPERTY_TOC_WIDTH = "TOC.width";
	
	/**
	 * <code>TOC.showPoweredBy</code> property.
	 */
	String PROPERTY_TOC_SHOWPOWEREDBY = "TOC.showPoweredBy";
	
	/**
	 * <code>TOC.expansionLevels</code> property.
	 */
	String PROPERTY_TOC_EXPANSION_LEVELS = "TOC.expansionLevels";
	
	/**
	 * <code>expandOneLevel</code> value.
	 */
	String EXPANSION_LEVEL_ONE = "expandOneLevel";
	
	/**
	 * <code>expandTwoLevels</code> value.
	 */
	String EXPANSION_LEVEL_TWO = "expandTwoLevels";
	
	/**
	 * <code>expandThreeLevels</code> value.
	 */
	String EXPANSION_LEVEL_THREE = "expandThreeLevels";
	
	/**
	 * <code>expandAllLevels</code> value.
	 */
	String EXPANSION_LEVEL_ALL = "expandAllLevels";
	
	//include/deploy navigation commands property names
	String PROPERTY_GENERATE_TOC = "generateTOC";
	/**
	 * Interface fields are implicitly public static final, and these are compile-time constants,
	 * so classes using them keep their own copy of the string. Changing a value means recompiling
	 * every user. Each value is the exact key text stored in the properties, so renaming a
	 * constant is harmless but editing its string changes which key is read or written.
	 */
	String PROPERTY_GENERATE_BANNER = "generateBanner";
	/**
	 * Every key in this group starts with "generate" followed by the command it controls.
	 */
	String PROPERTY_GENERATE_DEPLOY = "generateDeploy";
	String PROPERTY_GENERATE_HELP = "generateHelp";
	String PROPERTY_GENERATE_SAVE = "generateSave";
	String PROPERTY_GENERATE_SAVEAS = "generateSaveAs";
	String PROPERTY_GENERATE_SIGNIN = "generateSignIn";
	String PROPERTY_GENERATE_SIGNOUT = "generateSignOut";
	String PROPERTY_GENERATE_SORTING = "generateSorting";
	String PROPERTY_GENERATE_NEWFILE = "generateNewFile";
	String PROPERTY_GENERATE_DELETEFILE = "generateDeleteFile";
	String PROPERTY_GENERATE_UPDATE_WORKSPACE = "generateUpdateWorkspace";
	/**
	 * One key covers both check-in and check-out.
	 */
	String PROPERTY_GENERATE_CHECKIN_CHECKOUT = "generateCheckinCheckout";
	String PROPERTY_GENERATE_STYLESHEET = "generateStylesheet";
	String PROPERTY_GENERATE_APP_SERVER = "generateAppServer";
	String PROPERTY_GENERATE_MOVE_UPDOWN = "generateMoveUpDown";
	String PROPERTY_GENERATE_NEWFILTER = "generateNewFilter";
	/**
	 * The key text spells "HTTP" in capitals.
	 */
	String PROPERTY_GENERATE_OVERRIDE_HTTP_CONFIG = "generateOverrideHTTPConfig";
	String PROPERTY_GENERATE_COMPILE_COMMAND = "generateCompileCommand";
	String PROPERTY_GENERATE_CREATE_PROJECT_COMMAND = "generateCreateProjectCommand";
	/**
	 * The key text is "generateSmartFormsEditor", with an "s" the constant name lacks; match the
	 * string exactly, not the constant name.
	 */
	String PROPERTY_GENERATE_SMARTFORM_EDITOR = "generateSmartFormsEditor";

	//form properties
	String PROPERTY_SELECTED_INSTANCE_OF_TEMPLATE = "selectedInstanceOfTemplate";

	/**
	 * When selected, toogles showing the "_template.htm" files in the TOC and in the form drop-down choice lists.
	 * The property is set to <code>true</code> by default.
	 */
	String PROPERTY_FILELIST_SHOW_TEMPLATE_FILES = "fileList.showTemplateFiles";
	
	/**
	 * When selected, toogles showing the all instantiation HTML files in the TOC and in the form drop-down choice lists.
	 * If set to <code>false</code>, only the TLP entry is displayed.
	 * The property is set to <code>true</code> by default.
	 */
	String PROPERTY_FILELIST_SHOW_ALL_INSTANCE_FILES = "fileList.showAllInstanceFiles";
		
	// other
	String PROPERTY_COMPANY_LOGO = "companyLogo";
	/**
	 * These keys are not grouped under a prefix, unlike the attribute keys above, which take the
	 * form "set.attribute".
	 */
	String PROPERTY_SELECT_SIZE = "selectSize";
	String PROPERTY_HEADER_HEIGHT = "headerHeight";
	String PROPERTY_APPLICATION_TITLE = "applicationTitle";
	/**
	 * The output directory key is separate from the workspaces directory key below.
	 */
	String PROPERTY_OUTPUT_DIR = "outputDir";
	String PROPERTY_APPLICATION_PATH = "applicationPath";
	String PROPERTY_WORKSPACES_DIR = "workspacesDir";
	/**
	 * The key holds a flag, not a path.
	 */
	String PROPERTY_USE_ABSOLUTE_PATH = "useAbsolutePath";
	
	/**
	 * The key text is the full phrase, not an abbreviation.
	 */
	String PROPERTY_CONNECT_TO_CURRENT_WORKSPACE_FOR_CURRENT_USER = "connectToCurrentWorkspaceForCurrentUser";
	String PROPERTY_UNIT_TEST = "unitTest";
	
	/**
	 * The key text writes "SubProject" with a capital P, while the constant name writes SUBPROJECT
	 * as one word.
	 */
	String PROPERTY_EDIT_EACH_SUBPROJECT_SEPARATELY = "editEachSubProjectSeparately";
	String PROPERTY_ENABLE_MULTI_PROJECT = "enableMultiProject";
	
	/**
	 * The key text keeps "RMA" in capitals.
	 */
	String PROPERTY_USE_EXISTING_RMA = "useExistingRMA";
	
	/**
	 * IIS virtual directory URL.
	 */
	String PROPERTY_IIS_VIRTUAL_DIR = "iisVirtualDirectory";
	
	// resources
	String RESOURCE_NAME = "resource.Name";
	/**
	 * The resource keys share the "resource." prefix, and the part after the dot starts with a
	 * capital letter, except in "showResources".
	 */
	String RESOURCE_URL = "resource.Url";
	String RESOURCE_OPENING_MODE = "resource.OpeningMode";
	/**
	 * The constant name starts with PROPERTY_, unlike the other resource keys, but its key text
	 * still uses the "resource." prefix.
	 */
	String PROPERTY_SHOW_RESOURCES = "resource.showResources";
	/**
	 * This key sits among the resource keys but has no "resource." prefix.
	 */
	String PROPERTY_FILE_STORAGE_LOCATION = "fileStorageLocation";
	
	// security
	String PROPERTY_AUTHORIZATION_MANAGER = "authorizationManager";
	/**
	 * The key text keeps "LCM" in capitals.
	 */
	String PROPERTY_ENABLE_LCM = "enableLCM";
	/**
	 * The key text differs from the constant name: it ends in "AsAdmin", not "Admin".
	 */
	String PROPERTY_ENABLE_CURRENT_USER_ADMIN = "enableCurrentUserAsAdmin";
	String PROPERTY_CURRENT_IDE_USER = "currentIDEUser";
	String PROPERTY_ENABLE_AUTHORIZATION = "enableAuthorization";
	/**
	 * This constant holds only the key name "storePassword", not any password value.
	 */
	String PROPERTY_STORE_PWD = "storePassword";
	String PROPERTY_DB_PORT = "dbPort";
	/**
	 * The key text is written out in full, as in the constant name.
	 */
	String PROPERTY_EXTERNAL_AUTHENTICATION_ENABLED = "externalAuthenticationEnabled";

	// publish to production environment properties	
	String PROPERTY_PRODUCTION_PUBLISH_TARGET_WORKSPACE_CONNECTION = "productionTargetWSConnection";
	/**
	 * Production keys all start with "production". The details key begins with the full text of
	 * the connection key, so a prefix match on the connection key also matches the details key.
	 */
	String PROPERTY_PRODUCTION_PUBLISH_TARGET_WORKSPACE_CONNECTION_DETAILS = "productionTargetWSConnectionDetails";
	/**
	 * The testing group below has one key for each key here, with the same suffix; keep the two
	 * groups in step when adding a key.
	 */
	String PROPERTY_PRODUCTION_PUBLISH_PUBLICATION_TYPE = "productionPublicationType";
	String PROPERTY_PRODUCTION_PUBLISH_TARGET_FOLDER = "productionTargetFolder";
	String PROPERTY_PRODUCTION_PUBLISH_PROJECT_NAME = "productionPublishedProjectName";
	String PROPERTY_PRODUCTION_PUBLISH_FILTER = "productionFilter";
	/**
	 * The key text drops "Publish" from the constant name.
	 */
	String PROPERTY_PRODUCTION_PUBLISH_ACTIVE_CONFIG = "productionActiveConfig";

	// publish to testing/staging environment properties	
	String PROPERTY_TESTING_PUBLISH_TARGET_WORKSPACE_CONNECTION = "uatTargetWSConnection";
	/**
	 * Testing keys use the prefix "uat", not "testing" as the constant names suggest. The details
	 * key begins with the full text of the connection key.
	 */
	String PROPERTY_TESTING_PUBLISH_TARGET_WORKSPACE_CONNECTION_DETAILS = "uatTargetWSConnectionDetails";
	String PROPERTY_TESTING_PUBLISH_PUBLICATION_TYPE = "uatPublicationType";
	String PROPERTY_TESTING_PUBLISH_TARGET_FOLDER = "uatTargetFolder";
	String PROPERTY_TESTING_PUBLISH_PROJECT_NAME = "uatPublishedProjectName";
	String PROPERTY_TESTING_PUBLISH_FILTER = "uatFilter";
	/**
	 * Counterpart of the production "ActiveConfig" key.
	 */
	String PROPERTY_TESTING_PUBLISH_ACTIVE_CONFIG = "uatActiveConfig";

	/**
	 * The key text is the same phrase as the constant name.
	 */
	String PROPERTY_NATIVE_DEBUG_ENABLED = "nativeDebugEnabled";
	
	/**
	 * The constant name has no PROPERTY_ prefix, but it is used the same way as the other keys.
	 */
	String EXCLUDED_PATHS = "excludedPaths";
}
