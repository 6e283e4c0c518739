/*
 * Parses NQL query text into an abstract syntax tree by recursive descent, with one method per
 * grammar level from statements down to primary values. parse builds a lexer over the reader, and
 * every other method reads tokens only through tokenAt, peek, accept, expect and consume, which
 * share a lookahead list filled on demand from the lexer. Each method records the location of its
 * first token and, once it has consumed its last token, builds its node with span, which joins
 * that start to the location of the last consumed token. The first syntax or lexical error throws
 * a private exception that unwinds every level back to parse, which reports it through the
 * callback and returns null.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdFormulaException;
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
 * Parser of NQL text into the NQL abstract syntax tree (a NdNqlQueryUnitNode), which
 * NdNqlQueryBuilder turns into a query formula. The lexer hands each token to the parser through
 * the public field token. Token codes start at 257; 0 is the end of the input.
 * <pre>
 * unit       := statement { statement }
 * statement  := FIND [ALL | FIRST] name {',' name} [IN scopes] (SUCH THAT | WHERE) expr '.'
 *             | expr IF expr '.'                                  (rule: consequent if body)
 *             | expr '.'                                          (fact)
 * scopes     := name | '{' name {',' name} '}'                   (name: identifier or string)
 * expr       := and {OR and}
 * and        := not {AND not}
 * not        := NOT not | EXISTS name {',' name} [(':' | SUCH THAT) not]
 *             | FORALL name {',' name} (':' | SUCH THAT) not | comparison
 * comparison := value [relop value [relop value]]               (relop: = &lt;&gt; &lt; &gt; &lt;= &gt;= isa in contains)
 *             | value IS value                                    (triple with is)
 *             | value verb value                                  (triple; verb: identifier or string)
 *             | value (name | "string") '(' [args] ')'            (triple with a predicate call)
 *             | value EFFECTIVE FROM value TO value               (effective time or date range)
 * value      := term {('+' | '-') term},  term := unary {('*' | '/') unary},  unary := '-' unary | primary
 * primary    := literal | number unit | IT {'.' name} | ns:name
 *             | (name | "string") '(' [expr {',' expr}] ')'       (predicate call)
 *             | name '[' comparison {',' comparison} ']' [IN scopes]   (struct pattern)
 *             | name {'.' name}                                   (name or property path)
 *             | '[' [value {',' value} ['|' value]] ']'            (list)
 *             | ('[' | '(') value '..' value (']' | ')')          (range, '(' and ')' open)
 *             | '{' range {',' range} '}'                         (union of ranges)
 *             | '(' expr ')'
 * literal    := integer | real | "string" | 'date, time or timestamp' | true | false | null
 *             | known | unknown | available | unavailable | infinity
 * </pre>
 */
public class NdNqlParser {

    /**
     * Token codes run without gaps from 257 to 310, so their order must match TOKEN_NAMES: code
     * minus 257 is the index of the display name, and adding, removing or reordering a code here
     * shifts every name after it.
     */
    public static final int IDENTIFIER = 257;
    public static final int NS_IDENTIFIER = 258;
    public static final int STRING_LITERAL = 259;
    public static final int INTEGER_LITERAL = 260;
    public static final int REAL_LITERAL = 261;
    public static final int DATE_LITERAL = 262;
    public static final int TIME_LITERAL = 263;
    public static final int TIMESTAMP_LITERAL = 264;
    public static final int LOGICAL_LITERAL = 265;
    public static final int NULL_LITERAL = 266;
    public static final int SPECIAL_LITERAL = 267;
    public static final int INFINITY = 268;
    public static final int FIND = 269;
    public static final int ALL = 270;
    public static final int FIRST = 271;
    public static final int IN = 272;
    /**
     * The two-word phrase "such that" arrives as two tokens, SUCH then THAT; parseQuery and
     * acceptBodyStart consume SUCH and then require THAT.
     */
    public static final int SUCH = 273;
    public static final int THAT = 274;
    public static final int WHERE = 275;
    public static final int IF = 276;
    public static final int AND = 277;
    public static final int OR = 278;
    public static final int NOT = 279;
    public static final int EXISTS = 280;
    public static final int FORALL = 281;
    public static final int IS = 282;
    public static final int ISA = 283;
    public static final int IT = 284;
    public static final int EFFECTIVE = 285;
    public static final int FROM = 286;
    public static final int TO = 287;
    public static final int CONTAINS = 288;
    public static final int EQ = 289;
    public static final int NE = 290;
    public static final int LT = 291;
    public static final int GT = 292;
    public static final int LE = 293;
    public static final int GE = 294;
    public static final int PLUS = 295;
    public static final int MINUS = 296;
    public static final int TIMES = 297;
    public static final int DIVIDE = 298;
    public static final int DOTDOT = 299;
    public static final int DOT = 300;
    /**
     * PATH_DOT separates property path steps and DOT ends a statement; both display as "." in
     * messages, so only the code tells them apart.
     */
    public static final int PATH_DOT = 301;
    public static final int COMMA = 302;
    public static final int COLON = 303;
    public static final int LPAREN = 304;
    public static final int RPAREN = 305;
    public static final int LBRACKET = 306;
    public static final int RBRACKET = 307;
    public static final int LBRACE = 308;
    public static final int RBRACE = 309;
    public static final int BAR = 310;

    /**
     * Display names of the tokens, indexed by token code minus 257.
     */
    private static final String[] TOKEN_NAMES = {
        "identifier", "namespaced identifier", "string constant", "integer constant",
        "real constant", "date constant", "time constant", "timestamp constant",
        "logical constant", "null", "special constant", "infinity", "find", "all", "first", "in",
        "such", "that", "where", "if", "and", "or", "not", "exists", "forall", "is", "isa", "it",
        "effective", "from", "to", "contains", "=", "<>", "<", ">", "<=", ">=", "+", "-", "*",
        "/", "..", ".", ".", ",", ":", "(", ")", "[", "]", "{", "}", "|"
    };

    /**
     * The token last read by the lexer.
     */
    public NdToken token;

    /**
     * Both are set once per parse call: the reader in the constructor, and a new lexer over that
     * same reader each time parse runs.
     */
    private final Reader reader;
    private NdNqlLexer lexer;

    /** Tokens read ahead, the first of them is the current one; each entry is an NdToken. */
    private final List lookahead = new ArrayList();

    /** Location of the last token consumed. */
    private NdQuerySourceLocation lastLocation;

    /**
     * A syntax or lexical error; it ends the parse.
     */
    private static class NdNqlSyntaxException extends RuntimeException {
        /**
         * Selects the anomaly kind in parse: true gives a lexical error and false a syntax error.
         * line and column are zero-based, while the message text shows them plus one.
         */
        final boolean lexical;
        final int line;
        final int column;

        NdNqlSyntaxException(String message, boolean lexical, int line, int column) {
            super(message);
            this.lexical = lexical;
            this.line = line;
            this.column = column;
        }
    }

    public NdNqlParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Parses the whole text. A syntax or lexical error is fired as an NdQueryError anomaly through
     * the callback, with the line and column where it was found, and the result is then null. An
     * empty text gives null without an error.
     *
     * @param callback receives the errors
     * @return the query unit, or null
     */
    public NdQueryAstNode parse(NdStaticVerifierCallback callback) {
        NdQueryAstNode result = null;
        try {
            // Each call starts from a fresh lexer and an empty lookahead list, so no tokens read
            // by an earlier call carry over.
            lexer = new NdNqlLexer(reader, this);
            lookahead.clear();
            // A code of 0 means end of input, so empty text or text with no tokens skips parsing
            // and returns null without firing any anomaly.
            if (peek(0) != 0) {
                result = parseUnit();
            }
        } catch (NdNqlSyntaxException e) {
            // Only the first error is reported, because the exception leaves every parsing method
            // at once and the partial tree is dropped.
            callback.fireAnomaly(new NdQueryError(
                e.lexical ? NdQueryError.QUERY_LEXICAL_ERROR_ANOMALY : NdQueryError.QUERY_SYNTAX_ERROR_ANOMALY,
                e.getMessage(), e.line, e.column));
            result = null;
        } catch (IOException e) {
            callback.fireAnomaly(new NdQueryError(NdQueryError.QUERY_LEXICAL_ERROR_ANOMALY,
                NdStrings.formatWithArray("QueryReadError", new Object[] {e.getMessage()}), 0, 0));
            result = null;
        }
        return result;
    }

    // ----- token handling

    private NdToken tokenAt(int ahead) {
        // Reads tokens from the lexer until the list holds index ahead, so peek(1) can read two
        // tokens ahead while peek(0) reads one; tokens already read are never read again.
        while (lookahead.size() <= ahead) {
            int code;
            try {
                code = lexer.yylex();
            } catch (NdLexicalError e) {
                // Builds the optional suffix of the message: expected images a and b give " (a,
                // b)", and a null array gives an empty suffix.
                String expected = "";
                if (e.getExpectedImages() != null) {
                    StringBuffer buffer = new StringBuffer(" (");
                    for (int i = 0; i < e.getExpectedImages().length; i++) {
                        buffer.append(i > 0 ? ", " : "").append(e.getExpectedImages()[i]);
                    }
                    expected = buffer.append(')').toString();
                }
                throw new NdNqlSyntaxException(
                    NdStrings.formatWithArray("QueryLexicalError", new Object[] {e.getImage(), expected,
                        new Integer(lexer.getTokenLine() + 1), new Integer(lexer.getTokenColumn() + 1)}),
                    true, lexer.getTokenLine(), lexer.getTokenColumn());
            }
            // Relies on yylex having set the public field token for the token it just returned;
            // the returned code is written into its ival, so later code can switch on ival alone.
            token.ival = code;
            lookahead.add(token);
        }
        return (NdToken) lookahead.get(ahead);
    }

    private int peek(int ahead) {
        return tokenAt(ahead).ival;
    }

    private NdToken consume() {
        // The consumed token's location becomes lastLocation, which every later span call uses as
        // its end point.
        NdToken current = tokenAt(0);
        lookahead.remove(0);
        lastLocation = current.getLocation();
        return current;
    }

    private NdToken expect(int code) {
        if (peek(0) != code) {
            throw unexpected(tokenName(code));
        }
        return consume();
    }

    private boolean accept(int code) {
        if (peek(0) == code) {
            consume();
            return true;
        }
        return false;
    }

    private static String tokenName(int code) {
        // Code 0 shows the EndOfText text, and any other code shows its quoted display name, for
        // example EQ (289) gives index 32 and so "'='".
        return code == 0 ? NdStrings.lookup("EndOfText") : "'" + TOKEN_NAMES[code - 257] + "'";
    }

    private NdNqlSyntaxException unexpected(String expected) {
        NdToken current = tokenAt(0);
        NdQuerySourceLocation location = current.getLocation();
        String found = current.ival == 0 ? NdStrings.lookup("EndOfText") : "'" + location.getText() + "'";
        return new NdNqlSyntaxException(
            NdStrings.formatWithArray("QuerySyntaxError", new Object[] {found, expected,
                new Integer(location.getFirstLine() + 1), new Integer(location.getFirstColumn() + 1)}),
            false, location.getFirstLine(), location.getFirstColumn());
    }

    private NdQuerySourceLocation span(NdQuerySourceLocation from) {
        // Must be called only after the construct's last token has been consumed, since
        // lastLocation is the end of the span; calling it earlier would cut the span short.
        return NdQuerySourceLocation.concat(lexer, from, lastLocation);
    }

    private static NdQueryAstNode[] toArray(List nodes) {
        return (NdQueryAstNode[]) nodes.toArray(new NdQueryAstNode[nodes.size()]);
    }

    // ----- statements

    private NdQueryAstNode parseUnit() {
        // A unit holds one or more statements, read until the end of input; parse has already
        // checked that the input is not empty.
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        List statements = new ArrayList();
        while (peek(0) != 0) {
            statements.add(parseStatement());
        }
        return new NdNqlQueryUnitNode(toArray(statements), span(start));
    }

    private NdQueryAstNode parseStatement() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        NdQueryAstNode result;
        // One token of lookahead picks the statement form: FIND starts a query, and anything else
        // is a fact or a rule that begins with an expression.
        if (peek(0) == FIND) {
            result = parseQuery();
        } else {
            NdQueryAstNode consequent = parseExpression();
            // The head takes the location of the consequent expression when that is a
            // NdQuerySourceLocation, and otherwise falls back to the start of the statement.
            NdQueryAstNode head = new NdNqlConsequentStmtNode(consequent, consequent.getLocation() instanceof NdQuerySourceLocation
                ? (NdQuerySourceLocation) consequent.getLocation() : start);
            // After the first expression, IF makes the statement a rule whose body follows;
            // otherwise it is a fact. Both forms must end with DOT.
            if (accept(IF)) {
                NdQueryAstNode body = parseExpression();
                expect(DOT);
                result = new NdNqlRuleStmtNode(head, body, span(start));
            } else {
                expect(DOT);
                result = new NdNqlFactStmtNode(head, span(start));
            }
        }
        return result;
    }

    private NdQueryAstNode parseQuery() {
        // FIND is consumed here, so its location starts both the consequent span and the whole
        // query span.
        NdQuerySourceLocation start = consume().getLocation();
        // FIRST selects a find-first query; ALL is optional and changes nothing, so the default is
        // find-all.
        boolean findAll = true;
        if (accept(FIRST)) {
            findAll = false;
        } else {
            accept(ALL);
        }
        NdQueryAstNode[] variables = parseVariables();
        // With no IN clause the scopes are an empty array rather than null.
        String[] scopes = new String[0];
        if (accept(IN)) {
            scopes = parseScopes();
        }
        // Built before SUCH THAT or WHERE is read, so its span runs from FIND to the last variable
        // or scope name.
        NdQueryAstNode consequent = new NdNqlConsequentStmtNode(findAll, scopes, variables, span(start));
        // The body needs either SUCH THAT or WHERE; if neither is present the error names both as
        // expected.
        if (accept(SUCH)) {
            expect(THAT);
        } else if (!accept(WHERE)) {
            throw unexpected("'such that', 'where'");
        }
        NdQueryAstNode body = parseExpression();
        expect(DOT);
        return new NdNqlQueryStmtNode(consequent, body, span(start));
    }

    private NdQueryAstNode[] parseVariables() {
        List variables = new ArrayList();
        // Reads at least one identifier, separated by commas; each name becomes a variable
        // definition wrapping an identifier node with the same location.
        do {
            NdToken name = expect(IDENTIFIER);
            NdQueryAstNode identifier = new NdNqlIdentifierNode(name.sval, name.getLocation());
            variables.add(new NdNqlVariableDefExprNode(identifier, name.getLocation()));
        } while (accept(COMMA));
        return toArray(variables);
    }

    private String[] parseScopes() {
        List names = new ArrayList();
        // Scopes are either one name or a braced list of at least one name; an empty list "{}"
        // fails inside parseScopeName.
        if (accept(LBRACE)) {
            do {
                names.add(parseScopeName());
            } while (accept(COMMA));
            expect(RBRACE);
        } else {
            names.add(parseScopeName());
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private String parseScopeName() {
        if (peek(0) == STRING_LITERAL) {
            // A string scope gives the string's value and an identifier gives its text, so the two
            // forms yield the same kind of name.
            return ((NdConstantString) consume().cval).getStringValue();
        }
        if (peek(0) == IDENTIFIER) {
            return consume().sval;
        }
        throw unexpected(tokenName(IDENTIFIER) + ", " + tokenName(STRING_LITERAL));
    }

    // ----- expressions

    private NdQueryAstNode parseExpression() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        // OR is the loosest operator and binds to the left: a or b or c gives Or(Or(a, b), c),
        // with each node spanning from a.
        NdQueryAstNode left = parseAnd();
        while (accept(OR)) {
            NdQueryAstNode right = parseAnd();
            left = new NdNqlOrExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseAnd() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        // AND binds tighter than OR and also to the left, so a or b and c gives Or(a, And(b, c)).
        NdQueryAstNode left = parseNot();
        while (accept(AND)) {
            NdQueryAstNode right = parseNot();
            left = new NdNqlAndExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseNot() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        if (accept(NOT)) {
            // NOT applies to the next not-level operand only, so not a and b gives And(Not(a), b).
            NdQueryAstNode operand = parseNot();
            return new NdNqlNotExprNode(operand, span(start));
        }
        if (accept(EXISTS)) {
            NdQueryAstNode[] variables = parseVariables();
            // The EXISTS body is optional and is a single not-level operand, so exists x: a and b
            // gives And(Exists(x, a), b). With no colon or SUCH THAT, the node has variables only.
            if (acceptBodyStart()) {
                NdQueryAstNode body = parseNot();
                return new NdNqlExistsExprNode(variables, body, span(start));
            }
            return new NdNqlExistsExprNode(variables, span(start));
        }
        if (accept(FORALL)) {
            NdQueryAstNode[] variables = parseVariables();
            // FORALL, unlike EXISTS, requires a body, so a missing colon or SUCH THAT is a syntax
            // error.
            if (!acceptBodyStart()) {
                throw unexpected("':', 'such that'");
            }
            NdQueryAstNode body = parseNot();
            return new NdNqlForallExprNode(variables, body, span(start));
        }
        return parseComparison();
    }

    private boolean acceptBodyStart() {
        if (accept(COLON)) {
            return true;
        }
        if (accept(SUCH)) {
            expect(THAT);
            return true;
        }
        return false;
    }

    private static boolean isRelationalOperator(int code) {
        // IN and CONTAINS are relational operators here, so IN after a value parses as a
        // comparison unless parseStruct has already taken it as a scope clause.
        return code == EQ || code == NE || code == LT || code == GT || code == LE || code == GE
            || code == ISA || code == IN || code == CONTAINS;
    }

    private NdQueryAstNode parseComparison() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        NdQueryAstNode left = parseValue();
        int code = peek(0);
        // At most two relational operators are consumed: 1 < x <= 5 gives a ternary comparison,
        // and a single operator gives a binary one.
        if (isRelationalOperator(code)) {
            NdOperator operator = consume().opval;
            NdQueryAstNode middle = parseValue();
            if (isRelationalOperator(peek(0))) {
                NdOperator rightOperator = consume().opval;
                NdQueryAstNode right = parseValue();
                return new NdNqlCmpTernaryExprNode(left, operator, middle, rightOperator, right, span(start));
            }
            return new NdNqlCmpExprNode(operator, left, middle, span(start));
        }
        if (code == IS) {
            NdToken is = consume();
            NdQueryAstNode object = parseValue();
            return new NdNqlTripleExprNode(subject(left), new NdNqlIsNode(is.getLocation()), object, span(start));
        }
        // An identifier right after a value is a verb, which makes a subject-verb-object triple;
        // if the identifier is followed by a parenthesis, the predicate call itself is the
        // triple's predicate and no separate object is read.
        if (code == IDENTIFIER) {
            if (peek(1) == LPAREN) {
                NdQueryAstNode call = parsePredicateCall();
                return new NdNqlTripleExprNode(subject(left), call, span(start));
            }
            NdToken verb = consume();
            NdQueryAstNode predicate = new NdNqlPredicateNameNode(verb.sval, verb.getLocation());
            NdQueryAstNode object = parseValue();
            return new NdNqlTripleExprNode(subject(left), predicate, object, span(start));
        }
        // The same as the identifier case, but the verb comes from a string constant and is kept
        // as a string literal node inside the predicate name.
        if (code == STRING_LITERAL) {
            if (peek(1) == LPAREN) {
                NdQueryAstNode call = parsePredicateCall();
                return new NdNqlTripleExprNode(subject(left), call, span(start));
            }
            NdToken verb = consume();
            NdNqlStringLiteralNode name = new NdNqlStringLiteralNode((NdConstantString) verb.cval, verb.getLocation());
            NdQueryAstNode predicate = new NdNqlPredicateNameNode(name, verb.getLocation());
            NdQueryAstNode object = parseValue();
            return new NdNqlTripleExprNode(subject(left), predicate, object, span(start));
        }
        if (code == EFFECTIVE) {
            NdQuerySourceLocation effectiveStart = consume().getLocation();
            expect(FROM);
            NdQueryAstNode from = parseValue();
            expect(TO);
            NdQueryAstNode to = parseValue();
            // Both bounds must have the same node id, and it must be the time or date literal id;
            // otherwise the error is reported at the lower bound's position.
            if (from.getId() != to.getId()
                || (from.getId() != NdNqlSymbolTable.TIME_LITERAL && from.getId() != NdNqlSymbolTable.DATE_LITERAL)) {
                throw new NdNqlSyntaxException(
                    NdStrings.formatWithArray("EffectiveRangeExpected", new Object[] {
                        new Integer(from.getLocation().getFirstLine() + 1),
                        new Integer(from.getLocation().getFirstColumn() + 1)}),
                    false, from.getLocation().getFirstLine(), from.getLocation().getFirstColumn());
            }
            // The effective node's span starts at EFFECTIVE, while the enclosing triple spans from
            // the subject.
            NdQueryAstNode effective = new NdNqlCmpEffectiveExprNode(from, to, span(effectiveStart));
            return new NdNqlTripleExprNode(subject(left), effective, span(start));
        }
        // With no operator, verb or EFFECTIVE after it, the value stands alone as the expression.
        return left;
    }

    /**
     * The subject of a triple: a name or a property path denotes the subject itself.
     */
    private NdQueryAstNode subject(NdQueryAstNode value) {
        // Only names and property paths are built as primary nodes, so the subject takes their
        // first element; literals, predicate calls, structs and a bare it pass through unchanged.
        if (value instanceof NdNqlPrimaryExprNode) {
            NdQueryAstNode name = (NdQueryAstNode) value.getElements()[0];
            return new NdNqlSubjectNameExprNode(name, (NdQuerySourceLocation) value.getLocation());
        }
        return value;
    }

    private NdQueryAstNode parseValue() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        NdQueryAstNode left = parseTerm();
        // Addition and subtraction bind to the left: a - b + c gives Add(Sub(a, b), c).
        while (peek(0) == PLUS || peek(0) == MINUS) {
            boolean add = consume().ival == PLUS;
            NdQueryAstNode right = parseTerm();
            left = add ? (NdQueryAstNode) new NdNqlAddExprNode(left, right, span(start))
                       : (NdQueryAstNode) new NdNqlSubExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseTerm() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        NdQueryAstNode left = parseUnary();
        // Multiplication and division bind tighter than addition because terms are built from
        // unary operands: a + b * c gives Add(a, Mul(b, c)).
        while (peek(0) == TIMES || peek(0) == DIVIDE) {
            boolean multiply = consume().ival == TIMES;
            NdQueryAstNode right = parseUnary();
            left = multiply ? (NdQueryAstNode) new NdNqlMulExprNode(left, right, span(start))
                            : (NdQueryAstNode) new NdNqlDivExprNode(left, right, span(start));
        }
        return left;
    }

    private NdQueryAstNode parseUnary() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        // Unary minus nests and binds tighter than multiplication: - - x gives Neg(Neg(x)), and -a
        // * b gives Mul(Neg(a), b).
        if (accept(MINUS)) {
            NdQueryAstNode operand = parseUnary();
            return new NdNqlNegExprNode(operand, span(start));
        }
        return parsePrimary();
    }

    private NdQueryAstNode parsePrimary() {
        NdQuerySourceLocation start = tokenAt(0).getLocation();
        NdToken current = tokenAt(0);
        switch (current.ival) {
            case INTEGER_LITERAL:
            case REAL_LITERAL:
                return parseNumber();
            case STRING_LITERAL:
                // A string constant followed by a parenthesis names a predicate call; otherwise it
                // is a plain string literal.
                if (peek(1) == LPAREN) {
                    return parsePredicateCall();
                }
                consume();
                return new NdNqlStringLiteralNode((NdConstantString) current.cval, start);
            case DATE_LITERAL:
                consume();
                return new NdNqlDateLiteralNode((NdConstantDate) current.cval, start);
            case TIME_LITERAL:
                consume();
                return new NdNqlTimeLiteralNode((NdConstantTime) current.cval, start);
            case TIMESTAMP_LITERAL:
                consume();
                return new NdNqlTimeStampLiteralNode((NdConstantTimeStamp) current.cval, start);
            case LOGICAL_LITERAL:
                consume();
                return new NdNqlLogicalLiteralNode((NdConstantLogical) current.cval, start);
            case NULL_LITERAL:
                consume();
                return new NdNqlNullLiteralNode((NdConstantNull) current.cval, start);
            case SPECIAL_LITERAL:
                consume();
                return new NdNqlSpecialLiteralNode((NdConstantSpecial) current.cval, start);
            case INFINITY:
                consume();
                return new NdNqlInfinityLiteralNode(start);
            case NS_IDENTIFIER: {
                consume();
                // The text is split at its first colon into a namespace and a name, so "ns:name"
                // gives "ns" and "name".
                int colon = current.sval.indexOf(':');
                return new NdNqlIdentifierNode(current.sval.substring(0, colon), current.sval.substring(colon + 1), start);
            }
            case IT: {
                consume();
                NdQueryAstNode result = new NdNqlItNode(start);
                // A bare it stays a plain it node; only when path steps follow is it wrapped as a
                // primary node, so subject treats it. a as a name and a bare it as a value.
                if (peek(0) == PATH_DOT) {
                    result = new NdNqlPrimaryExprNode(parsePath(result, start), span(start));
                }
                return result;
            }
            case IDENTIFIER:
                // Two tokens of lookahead decide the identifier form: a parenthesis makes a
                // predicate call, a bracket makes a struct pattern, and anything else makes a name
                // or property path.
                if (peek(1) == LPAREN) {
                    return parsePredicateCall();
                }
                if (peek(1) == LBRACKET) {
                    return parseStruct();
                }
                consume();
                return new NdNqlPrimaryExprNode(
                    parsePath(new NdNqlIdentifierNode(current.sval, start), start), span(start));
            case LBRACKET:
                return parseListOrRange();
            case LPAREN: {
                consume();
                // A parenthesis opens either a grouped expression or a range with an open lower
                // bound, as in (1..5], depending on whether DOTDOT follows the first expression.
                NdQueryAstNode inner = parseExpression();
                if (accept(DOTDOT)) {
                    return finishRange('(', inner, start);
                }
                expect(RPAREN);
                return inner;
            }
            case LBRACE: {
                consume();
                List ranges = new ArrayList();
                do {
                    NdQuerySourceLocation rangeStart = tokenAt(0).getLocation();
                    // The bracket kind is read before it is consumed, so each range in the union
                    // keeps its own open or closed lower bound; every range needs DOTDOT, so a
                    // plain value is rejected here.
                    char open = peek(0) == LPAREN ? '(' : '[';
                    if (!accept(LPAREN)) {
                        expect(LBRACKET);
                    }
                    NdQueryAstNode lower = parseValue();
                    expect(DOTDOT);
                    ranges.add(finishRange(open, lower, rangeStart));
                } while (accept(COMMA));
                expect(RBRACE);
                return new NdNqlRangeExprNode(false, toArray(ranges), span(start));
            }
            default:
                throw unexpected(NdStrings.lookup("ValueExpected"));
        }
    }

    /**
     * A number, or a quantity when it is followed by a duration unit or a currency.
     */
    private NdQueryAstNode parseNumber() {
        NdToken number = consume();
        NdQuerySourceLocation start = number.getLocation();
        if (peek(0) == IDENTIFIER) {
            String unit = tokenAt(0).sval;
            NdConstantTerm quantity = null;
            // Both integers and reals are converted to double, so the same value can be passed to
            // either constructor.
            double value = number.ival == INTEGER_LITERAL ? ((NdConstantInteger) number.cval).getValue()
                                                          : ((NdConstantReal) number.cval).getValue();
            // An integer is tried as a duration before a currency, while a real is tried only as a
            // currency. Each failure is caught and leaves quantity null so the next attempt can
            // run.
            if (number.ival == INTEGER_LITERAL) {
                try {
                    quantity = NdConstantDuration.fromUnit((long) value, unit);
                } catch (NdFormulaException e) {
                    // not a duration unit
                }
            }
            if (quantity == null) {
                try {
                    quantity = NdConstantMoney.fromValueAndCurrency(value, unit);
                } catch (NdFormulaException e) {
                    // not a currency
                }
            }
            // The unit identifier is consumed only when one attempt succeeds; otherwise it stays
            // for the caller, so in 5 owns x, where owns is not a unit, 5 stays an integer and
            // parseComparison reads owns as a verb.
            if (quantity != null) {
                consume();
                return new NdNqlQuantityLiteralNode(quantity, span(start));
            }
        }
        if (number.ival == INTEGER_LITERAL) {
            return new NdNqlIntegerLiteralNode((NdConstantInteger) number.cval, start);
        }
        return new NdNqlRealLiteralNode((NdConstantReal) number.cval, start);
    }

    /**
     * Path steps after the first name: a.b.c gives path(c, path(b, a)).
     */
    private NdQueryAstNode parsePath(NdQueryAstNode first, NdQuerySourceLocation start) {
        NdQueryAstNode result = first;
        // Each step wraps the path so far, so a.b.c gives Path(c, Path(b, a)), and every node
        // spans from the first name.
        while (accept(PATH_DOT)) {
            NdToken step = expect(IDENTIFIER);
            NdQueryAstNode name = new NdNqlIdentifierNode(step.sval, step.getLocation());
            result = new NdNqlPathExprNode(name, result, span(start));
        }
        return result;
    }

    private NdQueryAstNode parsePredicateCall() {
        NdToken name = consume();
        NdQuerySourceLocation start = name.getLocation();
        // The predicate name comes from either a string constant or an identifier; parsePrimary
        // and parseComparison call this only when one of these is followed by a parenthesis.
        NdQueryAstNode predicate = name.ival == STRING_LITERAL
            ? new NdNqlPredicateNameNode(new NdNqlStringLiteralNode((NdConstantString) name.cval, start), start)
            : new NdNqlPredicateNameNode(name.sval, start);
        expect(LPAREN);
        List arguments = new ArrayList();
        // Empty parentheses give a call with no arguments; otherwise each argument is a full
        // expression, so it may contain AND and OR.
        if (peek(0) != RPAREN) {
            do {
                arguments.add(parseExpression());
            } while (accept(COMMA));
        }
        expect(RPAREN);
        return new NdNqlPredicateExprNode(predicate, toArray(arguments), span(start));
    }

    private NdQueryAstNode parseStruct() {
        NdToken name = consume();
        NdQuerySourceLocation start = name.getLocation();
        NdQueryAstNode subject = new NdNqlIdentifierNode(name.sval, start);
        expect(LBRACKET);
        List elements = new ArrayList();
        do {
            // Each element is a full comparison, so it may be a triple or a relation, but not an
            // AND or OR without parentheses.
            elements.add(parseComparison());
        } while (accept(COMMA));
        expect(RBRACKET);
        // IN is taken as a scope clause only when the next token can start scopes; in p[a = 1] in
        // [1, 2], IN is followed by a bracket, so it stays for parseComparison as a relational
        // operator.
        if (peek(0) == IN && (peek(1) == IDENTIFIER || peek(1) == STRING_LITERAL || peek(1) == LBRACE)) {
            consume();
            String[] scopes = parseScopes();
            return new NdNqlStructExprNode(subject, toArray(elements), scopes, span(start));
        }
        return new NdNqlStructExprNode(subject, toArray(elements), span(start));
    }

    private NdQueryAstNode parseListOrRange() {
        NdQuerySourceLocation start = consume().getLocation();
        // "[]" gives an empty list. A first value followed by DOTDOT gives a range with a closed
        // lower bound, and otherwise the brackets hold a comma list.
        if (accept(RBRACKET)) {
            return new NdNqlListExprNode(span(start));
        }
        NdQueryAstNode first = parseValue();
        if (accept(DOTDOT)) {
            return finishRange('[', first, start);
        }
        List elements = new ArrayList();
        elements.add(first);
        while (accept(COMMA)) {
            elements.add(parseValue());
        }
        // A bar ends the element list and brings in a tail value: [a, b | t] gives a list of a and
        // b with tail t.
        if (accept(BAR)) {
            NdQueryAstNode tail = parseValue();
            expect(RBRACKET);
            return new NdNqlListExprNode(toArray(elements), tail, span(start));
        }
        expect(RBRACKET);
        return new NdNqlListExprNode(toArray(elements), span(start));
    }

    private NdQueryAstNode finishRange(char open, NdQueryAstNode lower, NdQuerySourceLocation start) {
        NdQueryAstNode upper = parseValue();
        char close;
        // The closing token decides the upper bound: [1..5) gives open '[' and close ')'; anything
        // other than ')' or ']' is a syntax error.
        if (accept(RPAREN)) {
            close = ')';
        } else {
            expect(RBRACKET);
            close = ']';
        }
        return new NdNqlRangeContinuousExprNode(open, lower, upper, close, span(start));
    }
}
