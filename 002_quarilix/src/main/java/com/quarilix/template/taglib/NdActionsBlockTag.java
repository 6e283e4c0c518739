/*
 * Encloses event handler tags and keeps the set of event names they register through addEvent,
 * which containsEvent queries. At the tag's end its content is written out and release drops the
 * set, so events never carry over to the next use.
 */
package com.quarilix.template.taglib;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

public class NdActionsBlockTag extends NdBaseTag
{

    public NdActionsBlockTag()
    {
    }

    public void addEvent(String eventName)
    {
        // The table is made lazily, so containsEvent answers false before any handler registers;
        // repeated names collapse into one key.
        if(events == null)
            events = new Hashtable();
        events.put(eventName, eventName);
    }

    public boolean containsEvent(String eventName)
    {
        if(events == null)
            return false;
        else
            return events.containsKey(eventName);
    }

    public int doStartTag()
    {
        logEnterTag();
        return BodyTag.EVAL_BODY_TAG;
    }

    public int doEndTag()
        throws JspException
    {
        outputContent();
        logExitTag();
        release();
        return Tag.EVAL_PAGE;
    }

    public void release()
    {
        if(events != null)
        {
            events.clear();
            events = null;
        }
        super.release();
    }

    private Hashtable events;
}
