/*
 * Obtains content and compiled static report configurations from NdRmaReportStaticConfigFactory,
 * casts them to ReportStaticConfig, and checks the NdReportConfig properties that each setter
 * writes through to. The content config starts instance-only and in memory, and a non-empty
 * location turns inMemory off. The compiled config shows SRL source for rule artifacts only once
 * that is asked for.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.repository.reports.NdReportConfig;

import org.junit.Test;

/**
 * The static report configurations an RMA project's generateStaticReport takes.
 */
public class NdRmaReportStaticConfigFactoryTest
{
    @Test
    public void contentReportWritesToMemoryUntilALocationIsGiven()
    {
        ReportStaticConfig config = (ReportStaticConfig) NdRmaReportStaticConfigFactory.createRmaReportStaticContentConfig();
        NdReportConfig reportConfig = config.getConfig();
        assertTrue(config.isContentReport());
        assertFalse(config.isCompiledReport());
        assertTrue(reportConfig.getBooleanProperty("instanceOnly"));
        assertTrue(reportConfig.getBooleanProperty("inMemory"));

        // An empty location counts as none, so the report stays in memory.
        config.setReportLocation("");
        assertTrue(reportConfig.getBooleanProperty("inMemory"));
        // Any non-empty path switches inMemory off, and getReportLocation returns the path
        // unchanged.
        config.setReportLocation("/tmp/report");
        assertFalse(reportConfig.getBooleanProperty("inMemory"));
        assertEquals("/tmp/report", config.getReportLocation());
    }

    @Test
    public void compiledReportIncludesSrlSourceOfEveryRuleArtifactOnceAsked()
    {
        NdRmaReportStaticConfig config = NdRmaReportStaticConfigFactory.createRmaReportStaticCompiledConfig();
        // The factory's return type is cast to reach the report flags and the underlying
        // NdReportConfig.
        ReportStaticConfig staticConfig = (ReportStaticConfig) config;
        assertTrue(staticConfig.isCompiledReport());
        assertFalse(staticConfig.getConfig().getBooleanProperty("instanceOnly"));
        assertFalse(staticConfig.isRuleSRLSourceIncluded());

        // The flag is stored as compound entityDisplay values, one per rule artifact type;
        // eventrule and dectable are the two checked here.
        staticConfig.setIsRuleSRLSourceIncluded(true);
        assertTrue(staticConfig.isRuleSRLSourceIncluded());
        assertTrue(staticConfig.getConfig().hasCompoundPropertyValue("entityDisplay", "eventrule", "srlSource"));
        assertTrue(staticConfig.getConfig().hasCompoundPropertyValue("entityDisplay", "dectable", "srlSource"));
    }
}
