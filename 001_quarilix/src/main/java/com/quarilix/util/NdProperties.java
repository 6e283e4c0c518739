/*
 * A plain Properties subclass that adds nothing but a named type for settings.
 */
package com.quarilix.util;

import java.util.Properties;

/**
 * The settings of a properties file, loaded and saved in the properties file format.
 */
public class NdProperties extends Properties
{
    public NdProperties()
    {
    }
}
