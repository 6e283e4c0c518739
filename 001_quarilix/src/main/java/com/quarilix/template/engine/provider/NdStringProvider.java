/*
 * Supplies plain string values: an empty default, numbered unique defaults, a null-aware
 * comparison and an optional "literal" mode. setArgs reads the literal flag, reset restores its
 * default, and convertToContentValue applies the literal conversion while the flag is on.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

/**
 * This provider provides values of type <code>String</code>.
 * Some methods in the <code>NdTemplateValueProvider</code>
 * interface must have their default implementations overridden
 * by these implementations.
 *
 */
public class NdStringProvider extends NdDefaultTemplateValueProvider
													implements NdProvidesDefaultValue, NdDesignProvider,
																		 NdItemTypeProvider,
																		 ComparableValueProvider
{
	/**
	 * Whether content values are turned into literal form; reset sets it back to
	 * NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE.
	 */
	private boolean literalValues;

	public void reset(NdProviderContext ctx)
		throws NdTemplateException
	{
		super.reset(ctx);
		literalValues = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
	}



	public String getProviderType(NdProviderContext ctx)
	{
		return "String provider";
	}



	public String getScalarTemplateValueDataTypeName(NdProviderContext ctx)
	{
		return getProviderType(ctx);
	}

	

	/**
	 * Null sorts before any non-null value, and two nulls or the same reference give 0. Otherwise
	 * String.compareTo orders by UTF-16 code units. Example: (null, "a") gives -1, while ("b",
	 * "a") gives a positive value.
	 */
	public int compareValues(String val1, String val2, NdProviderContext ctx)
	{
		if(val1 == val2)
			return 0;
		if(val1 == null)
			if(val2 != null)
				return -1;
		if(val1 != null)
			if(val2 == null)
				return 1;
		return val1.compareTo(val2);
	}



	public String provideDefaultValue(NdProviderContext ctx)
		throws NdTemplateException
	{
		return "";
	}



	/**
	 * Formats count values from the ValueN message with 1-based indexes, e.g. count 2 uses "1" and
	 * "2". A count of 0 yields an empty array, and a negative count throws
	 * NegativeArraySizeException.
	 */
	public String[] provideUniqueDefaultValues(NdProviderContext ctx, int count)
		throws NdTemplateException
	{
		String[] ret = new String[count];
		for(int i = 0; i < count; i++)
			ret[i] = NdStrings.formatOne("ValueN", String.valueOf(i + 1));
		return ret;
	}



	public String getDisplayName(NdProviderContext ctx) throws NdTemplateException
	{
		return NdStrings.getString("StringProviderDisplayName");
	}



	public String getDescription(NdProviderContext ctx) throws NdTemplateException
	{
		return NdStrings.getString("StringProviderDescription");
	}

	
	
	public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
	{
		return "StringProvider";
	}

	

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
		throws NdTemplateException
	{
		NdDesignProviderBooleanArg literalTypeArg =
				new NdDesignProviderBooleanArg("literal",
																	 NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);
		literalTypeArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
		literalTypeArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
		literalTypeArg.setMandatory(false);
		NdDesignProviderArg[] ret =
				new NdDesignProviderArg[] {literalTypeArg};
		return ret;
	}

	

	public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		// The literal flag becomes true only when the value equals
		// NdBooleanProvider.DEFAULT_TRUE_VALUE. Any other non-empty value sets it false, and an
		// empty value keeps the current setting.
		super.setArgs(ctx, args);
		String val;
		for(int i = 0; i < args.length; i++)
		{
			if(args[i].getName().equals("literal"))
			{
				val = args[i].getValue();
				if(val != null && val.length() != 0)
					literalValues =	NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(val);
			}
		}
	}



	public String convertToContentValue(NdProviderContext ctx, String dataFromTemplate)
		throws NdTemplateException
	{
		String retval = super.convertToContentValue(ctx, dataFromTemplate);
		if(literalValues)
		{
			// Null becomes "" so the literal conversion always receives a string.
			if(retval == null)
				retval = "";
			retval = NdPromProviderUtil.convertToLiteralValue(this, retval);
		}
		return retval;
	}
}
