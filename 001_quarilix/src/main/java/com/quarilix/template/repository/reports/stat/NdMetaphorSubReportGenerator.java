/*
 * Produces the image subreport for diagram-like entities. Generation happens only when the
 * configuration's "entityDisplay" compound property lists "image" for the adapter's type. The
 * adapter's class then selects which graph generator to call.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdReportException;

/**
 * Subreport generator for entity images.
 */
public class NdMetaphorSubReportGenerator extends NdSubReportGenerator {
    public NdMetaphorSubReportGenerator(NdStaticReportDetails reportDetails) {
        super(reportDetails);
    }

    /**
     * The check is keyed by the adapter's own getType, so each entity kind is switched on
     * separately.
     */
    protected boolean isGenerationConfigured(NdEntityAdapter adapt) {
        return adapt.getReportDetails().getConfig().hasCompoundPropertyValue("entityDisplay",
            adapt.getType(), "image");
    }

    /**
     * Adapters are tested in order and the first matching class wins; an unconfigured type, or an
     * adapter of any other class, yields an empty string.
     */
    public String getSubReport(boolean showInnerLinks, NdEntityAdapter adapt)
        throws NdReportException {
        String result = "";

        if (isGenerationConfigured(adapt)) {
            if (adapt instanceof NdDecisionTableEntityAdapter) {
                result = ((NdDecisionTableEntityAdapter) adapt).generateDecisionTableGraph().toString();
            } else if (adapt instanceof NdDecisionTreeEntityAdapter) {
                result = ((NdDecisionTreeEntityAdapter) adapt).generateDecisionTreeGraph().toString();
            } else if (adapt instanceof NdRuleflowEntityAdapter) {
                result = ((NdRuleflowEntityAdapter) adapt).generateRuleflowGraph().toString();
            } else if (adapt instanceof NdDecisionGraphEntityAdapter) {
                result = ((NdDecisionGraphEntityAdapter) adapt).generateDecisionGraph().toString();
            } else if (adapt instanceof NdScoreModelEntityAdapter) {
                result = ((NdScoreModelEntityAdapter) adapt).generateScoreModelGraph().toString();
            }
        }

        return result;
    }
}
