package com.quarilix.template.repository.deploy;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdRomException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The <code>NdDateFilterExpressionEvaluator</code> class is
 * specialized to the task of receiving two objects and
 * calculating the result of the application of a simple
 * relational operator applied to the operands.
 */
public class NdDateFilterExpressionEvaluator
        extends NdAbstractFilterExpressionEvaluator {

    // equal, not equal, less, greater, less or equal, greater or equal
    private static final int[] VALID_OPERATORS = {
        301,
        311,
        322,
        342,
        362,
        382
    };

    /**
     * When true, equality means identical Date instants. When false, it means the same calendar
     * day.
     */
    private boolean strict;

    /**
     * Pattern tried first when parsing date strings, for example "5-Mar-2004".
     */
    public static final String INTERNAL_DATE_FORMAT = "d-MMM-yyyy";

    /**
     * Complete constructor
     *
     * @param strict    indicate whether the date compare should
     *                  utilize 'strict' comparison
     *                  methods, i.e., compare to the millisecond
     */
    public NdDateFilterExpressionEvaluator(final boolean strict) {
        this.strict = strict;
    }

    /**
     * Default constructor that will configure the evaluator for
     * date comparison by day.
     */
    public NdDateFilterExpressionEvaluator() {
        this(false);
    }

    /**
     * Utility method to check to see if two <code>Date</code>
     * objects refer to the same day.
     *
     * @param found     date found in the schema (the actual)
     * @param expected  date specified to the filter (the expected)
     * @return          <code>true</code> if both <code>Date</code>
     *                  objects refer to the same date; else,
     *                  <code>false</code>
     */
    private boolean isSameDay(Date found, Date expected) {
        // Calendar.getInstance(Locale) uses the default time zone, so day boundaries fall at
        // midnight in that zone. Day of year plus year identifies a day: 31 Dec 2003 is day 365 of
        // 2003 and 1 Jan 2004 is day 1 of 2004, so they differ.
        Calendar one = Calendar.getInstance(NdProviderContext.getPersistentLocale());
        Calendar other = Calendar.getInstance(NdProviderContext.getPersistentLocale());
        one.setTime(found);
        other.setTime(expected);
        return one.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
            && one.get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }

    /**
     * Utility method to check to see if two <code>Date</code>
     * objects are considered to refer to the same date.
     *
     * @param found     date found in the schema (the actual)
     * @param expected  date specified to the filter (the expected)
     * @return          <code>true</code> if both <code>Date</code>
     *                  objects refer to the same date; else,
     *                  <code>false</code>
     */
    private boolean isEquivalent(Date found, Date expected) {
        // Strict mode compares millisecond values through Date.equals.
        return (strict) ?
                    found.equals(expected) :
                    isSameDay(found, expected);
    }
    
    /**
     * Utility method to convert an object to a <code>Date</code>
     * @param obj   object containing a date
     * @param name  object name to use in exception, if appropriate
     * @return      parsed date object
     * @throws <code>NdRomException</code> if the object cannot be
     *           successfully parsed to a date
     */
    private Date parseDateValue(Object obj, final String name) 
        throws NdRomException {
    
        Date value = null;

        // A Date is used as is and a String is parsed. A parse failure is rethrown with the
        // operand name and the original exception as cause. Null and every other type throw, so
        // the result is never null.
        if (obj != null) {
            if (obj instanceof Date) {
                value = (Date) obj;
            } else if (obj instanceof String) {
                try {
                    value = convertStringToJavaDate(
                                createDateConversionCalendar(), (String) obj);
                } catch (NdRomException ex) {
                    throw new NdRomException(
                        NdStrings.formatTwo(
                            "DateFilterExpressionConfiguredWithNonDateArgument", name, obj), ex);
                }   
            } else {
                throw new NdRomException(
                    NdStrings.formatTwo(
                        "DateFilterExpressionConfiguredWithNonDateArgument", name, obj));        
            }
        } else {
            throw new NdRomException(
                NdStrings.formatOne(
                    "DateFilterExpressionConfiguredWithNullArgument", name));
        }
        
        return value;
    }

    /**
     * @return the set of valid operators applicable for date
     *         expression operands
     */
    protected int[] getValidOperators() {
        return VALID_OPERATORS;
    }

    /**
     * Indicates whether an operator denotes an equals operation.
     *
     * @param operator  integer representation of the ND function
     * @return  <code>true</code> if the operator is defined as an
     *          equals operation
     */
    protected boolean isEqualsOperator(int operator) {
        return operator == 301;
    }

    /**
     * Evaluate the operands based on the operator.
     * 
     * @param   actualValue     actual operand found
     * @param   expectedValue   expected operand
     * @param   operator        application function
     * @return  <code>true</code> if the operand validation is
     *          satisfied
     * @throws <code>NdRomException</code> if an operand cannot be
     *          converted to a date
     */
    protected boolean evaluateScalar(final Object actualValue, 
                                     final Object expectedValue, 
                                     final int operator)
        throws NdRomException {

        boolean result = false;
        Date actualDate;
        Date expectedDate;

        // Both operands are parsed before the operator is looked at. An operator outside the
        // switch leaves the result false.
        actualDate = parseDateValue(actualValue, NdStrings.getString("ActualValue"));
        expectedDate = parseDateValue(expectedValue, NdStrings.getString("ConfiguredValue"));

        switch (operator) {

            case 301:
                result = isEquivalent(actualDate, expectedDate);
                break;
                
            case 311:
                result = !(isEquivalent(actualDate, expectedDate));
                break;
                
            // In non-strict mode, same-day equality takes precedence over ordering. For example,
            // 09:00 and 17:00 on one day are neither less nor greater, yet both less-or-equal and
            // greater-or-equal hold. In strict mode these cases reduce to plain before and after.
            case 322:
                result = (!isEquivalent(actualDate, expectedDate)
                          && actualDate.before(expectedDate));
                break;
                
            case 342:                
                result = (!isEquivalent(actualDate, expectedDate)
                          && actualDate.after(expectedDate));
                break;
                
            case 362:
                result = (actualDate.before(expectedDate)
                          || isEquivalent(actualDate, expectedDate));
                break;
                
            case 382:
                result = (actualDate.after(expectedDate)
                          || isEquivalent(actualDate, expectedDate));
                break;
        }

        return result;
    }

    /**
     * Utility method to set up a non-lenient 'work' calendar
     * instance to facilitate conversion of dates from strings
     * to Java dates and vice versa
     * @return a 'work' calendar instance
     */
    public static NdCalendar createDateConversionCalendar() {
        // A new calendar is built on every call, so callers never share calendar state.
        NdCalendar calendar = new NdCalendar(
            NdCalendar.safeTimeZoneGetDefault(),
            NdProviderContext.getPersistentLocale(),
            1
        );
        
        calendar.setDefaultDateFormat(INTERNAL_DATE_FORMAT);
        calendar.setLenient(false);
        
        return calendar;
    }

    /**
     * Convert a String representation of a date to a java.util.Date.
     * The internal date format is tried first, then the default
     * <code>DateFormat</code>.
     *
     * @param cal a formatter instance seeded with the locale
     *              and the appropriate timezone
     * @param s the date String representation to be converted to a
     *               java.util.Date.
     * @return java.util.Date instance, or null if String parameter is
     *         null
     */
    public static Date convertStringToJavaDate(NdCalendar cal, String s)
            throws NdRomException {

        Date d = null;
        if (s != null) {
            // Surrounding whitespace is trimmed before either format is tried. A null string
            // returns null rather than throwing.
            s = s.trim();
            try {
                d = cal.date(s, INTERNAL_DATE_FORMAT).getJavaDate();
            } catch (ParseException e) {
                try {
                    // The fallback DateFormat.getInstance() uses the short date-and-time style of
                    // the JVM default locale, not the persistent locale used above. A date-only
                    // string therefore usually fails here.
                    d = DateFormat.getInstance().parse(s);
                } catch (ParseException ex) {
                    // InvalidDateString is raised only when both formats fail, with the second
                    // failure as cause.
                    throw new NdRomException(NdStrings.getString("InvalidDateString"), ex);
                }
            }
        }

        return d;
    }

    /**
     * Convert a java.util.Date to a String representation of a date.
     *
     * @param cal formatter instance seeded with appropriate timezone and
     *            locale for date formatting procedure
     * @param d the java.util.Date to be converted to a date String.
     * @return String instance
     */
    public static String convertJavaDateToString(NdCalendar cal, Date d) {
        return new NdDate(cal, d).toString();
    }

    /**
     * @return <code>true</code> if this comparison method compares
     *      dates to the millisecond to determine equality
     */
    public boolean isStrict() {
        return this.strict;
    }
}
