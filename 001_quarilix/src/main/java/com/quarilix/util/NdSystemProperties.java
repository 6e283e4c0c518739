/*
 * Gives one access point for the program's switches: each flag method reads one property through
 * getSystemProperty. getSystemProperty maps names with the Env- prefix to environment variables
 * and turns a SecurityException into null. Most flags go through Boolean.valueOf and are false
 * when missing; the private overload lets a blank or missing value fall back to a default, and
 * only the decision-graph flag uses it. replaceAllEnv builds on the same lookup to expand ${NAME}
 * references. The Java version check maps the runtime's feature number into the ten-times
 * numbering.
 */
package com.quarilix.util;

import java.io.IOException;
import java.util.Properties;

/**
 * The settings of the program that come from Java system properties (<code>-Dname=value</code>)
 * and from the environment. A name of the form <code>Env-NAME</code> reads the environment
 * variable <code>NAME</code>. The switches below are off unless their property is
 * <code>true</code>; decision graphs are on unless <code>nd.decisionGraphs</code> is
 * <code>false</code>.
 */
public class NdSystemProperties
{
    private static final String ENV_PREFIX = "Env-";

    /** Java 1.5, in the numbering of {@link #isJavaVersionAtLeast}. */
    public static final int JAVA_VERSION_15 = 15;

    public static String getSystemProperty(String name)
    {
        try
        {
            // e.g. Env-PATH reads the environment variable PATH; names without the prefix read
            // system properties only.
            if (name.startsWith(ENV_PREFIX))
            {
                return System.getenv(name.substring(ENV_PREFIX.length()));
            }
            return System.getProperty(name);
        }
        catch (SecurityException e)
        {
            // If a security manager refuses access, the value counts as not set and the caller
            // does not fail.
            return null;
        }
    }

    public static void setSystemProperty(String name, String value)
    {
        // Unlike reads, a refused write throws here; a null name or value also throws, as
        // System.setProperty does.
        System.setProperty(name, value);
    }

    public static boolean getBooleanSystemProperty(String name)
    {
        // Only true, in any letter case, yields true; missing text or text such as yes yields
        // false, and surrounding spaces are not trimmed, unlike in the defaulted overload.
        return Boolean.valueOf(getSystemProperty(name)).booleanValue();
    }

    private static boolean getBooleanSystemProperty(String name, boolean defaultValue)
    {
        String value = getSystemProperty(name);
        // e.g. missing or blank gives the default, true gives true, and any other text such as off
        // gives false.
        return value == null || value.trim().length() == 0 ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static Properties getSystemProperties()
    {
        // Returns the JVM's live system properties object, so changes to it affect the whole
        // process.
        return System.getProperties();
    }

    public static String getLineSeparator()
    {
        return System.lineSeparator();
    }

    /**
     * Returns the folder the program is installed in (property <code>nd.advisorHome</code>),
     * or null.
     */
    public static String getAdvisorHome()
    {
        return getSystemProperty("nd.advisorHome");
    }

    /**
     * Tells whether the running Java is at least the given version, numbered ten times the
     * version (1.5 is 15, 1.8 is 18, 17 is 170).
     */
    public static boolean isJavaVersionAtLeast(int version)
    {
        int feature = Runtime.version().feature();
        // e.g. feature 17 gives 170, so isJavaVersionAtLeast(JAVA_VERSION_15) holds; a feature
        // below 9 maps to 10 + feature, e.g. 8 to 18.
        return (feature < 9 ? 10 + feature : feature * 10) >= version;
    }

    /**
     * Returns 1 on a Microsoft Java VM, 0 on any other.
     */
    public static int getJavaVendorType()
    {
        String vendor = getSystemProperty("java.vendor");
        // Matches that vendor name anywhere in java.vendor; a missing property gives 0.
        return vendor != null && vendor.indexOf("Microsoft") >= 0 ? 1 : 0;
    }

    public static boolean isOSWindows()
    {
        String os = getSystemProperty("os.name");
        return os != null && os.startsWith("Windows");
    }

    /**
     * Tells whether the program runs inside an OSGi framework such as the Eclipse workbench.
     */
    public static boolean isRunningInEclipse()
    {
        // Only the presence of osgi.framework counts, whatever its value.
        return getSystemProperty("osgi.framework") != null;
    }

    /**
     * Tells whether Swing comes from the separate Swing 1.1.1 library; it is part of every
     * Java platform this program runs on.
     */
    public static boolean isUsingSwing111()
    {
        return false;
    }

    /**
     * Replaces each <code>${NAME}</code> in the text by the system property <code>NAME</code>,
     * or else the environment variable <code>NAME</code>.
     *
     * @throws IOException if a name is neither
     */
    public static String replaceAllEnv(String text) throws IOException
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        while (true)
        {
            // Scanning resumes after the last replaced reference, so text inserted by a
            // substitution is never expanded again.
            int start = text.indexOf("${", position);
            int end = start < 0 ? -1 : text.indexOf('}', start + 2);
            // When there is no further ${ or no closing brace, the rest is copied unchanged, e.g.
            // a${b stays a${b.
            if (end < 0)
            {
                result.append(text.substring(position));
                return result.toString();
            }
            String name = text.substring(start + 2, end);
            String value = getSystemProperty(name);
            if (value == null)
            {
                // Falls back to the environment, through the Env- prefix, only when the system
                // property is missing.
                value = getSystemProperty(ENV_PREFIX + name);
            }
            if (value == null)
            {
                // The message holds the whole input text and the undefined name.
                throw new IOException("Undefined variable in path " + text + ": " + name);
            }
            // e.g. a/${X}/b with X=c appends a/ then c and moves past the brace, ending as a/c/b.
            result.append(text, position, start).append(value);
            position = end + 1;
        }
    }

    public static boolean isDebugModeEnabled()
    {
        return getBooleanSystemProperty("nd.debugMode");
    }

    public static boolean isDeprecatedModeEnabled()
    {
        return getBooleanSystemProperty("nd.deprecatedMode");
    }

    public static boolean isFunctionProviderDisplaySignaturesEnabled()
    {
        return getBooleanSystemProperty("nd.functionProviderDisplaySignatures");
    }

    public static boolean isDecisionGraphsEnabled()
    {
        // The only switch here that defaults to on.
        return getBooleanSystemProperty("nd.decisionGraphs", true);
    }

    public static boolean isRetainNonAsciiCharsInZipEntryName()
    {
        return getBooleanSystemProperty("nd.retainNonAsciiCharsInZipEntryName");
    }

    public static boolean isInitializeSvnRepositoryServerUrl()
    {
        return getBooleanSystemProperty("nd.initializeSvnRepositoryServerUrl");
    }

    public static boolean isProviderEntityExtractionDisabled()
    {
        return getBooleanSystemProperty("nd.disableProviderEntityExtraction");
    }

    public static boolean isProviderFastEntityInfoExtractionDisabled()
    {
        return getBooleanSystemProperty("nd.disableProviderFastEntityInfoExtraction");
    }

    public static boolean isGeneratedContentValidationDisabled()
    {
        return getBooleanSystemProperty("nd.disableGeneratedContentValidation");
    }

    public static boolean isReferentialIntegrityDisabled()
    {
        return getBooleanSystemProperty("nd.disableReferentialIntegrity");
    }

    public static boolean isThreadedResolverEnabled()
    {
        return getBooleanSystemProperty("nd.threadedResolver");
    }

    public static boolean isCheckProviderReturnValuesEnabled()
    {
        return getBooleanSystemProperty("nd.checkProviderReturnValues");
    }

    public static boolean isMetaphorDumpSourceEnabled()
    {
        return getBooleanSystemProperty("nd.metaphorDumpSource");
    }

    public static boolean isDynamicMetaphorInDecisionTableEnabled()
    {
        return getBooleanSystemProperty("nd.dynamicMetaphorInDecisionTable");
    }

    public static boolean is5xClassPropertiesEnabled()
    {
        return getBooleanSystemProperty("nd.5xClassProperties");
    }
}
