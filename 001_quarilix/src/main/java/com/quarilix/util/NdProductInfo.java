/*
 * Describes a product by name and derives its version, build number and folders. The version and
 * build come from the manifest of the package holding this class, so every instance reports the
 * same values whatever its name. Folder lookups are static and all resolve through the
 * nd.advisorHome property; the product name only picks the sub-folder for external resources. The
 * initialization hooks have empty bodies.
 */
package com.quarilix.util;

import java.io.File;

/**
 * What the program knows of one of its products (such as <code>NdInnovator</code> or
 * <code>NdAdvisorBuilder</code>): name, version, install folder and external resource folders.
 * All products share the install folder {@link NdSystemProperties#getAdvisorHome()}; a
 * product's external resource folder is <code>&lt;install&gt;/&lt;product&gt;/resources</code>.
 */
public class NdProductInfo
{
    private static final String UNKNOWN = "unknown";

    private final String name;

    public NdProductInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the version of the program's archive (its implementation version), or
     * <code>unknown</code> when it runs from class folders.
     */
    public String getVersion()
    {
        // getPackage may return null, hence the check before the manifest value is read.
        Package p = NdProductInfo.class.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? UNKNOWN : version;
    }

    /**
     * Returns the build number of the program's archive (its specification version), or
     * <code>unknown</code> when it runs from class folders.
     */
    public String getBuildNumber()
    {
        Package p = NdProductInfo.class.getPackage();
        String build = p == null ? null : p.getSpecificationVersion();
        return build == null ? UNKNOWN : build;
    }

    /**
     * Returns the install folder of the product, or null if it is not set.
     */
    public static String getInstallDirectory(String productName)
    {
        // The productName argument is not used, so every product gets the same folder.
        return NdSystemProperties.getAdvisorHome();
    }

    /**
     * Returns the folders that can hold resources of the product in place of the built-in
     * ones: its resource folder when there is an install folder, else none.
     */
    public static String[] getProductExternalResourceDirs(String productName)
    {
        String home = getInstallDirectory(productName);
        // An empty home property is treated like a missing one, so no folder relative to the
        // working directory is returned.
        if (home == null || home.length() == 0)
        {
            return new String[0];
        }
        // e.g. home /opt/nd and product NdInnovator give /opt/nd/NdInnovator/resources, with the
        // platform's separator.
        return new String[] { new File(new File(home, productName), "resources").getPath() };
    }

    /**
     * Tells whether the program runs from its development tree (property
     * <code>nd.developmentTree</code>), where content for every platform sits side by side.
     */
    public static boolean isInDevelopmentTree()
    {
        // Only the text true, in any letter case, switches this on; a missing or different value
        // gives false.
        return NdSystemProperties.getBooleanSystemProperty("nd.developmentTree");
    }

    /**
     * Prepares the product for use. The products here are plain Java and need nothing loaded.
     */
    public static void initializeProduct(String productName)
    {
    }

    /**
     * Prepares the products that the given class belongs to; see {@link #initializeProduct}.
     */
    public static void initializeProductsForClass(String className)
    {
    }
}
