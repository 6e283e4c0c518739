package com.quarilix.verifier;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.prom.NdModelPromAdapterType;
import com.quarilix.verifier.prom.NdModelPromConstantEvaluator;
import com.quarilix.verifier.prom.NdVerificationAdvisorContextImpl;
import com.quarilix.verifier.type.NdModelAbstractTypeImpl;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The built-in type system of the verifier: the primitive types of the rule language (boolean,
 * integer, real, string, date, time, timestamp, duration, money) and the null, void, object and
 * special types, the result types of the operators over them, the casts between them, the
 * calendar and currency manager of constants and the evaluator of constant formulas. It is a
 * single instance shared by all verifications, since the constant classes keep its types in
 * static fields.
 */
public class NdVerificationStaticContextImpl implements NdVerificationStaticContext
{
  private static NdVerificationStaticContextImpl instance;

  /**
   * A built-in type. It has no BOM class and no implementation class.
   */
  private static final class NdStaticType extends NdModelAbstractTypeImpl implements NdModelPromAdapterType
  {
    private final String typeName;

    NdStaticType(String typeName, int sortFlags)
    {
      super(sortFlags);
      this.typeName = typeName;
    }

    public String getTypeName()
    {
      return typeName;
    }

    public boolean isPatternMatching()
    {
      return false;
    }

    public NdPromClass getPromClass()
    {
      return null;
    }

    public NdExternalTypeDescriptor getImplementationClass()
    {
      return null;
    }

    public String toString()
    {
      return typeName;
    }
  }

  private final NdStaticType logicalType = new NdStaticType("boolean", 0x0002);
  private final NdStaticType integerType = new NdStaticType("integer", 0x0002);
  private final NdStaticType realType = new NdStaticType("real", 0x0002);
  private final NdStaticType stringType = new NdStaticType("string", 0x0002);
  private final NdStaticType dateType = new NdStaticType("date", 0x0002);
  private final NdStaticType timeType = new NdStaticType("time", 0x0002);
  private final NdStaticType timestampType = new NdStaticType("timestamp", 0x0002);
  private final NdStaticType durationType = new NdStaticType("duration", 0x0002);
  private final NdStaticType moneyType = new NdStaticType("money", 0x0002);
  private final NdStaticType nullType = new NdStaticType("null", 0x0080);
  private final NdStaticType voidType = new NdStaticType("void", 0x0001);
  private final NdStaticType objectType = new NdStaticType("object", 0x4000);
  private final NdStaticType specialType = new NdStaticType("special", 0x0100);

  /** The primitive types, by name. */
  private final Map staticTypes = new HashMap();

  private final NdModelType[] primitiveTypes;

  private final NdCalendar calendar;
  private final NdCurrencyManager currencyManager;
  private NdFormulaEvaluator constantFormulaEvaluator;
  private boolean initialized;

  private NdVerificationStaticContextImpl()
  {
    primitiveTypes = new NdModelType[] {logicalType, integerType, realType, stringType, dateType, timeType,
                                        timestampType, durationType, moneyType};
    for (int i = 0; i < primitiveTypes.length; i++) {
      staticTypes.put(primitiveTypes[i].getTypeName(), primitiveTypes[i]);
    }
    calendar = new NdCalendar(TimeZone.getDefault(), Locale.getDefault());
    currencyManager = new NdCurrencyManager(Locale.getDefault());
    initialized = false;
  }

  public static synchronized NdVerificationStaticContext getInstance()
  {
    if (instance == null) {
      instance = new NdVerificationStaticContextImpl();
    }
    return instance;
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  /**
   * Called with the first advisor context; the built-in types do not depend on the project, so
   * this only records that the context was set up.
   */
  public void initInstance(NdVerificationAdvisorContextImpl context)
  {
    initialized = true;
  }

  /**
   * The built-in primitive type of the given name, or null.
   */
  public NdModelType getStaticType(String typeName)
  {
    return (NdModelType) staticTypes.get(typeName);
  }

  public NdModelType getLogicalType() { return logicalType; }
  public NdModelType getIntegerType() { return integerType; }
  public NdModelType getRealType() { return realType; }
  public NdModelType getStringType() { return stringType; }
  public NdModelType getDateType() { return dateType; }
  public NdModelType getTimeType() { return timeType; }
  public NdModelType getTimestampType() { return timestampType; }
  public NdModelType getDurationType() { return durationType; }
  public NdModelType getMoneyType() { return moneyType; }
  public NdModelType getNullType() { return nullType; }
  public NdModelType getVoidType() { return voidType; }
  public NdModelType getObjectType() { return objectType; }
  public NdModelType getSpecialType() { return specialType; }

  public NdCalendar getCalendar()
  {
    return calendar;
  }

  public NdCurrencyManager getCurrencyManager()
  {
    return currencyManager;
  }

  public synchronized NdFormulaEvaluator getConstantFormulaEvaluator()
  {
    if (constantFormulaEvaluator == null) {
      constantFormulaEvaluator = new NdModelPromConstantEvaluator(this);
    }
    return constantFormulaEvaluator;
  }

  /**
   * A duration unit (e.g. "days") gives the duration type, a currency the money type; any other
   * unit gives null.
   */
  public NdModelType getQuantityType(String unitName)
  {
    NdModelType result = null;
    try {
      NdConstantDuration.fromUnit(1L, unitName);
      result = durationType;
    } catch (NdFormulaException e) {
      try {
        NdConstantMoney.fromValueAndCurrency(1.0D, unitName);
        result = moneyType;
      } catch (NdFormulaException ex) {
        result = null;
      }
    }
    return result;
  }

  /**
   * No group operator is known on a class type.
   */
  public NdModelType getPropertyGroupOperatorType(NdModelType groupType, String propertyName)
  {
    return null;
  }

  /**
   * An array or association has the property count, an integer.
   */
  public NdModelType getCollectionPropertyType(NdModelType type, String propertyName)
  {
    return "count".equals(propertyName) ? integerType : null;
  }

  public NdModelType deriveBinaryExpressionType(NdOperator operator, NdModelType leftType, NdModelType rightType)
    throws NdVerificationContextException
  {
    return deriveBinaryExpressionType(operator, leftType, rightType, false);
  }

  /**
   * The type of "left operator right" by the rules of the built-in types, or null when those
   * rules do not cover the operands (a class type, say), so the caller can try the type
   * converters of the project. Arithmetic gives the type of its result. A comparison, an
   * equality, a string test and the logical connectives give the common type of their operands:
   * integer and real compare as real, a special or null value takes the type of the other
   * operand; the value of a comparison itself is always a boolean.
   *
   * @param allowSetOperations whether in, not in and contains may test membership in an array or
   *  association
   */
  public NdModelType deriveBinaryExpressionType(NdOperator operator, NdModelType leftType, NdModelType rightType,
                                                boolean allowSetOperations)
    throws NdVerificationContextException
  {
    NdModelType result;
    if (leftType == NdModelAstNodeType.TYPE || rightType == NdModelAstNodeType.TYPE) {
      result = queryTermResultType(operator, leftType, rightType);
    } else {
      result = primitiveResultType(operator, leftType, rightType);
    }
    if (result == null) {
      if (operator == NdOperator.EQUAL || operator == NdOperator.NOT_EQUAL) {
        if (leftType == rightType || rightType == nullType) {
          result = leftType;
        } else if (leftType == nullType) {
          result = rightType;
        }
      } else if (allowSetOperations
                 && (operator == NdOperator.IN || operator == NdOperator.NOT_IN)
                 && (rightType.isArray() || rightType.isAssociation() || rightType.isSet())) {
        result = rightType;
      } else if (allowSetOperations
                 && (operator == NdOperator.CONTAINS || operator == NdOperator.NOT_CONTAINS)
                 && (leftType.isArray() || leftType.isAssociation() || leftType.isSet())) {
        result = leftType;
      }
    }
    return result;
  }

  /**
   * A term of a query has the AST node type until it is bound to a value, so it fits any
   * operand and the expression takes the type of the other operand.
   */
  private NdModelType queryTermResultType(NdOperator operator, NdModelType left, NdModelType right)
  {
    return left == NdModelAstNodeType.TYPE ? right : left;
  }

  private boolean isNumber(NdModelType type)
  {
    return type == integerType || type == realType;
  }

  /**
   * The result type over the built-in types, or null.
   */
  private NdModelType primitiveResultType(NdOperator operator, NdModelType left, NdModelType right)
  {
    if (operator == NdOperator.AND || operator == NdOperator.OR) {
      return commonType(left, right);
    }
    if (operator == NdOperator.PLUS) {
      if (left == specialType || (right == specialType && left != null && isOrdered(left))) return specialType;
      if (isNumber(left) && isNumber(right)) return (left == integerType && right == integerType) ? integerType : realType;
      if (left == dateType && right == timeType) return timestampType;
      if (left == dateType && right == durationType) return dateType;
      if (left == timeType && right == durationType) return timeType;
      if (left == timeType && right == timeType) return durationType;
      if (left == timestampType && right == durationType) return timestampType;
      if (left == durationType && right == durationType) return durationType;
      if (left == durationType && right == timeType) return timeType;
      if (left == moneyType && right == moneyType) return moneyType;
      return null;
    }
    if (operator == NdOperator.MINUS) {
      if (left == specialType || (right == specialType && left != null && isOrdered(left))) return specialType;
      if (isNumber(left) && isNumber(right)) return (left == integerType && right == integerType) ? integerType : realType;
      if (left == dateType && right == durationType) return dateType;
      if (left == timeType && right == durationType) return timeType;
      if (left == timeType && right == timeType) return durationType;
      if (left == timestampType && right == durationType) return timestampType;
      if (left == durationType && right == durationType) return durationType;
      if (left == moneyType && right == moneyType) return moneyType;
      return null;
    }
    if (operator == NdOperator.TIMES) {
      if (left == specialType || (right == specialType && (isNumber(left) || left == moneyType))) return specialType;
      if (isNumber(left) && isNumber(right)) return (left == integerType && right == integerType) ? integerType : realType;
      if (left == integerType && right == durationType) return durationType;
      if (isNumber(left) && right == moneyType) return moneyType;
      if (left == moneyType && isNumber(right)) return moneyType;
      return null;
    }
    if (operator == NdOperator.DIVIDE) {
      if (left == specialType || (right == specialType && (isNumber(left) || left == durationType || left == moneyType))) return specialType;
      if (isNumber(left) && isNumber(right)) return (left == integerType && right == integerType) ? integerType : realType;
      if (left == durationType && right == integerType) return durationType;
      if (left == moneyType && isNumber(right)) return moneyType;
      if (left == moneyType && right == moneyType) return realType;
      return null;
    }
    if (operator == NdOperator.INT_DIV || operator == NdOperator.MOD) {
      if (left == specialType || (left == integerType && right == specialType)) return specialType;
      return (left == integerType && right == integerType) ? integerType : null;
    }
    if (operator == NdOperator.EQUAL || operator == NdOperator.NOT_EQUAL) {
      if ((left == stringType && right == nullType) || (left == nullType && right == stringType)) return stringType;
      NdModelType common = commonType(left, right);
      return common != null && (staticTypes.containsValue(common) || common == specialType || common == nullType)
             ? common : null;
    }
    if (operator.isComparison()) {
      if (left == nullType) return right;
      if (right == nullType) return left;
      NdModelType common = commonType(left, right);
      return common != null && (isOrdered(common) || common == specialType) ? common : null;
    }
    if (operator.isStringOperator()) {
      return (left == stringType || left == specialType) && (right == stringType || right == specialType)
             ? stringType : null;
    }
    return null;
  }

  /**
   * The type two operands are compared in: the same type, real for an integer and a real, the
   * other operand's type for a special value; otherwise null.
   */
  private NdModelType commonType(NdModelType left, NdModelType right)
  {
    if (left == right) return left;
    if (isNumber(left) && isNumber(right)) return realType;
    if (left == specialType) return right;
    if (right == specialType) return left;
    return null;
  }

  /** Types whose values are ordered. */
  private boolean isOrdered(NdModelType type)
  {
    return isNumber(type) || type == dateType || type == timeType || type == timestampType
           || type == durationType || type == moneyType || type == stringType;
  }

  /**
   * Whether a value of type source may be assigned to type target without a cast: the same type,
   * integer to real or money, real to money, null to a string or a non-primitive type, and a
   * special value to any primitive type.
   */
  public boolean isImplicitCastAllowed(NdModelType target, NdModelType source)
    throws NdVerificationContextException
  {
    if (target == source) return true;
    if (source == integerType && (target == realType || target == moneyType)) return true;
    if (source == realType && target == moneyType) return true;
    if (source == nullType && (target == stringType || !staticTypes.containsValue(target))) return true;
    if (source == specialType && staticTypes.containsValue(target)) return true;
    return false;
  }

  /**
   * Whether a value of type source may be cast to type target: the implicit casts, the number
   * and money conversions, any primitive to string and string to any primitive.
   */
  public boolean isExplicitCastAllowed(NdModelType target, NdModelType source)
    throws NdVerificationContextException
  {
    if (isImplicitCastAllowed(target, source)) return true;
    if ((isNumber(source) || source == moneyType) && (isNumber(target) || target == moneyType)) return true;
    if (target == stringType && (staticTypes.containsValue(source) || source == specialType)) return true;
    if (source == stringType && staticTypes.containsValue(target)) return true;
    return false;
  }

  /**
   * The built-in types that may stand left of the operator.
   */
  public NdModelType[] getAllowedPrimitiveLeftOpTypes(NdOperator operator)
  {
    List result = new ArrayList();
    for (int i = 0; i < primitiveTypes.length; i++) {
      for (int j = 0; j < primitiveTypes.length; j++) {
        if (primitiveResultType(operator, primitiveTypes[i], primitiveTypes[j]) != null) {
          result.add(primitiveTypes[i]);
          break;
        }
      }
    }
    return (NdModelType[]) result.toArray(new NdModelType[result.size()]);
  }

  /**
   * The built-in types that may stand right of the operator when the left operand has the given
   * type.
   */
  public NdModelType[] getAllowedPrimitiveRightOpTypes(NdOperator operator, NdModelType leftType)
  {
    List result = new ArrayList();
    for (int j = 0; j < primitiveTypes.length; j++) {
      if (primitiveResultType(operator, leftType, primitiveTypes[j]) != null) {
        result.add(primitiveTypes[j]);
      }
    }
    return (NdModelType[]) result.toArray(new NdModelType[result.size()]);
  }
}
