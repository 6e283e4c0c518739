package com.quarilix.verifier.query.ui;

import com.quarilix.util.NdStringsLoader;

/**
 * The localized strings of package.
 */
public class NdStrings
{

    /**
     * Cached class used to create the loader.
     */
    static Class cachedClass;

    /**
     * cachedClass is declared first and starts as null, so this initializer always calls loadClass
     * and then keeps the class.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader( cachedClass == null ? ( cachedClass =
                                 loadClass( "com.quarilix.verifier.query.ui.NdStrings" ) ) : cachedClass );

    /**
     * Gets the string associated with key from properties.
     */
    static String getString( final String str )
    {
        return loader.get( str );
    }

    /**
     * Formats the string with arguments.
     */
    static String formatArray( final String template, final Object[] args )
    {
        return loader.format( template, args );
    }

    /**
     * Formats the string with one argument.
     */
    static String formatOne( final String template, final Object arg1 )
    {
        return loader.format( template, arg1 );
    }

    /**
     * Formats the string with two arguments.
     */
    static String formatTwo( final String template, final Object arg1, final Object arg2 )
    {
        return loader.format( template, arg1, arg2 );
    }

    /**
     * Formats the string with three arguments.
     */
    static String formatThree( final String template, final Object arg1, final Object arg2,
        final Object arg3 )
    {
        return loader.format( template, arg1, arg2, arg3 );
    }

    /**
     * Formats the string with four arguments.
     */
    static String formatFour( final String template, final Object arg1, final Object arg2, final Object arg3,
        final Object arg4 )
    {
        return loader.format( template, arg1, arg2, arg3, arg4 );
    }

    /**
     * Class.forName throws a checked exception, which a static initializer cannot throw; it is
     * rethrown as NoClassDefFoundError, which is unchecked.
     */
    static Class loadClass( final String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException cnfe )
        {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
}
