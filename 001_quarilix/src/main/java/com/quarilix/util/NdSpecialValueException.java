/*
 * A named special value carried as an exception; toString returns just the name, without the class
 * name that Throwable.toString would add.
 */
package com.quarilix.util;

/**
 * A special value that stands where a value of a type cannot be given (such as an unknown or
 * null value of the rule language); its text is its name.
 */
public class NdSpecialValueException extends NdValueException
{
    public NdSpecialValueException(String name)
    {
        super(name);
    }

    public String toString()
    {
        return getMessage();
    }
}
