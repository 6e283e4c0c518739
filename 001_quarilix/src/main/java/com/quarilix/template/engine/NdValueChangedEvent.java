/*
 * Event passed to listeners when a valued instance's string value changes, with the instance as
 * source and both the old and new values.
 */
package com.quarilix.template.engine;

import java.util.EventObject;

public class NdValueChangedEvent extends EventObject {
    private String oldValue;
    private String newValue;
    /**
     * Set from the manager's isHandlingSecondaryEvents when the event is fired.
     */
    private boolean secondary;

    NdValueChangedEvent(NdValuedInstance source, String oldVal, String newVal, boolean sec) {
        super(source);
        oldValue = oldVal;
        newValue = newVal;
        secondary = sec;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public boolean isSecondary() {
        return secondary;
    }
}
