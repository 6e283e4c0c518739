package com.quarilix.rma;

import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.reports.stat.NdStaticReportConstants;

/**
 * Implements a reporting configuration.
 */
public class ReportStaticConfig implements NdRmaReportStaticConfig, NdStaticReportConstants {
    private NdReportConfig config;

    /**
     * Construct a base configuration.
     * 
     * @param aReportType the type of report.
     * @param isInstanceOnly true if this is an 'instance only' deployment.
     */
    public ReportStaticConfig(String aReportType, boolean isInstanceOnly) {
        config = new NdReportConfig();

        // Set properties.
        config.setProperty("reportType", aReportType);
        config.setProperty("instanceOnly", isInstanceOnly);
        // The report starts in memory; setReportLocation turns this off once it is given a
        // non-empty location.
        config.setProperty("inMemory", true);

        // Default display values.
        config.setCompoundProperty("entityDisplay", "dectable", "image");
        config.setCompoundProperty("entityDisplay", "dectree", "image");
        config.setCompoundProperty("entityDisplay", "decgraph", "image");
        config.setCompoundProperty("entityDisplay", "ruleflow", "image");
        config.setCompoundProperty("entityDisplay", "scoremodel", "image");
    }

    /**
     * @see com.quarilix.rma.NdRmaReportStaticConfig#setReportPrefix()
     */
    public void setReportPrefix(String prefix) {
        if (prefix != null) {
            config.setProperty("prefix", prefix);
        }
        else {
            // A null prefix is stored as an empty string, so after this call getReportPrefix does
            // not return null.
            config.setProperty("prefix", "");
        }
    }

    /**
     * @see com.quarilix.rma.NdRmaReportStaticConfig#getReportPrefix()
     */
    public String getReportPrefix() {
        return config.getStringProperty("prefix");
    }

    /**
     * Set the report location. This is a file or directory to write the report into.
     * 
     * @param location the location. If empty then write to memory.
     */
    public void setReportLocation(String location) {
        // An empty or null location is ignored, which leaves any earlier location and the inMemory
        // flag unchanged.
        if (RmaEntryUtil.isNonBlank(location)) {
            config.setProperty("location", location);
            config.setProperty("inMemory", false);
        }
    }

    /**
     * Get the report location.
     * 
     * @return the report location. If empty then write to memory.
     */
    public String getReportLocation() {
        return config.getStringProperty("location");
    }

    /**
     * Whether the report should include cross references.
     */
    public void setIsCrossReferenceIncluded(boolean aValue) {
        config.setProperty("reportXRef", aValue);
    }

    /**
     * Whether the report should include cross references. This is only relevant to a content
     * (business) report.
     */
    public boolean isCrossReferenceIncluded() {
        return config.getBooleanProperty("reportXRef");
    }

    /**
     * Whether the report should include the SRL source for all rule artifact entities. This is only
     * relevant to a compiled (technical) report.
     */
    public boolean isRuleSRLSourceIncluded() {
        boolean result = false;
        // Check each of the known rule artifact types.
        String[] types = {"ruleset", "decgraph", "dectable", "scoremodel", "dectree", "function", "eventrule"};

        // True if any one type carries srlSource, not all of them; the loop stops at the first
        // hit.
        for (int i = 0; i < types.length && !result; i++) {
            result = config.hasCompoundPropertyValue("entityDisplay", types[i], "srlSource");
        }

        return result;
    }

    /**
     * Whether the report should include the SRL source for all rule artifact entities. This is only
     * relevant to a compiled (technical) report.
     */
    public void setIsRuleSRLSourceIncluded(boolean aValue) {
        // Set the value for each of the known rule artifact types.
        String[] types = {"ruleset", "decgraph", "dectable", "scoremodel", "dectree", "function", "eventrule"};

        // Passing false does nothing, so srlSource settings already made stay in place.
        if (aValue) {
            for (int i = 0; i < types.length; i++) {
                config.setCompoundProperty("entityDisplay", types[i], "srlSource");
            }
        }
    }

    /**
     * Returns true if this is a content (business) report.
     */
    public boolean isContentReport() {
        String type = config.getStringProperty("reportType");
        // Case-sensitive match; a missing reportType makes both this check and isCompiledReport
        // false.
        return (type != null && type.equals("contentReport"));
    }

    /**
     * Returns true if this is a compiled (technical) report.
     */
    public boolean isCompiledReport() {
        String type = config.getStringProperty("reportType");
        return (type != null && type.equals("compiledReport"));
    }

    /**
     * Access to the underlying NdReportConfig.
     */
    public NdReportConfig getConfig() {
        return config;
    }
}
