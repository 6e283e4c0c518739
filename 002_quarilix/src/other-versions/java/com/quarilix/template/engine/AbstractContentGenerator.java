/*
 * Base content generator that decides from a small static table, by element local name, whether an
 * element holds mixed content and whether it is indented.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

abstract class AbstractContentGenerator implements NdContentGenerator
{
    /**
     * The presence of a key marks a name as not mixed, and a TRUE_MARKER value also marks it as
     * indented; a null name makes Hashtable.get throw NullPointerException.
     */
    private static Hashtable indentRules = new Hashtable(2, 1.0f);

    private static final Object TRUE_MARKER = Boolean.TRUE;
    private static final Object FALSE_MARKER = Boolean.FALSE;

    static {

        // Listed elements are not mixed; TRUE_MARKER also marks them as indented
        indentRules.put("cell-group", TRUE_MARKER);
        indentRules.put("binding-reference", FALSE_MARKER);
    }

    public String generate(NdContentSection sourceSection,
                    NdUnresolvedContentHandler unresolvedContentHandler)
        throws NdTemplateException
    {
        throw new NdTemplateException("Oh! So this does need to be implemented");
    }
    
    public boolean isElementMixed(String localName)
    {
        // Any name in the table, whatever its marker, is reported as not mixed.
        if (indentRules.get(localName) != null)
        {
            return false;
        }
        return true;
    }

    public boolean isElementIndented(String localName)
    {
        // The value is compared by identity with TRUE_MARKER, so only cell-group counts as
        // indented, while binding-reference and unlisted names do not.
        if (indentRules.get(localName) == TRUE_MARKER)
        {
            return true;
        }
        return false;
    }


}
