package com.quarilix.smartforms.providers;

import com.quarilix.engines.smartforms.NdDevDataConversionException;
import com.quarilix.engines.smartforms.NdDevSmartFormsJavaTypeConvertorImpl;
import com.quarilix.engines.smartforms.NdDevSmartFormsTypeConvertorFactory;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provider that acts as a value holder for an datetime value that 
 * is to conform to the XML schema datetime type.  It stores the
 * value in the following format:  <br/><pre>YYYY-MM-DDTHH:MM:SS</pre><br/>
 * This implementation also stores the value internally in a NdTimestamp
 * object for easy manipulation, and converts it to the external
 * text representation when required.
 * 
 * 
 */
public class NdXmlSchemaFormatDateTimeProvider 
	extends NdDefaultTemplateValueProvider 
	implements NdProvidesDefaultValue 
{
	private static final String isoDateTimePattern   = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String displayDateTimePattern   = "d-MMM-yyyy hh:mm:ss a";
	private static final String xsdDateTimeType = "xsd:dateTime";

	/**
	 * Built once when the class loads with the persistent locale and shared by all instances.
	 */
	private static NdCalendar calendar = createCalendar(NdProviderContext.getPersistentLocale());
    private static NdDevSmartFormsJavaTypeConvertorImpl typeConvertor = 
           NdDevSmartFormsTypeConvertorFactory.getJavaTypeConvertorImplementation();
	
	
	public Class getValueClass(NdProviderContext context) throws NdTemplateException {
		return ndTimestampClass == null ? (ndTimestampClass = classForName("com.quarilix.objects.java.NdTimestamp")) :ndTimestampClass;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideDefaultValue(com.quarilix.template.engine.NdProviderContext)
	 */
	public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
		// The default is empty rather than the current time.
		return "";
	}

	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideUniqueDefaultValues(com.quarilix.template.engine.NdProviderContext, int)
	 */
	public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException {
	    // Always returns exactly one empty entry, whatever count is.
	    String[] list = new String[1];
	    list[0] = "";
	    return list;
	}


	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdDefaultTemplateValueProvider#convertFromDisplayValue(com.quarilix.template.engine.NdProviderContext, java.lang.Object)
	 */
	public String convertFromDisplayValue(NdProviderContext context,
			Object displayValueIn) throws NdTemplateException {
		try
		{
			// Parses in the default time zone; the converter then writes the xsd:dateTime text.
			NdCalendar displayCalendar = createDisplayCalendar();
			NdTimestamp timestamp = displayCalendar.timestamp(displayValueIn.toString());		
			return typeConvertor.getTextValue(timestamp.getJavaDate(), xsdDateTimeType);
		}
		catch(ParseException e)
		{
			// A display value that does not parse is an error here, not replaced by a default.
			throw new NdTemplateException(e);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdDefaultTemplateValueProvider#convertToDisplayValue(com.quarilix.template.engine.NdProviderContext, java.lang.String)
	 */
	public Object convertToDisplayValue(NdProviderContext context, String storedValueIn)
		throws NdTemplateException 
	{
		try
		{   
		     // The converter is asked for a java.util.Date; a null result is reported with the
		     // expected display pattern.
		     Date javaDate = (Date)typeConvertor.convertDataType(xsdDateTimeType, storedValueIn, 
                     utilDateClass == null ? (utilDateClass = classForName("java.util.Date")) : utilDateClass);
	        
		     if (javaDate == null) {
		    	 throw new NdTemplateException(NdStrings.formatMessage(NdStrings.getString("CannotParseTimestamp"), storedValueIn, displayDateTimePattern));
			}
			// Shown in the default time zone, as 12-hour time with an AM/PM marker, e.g. 13:05:00
			// shows as 01:05:00 PM.
			NdCalendar displayCalendar = createDisplayCalendar();
			NdTimestamp timestamp = displayCalendar.timestamp(javaDate);	
			return timestamp.format(displayDateTimePattern);
		}
		catch (NdDevDataConversionException ex) {
			throw new NdTemplateException(ex);
		} //Catch data conversion exception
	}
	
	
	/* 
	 * Converts to the external representation
	 */
	public String convertFromJavaObject(NdProviderContext context, Object javaObject) 
		throws NdTemplateException 
	{
	    // Throws ClassCastException unless the object is an NdTimestamp.
	    NdTimestamp ts = (NdTimestamp)javaObject;
		String valueString = typeConvertor.getTextValue(ts.getJavaDate(), xsdDateTimeType);
		return valueString;
	}

	
	public Object convertToJavaObject(NdProviderContext context, String valueString) 
		throws NdTemplateException 
	{
		try
		{
		     Date javaDate = (Date)typeConvertor.convertDataType(xsdDateTimeType, valueString, 
		             utilDateClass == null ? (utilDateClass = classForName("java.util.Date")) : utilDateClass);
		     return calendar.timestamp(javaDate);
		}
        catch (NdDevDataConversionException e)
        {
        	// Conversion failures are rethrown, not replaced by the current time.
        	throw new NdTemplateException(e);
        }
	}

	
	/**
	 * Creates the calendar for the stored XML schema format, in GMT.
	 */
	private static NdCalendar createCalendar(Locale locale) 
	{	
		NdCalendar cal =
			new NdCalendar(NdCalendar.getTimeZone("GMT"), locale, 1);
		// Must match the zone given to the constructor, so parsing and formatting use the same
		// zone.
		cal.setDefaultTimeZoneFromString("GMT");  // matches the time zone of the NdCalendar
		cal.setDefaultDateFormat(isoDateTimePattern);
		cal.setLenient(false);
		return cal;
	}
	
	
    /**
     * Creates the calendar used for display values, in the default time zone
     * and the display locale.
     * @return NdCalendar
     */    
    private static NdCalendar createDisplayCalendar() 
	{
		// A new calendar is built on each call, so changes to the default time zone or display
		// locale take effect.
		TimeZone timeZone = TimeZoneProvider.getDefaultTimeZone();
		
		NdCalendar displayCalendar = new NdCalendar(timeZone, NdProviderContext.getDisplayLocale());
		displayCalendar.setDefaultDateFormat(displayDateTimePattern);
		displayCalendar.setLenient(false);
		return displayCalendar;
	}
	
	
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    static Class ndTimestampClass;
    static Class utilDateClass;

}
