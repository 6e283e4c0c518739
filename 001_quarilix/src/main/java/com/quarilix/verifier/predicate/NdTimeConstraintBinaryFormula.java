/*
 * Represents a relational constraint between a named term on the left and a date or time constant
 * on the right. It records which kind of constant was given so that rebuilt copies keep it.
 * Comparison orders these constraints by their operands and places them before other relational
 * predicates.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

//**********************************************************************//
/**
 * Time constraint formula constraining left to a right constant.
 */

public class NdTimeConstraintBinaryFormula extends NdRelationalPredicate
{
//---Data members---//
   private final boolean dateBased;
//---Constructors---//
   public NdTimeConstraintBinaryFormula(NdVerificationContext ctx, NdOperator o, NdNamedTerm term,
                                        NdConstantDate cDate) throws NdFormulaException
   {
      super(ctx, o, term, cDate);
      // The public constructor that is used fixes dateBased; the private one takes the flag
      // explicitly so withChildren can carry it over.
      dateBased = true;
   }
   public NdTimeConstraintBinaryFormula(NdVerificationContext ctx, NdOperator o,
                                        NdNamedTerm term, NdConstantTime cTime)
      throws NdFormulaException
   {
      super(ctx, o, term, cTime);
      dateBased = false;
   }
   private NdTimeConstraintBinaryFormula(NdVerificationContext ctx, boolean dateBased,
                                         NdOperator o, NdFormula left, NdFormula right)
      throws NdFormulaException
   {
      super(ctx, o, left, right);
      this.dateBased = dateBased;
   }
//---Logical properties---//
   public boolean isDateBased()
   {
      return dateBased;
   }
   public NdNamedTerm getTerm()
   {
      return (NdNamedTerm)left;
   }
   public NdConstantTerm getConstant()
   {
      // The right operand must be a constant term for this cast to succeed, which both public
      // constructors ensure.
      return (NdConstantTerm)right;
   }
   public boolean isNegated()
   {
      // Reports negated for every instance, whatever the operator.
      return true;
   }
   public NdModelType getType()
   {
      return NdConstantLogical.logicalType;
   }
   public NdFormula withChildren(NdFormula[] newChildren)
   {
      // Exactly two children are required. An NdFormulaException from the rebuild is turned into
      // an assertion failure followed by a null return.
      NdBaseObject.advAssert(newChildren != null && newChildren.length == 2);
      try
      {
         return new NdTimeConstraintBinaryFormula(context, dateBased, operator, newChildren[0],
                                                  newChildren[1]);
      }catch(NdFormulaException xcp)
      {
         NdBaseObject.advAssert(false);
         return null;
      }
   }
   public int compareTo(Object o)
   {
      int val;
      if(o instanceof NdTimeConstraintBinaryFormula)
      {
         NdTimeConstraintBinaryFormula cf2 = (NdTimeConstraintBinaryFormula)o;
         // Orders by left operand, then by right operand. Other relational predicates get -1 so
         // this sorts before them, and all remaining formula types get 1.
         val = left.compareTo(cf2.left);
         if(val == 0)
            val = right.compareTo(cf2.right);
      }else
         if(o instanceof NdRelationalPredicate)
            val = -1;
         else
            val = 1;
      return val;
   }
//---Visitable interface---//
   public Object accept(NdFormulaVisitor visitor, Object arg) throws NdFormulaException
   {
      return visitor.visit(this, arg);
   }
}
