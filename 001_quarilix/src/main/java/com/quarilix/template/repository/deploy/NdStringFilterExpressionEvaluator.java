package com.quarilix.template.repository.deploy;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.engines.rules.RegExCompiler;
import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

/**
 * This is used to provide default string expression evaluation support.
 * 
 */
public class NdStringFilterExpressionEvaluator extends NdAbstractFilterExpressionEvaluator {
    /**
     * String comparison operator codes supported by this evaluator.
     */
    private static final int[] operatorCodes = 
    {
        301, 1001, 311, 1027, 28, 702, 29, 709, 263, 710, 26, 700, 260, 713, 27, 701,
        261, 714, 343, 1151, 341, 1152, 383, 1202, 381, 1203, 320, 1052, 321, 1058, 360, 1103, 361, 1108, 1500,
        1502, 1504, 1506, 1501, 1503, 1505, 1507
    };

    /** This is used for regular expression matching. */  
    private RegExCompiler regExCompiler = new RegExCompiler();

    /**
     * This is used to see if the found regular expression match contains the test value.
     * 
     * @param testValue The value to test.
     * @param r The regular expression we found a match with.
     * @return <code>true</code> if the regular expression match 
     *                      is included as a sub string of the test value.
     */
    private boolean containsMatch(String testValue,NdRegularExpression r) {
    
        boolean result = false;
    
        NdRegExMatch match = r.match(testValue);
    
        // A null match or a null match string gives false.
        if (match != null) {
    
            String matchString = match.getMatch();
    
            if (matchString != null) {
    
                result = testValue.indexOf(matchString) != -1;
            }
        }
    
        return result;
    }

    /**
     * This is used to see if the found regular expression match matches the test value.
     * 
     * @param testValue The value to test.
     * @param r The regular expression we found a match with.
     * @return <code>true</code> if the regular expression match
     *                                  is the same string as the test value.
     */
    private boolean matchesWhole(String testValue, NdRegularExpression r) {
    
        boolean result = false;
    
        NdRegExMatch match = r.match(testValue);
    
        // A null test value gives false whatever the pattern returns.
        if ((testValue != null) && (match != null)) {
    
            result = testValue.equals(match.getMatch());
        }
    
        return result;
    }

    /**
     * This is used to see if the operator is a regular expression operator.
     * 
     * @param operator The operator.
     * @return <code>true</code> if this is a regular expression operator.
     */
    private boolean isRegExOperator(int operator) {
    
        boolean result = false;
    
        // Codes 1500 to 1507 must also stay in operatorCodes, or the operator name never resolves
        // to them.
        switch (operator) {
        
            case 1500:
            case 1501:
            case 1502:
            case 1503:
            case 1504:
            case 1505:
            case 1506:
            case 1507: {
        
                result = true;
            } break;
        }
    
        return result;
    }

    /**
     * This is used to get the provided value as a string. If its not a "string" a filtering
     * config exception will be thrown.
     * 
     * @param obj The object to convert to a string.
     * @param whatType What type we are converting.
     * @return The string.
     * @throws NdRomException If the object is null or not a string.
     */
    private String toStringArgument(Object obj,String whatType)
    throws NdRomException {
    
        // Null and non-String values both throw, and whatType names the offending side in the
        // message.
        String result = null;
        
        if (obj != null) {
        
            if (obj instanceof String) {
            
                result = (String)obj;
            }
            else {
            
                throw new NdRomException(NdStrings.formatTwo("StringFilterExpressionConfiguredWithNonStringArgument",whatType,obj));
            }
        }
        else {
        
            throw new NdRomException(NdStrings.formatOne("StringFilterExpressionConfiguredWithNullArgument",whatType));
        }
        
        return result;
    }

    /**
	 * Evaluates an actual filter expression against a configured filter expression.
	 *
	 * @param sourceValue The NdRomExtractor value.
	 * @param configuredValue The configuration value.
	 * @param evalOperator The evaluation (test) operator.
	 * @return <code>true</code> if the configured filter applies to the source value, <code>false</code> otherwise.
	 * @throws NdRomException If they are not applicable values or the operator is unknown.
	 */
    public boolean evaluate(Object sourceValue,Object configuredValue,String evalOperator)
    throws NdRomException {
    
        boolean result = false;
    
        // The name is resolved once against operatorCodes, so every branch below works on the
        // numeric code.
        int oper = determineOperatorFromName(evalOperator,operatorCodes);
    
        // see if there we have a null source.
        if (sourceValue == null) {
    
            // negating operators match a null source.
            switch (oper) {
    
                // A null source matches only the negated tests: not-equals, not-starts-with,
                // not-ends-with, not-contained, and the regex negations. Every other operator
                // stays false. A new negated operator must be added here as well.
                case 260:
                case 261:
                case 263:
                case 311:
                case 710:
                case 713:
                case 714:
                case 1027:
                case 1502:
                case 1503:
                case 1506:
                case 1507: {
    
                    // force a match.
                    result = true;
                } break;
            }
        }
        else {
    
            result = 
                evaluateScalar(sourceValue,configuredValue,oper);
        }
    
        // A false result, including the null-source case, is retried through evaluateArray when
        // the source is an array value.
        if (!result) {
            
            if (isArrayValue(sourceValue)) {
                
                result = evaluateArray(getValueArray(sourceValue),configuredValue,oper);
            }
        }
    
        return result;
    }

    /**
     * This is used to evaluate scalar source values.
     * 
     * @param sourceValue The NdRomExtractor value (should be a String).
     * @param configuredValue The configuration value (should be a string).
     * @param oper The evaluation (test) operator.
     * @return <code>true</code> if the configured filter applies to the source value, <code>false</code> otherwise.
     * @throws NdRomException If they are not applicable values.
     */
    protected boolean evaluateScalar(Object sourceValue,Object configuredValue,int oper) 
    throws NdRomException {
    
        boolean result = false;
    
        String actualValueSource = 
                toStringArgument(sourceValue,NdStrings.getString("ActualValue"));
    
        String filterValue = toStringArgument(configuredValue,NdStrings.getString("ConfiguredValue"));;
    
        NdRegularExpression compiledRegEx = null;
    
        try {
    
            // see if this is a case sensitive operator.
            if (MessageTable.isCaseSensitiveOperator(oper)) {
    
                // see if this is a reg ex.
                if (isRegExOperator(oper)) {
    
                    // get a case sensitive pattern.
                    compiledRegEx = regExCompiler.compile(filterValue);
                }
            }
            else {
    
                // see if we have a reg ex.
                if (isRegExOperator(oper)) {
    
                    // get a non-case sensitive pattern.
                    compiledRegEx = regExCompiler.compileWithOptions(filterValue,
                                                    new NdRegExOptions(false,true));
                }
                else {
    
                    // make these case insenstive.
                    actualValueSource = actualValueSource.toLowerCase();
                    // toLowerCase() without an argument uses the default locale, so results can
                    // differ between locales.
                    filterValue = filterValue.toLowerCase();
                }
            }
        }
        catch (NdRegExSyntaxException e) {
    
            // shouldn't ever get this. Should have been cleared by
            // this pont. If we see it, wrap up in a runtime exception
            // so it will blow up back to the system.
            throw new NdRomRuntimeException(e);
        }
    
        // A resolved code with no case here leaves the result false.
        switch (oper) {
    
            case 301:
            case 1001: {
    
                result = actualValueSource.equals(filterValue);
            } break;
    
            case 311:
            case 1027: {
    
                result = !actualValueSource.equals(filterValue);
            } break;
    
             case 26: 
             case 700:{
    
                result = actualValueSource.startsWith(filterValue);
            } break;
    
            case 260: 
            case 713:{
    
                result = !actualValueSource.startsWith(filterValue);
            } break;
    
            case 27:
            case 701: {
    
                result = actualValueSource.endsWith(filterValue);
            } break;
    
            case 261:
            case 714: {
    
                result = !actualValueSource.endsWith(filterValue);
            } break;
    
            case 28:
            case 702: {
    
                result = actualValueSource.indexOf(filterValue) != -1;
            } break;
    
            // Containment is reversed here: the test is true when the source is a substring of the
            // configured value. For example, source "ab" with configured "xaby" gives true.
            case 29:
            case 709: {
    
                // we use filterValue->source since its like the configured value.
                result = filterValue.indexOf(actualValueSource) != -1;
            } break;
    
            // This is the negation of the reversed containment, so source "ab" with configured
            // "xaby" gives false.
            case 263:
            case 710: {
    
                // we use filterValue->source since its like the configured value.
                result = filterValue.indexOf(actualValueSource) == -1;
            } break;
    
            // String.compareTo orders by UTF-16 code units, not numerically or by locale. So "B"
            // sorts before "a", and "10" sorts before "9".
            case 341: 
            case 343:
            case 1151:
            case 1152: {
    
                result = actualValueSource.compareTo(filterValue) > 0;
            } break;
    
             // Greater than or equal: a zero compareTo counts as a match.
             case 381:
             case 383:
             case 1202:
             case 1203:  {
    
                int compareResult = actualValueSource.compareTo(filterValue);
    
                 // we add the second case of also being equal to include the equals as well.
                result = (compareResult > 0) || (compareResult == 0);
             } break;
    
            case 320:
            case 321:
            case 1052:
            case 1058: {
    
                result = actualValueSource.compareTo(filterValue) < 0;
            } break;
    
            // Less than or equal: a zero compareTo counts as a match.
            case 360:
            case 361:
            case 1103:
            case 1108: {
    
                int compareResult = actualValueSource.compareTo(filterValue);
    
                 // we add the second case of also being equal to include the equals as well.
                result = (compareResult < 0) || (compareResult == 0);
            } break;
    
            case 1500:
            case 1501: {
    
                result = matchesWhole(actualValueSource,compiledRegEx);
            } break;
    
            case 1502:
            case 1503: {
    
                result = !matchesWhole(actualValueSource,compiledRegEx);
            } break;
    
            case 1504: 
            case 1505:{
    
                result = containsMatch(actualValueSource,compiledRegEx);
            } break;
    
            case 1506: 
            case 1507: {
    
                result = !containsMatch(actualValueSource,compiledRegEx);
            } break;
        }
    
        return result;
    }

    /**
	 * Returns a list of valid operators this filter expression supports.
	 *
	 * @return The operator list.
	 */
	protected int[] getValidOperators() {
	
		// Returns the shared static array itself, so changing it changes the operators every
		// evaluator accepts.
		return operatorCodes;
	}

    /**
    * Used to check for an "if equals" operator: the equals, starts with,
    * ends with, contains and regular expression equals and contains operators.
    *
    * @param oper The operator.
    * @return <code>true</code> if true.
    */
    protected boolean isEqualsOperator(int oper) {
    
        // These are the positive forms. Their negations are exactly the codes that match a null
        // source in evaluate; the comparison operators belong to neither group.
        return oper == 301 ||
               oper == 1001 ||
               oper == 28 ||
               oper == 702 ||
               oper == 29 ||
               oper == 709 ||
               oper == 26 || 
               oper == 700 || 
               oper == 27 ||
               oper == 701 || 
               oper == 1500 ||
               oper == 1504 ||
               oper == 1501 ||
               oper == 1505;
    }
}
