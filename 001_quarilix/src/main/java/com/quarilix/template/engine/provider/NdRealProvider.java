/*
 * Converts real-number template values between stored strings, locale-formatted display text and
 * Double objects, and checks them against optional lower and upper bounds. Bound strings come from
 * the inherited range accessors and are parsed lazily into cached fields, which reset() clears so
 * the next check re-reads them from the new context. Display parsing uses a per-instance
 * NumberFormat and falls back to an optional converter class loaded once in the static
 * initializer. Argument validation rejects unparsable bounds and a lower bound above the upper
 * bound.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueConverter;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdSystemProperties;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;

public class NdRealProvider extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider,
															NdArgumentValidator, NdItemTypeProvider,
															NdProviderArgInfo {

	/**
	 * Ceiling for fraction digits so that formatting does not round away the digits of a parsed
	 * double.
	 */
	private static final int MAX_FRACTION_DIGITS=340;

	// Fraction digits are limited per value when running on JVM vendor type 1
	private static boolean fractionLimitEnabled =
										(NdSystemProperties.getJavaVendorType() == 1);

	/**
	 * Filled once by the range superclass; getDescriptor looks names up here and rejects any name
	 * the superclass did not add.
	 */
	private static Hashtable argDescriptors = new Hashtable(11,(float)1.0);

	/**
	 * Left null when the support check fails or the class cannot be loaded, so createConverter
	 * then yields no converter.
	 */
	private static Class dotNetDecimalFormatClass;
	static {
		NdRangeProvider.addArgDescriptors(argDescriptors);
		if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
			try {
				dotNetDecimalFormatClass=
					Class.forName("com.quarilix.template.engine.provider.NdDotNETDecimalFormat");
			} catch (ClassNotFoundException e) { }
			catch (SecurityException e) { }
		}
	}

	/**
	 * Valid only while boundsInitialized is true; loadBounds fills both together.
	 */
	private double lowerBound;
	private double upperBound;

	/**
	 * Shared by convertToDisplayValue and convertFromDisplayValue, so both format and parse in the
	 * same display locale.
	 */
	private NumberFormat displayFormat =
				NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
	private NdTemplateValueConverter valueConverter;
	private boolean boundsInitialized;

	public NdRealProvider() {
		displayFormat.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
		valueConverter=createConverter();
	}

	public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
		NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor)argDescriptors.get(name);
		if (argDescriptor==null) {
			throw new NdUnsupportedProviderArgException(
							NdStrings.formatTwo("InvalidArgumentName",name,getClass().getName()));
		}
		return argDescriptor;
	}

	public void reset(NdProviderContext context) throws NdTemplateException {
	  super.reset(context);
	  // Forces loadBounds to run again on the next range check, because the bound arguments may
	  // differ in the new context.
	  boundsInitialized=false;
	}

	public String getProviderType(NdProviderContext context) { return "Real provider"; }

	private double parseBound(String name, String stringBound) throws NdTemplateException {
		double l;
		try {
			// Leading and trailing blanks are removed, so " 2.5 " is accepted as 2.5.
			l=Double.valueOf(stringBound.trim());
		} catch (NumberFormatException e) {
			throw new NdTemplateException(NdStrings.formatTwo("InvalidRealConstraint",
																												name,stringBound));
		}
		return l;
	}

	private void loadBounds(NdProviderContext context) throws NdTemplateException {
		String stringUpperBound=getUpperBound(context);
		String stringLowerBound=getLowerBound(context);
		// A missing bound becomes the widest finite double, so a one-sided range still compares
		// normally in isWithinBounds.
		if (stringLowerBound!=null) lowerBound=parseBound("lower-bound",stringLowerBound);
		else lowerBound=-Double.MAX_VALUE;
		if (stringUpperBound!=null) upperBound=parseBound("upper-bound",stringUpperBound);
		else upperBound=Double.MAX_VALUE;
		boundsInitialized=true;
	}

	private boolean isWithinBounds(double real, NdProviderContext context) throws NdTemplateException {
		if (!boundsInitialized) loadBounds(context);
		return (real>=lowerBound && real<=upperBound);
	}

	/**
	 * Re-renders a stored number in the given locale, for example 1234.5 becomes "1.234,5" under a
	 * locale that groups with dots.
	 */
	private String formatForLocale(String number, Locale newLocale) {
		NumberFormat numberFormat=NumberFormat.getInstance(newLocale);
		numberFormat.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
		double num=Double.valueOf(number.trim()).doubleValue();
		if (fractionLimitEnabled) setFractionDigitsFor(num,numberFormat);
		return numberFormat.format(num);
	}

	private void setFractionDigitsFor(double num, NumberFormat numberFormat) {
		// On the limited vendor type, values below the threshold keep 6 fraction digits and larger
		// ones keep 2; 12.3456789 is shown as 12.345679.
		if (num < 5.0000000001E10) numberFormat.setMaximumFractionDigits(6);
		else numberFormat.setMaximumFractionDigits(2);
	}

	private NdTemplateValueConverter createConverter() {
		NdTemplateValueConverter converter=null;
		if (dotNetDecimalFormatClass!=null) {
			try {
				// Any failure to instantiate is swallowed, leaving the converter null.
				converter=(NdTemplateValueConverter) dotNetDecimalFormatClass.newInstance();
			} catch (Exception e) { }
		}
		return converter;
	}

	public String convertToContentValue(NdProviderContext context, String value)
			throws NdTemplateException {
		// Checks the raw value before any reformatting, so bounds always apply to the stored form.
		if (!validateInstantiationValue(context,value)) {
			valueFailsRangeConstraint("Real",value);
		}
		try {
			Locale newLocale=NdProviderContext.getContentLocale();
			// The locales are compared by identity, and the value is reformatted only when the
			// content locale is a different object.
			if (newLocale!=NdProviderContext.getPersistentLocale())
				value=formatForLocale(value,newLocale);
		}
		catch (NumberFormatException e) {
			throw new NdTemplateException(NdStrings.formatOne("InvalidRealValue",value));
		}
		return value;
	}

	public Object convertToDisplayValue(NdProviderContext context, String value)
			throws NdTemplateException {
		try {
			double num=Double.valueOf(value.trim()).doubleValue();
			if (fractionLimitEnabled) setFractionDigitsFor(num,displayFormat);
			return displayFormat.format(num);
		}
		catch (NumberFormatException e) {
			throw new NdTemplateException(NdStrings.formatOne("InvalidRealValue",value));
		}
	}

	public String convertFromDisplayValue(NdProviderContext context, Object value)
			throws NdTemplateException {
		if (value==null)
			throw new NdValueConversionException(NdStrings.formatOne("InvalidRealValue",NdStrings.getString("Null")));
		try {
			// Upper-casing lets lowercase letters in the input match the format's uppercase
			// symbols.
			String string=((String)value).trim().toUpperCase();
			ParsePosition parsePosition=new ParsePosition(0);
			// Parsing stops at the first character the format cannot use and records that index in
			// parsePosition.
			Number val=displayFormat.parse(string,parsePosition);
			if (val==null) {
				throw new NdValueConversionException(NdStrings.formatOne("InvalidRealValue",
												(value!=null ? value.toString() : NdStrings.getString("Null"))));
			}
			String result=val.toString();
			// Text left after the parsed number is handed to the optional converter; without one,
			// the leftover text makes the whole value invalid.
			if (parsePosition.getIndex()<string.length()) {
				if (valueConverter==null)
					throw new ParseException(
							NdStrings.formatOne("IsNotValid",string),parsePosition.getIndex());
				result=((Number)valueConverter.convertStringToDisplayValue(context,string)).toString();
			}
			return result;
		}
		catch (ClassCastException e) {
			throw new NdValueConversionException(NdStrings.formatOne("InvalidRealValue",
											(value!=null ? value.toString() : NdStrings.getString("Null"))));
		}
		catch (ParseException e) {
			throw new NdValueConversionException(NdStrings.formatOne("InvalidRealValue",value));
		}
	}

	public Object convertToJavaObject(NdProviderContext context, String value)
			throws NdTemplateException {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new NdTemplateException(NdStrings.formatOne("InvalidRealValue",value));
		}
	}

	public String convertFromJavaObject(NdProviderContext context, Object value)
			throws NdTemplateException {
		return value.toString();
	}

	static Class doubleClass;

	public Class getValueClass(NdProviderContext context) {
		// Resolves the Double class on first call and caches it in the static field for later
		// calls.
		return (doubleClass==null ? doubleClass=loadClass("java.lang.Double") : doubleClass);
	}

	public boolean validateInstantiationValue(NdProviderContext context, String value)
			throws NdTemplateException {
		if (value==null) return false;
		// With validation switched off in the context, any non-null value passes, including text
		// that is not a number.
		if (!context.getValidate()) return true;
		try {
			double real=Double.valueOf(value).doubleValue();
			return isWithinBounds(real,context);
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	public int compareValues(String value1, String value2, NdProviderContext context)
												throws NdTemplateException {
		double real1, real2;
		try {
			real1=Double.valueOf(value1).doubleValue();
			real2=Double.valueOf(value2).doubleValue();
		} catch (NumberFormatException e) { throw new NdTemplateException(e); }
		// Returns only 0, 1 or -1, not the size of the difference.
		if (real1==real2) return 0;
		else return (real1>real2 ? 1 : -1);
	}

	public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
		String value=super.provideDefaultValue(context);
		// Falls back to zero when the superclass supplies no default.
		if (value==null) value="0.0";
		return value;
	}

	public String [] provideUniqueDefaultValues(NdProviderContext context, int numberNeeded)
														throws NdTemplateException {
		double increment;
		if (!boundsInitialized) loadBounds(context);
		String stringUpperBound=getUpperBound(context);
		String stringLowerBound=getLowerBound(context);
		double n;
		// With both bounds, values are spread evenly from lower to upper: bounds 0 and 10 with 3
		// needed give "0.0", "5.0", "10.0". A single request uses increment 0 to avoid dividing by
		// zero.
		if (stringLowerBound!=null && stringUpperBound!=null) {
			n=lowerBound;
			increment=(numberNeeded==1 ? 0.0 : (upperBound-lowerBound)/(numberNeeded-1));
		}
		else if (stringLowerBound!=null) {
			n=lowerBound;
			// With only a lower bound, values count up by one from it, so lower 2 yields "2.0",
			// "3.0", and so on.
			increment=1.0;
		}
		else if (stringUpperBound!=null) {
			n=upperBound;
			// With only an upper bound, values count down from it so each stays inside the range.
			increment=-1.0;
		}
		else { n=0.0; increment=1.0; }
		String [] values=new String[numberNeeded];
		for(int i=0; i<numberNeeded; i++,n+=increment) {
			values[i]=String.valueOf(n);
		}
		return values;
	}

	public void validateArgument(String name, String value) throws NdArgumentValidationException {
		// Only the two bound arguments are checked here; every other name passes unchecked.
		if (name.equals("lower-bound") || name.equals("upper-bound")) {
			try {
				parseBound(name,value);
			}
			catch (NdTemplateException e) {
			 	throw new NdArgumentValidationException(name,value,e.getMessage());
			}
		}
	}

	public void validateAllArguments(String [] names, String [] values)
						throws NdArgumentValidationException {
		int lowerIndex=-1;
		int upperIndex=-1;
		double lower=0.0;
		double upper=0.0;
		for(int i=0; i<names.length; i++) {
			// Runs first so that an unparsable bound is reported on its own before the order
			// check.
			validateArgument(names[i],values[i]);
			if (names[i].equals("lower-bound")) {
				lowerIndex=i;
				try { lower=Double.valueOf(values[i].trim()).doubleValue(); }
				catch (NumberFormatException e) { }
			}
			else if (names[i].equals("upper-bound")) {
				upperIndex=i;
				try { upper=Double.valueOf(values[i].trim()).doubleValue(); }
				catch (NumberFormatException e) { }
			}
		}
		// Both bounds must be present for the order check; lower 5 with upper 2 fails and reports
		// both arguments.
		if (lowerIndex!=-1 && upperIndex!=-1 && lower > upper)
			throw new NdArgumentValidationException(
					new String[] { names[lowerIndex], names[upperIndex] },
					new String[] { values[lowerIndex], values[upperIndex] },
					NdStrings.getString("RealProviderInvalidLowerLimit")
				);
	}

	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("RealProviderDisplayName");
	}

	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("RealProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		return "RealProvider";
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
			throws NdTemplateException {
			// Builds its design argument list from the range superclass, passing 4.
			return getRangeArgumentDescriptors(4);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into an Error, so callers need not declare the checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
