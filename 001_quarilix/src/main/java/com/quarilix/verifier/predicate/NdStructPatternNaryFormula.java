/*
 * Models a struct pattern as a conjunction. Its first child is the struct's named term, and the
 * remaining children are field predicates or nested struct patterns, optionally limited to a list
 * of domain names and marked positive or negated. bindVariable walks the children recursively,
 * rebinding field references onto a scoped term and registering nested struct members in the
 * naming scope. withChildren builds copies that share the names array and keep the polarity.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

//**********************************************************************//
/**
 * Model class for a n-ary formula node where the first child represents a
 * symbol to which the other children (attributes) belong for a specific domain (optional).
 * Each term represents a field belonging to the struct.
 */
public class NdStructPatternNaryFormula extends NdNaryFormula
{
//---Data members---//
   private String[] names;
   private boolean positive;
//---Initialization---//
   private static NdFormula[] prependFormula(NdFormula f, NdFormula[] a)
   {
      // Builds an array one longer, with f at index 0 and a copied after it; for an a of length 2
      // the result has length 3.
      NdFormula[] ncl = new NdFormula[a.length + 1];
      ncl[0] = f;
      System.arraycopy(a, 0, ncl, 1, a.length);
      return ncl;
   }
//---Constructors---//
   private NdStructPatternNaryFormula(NdVerificationContext context, NdFormula[] clauses,
                                      String[] names, boolean positive)
   {
      // The children are joined with AND and typed as logical. This constructor takes the array as
      // given, so index 0 must already hold the struct term.
      super(context, NdConstantLogical.logicalType, NdOperator.AND, clauses);
      this.positive = positive;

      this.names = names;
   }
   public NdStructPatternNaryFormula(NdVerificationContext context, NdNamedTerm term,
                                     String[] names, NdFormula[] clauses, boolean positive)
   {
      this(context, prependFormula(term, clauses), names, positive);
   }
//---Logical properties---//
   public void setPositive(boolean positive)
   {
      this.positive = positive;
   }
   public boolean isPositive()
   {
      return positive;
   }
   public NdNamedTerm getTerm()
   {
      return (NdNamedTerm)formulas[0];
   }
   public void bindVariable(NdNamingScope nameScope, NdScopedTerm term, String qname)
      throws NdVerificationContextException
   {
      NdNamedTerm structTerm = getTerm();
      // Index 0 is the struct term itself, so the loop covers only the fields. When the struct's
      // qualified name equals qname, predicate children get term substituted for that name, and
      // any other child must be a struct pattern or the cast throws.
      for(int i = 1; i < formulas.length; i++)
      {
         if(structTerm.getQualifiedName().equals(qname))
            if(formulas[i] instanceof NdPredicateFormula)
               ((NdPredicateFormula)formulas[i]).substituteVariable(term,
                                                                    structTerm.getQualifiedName());
            else
            {
               NdStructPatternNaryFormula nsf = (NdStructPatternNaryFormula)formulas[i];
               String subName = nsf.getTerm().getQualifiedName();
               // A nested struct not yet declared gets a scoped term with index {-1} on top of
               // term. That term is registered as term's name + "." + sub-name, and the nested
               // fields are then bound under the struct name + "." + sub-name. An already declared
               // struct is bound to term directly.
               if(nameScope.getVarDescriptor(subName) == null)
               {
                  NdScopedTerm st = new NdScopedTerm(term, subName, new int[]{-1}, null);
                  nameScope.addVarDefinition(term.getQualifiedName() + "." + subName,
                                             NdModelAstNodeType.TYPE, st);
                  nsf.bindVariable(nameScope, st, structTerm.getQualifiedName() + "." +
                                                  subName);
               }else
                  nsf.bindVariable(nameScope, term, structTerm.getQualifiedName());
            }
         else
            if(formulas[i] instanceof NdStructPatternNaryFormula)
               ((NdStructPatternNaryFormula)formulas[i]).bindVariable(nameScope, term, qname);
            else
               ((NdPredicateFormula)formulas[i]).substituteVariable(term, qname);
      }

      // The struct term is replaced by term only when its own qualified name is not declared in
      // the naming scope.
      if(nameScope.getVarDescriptor(structTerm.getQualifiedName()) == null)
         formulas[0] = term;
   }
   public void addNames(String[] names)
   {
      // The first call stores the given array itself; later calls append to it, so {a} followed by
      // {b, c} gives {a, b, c}.
      if(this.names == null)
         this.names = names;
      else
      {
         String[] newNames = this.names;
         this.names = new String[newNames.length + names.length];
         System.arraycopy(newNames, 0, this.names, 0, newNames.length);
         System.arraycopy(names, 0, this.names, newNames.length, names.length);
      }
   }
   public String[] getNames()
   {
      return names;
   }
   public NdFormula withChildren(NdFormula[] newChildren)
   {
      // At least one child is needed because index 0 is read as the struct term.
      NdBaseObject.advAssert(newChildren != null && newChildren.length > 0);
      return new NdStructPatternNaryFormula(context, newChildren, names, positive);
   }
   public NdFormula withChildrenChecked(NdFormula[] children) throws NdFormulaException
   {
      return withChildren(children);
   }
   public int compareTo(Object o)
   {
      int squo;
      if(o instanceof NdStructPatternNaryFormula)
      {
         int i = 0;
         NdStructPatternNaryFormula spnf = (NdStructPatternNaryFormula)o;
         // A pattern with more children sorts first, and ties are broken child by child with the
         // operands swapped, giving a descending order. For example, if this has 3 children and
         // the other has 4, the result is 1. Any other formula type yields -1.
         if(spnf.formulas.length > formulas.length)
            squo = 1;
         else
            if(spnf.formulas.length < formulas.length)
               squo = -1;
            else
               squo = 0;

         for(i = 0; squo == 0 && i < formulas.length; i++)
            squo = spnf.formulas[i].compareTo(formulas[i]);
      }else
         squo = -1;

      return squo;
   }
//---Debug---//
   public String toString()
   {
      StringBuffer b = new StringBuffer();
      if(!positive)
         b.append("not ");
      b.append(formulas[0]).append(" [");
      for(int i = 1; i < formulas.length; i++)
      {
         b.append(formulas[i]);
         if(i < formulas.length - 1)
            b.append(", ");
      }
      b.append("]");

      // Prints, for example, "not s [p, q] in {a, b}"; a single name is printed without braces,
      // and a null or empty names array prints no "in" part.
      if(names != null && names.length > 0)
      {
         b.append(" in ");
         if(names.length > 1)
            b.append("{");
         for(int i = 0; i < names.length; i++)
         {
            b.append(names[i]);
            if(i < names.length - 1)
               b.append(", ");
         }
         if(names.length > 1)
            b.append("}");
      }
      return b.toString();
   }
//---Visitable interface---//
   public Object accept(NdFormulaVisitor visitor, Object arg) throws NdFormulaException
   {
      return visitor.visit(this, arg);
   }
}
