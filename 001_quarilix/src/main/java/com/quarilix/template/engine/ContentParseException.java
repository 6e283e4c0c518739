/*
 * Checked exception wrapping the cause of a parse failure; only code in this package can create
 * it.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when rule text cannot be parsed into template content.
 */
public class ContentParseException extends NdWrappedException {

    ContentParseException(Throwable cause) {
        super(cause);
    }
}
