/*
 * Checks that replaceNamedContents puts the replacement children where the named slot was, keeps
 * the order they were given in, and drops what the slot held before.
 */
package com.quarilix.template.repository.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quarilix.template.engine.NdNamedContent;

import org.junit.Test;

/**
 * Named slots in stored content: replaced children take the slot's place in the given order.
 */
public class PromContentUtilsTest {

    /**
     * Each inner array holds one slot's names, listed in the order the slots come in the content:
     * comment, name, prologue, element.
     */
    private static final String[][] NAMES = { { "comment" }, { "name" }, { "prologue" }, { "element" } };

    @Test
    public void replacedContentsKeepTheirOrder() {
        NdNamedContent container = new NdNamedContent("content");
        container.addNamedContent(new NdNamedContent("name"));
        container.addNamedContent(new NdNamedContent("element"));
        NdNamedContent x = new NdNamedContent("element");
        NdNamedContent y = new NdNamedContent("element");

        // The last argument, 3, is the position of the element slot in NAMES.
        PromContentUtils.replaceNamedContents(container, new NdNamedContent[] { x, y }, "element", NAMES, 3);

        // The result is name, x, y: the old element gives way to both new ones, so two children
        // become three and name stays first.
        assertEquals(3, container.getElementCount());
        assertSame(x, container.getElementAt(1));
        assertSame(y, container.getElementAt(2));
    }
}
