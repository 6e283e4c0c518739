/*
 * Parses duration text made of count and unit-name pairs, optionally joined by the words "and" or
 * "plus", into NdDuration values and converts them to stored SRL form, display text and Java
 * objects. Every conversion, comparison and match goes through parseDuration, which sums one-unit
 * durations from a static table built once at class load against one shared calendar. Lower and
 * upper bounds come from getLowerBound and getUpperBound and are reparsed on each use. They drive
 * validation, single default values and sequences of unique defaults, while validateAllArguments
 * checks the bound arguments at design time.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdObjectValueMatcher;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdDurationProvider extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdObjectValueMatcher, NdProviderArgInfo
{
   /**
    * Shared by every instance and used to build every duration here; it must exist before the unit
    * table block below, which Java ensures because static initializers run in textual order.
    */
   private static NdCalendar calendar = new NdCalendar(NdCalendar.safeTimeZoneGetDefault(), NdProviderContext.getPersistentLocale(), 1);
   /**
    * Maps each unit name to a one-unit NdDuration; ten unit codes with two names each give at most
    * twenty keys, so a capacity of 21 at load factor 1.0 holds them all without rehashing.
    */
   private static Hashtable unitDurations = new Hashtable(21, 1.0f);

   static
   {
      NdDuration dur;

      // Each unit code is registered under both names getUnitName gives for it, with the flag true
      // and with false, both pointing at the same duration object, so input may use either name;
      // keys must match exactly, case included.
      dur = new NdDuration(calendar, 1, 1);
      unitDurations.put(calendar.getUnitName(1, true), dur);
      unitDurations.put(calendar.getUnitName(1, false), dur);

      dur = new NdDuration(calendar, 2, 1);
      unitDurations.put(calendar.getUnitName(2, true), dur);
      unitDurations.put(calendar.getUnitName(2, false), dur);

      dur = new NdDuration(calendar, 3, 1);
      unitDurations.put(calendar.getUnitName(3, true), dur);
      unitDurations.put(calendar.getUnitName(3, false), dur);

      dur = new NdDuration(calendar, 5, 1);
      unitDurations.put(calendar.getUnitName(5, true), dur);
      unitDurations.put(calendar.getUnitName(5, false), dur);

      dur = new NdDuration(calendar, 10, 1);
      unitDurations.put(calendar.getUnitName(10, true), dur);
      unitDurations.put(calendar.getUnitName(10, false), dur);

      dur = new NdDuration(calendar, 12, 1);
      unitDurations.put(calendar.getUnitName(12, true), dur);
      unitDurations.put(calendar.getUnitName(12, false), dur);

      dur = new NdDuration(calendar, 13, 1);
      unitDurations.put(calendar.getUnitName(13, true), dur);
      unitDurations.put(calendar.getUnitName(13, false), dur);

      dur = new NdDuration(calendar, 14, 1);
      unitDurations.put(calendar.getUnitName(14, true), dur);
      unitDurations.put(calendar.getUnitName(14, false), dur);

      dur = new NdDuration(calendar, 15, 1);
      unitDurations.put(calendar.getUnitName(15, true), dur);
      unitDurations.put(calendar.getUnitName(15, false), dur);

      dur = new NdDuration(calendar, 16, 1);
      unitDurations.put(calendar.getUnitName(16, true), dur);
      unitDurations.put(calendar.getUnitName(16, false), dur);
   }

   private static Hashtable argDescriptors;

   static
   {
      // Filled once at class load by addArgDescriptors and read only through getDescriptor.
      argDescriptors = new Hashtable(11, 1.0f);
      addArgDescriptors(argDescriptors);
   }

   public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException
   {
      // An unknown argument name raises NdUnsupportedProviderArgException naming both the argument
      // and this class rather than returning null.
      NdProviderArgDescriptor result = (NdProviderArgDescriptor)argDescriptors.get(name);
      if (result == null)
         throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
      return result;
   }

   public String getProviderType(NdProviderContext context)
   {
      return "Duration provider";
   }

   private NdDuration parseConstraint(String argName, String argValue) throws NdTemplateException
   {
      // Bound text is trimmed first; unparsable text already fails inside parseDuration with an
      // InvalidDurationValue message.
      NdDuration result = parseDuration(argValue.trim());
      if (result == null)
         throw new NdTemplateException(NdStrings.formatTwo("InvalidDurationConstraint", argName, argValue));
      return result;
   }

   /**
    * Both bounds are optional and inclusive: a value equal to either bound passes, and only
    * falling below the lower or above the upper fails. An unparsable bound throws instead of
    * counting as out of range.
    */
   private boolean isWithinBounds(NdDuration value, NdProviderContext context) throws NdTemplateException
   {
      NdDuration lower;
      String lowerBound = getLowerBound(context);
      if (lowerBound != null)
         lower = parseConstraint("lower-bound", lowerBound);
      else
         lower = null;

      NdDuration upper;
      String upperBound = getUpperBound(context);
      if (upperBound != null)
         upper = parseConstraint("upper-bound", upperBound);
      else
         upper = null;

      if (lower != null && (value.compareTo(lower) < 0))
         return false;
      else if (upper != null && (value.compareTo(upper) > 0))
         return false;
      return true;
   }

   private NdDuration parseDuration(String value) throws NdTemplateException
   {
      // Splits on whitespace, so extra or surrounding blanks are ignored; a null value throws
      // NullPointerException here, outside the try block.
      StringTokenizer tokens = new StringTokenizer(value);
      // The total starts at zero of unit code 13, so empty text or text holding only connectors
      // parses to a zero duration instead of failing.
      NdDuration duration = new NdDuration(calendar, 13, 0);
      try
      {
         while (tokens.hasMoreTokens())
         {
            String token = tokens.nextToken();
            // Connectors may appear anywhere and any number of times; every other token must be a
            // count followed by a unit name. Example: with unit names A and B in the table, "2 A
            // and 3 B" gives twice the A duration plus three times the B duration.
            if (!token.equals("and") && !token.equals("plus"))
            {
               // Long.parseLong accepts a leading minus sign, so negative counts are accepted
               // here.
               long count = Long.parseLong(token);
               String unit = tokens.nextToken();
               NdDuration current = (NdDuration)unitDurations.get(unit);
               duration = duration.add(current.multiply(count));
            }
         }
      }
      catch (Exception e)
      {
         // A non-numeric count, a count with no unit after it, or a unit name absent from the
         // table (its null lookup fails in multiply) all end here as one InvalidDurationValue
         // exception carrying the whole text.
         throw new NdTemplateException(NdStrings.formatOne("InvalidDurationValue", value));
      }
      return duration;
   }

   public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException
   {
      // Validation runs before parsing, so blank and out-of-range text both reach
      // valueFailsRangeConstraint; with the context's validate flag off, any non-blank text passes
      // and parse errors come from parseDuration below.
      boolean valid = validateInstantiationValue(context, value);
      if (!valid)
         valueFailsRangeConstraint("Duration", value);
      NdDuration duration = parseDuration(value);
      // Stored content uses the SRL rendering, whereas display and Java-object text use toString
      // with a space separator.
      return duration.toSRL();
   }

   public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException
   {
      // Blank input maps to an empty string without parsing; other text is normalized by parsing
      // and rendering again.
      value = value.trim();
      if (value.length() != 0)
      {
         NdDuration duration = parseDuration(value);
         return duration.toString(" ");
      }
      else
         return "";
   }

   public String convertFromDisplayValue(NdProviderContext context, Object value) throws NdTemplateException
   {
      // The value must be a String; parse failures are rethrown as NdValueConversionException with
      // the same message.
      if (((String)value).trim().length() != 0)
      {
         try
         {
            NdDuration duration = parseDuration((String)value);
            return duration.toString(" ");
         }
         catch (NdTemplateException e)
         {
            throw new NdValueConversionException(e.getMessage());
         }
      }
      else
         return "";
   }

   public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException
   {
      // There is no blank check here, so empty text yields a zero duration.
      NdDuration duration = parseDuration(value);
      return duration;
   }

   public String convertFromJavaObject(NdProviderContext context, Object value) throws NdTemplateException
   {
      try
      {
         // A null or non-NdDuration value fails here with NullPointerException or
         // ClassCastException and is reported as InvalidDurationValue, with a null shown as the
         // localized "Null" text.
         NdDuration db = (NdDuration)value;
         return db.toString(" ");
      }
      catch (Exception e)
      {
         throw new NdTemplateException(NdStrings.formatOne("InvalidDurationValue", (value != null) ? value : NdStrings.getString("Null")));
      }
   }

   public Class getValueClass(NdProviderContext context)
   {
      return NdDuration.class;
   }

   public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException
   {
      // Checked before the validate flag, so null or blank text is rejected even when validation
      // is switched off.
      if (value == null || value.trim().length() == 0)
         return false;

      if (!context.getValidate())
         return true;

      NdDuration duration;
      try
      {
         // A parse failure means invalid rather than an exception, though an unparsable bound
         // inside isWithinBounds still throws.
         duration = parseDuration(value);
      }
      catch (NdTemplateException e)
      {
         return false;
      }

      return isWithinBounds(duration, context);
   }

   public int compareValues(String string1, String string2, NdProviderContext context) throws NdTemplateException
   {
      // Both strings must parse; the order is that of NdDuration.compareTo.
      NdDuration d1 = parseDuration(string1);
      NdDuration d2 = parseDuration(string2);
      return d1.compareTo(d2);
   }

   public boolean valuesMatch(NdProviderContext context, Object objectVal, String stringVal)
   {
      try
      {
         // Only parse errors become false; objectVal is compared with equals against the freshly
         // parsed duration and is not checked for null.
         NdDuration d = parseDuration(stringVal);
         return objectVal.equals(d);
      }
      catch (NdTemplateException e)
      {
         return false;
      }
   }

   public Object getObjectValue(NdProviderContext context, String stringValue) throws NdTemplateException
   {
      return parseDuration(stringValue);
   }

   public String provideDefaultValue(NdProviderContext context) throws NdTemplateException
   {
      NdDuration result;

      // The lower bound wins over the upper; with neither, the default is one unit of code 13,
      // returned in display form.
      String lower = getLowerBound(context);
      if (lower != null)
         result = parseConstraint("lower-bound", lower);
      else
      {
         String upper = getUpperBound(context);
         if (upper != null)
            result = parseConstraint("upper-bound", upper);
         else
            result = new NdDuration(calendar, 13, 1);
      }
      return result.toString(" ");
   }

   public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException
   {
      // Builds up to count display strings stepping by one unit. With both bounds it counts up
      // from lower and stops past upper; with only an upper bound it counts down from it;
      // otherwise it counts up from lower or from one unit. Example: lower L and upper L plus 2
      // units with count 5 gives L, L+1, L+2, so the result can be shorter than count, and count 0
      // gives an empty array.
      Vector defaults = new Vector();
      boolean increment = true;
      NdDuration start = null;
      NdDuration end = null;
      NdDuration next = null;

      String lowerBound = getLowerBound(context);
      String upperBound = getUpperBound(context);

      if (lowerBound != null && upperBound != null)
      {
         start = parseConstraint("lower-bound", lowerBound);
         end = parseConstraint("upper-bound", upperBound);
         // A non-null next is what turns on the stop checks inside the loop; it stays null in
         // every other branch, so one-sided and unbounded sequences always produce count entries.
         next = new NdDuration(calendar, 13, count).add(start);
         increment = true;
         if (next.compareTo(end) > 0)
            next = end;
      }
      else if (upperBound != null)
      {
         start = parseConstraint("upper-bound", upperBound);
         increment = false;
      }
      else if (lowerBound != null)
      {
         start = parseConstraint("lower-bound", lowerBound);
         increment = true;
      }
      else
      {
         start = new NdDuration(calendar, 13, 1);
         increment = true;
      }

      // The step is one unit of code 13 whatever units the bounds were written in.
      NdDuration unit = new NdDuration(calendar, 13, 1);
      for (int i = 0; i < count; i++)
      {
         if (next != null)
         {
            // start is checked before it is added, so upper itself is included when reached
            // exactly.
            if (increment && (start.compareTo(end) > 0))
               break;
            if (!increment && (next.compareTo(end) < 0))
               break;
         }
         defaults.addElement(start.toString(" "));
         start = (increment ? start.add(unit) : start.subtract(unit));
      }
      // Sized to the entries actually added, not to count.
      String[] result = new String[defaults.size()];
      defaults.copyInto(result);
      return result;
   }

   //**********************************************************************
   //  Implementation of the NdArgumentValidator interface
   //**********************************************************************

   public void validateArgument(String name, String value) throws NdArgumentValidationException
   {
      // Only the two bound arguments are checked; other names pass uninspected. A parse failure is
      // swallowed so duration stays null and the DurationProviderArgIsInvalid error is raised
      // instead.
      if (name.equals("lower-bound") || name.equals("upper-bound"))
      {
         NdDuration duration = null;
         try
         {
            duration = parseDuration(value.trim());
         }
         catch (NdTemplateException e)
         {
         }

         if (duration == null)
         {
            String msg = NdStrings.formatTwo("DurationProviderArgIsInvalid", name, value);
            throw new NdArgumentValidationException(name, value, msg);
         }
      }
   }

   public void validateAllArguments(String[] names, String[] values) throws NdArgumentValidationException
   {
      int lowerIndex = -1;
      int upperIndex = -1;
      NdDuration lower = null;
      NdDuration upper = null;

      // Each pair is validated first, so an unparsable bound throws before any comparison; names
      // and values are read by the same index.
      for (int i = 0; i < names.length; i++)
      {
         validateArgument(names[i], values[i]);
         if (names[i].equals("lower-bound"))
         {
            // If a bound name repeats, the last occurrence wins for both index and parsed value.
            lowerIndex = i;
            try
            {
               lower = parseDuration(values[i].trim());
            }
            catch (NdTemplateException e)
            {
            }
         }
         else if (names[i].equals("upper-bound"))
         {
            upperIndex = i;
            try
            {
               upper = parseDuration(values[i].trim());
            }
            catch (NdTemplateException e)
            {
            }
         }
      }

      // Both parses succeeded here because validateArgument would have thrown otherwise; equal
      // bounds are allowed, and only lower above upper is reported, naming both arguments.
      if (lowerIndex != -1 && upperIndex != -1 && lower.compareTo(upper) > 0)
      {
         String[] invalidArgs = new String[] {names[lowerIndex], names[upperIndex]};
         String[] argVals = new String[] {values[lowerIndex], values[upperIndex]};
         String msg = NdStrings.getString("DurationProviderInvalidLowerLimit");
         throw new NdArgumentValidationException(invalidArgs, argVals, msg);
      }
   }

   //**********************************************************************
   //  Implementation of the NdDesignProvider interface
   //**********************************************************************

   public String getDisplayName(NdProviderContext context) throws NdTemplateException
   {
      return NdStrings.getString("DurationProviderDisplayName");
   }

   public String getDescription(NdProviderContext context) throws NdTemplateException
   {
      return NdStrings.getString("DurationProviderDescription");
   }

   public String getDisplayKey(NdProviderContext context) throws NdTemplateException
   {
      return "DurationProvider";
   }

   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
   {
      // Only the first two range argument descriptors are offered.
      NdDesignProviderArg[] all = getRangeArgumentDescriptors(10);
      return new NdDesignProviderArg[] {all[0], all[1]};
   }
}
