/*
 * Feeds NQL text to the parser through a callback whose listener keeps every reported message in
 * errors. The tests then walk the returned tree by element index to check node ids, names and
 * operators, or they check the kind and position of the errors reported.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQueryError;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NdNqlParserTest {

    /**
     * Holds the messages themselves, not their texts, so the tests can cast them to NdQueryError
     * and read the anomaly and position.
     */
    private final List errors = new ArrayList();

    private NdQueryAstNode parse(String text) {
        NdStaticVerifierCallback callback = new NdStaticVerifierCallback();
        callback.addListener(new NdStaticVerifierListener() {
            public boolean statusUpdated(NdVerificationStatusMessage status) {
                return true;
            }

            public void anomalyDetected(NdVerificationMessage message) {
                errors.add(message);
            }

            public void anomalyBlockDetected(NdVerificationMessage[] messages) {
                for (int i = 0; i < messages.length; i++) {
                    errors.add(messages[i]);
                }
            }
        });
        return new NdNqlParser(new StringReader(text)).parse(callback);
    }

    private static NdQueryAstNode child(NdQueryAstNode node, int index) {
        return (NdQueryAstNode) node.getElements()[index];
    }

    @Test
    public void parsesFactRuleAndQueryStatements() {
        NdQueryAstNode unit = parse("x \"=\" x.\n"
            + "x equalTo y if x = y.\n"
            + "find all rules such that rule name n and it.priority > 1 + 2.");
        assertTrue(errors.isEmpty());
        assertEquals(NdNqlSymbolTable.QUERY_UNIT, unit.getId());
        assertEquals(3, unit.getElements().length);

        NdQueryAstNode fact = child(unit, 0);
        assertEquals(NdNqlSymbolTable.FACT_STMT, fact.getId());
        // The fact wraps its head one level down, in element 0 of its element 0.
        NdQueryAstNode head = child(child(fact, 0), 0);
        assertEquals(NdNqlSymbolTable.TRIPLE_EXPR, head.getId());
        // The quoted name comes back as the bare identifier =, without its quotes.
        assertEquals("=", ((NdNqlPredicateNameNode) child(head, 1)).getIdentifier());

        NdQueryAstNode rule = child(unit, 1);
        assertEquals(NdNqlSymbolTable.RULE_STMT, rule.getId());
        // A rule's body is its element 1, here the comparison x = y.
        NdNqlCmpExprNode body = (NdNqlCmpExprNode) child(rule, 1);
        assertEquals("=", body.getOperator().getSymbol());

        NdQueryAstNode query = child(unit, 2);
        assertEquals(NdNqlSymbolTable.QUERY_STMT, query.getId());
        NdNqlConsequentStmtNode find = (NdNqlConsequentStmtNode) child(query, 0);
        assertTrue(find.isFindAll());
        assertEquals("rules", ((NdNqlVariableDefExprNode) child(find, 0)).getIdentifier());
        NdQueryAstNode and = child(query, 1);
        assertEquals(NdNqlSymbolTable.AND_EXPR, and.getId());
        NdQueryAstNode comparison = child(and, 1);
        assertEquals(NdNqlSymbolTable.CMP_EXPR, comparison.getId());
        // it.priority is a path below the it node, and 1 + 2 an addition
        NdQueryAstNode path = child(child(comparison, 0), 0);
        assertEquals(NdNqlSymbolTable.PATH_EXPR, path.getId());
        assertEquals(NdNqlSymbolTable.IT, child(path, 1).getId());
        assertEquals(NdNqlSymbolTable.ADD_EXPR, child(comparison, 1).getId());
    }

    @Test
    public void reportsErrorsWithTheirPosition() {
        assertNull(parse("find all rules\nsuch that rule name ."));
        assertEquals(1, errors.size());
        NdQueryError error = (NdQueryError) errors.get(0);
        assertEquals(NdQueryError.QUERY_SYNTAX_ERROR_ANOMALY, error.getAnomaly());
        assertEquals(1, error.getFirstLine());
        assertEquals(20, error.getFirstColumn());

        errors.clear();
        assertNull(parse("find all x where x = \"open"));
        // A string left open is a lexical error, not a syntax error.
        assertEquals(NdQueryError.QUERY_LEXICAL_ERROR_ANOMALY, ((NdQueryError) errors.get(0)).getAnomaly());

        errors.clear();
        assertNull(parse(""));
        // Empty text gives no tree and reports nothing.
        assertTrue(errors.isEmpty());
    }
}
