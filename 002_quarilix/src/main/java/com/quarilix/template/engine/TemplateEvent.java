package com.quarilix.template.engine;

import java.util.EventObject;

/**
 * An event generated regarding a template.
 */
public class TemplateEvent extends EventObject {

    /**
     * The template referenced in this event.
     */
    private NdTemplate template;


    /**
     * Constructor for internal use.
     */
    TemplateEvent(Object source, NdTemplate template) {
        super(source);
        this.template = template;
    }


    /**
     * Constructor for internal use.
     */
    TemplateEvent(Object source) {
        // Leaves the template null, so getTemplate returns null for events built this way.
        this(source, null);
    }


    /**
     * Retrieves the template referenced in this event.
     */
    public NdTemplate getTemplate() {
        return template;
    }
}
