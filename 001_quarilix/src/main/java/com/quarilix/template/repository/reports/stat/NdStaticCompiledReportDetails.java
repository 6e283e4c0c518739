/*
 * Supplies the settings and shared state of a static report over project entities of fifteen
 * resource types, pulled through the project's entity extractor. The constructor configures the
 * report, then registers the metaphor and SRL sub-report generators, plus cross-reference when
 * that flag is set. Rule conflicts are computed lazily by running each analyzer over each selected
 * rule set. setAnalyzers and setSelectedRuleSets must be called before the first
 * getConflictReport, because its result is cached.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdRuleSetAnalyzer;
import com.quarilix.engines.rules.NdRuleConflict;
import com.quarilix.engines.rules.expressions.NdRulesAnalysisItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.reports.NdReportException;

import java.util.Vector;

public class NdStaticCompiledReportDetails
    extends NdStaticReportDetails
{

    /**
     * Produces the entity list for each resource type; one strategy is created per report-details
     * object.
     */
    private NdContentExtractionStrategy entityStrategy;

    /**
     * The same types, in the same order, as the first fifteen entries of TOP_LEVEL_RES_TYPES;
     * instances and templates are not reported here.
     */
    private final static String[] REPORTABLE_TYPES = {RES_RULEFLOW,
                                                      RES_DECTABLE,
                                                      RES_DECTREE,
                                                      RES_DECGRAPH,
                                                      RES_SCOREMODEL,
                                                      RES_RULESET,
                                                      RES_RULE,
                                                      RES_EVENT_RULE,
                                                      RES_FUNCTION,
                                                      RES_CLASS,
                                                      RES_REASON_CODE_LIST,
                                                      RES_NAMED_OBJECT,
                                                      RES_ENUMERATION,
                                                      RES_VARIABLE,
                                                      RES_PATTERN};

    private NdRuleSetAnalyzer[] analyzers;
    private NdRuleSet[] selectedRuleSets;
    private NdRuleConflict[] conflictReport;

    /**
     * Constructor for NdStaticCompiledReportDetails.
     * @param inProject
     * @param inReportConfig
     */
    public NdStaticCompiledReportDetails(
        NdPromProject inProject,
        NdReportConfig inReportConfig
    ) {
        super(inProject);
        entityStrategy = new EntityContentStrategy();

        // Must run before getConfig() is read below for the cross-reference flag.
        configure(inReportConfig);
        // Add up our sub-report generators
        addSubReportGenerator(
            SUB_REP_GEN_METAPHOR,
            new NdMetaphorSubReportGenerator(this)
        );
        addSubReportGenerator(
            SUB_REP_GEN_SRL,
            new NdSrlSubReportGenerator(this)
        );
        if (((Boolean)getConfig().getBooleanProperty(
                CONF_REPORT_XREF)).booleanValue()) {
            addSubReportGenerator(
                SUB_REP_GEN_XREF,
                new NdXRefSubReportGenerator(this)
            );
        }
    }

    protected NdContentExtractionStrategy getContentExtractionStrategy() {
        return entityStrategy;
    }

    protected String[] getReportableTypes() {
        return REPORTABLE_TYPES;
    }

    public NdRuleSetAnalyzer[] getAnalyzers() {
        return analyzers;
    }

    public void setAnalyzers(NdRuleSetAnalyzer[] inAnalyzers) {
        analyzers = inAnalyzers;
    }

    public NdRuleSet[] getSelectedRuleSets() {
        return selectedRuleSets;
    }

    public void setSelectedRuleSets(
        NdRuleSet[] param
    ) {
        selectedRuleSets = param;
    }

    /**
     * Computed once and cached. Every analyzer runs over every selected rule set, with rule sets
     * in the outer loop, all adding to one vector: two rule sets and three analyzers give six
     * analyze calls. An empty result is kept as a zero-length array, so later calls return it
     * without re-running. Changes to analyzers or rule sets after the first call are not
     * reflected.
     */
    public NdRuleConflict[] getConflictReport() {
        if (conflictReport == null) {
            conflictReport = new NdRuleConflict[0];
            Vector report = new Vector();
            NdRuleSetAnalyzer[] brids =
                this.getAnalyzers();
            NdRuleSet[] ruleSets = this.getSelectedRuleSets();
            // When either array is empty no analysis runs, and the zero-length result is kept.
            if (brids.length > 0 && ruleSets.length > 0) {
                for (int rs = 0; rs < ruleSets.length; rs++) {
                    for (int ba = 0; ba < brids.length; ba++) {
                        brids[ba].analyze(ruleSets[rs], report);
                    }
                }
            }
            if(report.size() > 0) {
                NdRuleConflict[] arrayReport = new NdRuleConflict[report.size()];
                report.copyInto(arrayReport);
                conflictReport = arrayReport;
	    }
	}
	return conflictReport;
    }

    /**
     * Lists project entities of one resource type, using the configuration's pre-filter for that
     * type and its post-filter on the extracted list.
     */
    private static class EntityContentStrategy
        extends NdContentExtractionStrategy
    {

        /**
         * Constructor for EntityContentStrategy.
         */
        public EntityContentStrategy() {
            super();
        }

        /**
         * The extractor comes from the report details, so the filter is set for this call only and
         * cleared in the finally block, even when extraction fails. With a null filter the
         * extractor is used as it is. Repository and report errors are recorded and give an empty
         * array.
         */
        private Object[] extractEntities(
            NdStaticReportDetails inReportDetails,
            NdRomExtractorFilter inFilter
        ) {
            NdPromProject project = inReportDetails.getPromProject();
            NdPromDefaultEntityExtractor entityExtractor =
                inReportDetails.getPromEntityExtractor();
            if (inFilter != null) {
                entityExtractor.setFilter((NdPromEntityFilter)inFilter);
            }
            Object[] result = new Object[0];
            try {
                NdPromEntity[] entities =
                    entityExtractor.extract(project);
                return inReportDetails.getConfig()
                    .getConfigSupport().postFilterEntityList(entities);
            } catch (NdRomException e) {
                inReportDetails.addException(e);
                return result;
            } catch (NdReportException e) {
                inReportDetails.addException(e);
                return result;
            } finally {
                entityExtractor.resetFilter();
            }
        }

        /**
         * The type and subtype numbers derived from the resource type name select the pre-filter;
         * unlike the item-based strategy, no content type is used.
         */
        public Object[] getContentByResType(
            NdStaticReportDetails inReportDetails,
            final String inResType
        ) {
            // Parse out desired content of entities
            int tLevel = getType(inResType);
            int subTLevel = getSubType(inResType);
            NdRomExtractorFilter filter =
                inReportDetails.getConfig()
                    .getConfigSupport().getEntityPreFilter(tLevel, subTLevel);
            return extractEntities(inReportDetails, filter);
        }
    }

}
