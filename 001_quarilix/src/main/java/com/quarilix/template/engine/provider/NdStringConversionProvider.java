/*
 * Converts the string-to-convert argument by one of three named conversions in NdIOUtil and
 * supplies the result as both the instantiation value and, through convertToDisplayValue, the
 * display value. setArgs stores the two arguments, reset clears them, and convertValue redoes the
 * conversion on each request. getArgumentDescriptors offers the three method names as a fixed
 * choice list with string literal as the default.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdIOUtil;

import java.util.Hashtable;

/**
 * Implements a provider that will take in a string and the
 * name of the desired conversion.  The data type
 * of this provider will always be a string.
 *
 */
public class NdStringConversionProvider extends NdDefaultTemplateValueProvider
													implements	NdTemplateLogicalValueProvider, NdProviderArgInfo,
																		NdDesignProvider
{
	public static final String ARG_STRING_TO_CONVERT = "string-to-convert";
	public static final String ARG_CONVERSION_METHOD = "conversion-method";
	private static final String METHOD_CHARACTER_LITERAL = "Convert to character literal";
	private static final String METHOD_STRING_LITERAL = "Convert to string literal";
	private static final String METHOD_ESCAPED_UNICODE = "Convert to escaped unicode";
	private String stringToConvert;
	private String conversionMethod;
	/**
	 * Descriptors for the two accepted arguments; getDescriptor rejects every other name.
	 */
	private static Hashtable argDescriptors = new Hashtable(3, 1.0f);

	static
	{
		argDescriptors.put(ARG_STRING_TO_CONVERT,
										new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
																					false));
		argDescriptors.put(ARG_CONVERSION_METHOD,
										new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
																					false));
	}



	public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		// Empty values are ignored, so an earlier value of that argument stays; unknown argument
		// names are skipped.
		for(int i = 0; i < args.length; i++) {
			String argName = args[i].getName();
			String value = args[i].getValue();
			if(value != null && value.length()>0){
				if (argName.equals(ARG_STRING_TO_CONVERT)){
					this.stringToConvert = value;
				}
				else if(argName.equals(ARG_CONVERSION_METHOD)){
					this.conversionMethod = value;
				}
			}
		}
	}



	/**
	 * Clears both arguments; the superclass reset is not called here.
	 */
	public void reset(NdProviderContext ctx)
		throws NdTemplateException
	{
		stringToConvert = null;
		conversionMethod = null;
	}



	public String getInstantiationValue(NdProviderContext ctx)
		throws NdTemplateException
	{
		return convertValue(ctx);
	}



	public Object getDisplayValue(NdProviderContext ctx)
		throws NdTemplateException
	{
		return convertToDisplayValue(ctx, convertValue(ctx));
	}



	/**
	 * A missing conversion method is reported before the string is examined. A null, empty or
	 * blank string, or a blank method, gives "". Methods match the three names by exact,
	 * case-sensitive equality, and any other method returns the string unchanged. Example:
	 * "Convert to escaped unicode" with "abc" passes "abc" to NdIOUtil.convertToEscapedUnicode.
	 */
	private String convertValue(NdProviderContext ctx) throws NdTemplateException
	{
		if(conversionMethod == null){
			missingArgument(ARG_CONVERSION_METHOD, ctx);
		}

		if(this.stringToConvert == null){
			return "";
		}

		if(this.stringToConvert.trim().length()<=0 || conversionMethod.trim().length()<=0)
			return "";

		String reply = "";

		if(conversionMethod.equals(METHOD_CHARACTER_LITERAL)){
			reply = NdIOUtil.convertToCharacterLiteral(this.stringToConvert);
		}
		else if(conversionMethod.equals(METHOD_STRING_LITERAL)){
			reply = NdIOUtil.convertToStringLiteral(this.stringToConvert);
		}
		else if(conversionMethod.equals(METHOD_ESCAPED_UNICODE)){
			reply = NdIOUtil.convertToEscapedUnicode(this.stringToConvert);
		}
		else {
			reply = this.stringToConvert;
		}

		return reply;
	}



	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{
		NdProviderArgDescriptor ret =
			(NdProviderArgDescriptor)argDescriptors.get(argName);
		// An unknown name raises NdUnsupportedProviderArgException naming the argument and this
		// class, rather than falling back to another lookup.
		if(ret == null)
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName,
										getClass().getName()));
		return ret;
	}



	public String getProviderType(NdProviderContext ctx) throws NdTemplateException
	{
		return "String Conversion provider";
	}



	public String getDisplayName(NdProviderContext ctx) throws NdTemplateException
	{
		return NdStrings.getString("StringConversionProviderDisplayName");
	}



	public String getDescription(NdProviderContext ctx) throws NdTemplateException
	{
		return NdStrings.getString("StringConversionProviderDescription");
	}



	public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
	{
		return "CustomProvider";
	}


	/**
	 * Both arguments are mandatory. The conversion method's stored and displayed choices are the
	 * same strings that convertValue compares against.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
		throws NdTemplateException
	{
		NdDesignProviderTypedArg stringToConvertArg = new NdDesignProviderTypedArg(ARG_STRING_TO_CONVERT);
		stringToConvertArg.setDisplayName(NdStrings.getString("StringToConvertArg"));
		stringToConvertArg.setDescription(NdStrings.getString("StringToConvertArgDesc"));
		stringToConvertArg.setDefaultValue("");
		stringToConvertArg.setType(5);
		stringToConvertArg.setMandatory(true);

		NdDesignProviderSelectableArg conversionMethodArg = new NdDesignProviderSelectableArg(ARG_CONVERSION_METHOD);
		conversionMethodArg.setDisplayName(NdStrings.getString("ConversionMethodArg"));
		conversionMethodArg.setDescription(NdStrings.getString("ConversionMethodArgDesc"));
		String[] choices =
		new String[] { METHOD_CHARACTER_LITERAL,
				METHOD_STRING_LITERAL,
				METHOD_ESCAPED_UNICODE
			 };
		conversionMethodArg.setChoices(choices);
		conversionMethodArg.setDisplayChoices(new String[] { METHOD_CHARACTER_LITERAL,
				METHOD_STRING_LITERAL,
				METHOD_ESCAPED_UNICODE
			 });
		conversionMethodArg.setDefaultValue(METHOD_STRING_LITERAL);
		conversionMethodArg.setMandatory(true);

		NdDesignProviderArg[] args =
			new NdDesignProviderArg[]
				{
					stringToConvertArg, conversionMethodArg
				};
		return args;
	}
}
