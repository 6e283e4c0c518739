/*
 * Converts time-of-day values between display text in the user's locale, a stored content form,
 * and NdTime objects. The stored form is "HH:mm:ss z" in GMT under the persistent locale. Every
 * parse first puts today's date in front of the time text, so each parsing pattern begins with
 * "M/d/yyyy ". Values are checked against optional lower and upper bounds, and a range may run
 * past midnight. Per-thread locale formats are built lazily and rebuilt when the display locale
 * changes. reset must run before setArgs, because setArgs only overrides the values whose
 * arguments are present.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTime;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

	public class NdLocalizedTimeProvider extends NdRangeProvider
	implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdProviderArgInfo {
		/**
		 * Name of the argument that picks the display style. setArgs matches the four style names
		 * below ignoring case, while validateArgument requires the exact lowercase names.
		 */
		private static final String OUTPUT_FORMAT_ARG = "output-format";
		private static final String SHORT_FORMAT_NAME = "short";
		private static final String MEDIUM_FORMAT_NAME = "medium";
		private static final String LONG_FORMAT_NAME = "long";
		private static final String FULL_FORMAT_NAME = "full";
		/**
		 * Shared calendar used for 24-hour and one-second arithmetic, and by parseWithCurrentDate
		 * to read today's month, day and year.
		 */
		private static CalendarHolder calendarHolder = new CalendarHolder(false);
		/**
		 * Used only by convertToJavaObject, which turns content text into an NdTime through its
		 * time method.
		 */
		private static NdCalendarHolder timeParser = new NdCalendarHolder(false);
		/**
		 * The stored date-time form, read in GMT. parseWithCurrentDate combines it with today's
		 * date to read content values.
		 */
		private static SimpleDateFormat utcDateFormat;
		private static SimpleDateFormat utcTimeFormat;
		/**
		 * Fallback form in the default JVM zone with no zone suffix, tried when the GMT form fails
		 * to parse.
		 */
		private static SimpleDateFormat localDateFormat;
		/**
		 * The locale for which this thread's four style formats were built; null means they have
		 * not been built on this thread yet.
		 */
		private static NdThreadLocal currentLocale;
		/**
		 * Per-thread formats for the locale's SHORT, MEDIUM, LONG and FULL time styles, each with
		 * "M/d/yyyy " prefixed so they can read today's date plus a time.
		 */
		private static NdThreadLocal shortTimeFormats, mediumTimeFormats, longTimeFormats, fullTimeFormats;
		/**
		 * Fixed US patterns, tried last in parseAnyTime's broad mode. For example "13:05:30 GMT"
		 * matches the seconds-with-zone pattern, and "13:05" matches only the minutes pattern.
		 */
		private static DateFormatHolder datePatternSeconds = new DateFormatHolder("M/d/yyyy H:mm:ss", Locale.US);
		private static DateFormatHolder datePatternSecondsZone = new DateFormatHolder("M/d/yyyy H:mm:ss z", Locale.US);
		private static DateFormatHolder datePatternMinutes = new DateFormatHolder("M/d/yyyy H:mm", Locale.US);
		private static DateFormatHolder datePatternMinutesZone = new DateFormatHolder("M/d/yyyy H:mm z", Locale.US);
		/**
		 * Names of the supported arguments mapped to their descriptors, filled once in the static
		 * block and then only read.
		 */
		private static Hashtable argDescriptors;

		/**
		 * DateFormat style constant used by formatForDisplay; reset sets it to MEDIUM.
		 */
		private int outputStyle;
		/**
		 * When true, convertToContentValue passes its result through the literal-value conversion.
		 */
		private boolean literalOutput;

		static {
			// The stored forms use GMT, so a stored value does not depend on the server's zone.
			TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");
			// The persistent locale supplies the symbols for the stored forms. reformatForLocale
			// skips conversion when the content locale is this same object.
			Locale l = NdProviderContext.getPersistentLocale();
			utcDateFormat = NdCalendar.safeNewSimpleDateFormat("M/d/yyyy HH:mm:ss z", l);
			utcDateFormat.setTimeZone(utcTimeZone);
			// Non-lenient, so out-of-range fields such as hour 25 fail instead of rolling over.
			// These failures drive the fallback chains in the parse methods.
			utcDateFormat.setLenient(false);
			utcTimeFormat = NdCalendar.safeNewSimpleDateFormat("HH:mm:ss z", l);
			utcTimeFormat.setTimeZone(utcTimeZone);
			utcTimeFormat.setLenient(false);
			// No setLenient call here, so this format stays lenient.
			localDateFormat = NdCalendar.safeNewSimpleDateFormat("M/d/yyyy H:mm:ss", l);
			localDateFormat.setTimeZone(NdCalendar.safeTimeZoneGetDefault());

			argDescriptors = new Hashtable(11, 1.0f);
			argDescriptors.put(OUTPUT_FORMAT_ARG, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
			argDescriptors.put("literal", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
			// The range provider adds its own bound argument descriptors to the same table.
			NdRangeProvider.addArgDescriptors(argDescriptors);

			// The thread locals start empty; parseAnyTime or convertFromDisplayValue fills them on
			// first use on each thread.
			currentLocale = NdThreadUtil.newThreadLocal();
			shortTimeFormats = NdThreadUtil.newThreadLocal();
			mediumTimeFormats = NdThreadUtil.newThreadLocal();
			longTimeFormats = NdThreadUtil.newThreadLocal();
			fullTimeFormats = NdThreadUtil.newThreadLocal();
		}

		public NdProviderArgDescriptor getDescriptor(String argumentName) throws NdTemplateException {
			// An unknown name gives null, which becomes an NdUnsupportedProviderArgException
			// naming both the argument and this class.
			NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(argumentName);
			if (descriptor == null) {
				throw new NdUnsupportedProviderArgException(
						NdStrings.formatTwo("InvalidArgumentName", argumentName, getClass().getName()));
			}
			return descriptor;
		}

        /** Get the provider type.
          * @param providerContext The provider context.
          * @return The provider type.
          */
		public String getProviderType(NdProviderContext providerContext) {
			return "Localized time provider";
		}

        /** Reset the provider.
          * @param providerContext The provider context.
          * @exception NdTemplateException If there is a problem resetting the provider.
          */
		public void reset(NdProviderContext providerContext) throws NdTemplateException {
			super.reset(providerContext);
			// Defaults are restored here because setArgs leaves a value unchanged when its
			// argument is absent.
			outputStyle = DateFormat.MEDIUM;
			literalOutput = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
		}

        /** Set arguments for this provider.
          * @param providerContext The provider context.
          * @param staticArgs The static arguments.
          * @exception NdTemplateException If there is a problem setting the arguments.
          */
		public void setArgs(NdProviderContext providerContext, NdProviderStaticArg[] staticArgs) throws NdTemplateException {
			// The superclass handles the bound arguments; this loop reads only "literal" and the
			// output format.
			super.setArgs(providerContext, staticArgs);

			for (int ix = 0; ix < staticArgs.length; ++ix) {
				String argName = staticArgs[ix].getName();

				if (argName.equals("literal")) {
					String literalValue = staticArgs[ix].getValue();

					// A null or empty literal keeps the current setting. Any other text turns
					// literal output on only when it equals the boolean provider's true value, so
					// every other string turns it off.
					if ((literalValue != null) && (literalValue.length() != 0)) {
						literalOutput = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(literalValue);
					}
				} else if (argName.equals(OUTPUT_FORMAT_ARG)) {
					String outputStyleType = staticArgs[ix].getValue();
					// A null format value keeps the current style. An unrecognised name throws,
					// and the message carries the argument name rather than the bad value.
					if (outputStyleType != null) {
						if (outputStyleType.equalsIgnoreCase(SHORT_FORMAT_NAME)) {
							outputStyle = DateFormat.SHORT;
						} else if (outputStyleType.equalsIgnoreCase(MEDIUM_FORMAT_NAME)) {
							outputStyle = DateFormat.MEDIUM;
						} else if (outputStyleType.equalsIgnoreCase(LONG_FORMAT_NAME)) {
							outputStyle = DateFormat.LONG;
						} else if (outputStyleType.equalsIgnoreCase(FULL_FORMAT_NAME)) {
							outputStyle = DateFormat.FULL;
						} else {
							throw new NdTemplateException(NdStrings.formatOne("InvalidLocalizedTimeFormatType", argName));
						}
					}
				}
			}
		}

		/**
		 * Returns the start of today in TimeZoneProvider's default zone by parsing "12:00:00 AM"
		 * after today's date. isWithinBounds uses it to fill in a missing bound.
		 */
		private Date parseMidnightToday() throws NdTemplateException {
			SimpleDateFormat format = NdCalendar.safeNewSimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
			format.setTimeZone(TimeZoneProvider.getDefaultTimeZone());
			format.setLenient(false);
			try {
				return parseWithCurrentDate("12:00:00 AM", format);
			} catch (ParseException pe) {
				throw new NdTemplateException(pe);
			}
		}

		private Date parseBound(String name, String bound, boolean allowNowRange) throws NdTemplateException {
			// Bounds are read in the narrow mode, so they must be in a stored GMT form. A null
			// result becomes an exception naming the argument and its text.
			Date boundDate = parseAnyTime(bound.trim(), allowNowRange);
			if (boundDate != null) {
				return boundDate;
			}
			throw new NdTemplateException(NdStrings.formatTwo("InvalidLocalizedTimeConstraint", name, bound));
		}

		/**
		 * Both bounds are inclusive. For lower 22:00 and upper 02:00, upper moves to 02:00
		 * tomorrow. A date of 01:00 today fails the first test, is shifted to 01:00 tomorrow, and
		 * passes. The shared calendar is reused for each shift.
		 */
		private boolean isWithinBounds(Date date, NdProviderContext providerContext) throws NdTemplateException {
			String lowerBoundArg = getLowerBound(providerContext);
			Date lowerBound = (lowerBoundArg != null) ? parseBound("lower-bound", lowerBoundArg, false) : null;
			String upperBoundArg = getUpperBound(providerContext);
			Date upperBound = (upperBoundArg != null) ? parseBound("upper-bound", upperBoundArg, false) : null;
			Calendar calendar = calendarHolder.getCalendar();

			//If either boundary value isn't set, give it a value so the null
			//check below succeeds.
			if (upperBoundArg == null && lowerBoundArg != null) {
				// With only a lower bound, the upper bound becomes the next midnight (today's
				// midnight plus 24 hours), so the check covers the rest of today.
				calendar.setTime(parseMidnightToday());
				calendar.add(Calendar.HOUR, 24);
				upperBound = calendar.getTime();
			} else if (lowerBoundArg == null && upperBoundArg != null) {
				// With only an upper bound, the range starts at today's midnight.
				lowerBound = parseMidnightToday();
			}

			if (lowerBound != null && upperBound != null) {
				//If the boundaries cross midnight, move the end time to the same time
				//on the following day.
				if (upperBound.before(lowerBound)) {
					calendar.setTime(upperBound);
					calendar.add(Calendar.HOUR, 24);
					upperBound = calendar.getTime();
				}

				//First try the date as given.
				boolean inBounds = !(date.before(lowerBound) || date.after(upperBound));

				//If that fails, try the same time on the following day.
				if (!inBounds) {
					calendar.setTime(date);
					calendar.add(Calendar.HOUR, 24);
					date = calendar.getTime();
					inBounds = !(date.before(lowerBound) || date.after(upperBound));
				}

				return inBounds;
			}

			// Reached only when neither bound is set, so every date passes.
			return true;
		}

		/**
		 * Builds today's date with the month plus one, because Calendar.MONTH counts from zero.
		 * For example "14:30:00 GMT" becomes "<month>/<day>/<year> 14:30:00 GMT" before parsing.
		 */
		private Date parseWithCurrentDate(String timeValue, DateFormat format) throws ParseException {
			if (format == null) {
				// A null format, which withDatePrefix can produce, counts as a parse failure, so
				// callers simply move on to their next format.
				throw new ParseException(timeValue, 0);
			}

			StringBuffer buf = new StringBuffer();
			Calendar c = calendarHolder.getCalendar();
			c.setTime(new Date());	//Set current date/time on calendar.
			buf.append(c.get(Calendar.MONTH) + 1);
			buf.append('/');
			buf.append(c.get(Calendar.DAY_OF_MONTH));
			buf.append('/');
			buf.append(c.get(Calendar.YEAR));
			buf.append(' ');
			buf.append(timeValue);
			String modTimeValue = buf.toString();
			// When .NET support is on, a trailing " GMT" is extended to " GMT+00:00" before
			// parsing.
			if (NdDotNETLib.isDotNETSupportEnabled() && modTimeValue.endsWith(" GMT")) {
				modTimeValue = modTimeValue + "+00:00";
			}

			ParsePosition pp = new ParsePosition(0);
			Date d = NdCalendar.safeParse(format, modTimeValue, pp);

			// The parse must consume the whole string. For example "14:30:00 GMT xyz" stops early
			// and is rejected instead of being read as 14:30.
			if ((pp.getIndex() == 0) || (pp.getIndex() != modTimeValue.length())) {
				throw new ParseException("Unparseable date: \"" + modTimeValue + "\"", pp.getIndex());
			}

			return d;
		}

		private Date parseWithThreadLocal(String time, NdThreadLocal threadLocal) throws ParseException {
			// Uses the calling thread's format, which must already have been set by
			// initLocaleFormats.
			return parseWithCurrentDate(time, (DateFormat)threadLocal.get());
		}

		private String reformatTime(String time, DateFormat fromFormat, DateFormat toFormat) throws ParseException {
			// The parsed value carries today's date, so only the time and zone reach the output
			// format.
			return NdCalendar.safeFormat(toFormat, parseWithCurrentDate(time, fromFormat));
		}

		private String formatForDisplay(String time) throws NdTemplateException {
			// Built for every call from the current display locale and style, and output in
			// TimeZoneProvider's default zone.
			DateFormat formatter = DateFormat.getTimeInstance(outputStyle, NdProviderContext.getDisplayLocale());
			formatter.setTimeZone(TimeZoneProvider.getDefaultTimeZone());
			try {
				try {
					time = reformatTime(time, utcDateFormat, formatter);
				} catch (ParseException pe) {
					// Falls back to the zoneless local form when the text is not in the stored GMT
					// form.
					time = reformatTime(time, localDateFormat, formatter);
				}
			} catch (ParseException pe) {
				// Both parses failed and time was never reassigned, so the message shows the
				// original text.
				throw new NdTemplateException(
					NdStrings.formatTwo(
						"InvalidLocalizedTimeInLocale",
						time,
						NdProviderContext.getDisplayLocale()));
			}

			return time;
		}

		/**
		 * Compares locales with != on the objects, so an equal but distinct Locale still goes
		 * through conversion. Only the same instance returns the text unchanged.
		 */
		private String reformatForLocale(String time, Locale locale) throws NdTemplateException {
			try {
				if (locale != NdProviderContext.getPersistentLocale()) {
					// Output uses the stored pattern in the content locale, but in the default JVM
					// zone rather than GMT.
					DateFormat formatter = NdCalendar.safeNewSimpleDateFormat("HH:mm:ss z", locale);
					formatter.setTimeZone(NdCalendar.safeTimeZoneGetDefault());
					try {
						time = reformatTime(time, utcDateFormat, formatter);
					} catch (ParseException pe) {
						time = reformatTime(time, localDateFormat, formatter);
					}
				}
			} catch (ParseException pe) {
				throw new NdTemplateException(
					NdStrings.formatTwo("InvalidLocalizedTimeInLocale", time, locale));
			}

			return time;
		}

		public String convertToContentValue(NdProviderContext providerContext, String displayValue) throws NdTemplateException {
			// The value is validated first; if that fails, valueFailsRangeConstraint is called
			// before conversion.
			if (!validateInstantiationValue(providerContext, displayValue)) {
				valueFailsRangeConstraint("Localized Time", displayValue);
			}
			String contentValue = reformatForLocale(displayValue, NdProviderContext.getContentLocale());

			if (literalOutput) {
				contentValue = NdPromProviderUtil.convertToLiteralValue(this, contentValue);
			}

			return contentValue;
		}

		public Object convertToDisplayValue(NdProviderContext providerContext, String instanceValue) throws NdTemplateException {
			return formatForDisplay(instanceValue);
		}

		/**
		 * Parses display text in the broad mode and returns it in the stored GMT "HH:mm:ss z"
		 * form.
		 */
		public String convertFromDisplayValue(NdProviderContext providerContext, Object displayValue) throws NdTemplateException {
			//The display value is expected to be a String; anything else is reported as an invalid value.
			if (displayValue == null)
				throw new NdValueConversionException(NdStrings.formatOne("InvalidLocalizedTimeValue", NdStrings.getString("Null")));
			try {
				Locale currLocale = NdProviderContext.getDisplayLocale();
				// Rebuilds this thread's style formats only when the display locale differs from
				// the one they were built for.
				if (!currLocale.equals((Locale)currentLocale.get())) {
					initLocaleFormats(currLocale);
					currentLocale.set(currLocale);
				}
				String value = (String)displayValue;
				Date d = parseAnyTime(value, true);
				if (d == null) {
					throw new NdValueConversionException(NdStrings.formatOne("InvalidLocalizedTimeValue", displayValue));
				}
				return NdCalendar.safeFormat(utcTimeFormat, d);
			} catch (ClassCastException cce) {
				throw new NdValueConversionException(
					NdStrings.formatOne(
						"InvalidLocalizedTimeValue",
						((displayValue != null) ? displayValue.toString() : NdStrings.getString("Null"))));
			}
		}

		/**
		 * In broad mode it tries the FULL to SHORT locale styles, then the US patterns with
		 * seconds before minutes and zone before no zone. In narrow mode it tries only the GMT
		 * forms. The first format that consumes the whole text wins, and null means none matched.
		 */
		private Date parseAnyTime(String formattedDate, boolean allowNowRange) {
			formattedDate = formattedDate.trim();

			//Set up the per-thread formats for the default locale on first use.
			if (currentLocale.get() == null) {
				// Built for the JVM default locale, not the display locale;
				// convertFromDisplayValue later switches them to the display locale.
				Locale l = Locale.getDefault();
				initLocaleFormats(l);
				currentLocale.set(l);
			}

			if (allowNowRange) {
				try {
					return parseWithThreadLocal(formattedDate, fullTimeFormats);
				} catch (ParseException pe) {}

				try {
					return parseWithThreadLocal(formattedDate, longTimeFormats);
				} catch (ParseException pe) {}

				try {
					return parseWithThreadLocal(formattedDate, mediumTimeFormats);
				} catch (ParseException pe) {}

				try {
					return parseWithThreadLocal(formattedDate, shortTimeFormats);
				} catch (ParseException pe) {}

				try {
					return parseWithCurrentDate(formattedDate, datePatternSecondsZone.getDateFormat());
				} catch (ParseException pe) {}

				try {
					return parseWithCurrentDate(formattedDate, datePatternSeconds.getDateFormat());
				} catch (ParseException pe) {}

				try {
					return parseWithCurrentDate(formattedDate, datePatternMinutesZone.getDateFormat());
				} catch (ParseException pe) {}

				try {
					return parseWithCurrentDate(formattedDate, datePatternMinutes.getDateFormat());
				} catch (ParseException pe) {}

				return null;
			} else {
				try {
					return parseWithCurrentDate(formattedDate, utcDateFormat);
				} catch (ParseException pe) {}

				try {
					return parseWithCurrentDate(formattedDate, utcTimeFormat);
				} catch (ParseException pe2) {}

				return null;
			}
		}

		/**
		 * Stores the four style formats for the locale on the calling thread only, in
		 * TimeZoneProvider's default zone and non-lenient, so each thread keeps its own format
		 * objects.
		 */
		private static void initLocaleFormats(Locale locale) {
			TimeZone tz = TimeZoneProvider.getDefaultTimeZone();
			DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
			format = withDatePrefix(format, locale, tz);
			format.setLenient(false);
			shortTimeFormats.set(format);

			format = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			format = withDatePrefix(format, locale, tz);
			format.setLenient(false);
			mediumTimeFormats.set(format);

			format = DateFormat.getTimeInstance(DateFormat.LONG, locale);
			format = withDatePrefix(format, locale, tz);
			format.setLenient(false);
			longTimeFormats.set(format);

			format = DateFormat.getTimeInstance(DateFormat.FULL, locale);
			format = withDatePrefix(format, locale, tz);
			format.setLenient(false);
			fullTimeFormats.set(format);
		}

		/**
		 * Turns a locale time pattern P into "M/d/yyyy " followed by P, to match the date text
		 * that parseWithCurrentDate puts in front. A format that is not a SimpleDateFormat gives
		 * null.
		 */
		private static SimpleDateFormat withDatePrefix(DateFormat format, Locale locale, TimeZone tz) {
			SimpleDateFormat sdf = null;
			if (format instanceof SimpleDateFormat) {
				sdf =
					NdCalendar.safeNewSimpleDateFormat(
						"M/d/yyyy " + ((SimpleDateFormat)format).toPattern(),
						locale);
				sdf.setTimeZone(tz);
			}

			return sdf;
		}

		public Object convertToJavaObject(NdProviderContext providerContext, String contentValue) throws NdTemplateException {
			try {
				// The content text is trimmed first; a ParseException falls through to the
				// exception below, which names the value.
				return timeParser.getCalendar().time(contentValue.trim());
			} catch (ParseException pe) {}

			throw new NdTemplateException(NdStrings.formatOne("InvalidLocalizedTimeValue", contentValue));
		}

		public String convertFromJavaObject(NdProviderContext providerContext, Object javaObject) throws NdTemplateException {
			try {
				// Any failure here, such as a null or a non-NdTime object, is caught and reported
				// below as an invalid value.
				NdTime dt = (NdTime)javaObject;
				Date d = dt.getJavaDate();
				return NdCalendar.safeFormat(utcTimeFormat, d);
			} catch (Exception e) {}

			throw new NdTemplateException(
				NdStrings.formatOne(
					"InvalidLocalizedTimeValue",
					(javaObject != null) ? javaObject.toString() : NdStrings.getString("Null")));
		}

		public Class getValueClass(NdProviderContext providerContext) {
			return NdTime.class;
		}

		public boolean validateInstantiationValue(NdProviderContext providerContext, String value) throws NdTemplateException {
			// A null value is invalid. When validation is switched off, any other value passes
			// without being parsed.
			if (value == null) {
				return false;
			}

			if (!providerContext.getValidate()) {
				return true;
			}

			//Convert to UTC and check boundary.
			try {
				// The value must be in the full stored GMT form with today's date. Text that does
				// not parse is simply invalid rather than an error.
				Date date = parseWithCurrentDate(value, utcDateFormat);
				return isWithinBounds(date, providerContext);
			} catch (ParseException e) {
				return false;
			}
		}

        /** Compare two time values.
          * @param lhs The first value to compare.
          * @param rhs The second value to compare.
          * @param providerContext The provider context.
          * @return -1, 0, or 1, if lhs is less than, equal to, or greater than rhs.
          * @exception NdTemplateException If there is a problem comparing values.
          */
		public int compareValues(String lhs, String rhs, NdProviderContext providerContext) throws NdTemplateException {
			// parseAnyTime in narrow mode returns null without a reason. The repeated
			// utcDateFormat parse is there to throw a ParseException that becomes the reported
			// error.
			Date leftVal, rightVal;
			try {
				leftVal = parseAnyTime(lhs, false);
				if (leftVal == null) {
					leftVal = parseWithCurrentDate(lhs, utcDateFormat);
				}
				rightVal = parseAnyTime(rhs, false);
				if (rightVal == null) {
					rightVal = parseWithCurrentDate(rhs, utcDateFormat);
				}
			} catch (ParseException pe) {
				throw new NdTemplateException(pe);
			}

			long l = leftVal.getTime();
			long r = rightVal.getTime();

			// Both values carry today's date, so they are ordered by their instants: time of day
			// adjusted for zone.
			if (l == r) {
				return 0;
			} else if (l > r) {
				return 1;
			} else {
				return -1;
			}
		}

        /** Provide a default value for an attribute.  If a lower bound is given, it
          * is used as the default; if an upper bound is given, it is used as the default;
          * otherwise, the current time is used as the default value.
          * @param providerContext The provider context.
          * @return The default value.
          */
		public String provideDefaultValue(NdProviderContext providerContext) throws NdTemplateException {
			Date date;

			String lowerBoundArg = getLowerBound(providerContext);
			if (lowerBoundArg != null) {
				// The lower bound takes priority. The result is always in the stored GMT form,
				// even for the current time.
				date = parseBound("lower-bound", lowerBoundArg, false);
			} else {
				String upperBoundArg = getUpperBound(providerContext);
				if (upperBoundArg != null) {
					date = parseBound("upper-bound", upperBoundArg, false);
				} else {
					date = new Date();
				}
			}
			return NdCalendar.safeFormat(utcTimeFormat, date);
		}

        /** Provide an array of distinct default values for a given number of instances.
          * @param providerContext The provider context.
          * @param numInstances The number of instances (values) needed.
          * @return An array of distinct default values; note that the array size may be
          *  less than <code>numInstances</code>.
          * @exception NdTemplateException If there is a problem providing the values.
          */
		public String[] provideUniqueDefaultValues(NdProviderContext providerContext, int numInstances) throws NdTemplateException {
			// Steps one second at a time from the lower bound, or from now, upwards, or from the
			// upper bound downwards. With lower 10:00:00, upper 10:00:02 and numInstances 5, the
			// limit is min(lower+5s, upper) = 10:00:02, which gives three values.
			int i = 0, adj;
			boolean bI = true;
			Vector values = new Vector();
			String lowerBoundArg = getLowerBound(providerContext);
			String upperBoundArg = getUpperBound(providerContext);
			Date cTime, bTime = null;
			Calendar calendar = calendarHolder.getCalendar();

			if (lowerBoundArg != null && upperBoundArg != null) {
				cTime = parseBound("lower-bound", lowerBoundArg, false);
				Date upperTime = parseBound("upper-bound", upperBoundArg, false);
				calendar.setTime(cTime);
				calendar.add(Calendar.SECOND, numInstances);
				bTime = calendar.getTime();
				// The limit is lower plus numInstances seconds, capped at the upper bound.
				if (bTime.getTime() > upperTime.getTime()) bTime = upperTime;
				bI = true;
				adj = 1;
			} else if (lowerBoundArg != null) {
				cTime = parseBound("lower-bound", lowerBoundArg, false);
				adj = 1;
				bI = true;
			} else if (upperBoundArg != null) {
				cTime = parseBound("upper-bound", upperBoundArg, false);
				// With only an upper bound, values count down from it. bTime stays null, so
				// exactly numInstances values are produced.
				adj = (-1);
				bI = false;
			} else {
				adj = 1;
				cTime = new Date();
				bI = true;
			}
			calendar.setTime(cTime);
			while (i < numInstances) {
				// A null limit means no cap, so the loop stops only after numInstances values.
				if ((bTime == null) || ((bI) && (calendar.getTime().getTime() <= bTime.getTime()))
					|| ((!bI) && (calendar.getTime().getTime() >= bTime.getTime()))) {
					values.addElement(NdCalendar.safeFormat(utcTimeFormat, calendar.getTime()));
					calendar.add(Calendar.SECOND, adj);
					i++;
				} else {
					break;
				}
			}

			String[] uniqueValues = new String[values.size()];
			values.copyInto(uniqueValues);
			return uniqueValues;
		}

		public void validateArgument(String name, String value) throws NdArgumentValidationException {
			// Bounds are checked in the broad parse mode, so display-style times are accepted
			// here. Any argument name other than the bounds and the output format passes
			// unchecked.
			if (name.equals("lower-bound") || name.equals("upper-bound")) {
				try {
					parseBound(name, value, true);
				} catch (NdTemplateException e) {
					throw new NdArgumentValidationException(name, value, e.getMessage());
				}
			} else if (name.equals(OUTPUT_FORMAT_ARG)
					&& !(value.equals(SHORT_FORMAT_NAME)
						|| value.equals(MEDIUM_FORMAT_NAME)
						|| value.equals(LONG_FORMAT_NAME)
						|| value.equals(FULL_FORMAT_NAME))) {
				throw new NdArgumentValidationException(
					name,
					value,
					NdStrings.formatTwo("LocalizedTimeProviderArgIsInvalid", name, value));
			}
		}

		/**
		 * Checks each argument on its own first, so by the time a bound is reparsed below it is
		 * known to parse.
		 */
		public void validateAllArguments(String[] argNames, String[] argValues) throws NdArgumentValidationException {
			int lowerBoundIndex = -1;
			int upperBoundIndex = -1;
			Date lowerBound = null, upperBound = null;

			for (int i = 0; i < argNames.length; i++) {
				validateArgument(argNames[i], argValues[i]);

				if (argNames[i].equals("lower-bound")) {
					lowerBoundIndex = i;
					lowerBound = parseAnyTime(argValues[i], true);
				} else if (argNames[i].equals("upper-bound")) {
					upperBoundIndex = i;
					upperBound = parseAnyTime(argValues[i], true);
				}
			}

			// Both bounds are dated today, so a pair such as 22:00 to 02:00 is rejected here.
			// Equal bounds are allowed.
			if ((lowerBoundIndex != -1) && (upperBoundIndex != -1) && (lowerBound.getTime() > upperBound.getTime())) {
				String[] invalidNames = new String[2];
				invalidNames[0] = argNames[lowerBoundIndex];
				invalidNames[1] = argNames[upperBoundIndex];
				String[] invalidValues = new String[2];
				invalidValues[0] = argValues[lowerBoundIndex];
				invalidValues[1] = argValues[upperBoundIndex];
				throw new NdArgumentValidationException(invalidNames, invalidValues, NdStrings.getString("LocalizedTimeProviderInvalidLowerLimit"));
			}
		}

		public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException {
			return NdStrings.getString("LocalizedTimeProviderDisplayName");
		}

		public String getDescription(NdProviderContext providerContext) throws NdTemplateException {
			return NdStrings.getString("LocalizedTimeProviderDescription");
		}

		public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException {
			return "LocalizedTimeProvider";
		}

		public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext providerContext) throws NdTemplateException {
			// Only the first two range descriptors are kept, and they are placed before the format
			// and literal arguments in the returned array.
			NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(7);

			NdDesignProviderSelectableArg timeFormatArg = new NdDesignProviderSelectableArg(OUTPUT_FORMAT_ARG);
			timeFormatArg.setDisplayName(NdStrings.getString("LocalizedTimeFormatArgDisplayName"));
			timeFormatArg.setDescription(NdStrings.getString("LocalizedTimeFormatArgDescription"));
			timeFormatArg.setChoices(
				new String[] {
					SHORT_FORMAT_NAME,
					MEDIUM_FORMAT_NAME,
					LONG_FORMAT_NAME,
					FULL_FORMAT_NAME});
			timeFormatArg.setDefaultValue(MEDIUM_FORMAT_NAME);
			String shortString, mediumString, longString, fullString;
			// Each display choice shows the current time in that style for the JVM default locale,
			// so users can compare the styles.
			Date today = new Date();
			// Both branches build the same four strings; the first holds NdCalendar's lock while
			// formatting, the second does not.
			if (NdCalendar.isJSHARP_CALENDAR_LOCK_Needed) {
				synchronized (NdCalendar.JSHARP_CALENDAR_LOCK) {
					shortString =
						NdStrings.formatOne(
							"LocalizedTimeProviderDisplayFormatShort",
							DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(today));
					mediumString =
						NdStrings.formatOne(
							"LocalizedTimeProviderDisplayFormatMedium",
							DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(today));
					longString =
						NdStrings.formatOne(
							"LocalizedTimeProviderDisplayFormatLong",
							DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault()).format(today));
					fullString =
						NdStrings.formatOne(
							"LocalizedTimeProviderDisplayFormatFull",
							DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault()).format(today));
				}
			} else {
				shortString =
					NdStrings.formatOne(
						"LocalizedTimeProviderDisplayFormatShort",
						DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(today));
				mediumString =
					NdStrings.formatOne(
						"LocalizedTimeProviderDisplayFormatMedium",
						DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(today));
				longString =
					NdStrings.formatOne(
						"LocalizedTimeProviderDisplayFormatLong",
						DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault()).format(today));
				fullString =
					NdStrings.formatOne(
						"LocalizedTimeProviderDisplayFormatFull",
						DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault()).format(today));
			}
			timeFormatArg.setDisplayChoices(new String[] {shortString, mediumString, longString,fullString});

			// Optional boolean argument whose default matches the value reset gives literalOutput.
			NdDesignProviderBooleanArg literalTypeArg = new NdDesignProviderBooleanArg("literal", NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);
			literalTypeArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
			literalTypeArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
			literalTypeArg.setMandatory(false);

			return new NdDesignProviderArg[] {rangeArgs[0], rangeArgs[1], timeFormatArg, literalTypeArg};
		}
}
