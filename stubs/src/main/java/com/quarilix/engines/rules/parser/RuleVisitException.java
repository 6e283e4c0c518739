// Stand-in for the rule-language parser's RuleVisitException: thrown by a visitor of the parse tree.
package com.quarilix.engines.rules.parser;

import com.quarilix.util.NdWrappedException;

public class RuleVisitException extends NdWrappedException
{
    public RuleVisitException(String message)
    {
        super(message);
    }
}
