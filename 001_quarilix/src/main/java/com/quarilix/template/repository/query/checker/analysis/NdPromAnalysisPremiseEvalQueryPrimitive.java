/*
 * Decides whether a rule's condition evaluates to a fixed boolean equal to an expected value
 * chosen by the subclass. The nested PremiseConstantChecker extends NdPromConstBinaryExprParser,
 * running its evaluatePremise on the expression and reading its constant flag. hasConflict feeds
 * the condition to premiseMatches, which uses the checker's result only while that flag is still
 * set. One checker is built in the constructor and reused for every rule.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
  * Base class for both true premise and false premise
  * analysis primitives.
  *
  *
  */

public abstract class NdPromAnalysisPremiseEvalQueryPrimitive extends NdPromAnalysisUnaryRuleQueryPrimitive
{
    static class PremiseConstantChecker extends NdPromConstBinaryExprParser
    {
        private boolean expectedValue;
        private int expectedBuiltIn;
        private boolean resultValue;
        
        public PremiseConstantChecker(boolean expectedValue)
        {
            this.expectedValue = expectedValue;
            
            // built-in constant codes: 1 for true, 2 for false
            if (expectedValue)
            {
                this.expectedBuiltIn = 1;
            }
            else
            {
                this.expectedBuiltIn = 2;
            }
        }
        
        protected void initialize()
        {
            super.initialize();
            this.resultValue = true;
        }
        
        protected boolean matchesExpectedBuiltIn(NdPromSrlExpression x)
        {
            // Requires expression type code 9 before casting to NdPromSrlConstBuiltIn, so the cast
            // is reached only for that code.
            return x.getExpressionType() == 9 &&
                     ((NdPromSrlConstBuiltIn)x).getValue() == expectedBuiltIn;
        }
        
        public boolean getResult()
        {
            return resultValue;
        }

        public void checkPremise(NdPromSrlExpression expression)
        {
            int exprType = expression.getExpressionType();
            
            // only a restricted set of expression kinds can be evaluated as constants
            if (exprType == 9 || 
                exprType == 3 ||
                exprType == 4 ||
                exprType == 32)
            {
                Object result = super.evaluatePremise(expression);
                if (this.isConstant() && result instanceof Boolean)
                {
                    boolean resultVal = ((Boolean)result).booleanValue();
                    // True exactly when the evaluated value equals the expected one: expecting
                    // false and getting false gives !(false ^ false) = true, while expecting true
                    // and getting false gives !(true ^ false) = false.
                    resultValue = !(expectedValue ^ resultVal);
                }
                else
                {
                    // A non-constant or non-Boolean outcome clears the constant flag so
                    // premiseMatches reports false.
                    resultValue = false;
                    setConstant(false);
                }
            }
            else
            {
                // Expression kinds outside the four accepted codes are never evaluated and count
                // as no match.
                resultValue = false;
                setConstant(false);
            }
        }
    }
    
    private PremiseConstantChecker evaluator;
    
    public NdPromAnalysisPremiseEvalQueryPrimitive(boolean expectedValue)
    {
        evaluator = new PremiseConstantChecker(expectedValue);
    }
    
    private boolean premiseMatches(NdPromSrlExpression expr)
    {
        boolean result = false;
        
        evaluator.checkPremise(expr);
        if (evaluator.isConstant())
        {
            result = evaluator.getResult();
        }
        
        return result;
    }

    public boolean hasConflict(NdPromSrlRule x) throws NdRomQueryException
    {
        return premiseMatches(x.getSrlRuleBody().getSrlRuleCondition().getSrlExpression());
    }
}
