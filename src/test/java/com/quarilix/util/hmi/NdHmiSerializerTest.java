/*
 * Builds HMI values, turns them into strings with serializeValue or the NdHmiSerializer helpers,
 * parses them back and compares. In the cell info test the mutable classes from
 * AbstractDecTableInfoFactory write the string and the read-only NdDecTableCellInfo parses it. The
 * remaining tests pin the low-level pieces: splitting on a delimiter, string arrays, integer maps
 * and exceptions.
 */
package com.quarilix.util.hmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellRange;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The HMI wire format: the values the metaphor servers send are read back whole by the classes
 * that receive them.
 */
public class NdHmiSerializerTest
{
    /**
     * A decision table cell info nests rendering, editing and templates infos, each with its own
     * delimiters and arrays, an exception and the cell's instance values.
     */
    @Test
    public void cellInfoRoundTrip()
    {
        AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo rendering =
            new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
        rendering.setRole(1);
        rendering.setEditable(true);
        rendering.setRenderingDescription("between {0} and {1}");
        rendering.setLabel("Age");
        // The values include an empty string and one containing a comma, so the format has to keep
        // empty fields and must not split on commas.
        rendering.setValues(new String[] {"18", "", "65, or more"});

        AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo editing =
            new AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo();
        editing.setEditingDescription("from {0} to {1}");
        // A ragged array: two rows, of lengths 2 and 1.
        editing.setAllowedValues(new String[][] {{"a", "b"}, {"c"}});
        editing.setRangeValidationInfo(new String[] {"lower", "upper"});

        AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo templates =
            new AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo();
        templates.setCurrentCellTemplateDisplayName("Include range");
        templates.setAllowedCellTemplateDisplayNames(new String[] {"Equal to", "Include range"});

        AbstractDecTableInfoFactory.NdDecTableMutableCellInfo info = new AbstractDecTableInfoFactory.NdDecTableMutableCellInfo();
        info.setRenderingInfo(rendering);
        info.setEditingInfo(editing);
        info.setTemplatesInfo(templates);
        info.setException(new NdMetaphorModelException("No binding at 2, 3"));
        info.setIsLink(true);
        info.setInstanceValues(new String[] {"x", "y"});

        String wire = info.serializeValue();
        NdDecTableCellInfo read = new NdDecTableCellInfo(wire);

        // Re-serializing the parsed copy gives the identical string, so no field was lost or
        // reordered on the way.
        assertEquals(wire, read.serializeValue());
        assertArrayEquals(new String[] {"18", "", "65, or more"}, read.getRenderingInfo().getValues());
        assertEquals("between {0} and {1}", read.getRenderingInfo().getRenderingDescription());
        assertEquals(2, read.getEditingInfo().getAllowedValues().length);
        assertArrayEquals(new String[] {"c"}, read.getEditingInfo().getAllowedValues()[1]);
        assertArrayEquals(new String[] {"lower", "upper"}, read.getEditingInfo().getRangeValidationInfo());
        assertArrayEquals(new String[] {"Equal to", "Include range"},
            read.getTemplatesInfo().getAllowedCellTemplateDisplayNames());
        assertTrue(read.isLink());
        assertEquals(NdMetaphorModelException.class, read.getException().getClass());
        assertEquals("No binding at 2, 3", read.getException().getMessage());
    }

    @Test
    public void rangeOfCoordinatesRoundTrip()
    {
        // The origin is row 2, column 3, action index 1, with extents 4 and 5 in the RANGE_CELLS
        // mode.
        NdDecTableCellRange range = new NdDecTableCellRange(new NdDecTableCellCoordinates(2, 3, 1), 4, 5,
            NdDecTableCellRange.RANGE_CELLS);
        NdDecTableCellRange read = new NdDecTableCellRange(range.serializeValue());
        assertEquals(2, read.getOrigin().getRow());
        assertEquals(3, read.getOrigin().getColumn());
        assertEquals(1, read.getOrigin().getActionIndex());
        assertEquals(4, read.getXExtent());
        assertEquals(5, read.getYExtent());
        assertEquals(NdDecTableCellRange.RANGE_CELLS, read.getType());
    }

    /**
     * Fields read by position need every empty field kept; a list written as the empty string has
     * no items.
     */
    @Test
    public void tokensAndLists()
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        // Trace: splitting "a__X____X__b__X__" gives a, then the empty field between two
        // delimiters, then b, then the trailing empty field. Unlike String.split, the trailing
        // empty field is kept.
        assertArrayEquals(new String[] {"a", "", "b", ""}, serializer.tokenizeString("a__X____X__b__X__", "__X__"));
        // Empty input gives one empty token by default, and no tokens when the third argument is
        // true.
        assertArrayEquals(new String[] {""}, serializer.tokenizeString("", "__X__"));
        assertArrayEquals(new String[0], serializer.tokenizeString("", "__X__", true));

        assertArrayEquals(new String[0], serializer.deserializeStringArray(serializer.serializeArray(new String[0])));
        // A null array comes back as null, not as an empty array, and null members survive inside
        // an array.
        assertNull(serializer.deserializeStringArray(serializer.serializeArray(null)));
        assertArrayEquals(new String[] {"a", null, "c"},
            serializer.deserializeStringArray(serializer.serializeArray(new String[] {"a", null, "c"})));

        Map map = new HashMap();
        map.put(Integer.valueOf(1), Integer.valueOf(3));
        map.put(Integer.valueOf(7), Integer.valueOf(0));
        // The map class and the key and value classes are passed in to rebuild the entries; here
        // 1→3 and 7→0 come back equal.
        assertEquals(map, serializer.deserializeMap(serializer.serializeMap(map), HashMap.class, Integer.class, Integer.class));
        // An empty string reads as an empty map, not null.
        assertEquals(0, serializer.deserializeMap("", HashMap.class, Integer.class, Integer.class).size());
    }

    /**
     * An exception comes back as its own class when that class has a String constructor, else as
     * a wrapped runtime exception with the same message.
     */
    @Test
    public void exceptions()
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        Throwable same = serializer.deserializeException(serializer.serializeException(new IllegalStateException("gone")));
        assertEquals(IllegalStateException.class, same.getClass());
        assertEquals("gone", same.getMessage());

        // An exception without a message comes back with a null message, not the text "null".
        Throwable noMessage = serializer.deserializeException(serializer.serializeException(new IllegalStateException()));
        assertNull(noMessage.getMessage());

        // This string is built by hand as a class name, the exception delimiter and a message. The
        // class cannot be loaded, so the result is an NdWrappedRuntimeException carrying "lost".
        Throwable wrapped = serializer.deserializeException("com.quarilix.NoSuchException__ND_HMI_EXCEPTION__lost");
        assertEquals(NdWrappedRuntimeException.class, wrapped.getClass());
        assertEquals("lost", wrapped.getMessage());
    }
}
