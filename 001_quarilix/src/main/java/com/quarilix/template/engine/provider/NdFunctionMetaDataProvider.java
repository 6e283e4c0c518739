/*
 * Answers template queries about one function signature string, given as the "function" argument.
 * The "metadata-type" argument picks what comes back: the function name, its return type, the
 * parameter at a 1-based index, or the parameter count. getArgManager builds the argument manager
 * lazily through createArgManager, and that same call assigns the three definition fields that
 * computeValue later reads. Instantiation and display both return the same computed string.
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

import java.util.StringTokenizer;

/**
 * Provider which allows to query a user-defined function for name, count/names
 * of parameters, and return type.
 */
public class NdFunctionMetaDataProvider extends NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider, NdDesignProvider, NdProviderArgInfo {

    /* Arguments */
    /** Argument name for function name. */
    public static final String ARG_FUNCTION = "function";
    /** Argument name for metadata type. */
    public static final String ARG_META_DATA_TYPE = "metadata-type";
    /** Argument name for function parameter index. */
    public static final String ARG_FUNCTION_PARAM_INDEX = "function-param-index";

    /* Constants */
    /** Function name to be returned. */
    public static final String ARG_METADATA_VALUE_FUNCTION_NAME = "FUNCTIONNAME";
    /** Metadata type to be returned. */
    public static final String ARG_METADATA_VALUE_METADATA_TYPE = "METADATATYPE";
    /** Metadata parameters at requested index to be returned. */
    public static final String ARG_METADATA_VALUE_FUNCTION_PARAMETERS = "PARAMETERS";
    /** Metadata total number of parameters to be returned. */
    public static final String ARG_METADATA_VALUE_FUNCTION_PARAMETER_COUNT = "PARAMETERCOUNT";

    /* Members */
    private NdProviderArgManager argManager;
    /**
     * These three definitions are assigned only inside createArgManager, so they stay null until
     * getArgManager has run at least once.
     */
    private NdDefaultProviderArgDefinition functionArg;
    private NdProviderSelectableArgDefinition metaDataTypeArg;
    private NdDefaultProviderArgDefinition paramIndexArg;

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("FunctionMetaDataDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("FunctionMetaDataDescription");
    }

    /**
     * Returns the same fixed key whatever the context.
     */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "CustomProvider";
    }

    /**
     * Unknown argument names raise NdUnsupportedProviderArgException, naming the argument and this
     * class, instead of returning null to the caller.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        NdProviderArgManager am = getArgManager();
        NdProviderArgDescriptor d = am.getDescriptor(argName);
        if (d == null)
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
        return d;
    }

    /**
     * Creates the manager on first use and caches it. That first call also fills functionArg,
     * metaDataTypeArg and paramIndexArg as a side effect.
     */
    public NdProviderArgManager getArgManager() {
        if (argManager == null)
            argManager = createArgManager();
        return argManager;
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        return getArgManager().getArgumentDescriptors(context);
    }

    public void reset(NdProviderContext context) throws NdTemplateException {
        // Calling getArgManager first ensures the three definition fields exist before resetArg is
        // called on them; otherwise a reset before any other call would hit null fields.
        getArgManager().resetArgs();
        functionArg.resetArg();
        metaDataTypeArg.resetArg();
        paramIndexArg.resetArg();
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        getArgManager().setArgs(context, args);
    }

    /**
     * Instantiation and display share computeValue, so both always yield the same string, which
     * may be null or empty.
     */
    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
        return computeValue();
    }

    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
        return computeValue();
    }

    /**
     * Registers three definitions in the order function, metadata-type, function-param-index, and
     * keeps a reference to each in a field so computeValue can read the parsed values directly.
     */
    protected NdProviderArgManager createArgManager() {
        NdProviderArgManager am = new NdProviderArgManager(this);

        // Function
        functionArg = new NdDefaultProviderArgDefinition(ARG_FUNCTION, NdStrings.getString("FunctionMetaDataArgFunctionName"), NdStrings.getString("FunctionMetaDataArgFunctionName"));
        functionArg.setGroup("function");
        functionArg.setMultiple(false);
        am.addArgDefinition(functionArg);

        // Metadata type
        metaDataTypeArg = new NdProviderSelectableArgDefinition(ARG_META_DATA_TYPE, NdStrings.getString("FunctionMetaDataArgMetaData"), NdStrings.getString("FunctionMetaDataArgMetaData"));
        // Choices and display choices are parallel arrays, so the label at position i belongs to
        // the choice at position i; keep both in the same order when adding a type.
        metaDataTypeArg.setChoices(new String[] { ARG_METADATA_VALUE_FUNCTION_NAME, ARG_METADATA_VALUE_METADATA_TYPE, ARG_METADATA_VALUE_FUNCTION_PARAMETERS, ARG_METADATA_VALUE_FUNCTION_PARAMETER_COUNT });
        metaDataTypeArg.setDisplayChoices(new String[] { NdStrings.getString("FunctionMetaDataArgMetaDataValueFunctionName"), NdStrings.getString("FunctionMetaDataArgMetaDataValueMetaDataType"), NdStrings.getString("FunctionMetaDataArgMetaDataValueFunctionParam"), NdStrings.getString("FunctionMetaDataArgMetaDataValueFunctionParamCount") });
        // Defaults to FUNCTIONNAME and cannot be left empty, so only an unset function argument
        // normally stops computeValue from dispatching.
        metaDataTypeArg.setDefaultValue(ARG_METADATA_VALUE_FUNCTION_NAME);
        metaDataTypeArg.setCanBeEmpty(false);
        am.addArgDefinition(metaDataTypeArg);
        
        // Function param index
        paramIndexArg = new NdDefaultProviderArgDefinition(ARG_FUNCTION_PARAM_INDEX, NdStrings.getString("FunctionMetaDataArgParamIndex"), NdStrings.getString("FunctionMetaDataArgParamIndex"));
        paramIndexArg.setMultiple(false);
        am.addArgDefinition(paramIndexArg);

        return am;
    }

    /**
     * Returns null when the function or metadata type is unset, or when the type matches none of
     * the four choices. The parameter index is read here but is used only by the PARAMETERS
     * branch.
     */
    private String computeValue() {
        String result = null;

        // Extract arguments
        String function = functionArg.getArgValue();
        String metaDataType = metaDataTypeArg.getArgValue();
        String paramIndex = paramIndexArg.getArgValue();

        if (function != null && metaDataType != null) {
            if (ARG_METADATA_VALUE_FUNCTION_NAME.equals(metaDataType)) {
                // Extract name
                result = getFunctionName(function);
            } else if (ARG_METADATA_VALUE_METADATA_TYPE.equals(metaDataType)) {
                // Extract metadata
                result = getMetaDataType(function);
            } else if (ARG_METADATA_VALUE_FUNCTION_PARAMETERS.equals(metaDataType)) {
                // Extract parameter at index
                result = getParameterAt(function, paramIndex);
            } else if (ARG_METADATA_VALUE_FUNCTION_PARAMETER_COUNT.equals(metaDataType)) {
                // Extract parameter count
                result = countParameters(function);
            }
        }
        return result;
    }

    /**
     * Counts the comma-separated tokens between the first '(' and the first ')'; for example "int
     * add(int a, int b)" gives "2", and "f()" or "f(  )" gives "0". StringTokenizer skips empty
     * tokens, so "f(a,,b)" counts 2. A string without a valid bracket pair comes back unchanged
     * when it starts with "SET_", and as "-1" otherwise.
     */
    private static String countParameters(String function) {
        // Return total number of parameters of function signature
        StringTokenizer tokenizer = null;
        String functionSignature = function;
        int bracketPos = functionSignature.indexOf('(');
        int bracketClosePos = functionSignature.indexOf(')');
        if (bracketPos > -1 && bracketClosePos > bracketPos) {
            String paramString = functionSignature.substring(bracketPos + 1, bracketClosePos);
            int total = 0;
            if (paramString.trim().length() > 0) {
                tokenizer = new StringTokenizer(paramString, ",");
                total = tokenizer.countTokens();
            }
            return String.valueOf(total);
        }
        // Check for procedures without params
        else if (functionSignature.startsWith("SET_")) {
            return functionSignature;
        }
        return "-1";
    }

    /**
     * Returns the parameter at a 1-based index, trimmed. For example, "f(int a, String b)" with
     * index "2" gives "String b". Malformed brackets, a blank, non-numeric or non-positive index,
     * or an index beyond the parameter count all give "" rather than null.
     */
    private static String getParameterAt(String function, String paramIndex) {
        // Return parameter at given index of function
        StringTokenizer tokenizer = null;
        String functionSignature = function;
        int bracketPos = functionSignature.indexOf('(');
        int bracketClosePos = functionSignature.indexOf(')');
        String paramStr = "";
        if (bracketPos > -1 && bracketClosePos > bracketPos) {
            String paramString = functionSignature.substring(bracketPos + 1, bracketClosePos).trim();
            if (paramIndex != null && paramIndex.trim().length() > 0) {
                int index = -1;
                try {
                    // A parse failure is swallowed and leaves index at -1, which the following
                    // check turns into the empty result.
                    index = Integer.parseInt(paramIndex.trim());
                } catch (RuntimeException re) {
                }
                if (index > 0) {
                    tokenizer = new StringTokenizer(paramString, ",");
                    // Index 3 on "f(a, b)" fails here, so the loop runs only when a matching token
                    // exists.
                    if (index <= tokenizer.countTokens()) {
                        int pos = 0;
                        // Search for parameter of given index
                        while (tokenizer.hasMoreTokens()) {
                            String paramName = tokenizer.nextToken();
                            if ((pos + 1) == index) {
                                return paramName.trim();
                            }
                            pos++;
                        }
                    }
                }
            }
        }
        return paramStr;
    }

    /**
     * Gives "" for a null or "SET_" signature, and null when both '<' and '>' occur. Otherwise it
     * takes the text after ") : ", so "add(int a) : int" gives "int", or else the text before the
     * first space, so "int add(int a)" gives "int". A signature with neither pattern stays "".
     */
    private static String getMetaDataType(String function) {
        String result = "";
        if (function != null && !function.startsWith("SET_")) {
            int indexSpace = function.indexOf(' ');
            int indexLeftAngle = function.indexOf('<');
            int indexRightAngle = function.indexOf('>');
            if (indexLeftAngle > -1 && indexRightAngle > -1) {
                result = null;
            } else if (function.indexOf(") : ") > -1) {
                result = function.substring(function.indexOf(") : ") + 4);
            } else if (indexSpace > 0) {
                result = function.substring(0, indexSpace);
            }
        }
        return result;
    }

    /**
     * Gives "" for "SET_" signatures and null when both angle brackets occur. For example, "double
     * NdMathBuiltIns.abs(double x)" is cut to "abs(double x)", reduced to "abs" by extractName,
     * and returned as "math().abs".
     */
    private static String getFunctionName(String function) {
        String functionName = null;
        String functionSignature = function;
        int indexLeftAngle = functionSignature.indexOf('<');
        int indexRightAngle = functionSignature.indexOf('>');

        if (functionSignature.startsWith("SET_")) {
            // Handle procedures without metadata/parameters
            functionName = "";
        } else if (!(indexLeftAngle > -1 && indexRightAngle > -1)) {
            // Add "math()." prefix if the function is part of the
            // NdMathBuiltIns family
            if (functionSignature.indexOf("NdMathBuiltIns.") > -1) {
                functionName = functionSignature.substring(functionSignature.indexOf("NdMathBuiltIns.") + "NdMathBuiltIns.".length());
                functionName = extractName(functionName);
                functionName = "math()." + functionName;
            } else {
                functionName = extractName(functionSignature);
            }
        }

        return functionName;
    }

    /**
     * Cuts at the first '(' and then drops everything up to the first space after position 0, so
     * "int add(int a)" becomes "int add" and then "add". A leading space is left in place because
     * only a space at index greater than 0 triggers the cut.
     */
    private static String extractName(String name) {
        // Extract function name
        String functionName = name;
        int bracketPos = functionName.indexOf('(');

        if (bracketPos > -1) {
            functionName = functionName.substring(0, bracketPos);
        }

        int firstWhiteSpacePos = functionName.indexOf(' ');
        if (firstWhiteSpacePos > 0) {
            functionName = functionName.substring(firstWhiteSpacePos).trim();
        }
        return functionName;
    }
}
