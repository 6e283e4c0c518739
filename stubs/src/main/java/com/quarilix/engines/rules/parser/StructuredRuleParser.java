// Stand-in for the rule engine's StructuredRuleParser: it returns the plainest tree, a single name or literal, and
// reports any other text as a compilation error; blank text holds no statements.
package com.quarilix.engines.rules.parser;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.RuleTokenizer;

import java.util.Vector;

public class StructuredRuleParser
{
    private RuleTokenizer tokenizer;

    public StructuredRuleParser(RuleTokenizer tokenizer)
    {
        this.tokenizer = tokenizer;
    }

    public Vector parseStatements() throws NdCompilationException
    {
        String text = tokenizer.getText();
        if (PlainOperand.read(text) != null) {
            throw PlainOperand.error(text);
        }
        return new Vector();
    }

    public ParseNode parseExpression() throws NdCompilationException
    {
        return readRequired();
    }

    public ParseNode parseCondition() throws NdCompilationException
    {
        return readRequired();
    }

    public ParseNode parseCollection() throws NdCompilationException
    {
        return readRequired();
    }

    public ParseNode parseConstraint() throws NdCompilationException
    {
        return readRequired();
    }

    public ParseNode parseInitialValue() throws NdCompilationException
    {
        return readRequired();
    }

    /**
     * A rule is never a single operand, so the stand-in reports every rule as an error.
     */
    public RuleNode parseRule() throws NdCompilationException
    {
        throw PlainOperand.error(tokenizer.getText());
    }

    private ParseNode readRequired() throws NdCompilationException
    {
        String text = tokenizer.getText();
        PlainOperand operand = PlainOperand.read(text);
        if (operand == null) {
            throw PlainOperand.error(text);
        }
        if (operand.name != null) {
            return new IdentifierNode(operand.name);
        }
        return new ConstantNode(operand.value, operand.decimals);
    }
}
