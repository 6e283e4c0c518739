package com.quarilix.template.repository.naming;

/**
 * Supplies the strategy that NamingHelper uses for every naming call.
 */
public interface NamingContext {
    /**
     * Returns naming strategy that this context uses.
     *
     * @return naming strategy that this context uses
     */
    public NamingStrategy getNamingStrategy();
}
