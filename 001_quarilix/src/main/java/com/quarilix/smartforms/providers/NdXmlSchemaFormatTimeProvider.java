package com.quarilix.smartforms.providers;

import com.quarilix.engines.smartforms.NdDevDataConversionException;
import com.quarilix.engines.smartforms.NdDevSmartFormsJavaTypeConvertorImpl;
import com.quarilix.engines.smartforms.NdDevSmartFormsTypeConvertorFactory;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdTime;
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
 * Provider that acts as a value holder for an time value that 
 * is to conform to the XML schema time type.  It stores the
 * value in the following format:  <br/><pre>HH:MM:SS</pre><br/>  
 * This implementation also stores the value internally in a NdTime
 * object for easy manipulation, and converts it to the external
 * text representation when required.
 * 
 * 
 */
public class NdXmlSchemaFormatTimeProvider extends NdDefaultTemplateValueProvider 
implements NdProvidesDefaultValue {
	private static final String isoTimePattern   = "HH:mm:ss";
	private static final String displayTimePattern   = "hh:mm:ss a";
	private static final String xsdTimeType = "xsd:time";

	/**
	 * Built once when the class loads with the persistent locale and shared by all instances.
	 */
	private static NdCalendar calendar = createCalendar(NdProviderContext.getPersistentLocale());
    private static NdDevSmartFormsJavaTypeConvertorImpl typeConvertor = 
        NdDevSmartFormsTypeConvertorFactory.getJavaTypeConvertorImplementation();
    
	
	public Class getValueClass(NdProviderContext context) throws NdTemplateException {
		return ndTimeClass == null ? (ndTimeClass = classForName("com.quarilix.objects.java.NdTime")) :ndTimeClass;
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
	    String[] justOne = {""};
		return justOne;
	}


	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdDefaultTemplateValueProvider#convertFromDisplayValue(com.quarilix.template.engine.NdProviderContext, java.lang.Object)
	 */
	public String convertFromDisplayValue(NdProviderContext context,
			Object displayValueIn) throws NdTemplateException {
		try
		{
			// Parses 12-hour text with an AM/PM marker in the default time zone, e.g. 01:05:00 PM,
			// which is stored as 13:05:00.
			NdCalendar displayCalendar = createDisplayCalendar();
			NdTime time = displayCalendar.time(displayValueIn.toString());		
			return typeConvertor.getTextValue(time.getJavaDate(), xsdTimeType);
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
		     // A null result is reported with the expected display pattern rather than shown as
		     // empty.
		     Date javaDate = (Date)typeConvertor.convertDataType(xsdTimeType, storedValueIn, 
                     utilDateClass == null ? (utilDateClass = classForName("java.util.Date")) : utilDateClass);
	        
		     if (javaDate == null) {
		    	 throw new NdTemplateException(NdStrings.formatMessage(NdStrings.getString("CannotParseTime"), storedValueIn, displayTimePattern));
			}
			NdCalendar displayCalendar = createDisplayCalendar();
			// Formatted in the default time zone as 12-hour time with an AM/PM marker.
			NdDate date = displayCalendar.date(javaDate);	
			return date.format(displayTimePattern);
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
		// Throws ClassCastException unless the object is an NdTime.
		NdTime time = (NdTime)javaObject;
		return typeConvertor.getTextValue(time.getJavaDate(), xsdTimeType);
	}

	
	public Object convertToJavaObject(NdProviderContext context, String valueString) 
		throws NdTemplateException 
	{
		try
		{
		     Date javaDate = (Date)typeConvertor.convertDataType(xsdTimeType, valueString, 
                     utilDateClass == null ? (utilDateClass = classForName("java.util.Date")) : utilDateClass);
		     return calendar.time(javaDate);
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
		cal.setDefaultTimeZoneFromString("GMT");
		// Stored times use the 24-hour HH:mm:ss form, while the display uses 12-hour with AM/PM.
		cal.setDefaultDateFormat(isoTimePattern);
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
		displayCalendar.setDefaultDateFormat(displayTimePattern);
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
    static Class ndTimeClass;
    static Class utilDateClass;


}
