package com.quarilix.template.repository.query.java.diff;

import com.quarilix.dynobj.xml.NdXmlConfiguration;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Diff Query configuration that is passed to the diff query when it is fired.
 */
public class NdPromDiffQueryConfig extends NdXmlConfiguration
{
    private static final long serialVersionUID = 7302697663177845505L;

    /*
     * Public constants
     */
    /*
     * Element Names
     */
    public static final String COMPARISON_TARGET_TYPE_PARAMETER_NAME = "comparisonType";

    /**
     * Parameter names read by initializePromDiffQueryConfig; only the target type name is public.
     */
    private static final String COMPARE_SUBFOLDERS_PARAMETER_NAME = "compareSubfolders";

    private static final String COMPARE_INSTANCES_ONLY_PARAMETER_NAME = "compareInstancesOnly";

    /*
     * Comparison Target Type
     */
    public static final String COMPARISON_TARGET_TYPE_PROJECTS = "ComparisonTargetTypeProjects";

    public static final String COMPARISON_TARGET_TYPE_FOLDERS = "ComparisonTargetTypeProjectFolders";

    public static final String COMPARISON_TARGET_TYPE_ENTITIES = "ComparisonTargetTypeProjectEntities";

    /*
     * Levels of comparison
     */
    public static final int COMPARISON_LEVEL_PROJECT = 0;

    public static final int COMPARISON_LEVEL_FOLDER = 1;

    public static final int COMPARISON_LEVEL_ENTITY = 2;

    /*
     * Private members
     */
    private boolean includeSubFolders = true;

    private boolean instancesOnly = false;

    private boolean excludeSourceReference = true; // true by default

    private boolean excludeManagementProperties = false; // false by default

    private String comparisonTargetType = COMPARISON_TARGET_TYPE_PROJECTS;

    private String queryName;

    /**
     * Defaults to PROJECT, which NdPromDiffQuery narrows to FOLDER or ENTITY from the types of the
     * targets.
     */
    private int comparisonLevel = COMPARISON_LEVEL_PROJECT;

    /**
     * Will we explode sub folders or not
     */
    public boolean isIncludeSubFolders()
    {
        return includeSubFolders;
    }

    public void setIncludeSubFolders(boolean includeSubFolders)
    {
        this.includeSubFolders = includeSubFolders;
    }

    public boolean isInstancesOnly()
    {
        return this.instancesOnly;
    }

    public void setInstancesOnly(boolean instancesOnly)
    {
        this.instancesOnly = instancesOnly;
    }

    /**
     * What are we comparing
     * 
     * @return comparison target type
     */
    public String getComparisonTargetType()
    {
        return comparisonTargetType;
    }

    public void setComparisonTargetType(String targetType)
    {
        this.comparisonTargetType = targetType;
    }

    /**
     * Return the level of comparison which can be either Project, Folder, or
     * Entity. The different interpretations of these values will be depending
     * on the type of the target passed into this query.
     * 
     * @return the comparison level for this comparison. COMPARISON_LEVEL_PROJECT
     *         is returned if no comparison level is explicitly set.
     */
    public int getComparisonLevel()
    {
        return comparisonLevel;
    }

    /**
     * Sets the level of comparison which can be either Project, Folder, or
     * Entity. The different interpretations of these values will be depending
     * on the type of the target passed into this query.
     * 
     * @param comparisonLevel -
     *            the level of comparison for this comparison
     */
    public void setComparisonLevel(int comparisonLevel)
    {
        this.comparisonLevel = comparisonLevel;
    }

    /**
     * @return whether source reference properties are excluded from being
     *         included during diff query
     */
    public boolean isExcludeSourceReference()
    {
        return excludeSourceReference;
    }

    /**
     * @param excludeSourceReference
     *            true if source references need not be compared .
     */
    public void setExcludeSourceReference(boolean excludeSourceReference)
    {
        this.excludeSourceReference = excludeSourceReference;
    }

    /**
     * @return whether management properties are excluded from being included
     *         during diff query
     */
    public boolean isExcludeManagementProperties()
    {
        return excludeManagementProperties;
    }

    /**
     * @param excludeManageMentProperties
     *            true if management properties need not be compared .
     */
    public void setExcludeManagementProperties(boolean excludeManageMentProperties)
    {
        this.excludeManagementProperties = excludeManageMentProperties;
    }

    /**
     * @return query name
     */
    public String getQueryName()
    {
        return queryName;
    }

    /**
     * Provides a query name to the diff query.
     * 
     * @param queryName
     */
    public void setQueryName(String queryName)
    {
        this.queryName = queryName;
    }

    /**
     * Initializes this configuration from the parameters of a query structure.
     * 
     * @param paramQueryElement
     * @param instancesOnly
     */
    public synchronized void initializePromDiffQueryConfig(NdInstantiationElement paramQueryElement,
            boolean instancesOnly)
    {
        // A null element leaves every setting unchanged, including the query name.
        if (paramQueryElement == null)
        {
            return;
        }

        String queryPojo = paramQueryElement.getDisplayName();
        // The display name becomes the query name even when the element has no parameters.
        queryName = queryPojo;

        NdInstantiationElement[] diffQueryParams = paramQueryElement.getElements();

        if (diffQueryParams != null)
        {
            for (int i = 0; i < diffQueryParams.length; i++)
            {
                // Only valued instances with both a name and a value are read; every other element
                // is skipped silently.
                if (diffQueryParams[i] == null || !(diffQueryParams[i] instanceof NdValuedInstance))
                {
                    continue;
                }

                String paramName = diffQueryParams[i].getDisplayName();
                if (paramName == null)
                {
                    continue;
                }

                String paramValue = ((NdValuedInstance) diffQueryParams[i]).getValue();
                if (paramValue == null)
                {
                    continue;
                }

                if (paramName.equals(COMPARISON_TARGET_TYPE_PARAMETER_NAME))
                {
                    setComparisonTargetType(paramValue);
                }
                else if (paramName.equals(COMPARE_SUBFOLDERS_PARAMETER_NAME))
                {
                    // Only the exact string "true" enables the flag. Any other value, "TRUE"
                    // included, disables it.
                    if (paramValue.equals("true"))
                    {
                        setIncludeSubFolders(true);
                    }
                    else
                    {
                        setIncludeSubFolders(false);
                    }
                }
                else if (paramName.equals(COMPARE_INSTANCES_ONLY_PARAMETER_NAME))
                {
                    if (paramValue.equals("true"))
                    {
                        setInstancesOnly(true);
                    }
                    else
                    {
                        setInstancesOnly(false);
                    }
                }
            }

            // These overrides run only when the element has a parameter array. Subfolders can be
            // turned off only when comparing folders; every other target type always includes
            // them.
            if (!COMPARISON_TARGET_TYPE_FOLDERS.equals(getComparisonTargetType()))
            {
                setIncludeSubFolders(true);
            }

            // The instancesOnly argument acts as a gate. When it is false, or when comparing
            // entities, a parsed compareInstancesOnly value is forced to false. Example: argument
            // true, folder type and value "true" keeps it true.
            if (!instancesOnly || COMPARISON_TARGET_TYPE_ENTITIES.equals(getComparisonTargetType()))
            {
                setInstancesOnly(false);
            }
        }
    }
}
