package com.quarilix.template.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.util.TypeIdException;

import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * The engine's callers start by creating a template manager. Its constructor asks the licence
 * service for the engine's feature, and in this build that service refuses.
 */
public class NdTemplateManagerTest
{
    @Test
    public void managerIsRefusedByTheLicenceCheck()
    {
        TypeIdException refusal = assertThrows(TypeIdException.class, () -> new NdTemplateManager());
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("No licence for feature"));
    }

    @Test
    public void firstContentByNamesWithoutStartNameFindsTheMatch()
    {
        NdNamedContent ruleset = new NdNamedContent("ruleset");
        NdNamedContent variable = new NdNamedContent("variable");
        ruleset.addElement(new NdNamedContent("name"));
        ruleset.addElement(variable);

        NdNamedContent found = new NamedContentExtractor().findFirstContentByNames(
            ruleset, new String[] { "variable", "parameter" }, null, null, null);
        assertSame(variable, found);
    }

    @Test
    public void sectionContentWithBreakTabAndNoteParsesToTheEnd() throws Exception
    {
        NdParser source = new NdParser((NdTemplateManager) null, false)
        {
            void parse() throws XMLStreamException
            {
            }
        };
        source.initReader("<srl-body>a<br/>b<tab/>c<note>n</note>d</srl-body>");
        NdContentContainer body = new NdContentContainer();
        new PrefixedContentReader(source, body, "srl").parse();
        assertEquals(1, body.getElementCount());
    }
}
