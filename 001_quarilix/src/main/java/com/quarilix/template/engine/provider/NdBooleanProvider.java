/*
 * Maps the two boolean content values "true" and "false" to display labels that can be configured,
 * for use by the template engine. setArgs first loads localized default labels and then replaces
 * them with any "true-value" or "false-value" argument, recording each argument's not-available
 * flag and reason. The display conversions call checkArgumentsPresent before reading the labels.
 * Content values stay the Boolean.toString forms, and the Java-object conversions turn them into
 * Boolean constants. A static descriptor table answers argument-name lookups, and the design
 * descriptors offer the current labels as their defaults.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;

public class NdBooleanProvider extends NdDefaultConstrainedListProvider
	implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator
	, NdItemTypeProvider, NdProviderArgInfo, ComparableValueProvider
{
	/**
	 * Argument names read by getDescriptor and setArgs; validateAllArguments checks for the same
	 * two literals written inline.
	 */
	public static final String ARG_TRUE_VALUE  = "true-value";
	public static final String ARG_FALSE_VALUE = "false-value";
	/**
	 * Content values are "true" and "false"; every conversion method matches them exactly and
	 * case-sensitively.
	 */
	public static final String DEFAULT_TRUE_VALUE  = Boolean.TRUE .toString();
	public static final String DEFAULT_FALSE_VALUE = Boolean.FALSE.toString();

	public static final String GROUP_DISPLAY_VALUES = NdStrings.getString("DisplayValues");


	/**
	 * Static and shared by all instances, filled once by the block below with only the two
	 * argument names.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
	static
	{
		argDescriptors.put(ARG_TRUE_VALUE
		                 , new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_FALSE_VALUE
		                 , new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
	{
		NdProviderArgDescriptor descriptor=(NdProviderArgDescriptor)argDescriptors.get(argName);
		// Any name other than the two registered ones throws instead of returning null.
		if (descriptor==null) throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, this.getClass().getName()));
		return descriptor;
	}

	public String getProviderType(NdProviderContext context)
	{
		return "Boolean provider";
	}

	private String trueDisplayValue;
	private String falseDisplayValue;
	private boolean trueNotAvailable;
	private boolean falseNotAvailable;
	private NdTemplateException trueNotAvailableReason;
	private NdTemplateException falseNotAvailableReason;


	/**
	 * Both labels go back to their localized defaults on every call. The not-available flags and
	 * reasons are written only when their argument appears, so otherwise they keep their earlier
	 * values.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] arguments)
	{
		trueDisplayValue = NdStrings.getString("BooleanTrue");
		falseDisplayValue = NdStrings.getString("BooleanFalse");

		for (int i=0; i < arguments.length; i++)
		{
			String name=arguments[i].getName();
			String value=arguments[i].getValue();

			if (name.equals(ARG_TRUE_VALUE))
			{
				// A value equal to the content value keeps the localized label. For example,
				// true-value="Yes" sets the label to "Yes", while true-value="true", an empty
				// value or a null value leaves the BooleanTrue string.
				if ((value != null) && (value.length() > 0) && (!value.equals(DEFAULT_TRUE_VALUE)))
				{
					trueDisplayValue = value;
				}
				// Recorded even when the value itself was not used as the label.
				trueNotAvailable = arguments[i].isNotAvailable();
				trueNotAvailableReason = arguments[i].getNotAvailableReason();
			}
			else if (name.equals(ARG_FALSE_VALUE))
			{
				if ((value != null) && (value.length() > 0) && (!value.equals(DEFAULT_FALSE_VALUE)))
				{
					falseDisplayValue = value;
				}
				falseNotAvailable = arguments[i].isNotAvailable();
				falseNotAvailableReason = arguments[i].getNotAvailableReason();
			}
		}
	}

	/**
	 * Acts only on a label that is still null, reporting it through the dynamic variant with its
	 * stored reason when the argument was flagged not available.
	 */
	private void checkArgumentsPresent(NdProviderContext context) throws NdTemplateException
	{
		if (trueDisplayValue == null)
		{
			if (trueNotAvailable)
				missingDynamicArgument(ARG_TRUE_VALUE, context, trueNotAvailableReason);
			else
				missingArgument(ARG_TRUE_VALUE, context);
		}
		if (falseDisplayValue == null)
		{
			if (falseNotAvailable)
				missingDynamicArgument(ARG_FALSE_VALUE, context, falseNotAvailableReason);
			else
				missingArgument(ARG_FALSE_VALUE, context);
		}
	}

	/**
	 * Offers content values, not display labels, as the allowed choices.
	 */
	public String [] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
	{
		return new String [] { DEFAULT_TRUE_VALUE, DEFAULT_FALSE_VALUE };
	}

	public String getScalarTemplateValueDataTypeName(NdProviderContext context)
	{
		return getProviderType(context);
	}


	/**
	 * Tests equality only: it returns 0 when both labels convert to the same content value and 1
	 * otherwise, and it never returns a negative. Two nulls (same reference) give 0, and one null
	 * gives 1. For example, "Yes" and "Yes" both become "true", giving 0. A label that matches
	 * neither configured label throws from the conversion.
	 */
	public int compareValues(String value1, String value2, NdProviderContext context)
		throws NdTemplateException
	{
		if (value1 == value2)
			return 0;
		if (value1 == null || value2 == null)
			return 1;

		String cv1 = convertFromDisplayValue(context, value1);
		String cv2 = convertFromDisplayValue(context, value2);

		return (cv1.equals(cv2) ? 0 : 1);
	}

	/**
	 * Returns the value unchanged once it passes validation, so with validation off any non-null
	 * string goes through.
	 */
	public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException
	{
		if ( ! validateInstantiationValue(context, value))
		{
			throw new NdTemplateException(NdStrings.formatOne("InvalidBooleanValue", value));
		}
		return value;
	}

	public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException
	{
		checkArgumentsPresent(context);

		// "TRUE" or " true" do not match and throw.
		if (value.equals(DEFAULT_TRUE_VALUE))
			return trueDisplayValue;
		else if (value.equals(DEFAULT_FALSE_VALUE))
			return falseDisplayValue;
		else
			throw new NdTemplateException(NdStrings.formatOne("InvalidBooleanValue", value));
	}

	/**
	 * The value is matched with Object.equals against the labels, and true is tested first. If
	 * both labels were equal, every match would give "true", which validateAllArguments prevents.
	 */
	public String convertFromDisplayValue(NdProviderContext context, Object value) throws NdTemplateException
	{
		checkArgumentsPresent(context);

		if (value.equals(trueDisplayValue))
			return DEFAULT_TRUE_VALUE;
		else if (value.equals(falseDisplayValue))
			return DEFAULT_FALSE_VALUE;
		else
			throw new NdTemplateException(NdStrings.formatOne("InvalidBooleanValue", value));
	}

	/**
	 * Returns the shared Boolean constants, not new instances.
	 */
	public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException
	{
		if (value.equals(DEFAULT_TRUE_VALUE))
			return Boolean.TRUE;
		else if (value.equals(DEFAULT_FALSE_VALUE))
			return Boolean.FALSE;
		else
			throw new NdTemplateException(NdStrings.formatOne("InvalidBooleanValue", value));
	}

	public String convertFromJavaObject(NdProviderContext context, Object value) throws NdTemplateException
	{
		// The comparison calls equals on value, so a null value raises NullPointerException before
		// any branch.
		if (value.equals(Boolean.TRUE))
			return DEFAULT_TRUE_VALUE;
		else if (value.equals(Boolean.FALSE))
			return DEFAULT_FALSE_VALUE;
		else
			throw new NdTemplateException(NdStrings.formatOne("InvalidBooleanValue", value));
	}

	/**
	 * Filled on the first getValueClass call and reused afterwards.
	 */
	static Class booleanClass;

	public Class getValueClass(NdProviderContext context)
	{
		return (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
	}


	/**
	 * Null is always rejected. When the context disables validation, any other string is accepted;
	 * otherwise only the two exact content values are accepted.
	 */
	public boolean validateInstantiationValue(NdProviderContext context, String value)
	{
		if (value == null)
			return false;
		else if ( ! context.getValidate())
			return true;
		else
			return (value.equals(DEFAULT_TRUE_VALUE) || value.equals(DEFAULT_FALSE_VALUE));
	}

	public String provideDefaultValue(NdProviderContext context)
	{
		return DEFAULT_TRUE_VALUE;
	}

	/**
	 * rowCount 0 gives an empty array, 1 gives {"true"}, 2 gives {"true","false"}, and 3 or more
	 * throws. A negative count fails at the array allocation with NegativeArraySizeException.
	 */
	public String[] provideUniqueDefaultValues(NdProviderContext context, int rowCount)
		throws NdTemplateException
	{
		if (rowCount > 2)
			throw new NdTemplateException(NdStrings.getString("TooManyBooleanValues"));

		String [] allValues = new String [rowCount];
		if (rowCount > 0)
		{
			allValues[0] = DEFAULT_TRUE_VALUE;
			if (rowCount > 1)
			allValues[1] = DEFAULT_FALSE_VALUE;
		}
		return allValues;
	}

	public void validateArgument(String name, String value)
	{
	}

	/**
	 * With exactly two names, requiring both "true-value" and "false-value" means each appears
	 * exactly once. Comparing argValues[0] with argValues[1] therefore compares the true label
	 * with the false label: names {"true-value","false-value"} with values {"Yes","Yes"} throw
	 * SameValueForTrueAndFalse.
	 */
	public void validateAllArguments(String[] argNames, String[] argValues)
		throws NdArgumentValidationException
	{
		// make sure that there's one true value and one false value, and make sure that they are different
		boolean foundTrue = false;
		boolean foundFalse = false;

		// make sure there are exactly two arguments
		if (argNames.length != 2)
		{
			throw new NdArgumentValidationException(argNames, argValues, NdStrings.getString("InvalidNumberOfArgumentsForBooleanProvider"));
		}
		for (int i = 0; i < 2; i++)
		{
			if (argNames[i].equals("true-value"))
				foundTrue = true;
			else if (argNames[i].equals("false-value"))
				foundFalse = true;
		}
		if ( ! foundTrue)
		{
			throw new NdArgumentValidationException(argNames, argValues, NdStrings.getString("NoTrueValueForBooleanProvider"));
		}
		if ( ! foundFalse)
		{
			throw new NdArgumentValidationException(argNames, argValues, NdStrings.getString("NoFalseValueForBooleanProvider"));
		}

		// make sure that the two values are different
		if (argValues[0].equals(argValues[1]))
		{
			throw new NdArgumentValidationException(argNames, argValues, NdStrings.getString("SameValueForTrueAndFalse"));
		}


	}

	public String getDisplayName(NdProviderContext context) throws NdTemplateException
	{
		return NdStrings.getString("BooleanProviderDisplayName");
	}
	public String getDescription(NdProviderContext context) throws NdTemplateException
	{
		return NdStrings.getString("BooleanProviderDescription");
	}
	public String getDisplayKey(NdProviderContext context) throws NdTemplateException
	{
		return "BooleanProvider";
	}

	/**
	 * Both arguments are mandatory and take the current labels as their defaults. Before any
	 * setArgs call those fields are still null.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
	{
		NdDesignProviderTypedArg trueValue = new NdDesignProviderTypedArg(ARG_TRUE_VALUE);
		trueValue.setDisplayName(NdStrings.getString("BooleanTrueValueArgDisplayName"));
		trueValue.setDescription(NdStrings.getString("BooleanTrueValueArgDescription"));
		trueValue.setGroup(GROUP_DISPLAY_VALUES);
		trueValue.setType(5);
		trueValue.setDefaultValue(trueDisplayValue);
		trueValue.setMandatory(true);

		NdDesignProviderTypedArg falseValue = new NdDesignProviderTypedArg(ARG_FALSE_VALUE);
		falseValue.setDisplayName(NdStrings.getString("BooleanFalseValueArgDisplayName"));
		falseValue.setDescription(NdStrings.getString("BooleanFalseValueArgDescription"));
		falseValue.setGroup(GROUP_DISPLAY_VALUES);
		falseValue.setType(5);
		falseValue.setDefaultValue(falseDisplayValue);
		falseValue.setMandatory(true);


		return new NdDesignProviderArg[] { trueValue, falseValue } ;
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that getValueClass
     * needs no throws clause.
     */
    static Class classForName (String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError (cnfe.getMessage ());
        }
    }

}
