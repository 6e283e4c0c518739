package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.io.Serializable;

/**
 * A value of the rule language that its calendar makes: a date, a time, a timestamp or a
 * duration. Values of one kind are ordered; comparing values of two kinds fails with a
 * <code>ClassCastException</code>.
 */
public abstract class NdCalendarValue implements NdComparable, Serializable
{
    final NdCalendar calendar;

    NdCalendarValue(NdCalendar calendar)
    {
        this.calendar = calendar;
    }
}
