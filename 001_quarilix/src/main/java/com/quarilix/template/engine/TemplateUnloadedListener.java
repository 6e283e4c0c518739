package com.quarilix.template.engine;

import java.util.EventListener;

/**
 * Listener told by the template manager when templates are unloaded, so that caches
 * keyed on templates can drop their entries.
 */
public interface TemplateUnloadedListener extends EventListener {

    /**
     * Called when a template is unloaded. When the event carries no template, every
     * template has been unloaded.
     */
    public void templateUnloaded(TemplateUnloadedEvent event);
}
