/*
 * Checked exception whose detail text is built once at construction from a message, a name and
 * either a qualifier or an identifier.
 */
package com.quarilix.template.engine;

/**
 * This exception gets thrown when the internal state of the 
 * template structures is inconsistent. 
 */
public class NdIllegalSyntaxException extends Exception {

    private String message;

    NdIllegalSyntaxException(String message, NdName name, String qualifier) {
        // No text goes to the superclass, so getMessage returns null and the formatted text is
        // read through getDetail.
        super();
        // For message "Bad", a name printing as /a/b and qualifier "x", the result is
        // "Bad[/a/b[x]]"; a null message appears as "null".
        this.message = new StringBuffer(String.valueOf(message))
                                .append("[") //$NON-NLS-1$
                                .append(name)
                                .append("[") //$NON-NLS-1$
                                .append(qualifier)
                                .append("]]").toString(); //$NON-NLS-1$
    }

    NdIllegalSyntaxException(String message, String uuid, NdName name) {
        super();
        // Gives message[uuid:name], e.g. "Bad[id1:/a/b]".
        this.message = new StringBuffer(String.valueOf(message)).append("[") //$NON-NLS-1$
                                                .append(uuid).append(":") //$NON-NLS-1$
                                                .append(name).append("]").toString(); //$NON-NLS-1$
    }

    String getDetail() {
        return message;
    }
}
