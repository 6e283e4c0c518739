// Stand-in for the rule-language parser's VisitorException: thrown by a visitor of the parse tree.
package com.quarilix.engines.rules.parser;

import com.quarilix.util.NdWrappedException;

public class VisitorException extends NdWrappedException
{
    public VisitorException(String message)
    {
        super(message);
    }
}
