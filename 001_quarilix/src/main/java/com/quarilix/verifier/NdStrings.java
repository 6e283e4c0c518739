package com.quarilix.verifier;

import com.quarilix.util.NdStringsLoader;

/**
 * Helper class to get localized messages from the strings repository of the verifier.
 */
public class NdStrings {

    /**
     * Caches the Class used to bind the string loader. It is filled on first use by the
     * initializer below.
     */
    static Class ndStringsClass;

    /**
     * ndStringsClass is declared first, so it is still null here and gets assigned during class
     * initialization. The loader is bound to this class from then on.
     */
    private static NdStringsLoader loader = new NdStringsLoader(ndStringsClass != null ? ndStringsClass : (ndStringsClass = classForName("com.quarilix.verifier.NdStrings")));

    /**
     * Return the message that matches the given key
     * @param anId key of text item to look for
     * @return the message that matches the given key
     */
    static String getString(String anId) {
        // What an unknown key produces is decided by NdStringsLoader, not here.
        return loader.get(anId);
    }

    /**
     * Returns a formatted message from the requested text item
     * @param anId id of text item to look for
     * @param anArgs arguments used to format the message
     * @return the formatted message
     */
    static String formatMessage(String anId, Object anArgs[]) {
        return loader.format(anId, anArgs);
    }

    /** Formats message by populating an id with a single value.
     * @param anId id of the text item.
     * @param anArg argument used to format the message
     * @return the formatted message
     * */
    static String formatMessage(String anId, Object anArg) {
        return loader.format(anId, anArg);
    }

    /** Formats message by populating an id with two values.
      * @param anId id of the text item.
      * @param anArg1 first argument used to format the message
      * @param anArg2 second argument used to format the message
      * @return the formatted message
     */
    static String formatMessage(String anId, Object anArg1, Object anArg2) {
        return loader.format(anId, anArg1, anArg2);
    }

    /** Formats message by populating an id with three values.
     * @param msgId id of the text item.
     * @param arg1 first argument used to format the message
     * @param arg2 second argument used to format the message
     * @param arg3 third argument used to format the message
     * @return the formatted message
     */
    static String formatMessage(String msgId,
                                Object arg1,
                                Object arg2,
                                Object arg3) {
        return loader.format(msgId, arg1, arg2, arg3);

    }

    /** Formats message by populating an id with four values.
     * @param msgId id of the text item.
     * @param arg1 first argument used to format the message
     * @param arg2 second argument used to format the message
     * @param arg3 third argument used to format the message
     * @param arg4 fourth argument used to format the message
     * @return the formatted message
     */
    static String formatMessage(String msgId,
                                Object arg1,
                                Object arg2,
                                Object arg3,
                                Object arg4) {
        return loader.format(msgId, arg1, arg2, arg3, arg4);

    }

    /**
     * Turns the checked ClassNotFoundException into an Error. That lets this method run inside a
     * static field initializer without a try block.
     */
    static Class classForName(String aClassName) {
        Class result = null;
        try {
            result = Class.forName(aClassName);
        } catch (ClassNotFoundException cnfEx) {
            // Only the message of the original exception is kept; it is not attached as the cause.
            throw new NoClassDefFoundError(cnfEx.getMessage());
        }
        return result;
    }
}
