/*
 * Walks a formula with an NdBasisImpl as the context, registers its variables as axes of that
 * basis and tunes the basis's linear view. Named terms and indexed formulas push one-term lists
 * onto a variable stack, and string constants go onto a string stack. A predicate visit drains the
 * variable stack into the basis. A relational predicate also files the pending strings under its
 * most recently pushed variable. Function formulas drop pending variables, real constants raise
 * the precision, and multiplication or multi-variable scalar tuples clear rectangularity.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalDomain;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdStack;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NdVarCollector extends NdFormulaAdapter {
    /**
     * Counts as scalar: real, integer, money, duration, time, date and timestamp types; external
     * classes with one of six date or time names; and enumerated types. Any other type does not
     * count.
     */
    private boolean isScalarType(NdFormula formula) {
        NdModelType type = formula.getType();
        return type == NdConstantReal.realType || type == NdConstantInteger.integerType || type == NdConstantMoney.moneyType || type == NdConstantDuration.durationType || type == NdConstantTime.timeType || type == NdConstantDate.dateType || type == NdConstantTimeStamp.timestampType || type.isExternalClass() && (type.getTypeName().equals("Date") || type.getTypeName().equals("SQLDate") || type.getTypeName().equals("Time") || type.getTypeName().equals("SQLTime") || type.getTypeName().equals("SQLTimeStamp") || type.getTypeName().equals("TimeStamp")) || type.isEnumerated();
    }

    public NdVarCollector() {
        variableStack = new NdStack();
        stringStack = new NdStack();
    }

    /**
     * Clears only the tuple-size maximum; both stacks keep whatever an earlier walk left on them.
     */
    public void reset() {
        maxTupleSize = 0;
    }

    public Object visit(NdNamedTerm tc, Object context) {
        ArrayList list = new ArrayList();
        list.add(tc);
        variableStack.push(list);
        return context;
    }


    public Object visit(NdConstantReal real, Object context)
            throws NdFormulaException {
        NdBasisImpl b = (NdBasisImpl) context;
        double value = real.getValue();
        // count the decimal places needed to make the value whole
        int exp = Math.ceil(value) == value ? 0
                : BigDecimal.valueOf(value).stripTrailingZeros().scale();

        // For example, 2.5 has scale 1 and gives precision 10, and 0.125 gives 1000. The whole
        // number 4.0 gives 10^0 = 1. A scale above 9 exceeds int range, and the cast yields
        // Integer.MAX_VALUE.
        b.getLinearView().updatePrecision((int) Math.pow(10D, exp));
        return context;
    }

    public Object visit(NdConstantString tc, Object context)
            throws NdFormulaException {
        stringStack.push(tc);
        return context;
    }


    public Object visit(NdFunctionFormula iff, Object context)
            throws NdFormulaException {
        // Drops every pending term, so variables visited before this point never reach the basis
        // through the next predicate.
        variableStack.clear();
        return context;
    }

    public Object visit(NdIndexedFormula iff, Object context)
            throws NdFormulaException {
        ArrayList list = new ArrayList();
        list.add(new NdNamedTerm(iff.getResultType(), iff.toString()));
        variableStack.push(list);
        return context;
    }

    private ArrayList collectVariables(Object context) {
        NdBasisImpl b = (NdBasisImpl) context;
        ArrayList variables = new ArrayList();
        boolean isScalarType = false;
        // Popping reverses the push order, so index 0 ends up holding the most recently pushed
        // term.
        while (!variableStack.isEmpty()) {
            ArrayList elem = (ArrayList) variableStack.pop();
            for (int i = 0; i < elem.size(); i++)
                variables.add((NdNamedTerm) elem.get(i));

        }

        int sz = variables.size();
        // Walking from the end registers the terms in their original push order.
        int i = sz - 1;
        do {
            if (i < 0)
                break;
            NdNamedTerm tc = (NdNamedTerm) variables.get(i);
            b.addVariable(tc);
            if (isScalarType(tc)) {
                b.markAxisAsLinear(tc);
                isScalarType = true;
            }
            i--;
        } while (true);
        // Only a new maximum on a still-rectangular basis is checked. For example, integer x < y
        // gives size 2 with a scalar and clears rectangularity, while x < 5 gives size 1 and
        // leaves it.
        if (b.isRectangular() && sz > maxTupleSize) {
            maxTupleSize = sz;
            if (maxTupleSize > 1 && isScalarType)
                b.getLinearView().clearRectangularity();
        }
        return variables;
    }

    public Object visit(NdTopLevelPredicate created, Object context)
            throws NdFormulaException {
        collectVariables(context);
        return context;
    }

    public Object visit(NdRelationalPredicate created, Object context)
            throws NdFormulaException {
        NdBasisImpl b = (NdBasisImpl) context;
        ArrayList variables = collectVariables(context);
        if (variables.size() > 0) {
            NdNamedTerm var = (NdNamedTerm) variables.get(0);
            // The string constants are consumed only when this variable is string-typed; otherwise
            // they stay on the stack for a later predicate.
            if (var.type == NdConstantString.stringType)
                while (!stringStack.isEmpty())
                    b.updateStringDomain(var, (NdConstantString) stringStack.pop());
            int sz = variables.size();
            // Every other variable receives this variable's string domain, whatever its own type.
            for (int i = 1; i < sz; i++) {
                NdStringIntervalDomain dom = b.getStringDomain(var);
                b.setStringDomain((NdNamedTerm) variables.get(i), dom);
            }
        }
        return context;
    }

    public Object visit(NdArithmeticalMulFormula created, Object context)
            throws NdFormulaException {
        ((NdBasisImpl) context).getLinearView().clearRectangularity();
        return context;
    }

    private NdStack variableStack;
    private NdStack stringStack;
    private int maxTupleSize;
}
