/*
 * Tests XmlDifferenceComparator.compare on pairs of XML texts. Text between elements that is only
 * whitespace gives no differences. For two differing roots, compare returns one structured
 * difference named after the root, which lists in order: deleted and added attributes, a
 * structured difference for a child whose text changed, a node change where another element stands
 * at a child's position, and a deletion for a child with no counterpart. Input that is not
 * well-formed makes compare throw RomWrapperException.
 */
package com.quarilix.template.repository.query.java.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlDifferenceComparatorTest {

    @Test
    public void sectionsThatDifferGiveNodeValueAndStructureDifferences() throws Exception {
        XmlDifferenceComparator comparator = new XmlDifferenceComparator();
        // Attributes and children are equal; only the newline and spaces before c differ, and
        // compare returns an empty array.
        assertEquals(0, comparator.compare("<a x='1'><b>t</b>\n  <c/></a>", "<a x='1'><b>t</b><c/></a>").length);

        NdPromDiffQueryDifference[] diffs = comparator.compare(
                "<a x='1' y='2'><b>old</b><c/><d/></a>",
                "<a x='1' z='3'><b>new</b><e/></a>");
        // All the changes sit under the one root difference, not as separate top-level entries.
        assertEquals(1, diffs.length);
        NdPromDiffQueryStructuredDifference root = (NdPromDiffQueryStructuredDifference) diffs[0];
        assertEquals("a", root.getName());
        NdPromDiffQueryDifference[] children = root.getDifferences();
        // attribute y deleted, z added, b's text changed, c renamed to e, d deleted
        assertEquals(5, children.length);
        assertTrue(children[0] instanceof NdPromDiffQueryElementDeleted);
        assertEquals("y", children[0].getName());
        assertTrue(children[1] instanceof NdPromDiffQueryElementAdded);
        assertEquals("z", children[1].getName());
        NdPromDiffQueryStructuredDifference b = (NdPromDiffQueryStructuredDifference) children[2];
        // The change of b's text is one level down, inside b's own differences.
        assertTrue(b.getDifferences()[0] instanceof NdPromDiffQueryXmlNodeValueChanged);
        // c and e share a position, so they give a node change; d has nothing opposite it and is
        // deleted.
        assertTrue(children[3] instanceof NdPromDiffQueryXmlNodeChanged);
        assertTrue(children[4] instanceof NdPromDiffQueryElementDeleted);
    }

    @Test
    public void unparsableSectionIsReportedForTheTextFallback() {
        try {
            // "<a>" is never closed, so parsing fails; fail() is reached only if compare returns.
            new XmlDifferenceComparator().compare("<a>", "<a/>");
            fail();
        } catch (RomWrapperException e) {
            // the template comparator then diffs the two texts line by line
        }
    }
}
