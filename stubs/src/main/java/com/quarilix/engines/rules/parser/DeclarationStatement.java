// Stand-in for the rule-language parser's DeclarationStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class DeclarationStatement extends RuleNode
{
    public abstract String getTypeName();

    public abstract RuleNode getTarget();

    public abstract RuleNode getInitializer();

    public abstract boolean isSome();

    public abstract boolean isNegated();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitDeclaration(this);
    }
}
