/*
 * Checks that inserting a reason code into an SRL reason code list fires one add event for its
 * position and no remove event. The stored content is built by hand as a named object with an
 * empty name and a type. An anonymous subclass records each fired event in a buffer so the test
 * can compare the exact sequence.
 */
package com.quarilix.template.repository.objects.rules;

import static org.junit.Assert.assertEquals;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;

import org.junit.Test;

public class NdPromSrlReasonCodeListContentImplTest {

    @Test
    public void insertingACodeReportsItAdded() {
        NdNamedContent type = new NdNamedContent("type");
        type.addElement(new NdText("NdReasonCodeList"));
        NdNamedContent content = new NdNamedContent("named-object");
        content.addElement(new NdNamedContent("name"));
        content.addElement(type);
        // The buffer is final so the anonymous subclass can append to it. The exact match "added
        // 0" rules out any remove event or second add.
        final StringBuffer events = new StringBuffer();
        NdPromSrlReasonCodeListContentImpl list = new NdPromSrlReasonCodeListContentImpl(content, null) {
            protected void fireObjectAdded(Object source, Object parentObject, Object object, String propertyName, int position) {
                events.append("added ").append(position);
            }
            protected void fireObjectRemoved(Object source, Object parentObject, Object object, String propertyName, int position) {
                events.append("removed ").append(position);
            }
        };
        list.insertSrlReasonCodeContentAt(new ReasonCodeItem(), 0);
        assertEquals("added 0", events.toString());
    }
}
