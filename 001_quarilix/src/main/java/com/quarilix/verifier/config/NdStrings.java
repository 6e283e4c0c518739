package com.quarilix.verifier.config;

import com.quarilix.util.NdStringsLoader;

/**
 * This class supports loading of localized text for this package.
 *
 * @see com.quarilix.util.NdStringsLoader
 */

public class NdStrings {

    /** The loader that locates localized textual resources. */
    private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class );

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string to load
     *
     * @return the string associated with the passed key
     */

    static String lookup( String key )
    {
        // The loader is bound to NdStrings.class, so keys resolve against this package's
        // resources. These methods are package-private, so only classes in this package can call
        // them.
        return loader.get( key );
    }

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string format to load
     * @param args positional arguments to substitute into the loaded string
     *
     * @return the string associated with the passed key
     */

    static String formatArray( String key, Object[] args )
    {
        // Each element of args fills the placeholder with the same position.
        return loader.format( key, args );
    }

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string format to load
     * @param arg1 positional argument to substitute into the loaded string
     *
     * @return the string associated with the passed key
     */

    static String formatOne( String key, Object arg1 )
    {
        // Convenience overload that passes a single argument straight to the loader's format.
        return loader.format( key, arg1 );
    }

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string format to load
     * @param arg1 positional argument to substitute into the loaded string
     * @param arg2 positional argument to substitute into the loaded string
     *
     * @return the string associated with the passed key
     */

    static String formatTwo( String key, Object arg1, Object arg2 )
    {
        // Convenience overload that passes two arguments straight to the loader's format, in
        // order.
        return loader.format( key, arg1, arg2 );
    }

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string format to load
     * @param arg1 positional argument to substitute into the loaded string
     * @param arg2 positional argument to substitute into the loaded string
     * @param arg3 positional argument to substitute into the loaded string
     *
     * @return the string associated with the passed key
     */

    static String formatThree( String key, Object arg1, Object arg2, Object arg3 )
    {
        // Convenience overload that passes three arguments straight to the loader's format, in
        // order.
        return loader.format( key, arg1, arg2, arg3 );
    }

    /**
     * Load a string according to the values of the passed parameters.
     *
     * @param key the name of the string format to load
     * @param arg1 positional argument to substitute into the loaded string
     * @param arg2 positional argument to substitute into the loaded string
     * @param arg3 positional argument to substitute into the loaded string
     * @param arg4 positional argument to substitute into the loaded string
     *
     * @return the string associated with the passed key
     */

    static String formatFour( String key, Object arg1, Object arg2, Object arg3, Object arg4 )
    {
        // Convenience overload that passes four arguments straight to the loader's format, in
        // order.
        return loader.format( key, arg1, arg2, arg3, arg4 );
    }

} // End of NdStrings
