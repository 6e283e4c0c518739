/*
 * Unchecked exception that may carry the metaphor model it concerns; getMetaphorInstanceName
 * returns that model's name, or "Unknown" when no model was given.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorModelException extends RuntimeException {
    private NdMetaphorModel metaphorInstance;

    public NdMetaphorModelException(NdMetaphorModel metaphor, String s) {
        super(s);
        metaphorInstance = metaphor;
    }

    public NdMetaphorModelException(String s) {
        super(s);
        metaphorInstance = null;
    }

    public String getMetaphorInstanceName() {
            return (metaphorInstance == null?"Unknown":metaphorInstance.getMetaphorName());
    }

    public NdMetaphorModel getMetaphorInstance() {
        return metaphorInstance;
    }
}
