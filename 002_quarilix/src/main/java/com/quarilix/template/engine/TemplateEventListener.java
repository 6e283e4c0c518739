package com.quarilix.template.engine;

import java.util.EventListener;

/**
 * Interface implemented by objects which need to be notified regarding
 * templates.
 */
public interface TemplateEventListener extends EventListener {

    /**
     * Processes the specified event.
     */
    public void handleEvent(TemplateEvent te);
}
