/*
 * Wraps a calendar date as a constant term that carries a sign and can be read as a signed integer
 * count of ticks, where each tick is timeScale milliseconds. The shared calendar from the static
 * verification context supplies the date type, parsing and the two bounds: the last day of the
 * calendar's maximum year and the first day of its minimum year. getValue and fromTicks convert
 * between a date and ticks. fromTicks returns the bound instances whenever their tick values are
 * passed in.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

import java.text.ParseException;
import java.util.Date;

public class NdConstantDate extends NdConstantTerm implements NdIntegerTerm,NdFormulaErrors {

  public static final NdModelType dateType = NdVerificationStaticContextImpl.getInstance().getDateType();

  /**
   * Static fields initialise in textual order, so dateType is set before these two.
   * negativeInfinityRef must stay below negativeInfinity, or it would be null.
   */
  public static final NdConstantDate positiveInfinity = createPositiveInfinity();
  public static final NdConstantDate negativeInfinity = createNegativeInfinity();
  public static final NdConstantDate negativeInfinityRef = negativeInfinity;

  private static final int timeScale = 10000;

  private final boolean positive;
  private final int hash;

  public final NdDate date;

  public NdConstantDate(NdDate date, boolean signIsPositive) {
    NdBaseObject.advAssert(date!=null);
    this.date = date;
    hash = date.hashCode();
    positive = signIsPositive;
  }
  public NdConstantDate(NdDate date) {
    this(date,true);
  }

  public static NdConstantDate negate(NdConstantDate d) {
    return new NdConstantDate(d.date,!d.isPositive());
  }
  
  public static NdCalendar getCalendar() {
    return NdVerificationStaticContextImpl.getInstance().getCalendar();
  }

  public boolean isPositive() {
    return positive;
  }

  public static NdConstantDate parse(String src) throws NdFormulaException{
    try{
      return new NdConstantDate(getCalendar().date(src));
    } catch (ParseException pe) {
      throw new NdFormulaException("DateIllegalFormat",src,pe);
    }
  }

  /**
   * @param ticks time in units of timeScale milliseconds; a negative value gives a negated date
   */
  public static NdConstantDate fromTicks(long ticks) {
    // The bounds are returned as the shared instances so that isMax and isMin, which test
    // identity, recognise them.
    if(ticks==positiveInfinity.getValue())
      return positiveInfinity;
    if(ticks==negativeInfinity.getValue())
      return negativeInfinity;
    boolean positive = ticks >= 0;
    // The sign lives in the flag, and the date is built from the magnitude: fromTicks(-3) gives
    // the date 30,000 ms after the Java epoch with positive set to false.
    if(!positive)
      ticks = -ticks;
    return new NdConstantDate(new NdDate(NdVerificationStaticContextImpl.getInstance().getCalendar(),new Date(ticks*timeScale)),positive);
  }

  private static NdConstantDate createPositiveInfinity() {
    NdCalendar c = NdVerificationStaticContextImpl.getInstance().getCalendar();
    int inf = c.getMaximumYear();
    return new NdConstantDate(c.date(inf,12,31),true);
  }

  private static NdConstantDate createNegativeInfinity() {
    NdCalendar c = NdVerificationStaticContextImpl.getInstance().getCalendar();
    int inf = c.getMinimumYear();
    return new NdConstantDate(c.date(inf,1,1),true);
  }

  public boolean isMax() {
    return this==positiveInfinity;
  }

  public NdConstantTerm max() {
    return positiveInfinity;
  }

  public boolean isMin() {
    return this==negativeInfinity;
  }

  public NdConstantTerm min() {
    return negativeInfinity;
  }

  /**
   * Zero is the same object as negativeInfinity, so isZero and isMin always agree.
   */
  public boolean isZero() {
    return this==negativeInfinityRef;
  }

  public NdConstantTerm zero() {
    return negativeInfinityRef;
  }

  public Object getObjectValue() {
    return date;
  }

  public NdDate getDate() {
    return date;
  }

  public long getValue() {
    // Integer division truncates: 25,000 ms gives 2 ticks, so a round trip through fromTicks drops
    // the remaining 5,000 ms. A negated date gives -2.
    long ticks = date.getJavaDate().getTime()/timeScale;
    return positive?ticks:-ticks;
  }

  public NdModelType getType() {
    return dateType;
  }

  public Object accept(NdFormulaVisitor visitor, Object param)
    throws NdFormulaException {
    return visitor.visit(this, param);
  }

  public String toString() {
    if(isMin())
      return "'-inf'";
    if(isMax())
      return "'+inf'";
    return new StringBuffer().append(positive?"":"-").append("'").append(date.toString()).append("'").toString();
  }

  /**
   * Equality compares only the wrapped dates, matching the hash, which is also taken from the date
   * alone.
   */
  public boolean equals(Object anObject) {
    return this==anObject || (anObject!=null && anObject instanceof NdConstantDate && ((NdConstantDate)anObject).date.equals(date));
  }

  public int hashCode() {
    return hash;
  }

}
