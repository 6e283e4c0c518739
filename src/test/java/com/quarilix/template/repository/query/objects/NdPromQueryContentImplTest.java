/*
 * Checks that replacing a query's execute function changes its content section in place.
 * executeQuery builds a function node named executeQuery with the given body text. The test sets a
 * new function on a query over a section that already holds one, then reads a second query over
 * the same section. That reader must see the new body, and the section must still hold a single
 * element.
 */
package com.quarilix.template.repository.query.objects;

import static org.junit.Assert.assertEquals;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;

import org.junit.Test;

/**
 * The execute function of a query, kept in the query's content section.
 */
public class NdPromQueryContentImplTest {

    private static NdNamedContent executeQuery(String body) {
        NdNamedContent function = new NdNamedContent("function");
        NdNamedContent name = new NdNamedContent("name");
        name.addElement(new NdText("executeQuery"));
        function.addElement(name);
        NdNamedContent bodyContent = new NdNamedContent("body");
        bodyContent.addElement(new NdText(body));
        function.addElement(bodyContent);
        return function;
    }

    @Test
    public void replacedExecuteFunctionIsTheOneReadBack() throws Exception {
        // The section is shared by both query objects, so anything the first one writes must show
        // up in the one read afterwards.
        NdContentSection section = new NdContentSection("srl");
        section.addElement(executeQuery("return old;"));
        NdPromQueryContentImpl query = new NdPromQueryContentImpl(section, null, 0);

        // The replacing function has the same name as the stored one, only with a different body.
        query.setExecuteFunctionContent(new NdPromSrlFunctionContentImpl(executeQuery("return new;"), null));

        // a query read again from the same section
        NdPromQueryContentImpl reloaded = new NdPromQueryContentImpl(section, null, 0);
        assertEquals("return new;", reloaded.getExecuteFunctionContent().getSrlBodyContent().generate());
        // A count of one shows the old function node was replaced, not left in place with the new
        // one added after it.
        assertEquals(1, section.getElementCount());
    }
}
