/*
 * Package-private static front end. Every method passes its key and arguments unchanged to one
 * shared loader, so callers in the package need no loader instance.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.util.NdStringsLoader;

/** Looks up and formats messages through an NdStringsLoader. */
class NdStrings {
    /**
     * Created once when the class initializes; it is bound to NdStrings.class.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] arguments) {
        return loader.format(key, arguments);
    }

    /**
     * Fixed-arity overloads for one to four arguments spare callers from building an Object array.
     */
    static String format(String key, Object argument0) {
        return loader.format(key, argument0);
    }

    static String format(String key, Object argument0, Object argument1) {
        return loader.format(key, argument0, argument1);
    }

    static String format(String key, Object argument0, Object argument1, Object argument2) {
        return loader.format(key, argument0, argument1, argument2);
    }

    static String format(String key, Object argument0, Object argument1, Object argument2, Object argument3) {
        return loader.format(key, argument0, argument1, argument2, argument3);
    }
}
