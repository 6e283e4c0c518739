/*
 * Builds structured rule content in memory and reads it back through SrlNodeFactory, checking that
 * each statement and expression node finds its sub-parts, attributes and constants. The node
 * helper nests strings as text and all other arguments as named children. The factory picks the
 * node class from the element name, and the casts on its results check that choice. The last test
 * builds a function's content and compares the two signature formats.
 */
package com.quarilix.template.repository.objects.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;

import org.junit.Test;

/**
 * The object model read from structured rule content: each element name gives its node, and each
 * node finds its parts where the rule XML writer puts them.
 */
public class SrlNodeFactoryTest {

    /**
     * Strings become text children and anything else is cast to a named content child, so passing
     * any other type throws ClassCastException.
     */
    private static NdNamedContent node(String name, Object... children) {
        NdNamedContent content = new NdNamedContent(name);
        for (Object child : children) {
            if (child instanceof String) {
                content.addElement(new NdText((String) child));
            } else {
                content.addElement((NdNamedContent) child);
            }
        }
        return content;
    }

    @Test
    public void statementsFindTheirParts() {
        // The subject identifier comes first, then each case with a string constant and an action,
        // then otherwise.
        NdNamedContent select = node("select", node("identifier", "color"),
                node("case", node("const-string", "red"), node("case-action")),
                node("case", node("const-string", "blue"), node("case-action")),
                node("otherwise"));
        // Attributes are added after the node is built, because the helper only adds children.
        select.addAttribute("case-insensitive", "true");
        NdPromSrlSelect srlSelect = (NdPromSrlSelect) SrlNodeFactory.createStatement(select, null);
        assertEquals("color", ((NdPromSrlIdentifier) srlSelect.getSrlExpression()).getName());
        // The two case children give two cases; otherwise is read separately.
        assertEquals(2, srlSelect.getSrlCases().length);
        assertNotNull(srlSelect.getSrlOtherwise());
        assertTrue(srlSelect.getCaseInsensitive());
        assertEquals(NdPromSrlStatementTypeConstants.TYPE_SELECT, srlSelect.getStatementType());
        // getChildren counts the identifier, both cases and otherwise, 4 in all.
        assertEquals(4, srlSelect.getChildren().length);

        NdNamedContent type = node("type", "integer");
        // The "some" attribute on the type is what getSome reads below.
        type.addAttribute("some", "true");
        NdPromSrlVariableDeclaration declaration = (NdPromSrlVariableDeclaration) SrlNodeFactory.createStatement(
                node("variable-declaration", node("variable-name", "count"), type,
                        node("structured-initial-value", node("const-integer", "3"))), null);
        assertEquals("count", declaration.getVariableName());
        // The declaration's type is read from the type child, with the child's text as its name.
        NdPromSrlType srlType = (NdPromSrlType) declaration.getSrlGenericType();
        assertEquals("integer", srlType.getName());
        assertTrue(srlType.getSome());
        // The initial value's expression is the constant inside structured-initial-value, whose
        // text is parsed to 3.
        assertEquals(3, ((NdPromSrlConstInteger) declaration.getSrlInitialValue().getSrlExpression()).getValue());

        // Receiver identifier "order", method name "add" and two arg children.
        NdPromSrlMethod method = (NdPromSrlMethod) SrlNodeFactory.createStatement(
                node("method", node("identifier", "order"), node("method-name", "add"),
                        node("arg", node("const-integer", "1")), node("arg", node("identifier", "item"))), null);
        assertEquals("add", method.getMethodName());
        assertEquals("order", ((NdPromSrlIdentifier) method.getSrlExpression()).getName());
        // Each arg child gives one argument, whatever expression it holds.
        assertEquals(2, method.getSrlGenericArgs().length);

        // Without an else child getSrlElse is null; with one it is set.
        NdPromSrlIf withoutElse = (NdPromSrlIf) SrlNodeFactory.createStatement(
                node("if", node("test", node("identifier", "ok")), node("then")), null);
        assertNull(withoutElse.getSrlElse());
        NdPromSrlIf withElse = (NdPromSrlIf) SrlNodeFactory.createStatement(
                node("if", node("test", node("identifier", "ok")), node("then"), node("else")), null);
        assertNotNull(withElse.getSrlElse());

        // The loop test is taken from the while child.
        NdPromSrlLoop loop = (NdPromSrlLoop) SrlNodeFactory.createStatement(
                node("loop", node("while", node("identifier", "more")), node("do")), null);
        assertTrue(loop.getSrlLoopTest() instanceof NdPromSrlWhile);
    }

    @Test
    public void expressionsFindTheirOperandsAndValues() {
        // The operands are the first and third children; the operator is the empty ge element
        // between them.
        NdPromSrlComparison comparison = (NdPromSrlComparison) SrlNodeFactory.createExpression(
                node("comparison", node("identifier", "age"), node("ge"), node("const-integer", "18")), null);
        assertEquals("age", ((NdPromSrlIdentifier) comparison.getSrlExpression1()).getName());
        assertEquals(18, ((NdPromSrlConstInteger) comparison.getSrlExpression2()).getValue());
        // The ge element maps to comparison operator code 4.
        assertEquals(4, comparison.getSrlComparisonOp());

        // The built-in constant takes its value from the value attribute, not from text.
        NdNamedContent builtIn = node("const-built-in");
        builtIn.addAttribute("value", "unknown");
        assertEquals(NdPromSrlConstBuiltIn.UNKNOWN,
                ((NdPromSrlConstBuiltIn) SrlNodeFactory.createExpression(builtIn, null)).getValue());

        // The available expression wraps the identifier it tests.
        NdPromSrlAvailable available = (NdPromSrlAvailable) SrlNodeFactory.createExpression(
                node("available", node("identifier", "income")), null);
        assertEquals(NdPromSrlExpressionTypeConstants.TYPE_AVAILABLE, available.getExpressionType());
        assertEquals("income", ((NdPromSrlIdentifier) available.getSrlExpression()).getName());

        // A delta of 0.0 requires an exact match, which holds because 2.5 is exactly representable
        // as a double.
        assertEquals(2.5, ((NdPromSrlConstReal) SrlNodeFactory.createExpression(node("const-real", "2.5"), null)).getValue(), 0.0);
    }

    @Test
    public void signatureShowsParameterNames() {
        // Function content: a name, a return type, and a parameters child holding each parameter's
        // name and type. The second argument is null.
        NdPromSrlFunctionContentImpl function = new NdPromSrlFunctionContentImpl(node("function",
                node("name", "tax"), node("type", "real"),
                node("parameters", node("parameter", node("name", "income"), node("type", "real")),
                        node("parameter", node("name", "year"), node("type", "integer")))), null);
        // The simple form lists only parameter names, then the return type after " : ".
        assertEquals("tax(income, year) : real", SrlNodeFactory.formatSignatureSimple(function));
        // With true, each parameter is written type first, then name, as in "real : income".
        assertEquals("tax(real : income, integer : year) : real", SrlNodeFactory.formatSignature(function, true));
    }
}
