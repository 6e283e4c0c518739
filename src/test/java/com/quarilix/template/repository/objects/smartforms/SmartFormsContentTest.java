/*
 * Checks how smart forms contents read and write their stored nodes: adding an item to a variable
 * collection, reading a page's parameter list, and reading a variable's display name through
 * RulesetVariableWrapper. The helper named builds a node holding one text. The helper reference
 * builds an internal reference that reports its path as its string form, and the last test uses
 * these references to name a variable's children.
 */
package com.quarilix.template.repository.objects.smartforms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.objects.PromContentUtils;

import org.junit.Test;

/**
 * Page and collection contents read from and written to their stored nodes.
 */
public class SmartFormsContentTest {

    private static NdNamedContent named(String name, String text) {
        NdNamedContent content = new NdNamedContent(name);
        content.addText(text);
        return content;
    }

    @Test
    public void addedItemIsListed() throws Exception {
        // The collection wraps an empty "variables" node, so after one addItem it must list
        // exactly one item, whose generated text is the added text.
        VariableCollection variables = new VariableCollection(new NdNamedContent("variables"), null);

        variables.addItem(PromContentUtils.toTextContent(named("x", "total")));

        assertEquals(1, variables.getItems().length);
        assertEquals("total", variables.getItems()[0].generate());
    }

    @Test
    public void pageParametersAreTheirOwnValues() {
        NdNamedContent page = new NdNamedContent("page");
        // The comment and the name come before the parameters node. getParameters must skip them
        // and return only the parameter texts, in stored order.
        page.addNamedContent(named("comment", "note"));
        page.addNamedContent(named("name", "start"));
        NdNamedContent parameters = new NdNamedContent("parameters");
        parameters.addNamedContent(named("parameter", "age"));
        parameters.addNamedContent(named("parameter", "income"));
        page.addNamedContent(parameters);

        NdPromSmartFormsPageContentImpl content = new NdPromSmartFormsPageContentImpl(page, null);

        assertArrayEquals(new String[] { "age", "income" }, content.getParameters());
    }

    private static NdReference reference(final String path) {
        final NdLocation location = NdLocationFactory.createInternalLocation(path);
        // The anonymous reference answers true to both isParameterReference and isInternal. Its
        // toString returns the path, which is how the children below are told apart.
        return new NdReference() {
            public NdLocation getInternalLocation() { return location; }
            public boolean isParameterReference() { return true; }
            public boolean isInternal() { return true; }
            public String toString() { return path; }
        };
    }

    @Test
    public void variableDisplayNameIsTheStoredOne() {
        // The element holds a name child and a display name child with different values. The
        // assertion shows the wrapper returns the display name value, "Age of applicant", and not
        // the name "age".
        NdStructuredInstance element = new NdStructuredInstance(reference("variable"));
        NdValuedInstance name = new NdValuedInstance(reference("NameVH"));
        name.setValue("age");
        element.addElement(name);
        NdValuedInstance displayName = new NdValuedInstance(reference("DisplayNameVH"));
        displayName.setValue("Age of applicant");
        element.addElement(displayName);

        assertEquals("Age of applicant", new RulesetVariableWrapper(element).getDisplayName());
    }
}
