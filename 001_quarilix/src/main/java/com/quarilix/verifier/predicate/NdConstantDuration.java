/*
 * Wraps a calendar duration of months, days and milliseconds as a constant term that can be read
 * as a signed integer in milliseconds, counting every month as 31 days. Static setup maps the
 * shared calendar's unit names to one-unit durations, which parse and fromUnit scale and sum. It
 * also builds a fixed unitStep that plusUnit and minusUnit add or subtract. The long constructor
 * and getValue convert in opposite directions, and the bounds and zero are shared instances that
 * are recognised by identity.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class NdConstantDuration extends NdConstantTerm implements NdIntegerTerm, NdFormulaErrors{

  public static final NdModelType durationType = NdVerificationStaticContextImpl.getInstance().getDurationType();

  private static final long millisPerDay = 1000 * 60 * 60 * 24;
  /**
   * A month is 2,678,400,000 ms, and that times Integer.MAX_VALUE is about 5.75e18, which still
   * fits in a long, so the bounds below do not overflow.
   */
  private static final long millisPerMonth = millisPerDay*31;

  public static final NdConstantDuration positiveInfinity = new NdConstantDuration(millisPerMonth*Integer.MAX_VALUE);
  public static final NdConstantDuration negativeInfinity = new NdConstantDuration(millisPerMonth*Integer.MIN_VALUE);

  public static final NdConstantDuration zero = new NdConstantDuration(0);

  private static final NdDuration unitStep;


  public final NdDuration duration;
  private final int hash;
  /**
   * Static initialisers run in textual order, so this map must be created before the static block
   * below fills it.
   */
  private static Map unitsByName = new HashMap();

  static {
    NdCalendar ca = NdVerificationStaticContextImpl.getInstance().getCalendar();
    int[] units = ca.getUnits();
    for(int i=0; i < units.length; i++) {
      NdDuration d = new NdDuration(ca,units[i],1L);
      // Both names the calendar returns for a unit, with the flag false and with it true, map to
      // the same one-unit duration.
      unitsByName.put(ca.getUnitName(units[i], false),d);
      unitsByName.put(ca.getUnitName(units[i],true),d);
    }    
    unitStep = new NdDuration(ca,16,1L);
  }  

  public NdConstantDuration(NdDuration duration) {
    NdBaseObject.advAssertNonNull(duration);
    this.duration = duration;
    hash = duration.hashCode();
  }

  public NdConstantDuration(NdConstantTime time) {
    // Passes the time's value to the long constructor, which reads it as milliseconds.
    this(time.getValue());
  }

  /**
   * Splits millis into 31-day months, days and remaining milliseconds: 2,851,205,000 gives 1
   * month, 2 days and 5,000 ms. Java's remainder keeps the sign, so -90,000,000 gives 0 months, -1
   * day and -3,600,000 ms.
   */
  public NdConstantDuration(long millis) {
    duration = new NdDuration(NdVerificationStaticContextImpl.getInstance().getCalendar(),
                             (int)(millis / millisPerMonth),
                             (int)((millis % millisPerMonth) / millisPerDay),
                             millis % millisPerDay,
                             0);
    hash = duration.hashCode();
  }

  public static NdConstantDuration parse(String src) throws NdFormulaException {
 StringTokenizer tk = new StringTokenizer(src);
    NdCalendar ca = NdVerificationStaticContextImpl.getInstance().getCalendar();
    NdDuration duration = new NdDuration(ca,13,0L);
    // Whitespace-separated tokens are read as value-unit pairs, and any "plus" token is skipped,
    // so "<n> <unit> plus <m> <unit>" sums two scaled units. An empty string yields the starting
    // duration.
    while(tk.hasMoreElements()) {
      String val = (String)tk.nextElement();
      if(val.equals("plus"))
        continue;
      // DurationIllegalFormat is raised when a value has no unit after it, when a unit name is
      // unknown, or when a value is not an int.
      if(!tk.hasMoreElements())
        throw new NdFormulaException("DurationIllegalFormat",src);
      String unit = (String)tk.nextElement();
      try {
        int v = Integer.parseInt(val);
        NdDuration d = (NdDuration) unitsByName.get(unit);
        if(d==null)
          throw new NdFormulaException("DurationIllegalFormat",src);
        duration = duration.add(d.multiply(v));
      } catch(NumberFormatException fe) {
        throw new NdFormulaException("DurationIllegalFormat",src);
      }
    }
    return new NdConstantDuration(duration);
  }

  public static NdConstantDuration fromUnit(long v, String unit) throws NdFormulaException {
    NdDuration d = (NdDuration) unitsByName.get(unit);
    if(d==null)
      throw new NdFormulaException("DurationIllegalFormat",unit);
    return new NdConstantDuration(d.multiply(v));
  }

  public static NdConstantDuration negate(NdConstantDuration d) {
    return new NdConstantDuration(d.duration.invert());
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

  public boolean isZero() {
    // This is an identity test: a duration that is built equal to zero in another way is not
    // isZero, though equals would match it.
    return this==zero;
  }

  public NdConstantTerm zero() {
    return zero;
  }

  public Object getObjectValue() {
    return duration;
  }

  public NdDuration getDuration() {
    return duration;
  }

  public long getValue() {
    // Reverses the long constructor: 1 month, 2 days and 5,000 ms give 2,678,400,000 + 172,800,000
    // + 5,000 = 2,851,205,000.
    return duration.getMonths()*millisPerMonth + duration.getDays()*millisPerDay+duration.getMilliseconds();
  }

  public NdModelType getType() {
    return durationType;
  }

  public Object accept(NdFormulaVisitor visitor, Object param) throws NdFormulaException {
    return visitor.visit(this, param);
  }

  public String toString() {
    return duration.toString();
  }

  public boolean equals(Object obj) {
    return this == obj || (obj!=null && obj instanceof NdConstantDuration && ((NdConstantDuration)obj).duration.equals(duration));
  }

  public NdConstantDuration plusUnit() {
    return new NdConstantDuration(duration.add(unitStep));
  }

  public NdConstantDuration minusUnit() {
    return new NdConstantDuration(duration.subtract(unitStep));
  }

  public boolean isGreaterThan(NdConstantDuration d) {
    return duration.compareTo(d.duration) > 0;
  }
  public boolean isGreaterOrEqual(NdConstantDuration d) {
    return duration.compareTo(d.duration) >= 0;
  }
  public boolean isLessThan(NdConstantDuration d) {
    return duration.compareTo(d.duration) < 0;
  }
  public boolean isLessOrEqual(NdConstantDuration d){
    return duration.compareTo(d.duration) <= 0;
  }
  public boolean isEqualTo(NdConstantDuration d) {
    return duration.compareTo(d.duration) == 0;
  }
  public boolean isNotEqualTo(NdConstantDuration d) {
    return duration.compareTo(d.duration) != 0;
  }

  public int hashCode() {
    return hash;
  }

}
