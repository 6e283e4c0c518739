// Stand-in for the rule engine's RuleCompiler: it checks nothing and reports no messages; its parse methods return the
// plainest tree, a single name or literal, and report any other text as a compilation error.
package com.quarilix.engines.rules.parser;

import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;

import java.util.Vector;

public class RuleCompiler
{
    private BooleanInitRule rule;

    public RuleCompiler(BooleanInitRule rule)
    {
        this.rule = rule;
    }

    /**
     * The stand-in reads a fragment the same way as a whole text, so the flag changes nothing.
     */
    public RuleCompiler(BooleanInitRule rule, boolean fragment)
    {
        this(rule);
    }

    public void compileBody() throws NdCompilationException
    {
    }

    public void compileRuleBody() throws NdCompilationException
    {
    }

    public void compileCondition() throws NdCompilationException
    {
    }

    public void compileConstraint() throws NdCompilationException
    {
    }

    public void compileCollection() throws NdCompilationException
    {
    }

    public void compileInitializer() throws NdCompilationException
    {
    }

    public RuleNode compile() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    /**
     * Returns the rules of the text; blank text has none.
     */
    public Vector getRuleList() throws NdCompilationException, NdResourceException
    {
        String text = rule.getSource();
        if (PlainOperand.read(text) != null) {
            throw PlainOperand.error(text);
        }
        return new Vector();
    }

    public RuleNode parseExpression() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public ParseNode parseExpression(boolean required) throws NdCompilationException, NdResourceException
    {
        String text = rule.getSource();
        PlainOperand operand = PlainOperand.read(text);
        if (operand == null) {
            if (required) {
                throw PlainOperand.error(text);
            }
            return null;
        }
        if (operand.name != null) {
            return new IdentifierNode(operand.name);
        }
        return new LiteralNode(operand.value, operand.decimals);
    }

    public RuleNode parseCondition() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseValue() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseRuleSet() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    /**
     * An optional statement may be blank, which gives null.
     */
    public RuleNode parseStatement(boolean optional) throws NdCompilationException, NdResourceException
    {
        return optional ? read() : readRequired();
    }

    public RuleNode parseTest() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseAlternate() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseAssignment() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseIteration() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    public RuleNode parseDeclaration() throws NdCompilationException, NdResourceException
    {
        return readRequired();
    }

    private RuleNode read() throws NdCompilationException, NdResourceException
    {
        PlainOperand operand = PlainOperand.read(rule.getSource());
        if (operand == null) {
            return null;
        }
        if (operand.name != null) {
            return new IdentifierExpression(operand.name);
        }
        return new ConstantExpression(operand.value, operand.decimals);
    }

    private RuleNode readRequired() throws NdCompilationException, NdResourceException
    {
        RuleNode node = read();
        if (node == null) {
            throw PlainOperand.error(rule.getSource());
        }
        return node;
    }
}
