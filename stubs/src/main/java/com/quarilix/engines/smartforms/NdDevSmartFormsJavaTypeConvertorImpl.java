// Stand-in for the rule engine's NdDevSmartFormsJavaTypeConvertorImpl: converts Java dates to and from the lexical
// forms of the XML Schema types xsd:date, xsd:time and xsd:dateTime; other values are written as their text.
package com.quarilix.engines.smartforms;

import com.quarilix.objects.base.NdExternalClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NdDevSmartFormsJavaTypeConvertorImpl
{
    NdDevSmartFormsJavaTypeConvertorImpl()
    {
    }

    private static SimpleDateFormat formatFor(String xsdType)
    {
        if ("xsd:date".equals(xsdType)) {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
        if ("xsd:time".equals(xsdType)) {
            return new SimpleDateFormat("HH:mm:ss");
        }
        if ("xsd:dateTime".equals(xsdType)) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
        return null;
    }

    public String getTextValue(Object value, String xsdType)
    {
        SimpleDateFormat format = formatFor(xsdType);
        if (format != null && value instanceof Date) {
            return format.format((Date) value);
        }
        return String.valueOf(value);
    }

    /**
     * Reads the text of the XML Schema type as a Date; blank text gives null. The stand-in
     * converts the date and time types only.
     */
    public Object convertDataType(String xsdType, String text, Class targetClass) throws NdDevDataConversionException
    {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat format = formatFor(xsdType);
        if (format == null || !targetClass.isAssignableFrom(Date.class)) {
            throw new NdDevDataConversionException("No conversion of " + xsdType + " to " + targetClass.getName() + ".",
                                                   null);
        }
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        }
        catch (ParseException e) {
            throw new NdDevDataConversionException(text + " is not a value of " + xsdType + ".", e);
        }
    }

    /**
     * The XML tag of a class is its name.
     */
    public String getXMLTagForClass(NdExternalClass cls)
    {
        return cls.getName();
    }
}
