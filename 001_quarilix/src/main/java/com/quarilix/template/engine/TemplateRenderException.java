package com.quarilix.template.engine;

/**
 * Template exception indicating something went wrong with template rendering.
 */
public class TemplateRenderException extends NdTemplateException {

    public TemplateRenderException(final Throwable error) {
        super(error);
    }

    public TemplateRenderException(final String message) {
        super(message);
    }

    /**
     * The superclass takes the cause first and the message second, the reverse of this
     * constructor.
     */
    public TemplateRenderException(final String message, final Throwable error) {
        super(error, message);
    }
}
