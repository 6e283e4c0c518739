/*
 * Renders an entity's SRL text as an HTML section of a static report. getSubReport first asks
 * isSrlDisplayed whether the configuration wants SRL source for the entity's type, and if so
 * generates text from the entity. For content reports it then replaces that text with the
 * instance's "srl" section when one exists. Either text goes through toPreHtml, which drops
 * leading comment and blank lines, HTML-encodes the rest and wraps it in PRE tags. Generation and
 * pattern errors are recorded on the shared report details instead of thrown, so a failed section
 * simply comes out empty.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.web.NdBaseHttpServerUtility;

public class NdSrlSubReportGenerator
    extends NdSubReportGenerator
{

    private static final String PRE_START = "<PRE>";

    private static final String PRE_END = "</PRE>";

    /**
     * Used with exactMatch, so a line counts as a comment only when, after optional leading
     * whitespace, it starts with at least two slashes: "  // x" matches, "a // x" does not.
     */
    private static final String COMMENT_LINE_REGEX = "\\s*//+.*";

    /**
     * With exactMatch this accepts empty lines and lines made only of whitespace.
     */
    private static final String BLANK_LINE_REGEX = "\\s*";

    /**
     * Constructor for NdSrlSubReportGenerator.
     * @param inReportDetails
     */
    public NdSrlSubReportGenerator(
        NdStaticReportDetails inReportDetails
    ) {
        super(inReportDetails);
    }

    /**
     * Only the leading block is stripped: comment and blank lines are skipped until the first
     * other line, and from then on every line is kept, comments included. Each kept line gets a
     * trailing newline, so "// a\n\nx\n// b" becomes "x\n// b\n". If a pattern fails to compile,
     * the error is recorded and the text is returned unchanged.
     */
    private String stripComments(
        String srlText
    ) {
        // True while still inside the leading comment block; it flips to false once and never
        // back.
        boolean comments = true;

        NdRegExOptions options = new NdRegExOptions(false, true);
        StringBuffer result = new StringBuffer();
        try {
            NdRegularExpression lineSep = new NdRegularExpression("\\n", options);
            // Splitting on "\n" alone leaves a "\r" at the end of CRLF lines; such a line with
            // nothing else still counts as blank under BLANK_LINE_REGEX.
            String[] lines = lineSep.split(srlText);
            NdRegularExpression commentLine =
                new NdRegularExpression(COMMENT_LINE_REGEX, options);
            NdRegularExpression blankLine =
                new NdRegularExpression(BLANK_LINE_REGEX, options);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (comments) {
                    if (commentLine.exactMatch(line) || blankLine.exactMatch(line)) {
                        continue;
                    } else {
                        comments = false;
                        result.append(new StringBuffer().append(line).append("\n").toString());
                    }
                } else {
                    result.append(new StringBuffer().append(line).append("\n").toString());
                }
            }
        }
        catch (NdRegExSyntaxException error) {
            super.getReportDetails().addException(error);
            return srlText;
        }

        return result.toString();
    }

    private String toPreHtml(
        String srl
    ) {
        // Comment stripping runs on the raw text, before encoding, so the slash patterns see the
        // source characters.
        String preContent = NdBaseHttpServerUtility.encodeHtmlString(stripComments(srl));
        return new StringBuffer().append(PRE_START).append(preContent).append(PRE_END).toString();
    }

    /**
     * Accepts an instance directly or an item whose content is an instance; anything else,
     * including null, gives null. A repository error while reading the item content is recorded
     * and also gives null.
     */
    private NdPromInstance asPromInstance(
        Object item
    ) {
        if (item instanceof NdPromInstance) {
            return (NdPromInstance) item;
        }

        try {
            if (item instanceof NdPromItem) {
                if (((NdPromItem) item).getItemContent() instanceof NdPromInstance) {
                    return (NdPromInstance) ((NdPromItem) item).getItemContent();
                }
            }
        }
        catch (NdRomException error) {
            super.getReportDetails().addException(error);
        }

        return (NdPromInstance) null;
    }

    /**
     * Only rule, event rule and function entities can show SRL; every other type returns false at
     * once. A rule is looked up under its top-level parent's type. An event rule uses its parent's
     * type when there is one and its own type otherwise. A function uses its own type. The result
     * is whether the entity-display setting for that type includes the SRL source value.
     */
    protected boolean isSrlDisplayed(
        final NdEntityAdapter inEntityAdapter
    ) {
        // See if SRL is displayed for this entity type
        String resType = inEntityAdapter.getType();
        String parent = null;
        if (inEntityAdapter instanceof NdNamedItemEntityAdapter) {
            parent = ((NdNamedItemEntityAdapter) inEntityAdapter).getTopLevelParentType();
        }
        if (RES_RULE.equals(resType)) {
            resType = parent;
        } else if (RES_EVENT_RULE.equals(resType)) {
            if (parent != null) {
                resType = parent;
            }
            // else we use the default i.e. RES_EVENT_RULE
        } else if (RES_FUNCTION.equals(resType)) {
            // no-op as default is OK
        } else {
            return false;
        }

        return inEntityAdapter.getReportDetails().getConfig().hasCompoundPropertyValue(
            CONF_ENTITY_DISPLAY, resType, C_VAL_ENTITY_DISPLAY_SRL_SOURCE);
    }

    /**
     * @see com.quarilix.template.repository.reports.stat.NdSubReportGenerator#getSubReport(boolean, NdEntityAdapter)
     */
    public String getSubReport(
        final boolean inDetailed,
        final NdEntityAdapter inEntityAdapter
    ) throws NdReportException {
        String report = "";
        // Read up front because it decides below whether the instance's "srl" section overrides
        // the SRL source.
        String type = super.getReportDetails().getConfig().getStringProperty(CONF_REPORT_TYPE);

        if (isSrlDisplayed(inEntityAdapter)) {
            NdPromTextCapable textCapable = (NdPromTextCapable) inEntityAdapter.getEntity();
            if (textCapable != null) {
                try {
                    report = toPreHtml(textCapable.generate());
                }
                catch (NdRomException error) {
                    super.getReportDetails().addException(error);
                }
            }
        }

        // For content reports, an instance's "srl" section that is not null replaces any text
        // produced above. If the entity is not an instance or the section is null, the earlier
        // text stands.
        if (C_VAL_CONTENT_REPORT.equals(type)) {
            NdPromInstance inst = asPromInstance(inEntityAdapter.getEntity());
            if (inst != null) {
                try {
                    String srl = inst.generateSection("srl");
                    if (srl != null) {
                        report = toPreHtml(srl);
                    }
                }
                catch (NdTemplateException error) {
                    super.getReportDetails().addException(error);
                }
                catch (NdTemplateResolveException error) {
                    super.getReportDetails().addException(error);
                }
            }
        }

        // The heading is added only when there is content, so an entity without SRL contributes an
        // empty string rather than a bare label.
        if (report.length() > 0) {
            report = new StringBuffer()
                .append("<STRONG>").append(NdStrings.getMessage("SRL")).append(":</STRONG>")
                .append(report)
                .toString();
        } else {
            return "";
        }

        return report;
    }
}
