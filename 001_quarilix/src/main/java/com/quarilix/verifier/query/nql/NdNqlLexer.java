/*
 * The constructor reads the whole reader into one string, and yylex then walks it with a single
 * cursor. skipBlanks drops white space and comments, and markStart records where the token begins.
 * The first character picks a scanner for names, numbers, strings, quoted literals or punctuation,
 * and an emit method stores the token in the parser's token field and returns its code. Offset,
 * line and column change only in advance, so token locations stay in step with the text. peek
 * reads ahead without moving and gives '\0' past the end, which stops every scanning loop. The
 * parser must read parser.token after each yylex call, since the next call replaces it.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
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
import com.quarilix.verifier.query.commonl.NdQueryLexer;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;
import com.quarilix.verifier.query.commonl.NdToken;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Scanner of NQL text. Each call of yylex returns the code of the next token (the token codes of
 * NdNqlParser, 0 at the end of the input) and hands the token with its value and source location
 * to the parser through its public token field. Lines and columns count from 0.
 * <p>
 * Tokens: identifiers, namespaced identifiers (srl:rule), keywords, integer and real numbers,
 * "string" literals with \t \n \r \" \\ escapes, 'date', 'time' and 'timestamp' literals,
 * operators and punctuation. A dot between two name characters is a path dot, any other dot ends
 * a statement. // and /* *&#47; comments and white space are skipped.
 */
public class NdNqlLexer implements NdQueryLexer {

    /**
     * Lookup is by exact, case-sensitive text, so FIND is an identifier. The literal words true,
     * false, null and the special words are not in this map; scanName tests them after it.
     */
    private static final Map KEYWORDS = new HashMap();

    static {
        KEYWORDS.put("find", new Integer(NdNqlParser.FIND));
        KEYWORDS.put("all", new Integer(NdNqlParser.ALL));
        KEYWORDS.put("first", new Integer(NdNqlParser.FIRST));
        KEYWORDS.put("in", new Integer(NdNqlParser.IN));
        KEYWORDS.put("such", new Integer(NdNqlParser.SUCH));
        KEYWORDS.put("that", new Integer(NdNqlParser.THAT));
        KEYWORDS.put("where", new Integer(NdNqlParser.WHERE));
        KEYWORDS.put("if", new Integer(NdNqlParser.IF));
        KEYWORDS.put("and", new Integer(NdNqlParser.AND));
        KEYWORDS.put("or", new Integer(NdNqlParser.OR));
        KEYWORDS.put("not", new Integer(NdNqlParser.NOT));
        KEYWORDS.put("exists", new Integer(NdNqlParser.EXISTS));
        KEYWORDS.put("forall", new Integer(NdNqlParser.FORALL));
        KEYWORDS.put("is", new Integer(NdNqlParser.IS));
        KEYWORDS.put("isa", new Integer(NdNqlParser.ISA));
        KEYWORDS.put("it", new Integer(NdNqlParser.IT));
        KEYWORDS.put("effective", new Integer(NdNqlParser.EFFECTIVE));
        KEYWORDS.put("from", new Integer(NdNqlParser.FROM));
        KEYWORDS.put("to", new Integer(NdNqlParser.TO));
        KEYWORDS.put("contains", new Integer(NdNqlParser.CONTAINS));
    }

    private final String input;
    private final NdNqlParser parser;

    /** Offset of the next character to read. */
    private int position;
    private int line;
    private int column;

    /** Offset, line and column where the current token starts. */
    private int startPosition;
    private int startLine;
    private int startColumn;

    /**
     * Reads until read returns -1, so the whole input is in memory before the first token. An
     * IOException escapes the constructor, and closing the reader remains with the caller.
     */
    public NdNqlLexer(Reader reader, NdNqlParser parser) throws IOException {
        StringBuffer buffer = new StringBuffer();
        char[] chunk = new char[4096];
        int read;
        while ((read = reader.read(chunk)) >= 0) {
            buffer.append(chunk, 0, read);
        }
        this.input = buffer.toString();
        this.parser = parser;
    }

    public String getText(NdQuerySourceLocation location, NdQuerySourceLocation end) {
        // Spans from the start of the first location to the end of the second, so two token
        // locations give the text covering both.
        return getText(location.getBeginOffset(), end.getEndOffset());
    }

    public String getText(int begin, int end) {
        // Bounds are swapped when reversed and clamped to the text, so this never throws. On a
        // five-character input, getText(9, -2) returns the whole text.
        int minimum = Math.max(0, Math.min(begin, end));
        int maximum = Math.min(input.length(), Math.max(begin, end));
        return input.substring(minimum, maximum);
    }

    /** The whole text read. */
    String getInput() {
        return input;
    }

    public int getLine() {
        return line;
    }

    /** Line where the current token starts. */
    int getTokenLine() {
        return startLine;
    }

    /** Column where the current token starts. */
    int getTokenColumn() {
        return startColumn;
    }

    public int getColumn() {
        return column;
    }

    /** Text of the current token. */
    public final String yytext() {
        // Valid from markStart until the next markStart; the emit methods and the error messages
        // use it for the current token.
        return input.substring(startPosition, position);
    }

    private NdQuerySourceLocation currentLocation() {
        return new NdQuerySourceLocation(startPosition, position, startLine, startColumn,
                line, column, yytext());
    }

    private int emitToken(int tokenType) {
        parser.token = new NdToken(tokenType, currentLocation());
        return tokenType;
    }

    private int emitOperatorToken(int tokenType, NdOperator operator) {
        parser.token = new NdToken(tokenType, currentLocation());
        parser.token.opval = operator;
        return tokenType;
    }

    private int emitTermToken(int tokenType, NdConstantTerm term) {
        parser.token = new NdToken(tokenType, term, currentLocation());
        return tokenType;
    }

    private int emitStringToken(int tokenType, String text) {
        // This constructor takes only the text, so the token code is set afterwards through ival.
        parser.token = new NdToken(text, currentLocation());
        parser.token.ival = tokenType;
        return tokenType;
    }

    private char peek(int ahead) {
        int index = position + ahead;
        // '\0' stands for past the end; callers that must tell a real NUL from the end check
        // position instead.
        return index < input.length() ? input.charAt(index) : '\0';
    }

    private char advance() {
        // Must only be called with characters left. A newline starts the next line at column 0,
        // while '\r' and tabs count as one column each.
        char c = input.charAt(position++);
        if (c == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        return c;
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private void markStart() {
        startPosition = position;
        startLine = line;
        startColumn = column;
    }

    /**
     * Skips white space and comments.
     */
    private void skipBlanks() throws NdLexicalError {
        while (position < input.length()) {
            char c = peek(0);
            if (Character.isWhitespace(c)) {
                advance();
            } else if (c == '/' && peek(1) == '/') {
                // Stops before the newline, which the next pass consumes as white space.
                while (position < input.length() && peek(0) != '\n') {
                    advance();
                }
            } else if (c == '/' && peek(1) == '*') {
                markStart();
                advance();
                advance();
                while (!(peek(0) == '*' && peek(1) == '/')) {
                    if (position >= input.length()) {
                        throw new NdLexicalError("/*", new String[] {"*/"});
                    }
                    advance();
                }
                advance();
                advance();
            } else {
                break;
            }
        }
    }

    /**
     * Returns the next token code, 0 at the end of the input.
     *
     * @throws NdLexicalError on a character that starts no token, an unterminated literal, an
     *  illegal escape or a quoted text that is neither date, time nor timestamp
     */
    public int yylex() throws NdLexicalError {
        skipBlanks();
        markStart();
        if (position >= input.length()) {
            // At the end, every call returns 0 again, with an empty location at the end of the
            // text.
            parser.token = new NdToken(0, currentLocation());
            return 0;
        }
        // The first character is consumed here, so each scanner continues after it and yytext
        // already includes it.
        char c = advance();
        if (isNameStart(c)) {
            return scanName();
        }
        if (Character.isDigit(c)) {
            return scanNumber();
        }
        switch (c) {
            case '"':
                return scanString();
            case '\'':
                return scanQuoted();
            case '.':
                // Two dots form the range token before the path-dot test, so a..b is never read as
                // a path.
                if (peek(0) == '.') {
                    advance();
                    return emitToken(NdNqlParser.DOTDOT);
                }
                // a dot between two name characters joins a path
                if (startPosition > 0 && isNamePart(input.charAt(startPosition - 1)) && isNameStart(peek(0))) {
                    // The previous character may be a digit, so in 1.x the number ends at 1 and
                    // the dot is a path dot; startPosition > 0 keeps charAt off index -1.
                    return emitToken(NdNqlParser.PATH_DOT);
                }
                // Otherwise, for example before white space, a digit or the end, the dot ends a
                // statement.
                return emitToken(NdNqlParser.DOT);
            case ',':
                return emitToken(NdNqlParser.COMMA);
            case ':':
                return emitToken(NdNqlParser.COLON);
            case '(':
                return emitToken(NdNqlParser.LPAREN);
            case ')':
                return emitToken(NdNqlParser.RPAREN);
            case '[':
                return emitToken(NdNqlParser.LBRACKET);
            case ']':
                return emitToken(NdNqlParser.RBRACKET);
            case '{':
                return emitToken(NdNqlParser.LBRACE);
            case '}':
                return emitToken(NdNqlParser.RBRACE);
            case '|':
                return emitToken(NdNqlParser.BAR);
            case '+':
                return emitOperatorToken(NdNqlParser.PLUS, NdOperator.PLUS);
            case '-':
                return emitOperatorToken(NdNqlParser.MINUS, NdOperator.MINUS);
            case '*':
                return emitOperatorToken(NdNqlParser.TIMES, NdOperator.TIMES);
            case '/':
                // A slash that reaches here is not followed by / or *, since skipBlanks already
                // took those as comments.
                return emitOperatorToken(NdNqlParser.DIVIDE, NdOperator.DIVIDE);
            case '=':
                return emitOperatorToken(NdNqlParser.EQ, NdOperator.EQUAL);
            case '<':
                // Two-character operators are checked before the single '<', so <> and <= are
                // never split.
                if (peek(0) == '>') {
                    advance();
                    return emitOperatorToken(NdNqlParser.NE, NdOperator.NOT_EQUAL);
                }
                if (peek(0) == '=') {
                    advance();
                    return emitOperatorToken(NdNqlParser.LE, NdOperator.LESS_EQUAL);
                }
                return emitOperatorToken(NdNqlParser.LT, NdOperator.LESS);
            case '>':
                if (peek(0) == '=') {
                    advance();
                    return emitOperatorToken(NdNqlParser.GE, NdOperator.GREATER_EQUAL);
                }
                return emitOperatorToken(NdNqlParser.GT, NdOperator.GREATER);
            default:
                // Any other character, such as ! or #, is an error carrying just that character,
                // so != is rejected at the !.
                throw new NdLexicalError(yytext());
        }
    }

    private int scanName() {
        while (isNamePart(peek(0))) {
            advance();
        }
        // srl:rule is one namespaced identifier
        if (peek(0) == ':' && isNameStart(peek(1))) {
            advance();
            while (isNamePart(peek(0))) {
                advance();
            }
            return emitStringToken(NdNqlParser.NS_IDENTIFIER, yytext());
        }
        String text = yytext();
        Integer keyword = (Integer) KEYWORDS.get(text);
        if (keyword != null) {
            // These three keywords also carry the operator the parser builds from them.
            if (keyword.intValue() == NdNqlParser.IN) {
                return emitOperatorToken(NdNqlParser.IN, NdOperator.IN);
            }
            if (keyword.intValue() == NdNqlParser.ISA) {
                return emitOperatorToken(NdNqlParser.ISA, NdOperator.IS_A);
            }
            if (keyword.intValue() == NdNqlParser.CONTAINS) {
                return emitOperatorToken(NdNqlParser.CONTAINS, NdOperator.CONTAINS);
            }
            return emitToken(keyword.intValue());
        }
        // Checked only after the keyword map, and case-sensitively, so True is an identifier.
        if (text.equals("true")) {
            return emitTermToken(NdNqlParser.LOGICAL_LITERAL, NdConstantLogical.trueValue);
        }
        if (text.equals("false")) {
            return emitTermToken(NdNqlParser.LOGICAL_LITERAL, NdConstantLogical.falseValue);
        }
        if (text.equals("null")) {
            return emitTermToken(NdNqlParser.NULL_LITERAL, NdConstantNull.nullConstant);
        }
        if (text.equals("known")) {
            return emitTermToken(NdNqlParser.SPECIAL_LITERAL, NdConstantSpecial.known);
        }
        if (text.equals("unknown")) {
            return emitTermToken(NdNqlParser.SPECIAL_LITERAL, NdConstantSpecial.unknown);
        }
        if (text.equals("available")) {
            return emitTermToken(NdNqlParser.SPECIAL_LITERAL, NdConstantSpecial.available);
        }
        if (text.equals("unavailable")) {
            return emitTermToken(NdNqlParser.SPECIAL_LITERAL, NdConstantSpecial.unavailable);
        }
        if (text.equals("infinity")) {
            return emitTermToken(NdNqlParser.INFINITY, NdConstantSpecial.infinity);
        }
        return emitStringToken(NdNqlParser.IDENTIFIER, text);
    }

    private int scanNumber() {
        // A leading sign is not part of the number: -3 is MINUS then 3.
        while (Character.isDigit(peek(0))) {
            advance();
        }
        boolean real = false;
        // a dot followed by a digit makes a real; "1..5" stays an integer before the range dots
        if (peek(0) == '.' && Character.isDigit(peek(1))) {
            real = true;
            advance();
            while (Character.isDigit(peek(0))) {
                advance();
            }
        }
        // An exponent counts only with a digit after e or after its sign: 1e5 and 2.5E-3 are real,
        // while in 2e the number is 2 and e starts an identifier.
        if ((peek(0) == 'e' || peek(0) == 'E')
            && (Character.isDigit(peek(1)) || ((peek(1) == '-' || peek(1) == '+') && Character.isDigit(peek(2))))) {
            real = true;
            // The two advances take the e and either the sign or the first exponent digit.
            advance();
            advance();
            while (Character.isDigit(peek(0))) {
                advance();
            }
        }
        if (real) {
            return emitTermToken(NdNqlParser.REAL_LITERAL, new NdConstantReal(Double.valueOf(yytext()).doubleValue()));
        }
        // Only digits reach here, but a value past the long range makes Long.parseLong throw
        // NumberFormatException rather than NdLexicalError.
        return emitTermToken(NdNqlParser.INTEGER_LITERAL, new NdConstantInteger(Long.parseLong(yytext())));
    }

    private int scanString() throws NdLexicalError {
        StringBuffer stringBuffer = new StringBuffer();
        while (true) {
            // Checked before reading, so a string may not run past the end or across a line break;
            // the error names the missing closing quote.
            if (position >= input.length() || peek(0) == '\n') {
                throw new NdLexicalError(yytext(), new String[] {"\""});
            }
            char c = advance();
            if (c == '"') {
                break;
            }
            if (c == '\\') {
                // A backslash as the very last character is treated as an unterminated string.
                if (position >= input.length()) {
                    throw new NdLexicalError(yytext(), new String[] {"\""});
                }
                char e = advance();
                switch (e) {
                    case 't':
                        stringBuffer.append('\t');
                        break;
                    case 'n':
                        stringBuffer.append('\n');
                        break;
                    case 'r':
                        stringBuffer.append('\r');
                        break;
                    case '"':
                        stringBuffer.append('"');
                        break;
                    case '\\':
                        stringBuffer.append('\\');
                        break;
                    default:
                        // Unknown escapes such as \x fail, listing the five accepted ones.
                        throw new NdLexicalError("\\" + e, new String[] {"\\t", "\\n", "\\r", "\\\"", "\\\\"});
                }
            } else {
                stringBuffer.append(c);
            }
        }
        return emitTermToken(NdNqlParser.STRING_LITERAL, new NdConstantString(stringBuffer.toString()));
    }

    /**
     * A quoted text is tried as timestamp, then date, then time.
     */
    private int scanQuoted() throws NdLexicalError {
        StringBuffer stringBuffer = new StringBuffer();
        while (true) {
            // Quoted text has no escapes and cannot contain a quote or a line break.
            if (position >= input.length() || peek(0) == '\n') {
                throw new NdLexicalError(yytext(), new String[] {"'"});
            }
            char c = advance();
            if (c == '\'') {
                break;
            }
            stringBuffer.append(c);
        }
        String text = stringBuffer.toString();
        // The first parser that accepts the text wins, so a text valid as more than one kind is
        // read as the earliest of timestamp, date and time.
        try {
            return emitTermToken(NdNqlParser.TIMESTAMP_LITERAL, NdConstantTimeStamp.parse(text));
        } catch (NdFormulaException exception) {
            // not a timestamp
        }
        try {
            return emitTermToken(NdNqlParser.DATE_LITERAL, NdConstantDate.parse(text));
        } catch (NdFormulaException exception) {
            // not a date
        }
        try {
            return emitTermToken(NdNqlParser.TIME_LITERAL, NdConstantTime.parse(text));
        } catch (NdFormulaException exception) {
            // not a time
        }
        // Only reached when all three parses fail; the error quotes the text and names the three
        // kinds expected.
        throw new NdLexicalError("'" + text + "'", new String[] {"date", "time", "timestamp"});
    }
}
