/*
 * Carries the message of a refused duration step, such as NdTime.add's DurationNotTimeOfDay text.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a duration cannot be added to or subtracted from a value: a duration with a part
 * smaller than a day for a date, or with months or days for a time of day.
 */
public class NdInvalidDurationException extends NdWrappedException
{
    public NdInvalidDurationException(String message)
    {
        super(message);
    }
}
