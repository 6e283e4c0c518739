package com.quarilix.verifier.cfa.consistency;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.prom.NdModelPromConstantEvaluator;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * A <code>NdMonotonicEvaluatorImpl</code> is a concrete implementation for a <code>NdMonotonicEvaluator</code> supporting all
 * built-in term monotonic behaviour appearing in predicate and action expressions.
 */
public class NdMonotonicEvaluatorImpl implements NdMonotonicEvaluator
{
   /** Monotone term and evaluation state. Unset (not evaluated). */
   public final static int UNSET = 0;
   /** Monotone term and evaluation state. Constant; negative (but not signed). */
   public final static int CONSTANT_N = 1;
   /** Monotone term and evaluation state. Constant; positive (but not signed). */
   public final static int CONSTANT_P = 2;
   /** Monotone term and evaluation state. Constant; state unknown (non monotonic). */
   public final static int CONSTANT = 3;
   /** Monotone term and evaluation state. Monotonic upward. */
   public final static int MONOTONIC_UP = 4;
   /** Monotone term and evaluation state. Monotonic downward. */
   public final static int MONOTONIC_DN = 5;
   /** Monotone term and evaluation state. Undecidable; insufficient information or mixed directions. */
   public final static int UNDECIDABLE = 6;

   /** Index for CONSTANT_N term. */
   final static private int constantNIndex = 1;
   /** Index for CONSTANT_P term. */
   final static private int constantPIndex = 2;

   /** Table of monotone terms. */
   final private static NdMonotonicTerm[] termTable =
   { NdMonotonicTerm.TERM_UNSET,
      NdMonotonicTerm.TERM_CONSTANT_N,
      NdMonotonicTerm.TERM_CONSTANT_P,
      NdMonotonicTerm.TERM_CONSTANT,
      NdMonotonicTerm.TERM_MONOTONIC_UP,
      NdMonotonicTerm.TERM_MONOTONIC_DN,
      NdMonotonicTerm.TERM_UNDECIDABLE };

   /**
    * Equality comparison operator table. The table must be square and symmetric.
    */
   final private static int[][] eqTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* U */
      { 6, 3, 1, 6, 1, 1, 6 },
      /* N */
      { 6, 1, 3, 6, 1, 1, 6 },
      /* P */
      { 6, 6, 6, 6, 1, 1, 6 },
      /* C */
      { 6, 1, 1, 1, 6, 1, 6 },
      /* I */
      { 6, 1, 1, 1, 1, 6, 6 },
      /* D */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Greater-than or equal comparison operator table. The table is square but non-symmetric.
    */
   final private static int[][] geTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* U */
      { 6, 3, 1, 6, 1, 2, 6 },
      /* N */
      { 6, 2, 3, 6, 1, 2, 6 },
      /* P */
      { 6, 6, 6, 6, 1, 2, 6 },
      /* C */
      { 6, 2, 2, 2, 6, 2, 6 },
      /* I */
      { 6, 1, 1, 1, 1, 6, 6 },
      /* D */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Less-than or equal comparison operator table. The table is square but non-symmetric.
    */
   final private static int[][] leTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* U */
      { 6, 3, 2, 6, 2, 1, 6 },
      /* N */
      { 6, 1, 3, 6, 2, 1, 6 },
      /* P */
      { 6, 6, 6, 6, 2, 1, 6 },
      /* C */
      { 6, 1, 1, 1, 6, 1, 6 },
      /* I */
      { 6, 2, 2, 2, 2, 6, 6 },
      /* D */
      { 6, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Logical 'not' operator table. The table is non-square because the logical operator has only one operand.
    */
   final static int[] notTable =
   { 0 /* U = unset */, 2 /* N = 1 constant- */, 1 /* P = 2 constant+ */, 3 /* C = 3 constant */,
      6 /* I = 4 monotonic+ */, 6 /* D = 5 monotonic- */, 6 /* X = 6 undecidable */};

   /**
    * Logical 'and' operator table. The table is square and symmetric.
    */
   final static int[][] andTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 0, 1, 0, 0, 4, 5, 6 },
      /* U */
      { 1, 1, 1, 1, 1, 1, 1 },
      /* N */
      { 0, 1, 2, 6, 6, 6, 6 },
      /* P */
      { 0, 1, 6, 6, 6, 6, 6 },
      /* C */
      { 4, 1, 6, 6, 6, 6, 6 },
      /* I */
      { 5, 1, 6, 6, 6, 6, 6 },
      /* D */
      { 0, 1, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Logical 'or' operator table. The table is square and symmetric. Convention is to preserve as much information as
    * possible; preferring constant terms.
    */
   final static int[][] orTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 6, 6, 2, 6, 6, 6, 6 },
      /* U */
      { 6, 1, 2, 6, 6, 6, 6 },
      /* N */
      { 2, 2, 2, 2, 2, 2, 2 },
      /* P */
      { 6, 6, 2, 6, 6, 6, 6 },
      /* C */
      { 6, 6, 2, 6, 6, 6, 6 },
      /* I */
      { 6, 6, 2, 6, 6, 6, 6 },
      /* D */
      { 6, 6, 2, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Addition operator table. The table is square and symmetric. Convention is to preserve as much information as
    * possible; however undecidable behaviour is preferred where terms have comparable priorities.
    */
   final static int[][] addTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 0, 0, 0, 0, 0, 0, 6 },
      /* U */
      { 0, 5, 4, 3, 6, 5, 6 },
      /* N */
      { 0, 5, 4, 3, 4, 6, 6 },
      /* P */
      { 0, 3, 4, 3, 6, 6, 6 },
      /* C */
      { 0, 6, 4, 6, 6, 6, 6 },
      /* I */
      { 0, 5, 6, 6, 6, 5, 6 },
      /* D */
      { 0, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Subtraction operator table. The table is square but non-symmetric. Convention is to preserve as much information
    * as possible; however undecidable behaviour is preferred where terms have comparable priorities.
    */
   final static int[][] subTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 0, 0, 0, 0, 0, 0, 6 },
      /* U */
      { 0, 4, 5, 3, 5, 6, 6 },
      /* N */
      { 0, 4, 5, 3, 6, 4, 6 },
      /* P */
      { 0, 3, 3, 3, 6, 6, 6 },
      /* C */
      { 0, 4, 6, 6, 6, 4, 6 },
      /* I */
      { 0, 6, 5, 6, 5, 6, 6 },
      /* D */
      { 0, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /** Unary 'negate' operator table. */
   final static int[] negateTable =
   { 0 /* U = unset */, 2 /* N = 1 constant- */, 1 /* P = 2 constant+ */, 3 /* C = 3 constant */,
      5 /* I = 4 monotonic+ */, 4 /* D = 5 monotonic- */, 6 /* X = 6 undecidable */};

   /**
    * Multiplication operator table. The table is square and symmetric. Convention is to preserve as much information as
    * possible; however undecidable behaviour is preferred where terms have comparable priorities.
    */
   final static int[][] mulTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 0, 0, 0, 0, 0, 0, 6 },
      /* U */
      { 0, 2, 1, 3, 5, 4, 6 },
      /* N */
      { 0, 1, 2, 3, 4, 5, 6 },
      /* P */
      { 0, 3, 3, 3, 6, 6, 6 },
      /* C */
      { 0, 5, 4, 6, 6, 6, 6 },
      /* I */
      { 0, 4, 5, 6, 6, 6, 6 },
      /* D */
      { 0, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Real number division operator table. The table is square but non-symmetric. Convention is to preserve as much
    * information as possible; however undecidable behaviour is preferred where terms have comparable priorities.
    */
   final static int[][] divTable =
   {
      /* U = unset, N = 1 constant-, P = 2 constant+, C = 3 constant, I = 4 monotonic+, D = 5 monotonic-, X = 6
         undecidable */
      /* . U N P C I D X */
      { 0, 0, 0, 0, 0, 0, 6 },
      /* U */
      { 0, 2, 1, 3, 6, 6, 6 },
      /* N */
      { 0, 1, 2, 3, 6, 6, 6 },
      /* P */
      { 0, 3, 3, 3, 6, 6, 6 },
      /* C */
      { 0, 5, 4, 6, 6, 6, 6 },
      /* I */
      { 0, 4, 5, 6, 6, 6, 6 },
      /* D */
      { 0, 6, 6, 6, 6, 6, 6 },
      /* X */
   };

   /**
    * Held per instance; each instance folds constants through the context supplied at its
    * construction.
    */
   private final NdFormulaEvaluator evaluator;

   /**
    * Create a monotonic term evaluation interface for a given verification model.
    * 
    * @param verificationContext evaluation context or verification model
    */
   public NdMonotonicEvaluatorImpl(NdVerificationContext verificationContext)
   {
      // Constant folding in the comparison, string and negate methods goes through this evaluator,
      // which works only on carried values.
      evaluator = new NdModelPromConstantEvaluator(verificationContext);
   }

   /**
    * Create a constant monotonic term for a given value, signed according to its type.
    * 
    * @param value constant value for monotonic analysis
    * @return a monotonic term with attached value
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#create(com.quarilix.verifier.predicate.NdConstantTerm)
    */
   public NdMonotonicTerm create(NdConstantTerm value)
   {
      // Type is matched by identity against each type's shared instance, so a value must report
      // exactly one of these objects to be classified.
      NdModelType type = value.getType();
      NdMonotonicTerm result;
      if (type == NdConstantInteger.integerType)
      {
         // Zero counts as positive: 0 becomes constant+, while -3 becomes constant-.
         result = new NdMonotonicTerm(value, value.compareTo(NdConstantInteger.zero) >= 0);
      }
      else if (type == NdConstantReal.realType)
      {
         // As for integers, 0.0 is classified constant+.
         result = new NdMonotonicTerm(value, value.compareTo(NdConstantReal.zero) >= 0);
      }
      else if (type == NdConstantDate.dateType)
      {
         // Dates are always constant+, whatever the value; only the carried value tells them
         // apart.
         result = new NdMonotonicTerm(value, true);
      }
      else if (type == NdConstantTime.timeType)
      {
         // Times are always constant+.
         result = new NdMonotonicTerm(value, true);
      }
      else if (type == NdConstantTimeStamp.timestampType)
      {
         // Timestamps are always constant+.
         result = new NdMonotonicTerm(value, true);
      }
      else if (type == NdConstantDuration.durationType)
      {
         // Durations are always constant+, even where the duration value itself may be negative.
         result = new NdMonotonicTerm(value, true);
      }
      else if (type == NdConstantMoney.moneyType)
      {
         // Sign comes from the money amount: -0.01 gives constant-, 0.0 gives constant+.
         result = new NdMonotonicTerm(value, ((NdConstantMoney) value).getValue() >= 0.0);
      }
      else if (type == NdConstantLogical.logicalType)
      {
         // Logical constants map to the shared true and false instances, which carry no value, so
         // later comparisons of two logicals cannot be folded. Anything other than the trueValue
         // instance becomes false.
         result = value == NdConstantLogical.trueValue ? NdMonotonicTerm.TERM_CONSTANT_TRUE
            : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else if (type == NdConstantString.stringType)
      {
         // Strings are constant+ and keep their value, which the string predicate methods need in
         // order to fold.
         result = new NdMonotonicTerm(value, true);
      }
      else if (type == NdConstantNull.nullType)
      {
         // The null type is positive only for the notNullConstant instance; every other null-type
         // constant is negative.
         result = new NdMonotonicTerm(value, value == NdConstantNull.notNullConstant);
      }
      else if (type == NdConstantSpecial.specialType)
      {
         // Special constants are positive only for available or known; every other special value
         // is negative.
         result = new NdMonotonicTerm(value, value == NdConstantSpecial.available || value == NdConstantSpecial.known);
      }
      else
      {
         // No branch matched. If advAssert returns, null is returned, and any caller reading its
         // index will throw.
         NdBaseObject.advAssert(false);
         result = null;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary addition (+) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#add(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm add(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Every binary table is read as table[lhs.index][rhs.index]; the first row is the unset left
      // operand. Inputs must have index 0 to 6: a REDUNDANT term (7) is out of range for these 7x7
      // tables. Example: constant+ (2) plus monotonic+ (4) reads addTable[2][4] = 4, monotonic+.
      // An undecidable operand always gives undecidable, and an unset one gives unset. The result
      // is a shared instance with no value, so sums are never folded.
      return termTable[addTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the binary logical and operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#and(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm and(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Logical false is index 1 (TERM_CONSTANT_FALSE is TERM_CONSTANT_N), so the N row and column
      // are all 1: false and anything, even undecidable, is false.
      return termTable[andTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the unary cast integer operator.
    * 
    * @param lhs operand
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#castToInteger(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm castToInteger(NdMonotonicTerm lhs) throws NdFormulaException
   {
      // The term passes through unchanged, value included; the sign class and direction are kept.
      return lhs;
   }

   /**
    * Compute monotonic behaviour of the unary cast real operator.
    * 
    * @param lhs operand
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#castToReal(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm castToReal(NdMonotonicTerm lhs) throws NdFormulaException
   {
      // Unchanged, like castToInteger.
      return lhs;
   }

   /**
    * Compute monotonic behaviour of the binary string concatenation operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#concat(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm concat(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Always undecidable, even when both operands carry values.
      return NdMonotonicTerm.TERM_UNDECIDABLE;
   }

   /**
    * Compute monotonic behaviour of the real number division (/) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#div(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm div(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Any monotonic divisor gives undecidable, for example constant+ / monotonic+ reads
      // divTable[2][4] = 6. A monotonic dividend keeps or flips its direction with the divisor's
      // sign: monotonic+ / constant- reads divTable[4][1] = 5, monotonic-.
      return termTable[divTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the integer division (/) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#divInt(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm divInt(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      // Uses the same table as real division, so integer and real division classify identically.
      return termTable[divTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the binary equals (==) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#eq(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm eq(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Only the CONSTANT (3) cell triggers evaluation. In eqTable that is two constant- or two
      // constant+ operands; every other cell is returned straight from the table, without looking
      // at values.
      NdMonotonicTerm result;
      // Both values must be present. A valueless shared constant (from arithmetic, a logical
      // literal or a table lookup) falls through to the unvalued TERM_CONSTANT.
      if (eqTable[lhs.index][rhs.index] == NdMonotonicEvaluatorImpl.CONSTANT && (lhs.value != null) &&
         (rhs.value != null))
      {
         // The result is matched by identity with trueValue; any other returned object counts as
         // false.
         if (evaluator.eq(lhs.value, rhs.value) == NdConstantLogical.trueValue)
         {
            result = NdMonotonicTerm.TERM_CONSTANT_TRUE;
         }
         else
         {
            result = NdMonotonicTerm.TERM_CONSTANT_FALSE;
         }
      }
      else
      {
         // Unset or undecidable on either side always gives undecidable here, unlike arithmetic,
         // where unset wins.
         result = termTable[eqTable[lhs.index][rhs.index]];
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary greater-than-or-equal (&gt;=) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#ge(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm ge(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Same folding rule as eq: evaluate only on a CONSTANT cell with both values present.
      // Example: 5 >= 3, both constant+, reads geTable[2][2] = 3 and evaluates to true (index 2).
      NdMonotonicTerm result;
      if (geTable[lhs.index][rhs.index] == NdMonotonicEvaluatorImpl.CONSTANT && lhs.value != null
         && rhs.value != null)
      {
         if (evaluator.ge(lhs.value, rhs.value) == NdConstantLogical.trueValue)
         {
            result = NdMonotonicTerm.TERM_CONSTANT_TRUE;
         }
         else
         {
            result = NdMonotonicTerm.TERM_CONSTANT_FALSE;
         }
      }
      else
      {
         // Non-CONSTANT cells decide without values, for example constant+ against constant- reads
         // geTable[2][1] = 2, true.
         result = termTable[geTable[lhs.index][rhs.index]];
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary greater-than (&gt;) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#gt(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm gt(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Shares geTable with ge, so gt and ge classify alike; only the folded case calls
      // evaluator.gt, which is where 3 > 3 (false) and 3 >= 3 (true) differ.
      NdMonotonicTerm result;
      if (geTable[lhs.index][rhs.index] == NdMonotonicEvaluatorImpl.CONSTANT && lhs.value != null
         && rhs.value != null)
      {
         if (evaluator.gt(lhs.value, rhs.value) == NdConstantLogical.trueValue)
         {
            result = NdMonotonicTerm.TERM_CONSTANT_TRUE;
         }
         else
         {
            result = NdMonotonicTerm.TERM_CONSTANT_FALSE;
         }
      }
      else
      {
         // Off the CONSTANT cell the answer is the ge classification, the same as for ge.
         result = termTable[geTable[lhs.index][rhs.index]];
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the unary isStringBlank operator.
    * 
    * @param lhs operand
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringBlank(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringBlank(NdMonotonicTerm lhs) throws NdFormulaException
   {
      // The operand's index is ignored; only a carried value allows a decision.
      NdMonotonicTerm result;
      if (lhs.value != null)
      {
         // A blank test on a carried value gives true or false; without a value the result is
         // undecidable.
         result = evaluator.isStringBlank(lhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringContainedIn operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringContainedIn(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringContainedIn(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Both values are required; a single missing value makes the result undecidable, whatever
      // the terms' classes.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringContainedIn(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringContains operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringContains(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringContains(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Same rule as isStringContainedIn: both values are needed to fold.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringContains(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringContainsMatch operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringContainsMatch(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringContainsMatch(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Both values are needed to fold; otherwise undecidable.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringContainsMatch(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringEndsWith operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringEndsWith(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringEndsWith(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Both values are needed to fold; otherwise undecidable.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringEndsWith(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringExactlyMatches operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringExactlyMatches(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringExactlyMatches(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Both values are needed to fold; otherwise undecidable.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringExactlyMatches(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary isStringStartsWith operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#isStringStartsWith(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm isStringStartsWith(NdMonotonicTerm lhs, NdMonotonicTerm rhs)
      throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Both values are needed to fold; otherwise undecidable.
      if ((lhs.value != null) && (rhs.value != null))
      {
         result = evaluator.isStringStartsWith(lhs.value, rhs.value) == NdConstantLogical.trueValue
            ? NdMonotonicTerm.TERM_CONSTANT_TRUE : NdMonotonicTerm.TERM_CONSTANT_FALSE;
      }
      else
      {
         result = NdMonotonicTerm.TERM_UNDECIDABLE;
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary less-than-or-equal (&lt;=) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#le(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm le(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Same folding rule as eq, using leTable. Example: 2 <= 7, both constant+, reads
      // leTable[2][2] = 3 and evaluates to true.
      if (leTable[lhs.index][rhs.index] == NdMonotonicEvaluatorImpl.CONSTANT && lhs.value != null
         && rhs.value != null)
      {
         if (evaluator.le(lhs.value, rhs.value) == NdConstantLogical.trueValue)
         {
            result = NdMonotonicTerm.TERM_CONSTANT_TRUE;
         }
         else
         {
            result = NdMonotonicTerm.TERM_CONSTANT_FALSE;
         }
      }
      else
      {
         // Non-CONSTANT cells decide without values, for example constant- against constant+ reads
         // leTable[1][2] = 2, true.
         result = termTable[leTable[lhs.index][rhs.index]];
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary less-than (&lt;) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#lt(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm lt(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      NdMonotonicTerm result;
      // Shares leTable with le; only the folded case uses evaluator.lt, so 4 < 4 gives false where
      // 4 <= 4 gives true.
      if (leTable[lhs.index][rhs.index] == NdMonotonicEvaluatorImpl.CONSTANT && lhs.value != null
         && rhs.value != null)
      {
         if (evaluator.lt(lhs.value, rhs.value) == NdConstantLogical.trueValue)
         {
            result = NdMonotonicTerm.TERM_CONSTANT_TRUE;
         }
         else
         {
            result = NdMonotonicTerm.TERM_CONSTANT_FALSE;
         }
      }
      else
      {
         result = termTable[leTable[lhs.index][rhs.index]];
      }
      return result;
   }

   /**
    * Compute monotonic behaviour of the binary mod operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#mod(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm mod(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Always undecidable, whatever the operands.
      return NdMonotonicTerm.TERM_UNDECIDABLE;
   }

   /**
    * Compute monotonic behaviour of the binary multiplication (*) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#mul(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm mul(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // A constant+ factor leaves the other class unchanged, and a constant- factor flips sign or
      // direction: constant- * monotonic+ reads mulTable[1][4] = 5, monotonic-. The result carries
      // no value.
      return termTable[mulTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the binary not equals (!=) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#ne(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm ne(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Negation is applied to the eq result: true and false swap, a CONSTANT result stays
      // CONSTANT, unset stays unset, and monotonic becomes undecidable.
      return termTable[notTable[eq(lhs, rhs).index]];
   }

   /**
    * Compute monotonic behaviour of the unary logical-not operator.
    * 
    * @param lhs operand
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#not(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm not(NdMonotonicTerm lhs) throws NdFormulaException
   {
      // notTable swaps index 1 (false) and 2 (true); unset stays unset and monotonic becomes
      // undecidable.
      return termTable[notTable[lhs.index]];
   }

   /**
    * Compute monotonic behaviour of the binary logical-or (|) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#or(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm or(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Logical true is index 2 (TERM_CONSTANT_TRUE is TERM_CONSTANT_P), so the P row and column
      // are all 2: true or anything is true.
      return termTable[orTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the binary subtraction (-) operator.
    * 
    * @param lhs left hand side argument
    * @param rhs right hand side argument
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#sub(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm,
    * com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm sub(NdMonotonicTerm lhs, NdMonotonicTerm rhs) throws NdFormulaException
   {
      // Not symmetric: monotonic+ - constant- reads subTable[4][1] = 4, but constant- - monotonic+
      // reads subTable[1][4] = 5.
      return termTable[subTable[lhs.index][rhs.index]];
   }

   /**
    * Compute monotonic behaviour of the unary arithmetic negate (-) operator. If possible the constant value is
    * computed and attached to the result term.
    * 
    * @param rhs operand
    * @return the monotonic term for the result of the calculation
    * @throws NdFormulaException if a monotonic term value cannot be extracted
    * 
    * @see com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator#negate(com.quarilix.verifier.cfa.consistency.NdMonotonicTerm)
    */
   public NdMonotonicTerm negate(NdMonotonicTerm rhs) throws NdFormulaException
   {
      // The table swaps constant+ with constant-, and monotonic+ with monotonic-. The looked-up
      // term is a shared instance with no value.
      NdMonotonicTerm result = termTable[negateTable[rhs.index]];
      // A new term is built only when the result is a signed constant and the operand carries a
      // value; otherwise the valueless table term is returned.
      if ((result.index == NdMonotonicEvaluatorImpl.CONSTANT_P || result.index == NdMonotonicEvaluatorImpl.CONSTANT_N) &&
         rhs.value != null)
      {
         // Example: 5 (constant+) gives -5, flagged negative. Zero is classified constant+ by
         // create, so its negation is flagged constant-.
         result = new NdMonotonicTerm(evaluator.negate(rhs.value),
            result.index == NdMonotonicEvaluatorImpl.CONSTANT_P);
      }
      return result;
   }
}
