/*
 * Holds the settings for one side of a diff query: a workspace connection, the project, folder and
 * item locations, a version string and an optional extractor config. It can be filled in two ways.
 * initializeForPromItem reads the locations and the workspace connection from a repository item
 * and its instantiation element. initializePromDiffQueryTargetConfig reads named child values of
 * an instantiation element, picks one version by the query's comparison target type, and returns
 * the connection it loads instead of storing it. calculateComparisonLevel then turns which
 * locations are set into a depth number.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.dynobj.xml.NdXmlConfiguration;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfigLoader;

public class NdPromDiffQueryTargetConfig extends NdXmlConfiguration {
    /**
     * A filtersXML value no longer than this (an empty one) is not parsed, and the extractor
     * config is set to null.
     */
    private static final int FILTERS_XML_LENGTH_LIMIT = 0;
    private static final long serialVersionUID = -6808642170875355871L;
    
    public static final String VERSION_LOCAL = "LocalVersion";
    public static final String VERSION_BASE = "BaseVersion";
    public static final String VERSION_LATEST = "LatestInRepositoryVersion";

    public static final String TARGET1 = "target1";
    public static final String TARGET2 = "target2";

    /**
     * The template element display names are the same strings as TARGET1 and TARGET2, so either
     * pair of constants matches the same element.
     */
    public static final String TARGET1_TEMPLATE_ELEMENT_DISPLAYNAME = TARGET1;
    public static final String TARGET2_TEMPLATE_ELEMENT_DISPLAYNAME = TARGET2;

    /**
     * FOLDER_PATH, ENTITY_PATH and PROJECT_PATH, along with the private names below, are the child
     * display names that initializePromDiffQueryTargetConfig matches exactly and case-sensitively
     * through String.equals.
     */
    public static final String FOLDER_PATH = "folderPath";
    public static final String ENTITY_PATH = "entityPath";

    public static final String PROJECT_PATH = "projectPath";
    private static final String REPOSITORY_CONNECTION
                                    = "repositoryConnection";

    private static final String IS_VERSIONED_REPOSITORY
                                    = "isVersionedRepository";     
    private static final String PROJECT_VERSION = "projectVersion";    
    private static final String FOLDER_VERSION = "folderVersion";    
    private static final String ENTITY_VERSION = "entityVersion";    
    private static final String FILTERS_XML = "filtersXML";

    /**
     * Set only by initializeForPromItem or the setter, and there only when the item's workspace
     * connection is an NdWorkspaceConnection; the element-based initializer returns its connection
     * instead of storing it here.
     */
    private NdWorkspaceConnection connection;
    private String projectLocation;
    private String folderLocation;
    private String itemLocation;
    /**
     * Chosen in initializePromDiffQueryTargetConfig from the project, folder or entity version
     * child; it stays unchanged when the repository is not marked versioned.
     */
    private String version;
    private NdRomExtractorConfig extractorConfig;

    public NdPromDiffQueryTargetConfig() {
    }

    /* Initializes this from within an Item context */
    public synchronized void initializeForPromItem(NdPromItem item,
                                      NdInstantiationElement element)
        throws NdRomException {
    	// The element's repository location takes precedence when there is one; otherwise the
    	// item's own location is used below.
    	NdPromProject project = item.getProject();

        if (element != null) {
            // The project lock is held only while the element's source info is read, and the
            // finally block releases it even when that read throws.
            project.acquireLock();
            try {
                if (element.getSourceInfo() != null) {
                    NdLocation repositoryLocation = element.getSourceInfo().getRepositoryLocation();
                    if (repositoryLocation != null) {
                       setItemLocation(repositoryLocation.toString());
                    }
                }
            } catch (NdTemplateException ignore) {
            } finally {
                project.releaseLock();
            }
        }
        // An NdTemplateException from the source info is ignored, which leaves the location to
        // this fallback. The null test also keeps an item location set by an earlier call or by
        // the setter, so a reused instance does not switch to the item's own location.
        if (getItemLocation() == null) {
            setItemLocation(item.getLocation().toString());
        }
        // Unlike the item location, the folder and project locations are overwritten from the item
        // on every call.
        setFolderLocation(item.getParentDirectory().toString());
        setProjectLocation(project.getLocation().toString());
        NdRepositoryConnection repositoryConnection = item.getWorkspace()
                .getRepositoryConnection();
        // Any other connection type leaves the connection field as it was.
        if (repositoryConnection instanceof NdWorkspaceConnection) {
            setConnection((NdWorkspaceConnection) repositoryConnection);
        }
    }

    /* Initializes this from the child values of the given instantiation element */     
    public synchronized NdRepositoryConnection initializePromDiffQueryTargetConfig(NdPromDiffQueryConfig config,                                                                                               NdInstantiationElement element)
        throws NdRepositoryException, NdRomConfigException {
        // This value is returned to the caller and is not written to the connection field. It
        // stays null when there is no repositoryConnection child or the element has no children.
        NdRepositoryConnection connection = null;
        NdInstantiationElement[] elements = element.getElements();

        // A null child array leaves every field unchanged, and the method returns null.
        if (elements != null) {
            // The versions are collected in locals and chosen only after the loop, so the children
            // can come in any order. A later child with the same display name overwrites an
            // earlier one.
            boolean isVersioned = false;
            String projectVersion = null;
            String folderVersion = null;
            String entityVersion = null;

            for (int i=0; i<elements.length; i++) {
                NdInstantiationElement element1 = elements[i];
                String displayName = element1.getDisplayName();

                if (displayName.equals(REPOSITORY_CONNECTION)) {

                    String value = ((NdValuedInstance) element1)
                                                             .getValue();
                    // The child's value is serialized connection text. The default loader for the
                    // class-loading context of the element's manager parses it.
                    connection = NdRepositoryConnectionLoader
                                 .getDefaultConnectionLoader(element
                                                     .getManager()
                                                   .getProviderContext()
                                                        .getClassLoadingContext())
                                 .load(new StringBuffer(value));
                } else if (displayName.equals(IS_VERSIONED_REPOSITORY)) {
                    // Only the exact string "true" counts, so "TRUE" leaves the repository
                    // unversioned. A later child with the same name can also reset the flag.
                    isVersioned = ((NdValuedInstance) element1)
                                                             .getValue()
                                                      .equals("true");
                } else if (displayName.equals(PROJECT_PATH)) {
                    setProjectLocation(((NdValuedInstance) element1)
                                                             .getValue());
                } else if (displayName.equals(PROJECT_VERSION)) {
                    projectVersion = ((NdValuedInstance) element1)
                                                             .getValue();
                } else if (displayName.equals(FOLDER_PATH)) {
                    setFolderLocation(
                        ((NdValuedInstance) element1).getValue());
                } else if (displayName.equals(FOLDER_VERSION)) {
                    folderVersion = ((NdValuedInstance) element1)
                                                             .getValue();
                } else if (displayName.equals(ENTITY_PATH)) {
                    setItemLocation(((NdValuedInstance) element1)
                                                             .getValue());
                } else if (displayName.equals(ENTITY_VERSION)) {
                    entityVersion = ((NdValuedInstance) element1)
                                                             .getValue();
                } else if (displayName.equals(FILTERS_XML)) {
                    NdRomExtractorConfig extractorConfig = null;
                    String value = ((NdValuedInstance) element1).getValue();
                    // An empty value still calls the setter below, so it clears any extractor
                    // config set before.
                    if (value.length() > FILTERS_XML_LENGTH_LIMIT) {
                        extractorConfig = NdRomExtractorConfigLoader
                                .getDefaultRomExtractorConfigLoader()
                                .load(new StringBuffer(value));
                    }
                    setExtractorConfig(extractorConfig);
                }
            }

            // An unversioned repository skips this block, so version keeps whatever it held
            // before.
            if (isVersioned) {
                // With no query config, the entity version is used. A config whose type is
                // ComparisonTargetTypeProjectFolders sets version to the folderVersion child, or
                // to null if there was none. A type that matches none of the three leaves version
                // unchanged.
                String comparisonTargetType
                    = "ComparisonTargetTypeProjectEntities";

                if (config != null) {
                    comparisonTargetType= config.getComparisonTargetType();
                }
                if (comparisonTargetType
                    .equals("ComparisonTargetTypeProjectEntities")) {
                    setVersion(entityVersion);
                } else if (comparisonTargetType
                           .equals("ComparisonTargetTypeProjectFolders")) {
                    setVersion(folderVersion);
                } else if (comparisonTargetType
                           .equals("ComparisonTargetTypeProjects")) {
                    setVersion(projectVersion);
                }
            }
        }

        return connection;
    }

    public NdWorkspaceConnection getConnection() {
        return connection;
    }

    public void setConnection(NdWorkspaceConnection connection) {
        this.connection = connection;
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    public void setProjectLocation(String projectLocation) {
        this.projectLocation = projectLocation;
    }

    public String getFolderLocation() {
        return folderLocation;
    }

    public void setFolderLocation(String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public void setItemLocation(String itemLocation) {
        this.itemLocation = itemLocation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public NdRomExtractorConfig getExtractorConfig() {
        return extractorConfig;
    }

    public void setExtractorConfig(NdRomExtractorConfig extractorConfig) {
        this.extractorConfig = extractorConfig;
    }

    /**
     * Returns 2 when an item location is set, otherwise 1 when only a folder location is set,
     * otherwise 0; the project location is not consulted. For example, folderLocation "/p/f" with
     * a null itemLocation gives 1.
     */
    public int calculateComparisonLevel() {
        int level = 0;

        if (getItemLocation() != null) {
            level = 2;
        } else if (getFolderLocation() != null) {
            level = 1;
        }
        return level;
    }

}
