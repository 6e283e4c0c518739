/*
 * Decides IF conditions. evaluate first tries a regex-driven evaluator on the expression text.
 * Only when that gives no answer does it compile the expression into a rule agent, which is cached
 * in the template manager. The regex path is evaluateTerm: it recognizes boolean literals, tests
 * on double-quoted strings, NOT, boolean comparisons, and OR or AND chains, and each pattern must
 * cover the whole input. reduceParentheses removes brackets by evaluating the innermost groups
 * through evaluateTerm and splicing the literal result back, so the two methods call each other
 * recursively. All patterns are built once, in the static block, from operator keywords read from
 * MessageTable.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.MessageTable;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * BooleanExpressionEvaluator evaluates boolean expressions for IF.
 */
public class BooleanExpressionEvaluator {


    // operator keywords, looked up by message number
    private static final String EQUALS_OP = MessageTable.getMessage(20);
    /**
     * Each keyword is later pasted into regular expressions without quoting, so its text is read
     * as regex syntax.
     */
    private static final String NOT_EQUALS_OP = MessageTable.getMessage(21);
    private static final String NOT_OP = MessageTable.getMessage(12);
    private static final String IS_OP = MessageTable.getMessage(301);
    private static final String IS_NOT_OP = MessageTable.getMessage(313);
    private static final String STARTS_WITH_OP = MessageTable.getMessage(26);
    private static final String ENDS_WITH_OP = MessageTable.getMessage(27);
    private static final String EMPTY_OP = MessageTable.getMessage(264);
    private static final String NOT_EMPTY_OP = MessageTable.getMessage(265);
    private static final String OR_OP = MessageTable.getMessage(11);
    private static final String AND_OP = MessageTable.getMessage(10);
    /**
     * Marks a paren position that is not set in reduceParentheses; at most one of the two markers
     * is meaningful at a time.
     */
    private static final int NO_POSITION = -1;
    /**
     * Written in place of a parenthesized group that evaluateTerm could not decide;
     * INVALID_PATTERN later detects it so the whole term yields null.
     */
    private static final String INVALID_VALUE = "INVAL";


    /**
     * Group numbering in these patterns matters: evaluateTerm reads operands by submatch index, so
     * adding a capturing group to any building block shifts those indexes.
     */
    private static final NdRegularExpression STRING_COMPARISON_PATTERN;
    private static final NdRegularExpression STRING_UNARY_PATTERN;
    private static final NdRegularExpression PARENTHESIZED_PATTERN;
    private static final NdRegularExpression FUNCTION_CALL_PATTERN;
    private static final NdRegularExpression OR_PATTERN;
    private static final NdRegularExpression AND_PATTERN;
    private static final NdRegularExpression BOOLEAN_OR_PATTERN;
    private static final NdRegularExpression BOOLEAN_AND_PATTERN;
    private static final NdRegularExpression NOT_PATTERN;
    private static final NdRegularExpression BOOLEAN_COMPARISON_PATTERN;
    private static final NdRegularExpression INVALID_PATTERN;

    /**
     * Static, so rule-agent lookup, building and evaluation are serialized across every evaluator
     * instance.
     */
    private static Object LOCK = new Object();


    static {
        // A syntax error here is wrapped in a runtime exception, which makes class initialization
        // fail.
        try {
            // some common pieces
            String optional_space = "\\s*";
            // Captures the text between the quotes without the quotes themselves; a quoted operand
            // cannot contain a double quote.
            String double_quote = "\"([^\"]*)\"";

            // these are recognized by strings
            String unary_operation = "(" + EMPTY_OP + "|" + NOT_EMPTY_OP + ")";
            String binary_operation =
                    "(" +
                    EQUALS_OP + "|" +
                    NOT_EQUALS_OP + "|" +
                    IS_OP + "|" +
                    IS_NOT_OP + "|" +
                    STARTS_WITH_OP + "|" +
                    ENDS_WITH_OP +
                    ")";
            String unary_term = double_quote + optional_space + unary_operation;
            String binary_term = double_quote + optional_space + binary_operation + optional_space + double_quote;
            // string_term has six capturing groups: one outer, two in unary_term and three in
            // binary_term.
            String string_term = "(" + unary_term + "|" + binary_term + ")";


            // With string_term taking groups 0 to 5, group 6 is everything after the first OR
            // keyword; evaluateTerm recurses on it, so a chain of n terms is folded from the
            // right.
            String stringOrChain =
                    string_term + optional_space + OR_OP + optional_space + // e.g., "a" EQUALS "b" OR
                    "((" + string_term + optional_space + OR_OP + optional_space + ")*" +
                    string_term + ")";
            String stringAndChain =
                    string_term + optional_space + AND_OP + optional_space + // e.g., "a" IS "b" AND
                    "((" + string_term + optional_space + AND_OP + optional_space + ")*" +
                    string_term + ")";

            // these are recognized by Java primitive boolean's
            String b_boolean1 = "(" + Boolean.TRUE.toString() + "|" + Boolean.FALSE.toString() + ")";
            String b_boolean2 = b_boolean1;
            String booleanOperation = "(" + EQUALS_OP + "|" + NOT_EQUALS_OP + ")";
            String booleanCombination = b_boolean1 + optional_space + booleanOperation + optional_space + b_boolean2;

            // these are needed for support of the NOT operator
            String not_operation = "(" + NOT_OP + ")";
            String booleanNoop = not_operation + optional_space + "(" + b_boolean1 + ")";

            // Here group 0 is the first literal and group 1 is the rest of the chain after the
            // first OR.
            String booleanOrChain =
                    b_boolean1 + optional_space + OR_OP + optional_space + // e.g., true OR
                    "((" + b_boolean1 + optional_space + OR_OP + optional_space + ")*" +
                    b_boolean1 + ")";
            String booleanAndChain =
                    b_boolean1 + optional_space + AND_OP + optional_space + // e.g., true AND
                    "((" + b_boolean1 + optional_space + AND_OP + optional_space + ")*" +
                    b_boolean1 + ")";

            STRING_UNARY_PATTERN = new NdRegularExpression(unary_term, null);
            STRING_COMPARISON_PATTERN = new NdRegularExpression(binary_term, null);
            // Matches only input wholly wrapped in one pair of brackets with no brackets inside,
            // for example "(true)".
            PARENTHESIZED_PATTERN = new NdRegularExpression("^\\(([^()]+)\\)$", null);
            // Matches any text that contains an opening bracket followed later by a closing one,
            // so it serves as a test for "any parentheses remain".
            FUNCTION_CALL_PATTERN = new NdRegularExpression("([^(]*)\\((.*?)\\)(.*)", null);
            OR_PATTERN = new NdRegularExpression(stringOrChain, null);
            AND_PATTERN = new NdRegularExpression(stringAndChain, null);
            BOOLEAN_OR_PATTERN = new NdRegularExpression(booleanOrChain, null);
            BOOLEAN_AND_PATTERN = new NdRegularExpression(booleanAndChain, null);
            NOT_PATTERN = new NdRegularExpression(booleanNoop, null);
            BOOLEAN_COMPARISON_PATTERN = new NdRegularExpression(booleanCombination, null);
            // Unanchored and greedy on both sides, so the marker anywhere in the input matches,
            // including inside a quoted operand.
            INVALID_PATTERN = new NdRegularExpression(".*" + INVALID_VALUE + ".*", null);
        } catch (NdRegExSyntaxException ex) {
            throw new NdWrappedRuntimeException(ex);
        }
    }

    // an instance variable
    private NdTemplateManager templateManager;


    /**
     * Create a BooleanExpressionEvaluator.
     *
     * @param tm the template manager (needed for caching).
     */
    public BooleanExpressionEvaluator(NdTemplateManager tm) {
        // The manager is used only as a cache of compiled rule agents keyed by the expression
        // text.
        this.templateManager = tm;
    }


    /**
     * Returns the shared Boolean constants rather than allocating.
     */
    private static Boolean toBoolean(boolean b) {
        return b ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Text outside brackets is copied one character at a time. An opening bracket that follows
     * another unclosed one flushes the earlier text verbatim and moves the marker inward, so only
     * the innermost group is evaluated. Example: "((true))" becomes "(true)" on the first pass,
     * and the recursive pass then gives "true".
     */
    private String reduceParentheses(String input) {

        // trim off white space around the input
        input = input.trim();

        // set up markers ... at any given time, only one is valid
        int openParen = NO_POSITION;
        int closeParen = NO_POSITION;

        int i = 0;

        StringBuffer buffer = new StringBuffer(input.length());

        // read the input character-by-character
        while (i < input.length()) {

            // scan forward for the next paren
            char nextChar = input.charAt(i);
            // A nested opening bracket keeps the outer "(" and anything before it as literal text.
            if (nextChar == '(') {
                if (openParen != NO_POSITION) {
                    buffer.append(input.substring(openParen, i));
                }
                openParen = i;
                closeParen = NO_POSITION;
            } else if (nextChar == ')') {
                // Copies a run such as ")" that lies between two consecutive closing brackets.
                if (closeParen != NO_POSITION) {
                    buffer.append(input.substring(closeParen, i));
                }
                closeParen = i;
            } else if (openParen == NO_POSITION && closeParen == NO_POSITION) {
                buffer.append(nextChar);
            }
            // handle the case where we have already found a pair, and have to reduce an expression
            if (closeParen > openParen && openParen != NO_POSITION) {
                Boolean reducedTerm = evaluateTerm(input.substring(openParen + 1, closeParen));
                // An undecidable group is replaced by the marker rather than dropped, so the
                // surrounding expression can no longer evaluate to a wrong literal.
                buffer.append(reducedTerm != null ? reducedTerm.toString() : INVALID_VALUE);
                openParen = NO_POSITION;
                closeParen = NO_POSITION;
            }

            // handle the case where we are at the end, but now have set a marker
            if ((i + 1) == input.length() && closeParen != NO_POSITION && openParen == NO_POSITION) {
                buffer.append(input.substring(closeParen, i + 1));
            }

            i++;
        }

        input = buffer.toString();

        // next check for function calls that are not part of parentheses
        NdRegExMatch functionCall;
        // Each pass removes one nesting level; the loop repeats until no bracket pair is left.
        while ((functionCall = FUNCTION_CALL_PATTERN.match(input))!= null &&
                functionCall.getMatch() != null) {
            input = reduceParentheses(input);
        }
        return input;
    }

    private Boolean evaluateTerm(String input) {

        // The trimmed text is kept so that reduceParentheses sees the same string it was given.
        String originalInput = input.trim();
        input = originalInput;
        if (input.equals(Boolean.TRUE.toString())) {
            return Boolean.TRUE;
        } else if (input.equals(Boolean.FALSE.toString())) {
            return Boolean.FALSE;
        }
        NdRegExMatch match;
        // The length comparison ensures the pattern matched the entire input and not just a part
        // of it; every later branch repeats this check.
        if ((match = PARENTHESIZED_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            if (match.getSubmatch().length == 1) {
                String paren = match.getSubmatch(0);
                return evaluateTerm(paren);
            }
        }
        // Any remaining brackets are reduced first and the flattened result is evaluated again.
        if ((match = FUNCTION_CALL_PATTERN.match(input))!= null && match.getMatch() != null) {
            return evaluateTerm(reduceParentheses(originalInput));
        }
        // Checked before the other forms, so a term containing a failed group is reported as
        // undecidable.
        if ((match = INVALID_PATTERN.match(input)) != null && match.getMatch() != null) {
            return null;
        } else if ((match = NOT_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()
                && match.getSubmatch().length >= 2) {
            String not_body = match.getSubmatch(1);
            if (not_body.equals(Boolean.TRUE.toString())) {
                return Boolean.FALSE;
            } else if (not_body.equals(Boolean.FALSE.toString())) {
                return Boolean.TRUE;
            }
        } else if ((match = BOOLEAN_COMPARISON_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            // new Boolean(String) is true only for the text "true", ignoring case.
            Boolean left = new Boolean(match.getSubmatch(0).trim());
            String op = match.getSubmatch(1).trim();
            Boolean right = new Boolean(match.getSubmatch(2).trim());
            if (op.equals(EQUALS_OP)) {
                return toBoolean(left.equals(right));
            } else if (op.equals(NOT_EQUALS_OP)) {
                return toBoolean(!left.equals(right));
            } else if (op.equals(IS_NOT_OP)) {
                return toBoolean(!left.equals(right));
            }
        } else if ((match = STRING_COMPARISON_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()
                && match.getSubmatch().length == 3) {
            String left = match.getSubmatch(0);
            String op = match.getSubmatch(1).trim();
            String right = match.getSubmatch(2);
            if (op.equals(EQUALS_OP)) {
                return toBoolean(left.equals(right));
            } else if (op.equals(NOT_EQUALS_OP)) {
                return toBoolean(!left.equals(right));
            } else if (op.equals(IS_OP)) {
                return toBoolean(left.equals(right));
            } else if (op.equals(IS_NOT_OP)) {
                return toBoolean(!left.equals(right));
            } else if (op.equals(STARTS_WITH_OP)) {
                return toBoolean(left.startsWith(right));
            } else if (op.equals(ENDS_WITH_OP)) {
                return toBoolean(left.endsWith(right));
            }
        } else if ((match = STRING_UNARY_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()
                && match.getSubmatch().length == 2) {
            String left = match.getSubmatch(0);
            String op = match.getSubmatch(1).trim();
            if (op.equals(EMPTY_OP)) {
                return toBoolean(left.length() == 0);
            } else if (op.equals(NOT_EMPTY_OP)) {
                return toBoolean(left.length() != 0);
            }
        } else if ((match = OR_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            Boolean left = evaluateTerm(match.getSubmatch(0));
            Boolean right = evaluateTerm(match.getSubmatch(6));
            // If either side is undecidable the whole chain is undecidable, even when the other
            // side alone would settle it.
            if (left != null && right != null) {
                return toBoolean(left.booleanValue() || right.booleanValue());
            }
        } else if ((match = AND_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            Boolean left = evaluateTerm(match.getSubmatch(0));
            Boolean right = evaluateTerm(match.getSubmatch(6));
            if (left != null && right != null) {
                return toBoolean(left.booleanValue() && right.booleanValue());
            }
        } else if ((match = BOOLEAN_OR_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            Boolean left = evaluateTerm(match.getSubmatch(0));
            Boolean right = evaluateTerm(match.getSubmatch(1));
            if (left != null && right != null) {
                return toBoolean(left.booleanValue() || right.booleanValue());
            }
        } else if ((match = BOOLEAN_AND_PATTERN.match(input))!= null && match.getMatch() != null && match.getMatch().length() == input.length()) {
            Boolean left = evaluateTerm(match.getSubmatch(0));
            Boolean right = evaluateTerm(match.getSubmatch(1));
            if (left != null && right != null) {
                return toBoolean(left.booleanValue() && right.booleanValue());
            }
        }
        // Null means "not understood here" and sends evaluate to the rule agent.
        return null;
    }

    /**
     * Evaluate an expression. Simple expressions are evaluated directly;
     * anything else is compiled into a cached rule agent and evaluated there.
     *
     * @throws NdExpressionEvaluatorException if the rule agent fails to
     * evaluate the expression
     */
    public boolean evaluate(String expression)
            throws NdExpressionEvaluatorException {

        // The regex path is tried first so that simple expressions never need a rule agent.
        Boolean evaluateResult;
        if ((evaluateResult = evaluateTerm(expression))!= null) {
            return evaluateResult.booleanValue();
        }
        try {

            // evaluate the expression
            NdRuleAgent agent = null;
            // Lookup, build, cache store, initialization and the read of b all happen under one
            // lock, so an agent is never built twice at once or read while another thread
            // reinitializes it.
            synchronized (LOCK) {
                agent = templateManager.getTemplateResolverAgent(expression);
                if (agent == null) {
                    agent = NdRuleAgent.createRuleAgent(
                            new NdStringProjectResource()
                    );
                    agent.loadProject();
                    NdStringRuleBaseResource resource = new NdStringRuleBaseResource();

                    // The expression becomes the initial value of a boolean variable b, which is
                    // read back after initialize.
                    resource.setText(
                            "b is a boolean initially " + expression + "."
                    );
                    BooleanInitRule rule = new BooleanInitRule(agent, resource);
                    agent.add(rule);
                    agent.compile();
                    templateManager.putTemplateResolverAgent(expression, agent);
                }
                agent.initialize();
                return agent.getVariableBooleanValue("b");
            }
        } catch (Exception ex) {
            // Any failure is rethrown together with the expression text.
            NdExpressionEvaluatorException evalEx = new NdExpressionEvaluatorException(ex, expression);
            throw evalEx;
        }
    }
}
