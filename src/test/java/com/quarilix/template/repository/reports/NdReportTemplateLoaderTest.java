/*
 * Loads each static contents template named in NdStaticReportConstants through
 * NdReportTemplateLoader and checks that it is found and holds at least one "<SR:" tag. Then it
 * checks that the navigation template list includes "/PrefixContents.html" and that this template
 * has such a tag too.
 */
package com.quarilix.template.repository.reports;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.repository.reports.stat.NdStaticReportConstants;

import org.junit.Test;

/**
 * The static report templates (contents templates under templates/report/static, the navigation
 * template under templates/report/common) are found on the class path, with the commands of the
 * report generator in them.
 */
public class NdReportTemplateLoaderTest
{
    @Test
    public void staticTemplatesLoad() throws Exception
    {
        NdReportTemplateLoader loader = new NdReportTemplateLoader();
        String[] names = {NdStaticReportConstants.TEMPLATE_PROJECT, NdStaticReportConstants.TEMPLATE_PRINTABLE,
            NdStaticReportConstants.TEMPLATE_SIMPLE_ENTITY, NdStaticReportConstants.TEMPLATE_COMPLEX_ENTITY,
            NdStaticReportConstants.TEMPLATE_ENTITY_OVERVIEW};
        for (String name : names)
        {
            // A missing template comes back null and fails with its name as the message.
            String template = loader.loadContentsTemplate(name);
            assertNotNull(name, template);
            assertTrue(name, template.contains("<SR:"));
        }
        assertTrue(loader.getNavigationTemplates().toString(), loader.getNavigationTemplates().contains("/PrefixContents.html"));
        // loadNavigationTemplate is declared to return Object, hence the cast; a non-String result
        // would throw ClassCastException here.
        String contents = (String) loader.loadNavigationTemplate("/PrefixContents.html");
        assertTrue(contents, contents.contains("<SR:"));
    }
}
