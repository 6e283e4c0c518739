/*
 * Turns a convex constraint domain into concrete test inputs, or into predicate formulas, by
 * visiting each shape in it. generate starts the walk and collectTestCases recurses through it
 * bottom-up. Polyhedra and boolean, integer and string intervals yield NdTestCase arrays. Combo
 * shapes and hypercubes merge the arrays of their children. The other interval kinds and
 * polyhedral constraints return NdFormula predicates that restate their bounds. All formulas are
 * built against the single verification context given to the constructor, which also supplies type
 * derivation and the currency for money constants.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdInvalidDurationException;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.cfa.spatial.NdComboShape;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdHyperCube;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.cfa.spatial.intervals.NdBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdParametricDef;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedralConstraint;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdnCk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class NdTestSetGenerator implements NdShapeVisitor {
    // steps used to close open date/time interval bounds
    private final static NdDuration dateStep = new NdDuration(NdVerificationStaticContextImpl.getInstance().getCalendar(), Calendar.DATE, 1L);
    /**
     * Both steps are built once, at class load, from the shared static context's calendar. The
     * date step is one Calendar.DATE unit and this one is one Calendar.SECOND unit, so an open
     * time bound moves by exactly one second.
     */
    private final static NdDuration timeStep = new NdDuration(NdVerificationStaticContextImpl.getInstance().getCalendar(), Calendar.SECOND, 1L);


    /**
     * Passed to every formula constructor. It also derives the combined type of several terms and
     * supplies the default currency when a polyhedron coordinate becomes a money constant.
     */
    private final NdVerificationContext verificationContext;

    public NdTestSetGenerator(NdVerificationContext verificationContext){
       this.verificationContext = verificationContext;
    }

    /**
     * Post-order recursion: a polyhedron is a leaf and is visited with null data. Any other shape
     * first has each child's test cases collected, and the resulting NdTestCase[][] is handed to
     * its visit method as data. Every returned case is then tagged with node. Nested calls tag
     * their cases too, so a case may be tagged more than once, always with the same node.
     */
    private NdTestCase[] collectTestCases(NdPromAstNode node, NdShape shape) throws NdShapeException{
        NdTestCase[] cases;
        // A polyhedron's visit reads only the shape itself, so no child results are needed here.
        if (shape instanceof NdPolyhedron){
            cases = (NdTestCase[]) shape.accept(this, null);
        }else{
            // inputs[i] lines up with children[i], which combineTestCases relies on when it
            // decodes combination indices.
            NdShape[] children = shape.getElements();
            NdTestCase[][] inputs = new NdTestCase[children.length][];
            for (int i=0; i<children.length; i++)
                inputs[i]=collectTestCases(node, children[i]);
            cases = (NdTestCase[]) shape.accept(this, inputs);
        }
        // The node is attached after the visit because the visit methods build cases without
        // knowing which branch they belong to.
        for (int i=0; i<cases.length; ++i)
            cases[i].setBranchConditionNode(node);
        return cases;
    }


    /**
     * Entry point. An unbounded (universum) domain yields an empty array, since there is nothing
     * to cover. A shape failure anywhere in the recursion is reported through advAssert and gives
     * null rather than a partial result.
     */
    public NdTestCase[] generate(NdPromAstNode node, NdConvexShape domain) {
        try{
            return domain.isUniversum()? new NdTestCase[0]:collectTestCases(node, domain);
        }catch (NdShapeException e){
            // After the assertion hook the caller gets null, so callers must tolerate a null array
            // as well as an empty one.
            NdBaseObject.advAssert(false);
            return null;
        }
    }

    /**
     * Builds one merged test case per index tuple from the NdnCk iterator. Each merged case
     * concatenates the elements of the child test cases that the tuple selects.
     */
    private NdTestCase[] combineTestCases(NdTestCase[][] children){
        NdTestCase[] result = null;
        // A single child passes through unchanged: its own array object is returned, with no
        // merging.
        if (children.length==1)
            result = children[0];
        else{
            // esize is the largest child array length, so every child gets the same number of
            // index slots. Shorter children leave unused slots at the end of their range.
            int esize = 0;
            for (int i=0; i<children.length; ++i)
                if (children[i].length>esize)
                    esize = children[i].length;
            ArrayList tests = new ArrayList();
            ArrayList elements = new ArrayList();
            // each combination index encodes a child (index / esize) and one of its test cases (index % esize)
            Iterator it = NdnCk.iterator(children.length*esize, children.length);
            while (it.hasNext()){
                int[] indices = (int[]) it.next();
                for (int i=0; i<children.length; ++i) {
                    // Example with two children of lengths 3 and 2: esize is 3 and indices run
                    // over 0..5. Index 4 gives ci = 1, ei = 1, the second case of the second
                    // child. Index 2 gives ci = 0, ei = 2.
                    int ci=indices[i]/esize;
                    int ei=indices[i]%esize;
                    // Index 5 gives ci = 1, ei = 2, but the second child has only 2 cases, so that
                    // slot contributes nothing to the merged case.
                    if (ei<children[ci].length){
                        NdTestCaseElement[] child = children[ci][ei].getElements();
                        for (int j=0; j<child.length; ++j)
                            elements.add(child[j]);
                    }
                }
                // The element list is reused for every tuple, so it is copied into an array here
                // and cleared right after. Without the clear, elements would pile up across test
                // cases.
                tests.add(new NdTestCase((NdTestCaseElement[]) elements.toArray(new NdTestCaseElement[elements.size()])));
                elements.clear();
            }
            result = (NdTestCase[]) tests.toArray(new NdTestCase[tests.size()]);
        }
        return result;
    }

    /**
     * data is the child array built by collectTestCases; a combo shape is expected to have one or
     * two children.
     */
    public Object visit(NdComboShape combo, Object data) {
        NdTestCase[][] inputs = (NdTestCase[][]) data;
        NdBaseObject.advAssert(inputs.length==1 || inputs.length==2);
        return combineTestCases(inputs);
    }

    /**
     * A hypercube may have any number of children; their cases are merged the same way as for a
     * combo shape.
     */
    public Object visit(NdHyperCube cube, Object data) {
        return combineTestCases((NdTestCase[][]) data);
    }

    /**
     * Produces one test case per vertex generator of the polyhedron. Generators that are not
     * vertices are dropped. Each case assigns every basis variable the matching vertex coordinate,
     * converted to a constant of the polyhedron's common type.
     */
    public Object visit(NdPolyhedron poly, Object data) {
        NdParametricDef def = poly.getGenerators();
        ArrayList list = new ArrayList();
        int num = def.getNumRows();
        for (int i=0; i<num; ++i){
            NdParametricDef.Generator del = def.getGenerator(i);
            // Only vertices are kept; the list size fixes the number of test cases returned.
            if (del.isVertex())
                list.add(del);
        }
        NdTestCase[] result = new NdTestCase[list.size()];
        // All basis variables are gathered first so that one common type can be derived from them,
        // for example date or time when the time constraint variables appear.
        NdNamedTerm[] originals = new NdNamedTerm[poly.getBasis().getDimension()];
        for (int i=0; i<originals.length; ++i)
            originals[i]=poly.getBasis().getVariable(i);
        // One type is used for every coordinate, so an integer polyhedron converts all coordinates
        // to integer constants with the rounding in toConstantTerm.
        NdModelType tp = deriveType(originals);
        for (int i=0; i<result.length; ++i){
            NdParametricDef.Generator gen = (NdParametricDef.Generator) list.get(i);
            // Element j pairs basis variable j with coefficient j of the vertex, so the generator
            // coefficients are read in basis order.
            NdTestCaseElement[] elems = new NdTestCaseElement[def.getDimension()];
            double[] coeffs = gen.getCoefficients();
            for (int j=0; j<elems.length; ++j)
                elems[j]=new NdTestCaseElement(poly.getBasis().getVariable(j), toConstantTerm(verificationContext, tp, coeffs[j]));
            result[i]=new NdTestCase(elems);
        }
        return result;
    }

    /**
     * Converts a double coordinate into a constant of the given model type. Real values stay as
     * they are. Money uses the default mapping currency of the context. Duration, timestamp, time
     * and date truncate to long and are read as millis or ticks.
     */
    private NdConstantTerm toConstantTerm(NdVerificationContext context, NdModelType tp, double value){
        NdConstantTerm result;
        if (tp==NdConstantReal.realType)
            result = new NdConstantReal(value);
        else if (tp==NdConstantInteger.integerType) {
            // Non-integral values are rounded away from zero. 2.3 truncates to 2, which is below
            // 2.3, so the result is 3. -2.3 truncates to -2, which is above -2.3, so the result is
            // -3. 4.0 stays 4.
            if (((long) value)==value)
                result = new NdConstantInteger((long) value);
            else if ((long) value<value)
                result = new NdConstantInteger((long) value+1);
            else
                result = new NdConstantInteger((long) value-1);
        }else if (tp==NdConstantMoney.moneyType)
            result = new NdConstantMoney(context.getCurrencyManager().getDefaultMappingCurrency().amount(value));
        else if (tp==NdConstantDuration.durationType)
            result = new NdConstantDuration((long) value);
        else if (tp==NdConstantTimeStamp.timestampType)
            result=NdConstantTimeStamp.fromMillis((long)value);
        else if (tp==NdConstantTime.timeType)
            result=NdConstantTime.fromMillis((long) value);
        else if (tp==NdConstantDate.dateType)
            result = NdConstantDate.fromTicks((long) value);
        else {
            // Any type outside the listed ones triggers the assertion hook and yields null.
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Picks the constant used as a multiplier. An integer-typed variable with an integral factor
     * keeps an integer constant: 3.0 gives NdConstantInteger 3. Any fractional factor, such as
     * 0.5, or any non-integer type gives a real constant.
     */
    private NdConstantTerm toNumericTerm(NdVerificationContext context, NdModelType tp, double value){
        NdConstantTerm result;
        if (tp==NdConstantInteger.integerType) {
            if (((long) value)==value)
                result = new NdConstantInteger((long) value);
            else
                result = new NdConstantReal(value);
        }else
            result = new NdConstantReal(value);
        return result;
    }


    /**
     * Builds a time constraint over the time variable or tc from a time interval after closing its
     * finite open bounds. An open bound is tightened by one second, so an open left bound at
     * 10:00:00 becomes an inclusive 10:00:01.
     */
    private NdFormula timeIntervalFormula(NdNamedTerm tc, NdTimeInterval interval) throws NdFormulaException{
        NdConstantTime lb = interval.getLeftBound(), rb = interval.getRightBound();
        boolean lo = interval.isLeftOpen(), ro = interval.isRightOpen();
        try{
            // Infinite bounds are never shifted; only a finite open bound has the step added or
            // subtracted.
            if (lo && !interval.isLeftInfinite())
                lb = new NdConstantTime(lb.getTime().add(timeStep));
            if (ro && !interval.isRightInfinite())
                rb = new NdConstantTime(rb.getTime().subtract(timeStep));
        }catch (NdInvalidDurationException e){
            // A failed add or subtract is reported through NdAssert.fail with the exception
            // message.
            NdAssert.fail("Error building effective time constraint expression:"+e.getMessage());
        }
        NdFormula result;
        // A minimal or infinite left side needs only the upper limit (time <= rb). A maximal or
        // infinite right side needs only the lower limit (time >= lb). Otherwise a ternary
        // constraint over tc with both bounds is built.
        if (interval.isLeftMin() || interval.isLeftInfinite())
            result = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.LESS_EQUAL, NdTimeConstraintVariable.TIME_VARIABLE, rb);
        else if (interval.isRightMax() || interval.isRightInfinite())
            result = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.GREATER_EQUAL, NdTimeConstraintVariable.TIME_VARIABLE, lb);
        else if (lb==rb)
            result = new NdTimeConstraintTernaryFormula(verificationContext, tc, lb, rb);
        else
            result = new NdTimeConstraintTernaryFormula(verificationContext, tc, lb, rb);
        return result;
    }


    /**
     * Same as the time version, but for date intervals, the one-day step and the date variable. An
     * open right bound on a given day becomes an inclusive bound on the previous day.
     */
    private NdFormula dateIntervalFormula(NdNamedTerm tc, NdDateInterval interval) throws NdFormulaException{
        NdConstantDate lb = interval.getLeftBound(), rb = interval.getRightBound();
        boolean lo = interval.isLeftOpen(), ro = interval.isRightOpen();
        try{
            // As with time, only finite open bounds are tightened.
            if (lo && !interval.isLeftInfinite())
                lb = new NdConstantDate(lb.getDate().add(dateStep));
            if (ro && !interval.isRightInfinite())
                rb = new NdConstantDate(rb.getDate().subtract(dateStep));
        }catch (NdInvalidDurationException e){
            NdAssert.fail("Error building effective date constraint expression:"+e.getMessage());
        }
        NdFormula result;
        // The left check comes first, so an interval unbounded on both sides becomes the single
        // upper-bound constraint.
        if (interval.isLeftMin() || interval.isLeftInfinite())
            result = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.LESS_EQUAL, NdTimeConstraintVariable.DATE_VARIABLE, rb);
        else if (interval.isRightMax() || interval.isRightInfinite())
            result = new NdTimeConstraintBinaryFormula(verificationContext, NdOperator.GREATER_EQUAL, NdTimeConstraintVariable.DATE_VARIABLE, lb);
        else if (lb==rb)
            result = new NdTimeConstraintTernaryFormula(verificationContext, tc, lb, rb);
        else
            result = new NdTimeConstraintTernaryFormula(verificationContext, tc, lb, rb);
        return result;
    }

    /**
     * Derives one model type for a row of terms by folding the PLUS result type over them through
     * the context. tcs[0] must be non-null because its type seeds the fold.
     */
    private NdModelType deriveType(NdNamedTerm[] tcs){
        NdModelType result;
        result = tcs[0].getType();
        // The date and time constraint variables are typed here as date and time rather than by
        // their own getType.
        if (tcs[0]==NdTimeConstraintVariable.DATE_VARIABLE)
            result = NdConstantDate.dateType;
        else if (tcs[0]==NdTimeConstraintVariable.TIME_VARIABLE)
            result = NdConstantTime.timeType;
        try{
            for (int i=1; i<tcs.length; ++i){
                // Null entries are skipped. A polyhedral constraint marks its constant column with
                // a null variable.
                if (tcs[i]!=null) {
                    NdModelType t = tcs[i].getType();
                    if (tcs[i]==NdTimeConstraintVariable.DATE_VARIABLE)
                        t = NdConstantDate.dateType;
                    else if (tcs[i]==NdTimeConstraintVariable.TIME_VARIABLE)
                        t = NdConstantTime.timeType;
                    // Each remaining term widens the running type as if the terms were being
                    // added, so one constant type can serve the whole row.
                    result = verificationContext.deriveBinaryExpressionType(NdOperator.PLUS, result, t, true);
                }
            }
        }catch (NdVerificationException e){
            // On a derivation error the assertion hook fires and the type derived so far is
            // returned.
            NdBaseObject.advAssert(false);
        }
        return result;
    }


     /**
      * Turns a coefficient and a variable into a formula while keeping trivial factors out of the
      * result.
      */
     NdFormula scaledVariableFormula(double coeff, NdNamedTerm tc) throws NdFormulaException  {
        NdFormula result;
        // A coefficient of 1 gives the bare term, and -1 gives a unary minus. Any other value
        // gives a product whose constant is typed by toNumericTerm.
        if (coeff==1)
            result = tc;
        else if (coeff==-1)
            result = new NdArithmeticalMinusFormula(verificationContext, tc);
        else
            result = new NdArithmeticalMulFormula(verificationContext, toNumericTerm(verificationContext, tc.type, coeff), tc);
        return result;
    }


    /**
     * Turns a linear constraint row into a relational predicate. The last column is the right-hand
     * side and the earlier columns are summed on the left. A null variable in the last column
     * means that entry is a plain constant.
     */
    public Object visit(NdPolyhedralConstraint cons, Object data) {
        double[] coeffs = cons.getCoefficients();
        NdNamedTerm[] tcs = cons.getVariables();
        NdOperator op = cons.getOperator();
        NdModelType tp = deriveType(tcs);
        NdRelationalPredicate result;
        try{
            NdFormula left, right;
            // The row needs at least two entries: one for the right side and one to start the left
            // side.
            int i = coeffs.length-1;
            if (tcs[i]!=null)
                right = scaledVariableFormula(coeffs[i], tcs[i]);
            else
                right = toConstantTerm(verificationContext, tp, coeffs[i]);
            // The left side starts with the second-to-last column. Each earlier column is then
            // added in front of it, so the sum nests to the right.
            left = scaledVariableFormula(coeffs[--i], tcs[i]);
            // Example: coeffs [2, -1, 5], vars [x, y, null], op <=. right is the constant 5 and
            // left starts as -y. The loop then builds 2*x + (-y), giving 2*x + -y <= 5.
            for (--i; i>=0; --i) {
                NdFormula f = scaledVariableFormula(coeffs[i], tcs[i]) ;
                left = new NdArithmeticalAddFormula(verificationContext, f, left);
            }
            // A formula failure in any step sends the assertion hook and a null result instead of
            // this predicate.
            result = new NdRelationalPredicate(verificationContext, op, left, right);
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;

        }
        return result;
    }


    /**
     * Produces one test case with one element. The TRUE interval assigns true; any other boolean
     * interval assigns false.
     */
    public Object visit(NdVariableBooleanInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdBooleanInterval bi = (NdBooleanInterval) interval.getInterval();
        NdTestCaseElement element = new NdTestCaseElement(nt, bi==NdBooleanInterval.TRUE? NdConstantLogical.trueValue:NdConstantLogical.falseValue);
        return new NdTestCase[]{
                new NdTestCase(new NdTestCaseElement[]{element})
        };
    }

    /**
     * Builds an equality, or a chain of equalities joined by OR, over the allowed enumerated
     * items. The interval must hold at least one item.
     */
    public Object visit(NdVariableEnumeratedTypeInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdModelEnumeratedItemType[] values = interval.getIntervalValue(); 
        NdBinaryFormula result;
        try{
            // With one item the result is a single nt == item predicate, with no OR.
            if (values.length==1){
                result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                   new NdConstantEnumeratedItem(values[0]));
            }else{
                // Built from the end of the array: for items [a, b, c], f is nt == c and s is nt
                // == b, giving (b OR c).
                int i = values.length-1;
                NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                        new NdConstantEnumeratedItem(values[i--]));
                NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                        new NdConstantEnumeratedItem(values[i--]));
            result = new NdLogicalOrFormula(verificationContext, s, f);
            // Each earlier item is ORed in front, so [a, b, c] ends as a OR (b OR c), keeping the
            // array order left to right.
            for (;i>=0;){
                f = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                        new NdConstantEnumeratedItem(values[i--]));
                result = new NdLogicalOrFormula(verificationContext, f, result);
            }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result = null;
        }
        return result;
    }

    /**
     * Picks one concrete integer value for the variable. Open bounds are stepped inward by 1, and
     * Long.MIN_VALUE or Long.MAX_VALUE mark an unbounded side.
     */
    public Object visit(NdVariableIntegerInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdIntegerInterval iv = (NdIntegerInterval) interval.getInterval();
        long lb = iv.getLeftBound(), rb = iv.getRightBound();
        boolean lo = iv.isLeftOpen(), ro = iv.isRightOpen();
        NdTestCase[] result;
        // Unbounded below: the value is the upper bound, or one less when it is open, so (-inf,
        // 10) gives 9.
        if (lb==Long.MIN_VALUE){
            NdTestCaseElement element = new NdTestCaseElement(nt, ro? new NdConstantInteger(rb-1):new NdConstantInteger(rb));
            result = new NdTestCase[]{
                    new NdTestCase(element)
            };
        }else if (rb==Long.MAX_VALUE){
            // Unbounded above: the value is the lower bound, or one more when it is open, so [5,
            // +inf) gives 5.
            NdTestCaseElement element = new NdTestCaseElement(nt, lo? new NdConstantInteger(lb+1):new NdConstantInteger(lb));
            result = new NdTestCase[]{
                    new NdTestCase(element)
            };
        }else{
            // A closed single-point interval such as [7, 7] yields just that value.
            if (lb==rb && !lo && !ro){
                NdTestCaseElement element = new NdTestCaseElement(nt, new NdConstantInteger(rb));
                result = new NdTestCase[]{
                        new NdTestCase(element)
                };
            }else{
                // A bounded interval passes both inner boundary values, upper first. For (3, 8]
                // that is 8 and 4.
                NdTestCaseElement element = new NdTestCaseElement(nt, ro? new NdConstantInteger(rb-1):new NdConstantInteger(rb),
                lo? new NdConstantInteger(lb+1):new NdConstantInteger(lb));
                result = new NdTestCase[]{
                        new NdTestCase(element)
                };
            }
        }
        return result;
    }

    /**
     * Returns a predicate rather than a test case. An infinite side produces one comparison, a
     * closed single point produces equality, and a bounded interval produces the AND of two
     * comparisons.
     */
    public Object visit(NdVariableRealInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdRealInterval ri = (NdRealInterval) interval.getInterval();
        double lb = ri.getLeftBound(), rb = ri.getRightBound();
        boolean lo = ri.isLeftOpen(), ro = ri.isRightOpen();
        NdBinaryFormula result;
        try{
            // Infinity on the left means only the upper bound matters: < for open, <= for closed.
            if (lb==Double.NEGATIVE_INFINITY){
                result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt,
                  new NdConstantReal(rb));
            }else if (rb==Double.POSITIVE_INFINITY){
                result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt,
                   new NdConstantReal(lb));
            }else{
                // [1.5, 1.5] becomes nt == 1.5. Exact double equality is used to detect the point.
                if (lb==rb && !lo && !ro){
                    result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                      new NdConstantReal(lb));
                }else{
                    // For (0.5, 2] this builds nt > 0.5 AND nt <= 2.0. Open bounds use strict
                    // operators instead of being stepped, as reals have no next value.
                    NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt,
                     new NdConstantReal(lb));
                    NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt,
                     new NdConstantReal(rb));
                    result = new NdLogicalAndFormula(verificationContext, f, s);
                }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result = null;
        }
        return result;
    }

    /**
     * Same shape of result as the real interval, but the bounds stay money constants and are used
     * directly as the right-hand terms.
     */
    public Object visit(NdVariableMoneyInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdMoneyInterval li = (NdMoneyInterval) interval.getInterval();
        NdConstantMoney lb = li.getLeftBound(), rb = li.getRightBound();
        boolean lo = li.isLeftOpen(), ro = li.isRightOpen();
        NdBinaryFormula result;
        try{
            // Infinite sides are detected through the numeric value of the bound constant.
            if (lb.getValue()==Double.NEGATIVE_INFINITY){
                result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt,
                  rb);
            }else if (rb.getValue()==Double.POSITIVE_INFINITY){
                result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt,
                  lb);
            }else{
                // The point case compares the two bounds with equals, not by identity.
                if (lb.equals(rb) && !lo && !ro){
                    result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt,
                      lb);
                }else{
                    NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt,
                      lb);
                    NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt,
                      rb);
                    result = new NdLogicalAndFormula(verificationContext, f, s);
                }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Compound variables go through dateIntervalFormula, which closes open bounds by one day.
     * Simple variables get plain relational predicates using the bounds unchanged.
     */
    public Object visit(NdVariableDateInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdFormula result;
        try{
         // Only compound variables get the time constraint form; all other date variables are
         // compared directly.
         if (nt.isCompound()){
          result = dateIntervalFormula(nt, (NdDateInterval) interval.getInterval());   
         }else{
            NdDateInterval di = (NdDateInterval) interval.getInterval();
            NdConstantDate lb = di.getLeftBound(), rb = di.getRightBound();
            boolean lo = di.isLeftOpen(), ro = di.isRightOpen();
            // A closed interval with equal bounds becomes an equality before the infinity checks
            // run.
            if (lb.equals(rb) && !lo && !ro){
                result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
            }else{
                // Unbounded sides are recognised by identity with the shared infinity constants of
                // the date type.
                if (lb==NdConstantDate.negativeInfinity){
                    result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                }else if (rb==NdConstantDate.positiveInfinity){
                    result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                }else{
                    if (lb==rb && !lo && !ro){
                        result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
                    }else{
                        NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                        NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                        result = new NdLogicalAndFormula(verificationContext, f, s);
                    }
                }
            }
        }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Same pattern as the simple date case, for timestamps, with no compound variant.
     */
    public Object visit(NdVariableTimeStampInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdTimeStampInterval ti = (NdTimeStampInterval) interval.getInterval();
        NdConstantTimeStamp lb = ti.getLeftBound(), rb = ti.getRightBound();
        boolean lo = ti.isLeftOpen(), ro = ti.isRightOpen();
        NdBinaryFormula result;
        try{
            // The point case uses equals, so two distinct but equal bound objects still give an
            // equality.
            if (lb.equals(rb) && !lo && !ro){
                result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
            }else{
                // Unbounded sides are recognised by identity with the MIN and MAX timestamp
                // constants.
                if (lb==NdConstantTimeStamp.MIN){
                    result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                }else if (rb==NdConstantTimeStamp.MAX){
                    result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                }else{
                    if (lb==rb && !lo && !ro){
                        result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
                    }else{
                        NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                        NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                        result = new NdLogicalAndFormula(verificationContext, f, s);
                    }
                }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Same pattern again for durations, with the duration type's infinity constants marking
     * unbounded sides.
     */
    public Object visit(NdVariableDurationInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdDurationInterval li = (NdDurationInterval) interval.getInterval();
        NdConstantDuration lb = li.getLeftBound(), rb = li.getRightBound();
        boolean lo = li.isLeftOpen(), ro = li.isRightOpen();
        NdBinaryFormula result;
        try{
            if (lb.equals(rb) && !lo && !ro){
                result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
            }else{
                // An unbounded left side yields only the upper comparison, strict when the right
                // bound is open.
                if (lb==NdConstantDuration.negativeInfinity){
                    result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                }else if (rb==NdConstantDuration.positiveInfinity){
                    result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                }else{
                    if (lb==rb && !lo && !ro){
                        result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
                    }else{
                        NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                        NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                        result = new NdLogicalAndFormula(verificationContext, f, s);
                    }
                }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Compound variables are delegated to timeIntervalFormula with its one-second tightening.
     * Simple variables get direct comparisons against the time bounds.
     */
    public Object visit(NdVariableTimeInterval interval, Object data) {
         NdNamedTerm nt = interval.getVariable();
        NdTimeInterval li = (NdTimeInterval) interval.getInterval();
        NdConstantTime lb = li.getLeftBound(), rb = li.getRightBound();
        boolean lo = li.isLeftOpen(), ro = li.isRightOpen();
        NdFormula result;
        try{
            // For compound variables the bounds read above are ignored, because the helper reads
            // them from the interval itself.
            if (nt.isCompound()){
                result = timeIntervalFormula(nt, (NdTimeInterval) interval.getInterval());
            }else{
                if (lb.equals(rb) && !lo && !ro){
                    result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
                }else{
                    // The MIN and MAX time constants mark the unbounded sides and are compared by
                    // identity.
                    if (lb==NdConstantTime.MIN){
                        result = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                    }else if (rb==NdConstantTime.MAX){
                        result = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                    }else{
                        if (lb==rb && !lo && !ro){
                            result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, lb);
                        }else{
                            NdRelationalPredicate f = new NdRelationalPredicate(verificationContext, lo? NdOperator.GREATER:NdOperator.GREATER_EQUAL, nt, lb);
                            NdRelationalPredicate s = new NdRelationalPredicate(verificationContext, ro? NdOperator.LESS:NdOperator.LESS_EQUAL, nt, rb);
                            result = new NdLogicalAndFormula(verificationContext, f, s);
                        }
                    }
                }
            }
        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * A reference interval distinguishes only null and non-null. The result is an equality or
     * inequality against the null constant.
     */
    public Object visit(NdVariableReferenceTypeInterval interval, Object data) {
        NdRelationalPredicate result;
        try{
            NdNamedTerm nt = interval.getVariable();
            NdReferenceTypeInterval rt = (NdReferenceTypeInterval) interval.getInterval();
            // Only the NULL interval instance gives == null; any other interval gives != null.
            if (rt==NdReferenceTypeInterval.NULL){
                result = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, nt, NdConstantNull.nullConstant);
            }else{
                result = new NdRelationalPredicate(verificationContext, NdOperator.NOT_EQUAL, nt, NdConstantNull.nullConstant);
            }

        }catch (NdFormulaException e){
            NdBaseObject.advAssert(false);
            result=null;
        }
        return result;
    }

    /**
     * Produces a single test case that assigns the variable each listed string value in turn, one
     * element per value.
     */
    public Object visit(NdVariableStringInterval interval, Object data) {
        NdNamedTerm nt = interval.getVariable();
        NdStringInterval si = (NdStringInterval) interval.getInterval();
        NdStringInterval.StringValue[] sts = si.getElements();
        NdTestCaseElement[] tce = new NdTestCaseElement[sts.length];
        int j=0;
        // j always advances with i, so the array is filled completely. Complement entries are
        // given the literal "---" instead of their stored value.
        for (int i=0; i<tce.length; ++i)
         if (!sts[i].isComplement)
          tce[j++]= new NdTestCaseElement(nt, new NdConstantString(sts[i].value));
         else
          tce[j++]= new NdTestCaseElement(nt, new NdConstantString("---"));
        // All elements share one test case rather than forming separate cases.
        return new NdTestCase[]{
                new NdTestCase(tce)
        };
    }
}
