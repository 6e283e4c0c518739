// Stand-in for a part of the rule-language parser: reads a text that is a single operand, that is a name, a number or a
// double-quoted string. The stand-in knows no operators or statements, so any other text is a compilation error.
package com.quarilix.engines.rules.parser;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.engines.rules.NdSourcePosition;

final class PlainOperand
{
    /** The name read, or null for a literal. */
    final String name;
    /** The literal value: a Long, a Double or a String. */
    final Object value;
    /** The digits after the decimal point of a real number, else -1. */
    final int decimals;

    private PlainOperand(String name, Object value, int decimals)
    {
        this.name = name;
        this.value = value;
        this.decimals = decimals;
    }

    /**
     * Returns null for blank text.
     */
    static PlainOperand read(String text) throws NdCompilationException
    {
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        if (IdentifierSupport.isValidIdentifier(s)) {
            return new PlainOperand(s, null, -1);
        }
        if (s.matches("[0-9]+")) {
            try {
                return new PlainOperand(null, Long.valueOf(s), -1);
            }
            catch (NumberFormatException e) {
                throw error(text);
            }
        }
        if (s.matches("[0-9]*\\.[0-9]+")) {
            return new PlainOperand(null, Double.valueOf(s), s.length() - s.indexOf('.') - 1);
        }
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            String unescaped = unescape(s.substring(1, s.length() - 1));
            if (unescaped != null) {
                return new PlainOperand(null, unescaped, -1);
            }
        }
        throw error(text);
    }

    /**
     * Reads the escapes \t, \n, \r, \" and \\; returns null for an unescaped quote or a lone
     * backslash.
     */
    private static String unescape(String s)
    {
        StringBuffer buffer = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                return null;
            }
            if (c == '\\') {
                if (++i == s.length()) {
                    return null;
                }
                c = s.charAt(i);
                switch (c) {
                case 't':
                    c = '\t';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case '"':
                case '\\':
                    break;
                default:
                    return null;
                }
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    static NdCompilationException error(String text)
    {
        NdSourcePosition position = new NdSourcePosition(0, text.length(), text);
        return new NdCompilationException(new NdCompilationMessage[] {
            new NdRulebaseCompilationMessage(NdCompilationMessage.RULEBASE_ERROR,
                "Without the rule engine only a single name, number or quoted string can be read: " + text,
                position)});
    }
}
