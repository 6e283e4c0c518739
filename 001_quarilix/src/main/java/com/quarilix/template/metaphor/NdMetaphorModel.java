package com.quarilix.template.metaphor;

/**
 * Contract for a metaphor instance: its name, read-only state, disposal and the dynamic metaphor
 * flag.
 */
public interface NdMetaphorModel {

    /**
     * Releases resources held by this model
     */
    public void dispose();
    /**
     * Return the metaphor instance name
     */
    public String getMetaphorName();

    /**
     * Set the instance name; throws NdMetaphorModelException if it is an illegal name.
     */
    public void setMetaphorName(String name) throws NdMetaphorModelException;

    public void setReadOnly(boolean readOnly);
    public boolean isReadOnly();

    public boolean isDynamicMetaphorEnabled();

}
