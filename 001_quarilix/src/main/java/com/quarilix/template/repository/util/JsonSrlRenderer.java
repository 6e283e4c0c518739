package com.quarilix.template.repository.util;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.provider.NdPromSrlExpressionProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a static class that provides a rendering capability from SRL JSON objects.
 */
public class JsonSrlRenderer {
	// Top-level constants
	private static final String STATEMENT_CLASS = "Statement";
	private static final String META_KLASS_KEY = "__meta_klass";
	public static final String META_VERSION_KEY = "__meta_version";

	// Class names found under the __meta_klass key
	private static final String EXPR_CLASS = "Expr";
	private static final String CONDITION_VIEW_MODEL_CLASS = "ConditionBuilderViewModel";
	private static final String ACTION_VIEW_MODEL_CLASS = "ActionBuilderViewModel";

	// Condition view model constants
	private static final String PROPERTY_OPERAND_CLASS = "PropertyOperand";
	private static final String LITERAL_OPERAND_CLASS = "LiteralOperand";
	private static final String OPERATOR_CLASS = "Operator";
	private static final String ROOT_GROUP_KEY = "rootGroup";
	private static final String EXPRS_KEY = "exprs";
	private static final String SUB_GROUPS_KEY = "subGroups";
	private static final String OPERATOR_KEY = "operator";
	private static final String FQ_NAME_KEY = "fqName";
	private static final String ELEMENTS_KEY = "elements";
	private static final String INST_VALUE_KEY = "instValue";
	private static final String OP_VALUE_KEY = "opValue";
	private static final String VALUE_TYPE_KEY = "valueType";
	private static final String MODE_KEY = "mode";
	private static final String SPACE = " ";
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	private static final String OPEN_BRACE = "{";
	private static final String CLOSE_BRACE = "}";
	private static final String SEMICOLON = ";";

	/**
	 * Renders a JSON object into a string representation containing SRL.
	 * @param json JSON source to render.
	 * @param provider The SRL expression provider used to find datatype information.
	 * @param context The SRL context of the template.
	 * @return String containing the SRL representation of the JSON object.
	 * @throws NdTemplateException If an error occurs during rendering.
	 * @throws JSONException If an error occurs while parsing the JSON object.
	 */
	public static String render(JSONObject json, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		NdTemplateException exception = null;
		JSONException jsonException = null;
		// __meta_klass is required, since getString throws JSONException when it is absent; mode
		// is optional and reads as an empty string when missing.
		String klass = json.getString(META_KLASS_KEY);
		String mode = json.optString(MODE_KEY);
		if (klass == null)
			return null;

		// Any class other than the condition or action view model leaves ret null, so callers must
		// accept a null result.
		String ret = null;
		if (CONDITION_VIEW_MODEL_CLASS.equals(klass)) {
			ret = renderConditionBuilder(json, provider, context);
		}
		else if (ACTION_VIEW_MODEL_CLASS.equals(klass)) {
			ret = renderActionBuilder(json, mode, provider, context);
		}
		return ret;
	}

	/**
	 * Renders a JSON object into a string representation containing SRL.
	 * @param jsonString String containing the JSON source to render.
	 * @param provider The SRL expression provider used to find datatype information.
	 * @param context The SRL context of the template.
	 * @return String containing the SRL representation of the JSON object.
	 * @throws NdTemplateException If an error occurs during rendering.
	 * @throws JSONException If an error occurs while parsing the JSON object.
	 */
	public static String renderJsonString(String jsonString, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		// Malformed text fails here with JSONException before any rendering starts.
		JSONObject json = new JSONObject(jsonString);
		String ret = JsonSrlRenderer.render(json, provider, context);
		return ret;
	}

	// Helper method to render condition builder SRL
	private static String renderConditionBuilder(JSONObject json, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		StringBuffer buffer = new StringBuffer(1024);
		final JSONObject rootGroup = json.getJSONObject(ROOT_GROUP_KEY);
		final JSONArray exprs = rootGroup.getJSONArray(EXPRS_KEY);
		final JSONArray subGroups = rootGroup.getJSONArray(SUB_GROUPS_KEY);
		// An empty root group renders as an empty string rather than as "( ) ".
		if (exprs.length() > 0 || subGroups.length() > 0)
			appendGroup(rootGroup, buffer, provider, context);
		return buffer.toString();
	}

	// Helper method to render action builder SRL
	private static String renderActionBuilder(JSONObject json, String mode, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		StringBuffer buffer = new StringBuffer(1024);
		final JSONObject rootGroup = json.getJSONObject(ROOT_GROUP_KEY);
		// Action rendering reads only exprs, so an action root group needs no subGroups array.
		if (rootGroup.getJSONArray(EXPRS_KEY).length() > 0) {
			appendStatements(rootGroup, buffer, mode, provider, context);
		}
		return buffer.toString();
	}

	// Append a group of operations
	private static void appendGroup(JSONObject group, StringBuffer buffer, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		final JSONArray exprs = group.getJSONArray(EXPRS_KEY);
		final JSONArray subGroups = group.getJSONArray(SUB_GROUPS_KEY);
		final String operator = group.getString(OPERATOR_KEY);

		// Every token is followed by one space, so rendered output ends with a trailing space.
		buffer.append(OPEN_PAREN).append(SPACE);
		final int length = exprs.length();
		final int subGroupLength = subGroups.length();
		for (int i = 0; i < length; ++i) {
			appendExprElements(exprs.getJSONObject(i), buffer, true, provider, context);
			// The operator follows each expression except the last, unless sub groups still follow
			// it.
			if (i < length - 1 || subGroupLength > 0)
				buffer.append(operator).append(SPACE);
		}
		for (int i = 0; i < subGroupLength; ++i) {
			appendGroup(subGroups.getJSONObject(i), buffer, provider, context);
			// No operator is written after the last sub group.
			if (i < subGroupLength - 1)
				buffer.append(operator).append(SPACE);
		}
		buffer.append(CLOSE_PAREN).append(SPACE);
	}

	// Append elements of the expression
	private static void appendExprElements(JSONObject expr, StringBuffer buffer, boolean isGrouped, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		final JSONArray elements = expr.getJSONArray(ELEMENTS_KEY);
		final int length = elements.length();
		// Inside a group, only expressions with several elements get their own parentheses; a
		// single element stays bare.
		if (isGrouped && length > 1)
			buffer.append(OPEN_PAREN).append(SPACE);
		for (int i = 0; i < length; ++i) {
			JSONObject element = elements.getJSONObject(i);
			appendElement(element, buffer, provider, context);
		}
		if (isGrouped && length > 1)
			buffer.append(CLOSE_PAREN).append(SPACE);
	}

	// Append the given statements
	private static void appendStatements(JSONObject rootGroup, StringBuffer buffer, String mode, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		final JSONArray exprs = rootGroup.getJSONArray(EXPRS_KEY);
		// Only mode "Statement" wraps the statements in braces; any other mode writes them bare.
		final boolean isStatement = STATEMENT_CLASS.equals(mode);
		if (isStatement)
			buffer.append(OPEN_BRACE).append(SPACE);
		final int length = exprs.length();
		for (int i = 0; i < length; ++i) {
			JSONObject expr = exprs.getJSONObject(i);
			// Entries whose class is not Expr are skipped.
			if (EXPR_CLASS.equals(expr.getString(META_KLASS_KEY))) {
				appendExprElements(expr, buffer, false, provider, context);
				// Semicolons go between statements, decided by position in exprs; the closing
				// brace has no trailing space.
				if (i < length - 1)
					buffer.append(SEMICOLON).append(SPACE);
			}
		}
		if (isStatement)
			buffer.append(CLOSE_BRACE);
	}

	// Appends the operand of a view model expression element
	private static void appendOperand(JSONObject expr, StringBuffer buffer, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		if (PROPERTY_OPERAND_CLASS.equals(expr.getString(META_KLASS_KEY))) {
			buffer.append(expr.getString(FQ_NAME_KEY)).append(SPACE);
		}
		else if (LITERAL_OPERAND_CLASS.equals(expr.getString(META_KLASS_KEY))) {
			// A missing valueType or instValue reads as an empty string; with no value type,
			// instValue is written as is.
			String valueType = expr.optString(VALUE_TYPE_KEY);
			String instValue = expr.optString(INST_VALUE_KEY);
			String operandValue = instValue;
			if (!valueType.equals("")) {
				// The provider found for the type must be an NdDefaultTemplateValueProvider, or
				// the cast below throws ClassCastException.
				NdTemplateValueProvider valueProvider = provider.getValueProviderForType(valueType);
				String convertedValue = ProviderInvocations.safeConvertToContentValue(valueProvider, context, instValue);
				operandValue = NdPromProviderUtil.convertToLiteralValue(((NdDefaultTemplateValueProvider)valueProvider), convertedValue);
			}
			buffer.append(operandValue).append(SPACE);
		}
		else if(EXPR_CLASS.equals(expr.getString(META_KLASS_KEY))) {
			appendExprElements(expr, buffer, true, provider, context);
		}
	}
	
	// Appends an operator of an expression element
	private static void appendOperator(JSONObject expr, StringBuffer buffer, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		buffer.append(expr.getString(OP_VALUE_KEY)).append(SPACE);
	}
	
	// Appends an element of the expression
	private static void appendElement(JSONObject element, StringBuffer buffer, NdPromSrlExpressionProvider provider, NdProviderContext context) throws JSONException, NdTemplateException {
		// Every element whose class is not Operator is handled as an operand.
		if (OPERATOR_CLASS.equals(element.getString(META_KLASS_KEY))) {
			appendOperator(element, buffer, provider, context);
		}
		else
			appendOperand(element, buffer, provider, context);
	}
}
