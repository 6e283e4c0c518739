/*
 * Turns QL text into a tree of NdQl nodes by recursive descent with one token of lookahead.
 * NdQlLexer writes each token into the public token field. next() copies that token into
 * currentToken and its code into current, and consume() records lastLocation before advancing, so
 * span() can cover a construct from its first token to its last consumed one. Each grammar level
 * calls the next tighter one, giving OR below AND below NOT and quantifiers, then comparisons,
 * then additive, multiplicative and unary operators. Any error is thrown as NdQlSyntaxException,
 * which unwinds the whole descent and becomes a single callback anomaly in parse().
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.query.commonl.NdLexicalError;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQueryError;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;
import com.quarilix.verifier.query.commonl.NdToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser of the older query language QL into its syntax tree (a NdQlQueryUnitNode), read through
 * NdQlLexer, which hands each token to the parser through the public field token.
 * <pre>
 * unit      := query {query}
 * query     := FIND name {',' name} (SUCH THAT | WHERE) expr '.'
 * expr      := and {OR and};  and := not {AND not}
 * not       := NOT not | (EXISTS | FORALL) name {',' name} ':' not | comparison
 * comparison:= value [relop value [relop value]] [IN name {',' name}]
 * value     := term {('+' | '-') term};  term := unary {('*' | '/') unary};  unary := '-' unary | primary
 * primary   := literal | number unit | path | path '[' path value {',' path value} ']'
 *            | '(' expr ')' | ('[' | '(') value '..' value (']' | ')') {'|' range}
 * </pre>
 */
public class NdQlParser {

    /**
     * Codes returned by yylex and held in current. parse() treats 0 as end of input, and
     * parsePrimary, parseNot and the operator loops compare a consumed token's ival against these
     * values to tell alternatives apart.
     */
    public static final int IDENTIFIER = 257;
    public static final int FIND = 258;
    public static final int SUCH = 259;
    public static final int THAT = 260;
    public static final int WHERE = 261;
    public static final int AND = 262;
    public static final int OR = 263;
    public static final int NOT = 264;
    public static final int EXISTS = 265;
    public static final int FORALL = 266;
    public static final int IN = 267;
    public static final int DOT = 268;
    public static final int COMMA = 269;
    public static final int COLON = 270;
    public static final int LPAREN = 271;
    public static final int RPAREN = 272;
    public static final int LBRACKET = 273;
    public static final int RBRACKET = 274;
    public static final int EQ = 275;
    public static final int NE = 276;
    public static final int LT = 277;
    public static final int GT = 278;
    public static final int LE = 279;
    public static final int GE = 280;
    public static final int PLUS = 281;
    public static final int MINUS = 282;
    public static final int TIMES = 283;
    public static final int DIVIDE = 284;
    public static final int DOTDOT = 285;
    public static final int BAR = 286;
    public static final int IS = 287;
    public static final int REAL_LITERAL = 288;
    public static final int INTEGER_LITERAL = 289;
    public static final int STRING_LITERAL = 290;
    public static final int DATE_LITERAL = 291;
    public static final int TIME_LITERAL = 292;
    public static final int TIMESTAMP_LITERAL = 293;
    public static final int LOGICAL_LITERAL = 294;
    public static final int NULL_LITERAL = 295;
    public static final int SPECIAL_LITERAL = 296;

    /**
     * The token last read by the lexer.
     */
    public NdToken token;

    /**
     * The text to parse; the lexer is built over it only when parse() runs.
     */
    private final Reader reader;
    private NdQlLexer lexer;
    /**
     * Code of the lookahead token, not yet consumed; 0 once the lexer reports end of input.
     */
    private int current;
    /**
     * The lookahead token itself, copied out of token right after each yylex because the lexer
     * overwrites token on the next call.
     */
    private NdToken currentToken;
    /**
     * Location of the last consumed token, which is the end point of every span; it stays null
     * until the first consume.
     */
    private NdQuerySourceLocation lastLocation;

    /**
     * A syntax or lexical error; it ends the parse.
     */
    private static class NdQlSyntaxException extends RuntimeException {
        /**
         * Chooses between the lexical and the syntax anomaly kind in parse(). Being unchecked lets
         * the exception leave any depth of the descent without throws clauses.
         */
        final boolean lexical;
        /**
         * Where the error is reported; parse() passes its first line and column to NdQueryError.
         */
        final NdQuerySourceLocation location;

        NdQlSyntaxException(String message, boolean lexical, NdQuerySourceLocation location) {
            super(message);
            this.lexical = lexical;
            this.location = location;
        }
    }

    public NdQlParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Parses the whole text; an error is fired as an NdQueryError through the callback and the
     * result is then null.
     */
    public NdQueryAstNode parse(NdStaticVerifierCallback callback) {
        try {
            // The lexer gets this parser so it can fill token, and next() then primes the
            // lookahead before the first query is read.
            lexer = new NdQlLexer(reader, this);
            next();
            NdQuerySourceLocation start = currentToken.getLocation();
            List statements = new ArrayList();
            // Each pass reads one complete FIND ... '.' query, so leftover text that does not
            // start with FIND fails in expect.
            while (current != 0) {
                statements.add(parseQuery());
            }
            // The unit spans from the first token to the final '.' consumed.
            return new NdQlQueryUnitNode(toArray(statements), span(start));
        } catch (NdQlSyntaxException e) {
            // Only the first error is reported; the partial tree is dropped and null is returned.
            callback.fireAnomaly(new NdQueryError(
                e.lexical ? NdQueryError.QUERY_LEXICAL_ERROR_ANOMALY : NdQueryError.QUERY_SYNTAX_ERROR_ANOMALY,
                e.getMessage(), e.location.getFirstLine(), e.location.getFirstColumn()));
            return null;
        }
    }

    private void next() {
        try {
            // yylex sets token as a side effect and returns its code.
            current = lexer.yylex();
        } catch (NdLexicalError e) {
            // A lexical error is placed at the token last set by the lexer, with the offending
            // image in the message.
            throw new NdQlSyntaxException(NdStrings.formatWithOne("QueryLexicalError", e.getImage()), true,
                token.getLocation());
        } catch (IOException e) {
            // An I/O failure has no source position, so a zero location is built.
            throw new NdQlSyntaxException(NdStrings.formatWithOne("QueryLexicalError", e.getMessage()), true,
                new NdQuerySourceLocation(0, 0, 0, 0, 0, 0, ""));
        }
        currentToken = token;
    }

    private NdToken consume() {
        NdToken consumed = currentToken;
        // Stored before next() replaces currentToken, so span() ends at this token rather than at
        // the lookahead.
        lastLocation = consumed.getLocation();
        next();
        return consumed;
    }

    /**
     * Consumes only on a match; on a mismatch nothing moves, which lets callers try alternatives.
     */
    private boolean accept(int code) {
        if (current == code) {
            consume();
            return true;
        }
        return false;
    }

    private NdToken expect(int code) {
        // The message quotes the text of the unexpected token and points at it.
        if (current != code) {
            throw new NdQlSyntaxException(NdStrings.formatWithOne("QuerySyntaxError",
                currentToken.getLocation().getText()), false, currentToken.getLocation());
        }
        return consume();
    }

    private NdQuerySourceLocation span(NdQuerySourceLocation from) {
        // Before any token is consumed, the span collapses to from alone.
        return NdQuerySourceLocation.concat(lexer, from, lastLocation == null ? from : lastLocation);
    }

    private static NdQueryAstNode[] toArray(List nodes) {
        // Copies the raw list into a typed node array in list order.
        return (NdQueryAstNode[]) nodes.toArray(new NdQueryAstNode[nodes.size()]);
    }

    private NdQueryAstNode parseQuery() {
        // The consequent covers FIND and the name list. For "FIND a, b WHERE x = 1." the
        // consequent spans "FIND a, b" and the query spans the whole text up to '.'.
        NdQuerySourceLocation start = expect(FIND).getLocation();
        NdQueryAstNode[] names = parseNames();
        NdQueryAstNode consequent = new NdQlConsequentStmtNode(names, span(start));
        // Either "SUCH THAT" or "WHERE" introduces the body; SUCH without THAT fails in expect.
        if (accept(SUCH)) {
            expect(THAT);
        } else {
            expect(WHERE);
        }
        NdQueryAstNode body = parseExpression();
        expect(DOT);
        return new NdQlQueryStmtNode(consequent, body, span(start));
    }

    private NdQueryAstNode[] parseNames() {
        List names = new ArrayList();
        // At least one name is required. "a, b" gives two identifier nodes, and a trailing comma
        // with no name fails.
        do {
            NdToken name = expect(IDENTIFIER);
            names.add(new NdQlIdentifierNode(name.sval, name.getLocation()));
        } while (accept(COMMA));
        return toArray(names);
    }

    private NdQueryAstNode parseExpression() {
        NdQuerySourceLocation start = currentToken.getLocation();
        NdQueryAstNode left = parseAnd();
        // Left-associative: "a OR b OR c" becomes Or(Or(a, b), c), each node spanning from the
        // start of a.
        while (accept(OR)) {
            left = new NdQlOrExprNode(left, parseAnd(), span(start));
        }
        return left;
    }

    private NdQueryAstNode parseAnd() {
        NdQuerySourceLocation start = currentToken.getLocation();
        NdQueryAstNode left = parseNot();
        // Same shape as OR but one level tighter, so "a OR b AND c" groups as a OR (b AND c).
        while (accept(AND)) {
            left = new NdQlAndExprNode(left, parseNot(), span(start));
        }
        return left;
    }

    private NdQueryAstNode parseNot() {
        NdQuerySourceLocation start = currentToken.getLocation();
        // NOT recurses into itself, so "NOT NOT a" nests two NOT nodes.
        if (accept(NOT)) {
            return new NdQlNotExprNode(parseNot(), span(start));
        }
        if (current == EXISTS || current == FORALL) {
            // The token code kept in ival separates EXISTS from FORALL after the keyword is
            // consumed.
            boolean exists = consume().ival == EXISTS;
            NdQueryAstNode[] names = parseNames();
            expect(COLON);
            // The body is a single NOT-level operand. So "EXISTS x: a AND b" quantifies only a,
            // and the AND joins the quantified node with b.
            NdQueryAstNode body = parseNot();
            return exists ? (NdQueryAstNode) new NdQlExistsExprNode(names, body, span(start))
                          : (NdQueryAstNode) new NdQlForallExprNode(names, body, span(start));
        }
        return parseComparison();
    }

    private NdOperator relationalOperator() {
        // Peeks at the lookahead without consuming it; null means no relational operator follows.
        switch (current) {
            case EQ: return NdOperator.EQUAL;
            case NE: return NdOperator.NOT_EQUAL;
            case LT: return NdOperator.LESS;
            case GT: return NdOperator.GREATER;
            case LE: return NdOperator.LESS_EQUAL;
            case GE: return NdOperator.GREATER_EQUAL;
            // IS counts as a relational operator and maps to IS_A.
            case IS: return NdOperator.IS_A;
            default: return null;
        }
    }

    private NdQueryAstNode parseComparison() {
        NdQuerySourceLocation start = currentToken.getLocation();
        NdQueryAstNode result = parseValue();
        NdOperator operator = relationalOperator();
        if (operator != null) {
            consume();
            NdQueryAstNode middle = parseValue();
            NdOperator rightOperator = relationalOperator();
            // A second operator makes a chained comparison. "1 < x <= 10" becomes one ternary node
            // holding both operators and three values; a third operator is not taken here and is
            // left for the caller.
            if (rightOperator != null) {
                consume();
                result = new NdQlCmpTernaryExprNode(result, operator, middle, rightOperator, parseValue(), span(start));
            } else {
                // The operator comes first here, then the left and right operands.
                result = new NdQlCmpExprNode(operator, result, middle, span(start));
            }
        }
        // IN may follow a comparison or a bare value and wraps it. "x IN a, b" gives a scope node
        // with "a" and "b" as plain strings.
        if (accept(IN)) {
            List scopes = new ArrayList();
            do {
                scopes.add(expect(IDENTIFIER).sval);
            } while (accept(COMMA));
            result = new NdQlScopeExprNode(result, (String[]) scopes.toArray(new String[scopes.size()]), span(start));
        }
        return result;
    }

    private NdQueryAstNode parseValue() {
        NdQuerySourceLocation start = currentToken.getLocation();
        NdQueryAstNode left = parseTerm();
        // Binds looser than * and /, so "1 + 2 * 3" gives Add(1, Mul(2, 3)); "8 - 2 - 1" groups as
        // Sub(Sub(8, 2), 1).
        while (current == PLUS || current == MINUS) {
            boolean add = consume().ival == PLUS;
            NdQueryAstNode right = parseTerm();
            left = add ? (NdQueryAstNode) new NdQlAddExprNode(left, right, span(start))
                       : (NdQueryAstNode) new NdQlSubExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseTerm() {
        NdQuerySourceLocation start = currentToken.getLocation();
        NdQueryAstNode left = parseUnary();
        while (current == TIMES || current == DIVIDE) {
            boolean multiply = consume().ival == TIMES;
            NdQueryAstNode right = parseUnary();
            left = multiply ? (NdQueryAstNode) new NdQlMulExprNode(left, right, span(start))
                            : (NdQueryAstNode) new NdQlDivExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseUnary() {
        NdQuerySourceLocation start = currentToken.getLocation();
        // Unary minus recurses, so "--x" nests two negations around x.
        if (accept(MINUS)) {
            return new NdQlNegExprNode(parseUnary(), span(start));
        }
        return parsePrimary();
    }

    private NdQueryAstNode parsePath() {
        NdToken first = expect(IDENTIFIER);
        NdQuerySourceLocation start = first.getLocation();
        NdQueryAstNode result = new NdQlIdentifierNode(first.sval, start);
        // Each joined step wraps the path so far, so "a.b.c" becomes Path(Path(a, b), c).
        while (current == DOT && lexerNextIsName()) {
            consume();
            NdToken step = expect(IDENTIFIER);
            result = new NdQlPathExprNode(result, new NdQlIdentifierNode(step.sval, step.getLocation()), span(start));
        }
        return result;
    }

    /** A dot directly followed by a name joins a path; any other dot ends the query. */
    private boolean lexerNextIsName() {
        // Reads the single character at the dot token's end offset. Near the end of the text the
        // result is shorter than one, which the length check treats as not a name. So "x = y."
        // ends the query while "y.z" continues the path.
        String text = lexer.getText(currentToken.getLocation().getEndOffset(), currentToken.getLocation().getEndOffset() + 1);
        return text.length() == 1 && Character.isLetter(text.charAt(0));
    }

    private NdQueryAstNode parsePrimary() {
        NdQuerySourceLocation start = currentToken.getLocation();
        // The token is kept before consume() moves the lookahead, so its constant value stays
        // reachable.
        NdToken literal = currentToken;
        switch (current) {
            case INTEGER_LITERAL:
            case REAL_LITERAL: {
                consume();
                // A number directly followed by a name is a quantity: "5 kg" gives value 5.0 and
                // unit "kg", with an integer widened to double.
                if (current == IDENTIFIER) {
                    double value = literal.cval instanceof NdConstantInteger
                        ? ((NdConstantInteger) literal.cval).getValue() : ((NdConstantReal) literal.cval).getValue();
                    String unit = consume().sval;
                    return new NdQlQuantityLiteralNode(value, unit, span(start));
                }
                // Otherwise the constant's type picks the integer or real node, located at the
                // number alone.
                return literal.cval instanceof NdConstantInteger
                    ? (NdQueryAstNode) new NdQlIntegerLiteralNode((NdConstantInteger) literal.cval, start)
                    : (NdQueryAstNode) new NdQlRealLiteralNode((NdConstantReal) literal.cval, start);
            }
            case STRING_LITERAL:
                consume();
                return new NdQlStringLiteralNode((NdConstantString) literal.cval, start);
            case DATE_LITERAL:
                consume();
                return new NdQlDateLiteralNode((NdConstantDate) literal.cval, start);
            case TIME_LITERAL:
                consume();
                return new NdQlTimeLiteralNode((NdConstantTime) literal.cval, start);
            case TIMESTAMP_LITERAL:
                consume();
                return new NdQlTimeStampLiteralNode((NdConstantTimeStamp) literal.cval, start);
            case LOGICAL_LITERAL:
                consume();
                return new NdQlLogicalLiteralNode((NdConstantLogical) literal.cval, start);
            case NULL_LITERAL:
                consume();
                return new NdQlNullLiteralNode((NdConstantNull) literal.cval, start);
            case SPECIAL_LITERAL:
                consume();
                return new NdQlSpecialLiteralNode((NdConstantSpecial) literal.cval, start);
            case IDENTIFIER: {
                NdQueryAstNode path = parsePath();
                // A bracket after a path adds conditions, each a path and a value: "p[a.b 3, c
                // 'x']" gives a struct of two predicates.
                if (accept(LBRACKET)) {
                    List predicates = new ArrayList();
                    do {
                        NdQuerySourceLocation predicateStart = currentToken.getLocation();
                        NdQueryAstNode name = parsePath();
                        predicates.add(new NdQlPredicateExprNode(name, parseValue(), span(predicateStart)));
                    } while (accept(COMMA));
                    expect(RBRACKET);
                    return new NdQlStructExprNode(path, toArray(predicates), span(start));
                }
                return new NdQlPrimaryExprNode(path, span(start));
            }
            case LPAREN:
            case LBRACKET: {
                // Remembers which bracket opened the group, since only '(' admits a full boolean
                // expression while '[' admits just a value.
                char open = consume().ival == LPAREN ? '(' : '[';
                NdQueryAstNode inner = open == '(' ? parseExpression() : parseValue();
                // With '..' the group is a range whose lower bound is inner; "[1 .. 5)" records
                // '[' and ')' around the bounds.
                if (accept(DOTDOT)) {
                    NdQueryAstNode range = finishRange(open, inner, start);
                    // A single range is returned alone; only a list joined by '|' is wrapped.
                    if (current != BAR) {
                        return range;
                    }
                    List ranges = new ArrayList();
                    ranges.add(range);
                    while (accept(BAR)) {
                        NdQuerySourceLocation rangeStart = currentToken.getLocation();
                        // The bracket char is read before accept consumes it, and either bracket
                        // may open each following range.
                        char rangeOpen = current == LPAREN ? '(' : '[';
                        if (!accept(LPAREN)) {
                            expect(LBRACKET);
                        }
                        // Later ranges take only a value as lower bound, even after '('.
                        NdQueryAstNode lower = parseValue();
                        expect(DOTDOT);
                        ranges.add(finishRange(rangeOpen, lower, rangeStart));
                    }
                    return new NdQlRangeExprNode(false, toArray(ranges), span(start));
                }
                // Without '..' the group yields the inner node itself, so grouping leaves no node
                // in the tree.
                expect(RPAREN);
                return inner;
            }
            default:
                // Any other token cannot start an operand, and the error quotes it.
                throw new NdQlSyntaxException(NdStrings.formatWithOne("QuerySyntaxError",
                    currentToken.getLocation().getText()), false, currentToken.getLocation());
        }
    }

    private NdQueryAstNode finishRange(char open, NdQueryAstNode lower, NdQuerySourceLocation start) {
        NdQueryAstNode upper = parseValue();
        // The close char is read before it is consumed; either ')' or ']' ends a range regardless
        // of the opening bracket.
        char close = current == RPAREN ? ')' : ']';
        if (!accept(RPAREN)) {
            expect(RBRACKET);
        }
        return new NdQlRangeContinuousExprNode(open, lower, upper, close, span(start));
    }
}
