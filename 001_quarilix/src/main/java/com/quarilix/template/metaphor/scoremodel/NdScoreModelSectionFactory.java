/*
 * Parses the "scoremodel" section of a structured template into a ScoreModelDescriptor by
 * extending the shared metaphor descriptor parser. The base class drives the parsing. This
 * subclass supplies the descriptor type and section name, turns the attributes of the "options"
 * element into ScoreReasonOptions settings, and adds the "optional" attribute to each cell group.
 * Any other element goes to the base visit.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.MetaphorDescriptorParser;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

public class NdScoreModelSectionFactory
    extends MetaphorDescriptorParser
{

    protected NdDecisionMetaphorDescriptor createDescriptor()
    {
        return new ScoreModelDescriptor();
    }

    protected String getSectionName()
    {
        return "scoremodel";
    }

    /**
     * Returns null for templates that are not an NdStructuredTemplate; otherwise it casts the
     * built descriptor to ScoreModelDescriptor, the type that createDescriptor returns.
     */
    public ScoreModelDescriptor getScoreModelDescriptor(NdTemplate ndtemplate)
        throws NdTemplateException
    {
        if(!(ndtemplate instanceof NdStructuredTemplate))
            return null;
        else
            return (ScoreModelDescriptor)super.buildDescriptor(ndtemplate);
    }

    public void visit(NdNamedContent ndnamedcontent)
        throws NdTemplateException
    {
        if(ndnamedcontent.getName().equals("options"))
        {
            ScoreReasonOptions scorereasonoptions = ((ScoreModelDescriptor)getDescriptor()).getOptions();
            scorereasonoptions.setAllowExpressions(ndnamedcontent.getAttributeValue("allow-expressions").equals("true"));
            // A use-reasons value of exactly "true" turns on setExcludeZero.
            scorereasonoptions.setExcludeZero(ndnamedcontent.getAttributeValue("use-reasons").equals("true"));
            scorereasonoptions.setFilterName(ndnamedcontent.getAttributeValue("reason-list-name"));
            scorereasonoptions.setInitialScore(ndnamedcontent.getAttributeValue("initial_score"));
            String s = ndnamedcontent.getAttributeValue("max-reasons");
            // Null, empty and non-numeric values all leave 0, because an empty string makes
            // parseInt throw and the catch resets the value to 0; "5" gives 5.
            int i = 0;
            if(s != "" && s != null)
            {
                try
                {
                    i = Integer.parseInt(s);
                }
                catch(NumberFormatException e)
                {
                    i = 0;
                }
            }
            scorereasonoptions.setNumberOfReasons(i);
            // Negated: a compute-distances value other than "true" turns the default methods on,
            // and "true" turns them off.
            scorereasonoptions.setDefaultMethods(!ndnamedcontent.getAttributeValue("compute-distances").equals("true"));
            String s1 = ndnamedcontent.getAttributeValue("computation-method");
            int j = 0;
            // Maps "baseline" to 1, "max" to 2 and "min" to 3; anything else gives 0.
            if(s1.equals("baseline"))
                j = 1;
            else
            if(s1.equals("max"))
                j = 2;
            else
            if(s1.equals("min"))
                j = 3;
            else
                j = 0;
            scorereasonoptions.setDistanceComputationMethod(j);
            String s2 = ndnamedcontent.getAttributeValue("swap-values");
            // swap-values and precalculate-score are null-checked and default to false when
            // absent.
            scorereasonoptions.setSwapValues(s2 != null ? s2.equals("true") : false);
            String s3 = ndnamedcontent.getAttributeValue("dedupe-method");
            int k = 0;
            // Maps "summed" to 1 and "maxed" to 2; anything else gives 0.
            if(s3.equals("summed"))
                k = 1;
            else
            if(s3.equals("maxed"))
                k = 2;
            else
                k = 0;
            scorereasonoptions.setDedupeMethod(k);
            scorereasonoptions.setIncludeOnlyPositiveDistances(ndnamedcontent.getAttributeValue("positives-only").equals("true"));
            // Only the exact value "descending" selects a descending sort.
            scorereasonoptions.setDescendingSort(ndnamedcontent.getAttributeValue("sort-order").equals("descending"));
            String s4 = ndnamedcontent.getAttributeValue("precalculate-score");
            scorereasonoptions.setPrecalculateScore(s4 != null ? s4.equals("true") : false);
        } else
        {
            super.visit(ndnamedcontent);
        }
    }

    /**
     * Reads the base attributes first, then passes true to setMandatory only when "optional" is
     * exactly "true"; an absent attribute gives false.
     */
    protected void readCellGroupAttributes(NdDecisionMetaphorCellGroupDescriptor nddecisionmetaphorcellgroupdescriptor, NdNamedContent ndnamedcontent)
    {
        super.readCellGroupAttributes(nddecisionmetaphorcellgroupdescriptor, ndnamedcontent);
        String s = ndnamedcontent.getAttributeValue("optional");
        nddecisionmetaphorcellgroupdescriptor.setMandatory(s != null && s.equals("true"));
    }
}
