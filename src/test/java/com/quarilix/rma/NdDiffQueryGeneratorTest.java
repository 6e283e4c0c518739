/*
 * Builds one fixed tree of diff results and feeds it to RmaNgDiffQueryGenerator twice: once to its
 * per-kind counters, and once, wrapped in a result set with two target configs, to the HTML page
 * builder. differences() is the shared fixture, so both tests depend on its shape: a root
 * structured difference with four children, the last of which is itself structured with two
 * children. The page assertions tie row ids to positions in that tree, so reordering the fixture's
 * arrays changes the expected ids.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementAdded;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementDeleted;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementOrderChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementTypeChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;

import org.junit.Test;

/**
 * Comparison results on plain differences: the counts the comparison summary shows, and the
 * HTML page of the differences.
 */
public class NdDiffQueryGeneratorTest
{
    /**
     * A structured difference holding an addition, a deletion, a type change and a nested
     * structured difference with an order change and a second addition.
     */
    private static NdPromDiffQueryDifference[] differences()
    {
        // This is the nested container. Its children are an order change and an addition, so it
        // adds one to the order-change count and one to the additions.
        NdPromDiffQueryDifference nested = new NdPromDiffQueryStructuredDifference("rules", "rules", "rules", 3,
            new NdPromDiffQueryDifference[] {
                new NdPromDiffQueryElementOrderChanged("r1", "r1", "r1", 0, 1, 2),
                new NdPromDiffQueryElementAdded("r2", "r2", 0)});
        // The root's children are indexes 0 to 3 in order. Index 3 is the nested container, which
        // gives the row ids diff_0_3 and diff_0_3_1 on the page.
        NdPromDiffQueryDifference root = new NdPromDiffQueryStructuredDifference("Claims", "Claims", "Claims", 3,
            new NdPromDiffQueryDifference[] {
                new NdPromDiffQueryElementAdded("limit", "limit", 0),
                new NdPromDiffQueryElementDeleted("rate", "rate", 0),
                new NdPromDiffQueryElementTypeChanged("kind", "kind", "kind", 0, 0),
                nested});
        return new NdPromDiffQueryDifference[] {root};
    }

    @Test
    public void countsTheInnermostDifferencesByKind()
    {
        RmaNgDiffQueryGenerator generator = new RmaNgDiffQueryGenerator();
        NdPromDiffQueryDifference[] differences = differences();
        // Additions are counted inside the nested container too: limit at the root plus r2 below
        // it gives 2.
        assertEquals(2, generator.getAdditionsCount(differences, null, true));
        // Only rate is deleted, so the count is 1.
        assertEquals(1, generator.getDeletionsCount(differences, null, true));
        // the type change counts as a modification; the structured containers do not count
        assertEquals(1, generator.getModificationsCount(differences, null, true));
        // Only r1 changed its order, so the count is 1.
        assertEquals(1, generator.getOrderChangeCount(differences, null, true));
    }

    @Test
    public void pageShowsTargetsSummaryAndNestedDifferences() throws Exception
    {
        NdRomQueryResultSetImpl resultSet = new NdRomQueryResultSetImpl();
        // The result set holds only the root difference, so the result item index in every row id
        // is 0.
        resultSet.setResults(new NdRomQueryResultItem[] {new NdRomQueryResultItemImpl(differences()[0])});
        NdPromDiffQueryTargetConfig target1 = new NdPromDiffQueryTargetConfig();
        target1.setProjectLocation("/Claims");
        target1.setVersion("1.2");
        NdPromDiffQueryTargetConfig target2 = new NdPromDiffQueryTargetConfig();
        target2.setProjectLocation("/Claims");
        target2.setVersion("1.3");

        // Each target is labelled on the page as its project location followed by its version in
        // brackets, as the next two assertions show.
        String page = new RmaNgDiffQueryGenerator().generateDiffQueryResults(resultSet,
            new NdPromDiffQueryTargetConfig[] {target1, target2}, null, 2);

        assertTrue(page, page.contains("/Claims (1.2)"));
        assertTrue(page, page.contains("/Claims (1.3)"));
        // The summary repeats the four counts from the first test, so the two tests must change
        // together.
        assertTrue(page, page.contains("Additions: 2, deletions: 1, modifications: 1, order changes: 1"));
        // one row per difference, identified by the result item index and the child indexes
        assertTrue(page, page.contains("<tr id='diff_0' class='diffType3'>"));
        // diff_0_1 is the root's second child, the deletion of rate. The class numbers seen here
        // are 3 for the structured root, 1 for the deletion and 0 for the addition.
        assertTrue(page, page.contains("<tr id='diff_0_1' class='diffType1'>"));
        // diff_0_3_1 is the second child of the nested container, the addition of r2.
        assertTrue(page, page.contains("<tr id='diff_0_3_1' class='diffType0'>"));
        // an added element has no first target; its second target is linked through TARGET2
        int added = page.indexOf("<tr id='diff_0_3_1'");
        // The row text runs from its opening tag to the first closing tr after it, so the checks
        // below look only at that row.
        String row = page.substring(added, page.indexOf("</tr>", added));
        assertTrue(row, row.contains("<td>TARGET2;r2</td>"));
        // The row sits two levels below the root and carries a 32 pixel left padding.
        assertTrue(row, row.contains("padding-left:32px"));
    }
}
