package com.quarilix.template.repository.provider;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdComplexProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDefaultManagedTemplateValueProvider;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdProviderArgDefinition;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderBooleanArgDefinition;
import com.quarilix.template.repository.NdPromProject;

import java.io.File;

/**
 * A provider offering an end user flexible methods to supply existing external file references for use 
 * in a template.
 */
public class NdPromFilePathProvider extends NdDefaultManagedTemplateValueProvider 
	implements
		NdProvidesDefaultValue
{

	// Arg names
	private static final String ARG_IS_URL = "arg-is-url";
	private static final String ARG_VALIDATE = "arg-validate";
	private static final String ARG_ESCAPE_BACKSLASHES = "arg-escape-backslashes";
	private static final String ARG_CUSTOM_VARIABLES = "arg-custom-variables";
	private static final String ARG_CUSTOM_VARIABLE_NAME ="arg-custom-variable-name";
	private static final String ARG_CUSTOM_VARIABLE_VALUE = "arg-custom-variable-value";
	
	/**
	 * Built lazily by getFilePathParser, dropped by reset and re-initialized on every setArgs, so
	 * it follows the current URL flag and custom variables.
	 */
	private NdPromProviderUtil.FilePathParser parser;
	
	/**
	 * Default constructor.
	 */
	public NdPromFilePathProvider()
	{
	}

	/**
	 * @see com.quarilix.template.engine.provider.NdDefaultManagedTemplateValueProvider#createArgManager()
	 */
	protected NdProviderArgManager createArgManager()
	{
		// Validate and URL default to false and escaping backslashes defaults to true. The
		// defaults decide behaviour whenever an arg is left unset.
		NdProviderArgManager out = new NdProviderArgManager(this);
		
		// Validate
		NdProviderArgDefinition validateDef = 
			new NdProviderBooleanArgDefinition(
					ARG_VALIDATE,
					NdStrings.getString("ValidateFilePathArg"),
					NdStrings.getString("ValidateFilePathArgDescription"),
					false);
		out.addArgDefinition(validateDef);
		
		// Is URL
		NdProviderArgDefinition isUrlDef = 
			new NdProviderBooleanArgDefinition(
					ARG_IS_URL,
					NdStrings.getString("IsUrlArg"),
					NdStrings.getString("IsUrlArgDescripton"),
					false);
		out.addArgDefinition(isUrlDef);
		
		// Escape backslashes
		NdProviderArgDefinition escapeBackslashesDef = 
			new NdProviderBooleanArgDefinition(
					ARG_ESCAPE_BACKSLASHES,
					NdStrings.getString("EscapeBackslashesArg"),
					NdStrings.getString("EscapeBackslashesArgDescription"),
					true);
		out.addArgDefinition(escapeBackslashesDef);
		
		// User-defined custom variables
		NdComplexProviderArgDefinition customVariables = 
			new NdComplexProviderArgDefinition(
					ARG_CUSTOM_VARIABLES,
					NdStrings.getString("CustomVariablesArg"),
					NdStrings.getString("CustomVariablesArgDescription"));
		// Custom variables are optional and repeatable. Each row is one name/value pair applied to
		// the parser.
		customVariables.setMandatory(false);
		customVariables.setMultiple(true);
		customVariables.addSubArgDefinition(
				new NdDefaultProviderArgDefinition(
						ARG_CUSTOM_VARIABLE_NAME,
						NdStrings.getString("CustomVariableNameArg"),
						NdStrings.getString("CustomVariableNameArgDescription")));
		customVariables.addSubArgDefinition(
				new NdDefaultProviderArgDefinition(
						ARG_CUSTOM_VARIABLE_VALUE,
						NdStrings.getString("CustomVariableValueArg"),
						NdStrings.getString("CustomVariableValueArgDescription")));
		out.addArgDefinition(customVariables);

		return out;
	}

	public void reset(NdProviderContext context)
		throws NdTemplateException
	{
		super.reset(context);
		// Dropping the parser makes the next access build a new one from the current project and
		// args.
		parser = null;
	}

	/**
	 * Gets a flag indicating whether the supplied path is valid.
	 * @param context	Provider context.
	 * @param filePath	The value to test.
	 * @return	True if the path is valid; false otherwise.
	 */
	private boolean isPathValid(NdProviderContext context,
		String filePath)
		throws NdTemplateException
	{
		// With validation off every path counts as valid. With it on, the path must exist on the
		// local file system at the moment of the call.
		if (isBooleanArgTrue(ARG_VALIDATE))
			return new File(filePath).exists();
		else
			return true;		
	}
	
	/**
	 * Validates the supplied display value. This uses the VALIDATE arg and the
	 * current file path parser settings and variables to determine whether a path
	 * is valid. If the VALIDATE arg is false, then no validation is performed.
	 * @param context	Provider context.
	 * @param displayValue	Value to check.
	 * @throws NdTemplateException	Thrown if NOT VALID.
	 */
	private void validateDisplayValue(NdProviderContext context,
		Object displayValue)
		throws NdTemplateException
	{
		// A null display value is accepted without any check.
		if (displayValue == null)
			return;
		if (isBooleanArgTrue(ARG_VALIDATE))
		{
			// Expansion for the check never escapes backslashes, so the path tested is the plain
			// path and not the content form.
			String expanded = 
				getFilePathParser(context).expandPath(displayValue.toString(), false);
			if (!isPathValid(context, expanded))
				throw new NdTemplateException(NdStrings.formatWithOne("FilePathDoesNotExist", expanded));
		}
	}

	/**
	 * This is the same check as validateDisplayValue, but a missing path gives false instead of
	 * throwing.
	 */
	public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException
	{
		if (value == null)
			return true;
		if (isBooleanArgTrue(ARG_VALIDATE))
		{
			String expanded = 
				getFilePathParser(context).expandPath(value.toString(), false);
			return isPathValid(context, expanded);
		}
		else
			return true;
	}

	/**
	 * @see com.quarilix.template.engine.provider.NdDefaultManagedTemplateValueProvider#checkInstantiationValue(com.quarilix.template.engine.NdProviderContext, java.lang.String)
	 */
	protected void checkInstantiationValue(NdProviderContext context, String value) 
		throws NdTemplateException
	{
		validateDisplayValue(context, value);
	}

	public String convertToContentValue(NdProviderContext context, String instantiationValue) throws NdTemplateException
	{
		String out = null;
		if (instantiationValue != null)
		{
			// The content value is the expanded path, with backslashes escaped only when that arg
			// is true. A null instantiation value stays null.
			out = 
				getFilePathParser(context).expandPath(
						instantiationValue,
						isBooleanArgTrue(ARG_ESCAPE_BACKSLASHES));
		}
		return out;
	}

	public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException
	{
		validateDisplayValue(context, displayValue);
		return (displayValue == null) ? null : displayValue.toString();
	}

	/**
	 * Sets the value of the args.
	 * @param context Provider context
	 * @param args New args
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		super.setArgs(context, args);
		// This runs after super.setArgs so the parser sees the new args. When no parser is cached
		// yet, it is initialized inside getFilePathParser and then once more here.
		initParser(context, getFilePathParser(context));
	}
	
	/**
	 * Gets the default file path parser. A new parser is instantiated if necessary. Otherwise
	 * the cached instance is returned.
	 * @param context	The current context.
	 * @return The parser requested.
	 */
	private NdPromProviderUtil.FilePathParser getFilePathParser(NdProviderContext context)
		throws NdTemplateException
	{
		if (parser == null)
		{
			parser = new NdPromProviderUtil.FilePathParser();
			initParser(context, parser);
		}
		return parser;
	}
	
	/**
	 * Initializes a path parser.
	 * @param context The current context.
	 * @param parser Parser to initialize.
	 * @throws NdTemplateException Thrown on errors.
	 */
	private void initParser(NdProviderContext context, NdPromProviderUtil.FilePathParser parser)
		throws NdTemplateException
	{
		NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		try
		{
			parser.initialize(promProject, isBooleanArgTrue(ARG_IS_URL));
			applyCustomVariables(parser);
		}
		catch (NdRepositoryException ex)
		{
			throw new NdTemplateException(ex);
		}		
	}
	
	/**
	 * Applies custom variables from the provider config to a parser.
	 * @param parser Parser to populate.
	 */
	private void applyCustomVariables(NdPromProviderUtil.FilePathParser parser)
	{
		NdProviderArgDefinition argDef;
		NdComplexProviderArgDefinition computedArgDef = null;
		try
		{
			// A missing custom-variables definition is tolerated. The exception is swallowed and
			// no variables are applied.
			argDef = getArgManager().getArgDefinition(ARG_CUSTOM_VARIABLES);
			computedArgDef = (NdComplexProviderArgDefinition) argDef;
		}
		catch (NdUnsupportedProviderArgException ex) { }
		if (computedArgDef != null)
		{
			int rowCt = computedArgDef.getArgValueCount();
			for (int i = 0; i < rowCt; ++i)
			{
				String name = computedArgDef.getArgValue(i, ARG_CUSTOM_VARIABLE_NAME);
				// Rows without a name are skipped. A named row without a value sets the variable
				// to the empty string. Rows are applied in order, so a repeated name is set last
				// by the later row.
				if (name != null)
				{
					String value = computedArgDef.getArgValue(i, ARG_CUSTOM_VARIABLE_VALUE);
					if (value == null)
						value = "";
					parser.setVariable(name, value);
				}
			} //-- end for loop
		}
		
	}

	public String getDescription(NdProviderContext context) throws NdTemplateException
	{
		return NdStrings.getString("FilePathProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context) throws NdTemplateException
	{
		// This is the same display key that NdPromFunctionalTypeProvider returns.
		return "CustomProvider";
	}

	public String getDisplayName(NdProviderContext context) throws NdTemplateException
	{
		return NdStrings.getString("FilePathProviderDescription");
	}

	/**
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideDefaultValue(com.quarilix.template.engine.NdProviderContext)
	 */
	public String provideDefaultValue(NdProviderContext context)
		throws NdTemplateException
	{
		return "";
	}

	/**
	 * @see com.quarilix.template.engine.NdProvidesDefaultValue#provideUniqueDefaultValues(com.quarilix.template.engine.NdProviderContext, int)
	 */
	public String[] provideUniqueDefaultValues(
		NdProviderContext context,
		int desiredUniqueValueCount)
		throws NdTemplateException
	{
		// The array has the requested length with every entry null. A negative count throws
		// NegativeArraySizeException.
		return new String[desiredUniqueValueCount];
	}


}
