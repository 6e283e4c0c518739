package com.quarilix.verifier.query.ql;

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
import com.quarilix.verifier.query.commonl.NdLexicalError;
import com.quarilix.verifier.query.commonl.NdQueryLexer;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;
import com.quarilix.verifier.query.commonl.NdToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class NdQlLexer implements NdQueryLexer {
    public static final int YYEOF = -1;
    private static final int initialBufferSize = 16384;
    public static final int STRING = 1;
    public static final int YYINITIAL = 0;
    public static final int CHARLITERAL = 2;

    private static final String packedRowMapData = "";
    private static final char[] charClassMap = buildCharClassMap("");
    private static final int[] finalStateActions = buildActionTable();
    private static final String packedActionData = "";

    private static int[] buildActionTable() {
        int[] actions = new int[125];
        unpackRuns("", 0, actions);
        return actions;
    }

    private static int unpackRuns(String packed, int offset, int[] table) {
        int source = 0;
        int destination = offset;
        int length = packed.length();
        while (source < length) {
            int count = packed.charAt(source++);
            char value = packed.charAt(source++);
            do {
                table[destination++] = value;
            } while (--count > 0);
        }
        return destination;
    }

    private static final int[] stateBaseOffsets = buildStateBaseOffsets();
    private static final String packedStateBaseData = "";

    private static int[] buildStateBaseOffsets() {
        int[] offsets = new int[125];
        unpackPairs("", 0, offsets);
        return offsets;
    }

    private static int unpackPairs(String packed, int offset, int[] table) {
        int source = 0;
        int destination = offset;
        int length = packed.length();
        while (source < length) {
            int high = (int)packed.charAt(source++) << 16;
            table[destination++] = high | packed.charAt(source++);
        }
        return destination;
    }

    private static final int[] transitionTable = buildTransitionTable();
    private static final String packedTransitionData = "";
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ACCEPT = 1;
    private static final int ACTION_ACCEPT_PUSHBACK = 2;

    private static int[] buildTransitionTable() {
        int[] transitions = new int[3792];
        unpackDecrementedRuns("", 0, transitions);
        return transitions;
    }

    private static int unpackDecrementedRuns(String packed, int offset, int[] table) {
        int source = 0;
        int destination = offset;
        int length = packed.length();
        while (source < length) {
            int count = packed.charAt(source++);
            int value = packed.charAt(source++);
            value--;
            do {
                table[destination++] = value;
            } while (--count > 0);
        }
        return destination;
    }

    private static final String[] errorMessages = {
            "Unkown internal scanner error",
            "Error: could not match input",
            "Error: pushback value was too large"
    };

    private static final int[] stateAttributes = buildStateAttributes();
    private static final String packedStateAttributeData = "";

    private static int[] buildStateAttributes() {
        int[] attributes = new int[125];
        unpackCharRuns("", 0, attributes);
        return attributes;
    }

    private static int unpackCharRuns(String packed, int offset, int[] table) {
        int source = 0;
        int destination = offset;
        int length = packed.length();
        while (source < length) {
            int count = packed.charAt(source++);
            char value = packed.charAt(source++);
            do {
                table[destination++] = value;
            } while (--count > 0);
        }
        return destination;
    }

    private Reader inputReader;
    private int matchState;
    private int lexicalState = 0;
    private char[] buffer = new char[initialBufferSize];
    private int markedPosition;
    private int pendingPosition;
    private int currentPosition;
    private int startPosition;
    private int endPosition;
    private int line;
    private int savedLine;
    private int column;
    private boolean bufferFresh = true;
    private boolean eofReached;
    private boolean closed;
    private NdQlParser parser;
    StringBuffer stringBuffer = new StringBuffer();
    private NdQuerySourceLocation location;

    public NdQlLexer(Reader reader, NdQlParser parser) {
        this(reader);
        this.parser = parser;
        location = new NdQuerySourceLocation(0,0,0,0,0,0,"");
    }

    public String getText(NdQuerySourceLocation location, NdQuerySourceLocation end) {
        return getText(location.getBeginOffset(), end.getEndOffset());
    }

    private NdQuerySourceLocation currentLocation() {
        return location = new NdQuerySourceLocation(startPosition, markedPosition, line, column,
                line, column + (markedPosition - startPosition), yytext());
    }

    private int emitTermToken(int tokenType, NdConstantTerm term) {
        parser.token = new NdToken(tokenType, term, currentLocation());
        return tokenType;
    }

    private int emitStringToken(int tokenType, String text) {
        parser.token = new NdToken(text, currentLocation());
        return tokenType;
    }

    private int emitToken(int tokenType) {
        parser.token = new NdToken(tokenType, currentLocation());
        return tokenType;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getText(int begin, int end) {
        int minimum = Math.min(begin, end);
        int maximum = Math.max(begin, end);
        return new String(buffer, minimum, maximum - minimum);
    }

    NdQlLexer(Reader reader) {
        inputReader = reader;
    }

    NdQlLexer(InputStream stream) {
        this(new InputStreamReader(stream));
    }

    private static char[] buildCharClassMap(String packed) {
        char[] map = new char[65536];
        int source = 0;
        int destination = 0;
        while (source < 1754) {
            int count = packed.charAt(source++);
            char value = packed.charAt(source++);
            do {
                map[destination++] = value;
            } while (--count > 0);
        }
        return map;
    }

    private boolean fillBuffer() throws IOException {
        if (startPosition > 0) {
            System.arraycopy(buffer, startPosition, buffer, 0, endPosition - startPosition);
            endPosition -= startPosition;
            currentPosition -= startPosition;
            markedPosition -= startPosition;
            pendingPosition -= startPosition;
            startPosition = 0;
        }

        if (currentPosition >= buffer.length) {
            char[] newBuffer = new char[currentPosition * 2];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }

        int read = inputReader.read(buffer, endPosition, buffer.length - endPosition);

        if (read < 0) {
            return true;
        }
        endPosition += read;
        return false;
    }

    public final void yyclose() throws IOException {
        eofReached = true;
        endPosition = startPosition;
        if (inputReader != null) {
            inputReader.close();
        }
    }

    public final void yyreset(Reader reader) {
        inputReader = reader;
        bufferFresh = true;
        eofReached = false;
        startPosition = 0;
        endPosition = 0;
        pendingPosition = 0;
        markedPosition = 0;
        currentPosition = 0;
        column = 0;
        savedLine = 0;
        line = 0;
        lexicalState = 0;
    }

    public final int yystate() {
        return lexicalState;
    }

    public final void yybegin(int state) {
        lexicalState = state;
    }

    public final String yytext() {
        return new String(buffer, startPosition, markedPosition - startPosition);
    }

    public final char yycharat(int position) {
        return buffer[startPosition + position];
    }

    public final int yylength() {
        return markedPosition - startPosition;
    }

    private void reportScanError(int errorCode) {
        String message;
        try {
            message = errorMessages[errorCode];
        }
        catch (ArrayIndexOutOfBoundsException exception) {
            message = errorMessages[0];
        }
        throw new Error(message);
    }

    public void yypushback(int count) {
        if (count > yylength()) {
            reportScanError(2);
        }
        markedPosition -= count;
    }

    private void handleEndOfInput() throws IOException {
        if (!closed) {
            closed = true;
            yyclose();
        }
    }

    public int yylex() throws IOException, NdLexicalError {
        int limit = endPosition;
        char[] input = buffer;
        char[] charClass = charClassMap;
        int[] transitions = transitionTable;
        int[] rowBase = stateBaseOffsets;
        int[] stateFlags = stateAttributes;

        while (true) {
            int inputStart = markedPosition;
            boolean handleLine = false;

            for (int index = startPosition; index < inputStart; index++) {
                switch (input[index]) {
                    case '\u000b':
                    case '\f':
                    case '\u0085':
                    case '\u2028':
                    case '\u2029':
                        line++;
                        column = 0;
                        handleLine = false;
                        break;
                    case '\r':
                        line++;
                        column = 0;
                        handleLine = true;
                        break;
                    case '\n':
                        if (handleLine) {
                            handleLine = false;
                        }
                        else {
                            line++;
                            column = 0;
                        }
                        break;
                    default:
                        handleLine = false;
                        column++;
                        break;
                }
            }

            // a "\r\n" pair counts as a single line break
            if (handleLine) {
                if (inputStart < limit) {
                    handleLine = input[inputStart] == '\n';
                }
                else if (eofReached) {
                    handleLine = false;
                }
                else {
                    boolean eof = fillBuffer();
                    limit = endPosition;
                    inputStart = markedPosition;
                    input = buffer;
                    if (eof) {
                        handleLine = false;
                    }
                    else {
                        handleLine = input[inputStart] == '\n';
                    }
                }
                if (handleLine) {
                    line--;
                }
            }

            int inputIndex;
            int acceptedAction = -1;
            startPosition = inputStart;
            currentPosition = inputStart;
            int char1 = inputStart;
            matchState = lexicalState;

            int char2;
            while (true) {
                int nextState;

                if (char1 < limit) {
                    char2 = input[char1++];
                }
                else {
                    if (eofReached) {
                        char2 = -1;
                        break;
                    }
                    currentPosition = char1;
                    markedPosition = inputStart;
                    boolean eof = fillBuffer();
                    char1 = currentPosition;
                    inputStart = markedPosition;
                    input = buffer;
                    limit = endPosition;
                    if (eof) {
                        char2 = -1;
                        break;
                    }
                    char2 = input[char1++];
                }

                nextState = transitions[rowBase[matchState] + charClass[char2]];

                if (nextState == -1) {
                    break;
                }

                matchState = nextState;

                inputIndex = stateFlags[matchState];

                if ((inputIndex & ACTION_ACCEPT) == ACTION_ACCEPT) {
                    acceptedAction = matchState;
                    inputStart = char1;

                    if ((inputIndex & 8) == 8) {
                        break;
                    }
                }
            }

            markedPosition = inputStart;

            switch (acceptedAction < 0 ? acceptedAction : finalStateActions[acceptedAction]) {
                case 16:
                    return emitToken(281);
                case 17:
                    return emitToken(280);
                case 18:
                    return emitToken(283);
                case 19:
                    return emitToken(282);
                case 22:
                    return emitToken(287);
                case 23:
                    return emitToken(286);
                case 20:
                    return emitToken(285);
                case 21:
                    return emitToken(284);
                case 6:
                    return emitToken(269);
                case 7:
                    return emitToken(268);
                case 8:
                    return emitToken(267);
                case 4:
                    return emitToken(266);
                case 32:
                    return emitToken(265);
                case 44:
                    return emitToken(264);
                case 36:
                    return emitToken(263);
                case 12:
                    return emitToken(262);
                case 10:
                    return emitToken(261);
                case 37:
                    return emitToken(259);
                case 9:
                    return emitToken(260);
                case 34:
                    return emitToken(258);
                case 1:
                    throw new Error("Illegal character <" + yytext() + "");
                case 3:
                    return emitStringToken(257, yytext());
                case 50:
                    return emitToken(273);
                case 35:
                    return emitToken(274);
                case 38:
                    return emitToken(275);
                case 33:
                    return emitToken(276);
                case 11:
                    return emitToken(277);
                case 13:
                    return emitToken(278);
                case 15:
                    return emitToken(279);
                case 51:
                    return emitToken(272);
                case 45:
                    return emitToken(270);
                case 46:
                    return emitTermToken(294, NdConstantLogical.trueValue);
                case 48:
                    return emitTermToken(294, NdConstantLogical.falseValue);
                case 47:
                    return emitTermToken(295, NdConstantNull.nullConstant);
                case 49:
                    return emitTermToken(296, NdConstantSpecial.known);
                case 52:
                    return emitTermToken(296, NdConstantSpecial.unknown);
                case 53:
                    return emitTermToken(296, NdConstantSpecial.available);
                case 54:
                    return emitTermToken(296, NdConstantSpecial.unavailable);
                case 2:
                    return emitTermToken(289, new NdConstantInteger(Long.parseLong(yytext())));
                case 30:
                    return emitTermToken(288, new NdConstantReal(Double.valueOf(yytext()).doubleValue()));
                case 25:
                    stringBuffer.append(yytext());
                    break;
                case 14:
                    yybegin(CHARLITERAL);
                    stringBuffer.setLength(0);
                    break;
                case 24:
                    yybegin(STRING);
                    stringBuffer.setLength(0);
                    break;
                case 26:
                    yybegin(YYINITIAL);
                    return emitTermToken(290, new NdConstantString(stringBuffer.toString()));
                case 40:
                    stringBuffer.append('\t');
                    break;
                case 42:
                    stringBuffer.append('\"');
                    break;
                case 43:
                    throw new RuntimeException("Illegal escape sequence \"" + yytext() + "");
                case 39:
                    stringBuffer.append('\r');
                    break;
                case 41:
                    stringBuffer.append('\n');
                    break;
                case 27:
                    stringBuffer.append('\\');
                    break;
                case 28:
                    throw new RuntimeException("Unterminated character literal at end of line");
                case 5:
                case 31:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                    break;
                case 29:
                    // try timestamp, then date, then time
                    yybegin(YYINITIAL);
                    int token = 0;
                    String text = stringBuffer.toString();
                    try {
                        token = emitTermToken(293, NdConstantTimeStamp.parse(text));
                    } catch (NdFormulaException exception) {
                        // ignore
                    }
                    if (token == 0) {
                        try {
                            token = emitTermToken(291, NdConstantDate.parse(text));
                        } catch (NdFormulaException exception) {
                            // ignore
                        }
                    }
                    if (token == 0) {
                        try {
                            token = emitTermToken(292, NdConstantTime.parse(text));
                        } catch (NdFormulaException exception) {
                            // ignore
                        }
                    }
                    if (token == 0) {
                        throw new NdLexicalError("character constant [" + text + "", new String[] {"date", "time", "timestamp"});
                    }
                    return token;
                default:
                    if ((char2 == -1) && (startPosition == currentPosition)) {
                        eofReached = true;
                        handleEndOfInput();
                        return 0;
                    }
                    reportScanError(1);
            }
        }
    }
}
