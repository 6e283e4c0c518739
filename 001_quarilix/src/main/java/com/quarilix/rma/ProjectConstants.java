package com.quarilix.rma;

/**
 * Contains package-wide constants.
 */
public interface ProjectConstants {
    /* -- Constants -- */

    public static final String appDirProperty = "nd.app_dir"; // Property for the root application dir.
    /**
     * The path constants below use this separator.
     */
    public static final String pathSeparator = "/"; // Character separating path elements.

    public static final String createWorkspaceKey = "createWorkspace";
    public static final String useOriginalConnectionArgsKey = "useOriginalConnectionArgs";
    public static final String newWorkspaceNameKey = "newWorkspaceName";

    /**
     * Has a leading dot and is meant to be appended to a name.
     */
    public static final String connectionSuffix = ".connection";
    public static final String defaultValue = "default";

    /**
     * New vocabulary category keys
     */
    public static final String verificationCategory = "Verification";
    public static final String comparisonCategory = "Comparison";
    public static final String logicCategory = "Logic";

    /**
     * New vocabulary translation strings.
     */
    public static final String trueString = Boolean.TRUE.toString();
    public static final String falseString = Boolean.FALSE.toString();

    /**
     * Keys for Project information.
     */
    public static final String categoryKey = "category";
    public static final String descriptionKey = "description";
    public static final String displayNameKey = "displayName";
    public static final String isBOMRequiredKey = "isBOMRequired";
    public static final String projectFolderPathKey = "projectFolderPath"; // The folder path (relative to project location).
    public static final String configurationPageKey = "configurationPage"; // The configuration page file (relative to project folder path)

    /**
     * Special locations
     */
    public static final String businessUserProjectsPath = "/Business User Projects";
    /**
     * An absolute path whose first component is "system", the area that
     * RepositoryVersioningOperations leaves out when it collects items.
     */
    public static final String projectTemplatesPath = "/system/Business Terms Support Library Folder/Project Templates";
}
