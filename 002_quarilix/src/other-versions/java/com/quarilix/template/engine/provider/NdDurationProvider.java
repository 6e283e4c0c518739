package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdObjectValueMatcher;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdWrappedException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**********************************************************************
* Support for a property that is a time span between two moments.
*
* <p> A value is a sequence of <em>quantity unit-name</em> pairs,
*   optionally separated by the words "and" or "plus".
*
**********************************************************************/

public class NdDurationProvider
	extends NdRangeProvider
	implements NdProvidesDefaultValue, NdDesignProvider,
			NdArgumentValidator, NdItemTypeProvider, NdObjectValueMatcher,
			NdProviderArgInfo
{
	/**
	 * One calendar is shared by all instances. It is built once, at class load, from the default
	 * time zone and persistent locale in effect then, so later changes to either are not seen.
	 */
	private static NdCalendar calendar = new NdCalendar(TimeZone.getDefault(), NdProviderContext.getPersistentLocale());

	/**
	 * A capacity of 21 with load factor 1.0 holds 21 entries without rehashing. The block below
	 * adds at most 20: 10 units times 2 name forms. If the two forms of a unit are the same
	 * string, only one entry results.
	 */
	private static Hashtable durationsByUnit = new Hashtable(21, 1.0f);
	
	// maps both unit name forms of each unit to a one-unit duration
	static {
		// Both name forms of a unit map to the same one-unit object. Keys are the exact strings
		// from getUnitName, so parsing needs exactly matching unit names.
		NdDuration duration  = new NdDuration(calendar, 1, 1L);
		durationsByUnit.put(calendar.getUnitName(1, true), duration);
		durationsByUnit.put(calendar.getUnitName(1, false), duration);
		duration  = new NdDuration(calendar, 2, 1L);
		durationsByUnit.put(calendar.getUnitName(2, true), duration);
		durationsByUnit.put(calendar.getUnitName(2, false), duration);
		duration  = new NdDuration(calendar, 3, 1L);
		durationsByUnit.put(calendar.getUnitName(3, true), duration);
		durationsByUnit.put(calendar.getUnitName(3, false), duration);
		duration  = new NdDuration(calendar, 5, 1L);
		durationsByUnit.put(calendar.getUnitName(5, true), duration);
		durationsByUnit.put(calendar.getUnitName(5, false), duration);
		duration  = new NdDuration(calendar, 10, 1L);
		durationsByUnit.put(calendar.getUnitName(10, true), duration);
		durationsByUnit.put(calendar.getUnitName(10, false), duration);
		duration  = new NdDuration(calendar, 12, 1L);
		durationsByUnit.put(calendar.getUnitName(12, true), duration);
		durationsByUnit.put(calendar.getUnitName(12, false), duration);
		duration  = new NdDuration(calendar, 13, 1L);
		durationsByUnit.put(calendar.getUnitName(13, true), duration);
		durationsByUnit.put(calendar.getUnitName(13, false), duration);
		duration  = new NdDuration(calendar, 14, 1L);
		durationsByUnit.put(calendar.getUnitName(14, true), duration);
		durationsByUnit.put(calendar.getUnitName(14, false), duration);
		duration  = new NdDuration(calendar, 15, 1L);
		durationsByUnit.put(calendar.getUnitName(15, true), duration);
		durationsByUnit.put(calendar.getUnitName(15, false), duration);
		duration  = new NdDuration(calendar, 16, 1L);
		durationsByUnit.put(calendar.getUnitName(16, true), duration);
		durationsByUnit.put(calendar.getUnitName(16, false), duration);
	}
	
	/**
	 * Filled once, at class load, by the static block below, and shared by all instances.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

	/**
	 * Null until the first getValueClass call caches it.
	 */
	static Class durationClass;

	static {
			// Static initializers run in source order. This block must stay after argDescriptors
			// is assigned, or it would be passed null.
			addArgDescriptors(argDescriptors);
	}

/**********************************************************************
* Get the descriptor for a provider argument by name.
*
* @param	pName	the argument name
*
* @return the argument descriptor (never null)
*
* @exception	NdTemplateException	if there is no such argument by name
*
**********************************************************************/
	public NdProviderArgDescriptor getDescriptor(String pName)
		throws NdTemplateException
	{
		// Exact-name lookup. A null name makes Hashtable throw NullPointerException.
		NdProviderArgDescriptor descriptor =
			(NdProviderArgDescriptor) argDescriptors.get(pName);

		if ( descriptor == null ) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
										"InvalidArgumentName",
										pName, this.getClass().getName()));
		}

		return descriptor;
	}

	/**
	 * A fixed literal, not taken from NdStrings like getDisplayName.
	 */
	public String getProviderType(NdProviderContext pContext) {
		return "Duration provider";
	}

	/**
	 * pName is used only to name the bound in the error message.
	 */
	private NdDuration parseBound(String pName, String pBoundStr)
		throws NdTemplateException
	{
		// Trimmed first. A malformed bound throws from parseDuration.
		NdDuration bound = parseDuration(pBoundStr.trim());

		if ( bound == null )
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
						"InvalidDurationConstraint",
							pName, pBoundStr));

		return bound;
	}

	private boolean isWithinBounds(NdDuration pValue, NdProviderContext pContext)
		throws NdTemplateException
	{
		// Bounds are read and parsed again on every call. A malformed bound argument throws here
		// instead of making the value invalid.
		String lowerStr = getLowerBound( pContext );
		NdDuration lower = lowerStr == null ? null : parseBound("lower-bound", lowerStr);

		String upperStr = getUpperBound(pContext);
		NdDuration upper = upperStr == null ? null : parseBound("upper-bound", upperStr);

		// Both bounds are inclusive: a value equal to either bound passes. A missing bound imposes
		// no limit.
		if ( lower != null && pValue.compareTo(lower) < 0 )
			return false;

		if ( upper != null && pValue.compareTo(upper) > 0 )
			return false;

		return true;
	}
	
	/**
	 * Tokens are split on whitespace. "and" and "plus" are skipped wherever they appear; every
	 * other token must be a number followed by a unit name. For example, "2 U plus 3 V" gives 2 ×
	 * one U plus 3 × one V, for unit names U and V in durationsByUnit.
	 */
	private NdDuration parseDuration(String pDurationStr) throws NdTemplateException {
		StringTokenizer st = new StringTokenizer(pDurationStr);
		
		// Starts from zero in unit 13, so an empty string or one with only connectives gives a
		// zero duration, not an error.
		NdDuration duration  = new NdDuration(calendar, 13, 0L);
		
		try {
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals("and") || token.equals("plus")) {
					continue;
				}
				// A non-number, a number with no unit after it, or an unknown unit name all end in
				// the catch below. An unknown name fails because get returns null. Long.parseLong
				// accepts a leading minus sign, so "-2 U" parses.
				long quantity = Long.parseLong(token);
				token = st.nextToken();
				duration = duration.add(((NdDuration)durationsByUnit.get(token)).multiply(quantity));
			}
			return duration;
			
		} catch (Exception e) {
			// The cause is dropped. Every failure reports the whole input as an invalid duration.
			throw new NdTemplateException(NdStrings.formatWithOne("InvalidDurationValue", pDurationStr));
		}
	}

/**********************************************************************
* Converts the given string value, as typed by the user, to the
* internal format for consistent storage.
*
* @param	pContext	the provider context data
*
* @param	pLocaleValue			the locale-specific value to convert
*
* @return the content form of the provider value
*
* @exception	NdTemplateException if the string value is
* not of the correct format and cannot be converted
*
**********************************************************************/
	public String convertToContentValue(
								NdProviderContext pContext,
								String pLocaleValue)
		throws NdTemplateException
	{
		// Blank, unparsable or out-of-range input goes to valueFailsRangeConstraint. The text is
		// then parsed a second time to produce the stored form.
		if ( !validateInstantiationValue( pContext, pLocaleValue ) )
			valueFailsRangeConstraint("Duration", pLocaleValue );
		NdDuration domain = parseDuration(pLocaleValue);
		// The stored content form is NdDuration.toSRL output, not the space-separated display
		// form.
		return domain.toSRL();
	}

/**********************************************************************
* Converts the given string value to a display value for use in table
* and property panel views and appropriate for entry in a GUI editor
* field.
* <p>
*
* @param	pContext	the provider context data
*
* @param	pValue	a String representation of the property
*
* @return the display or edit form of the provider value
*
**********************************************************************/
	public Object convertToDisplayValue(
											NdProviderContext pContext,
											String pValue)
		throws NdTemplateException
	{
		// Blank input maps to "" rather than to the zero duration that parseDuration would give.
		String value = pValue.trim();
		if ( value.length() != 0  ) {
			NdDuration domain = parseDuration(value);
			return domain.toString(" ");
		}
		return "";
	}

/**********************************************************************
* Converts from the given Object, which is the display value, to the
* internal String format for consistent storage.
* <p>Converts a duration. <br>
*
* @param	pContext	the provider context data
*
* @param	pObject	the display field value of the property
*
* @return a String representation of the property
*
* @exception NdTemplateException on any conversion error
*
**********************************************************************/
	public String  convertFromDisplayValue(
										NdProviderContext pContext,
										Object pObject)
		throws NdTemplateException
	{
		// A non-String pObject throws ClassCastException. The emptiness test uses trimmed text
		// while the parse gets the original; StringTokenizer skips the extra whitespace, so the
		// result is the same.
		String value = ((String) pObject).trim();
		if ( value.length() != 0 ) {
			try {
				NdDuration domain = parseDuration((String) pObject);
				return domain.toString(" ");
			} catch (NdTemplateException ntex) {
				// Only the message text is carried over to NdValueConversionException.
				throw new NdValueConversionException( ((NdWrappedException) ntex).getMessage());
			}
		}
		return "";
	}

/**********************************************************************
* Converts the given String-form value (in internal form) to the
* non-String Java object that it represents.  The returned Java
* object has the type of .getValueClass().
*
* @param	pContext	the provider context data
*
* @param	pLocaleValue	locale-specific string value
*
* @return the internal Java form of the provider value
**********************************************************************/
	public Object convertToJavaObject(
									NdProviderContext pContext,
									String pLocaleValue)
		throws NdTemplateException
	{
		// No trimming or blank check here, so blank input gives a zero duration.
		return parseDuration(pLocaleValue);
	}

/**********************************************************************
* Converts the given non-String object in form, as returned by
* .convertToJavaObject(), to a String representation.
*
* @param	pContext	the provider context data
*
* @param	pValue	the property value
*
* @return the content form value of the provider value
**********************************************************************/
	public String convertFromJavaObject(
									NdProviderContext pContext,
									Object pValue)
		throws NdTemplateException
	{
		// Any failure, including a null or non-duration value, is
		// reported as an invalid duration value.

		try { return ((NdDuration)pValue).toString(" ");	}
		catch ( Exception ignore ) {
			// A null value is shown in the message using the localized "Null" text.
			String msg =
			NdStrings.formatWithOne("InvalidDurationValue",
				pValue!=null?pValue:NdStrings.getText("Null"));
			throw new NdTemplateException(msg);
		}
	}

/**********************************************************************
* Return the Java class returned by convertToJavaObject() and
* expected by convertFromJavaObject().
*
* @param	pContext	the provider context data
*
* @return the internal form class
**********************************************************************/
	public Class	getValueClass(NdProviderContext pContext)
	{
		// Cached after the first load. Class.forName returns the same Class for a name within one
		// loader, so loading it again gives the same object.
		if ( durationClass != null ) return durationClass;
		durationClass = classForName("com.quarilix.objects.java.NdDuration");
		return durationClass;
	}
	
	
	/**********************************************************************
	* Check a property value to be sure that its value is a duration
	* within the restricted value range.
	*
	* @param	pContext	the provider context data
	*
	* @param	pValue		the value to be checked
	*
	* @return	true if it is a valid property value
	**********************************************************************/
		public boolean validateInstantiationValue(
											NdProviderContext pContext,
											String pValue)
			throws NdTemplateException
		{
			// Blank text is invalid here, although parseDuration would accept it as zero. A null
			// pValue throws NullPointerException.
			if ( pValue.trim().length() == 0 )
				return false;
			
			NdDuration duration = null;
			try {
				duration = parseDuration(pValue);
			} catch (NdTemplateException ntex) {
				// A parse failure only means "invalid". A malformed bound argument still throws
				// from isWithinBounds.
				return false;
			}
			return isWithinBounds(duration, pContext);
		}
		
		
		/**********************************************************************
		* Does a value comparison for instantiation purposes to determine if
		* a property value is matched by the provider's internal Java object
		* form.
		*
		* @param pContext the provider context data
		*
		*	@param pJavaValue	the java object value to be matched against
	  *
		* @param pValue the property value to be matched
		*
		* @return	true if the property matches the  java value
		**********************************************************************/
			public boolean valuesMatch(NdProviderContext pContext,
															Object pJavaValue,
															String pValue) 
			{
				try {
					// NdDuration.equals decides the match. A null pJavaValue throws
					// NullPointerException, while unparsable text gives false.
					return pJavaValue.equals(parseDuration(pValue));
				} catch (NdTemplateException ntex) {
					return false;
				}
			}
			
			/**********************************************************************
			* Return the value of this property as a Java object.
			*
			* @param	pContext	a context providing instance and argument info
			*
			* @param	pValue		the property value
			*
			* @return	the java object value
			**********************************************************************/
				public Object getObjectValue(
														NdProviderContext pContext,
														String pValue) 
					throws NdTemplateException
				{
					return parseDuration(pValue);
				}

/**********************************************************************
* Generates a default value: the lower bound if set, else the upper
* bound if set, else a duration of one unit.
*
* @param	pContext	the provider context data
*
* @return the default value of the provider
**********************************************************************/
	public String provideDefaultValue(NdProviderContext pContext)
		throws NdTemplateException
	{
		String lowerStr = getLowerBound(pContext);
		// parseBound throws on a malformed bound, so these null tests only cover a missing bound.
		NdDuration domain = lowerStr != null ? parseBound("lower-bound",lowerStr) : null;
		if ( domain == null ) {
			String upperStr = getUpperBound(pContext);
			domain = upperStr != null ? parseBound("upper-bound",upperStr) : null;
			if ( domain == null ) {
				// With neither bound set, the default is one unit 13.
				domain = new NdDuration(calendar, 13, 1L);
			}
		}
		
		return domain.toString(" ");
	}

/**********************************************************************
* Generate a list of default values that must be unique.
*
* @param	pContext	the provider context data
*
* @param	pCount	the number of unique default values to generate
*
* @return the list of default values of the provider
**********************************************************************/
	public String[] provideUniqueDefaultValues(
												NdProviderContext pContext,
												int pCount)
		throws NdTemplateException
	{
		Vector ids = new Vector();
		// Counting down is used only when just the upper bound is set, starting from that bound.
		int dir = 1;	// 1 counts up, 0 counts down
		NdDuration upper = null;
		NdDuration limit = null;
		NdDuration current = null;
		String lowerStr = getLowerBound(pContext);
		String upperStr = getUpperBound(pContext);
		if ( lowerStr != null  &&  upperStr != null ) {
			current = parseBound("lower-bound", lowerStr);
			upper = parseBound("upper-bound", upperStr);
			dir = 1;
			// With both bounds, limit is the lower bound plus pCount units of 13, capped at the
			// upper bound. For example, lower 2, upper 10 and pCount 5 give limit 7.
			NdDuration span = new NdDuration(calendar, 13, pCount); 
			limit = span.add(current);
			if ( limit.compareTo(upper) > 0 )
				limit = upper;
		} else if ( lowerStr != null ) {
			current = parseBound("lower-bound", lowerStr);
			dir = 1;
		} else if ( upperStr != null ) {
			current = parseBound("upper-bound", upperStr);
			dir = 0;
		} else {
			current = new NdDuration(calendar, 13, 1L);
			dir = 1;
		}
		
		// Each value is one unit 13 away from the previous one. The sequence starts from the lower
		// bound, the upper bound, or one unit, as chosen above.
		NdDuration step = new NdDuration(calendar, 13, 1L);
		for ( int i=0;
				i < pCount  &&
				(limit == null
					|| ((dir == 0 || current.compareTo(limit) <= 0) &&
							(dir != 0 || current.compareTo(limit) >= 0)));
				i++ )
		{
			ids.addElement(current.toString(" "));
			current = dir != 0? current.add(step) : current.subtract(step);
		}

		// Holds at most pCount entries, fewer when the upper bound is reached, and none when pCount is not positive.
		String[] result = new String[ids.size()];
		ids.copyInto(result);
		return result;
	}
	

/**********************************************************************
* Validate an argument to this provider.
*
* @param	pArgName	the name of the argument
*
* @param	pArgValue	the value of the argument
*
* @exception	NdArgumentValidationException if the value fails validation
**********************************************************************/
	public void validateArgument(	String pArgName,
									String pArgValue) 
		throws NdArgumentValidationException
	{
		// Only the two bound arguments are checked; any other name passes. A null name throws
		// NullPointerException.
		if ( pArgName.equals("lower-bound")
				|| pArgName.equals("upper-bound") )
		{
			NdDuration domain = null;
			try {
				domain = parseDuration(pArgValue.trim());
			} catch (NdTemplateException ntex) { }
			
			// domain is null only when parsing threw. A blank bound parses to zero and passes.
			if ( (domain == null) ) {
				throw new NdArgumentValidationException(
					pArgName,
					pArgValue,
					NdStrings.formatWithTwo(
							"DurationProviderArgIsInvalid",
								pArgName, pArgValue ));
			}
		}
	}

/**********************************************************************
* Validate all arguments to this provider, after each one has been
* individually validated.  This is an opportunity to evaluate
* dependencies on two (or more) arguments.
*
* @param	pArgNames	the names of the arguments
*
* @param	pArgValues	the values of the arguments
*
* @exception	NdArgumentValidationException if the values fail validation
**********************************************************************/
	public void validateAllArguments(	String[] pArgNames,
										String[] pArgValues)
		throws NdArgumentValidationException
	{
		int iLower = -1;
		int iUpper = -1;
		NdDuration lower = null, upper = null;
		for ( int i=0; i < pArgNames.length; i++ ) {
			// Each argument is checked on its own first, so a malformed bound throws before the
			// pair check.
			validateArgument(pArgNames[i], pArgValues[i]);
							 
			if ( pArgNames[i].equals("lower-bound") ) {
				iLower = i;
				try {
					lower = parseDuration(pArgValues[i].trim());
				} catch (NdTemplateException ntex) { }
			} else if ( pArgNames[i].equals("upper-bound") ) {
				iUpper = i;
				try {
					upper = parseDuration(pArgValues[i].trim());
				} catch (NdTemplateException ntex) { }
			}
		}

		// Both bounds passed validateArgument, so lower and upper are non-null here. If a name
		// repeats, its last value is the one compared. Equal bounds are allowed.
		if ( iLower != -1 && iUpper != -1 &&
				lower.compareTo(upper) > 0 )
		{
			String[] names = { pArgNames[iLower], pArgNames[iUpper] };
			String[] values = { pArgValues[iLower], pArgValues[iUpper] };
			throw new NdArgumentValidationException(
								names, values,
								NdStrings.getText("DurationProviderInvalidLowerLimit"));
		}
	}

	public String getDisplayName(NdProviderContext pContext)
		throws NdTemplateException
	{
		return NdStrings.getText("DurationProviderDisplayName");
	}

	public String getDescription(NdProviderContext pContext)
			throws NdTemplateException
	{
		return NdStrings.getText("DurationProviderDescription");
	}

	public String getDisplayKey(NdProviderContext pContext)
			throws NdTemplateException
	{
		return "DurationProvider";
	}

/********************************************************************
* Return the list of argument descriptors: the first two range
* argument descriptors.
*
* @param	pContext	a context providing instance and argument info
*
* @return	the list of argument descriptors (never null)
**********************************************************************/
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext pContext)
		throws NdTemplateException
	{
		// Of the descriptors returned for 10, only the first two are exposed.
		NdDesignProviderArg[] descriptors = getRangeArgumentDescriptors(10);
		return new NdDesignProviderArg[] {
				descriptors[0],
				descriptors[1]
			};
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * same message.
	 */
	static Class classForName(String pName) {
		try {
			return Class.forName(pName);
		}
		catch ( ClassNotFoundException ex ) {
			throw new NoClassDefFoundError( ex.getMessage() );
		}
	}
}
