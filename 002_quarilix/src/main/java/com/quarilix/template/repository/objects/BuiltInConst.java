/*
 * Wraps a content node as a built-in constant. getValue maps the "value" attribute string to an
 * integer code, and toString maps that code back to the same text. Equality compares only the
 * codes.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class BuiltInConst
    extends SrlObjectBase
    implements NdTemplateRepositorySrlConstBuiltIn
{
    BuiltInConst (NdNamedContent content)
    {
        super (content);
    }
    
    public int getValue ()
    {
        // A missing attribute reads as null, and null or any unrecognised string falls through to
        // -1; for example "unknown" gives 5.
        String val =
            SrlObjectBase.getStringAttribute (getContent (), "value", null);
        if ("true".equals (val))
            return 1;
        else if ("false".equals (val))
            return 2;
        else if ("null".equals (val))
            return 3;
        else if ("known".equals (val))
            return 4;
        else if ("unknown".equals (val))
            return 5;
        else if ("available".equals (val))
            return 6;
        else if ("unavailable".equals (val))
            return 7;
        else
            return -1;
    }
    
    public void setValue (int newValue)
    {
        // interface method, but we don't store our values
        // in objects.
    }
    
    public String toString ()
    {
        // Inverse of getValue: code 5 gives back "unknown", and the -1 from an unrecognised value
        // gives null.
        switch (getValue ())
        {
        case 1:
            return "true";
        case 2:
            return "false";
        case 3:
            return "null";
        case 4:
            return "known";
        case 5:
            return "unknown";
        case 6:
            return "available";
        case 7:
            return "unavailable";
        default:
            return null;
        }
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof BuiltInConst))
            return false;
        BuiltInConst oneConst = this;
        BuiltInConst otherConst = (BuiltInConst) other;
        // Two constants holding different unrecognised strings both map to -1 and so compare
        // equal.
        if (oneConst.getValue () != otherConst.getValue ())
            return false;
        return true;
    }
}
