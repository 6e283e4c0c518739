/*
 * Turns a time literal into an NdTime by parsing the node's generated text with the project
 * calendar. Nothing is cached, so changes to the text or the calendar show in the next call.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdTime;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.text.ParseException;

/**
 * Time literal. Each call to getTime parses the text again with the calendar of the project.
 */
class SrlConstTime extends ProjectCalendarContent
        implements NdPromSrlConstTime {

    SrlConstTime(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public NdTime getTime() throws NdRomException {
        try {
            return createCalendar().time(generate());
        } catch (ParseException X) {
            // The parse failure is wrapped so callers only deal with NdRomException.
            throw new NdRomException(X);
        }
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 16;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
