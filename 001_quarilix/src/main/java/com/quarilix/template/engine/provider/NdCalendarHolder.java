package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdProviderContext;

import java.util.TimeZone;

/**
 * Keeps one NdCalendar per thread, created on first use, so no calendar is shared across threads.
 */
class NdCalendarHolder
{
	private NdThreadLocal calendars     = NdThreadUtil.newThreadLocal();
	private NdThreadLocal calendarZones = NdThreadUtil.newThreadLocal();
	private boolean lenient;

	/**
	 * Construct a NdCalendarHolder. Create a calendar holder with the given
	 * lenient characteristic.
	 */
	NdCalendarHolder(boolean lenient_)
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
	NdCalendar getCalendar()
	{
		NdCalendar cal = (NdCalendar)calendars.get();
		if (cal == null) {
			initCalendar();
			cal = (NdCalendar)calendars.get();
		}
		// The zone is checked on every call because it may change between calls in one thread. The
		// calendar is reset only when it differs from the recorded zone.
		TimeZone zone = TimeZoneProvider.getTimeZone();
		if (!zone.equals(calendarZones.get())) {
			calendarZones.set(zone);
			cal.setDefaultTimeZone(zone);
		}
		return cal;
	}

	/**
	 * Init the calendar for the current thread.
	 */
	private void initCalendar()
	{
		TimeZone zone = TimeZoneProvider.getTimeZone();
		NdCalendar cal = new NdCalendar
				(zone,
				 NdProviderContext.getPersistentLocale(),
				 1);
		cal.setLenient(lenient);
		calendars.set(cal);
		// Recording the zone at creation lets the first getCalendar call skip a needless reset.
		calendarZones.set(zone);
	}
}
