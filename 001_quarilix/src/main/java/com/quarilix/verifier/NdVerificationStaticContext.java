package com.quarilix.verifier;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.type.NdModelType;

/**
 * Combines information related to the static semantic, such as
 * types, quantities, etc.
 */
public interface NdVerificationStaticContext
{
  /**
   * The built-in type getters take no arguments and declare no exceptions. Only the derivation and
   * cast queries below can throw NdVerificationContextException.
   */
  NdModelType getLogicalType();

  NdModelType getIntegerType();

  NdModelType getRealType();

  NdModelType getStringType();

  NdModelType getDateType();
  NdModelType getTimeType();
  NdModelType getTimestampType();
  NdModelType getDurationType();

  /**
   * Returns the built in money type.
   * @return the built in money type
   */
  NdModelType getMoneyType();
  /**
   * Returns the special null type.
   * @return the special null type
   */
  NdModelType getNullType();

  /**
   * Returns the special void type.
   * @return the special void type
   */
  NdModelType getVoidType();

  /**
   * Returns the special object type.
   * @return the special object type
   */
  NdModelType getObjectType();

  /**
   * Returns the special type.
   * @return the special type
   */
  NdModelType getSpecialType();


  /**
   * Queries for an expression type based on operands and operator passed in.
   * @param operator operator of the expression
   * @param leftDataType left operand data type
   * @param rightDataType right operand data type
   * @return expression data type
   * @throws NdVerificationContextException
   */
  NdModelType deriveBinaryExpressionType(NdOperator operator,
                                         NdModelType leftDataType,
                                         NdModelType rightDataType) throws NdVerificationContextException;

  /**
   * Indicates if the from type can be implicitly cast into the to type.
   * @param fromType from type
   * @param toType to type
   * @return true, if the from type can be cast into the to type.
   * @throws NdVerificationContextException
   */
  boolean isImplicitCastAllowed(NdModelType fromType, NdModelType toType) throws NdVerificationContextException;

  /**
   * Returns the NdFormulaEvaluator instance responsible for evaluating
   * constant expressions such as 1 + 2.
   * @return evaluator
   */
  NdFormulaEvaluator getConstantFormulaEvaluator();
  
  /** Returns a type corresponding to a quantity
   * @param aName quantity name
   * @return quantity's type
   */
  NdModelType getQuantityType(String aName);

  /** Computes a type of an expression derived from the property aPropName
   * within a property group.
   * @param aGroupType type of the group to which property aPropName belongs
   * @param aPropName property name
   * @return computed type
   */
  NdModelType getPropertyGroupOperatorType(NdModelType aGroupType, String aPropName);

  /** Returns a type of a property aPropName which is registered in the context as a collection.
   * @param aType type that should have property registered as a collection
   * @param aPropName property name
   * @return collection's type
   */
  NdModelType getCollectionPropertyType(NdModelType aType, String aPropName);

  /** Returns the calendar
   * @return calendar object
   */
  NdCalendar getCalendar();

  /**
   * Returns the currency manager.
   * @return the currency manager
   */
  NdCurrencyManager getCurrencyManager();

}
