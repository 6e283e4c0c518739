// Stand-in for the rule-language parser's ParseNode: the base of the parse tree the structured content builder walks.
package com.quarilix.engines.rules.parser;

public abstract class ParseNode
{
    public abstract void accept(ParseNodeVisitor visitor) throws VisitorException;
}
