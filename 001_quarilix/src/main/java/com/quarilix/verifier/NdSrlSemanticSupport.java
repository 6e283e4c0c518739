package com.quarilix.verifier;

import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.type.NdModelType;

/**
 * Serialization API for generating SRL content in a type-sensitive manner.
 */
public interface NdSrlSemanticSupport {

  /**
   * Get the SRL expressionType corresponding to a named expressionType in the current scope
   * @param srlTypeNameStr non-FQName
   * @throws NdSrlSemanticException
   * @return expressionType marked as available in the current scope and matching the given name
   */
  public NdModelType getType(String srlTypeNameStr) throws NdSrlSemanticException;
  
  /**
   * Derives the expressionType of the given two types as they are applied to an operator
   * @param srlOperator
   * @param srlLType lhs
   * @param srlRType rhs
   * @return derived expressionType
   * @throws NdSrlSemanticException
   */
  public NdModelType deriveExpressionType(NdOperator srlOperator, NdModelType srlLType, NdModelType srlRType) throws NdSrlSemanticException;
  
  /**
   * Returns the types the operator accepts as its left operand.
   */
  public NdModelType[] getAllLeftOperandTypes(NdOperator srlOperator) throws NdSrlSemanticException;

  /**
   * The chosen left type is passed in, so the allowed right operand types can differ for each left
   * type.
   */
  public NdModelType[] getAllRightOperandTypes(NdOperator srlOperator, NdModelType lhsType) throws NdSrlSemanticException;
  
}
