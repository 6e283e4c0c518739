/*
 * Converts XML Schema style text to Java values and back with the date-time and time providers. It
 * checks the type of each value and that the text comes back unchanged. Every provider call passes
 * null as its first argument.
 */
package com.quarilix.smartforms.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;

import org.junit.Test;

/**
 * The XML Schema date-time and time providers keep their stored text through the Java values
 * their value class names.
 */
public class NdXmlSchemaFormatProvidersTest
{
    @Test
    public void dateTimeKeepsItsDate() throws Exception
    {
        NdXmlSchemaFormatDateTimeProvider provider = new NdXmlSchemaFormatDateTimeProvider();
        // The date-time text converts to an NdTimestamp, the same class that getValueClass
        // reports.
        Object value = provider.convertToJavaObject(null, "2024-05-03T10:15:30");
        assertTrue(String.valueOf(value), value instanceof NdTimestamp);
        assertEquals(provider.getValueClass(null), value.getClass());
        // Converting back yields the original text, with no zone or fractional seconds added.
        assertEquals("2024-05-03T10:15:30", provider.convertFromJavaObject(null, value));
    }

    @Test
    public void timeIsWrittenFromItsTimeValue() throws Exception
    {
        NdXmlSchemaFormatTimeProvider provider = new NdXmlSchemaFormatTimeProvider();
        // Time-only text converts to an NdTime, and writing it back gives the same text.
        Object value = provider.convertToJavaObject(null, "10:15:30");
        assertTrue(String.valueOf(value), value instanceof NdTime);
        assertEquals("10:15:30", provider.convertFromJavaObject(null, value));
    }
}
