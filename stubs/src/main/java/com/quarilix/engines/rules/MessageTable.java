// Stand-in for the rule engine's MessageTable: the words of the rule language by message number. The stand-in knows
// only the operator and article words the code base itself spells (as the verifier writes them) and the two separators
// the providers need: 40, the '.' of a member path as the code base's expressions write it, and 42, the one character
// between a name and its type. Any other number gives "#" and the number, which matches no rule text.
package com.quarilix.engines.rules;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MessageTable
{
    private static final Hashtable TEXTS = new Hashtable();
    private static final int[][] NEGATIONS = {{20, 21}, {22, 25}, {23, 24}, {28, 262}};

    static {
        put(10, "and");
        put(11, "or");
        put(12, "not");
        put(20, "=");
        put(21, "<>");
        put(22, "<=");
        put(23, "<");
        put(24, ">=");
        put(25, ">");
        put(26, "starts with");
        put(27, "ends with");
        put(28, "contains");
        put(29, "contained in");
        put(30, "+");
        put(31, "-");
        put(32, "*");
        put(33, "/");
        put(34, "div");
        put(35, "mod");
        put(40, ".");
        put(42, ":");
        put(60, "a");
        put(61, "an");
        put(65, "every");
        put(66, "at least");
        put(67, "at most");
        put(68, "exactly");
        put(150, "zero");
        put(262, "does not contain");
        put(1500, "matches");
        put(1504, "contains match");
    }

    private static void put(int number, String text)
    {
        TEXTS.put(new Integer(number), text);
    }

    private MessageTable()
    {
    }

    /**
     * The text of the message; "#" and the number when the stand-in knows none.
     */
    public static String getMessage(int number)
    {
        String text = (String) TEXTS.get(new Integer(number));
        return text == null ? "#" + number : text;
    }

    public static String getEntry(int number)
    {
        return getMessage(number);
    }

    public static String getString(int number)
    {
        return getMessage(number);
    }

    public static String lookup(int number)
    {
        return getMessage(number);
    }

    public static String toText(int number)
    {
        return getMessage(number);
    }

    public static String getOperatorName(int operator)
    {
        return getMessage(operator);
    }

    public static String operatorSymbol(int operator)
    {
        return getMessage(operator);
    }

    /**
     * Returns the number of the message with this text, or null.
     */
    public static Integer findMessage(String text)
    {
        for (Enumeration e = TEXTS.keys(); e.hasMoreElements(); ) {
            Integer number = (Integer) e.nextElement();
            if (TEXTS.get(number).equals(text)) {
                return number;
            }
        }
        return null;
    }

    /**
     * Each operator the stand-in knows is its own canonical form.
     */
    public static int canonicalOperator(int operator)
    {
        return operator;
    }

    /**
     * The stand-in knows no case-insensitive operators, so every operator is case-sensitive.
     */
    public static boolean isCaseSensitive(int operator)
    {
        return true;
    }

    public static boolean isCaseSensitiveOperator(int operator)
    {
        return isCaseSensitive(operator);
    }

    /**
     * Returns 0, since the stand-in knows no case-insensitive form of an operator.
     */
    public static int caseInsensitiveOperator(int operator)
    {
        return 0;
    }

    /**
     * Returns the operator that tests the opposite, or 0 when the stand-in knows none.
     */
    public static int negateOperator(int operator)
    {
        for (int i = 0; i < NEGATIONS.length; i++) {
            if (NEGATIONS[i][0] == operator) {
                return NEGATIONS[i][1];
            }
            if (NEGATIONS[i][1] == operator) {
                return NEGATIONS[i][0];
            }
        }
        return 0;
    }

    /**
     * Returns the comparison that holds with the operands swapped; other operators are returned
     * as they are.
     */
    public static int mirrorOperator(int operator)
    {
        switch (operator) {
        case 22:
            return 24;
        case 24:
            return 22;
        case 23:
            return 25;
        case 25:
            return 23;
        default:
            return operator;
        }
    }

    public static int flipBits(int value)
    {
        return ~value;
    }

    public static int shiftRight(int value)
    {
        return value >> 1;
    }
}
