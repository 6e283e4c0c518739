package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.system.TimeZoneProvider;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps one DateFormat per thread, created on first use from a fixed pattern and locale. Format
 * objects are never shared between threads.
 */
class DateFormatHolder
{
	private NdThreadLocal formats       = NdThreadUtil.newThreadLocal();
	private NdThreadLocal formatZones   = NdThreadUtil.newThreadLocal();
	private String pattern;
	private Locale locale;
	private boolean lenient;

    /**
     * Formats built through this constructor are not lenient.
     */
    DateFormatHolder(String pattern_, Locale locale_) {
		this(pattern_, locale_, false);
	}
    
	/**
	 * Construct a DateFormatHolder. Create a date format holder with the given
	 * pattern, locale and lenient characteristic.
	 */
	DateFormatHolder(String pattern_, Locale locale_, boolean lenient_)
	{
		pattern = pattern_;
		locale = locale_;
		lenient = lenient_;
	}

	/**
	 * Return a date format which can be used in the current thread. This
	 * method always returns the same format object for all calls in
	 * the same thread, updated to the current time zone.
	 *
	 * @return a DateFormat which can be used in the current thread.
	 */
	DateFormat getDateFormat()
	{
		DateFormat format = (DateFormat)formats.get();
		if (format == null) {
			initFormat();
			format = (DateFormat)formats.get();
		}
		TimeZone zone = TimeZoneProvider.getTimeZone();
		// The current zone is compared with the zone last applied, so a change in this thread is
		// picked up without a reset on every call.
		if (!zone.equals(formatZones.get())) {
			formatZones.set(zone);
			format.setTimeZone(zone);
		}
		return format;
	}

	/**
	 * Init the format for the current thread.
	 */
	private void initFormat()
	{
		DateFormat format = NdCalendar.safeNewSimpleDateFormat(pattern, locale);

		TimeZone zone = TimeZoneProvider.getTimeZone();
		format.setTimeZone(zone);

		format.setLenient(lenient);
		formats.set(format);
		// The zone set above is recorded so the first getDateFormat call does not apply it again.
		formatZones.set(zone);
	}
}
