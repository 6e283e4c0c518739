package com.quarilix.verifier;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * Implementation of the {@link NdSrlSemanticSupport} interface.
 */
public class NdSrlSemanticSupportImpl implements NdSrlSemanticSupport {

    /**
     * Every query below delegates to this context. It is set once, in the constructor.
     */
    private NdVerificationContext verificationContext;

    /**
     * Constructor.
     *
     * @param context all queries will be operating on the context passed in.
     */
    NdSrlSemanticSupportImpl(NdVerificationContext context) {
        // Rejects a null context at construction, so the queries never need a null check of their
        // own.
        NdAssert.assertNotNull(context);
        verificationContext = context;
    }

    /**
     * Returns a type.
     *
     * @param typename type's name
     * @return requested type
     * @throws NdSrlSemanticException
     */
    public NdModelType getType(String typename) throws NdSrlSemanticException {
        NdAssert.assertNotNull(typename);
        try {
            return verificationContext.getType(typename);
        } catch (NdVerificationException e) {
            // Rewraps the verification failure so callers only see NdSrlSemanticException. The
            // message template, parameters and root exception are carried over unchanged.
            throw new NdSrlSemanticException(e.getMessageTemplate(), e.getMessageParameters(), e.getException());
        }
    }

    /**
     * Queries for an expression type given operands and operator
     *
     * @param operator   operator
     * @param leftType   left operand type
     * @param rightType  right operand type
     * @return requested expression type
     * @throws NdSrlSemanticException
     */
    public NdModelType deriveExpressionType(NdOperator operator,
                                            NdModelType leftType,
                                            NdModelType rightType) throws NdSrlSemanticException {
        NdAssert.assertNotNull(operator);
        // Null operand types are rejected here, before they reach the context.
        NdAssert.assertNotNull(leftType);
        NdAssert.assertNotNull(rightType);
        try {
            return verificationContext.deriveBinaryExpressionType(operator, leftType, rightType);
        } catch (NdVerificationException e) {
            // Same translation as in getType, so both queries report failures the same way.
            throw new NdSrlSemanticException(e.getMessageTemplate(), e.getMessageParameters(), e.getException());
        }
    }

    /**
     * Queries for all left operand types for given binary operator.
     *
     * @param operator operator
     * @return array of all left operand types that can be used with the operator passed in.
     */
    public NdModelType[] getAllLeftOperandTypes(NdOperator operator) throws NdSrlSemanticException {
        NdAssert.assertNotNull(operator);
        // There is no try block here. The array is returned exactly as the context produces it.
        return verificationContext.getAllowedLeftOpTypes(operator);
    }

    /**
     * Queries for all right operand types for given binary operator and given left operand type.
     *
     * @param operator operator
     * @param leftType left operand type
     * @return array of all right operand types
     * @throws NdSrlSemanticException
     */
    public NdModelType[] getAllRightOperandTypes(NdOperator operator,
                                                 NdModelType leftType) throws NdSrlSemanticException {
        NdAssert.assertNotNull(operator);
        NdAssert.assertNotNull(leftType);
        return verificationContext.getAllowedRightOpTypes(operator, leftType);
    }
}
