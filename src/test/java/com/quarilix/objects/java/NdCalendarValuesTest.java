/*
 * Checks the date, time, duration, money and collection-name values against the text forms they
 * read and write. The calendar tests trace arithmetic through expected strings, mostly on a
 * calendar with a fixed pattern and strict parsing. The money tests do the same with
 * NdCurrencyManager, in its persistent format mode and in plain locale formats. The last test
 * converts between collection display names and signatures.
 */
package com.quarilix.objects.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class NdCalendarValuesTest {

    /** Set up as the date provider sets up its persistent calendar. */
    private static NdCalendar persistentCalendar() {
        NdCalendar calendar = new NdCalendar(TimeZone.getTimeZone("Europe/Paris"), Locale.US, 1);
        // The strings in the calendar tests use this pattern, as in 31-Jan-2004.
        calendar.setDefaultDateFormat("d-MMM-yyyy");
        // Strict parsing is what makes 31-Feb-2004 fail in the malformed test; a lenient
        // java.util.Calendar would roll it over to 2-Mar-2004 instead.
        calendar.setLenient(false);
        return calendar;
    }

    @Test
    public void datesAreReadWrittenAndMovedByDurations() throws Exception {
        NdCalendar calendar = persistentCalendar();
        NdDate endOfJanuary = calendar.date("31-Jan-2004");
        assertEquals("31-Jan-2004", endOfJanuary.toString());
        assertEquals(2004, endOfJanuary.getYear());
        // Months are expected 1-based here: January gives 1, where java.util.Calendar.JANUARY is
        // 0, and date(2004, 1, 31) below uses the same numbering.
        assertEquals(1, endOfJanuary.getMonth());

        // months first, clipped to the month's end; 24 hours is a whole day
        assertEquals("29-Feb-2004", endOfJanuary.add(new NdDuration(calendar, Calendar.MONTH, 1L)).toString());
        // 24 hours is accepted on a date because it makes one whole day, so 31-Jan becomes 1-Feb;
        // five hours, in the next test, must throw.
        assertEquals("1-Feb-2004", endOfJanuary.add(new NdDuration(calendar, Calendar.HOUR, 24L)).toString());
        // Two weeks is 14 days back: 31 minus 14 gives 17-Jan.
        assertEquals("17-Jan-2004", endOfJanuary.subtract(new NdDuration(calendar, Calendar.WEEK_OF_YEAR, 2L)).toString());
        assertEquals("2004-01-31", endOfJanuary.format("yyyy-MM-dd", Locale.US));
        assertTrue(endOfJanuary.compareTo(calendar.date("1-Feb-2004")) < 0);
        assertEquals(calendar.date(2004, 1, 31), endOfJanuary);
        // The XML Schema form carries a Z zone while the calendar is in Paris time, yet the two
        // dates are expected equal.
        assertEquals(endOfJanuary, calendar.xmlSchemaDate("2004-01-31Z"));
        NdTime halfPastTen = new NdCalendar(TimeZone.getTimeZone("Europe/Paris"), Locale.US).time("10:30:00");
        // Adding a time of day to a date yields a value that formats with hours, 31-Jan-2004
        // 10:30:00.
        assertEquals("31-Jan-2004 10:30:00", endOfJanuary.add(halfPastTen).format("d-MMM-yyyy HH:mm:ss"));
    }

    @Test
    public void malformedDatesAndDurationsAreRefused() throws Exception {
        NdCalendar calendar = persistentCalendar();
        // Each is refused for its own reason: a day past the month's end, trailing text, another
        // field order, and a year longer than four digits.
        String[] malformed = { "31-Feb-2004", "31-Jan-2004 extra", "Jan 31, 2004", "1-Jan-10000" };
        for (int i = 0; i < malformed.length; i++) {
            try {
                calendar.date(malformed[i]);
                fail("accepted " + malformed[i]);
            } catch (ParseException expected) {
            }
        }
        try {
            calendar.xmlSchemaDate("2004-13-01");
            fail("accepted month 13");
        } catch (ParseException expected) {
        }
        try {
            calendar.date("1-Jan-2004").add(new NdDuration(calendar, Calendar.HOUR, 5L));
            fail("added hours to a date");
        } catch (NdInvalidDurationException expected) {
        }
        try {
            // A day cannot be added to a bare time of day, just as hours that are not whole days
            // cannot be added to a date.
            new NdCalendar(TimeZone.getTimeZone("GMT"), Locale.US).time("10:00:00").add(new NdDuration(calendar, Calendar.DATE, 1L));
            fail("added a day to a time");
        } catch (NdInvalidDurationException expected) {
        }
    }

    @Test
    public void timesWrapAroundMidnightAndTimestampsKeepTheirMoment() throws Exception {
        NdCalendar calendar = new NdCalendar(TimeZone.getTimeZone("GMT"), Locale.US);
        NdTime time = calendar.time("23:59:59");
        // 23:59:59 plus 2 seconds wraps past midnight to 00:00:01, with no day carried anywhere.
        assertEquals("00:00:01", time.add(new NdDuration(calendar, Calendar.SECOND, 2L)).toString());
        // Milliseconds are expected in toString only when nonzero, as the 00:00:01 above shows.
        assertEquals("23:59:58.500", time.subtract(new NdDuration(calendar, Calendar.MILLISECOND, 500L)).toString());
        assertEquals(calendar.time("10:00:00.250").getMilliseconds(), 250);
        // An hour of 25 is expected to equal 01:00:00, since 25 wraps modulo 24 to 1.
        assertEquals(new NdTime(calendar, 25, 0, 0, 0, 0, TimeZone.getTimeZone("GMT"), 0), calendar.time("01:00:00"));

        // the form the timestamp providers store, with or without a time zone
        NdTimestamp stamp = calendar.timestamp("31-Jan-2004 10:15:00");
        // As with dates, adding a month clips 31-Jan to the month's end and keeps the clock time.
        assertEquals("29-Feb-2004 10:15:00", stamp.add(new NdDuration(calendar, Calendar.MONTH, 1L)).toString());
        // CET is one hour ahead of GMT in winter, so 11:15 CET is the same moment as 10:15 read in
        // this GMT calendar.
        assertEquals(stamp, calendar.timestamp("31-Jan-2004 11:15:00 CET"));
        // Going through java.util.Date and back keeps the moment.
        assertEquals(stamp, calendar.timestamp(stamp.getJavaDate()));
        assertTrue(stamp.compareTo(stamp.add(new NdDuration(calendar, Calendar.MILLISECOND, 1L))) < 0);
    }

    @Test
    public void durationsKeepMonthsDaysAndTimeApart() {
        NdCalendar calendar = new NdCalendar(TimeZone.getTimeZone("GMT"), Locale.US, 1);
        NdDuration mixed = new NdDuration(calendar, Calendar.YEAR, 1L)
            .add(new NdDuration(calendar, Calendar.MONTH, 2L))
            .add(new NdDuration(calendar, Calendar.DATE, 3L))
            .add(new NdDuration(calendar, Calendar.HOUR, 4L));
        // Parts are joined with and, and a count of 1 takes the singular unit.
        assertEquals("1 year and 2 months and 3 days and 4 hours", mixed.toSRL());
        // invert negates each part separately rather than the sum.
        assertEquals("-1 year -2 months -3 days -4 hours", mixed.invert().toString(" "));
        // Weeks stay weeks instead of turning into 14 days.
        assertEquals("2 weeks", new NdDuration(calendar, Calendar.WEEK_OF_YEAR, 2L).toString());
        assertEquals("0 seconds", new NdDuration(calendar, Calendar.SECOND, 0L).toString());
        // Halving: 1 year 2 months is 14 months, giving 7; 3 days gives 1 day with 1 day left
        // over, which becomes 24 hours and joins the 4 to make 28, giving 14 hours.
        assertEquals("7 months 1 day 14 hours", mixed.divide(2).toString(" "));
        // a month counts 31 days when durations are ordered
        assertTrue(new NdDuration(calendar, Calendar.MONTH, 1L).compareTo(new NdDuration(calendar, Calendar.DATE, 30L)) > 0);
        // With a month counted as 31 days, it ranks above 30 days and below 32.
        assertTrue(new NdDuration(calendar, Calendar.MONTH, 1L).compareTo(new NdDuration(calendar, Calendar.DATE, 32L)) < 0);
        // Equality is on the amount of time, not the unit: 60 minutes equals 1 hour.
        assertEquals(new NdDuration(calendar, Calendar.HOUR, 1L), new NdDuration(calendar, Calendar.MINUTE, 60L));
        assertEquals("decades", calendar.getUnitName(16, true));
    }

    @Test
    public void moneyAmountsAreReadWrittenAndCombinedInOneCurrency() throws Exception {
        NdCurrencyManager persistent = new NdCurrencyManager(Locale.US);
        // In this mode amounts print without grouping, 1234.57 USD, while a manager left at its
        // default prints 1,234.57 USD.
        persistent.setFormatMode(1);
        // Three decimals are rounded to the currency's two: 1,234.567 becomes 1234.57.
        NdMoneyAmount amount = persistent.parse("1,234.567 USD");
        assertEquals("1234.57 USD", amount.toString());
        assertEquals("1234.57 USD", amount.toString(persistent));
        assertEquals("1,234.57 USD", amount.toString(new NdCurrencyManager(Locale.US)));
        // The ungrouped form is expected to read back under the German locale too, although there
        // the dot is the grouping sign.
        assertEquals(amount, new NdCurrencyManager(Locale.GERMANY).parse(amount.toString()));
        // The code may come before the number; German output puts it after and pads to two
        // decimals, 1.234,50.
        assertEquals("1.234,50 EUR", new NdCurrencyManager(Locale.GERMANY).parse("EUR 1.234,5").toString(new NdCurrencyManager(Locale.GERMANY)));
        assertEquals("7.50 EUR", persistent.parse("5 EUR").add(persistent.parse("'2.5 ???'")).toString());
        // Yen has no minor unit, so 12.4 is rounded to 12.
        assertEquals("12 JPY", persistent.parse("12.4 JPY").toString());
        // 1234.57 divided by 3 is 411.5233..., rounded to two decimals.
        assertEquals("411.52 USD", amount.divide(3L).toString());
        // Dividing an amount by another of the same currency gives a plain ratio, here exactly
        // 0.5.
        assertEquals(0.5, persistent.parse("1 USD").divide(persistent.parse("2 USD")), 0.0);
        // A number without a currency code is accepted and compared with a USD amount.
        assertTrue(persistent.parse("5 USD").compareTo(persistent.parse("5.01")) < 0);

        // Refused: an unknown code, a word for the number, a number split by a space, and no text
        // at all.
        String[] malformed = { "12 XYZ", "twelve USD", "1 2 USD", "" };
        for (int i = 0; i < malformed.length; i++) {
            try {
                persistent.parse(malformed[i]);
                fail("accepted " + malformed[i]);
            } catch (ParseException expected) {
            }
        }
        try {
            // Amounts of different currencies cannot be combined.
            persistent.parse("5 USD").add(persistent.parse("5 EUR"));
            fail("added two currencies");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void groupedWholeAmountIsReadBackInADotGroupingLocale() throws Exception {
        NdCurrencyManager german = new NdCurrencyManager(Locale.GERMANY);
        NdMoneyAmount yen = german.parse("1234 JPY");
        // In the German locale the grouped form of 1234 yen uses a dot, which must be read back as
        // grouping and not as a decimal point.
        assertEquals(yen, german.parse(yen.toString(german)));
    }

    @Test
    public void moneyRatioToAZeroAmountFailsLikeTheOtherDivides() throws Exception {
        NdCurrencyManager persistent = new NdCurrencyManager(Locale.US);
        try {
            // A zero divisor amount is expected to throw ArithmeticException rather than give an
            // infinite or NaN ratio.
            persistent.parse("5 USD").divide(persistent.parse("0 USD"));
            fail("divided by a zero amount");
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void collectionDisplayNamesAndSignaturesConvert() {
        String display = "array of association from string to fixed array of Customer Order";
        // The nested display name turns into one signature, and the round trip below must give
        // back the same text.
        String signature = NdCollection.getCollectionNameFromDisplayName(display);
        assertTrue(NdCollection.isCollectionName(signature));
        assertEquals(display, NdCollection.getCollectionDisplayName(signature));
        // The contained type of the outer array is the association, with its own nested array
        // kept.
        assertEquals("association from string to fixed array of Customer Order", NdCollection.getCollectionDisplayName(
            NdCollection.getContainedTypeNameFromCollectionClassSignature(signature)));
        assertEquals(NdCollection.getCollectionClassSignature(NdModifiableIndexedCollection.class, "integer"),
            NdCollection.getCollectionNameFromDisplayName("array of integer"));
        // A plain type name, and an association missing its to part, are not collection names.
        assertEquals(null, NdCollection.getCollectionNameFromDisplayName("Customer"));
        assertEquals(null, NdCollection.getCollectionNameFromDisplayName("association from string"));
        // Names that are not collection signatures are displayed unchanged.
        assertEquals("Customer", NdCollection.getCollectionDisplayName("Customer"));
    }
}
