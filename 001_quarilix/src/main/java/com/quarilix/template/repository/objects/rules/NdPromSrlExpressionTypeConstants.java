/*
 * Int codes for the kinds of SRL expression, numbered 1 to 34 with no gaps or repeats.
 * NdPromSrlExpression extends this interface, so expression classes can use the names unqualified
 * next to getExpressionType. The codes are plain ints, so nothing stops other values from being
 * passed around.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlExpressionTypeConstants {

  /**
   * The constant tests come in a run from 9 to 17, and the identifier and structural kinds follow
   * from 18.
   */
  public static final int TYPE_BETWEEN = 1;
  public static final int TYPE_ARITHMETIC = 2;
  public static final int TYPE_COMPARISON = 3;
  public static final int TYPE_LOGICAL = 4;
  public static final int TYPE_CALL_EXPRESSION = 5;
  public static final int TYPE_CAST = 6;
  public static final int TYPE_CLASS_TEST = 7;
  public static final int TYPE_CONCAT = 8;
  public static final int TYPE_CONST_BUILT_IN = 9;
  public static final int TYPE_CONST_DATE = 10;
  public static final int TYPE_CONST_INTEGER = 11;
  public static final int TYPE_CONST_MONEY = 12;
  public static final int TYPE_CONST_RAINT = 13;
  public static final int TYPE_CONST_REAL = 14;
  public static final int TYPE_CONST_STRING = 15;
  public static final int TYPE_CONST_TIME = 16;
  public static final int TYPE_CONST_TIME_STAMP = 17;
  public static final int TYPE_IDENTIFIER = 18;
  public static final int TYPE_INDEXED = 19;
  public static final int TYPE_INSTANTIATION = 20;
  public static final int TYPE_IT = 21;
  public static final int TYPE_MEMBER_PROPERTY_EXPRESSION = 22;
  public static final int TYPE_METHOD_EXPRESSION = 23;
  public static final int TYPE_NEW = 24;
  public static final int TYPE_OLD = 25;
  public static final int TYPE_QUANTIFIED_TEST = 26;
  public static final int TYPE_QUANTITY = 27;
  public static final int TYPE_RAW_EXPRESSION = 28;
  public static final int TYPE_AVAILABLE = 29;
  public static final int TYPE_BLANK_STRING_TEST = 30;
  public static final int TYPE_EMPTY_COLLECTION_TEST = 31;
  public static final int TYPE_NOT = 32;
  public static final int TYPE_PLUS_MINUS_UNARY = 33;
  /**
   * This is the highest code; a new kind would take 35 next.
   */
  public static final int TYPE_EVERY_INDEXED = 34;
}
