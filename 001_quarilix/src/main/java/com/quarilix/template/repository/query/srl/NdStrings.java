/*
 * Gives this package's classes static access to message text through one NdStringsLoader created
 * from this class; each method only forwards its key and arguments to that loader, so no state
 * beyond the loader is kept.
 */
package com.quarilix.template.repository.query.srl;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    private static NdStringsLoader messages = new NdStringsLoader(NdStrings.class);

    static String getMessage(String key) {
        return messages.get(key);
    }

    static String formatMessage(String key, Object aObjects[]) {
        return messages.format(key, aObjects);
    }

    static String formatMessage(String key, Object aObject) {
        return messages.format(key, aObject);
    }

    static String formatMessage(String key, Object aObject, Object aObject1) {
        return messages.format(key, aObject, aObject1);
    }

    static String formatMessage(String key, Object aObject, Object aObject1, Object aObject2) {
        return messages.format(key, aObject, aObject1, aObject2);
    }

    static String formatMessage(String key, Object aObject, Object aObject1, Object aObject2, Object aObject3) {
        return messages.format(key, aObject, aObject1, aObject2, aObject3);
    }


    /**
     * Forwards exactly as formatMessage(String, Object) does, as the two-argument variant below
     * matches the three-argument formatMessage.
     */
    static String formatMessageWithArg(String key, Object aObject) {
        return messages.format(key, aObject);
    }

    static String formatMessageWithTwoArgs(String key, Object aObject, Object aObject1) {
        return messages.format(key, aObject, aObject1);
    }
}
