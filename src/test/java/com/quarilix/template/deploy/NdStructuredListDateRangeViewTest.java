/*
 * Checks that switching a structured-list date range view to value mode builds a matcher that uses
 * the persistent calendar. The dates are parsed with that same calendar, and the matcher's private
 * field is read by reflection.
 */
package com.quarilix.template.deploy;

import static org.junit.Assert.assertSame;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.patterns.NdDateRangeMatcher;
import com.quarilix.template.engine.provider.NdDateProvider;

import java.lang.reflect.Field;

import org.junit.Test;

public class NdStructuredListDateRangeViewTest
{
    @Test
    public void switchingToValueModeMatchesWithThePersistentCalendar() throws Exception
    {
        NdCalendar persistent = NdDateProvider.getPersistentCalendar();
        NdStructuredListDateRangeView view = new NdStructuredListDateRangeView();
        view.setStartDate(persistent.date("1-Mar-2004"));
        view.setEndDate(persistent.date("31-Mar-2004"));

        view.setApplyMatcherToValue(true);

        Field calendar = NdDateRangeMatcher.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        // assertSame requires the very instance returned by NdDateProvider, not an equal calendar.
        assertSame(persistent, calendar.get(view.getMatcher()));
    }
}
