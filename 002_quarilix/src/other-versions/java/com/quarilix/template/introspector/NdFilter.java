/*
 * Provides per-column filters that decide whether a table cell's value passes a user-chosen
 * operator and text value. NdTableNode calls forType with a parameter's value class to get a
 * subclass suited to that type, and the UI then sets the operator, value and active flag. Each
 * subclass lists its operator strings in getOperators, and matches compares the cell's Java object
 * with the filter value after both are converted into the same kind of object. An inactive filter,
 * or an operator the subclass does not recognise, lets every value through.
 */
package com.quarilix.template.introspector;

import com.quarilix.objects.java.NdCalendarValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.NdComparable;

public abstract class NdFilter {
  /**
   * Compared by equals against the subclass's operator constants, so it must be one of the strings
   * returned by getOperators.
   */
  protected String operator;
  protected String value;
  protected boolean isActive;

  // lazily loaded classes used to pick a filter for a value type
  static Class numberClass, booleanClass, durationClass, calendarValueClass, comparableClass;

  public abstract String[] getOperators();

  public void setOperator(String op)
  {
    operator = op;
  }

  public void setValue(String v)
  {
    value = v;
  }

  public void setActive(boolean activeFlag)
  {
    isActive = activeFlag;
  }

  abstract boolean matches(NdValuedInstance inst) throws NdTemplateException;

  /**
   * Turns the raw filter text into a Java object by the instance's own conversion chain: string to
   * display value, display value back through the valued template, then to a Java object. The
   * result is therefore what matches casts to the same type as the cell's object.
   */
  protected Object getFilterValue(NdValuedInstance inst) throws NdTemplateException
  {
    return inst.convertStringToJavaObject(((NdValuedTemplate)inst.getTemplate()).convertFromDisplayValue(inst, inst.convertStringToDisplayValue(value)));
  }

  /*package*/ static NdFilter forType(Class type)
  {
    // Test order decides the result for types that satisfy more than one check: Number, then
    // Boolean, then the duration type (sent to ComparableFilter), then calendar values, then any
    // NdComparable, with StringFilter as the fallback. Each class is loaded on first use and
    // cached in its static field.
    if ((numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))).isAssignableFrom(type))
      return new NumberFilter();
    else if ((booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean"))).isAssignableFrom(type))
      return new BooleanFilter();
    else if ((durationClass != null ? durationClass : (durationClass = loadClass("com.quarilix.objects.java.NdDuration"))).isAssignableFrom(type))
      return new ComparableFilter();
    else if ((calendarValueClass != null ? calendarValueClass : (calendarValueClass = loadClass("com.quarilix.objects.java.NdCalendarValue"))).isAssignableFrom(type))
      return new CalendarFilter();
    else if ((comparableClass != null ? comparableClass : (comparableClass = loadClass("com.quarilix.util.NdComparable"))).isAssignableFrom(type))
      return new ComparableFilter();
    else
      return new StringFilter();
  }

  /**
   * Matches on the text of both values, using case-sensitive substring, prefix or suffix tests.
   */
  private static class StringFilter extends NdFilter {
    /**
     * Operator labels come from the localized string table, so operator comparisons rely on
     * setOperator receiving exactly these localized strings.
     */
    private static final String containsOperator = NdStrings.get("Contains");
    private static final String startsWithOperator = NdStrings.get("StartsWith");
    private static final String endsWithOperator = NdStrings.get("EndsWith");

    public String[] getOperators()
    {
      return new String[] { containsOperator, startsWithOperator, endsWithOperator };
    }

    boolean matches(NdValuedInstance inst) throws NdTemplateException
    {
      if (!isActive)
        return true;
      // Compares the toString forms, so a non-string cell is matched against its printed text.
      String instanceValue = inst.getJavaObject().toString();
      String filterValue = getFilterValue(inst).toString();
      if (containsOperator.equals(operator))
        return instanceValue.indexOf(filterValue) != -1;
      else if (startsWithOperator.equals(operator))
        return instanceValue.startsWith(filterValue);
      else if (endsWithOperator.equals(operator))
        return instanceValue.endsWith(filterValue);
      // A null or unknown operator accepts the value.
      return true;
    }
  }

  /**
   * Compares both values as doubles, so an Integer 3 and a Long 3 count as equal, while very large
   * longs may lose precision.
   */
  private static class NumberFilter extends NdFilter {
    private static final String equalsOperator = "=";
    private static final String notEqualsOperator = "!=";
    private static final String greaterOperator = ">";
    private static final String lessOperator = "<";
    private static final String greaterEqualOperator = ">=";
    private static final String lessEqualOperator = "<=";

    public String[] getOperators()
    {
      return new String[] { equalsOperator, notEqualsOperator, greaterOperator, lessOperator, greaterEqualOperator, lessEqualOperator };
    }

    boolean matches(NdValuedInstance inst) throws NdTemplateException
    {
      if (!isActive)
        return true;
      double instanceValue = ((Number) inst.getJavaObject()).doubleValue();
      double filterValue = ((Number) getFilterValue(inst)).doubleValue();
      if (equalsOperator.equals(operator))
        return instanceValue == filterValue;
      else if (notEqualsOperator.equals(operator))
        return instanceValue != filterValue;
      else if (greaterOperator.equals(operator))
        return instanceValue > filterValue;
      else if (lessOperator.equals(operator))
        return instanceValue < filterValue;
      else if (greaterEqualOperator.equals(operator))
        return instanceValue >= filterValue;
      else if (lessEqualOperator.equals(operator))
        return instanceValue <= filterValue;
      // A null or unknown operator accepts the value.
      return true;
    }
  }

  /**
   * Tests the cell's Boolean directly; the filter value text is never read.
   */
  private static class BooleanFilter extends NdFilter {
    private static final String isTrueOperator = NdStrings.get("IsTrue");
    private static final String isFalseOperator = NdStrings.get("IsFalse");

    public String[] getOperators()
    {
      return new String[] { isTrueOperator, isFalseOperator };
    }

    boolean matches(NdValuedInstance inst)
    {
      if (!isActive)
        return true;
      Boolean instanceValue = (Boolean) inst.getJavaObject();
      if (isTrueOperator.equals(operator))
        return instanceValue;
      else if (isFalseOperator.equals(operator))
        return !instanceValue;
      return true;
    }
  }

  /**
   * Orders calendar values with compareTo, where "after" means compareTo > 0 and "not before"
   * means >= 0.
   */
  private static class CalendarFilter extends NdFilter {
    private static final String isOperator = NdStrings.get("Is");
    private static final String isNotOperator = NdStrings.get("IsNot");
    private static final String isAfterOperator = NdStrings.get("IsAfter");
    private static final String isBeforeOperator = NdStrings.get("IsBefore");
    private static final String isNotBeforeOperator = NdStrings.get("IsNotBefore");
    private static final String isNotAfterOperator = NdStrings.get("IsNotAfter");

    public String[] getOperators()
    {
      return new String[] { isOperator, isNotOperator, isAfterOperator, isBeforeOperator, isNotBeforeOperator, isNotAfterOperator };
    }

    boolean matches(NdValuedInstance inst) throws NdTemplateException
    {
      if (!isActive)
        return true;
      NdCalendarValue instanceValue = (NdCalendarValue) inst.getJavaObject();
      NdCalendarValue filterValue = (NdCalendarValue) getFilterValue(inst);
      if (isOperator.equals(operator))
        return instanceValue.compareTo(filterValue) == 0;
      else if (isNotOperator.equals(operator))
        return instanceValue.compareTo(filterValue) != 0;
      else if (isAfterOperator.equals(operator))
        return instanceValue.compareTo(filterValue) > 0;
      else if (isBeforeOperator.equals(operator))
        return instanceValue.compareTo(filterValue) < 0;
      else if (isNotBeforeOperator.equals(operator))
        return instanceValue.compareTo(filterValue) >= 0;
      else if (isNotAfterOperator.equals(operator))
        return instanceValue.compareTo(filterValue) <= 0;
      // A null or unknown operator accepts the value.
      return true;
    }
  }

  /**
   * Used both for the duration type and for any NdComparable; the symbolic operators map directly
   * onto the sign of compareTo.
   */
  private static class ComparableFilter extends NdFilter {
    private static final String equalsOperator = "=";
    private static final String notEqualsOperator = "!=";
    private static final String greaterOperator = ">";
    private static final String lessOperator = "<";
    private static final String greaterEqualOperator = ">=";
    private static final String lessEqualOperator = "<=";

    public String[] getOperators()
    {
      return new String[] { equalsOperator, notEqualsOperator, greaterOperator, lessOperator, greaterEqualOperator, lessEqualOperator };
    }

    boolean matches(NdValuedInstance inst) throws NdTemplateException
    {
      if (!isActive)
        return true;
      NdComparable instanceValue = (NdComparable) inst.getJavaObject();
      NdComparable filterValue = (NdComparable) getFilterValue(inst);
      if (equalsOperator.equals(operator))
        return instanceValue.compareTo(filterValue) == 0;
      else if (notEqualsOperator.equals(operator))
        return instanceValue.compareTo(filterValue) != 0;
      else if (greaterOperator.equals(operator))
        return instanceValue.compareTo(filterValue) > 0;
      else if (lessOperator.equals(operator))
        return instanceValue.compareTo(filterValue) < 0;
      else if (greaterEqualOperator.equals(operator))
        return instanceValue.compareTo(filterValue) >= 0;
      else if (lessEqualOperator.equals(operator))
        return instanceValue.compareTo(filterValue) <= 0;
      // A null or unknown operator accepts the value.
      return true;
    }
  }

  /**
   * Resolves a class by name for forType and turns a missing class into an unchecked
   * NoClassDefFoundError, so callers need no try block.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
