package com.quarilix.smartforms.providers;

import com.quarilix.engines.smartforms.NdDevDataConversionException;
import com.quarilix.engines.smartforms.NdDevSmartFormsJavaTypeConvertorImpl;
import com.quarilix.engines.smartforms.NdDevSmartFormsTypeConvertorFactory;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Provider that acts as a value holder for an date value that 
 * is to conform to the XML schema date type.  It stores the
 * value in the following format:  <br/><pre>YYYY-MM-DD</pre><br/>
 * This implementation also stores the value internally in a NdDate
 * object for easy manipulation, and converts it to the external
 * text representation when required.
 * 
 * 
 */
public class NdXmlSchemaFormatDateProvider extends NdDefaultTemplateValueProvider 
implements NdProvidesDefaultValue {
	private static final String isoDatePattern = "yyyy-MM-dd";
	private static final String displayDatePattern = "d-MMM-yyyy";
	private static final String xsdDateType = "xsd:date";

	/**
	 * Built once when the class loads, so later changes to the persistent locale do not affect it;
	 * it is shared by all instances.
	 */
	private static NdCalendar calendar = createCalendar(NdProviderContext.getPersistentLocale());
    private static NdDevSmartFormsJavaTypeConvertorImpl typeConvertor = 
           NdDevSmartFormsTypeConvertorFactory.getJavaTypeConvertorImplementation();
    
	
	public Class getValueClass(NdProviderContext context) throws NdTemplateException {
		// Resolved by name on first use, then cached in the static field.
		return ndDateClass == null ? (ndDateClass = classForName("com.quarilix.objects.java.NdDate")) :ndDateClass;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideDefaultValue(com.quarilix.template.engine.NdProviderContext)
	 */
	public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
		return typeConvertor.getTextValue(new Date(), xsdDateType);
	}

	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideUniqueDefaultValues(com.quarilix.template.engine.NdProviderContext, int)
	 */
	public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException {
		// Always returns exactly one entry, today's date, whatever count is.
		String today = typeConvertor.getTextValue(new Date(), xsdDateType);
	    String[] dateList = new String[1];
	    dateList[0] = today;
	    return dateList;
	}


	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdDefaultTemplateValueProvider#convertFromDisplayValue(com.quarilix.template.engine.NdProviderContext, java.lang.Object)
	 */
	public String convertFromDisplayValue(NdProviderContext context,
			Object displayValueIn) throws NdTemplateException {
		
		/* Parse the value with the non-lenient calendar. Years beyond 9999 are
		 * treated as a parse failure, and any parse failure resets the date to today.
		 */

		try
		{
			// displayValueIn must not be null; toString() is called on it.
			NdDate date = calendar.date(displayValueIn.toString());
			
			// Years over 9999 take the same path as a parse failure, so the stored value keeps at
			// most four year digits.
			if(date.getYear() > 9999)
				// force a parse exception which is what the calendar does for dates
				// that are out of range
				throw new ParseException(null, 0);
			
			// Unlike convertToDisplayValue, this method never throws on bad input; it falls back
			// to today.
			return typeConvertor.getTextValue(date.getJavaDate(), xsdDateType);
		}
		catch(ParseException e)
		{
			// reset the date to today
			return provideDefaultValue(context);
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
			// Stored values are in xsd:date form; a bad one is rethrown as NdTemplateException,
			// not replaced by today.
			NdDate date = calendar.xmlSchemaDate(storedValueIn);
			return date.format(displayDatePattern);
		}
		catch(ParseException e)
		{   
			throw new NdTemplateException(e);
		}
	}
	
	
	/* 
	 * Converts to the external representation
	 */
	public String convertFromJavaObject(NdProviderContext context, Object javaObject) 
		throws NdTemplateException 
	{
		// Throws ClassCastException unless the object is an NdDate.
		NdDate date = (NdDate)javaObject;
		return typeConvertor.getTextValue(date.getJavaDate(), xsdDateType);
	}

	
	public Object convertToJavaObject(NdProviderContext context, String valueString) 
		throws NdTemplateException 
	{
		try
		{
		     Date javaDate = (Date)typeConvertor.convertDataType(xsdDateType, valueString, 
                     utilDateClass == null ? (utilDateClass = classForName("java.util.Date")) : utilDateClass);
		     // A null result or a conversion failure both give today's date, so this never fails
		     // on bad text.
		     if(null == javaDate)
		     {
		    	 // no converted date; create a date for now
		    	 javaDate = new Date();
		     }
		     return calendar.date(javaDate);
		}
        catch (NdDevDataConversionException e)
        {
        	// If we can't convert the date, create a new date for now.
            return calendar.date(new Date());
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
		cal.setDefaultDateFormat(isoDatePattern);
		// Non-lenient, so fields out of range are parsed as errors.
		cal.setLenient(false);
		return cal;
	}
	
	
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
    static Class ndDateClass;
    static Class utilDateClass;


}
