/*
 * Validates, converts and generates string values made of letters and digits, optionally spaces,
 * within an optional lower and upper bound taken from the range base class. Three boolean
 * arguments, set in setArgs and cleared in reset, control whether spaces are accepted, whether
 * values and bounds are folded to upper case, and whether length is checked against the bounds.
 * Bounds are read lazily on first use and cached until reset, so the uppercase-only flag must
 * already be set before the first conversion or validation. Ordering puts shorter strings first,
 * and default values are produced by counting upward from the lower bound in that same order.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;
import java.util.Vector;

public class NdAlphanumericProvider
    extends NdRangeProvider
    implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator,
               NdItemTypeProvider, NdProviderArgInfo {

    /**
     * Shared by all instances and filled once in the static initializer with the inherited range
     * arguments plus the three flags below; getDescriptor rejects any name not in it.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1);

    /**
     * Bounds as read from the range base class, upper-cased when uppercaseOnly was on at
     * resolution time; null means no bound on that side. Meaningful only while boundsResolved is
     * true.
     */
    private String lowerLimit;
    private String upperLimit;
    private boolean spaceIsValid;
    private boolean uppercaseOnly;
    private boolean limitByLength;
    /**
     * Set by resolveBounds and cleared only by reset, so bounds are read at most once between
     * resets.
     */
    private boolean boundsResolved;

    public static final String ARG_SPACE_IS_VALID = "space-is-valid";
    public static final String ARG_UPPER_CASE_ONLY = "uppercase-only";
    public static final String ARG_LIMIT_BY_LENGTH = "limit-by-length";

    static {
        // The inherited range argument names go in first; the three puts below add this provider's
        // own names.
        addArgDescriptors(argDescriptors);

        argDescriptors.put(ARG_SPACE_IS_VALID, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_UPPER_CASE_ONLY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_LIMIT_BY_LENGTH, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public NdProviderArgDescriptor getDescriptor(String name)
        throws NdTemplateException {

        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);

        // Unknown names fail here instead of returning null, so callers can rely on a non-null
        // descriptor.
        if (descriptor == null)
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));

        return descriptor;
    }
  
    public void reset(NdProviderContext ctx)
        throws NdTemplateException {

        super.reset(ctx);
        // Makes the next validation or conversion re-read the bounds instead of using the cached
        // ones.
        boundsResolved = false;
        spaceIsValid = false;
        uppercaseOnly = false;
        limitByLength = false;

    }

    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException {

        super.setArgs(ctx, args);

        // Flags are assigned only when their argument is present; an absent argument leaves the
        // value from the previous reset or setArgs. new Boolean(value) is true only for the text
        // "true" in any case, so null, empty or any other text turns the flag off.
        for (int i=0; i<args.length; i++) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals(ARG_SPACE_IS_VALID))
                spaceIsValid = new Boolean(value).booleanValue();
            if (name.equals(ARG_UPPER_CASE_ONLY))
                uppercaseOnly = new Boolean(value).booleanValue();
            if (name.equals(ARG_LIMIT_BY_LENGTH))
                limitByLength = new Boolean(value).booleanValue();
        }

    }

    public String getProviderType(NdProviderContext ctx) {

        return "Alphanumeric  Provider";

    }

    /**
     * Copies the base class bounds into the cache; with uppercaseOnly, lower "ab" is stored as
     * "AB", so the range checks compare against the same folded form the conversions return.
     */
    private void resolveBounds(NdProviderContext ctx)
        throws NdTemplateException {

        String upper = getUpperBound(ctx);
        String lower = getLowerBound(ctx);

        if (lower != null) {
            lowerLimit = (uppercaseOnly ? lower.toUpperCase() : lower);
        } else {
            lowerLimit = null;
        }

        if (upper != null) {
            upperLimit = (uppercaseOnly ? upper.toUpperCase() : upper);
        } else {
            upperLimit = null;
        }

        boundsResolved = true;

    }

    private boolean isAllowedText(String value, NdProviderContext ctx)
        throws NdTemplateException {

        // Resolving here means any caller, notably validateInstantiationValue, which reads
        // lowerLimit and upperLimit right afterwards, sees resolved bounds; the character test
        // itself does not use them.
        if (! boundsResolved)
            resolveBounds(ctx);

        return hasOnlyAllowedChars(value);

    }

    private boolean hasOnlyAllowedChars(String value)
        throws NdTemplateException {

        for (int i=0; i<value.length(); i++) {
            char c = value.charAt(i);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII, so
            // "é" passes; a space passes only with spaceIsValid, and every other character fails.
            // An empty string has no characters and is accepted; a null value throws
            // NullPointerException.
            if ((!Character.isLetterOrDigit(c)) && ((c != ' ') || (!spaceIsValid))) {
                return(false);
            }
        }

        return(true);

    }

    public String convertToContentValue(NdProviderContext ctx, String str)
        throws NdTemplateException {

        // The range check may be switched off by the context's validate setting; the character
        // check below runs regardless.
        if (!validateInstantiationValue(ctx, str))
            valueFailsRangeConstraint("Alphanumeric", str);

        if (! isAllowedText(str, ctx)) {
            throw new NdTemplateException(
                NdStrings.formatOne("IllegalCharacter", str));
        }

        // The folded result is what gets stored, so with uppercaseOnly "abc" is stored as "ABC".
        return(uppercaseOnly ? str.toUpperCase() : str);

    }

    public Object convertToDisplayValue(NdProviderContext ctx, String str)
        throws NdTemplateException {

        if (! isAllowedText(str, ctx)) {
            throw new NdTemplateException(
                NdStrings.formatOne("IllegalCharacter", str));
        }

        return(uppercaseOnly ? str.toUpperCase() : str);

    }

    public String convertFromDisplayValue(NdProviderContext ctx, Object obj)
        throws NdTemplateException {

        // The object's toString text is both checked and returned.
        if (! isAllowedText(obj.toString(), ctx)) {
            throw new NdTemplateException(
                NdStrings.formatOne("IllegalCharacter", obj));
        }

        return(uppercaseOnly ? obj.toString().toUpperCase() : obj.toString());

    }

    public Object convertToJavaObject(NdProviderContext ctx, String str)
        throws NdTemplateException {

        if (! isAllowedText(str, ctx)) {
            throw new NdTemplateException(
                NdStrings.formatOne("IllegalCharacter", str));
        }

        return(uppercaseOnly ? str.toUpperCase() : str);

    }

    public String convertFromJavaObject(NdProviderContext ctx, Object obj)
        throws NdTemplateException {

        if (! isAllowedText(obj.toString(), ctx)) {
            throw new NdTemplateException(
                NdStrings.formatOne("IllegalCharacter", obj));
        }

        return(uppercaseOnly ? obj.toString().toUpperCase() : obj.toString());

    }

    /**
     * Cached String class shared by all instances, filled on the first getValueClass call.
     */
    static Class stringClass;

    public Class getValueClass(NdProviderContext ctx) {

        return(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);

    }

    public boolean validateInstantiationValue(NdProviderContext ctx, String str)
        throws NdTemplateException {

        // A null value is never valid, even with validation turned off.
        if (str == null)
            return false;

        // With validation off, any non-null text is accepted without the character, range or
        // length checks.
        if (! ctx.getValidate())
            return true;

        boolean result = isAllowedText(str, ctx);

        if (result) {
            // Comparisons go through compareStrings, so a string shorter than a bound is below it
            // whatever its characters: with lower "B0", the value "Z" fails because it has one
            // character.
            if (lowerLimit != null) {
                result = (compareValues(str, lowerLimit, ctx) >= 0);
            }
            if (result && (upperLimit != null)) {
                result = (compareValues(str, upperLimit, ctx) <= 0);
            }
            // With both bounds, the length must lie between the two bounds' lengths; with only one
            // bound, it must equal that bound's length, so lower "AB" alone rejects "ABC" although
            // "ABC" compares above it. With no bound, length is not checked.
            if (result && limitByLength) {
                if (lowerLimit != null && upperLimit != null) {
                    if (str.length() < lowerLimit.length()) {
                        result = false;
                    } else if (str.length() > upperLimit.length()) {
                        result = false;
                    }
                } else {
                    if (lowerLimit != null) {
                        if (str.length() != lowerLimit.length()) {
                            result = false;
                        }
                    } else if (upperLimit != null) {
                        if (str.length() != upperLimit.length()) {
                            result = false;
                        }
                    }
                }
            }
        }

        return(result);

    }
   
    public int compareValues(String str1, String str2, NdProviderContext ctx)
        throws NdTemplateException {

        // Ignores the context; ordering depends only on the two strings and uppercaseOnly.
        return compareStrings(str1, str2);

    }

    /**
     * Orders first by length and only then by compareTo on UTF-16 code units, which for ASCII puts
     * digits before upper case before lower case: "Z" < "10", "A1" < "B0", "Z9" < "a0". With
     * uppercaseOnly both sides are upper-cased first, so "ab" and "AB" compare equal.
     */
    private int compareStrings(String str1, String str2)
        throws NdTemplateException {

        int result;
        if (str1.length() > str2.length()) {
            result = 1;
        } else if (str1.length() < str2.length()) {
            result = -1;
        } else {
            result = uppercaseOnly ?
                str1.toUpperCase().compareTo(str2.toUpperCase()) : str1.compareTo(str2);
        }
        return(result);

    }

    public String provideDefaultValue(NdProviderContext ctx)
        throws NdTemplateException {

        // A default from the range base class wins; only when it is null is the first generated
        // value used.
        String value = super.provideDefaultValue(ctx);
        if (value == null)
            value = provideUniqueDefaultValues(ctx, 1)[0];
        return uppercaseOnly ? value.toUpperCase() : value;

    }

    public String[] provideUniqueDefaultValues(NdProviderContext ctx, int count)
        throws NdTemplateException {

        // get the allowed range
        if (! boundsResolved)
            resolveBounds(ctx);
        // Length limiting needs at least one bound to measure against, so it is dropped when
        // neither is set.
        boolean hasLength = limitByLength;
        if (limitByLength) {
            if (lowerLimit == null && upperLimit == null)
                hasLength = false;
        }

        // start at the lower limit, or at zero without one
        String startValue = (lowerLimit == null ? "0" : lowerLimit);

        // want a padded lower limit?
        if (hasLength && lowerLimit == null) {
            // Reached only when upperLimit is set and lowerLimit is not, so the start is padded
            // with zeros to the upper bound's length: upper "ZZZ" gives start "000".
            for (int i=1; i<upperLimit.length(); i++)
                startValue += "0";
        }

        // want exactly the number of digits from the startValue
        int desiredLength = startValue.length();

        // ending value
        String endValue = upperLimit;

        // build our list of values
        Vector list = new Vector();

        // add the start value
        list.addElement(startValue);

        // The start value is always in the result, so a count of 0 or 1 returns exactly one value.
        String lastValue = startValue;

        // loop 1..count-1
        for (int i=1; i<count; i++) {
            // Stops at the upper bound; with no upper bound endValue is null, equals never
            // matches, and only count or the length limit ends the loop.
            if (lastValue.equals(endValue))
                break;
            // Values come in compareStrings order, so with a length limit a carry into an extra
            // character ends the list: with uppercaseOnly and lower "Z", the next value "00" is
            // one character too long.
            String nextValue = incrementValue(lastValue);

            // break if its longer than initial length
            if (hasLength && (nextValue.length() > desiredLength))
                break;

            // add the value to the list
            list.addElement(nextValue);

            // exit if we just got the endValue
            if (nextValue.equals(endValue))
                break;

            lastValue = nextValue;
        }

        String[] values = new String[list.size()];
        list.copyInto(values);

        return(values);

    }

    /**
     * Returns the successor of str in compareStrings order over the alphabet in modix, working
     * leftward from the last character and carrying past the highest allowed index. With
     * uppercaseOnly (highest 'Z'): "A9" becomes "AA", "9Z" becomes "A0", and "ZZ" becomes "000",
     * the smallest string one character longer.
     */
    private String incrementValue(String str) {

        // highest index in modix that may still be incremented
        int asciiLen = 10 + 26 + 26 - 1;
        final String modix = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        if (uppercaseOnly)
            asciiLen = 10 + 26 - 1;
        int index = str.length() - 1;
        StringBuffer tmp = new StringBuffer();
        boolean status = false;

        while (status == false) {
            // A character missing from modix, such as a space, yields indexOf -1 and so is
            // replaced by '0'; with uppercaseOnly a lowercase letter lies past the limit and is
            // treated as a carry.
            int c = modix.indexOf(str.charAt(index)) + 1;
            if (c > asciiLen) {
                if (index == 0) {
                    // Carry out of the first character: every position became '0', and one more
                    // '0' lengthens the string, matching length-first ordering.
                    tmp.insert(0, modix.charAt(0));
                    tmp.insert(0, modix.charAt(0));
                    status = true;
                } else {
                    index--;
                    tmp.insert(0, modix.charAt(0));
                }
            } else {
                tmp.insert(0, modix.charAt(c));
                status = true;
            }
        }

        // Characters left of the last changed position are kept; when index is 0, tmp already
        // holds the whole new string.
        String result = (index == 0 ? "" : str.substring(0, index)) + tmp.toString();

        return(result);

    }

    public void validateArgument(String name, String value)
        throws NdArgumentValidationException {

        // Only the two bound arguments are checked, using the instance's current spaceIsValid
        // rather than any space-is-valid value among the arguments being validated; other names
        // pass.
        if (name.equals("lower-bound") || name.equals("upper-bound")) {
            try {
                if (! hasOnlyAllowedChars(value))
                    throw new NdArgumentValidationException(name, value,
                        NdStrings.formatOne("IllegalCharacter", value));
            } catch (NdTemplateException ndte) {
                throw new NdArgumentValidationException(name, value, ndte.getMessage());
            }
        }

    }

    public void validateAllArguments(String[] name, String[] value)
        throws NdArgumentValidationException {

        int firstArgIndex = -1;
        int lastArgIndex = -1;

        String firstValue = "";
        String lastValue = "";

        // If a bound name occurs more than once, its last occurrence is the one compared.
        for (int i=0; i<name.length; i++) {
            // validate the argument
            validateArgument(name[i], value[i]);
            if (name[i].equals("lower-bound")) {
                firstArgIndex = i;
                firstValue = value[i];
            } else if (name[i].equals("upper-bound")) {
                lastArgIndex = i;
                lastValue = value[i];
            }
        }

        // validate the relation of the arguments

        if (firstArgIndex != -1 && lastArgIndex != -1) {
            int rc = 0;
            try {
                // Uses the same length-first order and the instance's current uppercaseOnly flag,
                // so lower "ZZ" with upper "100" is accepted while lower "B" with upper "A" is
                // rejected.
                rc = compareStrings(firstValue, lastValue);
            } catch (NdTemplateException ndte) {
                // impossible
            }
            if (rc > 0) {
                String[] argNames = { name[firstArgIndex], name[lastArgIndex] };
                String[] argValues = { value[firstArgIndex], value[lastArgIndex] };
                throw new NdArgumentValidationException(
                    argNames, argValues, 
                    NdStrings.getString("AlphanumericProviderInvalidLowerLimit"));
            }
        }

    }

    public String getDisplayName(NdProviderContext ctx) 
        throws NdTemplateException {

        return NdStrings.getString("AlphanumericProviderDisplayName");

    }

    public String getDescription(NdProviderContext ctx) 
        throws NdTemplateException {

        return NdStrings.getString("AlphanumericProviderDescription");

    }

    public String getDisplayKey(NdProviderContext ctx) 
        throws NdTemplateException {

        return "AlphanumericProvider";

    }

    public String getInvalidValueMessage(NdProviderContext ctx, String value) {

        // With length limiting on, a trailing period is removed from the base message and the
        // length-constraint text is appended, so one sentence covers both range and length.
        String errmsg = super.getInvalidValueMessage(ctx, value);
     
        if (limitByLength) {

            // remove the period
            String look = errmsg.substring(errmsg.length() - 1);
            if (look.equals(".")) {
                errmsg = errmsg.substring(0, errmsg.length() - 1);
            }
       
            // this or that
            errmsg += " " + NdStrings.getString("OrLengthConstraint");
      
        }

        return errmsg;

    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException {

        int legalChars = 39;

        // The literal 39 is passed unchanged to the base class's range descriptors.
        NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(legalChars);

        // The three flag descriptors are written at fixed slots 2, 3 and 4, so this relies on
        // getRangeArgumentDescriptors returning exactly two entries.
        NdDesignProviderArg[] args = new NdDesignProviderArg[rangeArgs.length + 3];

        System.arraycopy(rangeArgs, 0, args, 0, rangeArgs.length);

        NdDesignProviderBooleanArg arg;

        arg = new NdDesignProviderBooleanArg(ARG_SPACE_IS_VALID, false);
        arg.setDisplayName(NdStrings.getString("SpaceIsValid"));
        arg.setDescription(NdStrings.getString("SpaceIsValid"));
        arg.setMandatory(false);

        args[2] = arg;

        arg = new NdDesignProviderBooleanArg(ARG_UPPER_CASE_ONLY, false);
        arg.setDisplayName(NdStrings.getString("FoldUpperCase"));
        arg.setDescription(NdStrings.getString("FoldUpperCase"));
        arg.setMandatory(false);

        args[3] = arg;

        arg = new NdDesignProviderBooleanArg(ARG_LIMIT_BY_LENGTH, false);
        arg.setDisplayName(NdStrings.getString("LimitByLength"));
        arg.setDescription(NdStrings.getString("LimitByLength"));
        arg.setMandatory(false);

        args[4] = arg;

        return(args);

    }
   
    static Class classForName(String name)
    {
      try
      {
         // The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError, so
         // getValueClass need not declare it.
         return Class.forName(name);
      }
      catch (ClassNotFoundException cnfe){
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }
    
}
