/*
 * Abstract base for value providers constrained by an optional lower and upper bound. setArgs
 * stores each bound as raw text plus a not-available flag, and the getters report a flagged bound
 * through missingDynamicArgument before returning the text. Subclasses register both argument
 * descriptors through addArgDescriptors, build design descriptors with
 * getRangeArgumentDescriptors, and report violations with valueFailsRangeConstraint. This class
 * never parses or compares the bounds; they stay strings throughout.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

public abstract class NdRangeProvider extends NdDefaultTemplateValueProvider
    implements NdTemplateDefItemTypes
{
  /**
   * Name of the lower-bound range argument, i.e. "lower-bound".
   * Defines lower boundary of the invented value range.
   */
  public static final String ARG_LOWER_BOUND = "lower-bound";
  /**
   * Name of the upper-bound range argument, i.e. "upper-bound".
   * Defines upper boundary of the invented value range.
   */
  public static final String ARG_UPPER_BOUND = "upper-bound";

  // Group name for the argument group marking range arguments.
  public static final String GROUP_RANGE = NdStrings.getText("Range");

  /**
   * Raw argument text; null when the argument was absent or empty.
   */
  private String lowerBound;
  private String upperBound;
  /**
   * Copied from isNotAvailable of the matching argument and checked only when the bound is read,
   * so the error is deferred to the getters.
   */
  private boolean lowerBoundNotAvailable;
  private boolean upperBoundNotAvailable;

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#reset(com.quarilix.template.engine.NdProviderContext)
   */
  public void reset(NdProviderContext context)
    throws NdTemplateException
  {
    lowerBound = null;
    upperBound = null;
    lowerBoundNotAvailable = false;
    upperBoundNotAvailable = false;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#setArgs(com.quarilix.template.engine.NdProviderContext, com.quarilix.template.engine.NdProviderStaticArg[])
   */
  public void setArgs(
    NdProviderContext context, NdProviderStaticArg[] args)
    throws NdTemplateException
  {
    for (int i = 0; i < args.length; i++) {
      String argName = args[i].getName();
      String argValue = args[i].getValue();

      if (argName.equals(ARG_LOWER_BOUND)) {
        lowerBoundNotAvailable = args[i].isNotAvailable();
        // A null or empty value leaves the previous bound in place, so an earlier bound survives
        // unless reset has cleared it first; the flag, by contrast, is always overwritten.
        if (argValue != null && argValue.length() != 0)
          lowerBound = argValue;
      }
      else if (argName.equals(ARG_UPPER_BOUND)) {
        upperBoundNotAvailable = args[i].isNotAvailable();
        if (argValue != null && argValue.length() != 0)
          upperBound = argValue;
      }
    }
  }

  /**
   * Takes the subclass's own descriptor table, so the two bound arguments join whatever that
   * subclass registers, both as single-valued.
   */
  protected static void addArgDescriptors(Hashtable argDescriptors)
  {
    argDescriptors.put(ARG_LOWER_BOUND, new NdProviderArgDescriptor(
      NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_UPPER_BOUND, new NdProviderArgDescriptor(
      NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  protected String getUpperBound(NdProviderContext context)
    throws NdTemplateException
  {
    // If missingDynamicArgument returns normally, the stored value is still returned.
    if (upperBoundNotAvailable)
      missingDynamicArgument(ARG_UPPER_BOUND, context);
    return upperBound;
  }

  protected String getLowerBound(NdProviderContext context)
    throws NdTemplateException
  {
    if (lowerBoundNotAvailable)
      missingDynamicArgument(ARG_LOWER_BOUND, context);
    return lowerBound;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#provideDefaultValue(com.quarilix.template.engine.NdProviderContext)
   */
  public String provideDefaultValue(NdProviderContext context)
    throws NdTemplateException
  {
    // Lower bound wins: bounds 5 and 10 give 5, only an upper bound of 10 gives 10, and no bounds
    // give null. The lower bound is read first, so its missing-argument error can arise even when
    // an upper bound is set.
    String defaultValue = getLowerBound(context);
    if (defaultValue == null)
      defaultValue = getUpperBound(context);
    return defaultValue;
  }

  protected void valueFailsRangeConstraint(String displayName, String value)
    throws NdTemplateException
  {
    String template = buildConstraintMessage(displayName, value);
    throw new NdTemplateException(template);
  }

  protected void valueFailsRangeConstraint(String displayName,
    String value, Exception e)
    throws NdTemplateException
  {
    String template = buildConstraintMessage(displayName, value);
    // Same message as the other overload, with the cause chained.
    throw new NdTemplateException(e, template);
  }

  private String buildConstraintMessage(String displayName, String value)
  {
    // Example: display name Count, value 42, bounds 1 and 10 give the formatted text followed by
    // ": lower-bound = 1 upper-bound = 10 ". The fields are read directly, so not-available flags
    // are ignored here and an absent bound is omitted.
    String template = NdStrings.formatWithTwo(
        "ValueFailsConstraint", displayName, value) + ": ";
    if (lowerBound != null)
      template += "lower-bound = " + lowerBound + " ";
    if (upperBound != null)
      template += "upper-bound = " + upperBound + " ";

    return template;
  }

  public NdDesignProviderArg[] getRangeArgumentDescriptors(int argType)
    throws NdTemplateException
  {
    // These locals shadow the bound fields; they are design descriptors, not values, and both
    // receive the same argType and the same localized group name.
    NdDesignProviderTypedArg lowerBound = new NdDesignProviderTypedArg(ARG_LOWER_BOUND);
    lowerBound.setDisplayName(NdStrings.getText("LowerBoundDisplayName"));
    lowerBound.setDescription(NdStrings.getText("LowerBoundDescription"));
    lowerBound.setGroup(GROUP_RANGE);
    lowerBound.setType(argType);
    NdDesignProviderTypedArg upperBound = new NdDesignProviderTypedArg(ARG_UPPER_BOUND);
    upperBound.setDisplayName(NdStrings.getText("UpperBoundDisplayName"));
    upperBound.setDescription(NdStrings.getText("UpperBoundDescription"));
    upperBound.setGroup(GROUP_RANGE);
    upperBound.setType(argType);

    return new NdDesignProviderArg[] { lowerBound, upperBound };
  }
}
