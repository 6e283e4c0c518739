package com.quarilix.verifier.predicate;

/**
 *  Class that encapsulates a given operator symbol.
 */

public class NdOperator
{
  /**
   * Private flags that indicate the kind of operator
   */
  private static final int LOGICAL_FLAG    = 1;

  /**
   * Each kind is a distinct power of two, so a kind is tested with a single bitwise AND. A new
   * kind needs the next free bit, which is 64.
   */
  private static final int ARITHMETIC_FLAG = 2;

  private static final int COMPARISON_FLAG = 4;

  private static final int EQUALITY_FLAG   = 8;

  private static final int STRING_FLAG     = 16;

  /**
   * No is* method tests this bit, so AS and IMPLICIT_AS answer false to every kind query.
   */
  private static final int TYPE_FLAG       = 32;

  // verifier types operators.
  public static final NdOperator AS  =
    new NdOperator ( "as a",             TYPE_FLAG);

  public static final NdOperator IMPLICIT_AS  =
    new NdOperator ( "implicitly as a",  TYPE_FLAG);

  // verifier logical operators.
  public static final NdOperator AND =
    new NdOperator ( "and",     LOGICAL_FLAG);

  public static final NdOperator OR  =
    new NdOperator ( "or",      LOGICAL_FLAG);

  /**
   * NOT is grouped with the logical operators, even though it takes a single operand.
   */
  public static final NdOperator NOT =
    new NdOperator ( "not",     LOGICAL_FLAG);

  public static final NdOperator IMPLIES  =
    new NdOperator ( "->",     LOGICAL_FLAG);

  public static final NdOperator IMPLIED_BY  =
    new NdOperator ( "<-", LOGICAL_FLAG);

  public static final NdOperator QUERY  =
    new NdOperator ( "?-", LOGICAL_FLAG);


  public static final NdOperator FORALL  =
    new NdOperator ( "forall", LOGICAL_FLAG);

  public static final NdOperator EXISTS  =
    new NdOperator ( "exists", LOGICAL_FLAG);

  public static final NdOperator CLAUSE  =
    new NdOperator ( ":-", LOGICAL_FLAG);

  // arithmetic operators.
  public static final NdOperator PLUS  =
    new NdOperator ( "+",     ARITHMETIC_FLAG);

  public static final NdOperator MINUS  =
    new NdOperator ( "-",     ARITHMETIC_FLAG);

  public static final NdOperator TIMES  =
    new NdOperator ( "*",     ARITHMETIC_FLAG);

  public static final NdOperator DIVIDE  =
    new NdOperator ( "/",     ARITHMETIC_FLAG);

  public static final NdOperator INT_DIV  =
    new NdOperator ( "div",     ARITHMETIC_FLAG);

  public static final NdOperator MOD  =
    new NdOperator ( "mod",     ARITHMETIC_FLAG);


  // comparison operators
  public static final NdOperator LESS  =
    new NdOperator ( "<",     COMPARISON_FLAG);

  public static final NdOperator GREATER  =
    new NdOperator ( ">",     COMPARISON_FLAG);

  public static final NdOperator GREATER_EQUAL  =
    new NdOperator ( ">=",     COMPARISON_FLAG);

  public static final NdOperator LESS_EQUAL  =
    new NdOperator ( "<=",     COMPARISON_FLAG);

  // equality operators
  public static final NdOperator EQUAL =
    new NdOperator ( "=",     EQUALITY_FLAG);

  public static final NdOperator NOT_EQUAL  =
    new NdOperator ( "<>",     EQUALITY_FLAG);

  /**
   * "is a" is classed as equality, not under TYPE_FLAG, so isEquality() is true for it.
   */
  public static final NdOperator IS_A =
    new NdOperator ( "is a",     EQUALITY_FLAG);

  // membership operators
  public static final NdOperator IN =
    new NdOperator ( "in",     EQUALITY_FLAG);

  public static final NdOperator NOT_IN =
    new NdOperator ( "not in",     EQUALITY_FLAG);

  // range of constants
  public static final NdOperator RANGE =
    new NdOperator ( "..",     0);

  // String operators
  public static final NdOperator STARTS_WITH =
    new NdOperator ( "starts with",     STRING_FLAG);

  public static final NdOperator ENDS_WITH =
    new NdOperator ( "ends with",     STRING_FLAG);

  public static final NdOperator CONTAINS =
    new NdOperator ( "contains",     STRING_FLAG);

  public static final NdOperator NOT_CONTAINS =
    new NdOperator ( "does not contain",     STRING_FLAG);

  public static final NdOperator CONTAINED_IN =
    new NdOperator ( "contained in",     STRING_FLAG);

  public static final NdOperator MATCHES =
    new NdOperator ( "matches",     STRING_FLAG);

  public static final NdOperator CONTAINS_MATCH =
    new NdOperator ( "contains match",     STRING_FLAG);

  /**
   * The constructor is private and equals is not overridden. The constants below are therefore the
   * only instances, and operators may be compared with ==.
   */
  private final int    flags;
  /**
   * Also returned by toString. Some symbols contain spaces, for example "starts with".
   */
  public final String symbol;

  /**
   *  Creates an operator with the given symbol and kind flags.
   */
  private NdOperator ( String symbol, int flags )
  {
    this.symbol = symbol;
    this.flags  = flags;
  }

  /**
   * @return if this operator is a logical relational operator
   */
  public boolean isLogical ( )
  { return (flags & LOGICAL_FLAG) != 0; }

  /**
   * @return if this operator is an arithmetic operator
   */
  public boolean isArithmetic ( )
  { return (flags & ARITHMETIC_FLAG) != 0; }

  /**
   * @return if this operator is a comparison operator
   */
  public boolean isComparison ( )
  { return (flags & COMPARISON_FLAG) != 0; }

  /**
   * @return if this operator is an equality operator
   */
  public boolean isEquality ( )
  { return (flags & EQUALITY_FLAG) != 0; }

  /**
   * @return if this operator is a string operator
   */
  public boolean isStringOperator ( )
  { return (flags & STRING_FLAG) != 0; }

  /**
   * @return a string representation of this operator
   */
  public String toString ( )
  { return symbol; }

  /**
   * @return the string representation of the operator
   */
  public String getSymbol ( )
  { return symbol; }

}
