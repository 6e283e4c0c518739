/*
 * Wraps a content node as a time constant whose value is the node's text, read on each call. It is
 * shown in single quotes and compared as an exact string.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class TimeConst
    extends SrlObjectBase
    implements NdTemplateRepositorySrlConstTime
{
    TimeConst (NdNamedContent content)
    {
        super (content);
    }
    
    public String getValue ()
    {
        return (SrlObjectBase.getTextContent (getContent ()));
    }
    
    public void setValue (String newValue)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public String toString ()
    {
        // Text X becomes 'X'; quotes inside are not escaped.
        StringBuffer buffer = new StringBuffer ("'");
        buffer.append (getValue ());
        buffer.append ("'");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof TimeConst))
            return false;
        TimeConst oneConst = this;
        TimeConst otherConst = (TimeConst) other;
        // The comparison is textual, so different spellings of one time are not equal.
        return oneConst.getValue ().equals (otherConst.getValue ());
    }
}
