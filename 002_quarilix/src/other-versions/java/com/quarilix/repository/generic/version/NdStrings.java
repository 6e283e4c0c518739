/*
 * Gives the package static access to localized message strings through one shared NdStringsLoader
 * keyed by this class; formatArray and the fixed-arity formatN helpers pass their inserts straight
 * to the loader's format.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.util.NdStringsLoader;

/**
 * Access to resource bundle.
 */
class NdStrings {

    /**
     * Static fields initialize in textual order, so stringsClass is still null here; the null
     * branch runs and also caches the looked-up Class in that field.
     */
    private static NdStringsLoader stringsLoader =
        new NdStringsLoader(NdStrings.stringsClass != null ? NdStrings.stringsClass :
            (stringsClass = classForName("com.quarilix.repository.generic.version.NdStrings")));

    static Class stringsClass;

    static String get(String key) {
        return stringsLoader.get(key);
    }

    static String formatArray(String key, Object[] inserts) {
        return stringsLoader.format(key, inserts);
    }

    static String format1(String key, Object insert1) {
        return stringsLoader.format(key, insert1);
    }

    static String format2(String key, Object insert1, Object insert2) {
        return stringsLoader.format(key, insert1, insert2);
    }

    static String format3(String key, Object insert1, Object insert2, Object insert3) {
        return stringsLoader.format(key, insert1, insert2, insert3);
    }

    static String format4(String key, Object insert1, Object insert2, Object insert3,
          Object insert4) {
        return stringsLoader.format(key, insert1, insert2, insert3, insert4);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, which lets it be called from a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }

}
