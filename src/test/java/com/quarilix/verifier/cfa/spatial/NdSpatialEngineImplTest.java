/*
 * Tests the spatial engine, its shapes and its printers on integer terms x and y, using a context
 * proxy backed by the static type context. The helpers rel and sum build relational and addition
 * formulas over that context, and linearBasis builds a basis whose x and y axes are linear. Some
 * tests build disjoint or convex shapes from predicates, combine them by difference, projection,
 * intersection or transposition, and check emptiness or printed text. Others check the formula and
 * shape printers and how integer, real and string intervals split and combine.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaGenerator;
import com.quarilix.verifier.cfa.spatial.formula.NdSrlAnalyticFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerMultiInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealMultiInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalDomain;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedralConstraint;
import com.quarilix.verifier.predicate.*;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The spatial engine and its shapes, called the way the interval analysers call them, with a
 * verification context that gives only the built-in types.
 */
public class NdSpatialEngineImplTest {

    /**
     * Field initialisers run in order, so the context exists before the engine that takes it;
     * JUnit creates a new instance for each test.
     */
    private final NdVerificationContext c = builtInTypes();
    private final NdSpatialEngineImpl engine = new NdSpatialEngineImpl(c);
    private final NdNamedTerm x = new NdNamedTerm(NdConstantInteger.integerType, "x");
    private final NdNamedTerm y = new NdNamedTerm(NdConstantInteger.integerType, "y");

    private NdFormula rel(NdOperator op, NdFormula left, long right) throws NdFormulaException {
        return new NdRelationalPredicate(c, op, left, new NdConstantInteger(right));
    }

    private NdFormula sum(NdFormula left, NdFormula right) throws NdFormulaException {
        return new NdArithmeticalAddFormula(c, left, right);
    }

    /** A basis over b, x and y where x and y are linear and no longer rectangular. */
    private NdBasisImpl linearBasis(NdNamedTerm b) {
        // Variables are added in the order b, x, y, which is the axis order that coefficient
        // arrays over this basis follow.
        NdBasisImpl basis = (NdBasisImpl) new NdSingleBasisDomain(1000).getBasis();
        basis.addVariable(b);
        basis.addVariable(x);
        basis.addVariable(y);
        basis.markAxisAsLinear(x);
        basis.markAxisAsLinear(y);
        basis.getLinearView().clearRectangularity();
        return basis;
    }

    /** A verification context that gives only the built-in types. */
    public static NdVerificationContext builtInTypes() {
        return (NdVerificationContext) Proxy.newProxyInstance(
            NdVerificationContext.class.getClassLoader(), new Class[] {NdVerificationContext.class},
            new InvocationHandler() {
                // Forwards each call to the static context instance's public method of the same
                // name and parameter types. When no such method exists, it answers false for
                // boolean methods and null for all others.
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Object types = NdVerificationStaticContextImpl.getInstance();
                    try {
                        return types.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(types, args);
                    } catch (NoSuchMethodException e) {
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }
            });
    }

    @Test
    public void universeMinusALinearConditionLeavesItsComplement() throws Exception {
        NdDisjointShape shape = engine.createDisjointShape(
            new NdTopLevelPredicate[] {new NdTopLevelPredicate(rel(NdOperator.LESS_EQUAL, sum(x, y), 3))}, 1);
        // The universe minus the half-space x + y <= 3 leaves its strict complement, printed with
        // the constant moved left as x + y -3.0 > 0.
        NdDisjointShape rest = engine.difference(shape.getBasis(), engine.createUniverseShape(), shape,
            new NdStaticVerifierCallback());
        assertEquals("x + y -3.0 > 0", rest.toString().trim());
    }

    @Test
    public void projectionOnAnUnconstrainedVariableIsTheWholeSpace() throws Exception {
        NdDisjointShape shape = engine.createDisjointShape(
            new NdTopLevelPredicate[] {new NdTopLevelPredicate(rel(NdOperator.LESS_EQUAL, x, 3))}, 1);
        // Projecting x <= 3 onto y alone drops its only constraint, so the result covers all of y
        // and is not empty.
        assertFalse(engine.projection(shape, new NdNamedTerm[] {y}).isEmpty());
    }

    @Test
    public void transposedIntervalsAllBecomeLinearConstraints() throws Exception {
        NdNamedTerm b = new NdNamedTerm(NdConstantLogical.logicalType, "b");
        NdBasisImpl target = linearBasis(b);
        NdBasisImpl source = (NdBasisImpl) new NdSingleBasisDomain(1000).getBasis();
        source.addVariable(b);
        source.addVariable(x);
        source.addVariable(y);
        // The source basis has no linear axes, so the box b = true, x <= 2, y <= 3 becomes a combo
        // shape. Moving it into the linear target must turn every interval into a linear
        // constraint. Its points satisfy x + y <= 5, so they cannot meet x + y - 9 >= 0, and the
        // intersection must be empty.
        NdFormula box = new NdLogicalAndFormula(c, new NdRelationalPredicate(c, NdOperator.EQUAL, b,
            NdConstantLogical.trueValue), new NdLogicalAndFormula(c, rel(NdOperator.LESS_EQUAL, x, 2),
            rel(NdOperator.LESS_EQUAL, y, 3)));
        NdConvexShape moved = engine.transposeCombo(target, (NdComboShape) engine.createConvexShape(source, box));
        NdConvexShape far = engine.createConvexShape(target,
            rel(NdOperator.GREATER_EQUAL, sum(sum(x, y), new NdConstantInteger(-9)), 0));
        assertTrue(moved.intersect(far).isEmptySet());
    }

    @Test
    public void nullAndNotNullStringsDoNotOverlap() throws Exception {
        NdNamedTerm s = new NdNamedTerm(NdConstantString.stringType, "s");
        NdBasisImpl basis = linearBasis(s);
        NdConvexShape isNull = engine.createConvexShape(basis,
            new NdRelationalPredicate(c, NdOperator.EQUAL, s, NdConstantNull.nullConstant));
        NdConvexShape notNull = engine.createConvexShape(basis,
            new NdRelationalPredicate(c, NdOperator.EQUAL, s, NdConstantNull.notNullConstant));
        assertTrue(isNull.intersect(notNull).isEmptySet());
    }

    @Test
    public void productOfASumScalesEveryTerm() throws Exception {
        // (x + y) * 2 - 8 >= 0 must spread the factor over both terms, giving 2x + 2y - 8 >= 0
        // with coefficients printed as doubles.
        NdFormula twice = new NdArithmeticalMulFormula(c, sum(x, y), new NdConstantInteger(2));
        NdConvexShape shape = engine.createConvexShape(linearBasis(new NdNamedTerm(NdConstantLogical.logicalType, "b")),
            rel(NdOperator.GREATER_EQUAL, sum(twice, new NdConstantInteger(-8)), 0));
        assertEquals("2.0*x + 2.0*y -8.0 >= 0", shape.toString());
    }

    @Test
    public void uncoveredCaseKeepsItsNegativeCoefficient() throws Exception {
        // 2x + (-3)y <= 1 forms one disjoint shape. The formula generated back from its first
        // convex piece must keep -3 as the coefficient of y, printed as + -3*y.
        NdFormula lin = rel(NdOperator.LESS_EQUAL, sum(new NdArithmeticalMulFormula(c, x, new NdConstantInteger(2)),
            new NdArithmeticalMulFormula(c, y, new NdConstantInteger(-3))), 1);
        NdDisjointShape shape = engine.createDisjointShape(new NdTopLevelPredicate[] {new NdTopLevelPredicate(lin)}, 1);
        NdFormula text = new NdFormulaGenerator(c).generate((NdConvexShape) shape.getDisjoints().get(0), true);
        assertEquals("(2*x + -3*y <= 1)", new NdSrlAnalyticFormulaPrinter().print(text));
    }

    @Test
    public void printedComparisonKeepsTheParenthesesOfItsLeftOperand() throws Exception {
        // The left operand is (x - y) + z, and the printer must keep the parentheses around the
        // subtraction.
        NdFormula p = rel(NdOperator.GREATER, sum(new NdArithmeticalSubFormula(c, x, y), new NdNamedTerm(NdConstantInteger.integerType, "z")), 3);
        assertEquals("((x - y) + z > 3)", new NdSrlAnalyticFormulaPrinter().print(p));
    }

    @Test
    public void printedQuantifierNamesItsVariableAndBody() throws Exception {
        NdFormula body = rel(NdOperator.GREATER, x, 2);
        // The false argument gives the negated form, printed as not exists.
        assertEquals("(not exists x such that (x > 2))", new NdSrlAnalyticFormulaPrinter().print(new NdLogicalExistsFormula(c, x, body, false)));
        assertEquals("(forall x such that (x > 2))", new NdSrlAnalyticFormulaPrinter().print(new NdLogicalForallFormula(c, x, body)));
    }

    @Test
    public void negativeLeadingCoefficientReversesTheInequality() throws Exception {
        // Coefficients follow the axis order b, x, y, then the constant: 0·b - 1·x + 0·y + 3 < 0,
        // that is -x + 3 < 0. It is printed with the negative x coefficient made positive and the
        // inequality reversed, as x > 3.
        NdPolyhedralConstraint xAbove3 = new NdPolyhedralConstraint(linearBasis(
            new NdNamedTerm(NdConstantLogical.logicalType, "b")), new double[] {0, -1, 0, 3}, NdOperator.LESS);
        assertEquals("x > 3", new NdShapePrinterSrlAnalytic().print(c, xAbove3));
    }

    @Test
    public void timeOfDayRangePrintsBothBounds() throws Exception {
        // Bounds count seconds from midnight: 3600 and 7200 print as 01:00:00 and 02:00:00.
        NdShape oneToTwo = new NdVariableIntegerInterval(NdTimeConstraintVariable.TIME_VARIABLE,
            new NdIntegerInterval('[', 3600, 7200, ']'));
        assertEquals("effective everyday from 01:00:00 to 02:00:00", new NdShapePrinterSrlAnalytic().print(c, oneToTwo));
    }

    @Test
    public void insertingSplitsEveryOverlappedPiece() {
        // Over the whole line, [0, 10] and then [5, 15] leave five pieces. They are: below 0, the
        // first interval before 5, the overlap from 5 to 10, the second interval after 10, and
        // above 15.
        NdMultiInterval ints = new NdIntegerMultiInterval(x);
        ints.insertInterval(new NdIntegerInterval('[', 0, 10, ']'));
        ints.insertInterval(new NdIntegerInterval('[', 5, 15, ']'));
        assertEquals(5, ints.getIntervals().size());
        NdMultiInterval reals = new NdRealMultiInterval(x);
        reals.insertInterval(new NdRealInterval('[', 0, 10, ']'));
        reals.insertInterval(new NdRealInterval('[', 5, 15, ']'));
        assertEquals(5, reals.getIntervals().size());
    }

    @Test
    public void realPieceSharingAClosedLeftBoundSplitsInTwo() {
        NdMultiInterval reals = new NdRealMultiInterval(x);
        // Inserting (1, 5] over [1, 5] splits off the single point [1, 1]; with the two outer
        // rays, the printed result has four pieces.
        reals.insertInterval(new NdRealInterval('[', 1, 5, ']'));
        reals.insertInterval(new NdRealInterval('(', 1, 5, ']'));
        assertEquals("{x: Real: (-Infinity, 1.0); Real: [1.0, 1.0]; Real: (1.0, 5.0]; Real: (5.0, Infinity)}",
            reals.toString());
    }

    @Test
    public void subtractingTheComplementLeavesTheDomainValues() {
        NdStringIntervalDomain domain = new NdStringIntervalDomain();
        domain.add("a");
        domain.add("b");
        // The complement joined with the domain interval covers every string. Subtracting the
        // complement must give back exactly the interval holding a and b.
        NdStringInterval all = (NdStringInterval) domain.getComplement().union(domain.getInterval());
        assertEquals(domain.getInterval(), all.subtract(domain.getComplement()));
    }
}
