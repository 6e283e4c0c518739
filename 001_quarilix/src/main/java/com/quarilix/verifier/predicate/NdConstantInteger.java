/*
 * Wraps a long as an integer constant term, with shared instances for common values and for the
 * long range bounds. The value is also kept boxed, so getObjectValue returns the same object on
 * each call, and the hash uses the usual long folding. Equality is decided by the constant formula
 * evaluator taken from the static verification context, not by comparing fields.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

public class NdConstantInteger extends NdConstantTerm implements NdIntegerTerm,NdFormulaErrors {

    public static final NdModelType integerType = NdVerificationStaticContextImpl.getInstance().getIntegerType();

    public static final NdConstantInteger zero = new NdConstantInteger(0);
    public static final NdConstantInteger one = new NdConstantInteger(1);
    public static final NdConstantInteger minusOne = new NdConstantInteger(-1);
    private static final NdConstantInteger minValue = new NdConstantInteger(Long.MIN_VALUE);
    private static final NdConstantInteger maxValue = new NdConstantInteger(Long.MAX_VALUE);

    private static final NdFormulaEvaluator evaluator = NdVerificationStaticContextImpl.getInstance().getConstantFormulaEvaluator();

    private final int hash;
    private final long value;
    private final Long boxedValue;

    public NdConstantInteger(NdPromSrlConstInteger value) {
        this.value = value.getValue();
        boxedValue = new Long(value.getValue());
        // Folds the high 32 bits into the low ones: the value 1L<<32 gives hash 1, and -1 gives 0.
        hash = (int) (this.value ^ (this.value >>> 32));
    }
    public NdConstantInteger(long value) {
        this.value = value;
        boxedValue = new Long(value);
        hash = (int) (this.value ^ (this.value >>> 32));
    }

    public static NdConstantInteger parse(String text) throws NdFormulaException{
      try{
        // The text is read with Integer.parseInt, so "3000000000" fails with IntegerIllegalFormat
        // even though a long could hold that value.
        return new NdConstantInteger(Integer.parseInt(text));
      } catch (NumberFormatException e){
        throw new NdFormulaException("IntegerIllegalFormat",text,e);
      }
    }

    public NdModelType getType() {
        return integerType;
    }

    public Object accept(NdFormulaVisitor visitor, Object param)
        throws NdFormulaException {
        return visitor.visit(this, param);
    }

    public Object getObjectValue() {
        return boxedValue;
    }

    public long getValue() {
        return value;
    }

    public NdConstantTerm max() {
        return maxValue;
    }

    /**
     * Tests the value, not identity, so any instance holding Long.MAX_VALUE counts as the maximum.
     */
    public boolean isMax() {
        return value == Long.MAX_VALUE;
    }

    public NdConstantTerm min() {
        return minValue;
    }

    public boolean isMin() {
        return value == Long.MIN_VALUE;
    }

    public boolean isZero() {
        return value == 0;
    }

    public NdConstantTerm zero() {
        return zero;
    }

    public String toString() {
        return Long.toString(value);
    }

  public boolean equals(Object anObject) {
    try {
      // Any constant term may be compared. The result is true only when the evaluator returns the
      // shared trueValue instance, and an evaluator failure gives false.
      return anObject == this || (anObject != null && anObject instanceof NdConstantTerm &&
                                  NdConstantLogical.trueValue == evaluator.eq(this, (NdConstantTerm) anObject));
    } catch (NdFormulaException ex) {
      return false;
    }
  }

  public int hashCode() {
    return hash;
  }
}
