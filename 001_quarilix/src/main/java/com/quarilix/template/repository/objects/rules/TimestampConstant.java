/*
 * Timestamp constant expression node. getTimestamp parses the generated text with a calendar from
 * the inherited createCalendar and rethrows a parse failure as a repository exception. Nothing is
 * cached, so every call parses the text again, and the node has no children.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.text.ParseException;

class TimestampConstant extends ProjectCalendarContent
        implements NdPromSrlConstTimeStamp {

    TimestampConstant(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public NdTimestamp getTimestamp() throws NdRomException {
        try {
            return createCalendar().timestamp(generate());
        } catch (ParseException X) {
            throw new NdRomException(X);
        }
    }


    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public int getExpressionType() {
        return 17;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
