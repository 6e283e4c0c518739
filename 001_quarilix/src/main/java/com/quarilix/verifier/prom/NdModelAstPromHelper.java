package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQuantor;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for functions to make access to fascade model easier.
 */
public class NdModelAstPromHelper { // NOPMD
    /** Minimum index (inclusive) of relational operators. */
    private final static int RELATIONAL_MIN = 1;

    /** Table of all relational operators, sorted by index. */
    private final static NdOperator[] relationalOperators = {
            NdOperator.LESS, NdOperator.GREATER, NdOperator.LESS_EQUAL, NdOperator.GREATER_EQUAL,
                    NdOperator.EQUAL, NdOperator.NOT_EQUAL, NdOperator.IN,
                    NdOperator.NOT_IN, NdOperator.CONTAINS, NdOperator.NOT_CONTAINS,
                    NdOperator.STARTS_WITH, NdOperator.ENDS_WITH };

    /** Maximum index (inclusive) of relational operators. */
    private final static int RELATIONAL_MAX = 12;

    /**
     * Minimum (inclusive) index of arithmetical operators.
     */
    private final static int ARITHMETICAL_MIN = 1;

    /** Table of all arithmetical operators, sorted by index. */
    private final static NdOperator[] arithmeticalOperators = { NdOperator.PLUS, NdOperator.MINUS,
            NdOperator.TIMES, NdOperator.DIVIDE, NdOperator.INT_DIV, NdOperator.MOD };

    /** Maximum (inclusive) index of arithmetical operators. */
    private final static int ARITHMETICAL_MAX = 6;

    /**
     * Minimum (inclusive) index of quantors.
     */
    private final static int QUANTOR_MIN = 1;

    /** Table of all quantors, sorted by index. */
    private final static NdQuantor[] quantors = { NdQuantor.AT_LEAST, NdQuantor.AT_MOST,
            NdQuantor.EVERY, NdQuantor.EXACTLY, NdQuantor.ZERO };

    /** Maximum (inclusive) index of quantors. */
    private final static int QUANTOR_MAX = 5;

    /** Map of operators and quantors, indexed by symbol. */
    private static Map operatorsBySymbol = null; // NOPMD

    /**
     * returns operator with given index.
     * 
     * @param inIndex
     *            index of operator to return.
     * @return operator with given index.
     * @pre inIndex >= 1 && inIndex <= 12.
     */
    public static final NdOperator getRelationalOperator(int inIndex) {
        // Index is given starting at 1 (not 0), so decrement.
        NdAssert.assertTrue(RELATIONAL_MIN <= inIndex && inIndex <= RELATIONAL_MAX);
        // Indexes are 1-based, so index 1 gives LESS and 12 gives ENDS_WITH. The MIN and MAX
        // constants of all three tables must stay equal to 1 and the table length.
        return relationalOperators[inIndex - 1];
    }

    /**
     * returns operator with given symbol.
     * 
     * @param inSymbol
     *            symbol of operator to return.
     * @return operator with given symbol.
     */
    public static final NdOperator getOperator(String inSymbol) {
        // Test preconditions.
        NdAssert.assertNotNull(inSymbol);

        // Built on first use and never rebuilt, so later changes to the tables are not seen.
        if (operatorsBySymbol == null) { // Initialize operators map.

            operatorsBySymbol = new HashMap(); // NOPMD

            // Add relational operators to map.
            for (int i = 0; i < relationalOperators.length; i++) {
                // Symbols are keys, so a later put with the same symbol replaces an earlier one:
                // quantors win over arithmetic, which wins over relational.
                operatorsBySymbol.put(relationalOperators[i].symbol, relationalOperators[i]);
            }

            // Add arithmetical operators to map.
            for (int i = 0; i < arithmeticalOperators.length; i++) {
                operatorsBySymbol.put(arithmeticalOperators[i].symbol, arithmeticalOperators[i]);
            }

            // Add quantors to map.
            for (int i = 0; i < quantors.length; i++) {
                // An unknown symbol is not an error; the lookup after this block returns null.
                operatorsBySymbol.put(quantors[i].symbol, quantors[i]);
            }
        }

        // Return operator with given symbol.
        return (NdOperator) operatorsBySymbol.get(inSymbol);
    }

    /**
     * returns arithmetical operator with given index.
     * 
     * @param inIndex
     *            index of operator to return.
     * @return arithmetical operator with given index.
     * @pre inIndex >= 1 && inIndex <= 6
     */
    public static final NdOperator getArithmeticalOperator(int inIndex) {
        // Check for precondition.
        NdAssert.assertTrue(ARITHMETICAL_MIN <= inIndex && inIndex <= ARITHMETICAL_MAX);

        // Return operator with given index.
        return arithmeticalOperators[inIndex - 1];
    }

    /**
     * returns quantor with given index.
     * 
     * @param inIndex
     *            index of quantor to return.
     * @return quantor with given index.
     * @pre inIndex >= 1 && inIndex <= 5
     */
    public static final NdQuantor getQuantor(int inIndex) {
        // Check precondition.
        NdAssert.assertTrue(QUANTOR_MIN <= inIndex && inIndex <= QUANTOR_MAX);

        // Return quantor with given index.
        return quantors[inIndex - 1];
    }

    /**
     * returns the rule to which given condition belongs.
     * 
     * @param inRuleCondition
     *            rule condition to start the search with.
     * @return the rule to which given condition belongs.
     * @pre none
     */
    public static final NdPromSrlRule getRule(NdPromSrlRuleCondition inRuleCondition) {
        // The condition's grandparent must be a NdPromSrlRule; any other grandparent throws
        // ClassCastException, and a missing parent throws NullPointerException.
        return (NdPromSrlRule) inRuleCondition.getParent().getParent();
    }
}
