/*
 * Wraps a content node as a date constant whose value is the node's text, read fresh on each call.
 * It is shown between single quotes and compared by exact string equality.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ConstDate
    extends SrlObjectBase
    implements NdTemplateRepositorySrlConstDate
{
    ConstDate (NdNamedContent content)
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
        // Text X renders as 'X'; quotes inside the text are not escaped.
        StringBuffer buffer = new StringBuffer ("'");
        buffer.append (getValue ());
        buffer.append ("'");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof ConstDate))
            return false;
        ConstDate oneConst = this;
        ConstDate otherConst = (ConstDate) other;
        // The comparison is textual, so two different spellings of the same date are not equal.
        return oneConst.getValue ().equals (otherConst.getValue ());
    }
}
