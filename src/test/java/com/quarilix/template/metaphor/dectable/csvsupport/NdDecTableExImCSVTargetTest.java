package com.quarilix.template.metaphor.dectable.csvsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The CSV form of the decision table export: what the writer produces, the reader reads back cell
 * by cell.
 */
public class NdDecTableExImCSVTargetTest
{
    private final NdDecTableExImCSVTarget target = new NdDecTableExImCSVTarget(null, null, new NdDecTableExImFormatInfo(),
        null, new NdDecTableExImOfflineStatusHandler(10));

    /**
     * Commas, quotes and line breaks inside a cell are quoted on writing and kept on reading; an
     * empty cell stays an empty cell.
     */
    @Test
    public void writtenTableReadsBack()
    {
        String[][] table = {
            {"Age", "Income", "Result"},
            {"between 18 and 65", "", "Grant \"gold\" card"},
            {"a, b", "line one\r\nline two", "x"}};
        String csv = NdDecTableExImCSVTarget.string2DArrayToCSV(table, ",");

        assertEquals("Age,Income,Result\r\n", csv.substring(0, csv.indexOf('\n') + 1));
        String[][] read = target.getTableDataFromFile(csv);
        assertEquals(3, read.length);
        for (int i = 0; i < table.length; i++)
        {
            assertArrayEquals(table[i], read[i]);
        }
    }

    /**
     * A cell that starts with a quote is written with a doubled quote right after the opening one;
     * it reads back unchanged, and so do the cells after it.
     */
    @Test
    public void cellStartingWithQuoteReadsBack()
    {
        String[][] table = {
            {"\"x,y\"", "\"\"", "end"},
            {"Region", "\"North, East\"", "0.15"}};
        String csv = NdDecTableExImCSVTarget.string2DArrayToCSV(table, ",");

        assertEquals("Region,\"\"\"North, East\"\"\",0.15\r\n", csv.substring(csv.indexOf('\n') + 1));
        String[][] read = target.getTableDataFromFile(csv);
        assertEquals(2, read.length);
        for (int i = 0; i < table.length; i++)
        {
            assertArrayEquals(table[i], read[i]);
        }
    }

    /**
     * A last row without a line end is read too.
     */
    @Test
    public void lastRowWithoutLineEnd()
    {
        String[][] read = target.getTableDataFromFile("a,b\r\nc,\"d,e\"");
        assertEquals(2, read.length);
        assertArrayEquals(new String[] {"c", "d,e"}, read[1]);
    }
}
