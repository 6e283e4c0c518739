/*
 * Base for single-rule checks that classify a rule's condition expression by looking at its node
 * type rather than evaluating it. isAlwaysTrue and isAlwaysFalse are the helpers open to
 * subclasses, and each recognises only a built-in constant node, with value 1 or 2 respectively.
 * Any other expression kind yields false from both, as does null.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlComparison;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstBuiltIn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstDate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstInteger;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstMoney;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstReal;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstString;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTime;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTimeStamp;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;

public abstract class NdTemplateRepositoryAnalysisPremiseEvalQueryCheckerCommand extends NdTemplateRepositoryAnalysisUnaryRuleQueryCheckerCommand {

    /**
     * instanceof fails on null, so a missing expression yields false rather than throwing.
     */
    private boolean isBuiltInWithValue(NdTemplateRepositorySrlExpr expr, int builtInValue) {
        boolean result = false;
        if (expr instanceof NdTemplateRepositorySrlConstBuiltIn) {
            NdTemplateRepositorySrlConstBuiltIn built = (NdTemplateRepositorySrlConstBuiltIn)expr;
            if (built.getValue()==builtInValue) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Requires both objects to be non-null and each to be an instance of the other's runtime
     * class, which holds only when the classes are identical. A subclass and its parent are
     * rejected, because the parent's object is not an instance of the subclass.
     */
    private boolean areSameKind(Object obj1, Object obj2) {
        boolean result = false;
        if (obj1!=null && obj2!=null) {
            if (obj1.getClass().isInstance(obj2) &&
                obj2.getClass().isInstance(obj1)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Recognises the eight constant node kinds by type alone; null and any non-constant node
     * return false.
     */
    private boolean isConstantExpr(NdTemplateRepositorySrlExpr expr) {
        boolean result = false;
        if (expr instanceof NdTemplateRepositorySrlConstBuiltIn ||
            expr instanceof NdTemplateRepositorySrlConstDate ||
            expr instanceof NdTemplateRepositorySrlConstInteger ||
            expr instanceof NdTemplateRepositorySrlConstMoney ||
            expr instanceof NdTemplateRepositorySrlConstReal ||
            expr instanceof NdTemplateRepositorySrlConstString ||
            expr instanceof NdTemplateRepositorySrlConstTime ||                    
            expr instanceof NdTemplateRepositorySrlConstTimeStamp) {
            result = true;
        }
        return result;
    }

    private boolean compareConstants(NdTemplateRepositorySrlExpr leftExpr, NdTemplateRepositorySrlExpr rightExpr, int operator) {
        boolean result = false;
        return result;
    }

    /**
     * Both operands must be of one constant kind before the constants are compared with the
     * comparison's operator.
     */
    private boolean isComparisonAlwaysTrue(NdTemplateRepositorySrlComparison comp) {
        boolean result = false;
        NdTemplateRepositorySrlExpr expr1 = comp.getSrlExpr1();
        NdTemplateRepositorySrlExpr expr2 = comp.getSrlExpr2();
        if (this.areSameKind(expr1,expr2)==true) {
            if (this.isConstantExpr(expr1)==true) {
               result = compareConstants(expr1,expr2,comp.getOperator());
            }
        }
        return result;
    }

    /**
     * A built-in constant counts as true when its value is 1, the same test that isAlwaysTrue
     * applies; a comparison is passed on to isComparisonAlwaysTrue.
     */
    private boolean isTrueExpr(NdTemplateRepositorySrlExpr expr) {
        boolean result = false;
        if (expr instanceof NdTemplateRepositorySrlConstBuiltIn) {
            NdTemplateRepositorySrlConstBuiltIn cons = (NdTemplateRepositorySrlConstBuiltIn)expr;
            if (cons.getValue()==1) {
                result = true;
            }
        } else if (expr instanceof NdTemplateRepositorySrlComparison) {
            result = this.isComparisonAlwaysTrue((NdTemplateRepositorySrlComparison)expr);
        }
        return result;
    }

    /**
     * 2 marks the false built-in here, as 1 marks the true one below; both tests need an exact
     * match on type and value.
     */
    protected boolean isAlwaysFalse(NdTemplateRepositorySrlExpr expr) {
        return this.isBuiltInWithValue(expr,2);
    }

    protected boolean isAlwaysTrue(NdTemplateRepositorySrlExpr expr) {
        return this.isBuiltInWithValue(expr,1);
    }
}
