package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdProviderContext;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keeps one Calendar per thread, created on first use, so no calendar instance is shared between
 * threads.
 */
class CalendarHolder
{
	private NdThreadLocal calendars     = NdThreadUtil.newThreadLocal();
	private NdThreadLocal calendarZones = NdThreadUtil.newThreadLocal();
	private boolean lenient;

	/**
	 * Construct a CalendarHolder. Create a calendar holder with the given
	 * lenient characteristic.
	 */
	CalendarHolder(boolean lenient_)
	{
		lenient = lenient_;
	}

	/**
	 * Return a calendar which can be used in the current thread. This
	 * method always returns the same calendar object for all calls in
	 * the same thread, updated to the current time zone.
	 *
	 * @return a calendar which can be used in the current thread.
	 */
	Calendar getCalendar()
	{
		Calendar cal = (Calendar)calendars.get();
		if (cal == null) {
			initCalendar();
			cal = (Calendar)calendars.get();
		}
		TimeZone zone = TimeZoneProvider.getTimeZone();
		// The current zone can differ from the one the calendar was last set to. This comparison
		// resets it only when it has changed.
		if (!zone.equals(calendarZones.get())) {
			calendarZones.set(zone);
			cal.setTimeZone(zone);
		}
		return cal;
	}

	/**
	 * Init the calendar for the current thread.
	 */
	private void initCalendar()
	{
		TimeZone zone = TimeZoneProvider.getTimeZone();
		Calendar cal = NdCalendar.safeCalendarGetInstance(zone, NdProviderContext.getPersistentLocale());
		cal.setLenient(lenient);
		calendars.set(cal);
		// Recording the creation zone lets the first getCalendar call skip a needless reset.
		calendarZones.set(zone);
	}

}
