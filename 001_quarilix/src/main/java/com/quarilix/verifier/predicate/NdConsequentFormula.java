/*
 * Represents a formula made of a list of scoped terms, a positive/negative flag, optional names
 * and at most one conclusion formula. The constructors cast each given formula to NdScopedTerm and
 * set the fields. The conclusion, if present, is the only child that getChildren reports, so a
 * rewrite through withChildren replaces just the conclusion and carries over the consequents,
 * names and flag unchanged. Visitors reach the formula through accept, and toString prints the
 * consequents followed by the conclusion.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;

public class NdConsequentFormula extends NdAbstractFormula {

  /**
   * Filled by casting each constructor argument, so any element that is not an NdScopedTerm fails
   * with ClassCastException during construction.
   */
  protected final NdScopedTerm[] consequents;
  private String[] names;
  private final boolean positive;
  private int formulasHash;

  private final NdFormula[] conclusion;

  /**
   * Keeps names exactly as given, including null, which is the only case in which hasNames returns
   * false; the conclusion is left empty.
   */
  public NdConsequentFormula(NdVerificationContext context, boolean positive, NdFormula[] conses, String[] names) {
    super(context, context.getVoidType());
    NdAssert.assertNotNull(conses);
    consequents = new NdScopedTerm[conses.length];
    for(int i = 0; i < conses.length; i++) {
      consequents[i] = (NdScopedTerm)conses[i];
    }
    this.names = names;
    formulasHash = 0;
    for(int i = 0; i < conses.length; i++) {
      formulasHash ^= conses[i].hashCode();
    }
    conclusion = new NdFormula[0];
    this.positive = positive;
  }
  public NdConsequentFormula(NdVerificationContext context, boolean positive, NdFormula[] conses, String[] args, NdFormula expression) {
    super(context, context.getVoidType());
    NdAssert.assertNotNull(conses);
    consequents = new NdScopedTerm[conses.length];
    for (int i = 0; i < conses.length; i++) {
      consequents[i] = (NdScopedTerm) conses[i];
    }
    // Unlike the first constructor, this one turns a null name array into an empty one, so
    // hasNames is true here.
    names = args == null ? new String[0] : args;
    formulasHash = 0;
    for (int i = 0; i < conses.length; i++) {
      formulasHash ^= conses[i].hashCode();
    }
    conclusion = new NdFormula[] {expression};
    this.positive = positive;
  }
  public NdConsequentFormula(NdVerificationContext context, NdFormula expression) {
    super(context, context.getVoidType());
    consequents = new NdScopedTerm[0];
    names = new String[0];
    formulasHash = 0;
    conclusion = new NdFormula[] {expression};
    positive = true;
  }

  public NdScopedTerm[] getConsequents() {
    return consequents;
  }
  public String[] getNames() {
    return names;
  }
  public boolean hasNames() {
    return names != null;
  }

  public boolean isPositive() {
    return positive;
  }

  public Object accept(NdFormulaVisitor visitor, Object param)
    throws NdFormulaException {
    return visitor.visit(this, param);
  }

  public NdFormula withChildren(NdFormula[] arguments) {
    NdAssert.assertTrue(arguments != null);
    // The arguments hold the conclusion, if any; the consequents are kept as they are.
    if (arguments.length == 0) {
      return new NdConsequentFormula(context, positive, consequents, names);
    }
    // Only the first argument becomes the conclusion; any further arguments are dropped.
    return new NdConsequentFormula(context, positive, consequents, names, arguments[0]);
  }

  public NdFormula withChildrenChecked(NdFormula[] arguments)
    throws NdFormulaException {
    return withChildren(arguments);
  }

  public NdFormula[] getChildren() {
    return conclusion;
  }

  public boolean hasChildren() {
    return conclusion.length > 0;
  }

  public boolean isClosed() {
    return true;
  }
  public boolean isNegated() {
    return true;
  }

  public int compareTo(Object anObject) {
    return 1;
  }

  /**
   * For consequents a and b with conclusion c the result is "(a,b): c"; with no consequents it
   * starts with "()".
   */
  public String toString() {
    StringBuffer bouf = new StringBuffer();
    bouf.append('(');
    for (int i = 0; i < consequents.length; ++i) {
      bouf.append(consequents[i]);
      if (i < consequents.length - 1) {
        bouf.append(',');
      }
    }
    bouf.append(')');
    if(conclusion.length > 0) {
      bouf.append(": ").append(conclusion[0]);
    }    
    return bouf.toString();
  }

}
