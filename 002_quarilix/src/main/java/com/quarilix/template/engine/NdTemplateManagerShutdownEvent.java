package com.quarilix.template.engine;

import java.util.EventObject;

/**
 * Event used to inform listeners that the NdTemplateManager is shutting down.
 */
public class NdTemplateManagerShutdownEvent extends EventObject {

    /**
     * The manager becomes the event source. The constructor is package-private, so only the engine
     * package can fire this event.
     */
    NdTemplateManagerShutdownEvent(NdTemplateManager mgr) {
        super(mgr);
    }

}
