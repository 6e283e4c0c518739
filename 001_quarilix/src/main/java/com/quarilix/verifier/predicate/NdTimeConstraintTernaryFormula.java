/*
 * Represents a validity window for a named term, running from a start constant to an end constant;
 * the public constructors take both bounds as times or both as dates. The three operands are kept
 * both as named fields and as the child array that getChildren returns, and the hash is computed
 * once from them. withChildren rebuilds through a private constructor that accepts any formulas
 * but casts the first one to a named term.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

//**********************************************************************//
/**
 * Time constraint formula defining operands list.
 */

public class NdTimeConstraintTernaryFormula extends NdAbstractFormula
{
//---Data members---//
   public final NdNamedTerm term;
   public final NdFormula start;
   public final NdFormula end;
   private final NdFormula[] operands;
   private final int hash;
//---Constructors---//
   public NdTimeConstraintTernaryFormula(NdVerificationContext ctx, NdNamedTerm term,
                                         NdConstantTime start, NdConstantTime end)
   {
      // The superclass receives the term's type, while getType below always reports the logical
      // type.
      super(ctx, term.getType());
      NdBaseObject.advAssertNonNull(start);
      NdBaseObject.advAssertNonNull(end);

      operands = new NdFormula[]{term, start, end};
      this.term = term;
      this.start = start;
      this.end = end;
      // Hashes are combined with XOR, so when start and end have equal hashes they cancel and the
      // result is just the term's hash.
      hash = term.hashCode() ^ start.hashCode() ^ end.hashCode();
   }
   public NdTimeConstraintTernaryFormula(NdVerificationContext ctx, NdNamedTerm term,
                                         NdConstantDate start, NdConstantDate end)
   {
      super(ctx, term.getType());
      NdBaseObject.advAssertNonNull(start);
      NdBaseObject.advAssertNonNull(end);

      operands = new NdFormula[]{term, start, end};
      this.term = term;
      this.start = start;
      this.end = end;
      hash = term.hashCode() ^ start.hashCode() ^ end.hashCode();
   }
   private NdTimeConstraintTernaryFormula(NdVerificationContext ctx, NdFormula term,
                                          NdFormula start, NdFormula end)
   {
      super(ctx, term.getType());
      NdBaseObject.advAssertNonNull(start);
      NdBaseObject.advAssertNonNull(end);

      operands = new NdFormula[]{term, start, end};
      // newChildren[0] must be a named term or this cast throws.
      this.term = (NdNamedTerm)term;
      this.start = start;
      this.end = end;
      hash = this.term.hashCode() ^ start.hashCode() ^ end.hashCode();
   }
//---Logical properties---//
   public boolean startsWithDate()
   {
      // Only the start bound is inspected, which works because the public constructors give both
      // bounds the same kind.
      return start instanceof NdConstantDate;
   }
//---Identity---//
   public boolean equals(Object o)
   {
      boolean eq;
      if(o == this)
         eq = true;
      else
         if(o != null && hash == o.hashCode() && o instanceof NdTimeConstraintTernaryFormula)
         {
            NdTimeConstraintTernaryFormula clause = (NdTimeConstraintTernaryFormula)o;
            // The term is compared by identity, while start and end use equals.
            eq = clause.term == term && clause.start.equals(start) && clause.end.equals(end);
         }else
            eq = false;

      return eq;
   }
//---Debug---//
   public String toString()
   {
      StringBuffer b = new StringBuffer();
      // The term itself is not printed: a time window shows as "(effective everyday from S to E)"
      // and a date window as "(effective from S to E)".
      if(startsWithDate())
         b.append('(').append("effective from");
      else
         b.append('(').append("effective everyday from");
      b.append(' ').append(start).append(' ').append("to").append(' ').append(end).append(')');
      return b.toString();
   }
   public int hashCode()
   {
      return hash;
   }
//---Formula interface---//
   public boolean hasChildren()
   {
      return true;
   }
   public NdFormula[] getChildren()
   {
      return operands;
   }
   public final NdNamedTerm getTerm()
   {
      return term;
   }
   public final NdFormula getStart()
   {
      return start;
   }
   public final NdFormula getEnd()
   {
      return end;
   }
   public NdFormula withChildren(NdFormula[] newChildren)
   {
      // Exactly three children are required, in the order term, start, end.
      NdBaseObject.advAssert(newChildren != null && newChildren.length == 3);
      return new NdTimeConstraintTernaryFormula(context, newChildren[0], newChildren[1],
                                                newChildren[2]);
   }
   public NdFormula withChildrenChecked(NdFormula[] children) throws NdFormulaException
   {
      return withChildren(children);
   }
   public int compareTo(Object o)
   {
      if(o == this)
         return 0;
      if(o instanceof NdTimeConstraintTernaryFormula)
      {
         NdTimeConstraintTernaryFormula clause = (NdTimeConstraintTernaryFormula)o;
         // Orders by term, then by start, then by end; any other formula type yields -1.
         int c = term.compareTo(clause.term);
         if(c == 0)
            c = start.compareTo(clause.start);
         if(c == 0)
            c = end.compareTo(clause.end);
         return c;
      }
      return -1;
   }
   public NdModelType getType()
   {
      return NdConstantLogical.logicalType;
   }
   public boolean isNegated()
   {
      return true;
   }
   public boolean isQuantified()
   {
      return false;
   }
//---Visitable interface---//
   public Object accept(NdFormulaVisitor visitor, Object arg) throws NdFormulaException
   {
      return visitor.visit(this, arg);
   }
}
