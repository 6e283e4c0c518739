/*
 * Wraps a Throwable in an NdWrappedException through a package-private constructor.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedException;

public class TemplateWrappedException extends NdWrappedException {
    TemplateWrappedException(Throwable t)
    {
        super(t);
    }
}
