/*
 * Carries the manager as event source and, optionally, the unloaded template; the constructors are
 * package-private, so only this package creates these events.
 */
package com.quarilix.template.engine;

/**
 * Event sent to the template unloaded listeners of a template manager. A null template
 * means that every template was unloaded.
 */
public class TemplateUnloadedEvent extends TemplateEvent {

    TemplateUnloadedEvent(NdTemplateManager source, NdTemplate template) {
        super(source, template);
    }

    TemplateUnloadedEvent(NdTemplateManager source) {
        super(source);
    }
}
