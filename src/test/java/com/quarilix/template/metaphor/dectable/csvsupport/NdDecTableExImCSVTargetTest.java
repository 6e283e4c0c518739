/*
 * Checks the CSV side of the decision table export and import. string2DArrayToCSV writes a table,
 * getTableDataFromFile parses the text back into rows, and setPropertiesFile reads an options
 * stream into the format info.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

/**
 * The CSV form of the decision table export: what the writer produces, the reader reads back cell
 * by cell.
 */
public class NdDecTableExImCSVTargetTest
{
    /**
     * One target serves the reading tests; only the format info and the status handler are given,
     * and the other collaborators are null.
     */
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

        // The header cells need no quoting, and each row ends with CRLF.
        assertEquals("Age,Income,Result\r\n", csv.substring(0, csv.indexOf('\n') + 1));
        String[][] read = target.getTableDataFromFile(csv);
        // Three rows come back, so the CRLF inside the quoted cell is not taken as a row end.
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

        // The cell "North, East", quotes included, is wrapped in quotes with each of its own
        // quotes doubled, giving """North, East""".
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
        // The last row must still be returned without a trailing line end, and its quoted comma
        // stays inside one cell.
        String[][] read = target.getTableDataFromFile("a,b\r\nc,\"d,e\"");
        assertEquals(2, read.length);
        assertArrayEquals(new String[] {"c", "d,e"}, read[1]);
    }

    /**
     * An options file that names no format type, as the offline application reads it before an
     * export or import, gives the default as-is formatter.
     */
    @Test
    public void optionsWithoutFormatTypeGiveTheAsIsFormat()
    {
        NdDecTableExImFormatInfo formatInfo = new NdDecTableExImFormatInfo();
        // Format attributes are set before the options are read, and the options stream names only
        // a task and a target.
        formatInfo.setExImFormatAttributes();
        NdDecTableExImCSVTarget csv = new NdDecTableExImCSVTarget(new NdDecTableExImConnectionInfo(null, null, null, null, null),
            new NdDecTableExImUserInfo("", new Date(), ""), formatInfo, null, new NdDecTableExImOfflineStatusHandler(10));
        csv.setPropertiesFile(new ByteArrayInputStream("DT_EXIM_TASK_TYPE=EXPORT\nDT_EXIM_TARGET=CSV\n"
            .getBytes(StandardCharsets.ISO_8859_1)), false);
        // With no format type named, the format info must hand out the as-is formatter.
        assertTrue(formatInfo.getFormatter(null) instanceof NdDecTableExImAsIsFormatter);
    }
}
