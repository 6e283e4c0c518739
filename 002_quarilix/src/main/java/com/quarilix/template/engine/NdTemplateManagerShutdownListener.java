package com.quarilix.template.engine;

import java.util.EventListener;

/**
 * Interface for listeners of NdTemplateManager shutdowns.
 */
public interface NdTemplateManagerShutdownListener extends EventListener {

    /**
     * This is called when the associated NdTemplateManager
     * is shutting down.
     */
    void managerShutdown(NdTemplateManagerShutdownEvent ev);
}
