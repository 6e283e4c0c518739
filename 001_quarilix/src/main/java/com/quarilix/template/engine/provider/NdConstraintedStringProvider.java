/*
 * Accepts a string value only if it exactly matches a regular expression that is set up through
 * the provider's managed arguments. createArgManager declares the pattern, two regex option flags,
 * an empty-value pass flag, an optional error message and a resource bundle. setArgs compiles the
 * pattern into the regex field, and reset clears it. Both converting a display value and checking
 * an instantiation value go through isValueValid, and a rejected value throws an
 * NdTemplateException whose message buildErrorMessage assembles. When there is no compiled regex,
 * every value passes.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdStringsLoader;

/**
 * Template value provider that accepts only string values matching a
 * configured regular expression.
 */
public class NdConstraintedStringProvider extends NdDefaultManagedTemplateValueProvider
{

	private static final String REGEX_PATTERN_ARG = "arg-regex-pattern";
	private static final String REGEX_CASE_SENSITIVE_ARG = "arg-regex-case-sensitive";
	private static final String REGEX_SINGLE_LINE_ARG = "arg-regex-single-line";
	private static final String ERROR_MESSAGE_ARG = "arg-error-message";
	private static final String PASS_EMPTY_VALUE_ARG = "arg-pass-empty-value";

	private NdRegularExpression regex;

	@Override
	protected NdProviderArgManager createArgManager() {
		// The boolean definitions are registered with false for case sensitivity and true for
		// single-line and for passing empty values.
		NdProviderArgManager result = new NdProviderArgManager(this);
		result.addArgDefinition(new NdDefaultProviderArgDefinition(REGEX_PATTERN_ARG, NdStrings
				.getString("RegularExpressionPatternArg"), NdStrings.getString("RegularExpressionPatternArgDescripton")));
		result.addArgDefinition(new NdProviderBooleanArgDefinition(REGEX_CASE_SENSITIVE_ARG, NdStrings
				.getString("RegularExpressionCaseSensitiveArg"), NdStrings.getString("RegularExpressionCaseSensitiveArgDescription"),
				false));
		result.addArgDefinition(new NdProviderBooleanArgDefinition(REGEX_SINGLE_LINE_ARG, NdStrings
				.getString("RegularExpressionSingleLineArg"), NdStrings.getString("RegularExpressionSingleLineArgDescription"), true));
		result.addArgDefinition(new NdProviderBooleanArgDefinition(PASS_EMPTY_VALUE_ARG, NdStrings
				.getString("PassEmptyValueArg"), NdStrings.getString("PassEmptyValueArgDescription"), true));
		NdDefaultProviderArgDefinition errMsgDef = new NdDefaultProviderArgDefinition(ERROR_MESSAGE_ARG, NdStrings
				.getString("ErrorMessageArg"), NdStrings.getString("ErrorMessageArgDescripton"));
		// Only the error message is made optional; the resource bundle definition comes from
		// NdLocalizedProviderSupport.
		errMsgDef.setMandatory(false);
		result.addArgDefinition(errMsgDef);
		result.addArgDefinition(NdLocalizedProviderSupport.getResourceBundleArgDefinition());
		return result;
	}

	/**
	 * Gets provider description.
	 * <p>
	 * 
	 * @param context
	 *            Current context.
	 * @return Provider description.
	 */
	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("ConstraintedStringProviderDescription"); //$NON-NLS-1$
	}

	/**
	 * Gets provider display key
	 * 
	 */
	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		return "CustomProvider"; //$NON-NLS-1$
	}

	/**
	 * Gets provider display name
	 * 
	 */
	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("ConstraintedStringProvider"); //$NON-NLS-1$
	}

	/**
	 * set provider arguments
	 * 
	 * @param args
	 *            arguments
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		// super.setArgs runs first so that the getArgValue and isBooleanArgTrue calls below read
		// the arguments just given.
		super.setArgs(context, args);
		String pattern = getArgValue(REGEX_PATTERN_ARG);
		// A missing or empty pattern leaves regex null, which turns validation off.
		if (pattern == null || pattern.length() == 0) {
			regex = null;
		} else {
			NdRegExOptions options = new NdRegExOptions(isBooleanArgTrue(REGEX_CASE_SENSITIVE_ARG),
					isBooleanArgTrue(REGEX_SINGLE_LINE_ARG));
			try {
				regex = new NdRegularExpression(pattern, options);
			} catch (NdRegExSyntaxException e) {
				// A pattern that does not compile makes setArgs fail, rather than being caught
				// later when values are checked.
				throw new NdTemplateException(e);
			}
		}
	}

	/**
	 * Converts from user input value (display value) to instantiation value.
	 * <p>
	 * Throws NdTemplateException if the input value is invalid.
	 * <p>
	 * 
	 * @param context
	 *            current context
	 * @param obj
	 *            user input value to convert
	 * @return instantiation value, or null if obj is null
	 * @throws NdTemplateException
	 */
	@Override
	public String convertFromDisplayValue(NdProviderContext context, Object obj) throws NdTemplateException {
		checkValue(context, obj);
		// The value is checked before conversion, so an invalid input never yields a result; null
		// passes the check only when the empty string would pass.
		return obj == null ? null : obj.toString();
	}

	/**
	 * reset internal state
	 * 
	 * @param context
	 *            current context
	 */
	public void reset(NdProviderContext context) throws NdTemplateException {
		super.reset(context);
		regex = null;
	}

	@Override
	public boolean validateInstantiationValue(NdProviderContext aContext, String aValue) throws NdTemplateException {
		return isValueValid(aContext, aValue);
	}

	@Override
	protected void checkInstantiationValue(NdProviderContext aContext, String aValue) throws NdTemplateException {
		checkValue(aContext, aValue);
	}

	/**
	 * Null counts as "". For example, with pattern "[0-9]+" and the pass-empty flag true, "" is
	 * valid and "12a" is not; with the flag false, "" must match the pattern itself.
	 */
	protected boolean isValueValid(NdProviderContext aContext, Object aValue) throws NdUnsupportedProviderArgException {
		if (regex == null)
			return true;
		String value = aValue == null ? "" : aValue.toString();
		if (isBooleanArgTrue(PASS_EMPTY_VALUE_ARG) && value.length() == 0)
			return true;
		return regex.exactMatch(value);
	}

	private void checkValue(NdProviderContext aContext, Object aValue) throws NdUnsupportedProviderArgException,
			NdTemplateException {
		if (!isValueValid(aContext, aValue)) {
			throw new NdTemplateException(buildErrorMessage(aContext, aValue));
		}
	}

	protected String localizeString(NdProviderContext aContext, String aString) throws NdUnsupportedProviderArgException {
		// A blank or whitespace-only bundle name means the string is returned without
		// localization.
		String bundleName = getArgValue("resource-bundle");
		if (bundleName == null || bundleName.trim().length() == 0) {
			return aString;
		} else {
			return NdLocalizedProviderSupport.getStringsLoader(aContext, bundleName).get(aString);
		}
	}

	/**
	 * Three cases: with no error message argument, a generic localized "IsNotValid" text holding
	 * the value; without a bundle, the template followed by the quoted value, e.g. "Bad code:
	 * 'x1'"; otherwise the template formatted through the bundle.
	 */
	private String buildErrorMessage(NdProviderContext aContext, Object aValue) throws NdUnsupportedProviderArgException {
		String value = aValue == null ? "" : aValue.toString();
		String template = getArgValue(ERROR_MESSAGE_ARG);
		if (template == null || template.length() == 0) {
			return NdStrings.formatOne("IsNotValid", value); //$NON-NLS-1$
		} else {
			String bundleName = getArgValue("resource-bundle");
			if (bundleName == null || bundleName.trim().length() == 0) {
				return template + ": '" + value + "'";
			} else {
				String result;
				NdStringsLoader strings = NdLocalizedProviderSupport.getStringsLoader(aContext, bundleName);
				try {
					result = strings.format(template, value);
				} catch (Exception e) {
					// If formatting with the value throws for any reason, the bundle's plain text
					// for the template is used, and the value is then left out.
					result = strings.get(template);
				}
				return result;
			}
		}
	}

}
