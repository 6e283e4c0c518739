package com.quarilix.template.engine.resource;

import com.quarilix.util.NdStringsLoader;

/**
 * Internal string catalog for the messages of this package.
 */
class NdStrings {

    // The string messages available.
    private static NdStringsLoader messages =
            new NdStringsLoader((NdStrings.stringsClass != null ? NdStrings.stringsClass :
                (NdStrings.stringsClass = loadClass("com.quarilix.template.engine.resource.NdStrings"))));

    /**
     * Get a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @return Message in the defined language.
     */
    static String getMessage(String key) {
        // Message keys are resolved by the loader built for this class.
        return messages.get(key);
    }

    /**
     * Format a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @param parameters Parameters used to create the message.
     * @return Message in the defined language.
     */
    static String formatMessage(String key, Object[] parameters) {
        // This form accepts any number of parameters. The fixed-arity overloads below cover up to
        // four.
        return messages.format(key, parameters);
    }

    /**
     * Format a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @param parameter0 Parameter 0 used to create the message.
     * @return Message in the defined language.
     */
    static String formatMessage(String key, Object parameter0) {
        return messages.format(key, parameter0);
    }

    /**
     * Format a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @param parameter0 Parameter 0 used to create the message.
     * @param parameter1 Parameter 1 used to create the message.
     * @return Message in the defined language.
     */
    static String formatMessage(String key, Object parameter0,
            Object parameter1) {
        return messages.format(key, parameter0, parameter1);
    }

    /**
     * Format a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @param parameter0 Parameter 0 used to create the message.
     * @param parameter1 Parameter 1 used to create the message.
     * @param parameter2 Parameter 2 used to create the message.
     * @return Message in the defined language.
     */
    static String formatMessage(String key, Object parameter0,
            Object parameter1, Object parameter2) {
        return messages.format(key, parameter0, parameter1,
                parameter2);
    }

    /**
     * Format a string from the resource bundle file.
     *
     * @param key Message key of the string.
     * @param parameter0 Parameter 0 used to create the message.
     * @param parameter1 Parameter 1 used to create the message.
     * @param parameter2 Parameter 2 used to create the message.
     * @param parameter3 Parameter 3 used to create the message.
     * @return Message in the defined language.
     */
    static String formatMessage(String key, Object parameter0,
            Object parameter1, Object parameter2,
            Object parameter3) {
        return messages.format(key, parameter0, parameter1,
                parameter2, parameter3);
    }

    // Cached class object used by the strings loader.
    static Class stringsClass;
    /**
     * This is used by the messages initializer, which runs before the stringsClass declaration
     * below it. At that point stringsClass is still null, so it gets assigned here. The later
     * declaration has no initializer and keeps that value.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an unchecked error, so the static initializer needs
            // no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
