package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * Integer intervals with bounds that are each either open or closed.
 *
 * The bounds are stored as given; open bounds are normalized (left+1, right-1) where
 * intervals are compared. Long.MIN_VALUE and Long.MAX_VALUE stand for infinite bounds.
 */
public class NdIntegerInterval implements NdSingleInterval
{
   /** Interval bounds */
   private final long leftBound, rightBound;
 
   /** openness */
   private final boolean rightOpen, leftOpen;
   private final boolean universum;
   private final boolean empty;
   
   public static final NdIntervalType TYPE = NdIntervalType.INTEGER;
   protected static final boolean OPEN = true, CLOSED = false;
   /**
    * UNIVERSUM's open infinite bounds normalize to MIN_VALUE+1 and MAX_VALUE-1, so no overflow.
    * EMPTY's bounds (0,0) cross once normalized; only its empty flag lets it pass the bound check.
    */
   public static final NdIntegerInterval UNIVERSUM = new NdIntegerInterval(OPEN, Long.MIN_VALUE, Long.MAX_VALUE, OPEN, true, false),
         EMPTY = new NdIntegerInterval(OPEN, 0, 0, OPEN, false, true);

   /**
    * Constructor: a bound is open where its character is '(' or ')', closed otherwise
    */
   public NdIntegerInterval(char leftChar, long b1, long b2, char rightChar){
      this(isOpenChar(leftChar), b1, b2, isOpenChar(rightChar));
   }
   
   /**
    * Constructor
    * @param leftOpen : true for left-open interval
    * @param rightOpen : true for right-open interval
    * @param b1, b2: raw values of end-points
    */
   public NdIntegerInterval(boolean leftOpen, long b1, long b2, boolean rightOpen){
      // Public constructors never set universum or empty, so an interval built with infinite
      // bounds still reports isUniversum() false.
      this(leftOpen, b1, b2, rightOpen, false, false);
   }
   
   /**
    * Private constructor that also sets the universum and empty flags
    */
   private NdIntegerInterval(boolean leftOpen, long b1, long b2, boolean rightOpen, boolean universum, boolean empty){
      // Normalized bounds serve only the bound check; open bounds shift inward, e.g. (0,3) checks
      // 1 <= 2.
      long leftBound = (leftOpen ? b1+1 : b1);
      long rightBound = (rightOpen ? b2-1 : b2);
      
      // Empty intervals skip the check because their normalized bounds cross.
      if (!empty){
         // normalized bounds must not cross
         NdBaseObject.advAssert(leftBound <= rightBound);
      }
      
      // Raw bounds and openness are stored, not normalized. So equals() tells (0,3) from [1,2],
      // while equivalent() treats them as the same.
      this.leftBound = b1;
      this.leftOpen = leftOpen;
      
      this.rightBound = b2;
      this.rightOpen = rightOpen;
    
      this.universum = universum;
      this.empty = empty;
   }
   
   /** empty... */
   public boolean isEmpty(){
      return(empty);
   }
   
   public boolean isUniversum(){
      return(universum);
   }
   
   public NdShape makeShape(NdNamedTerm variable){
      return(new NdVariableIntegerInterval(variable, this));
   }
   
   /** @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType() */
   public NdIntervalType getIntervalType(){
      return TYPE;
   }
    
   /** Hash of a long */
   private int hashLong(long value){
      // Folds the high 32 bits into the low 32 so both halves affect the hash.
      return (int)(value ^ (value >>> 32));
   }
   
   /** Test character for being '(' or ')' */
   protected static boolean isOpenChar(char ch){
      return((ch == '(' || ch == ')'));
   }
   
   protected NdIntegerInterval makeInterval(boolean leftOpen, long leftBound, long rightBound, boolean rightOpen){
      return new NdIntegerInterval(leftOpen, leftBound, rightBound, rightOpen);
   }
   
   protected NdIntegerInterval makeInterval(char leftChar, long leftBound, long rightBound, char rightChar){
      return new NdIntegerInterval(leftChar, leftBound, rightBound, rightChar);
   }
   
   protected NdIntegerInterval makeUniversum(){
      return(UNIVERSUM);
   }
   
   public boolean isDegenerate(){
      return(false);
   }
   
   /** @return right bound */
   public long getRightBound(){
      return(rightBound);
   }
   
   /** @return left bound */
   public long getLeftBound(){
      return(leftBound);
   }
   
   public boolean isLeftOpen(){
      return leftOpen;
   }
   
   /** compares bound to the long minimum  */
   public boolean isLeftInfinite(){
      // Compares the raw bound only, so openness does not matter.
      return(leftBound == Long.MIN_VALUE);
   }
   
   public boolean isRightOpen(){
      return(rightOpen);
   }
   
   /** compares bound to the long maximum  */
   public boolean isRightInfinite(){
      return(rightBound == Long.MAX_VALUE);
   }
    
   /** boolean greater-than ... */
   public boolean gt(long value){
      // True when every member exceeds value: [6,..] or (5,..] for value 5.
      return(leftBound > value || (leftBound == value && leftOpen));
   }
    
   /** boolean less-than ... */
   public boolean lt(long value){
       return(rightBound < value || ((rightBound == value) && rightOpen));
   }
   
   /** True, if this bound is greater than given value, sets result intervals otherwise */
   public boolean gtSplit(long value, NdInterval[] splitAddedResult){
      // Index 1 gets the part that satisfies the comparison and index 0 the rest. The array needs
      // two slots. When no member exceeds value, the array is left untouched. Example [3,10] with
      // value 5 gives [3,5] at 0 and (5,10] at 1.
      boolean result = gt(value);
      if (!result){
         // undecidable
         if (rightBound > value+1 || (rightBound > value && !rightOpen)){
             // split
             splitAddedResult[1] = this.makeInterval(OPEN, value, rightBound, rightOpen);
             splitAddedResult[0] = this.makeInterval(leftOpen, leftBound, value, CLOSED);
         }
      }
      return(result);
   }
   
   /** True, if this bound is less than given value, sets result intervals otherwise */
   public boolean ltSplit(long value, NdInterval[] splitAddedResult){
      // Index 1 gets the part below value. Example [3,10] with value 5 gives [3,5) at 1 and [5,10]
      // at 0.
      boolean result = lt(value);
      if (!result){
         // undecidable
         if (leftBound < value-1 || (leftBound < value && !leftOpen)){
             // split
             splitAddedResult[1] = this.makeInterval(leftOpen, leftBound, value, OPEN);
             splitAddedResult[0] = this.makeInterval(CLOSED, value, rightBound, rightOpen);
         }
      }
      return(result);
   }
   
   /** boolean greater-or-equal .. */
   public boolean gte(long value){
      // True when every member is at least value: [5,..] or (4,..] for value 5.
      return(leftBound>=value || (leftBound==value-1 && leftOpen));
   }
   
   /** boolean less-or-equal ... */
   public boolean lte(long value){
      return(rightBound<=value || ((rightBound==value+1) && rightOpen));
   }
    
   /** True, if this bound is greater than or equal to the given value, sets result intervals otherwise */
   public boolean gteSplit(long value, NdInterval[] splitAddedResult){
       // Index 1 gets [value, right], the part satisfying gte, and index 0 gets [left, value).
       boolean result = gte(value);
       if (!result){
           // undecidable
           if (rightBound > value || (rightBound == value && !rightOpen)){
               // split
        	   splitAddedResult[1] = this.makeInterval(CLOSED, value, rightBound, rightOpen);
        	   splitAddedResult[0] = this.makeInterval(leftOpen, leftBound, value, OPEN);
           }
       }
       return(result);
   }
   
   /** True, if this bound is less than or equal to the given value, sets result intervals otherwise */
   public boolean lteSplit(long value, NdInterval[] splitAddedResult){
       // Index 1 gets [left, value], the part satisfying lte, and index 0 gets (value, right].
       boolean result = lte(value);
       if (!result){
           // undecidable
           if (leftBound < value || (leftBound == value && !leftOpen)){
               // split
	           splitAddedResult[1] = this.makeInterval(leftOpen, leftBound, value, CLOSED);
               splitAddedResult[0] = this.makeInterval(OPEN, value, rightBound, rightOpen);
           }
       }
       return(result);
   }
   
   /**
    * @param value
    * @return whether value coincides with left bound (used by {@link NdIntegerInterval#eq(long)}) 
    */
   private boolean matchesLeftBound(long value){
      // True when value equals the normalized left bound: [5,..] or (4,..] for value 5.
      return((value == leftBound && !leftOpen) || (value == leftBound+1 && leftOpen));
   }
   
   /**
    * @param value
    * @return whether value coincides with right bound (used by {@link NdIntegerInterval#eq(long)})
    */
   private boolean matchesRightBound(long value){
      return((value == rightBound && !rightOpen) || (value == rightBound-1 && rightOpen));
   }
   
   /**
    * @param value
    * @return if the left bound of this Interval is less than value, taking into account the openness
    */
   private boolean startsBefore(long value){
      // True when the normalized left bound lies below value.
      return((leftBound< value-1 || (leftBound < value && !leftOpen)));
   }
   
   /**
    * @param value
    * @return if the right bound of this Interval is greater than value
    */
   private boolean endsAfter(long value){
      return((rightBound > value+1 || (rightBound > value && !rightOpen)));
   }
   
   /**
    * boolean equals ...
    * equivalent to this.gte(value) && this.lte(value) using special knowledge about integers
    */
   public boolean eq(long value){
       // Both normalized bounds equal value, so the interval holds exactly that one integer.
       return(matchesLeftBound(value) && matchesRightBound(value));
   }
   
   /**  True, if left = right = value, sets result intervals otherwise */
   public boolean eqSplit(long value, NdInterval[] splitAddedResult){
      boolean result = false;
      // Pieces are stored in ascending order. Only the middle case uses three slots, with
      // [value,value] at index 1. If value lies outside the interval, nothing is set and false is
      // returned.
      if (eq(value)){
         result = true;
      }
      else if (matchesRightBound(value)){
         // split into [left; value)=0, [value; right]=1
         splitAddedResult[0] = this.makeInterval(leftOpen, leftBound, value, OPEN);
         splitAddedResult[1] = this.makeInterval(CLOSED, value, rightBound, rightOpen);
      }
      else if (matchesLeftBound(value)){
         splitAddedResult[0] = this.makeInterval(leftOpen, leftBound, value, CLOSED);
         splitAddedResult[1] = this.makeInterval(OPEN, value, rightBound, rightOpen);
      }
      else if (startsBefore(value) && endsAfter(value)){
         // split
         splitAddedResult[0] = this.makeInterval(leftOpen, leftBound, value, OPEN);
         splitAddedResult[1] = this.makeInterval(CLOSED, value, value, CLOSED);
         splitAddedResult[2] = this.makeInterval(OPEN, value, rightBound, rightOpen);
      }
      return(result);
   }
   
   /**
    * Splits this interval at its intersection with the argument and places the pieces,
    * in ascending order, in the result array; unused trailing slots are set to <code>null</code>.
    * NOTE: intersects needs to be TRUE; the result array MUST have at least three elements!
    */
   void subtractInterval(NdIntegerInterval interval, NdInterval[] result) {
 	  // Callers must first ensure intersects(interval) is true and that the argument does not
 	  // contain this. Otherwise the leftover piece would be empty and fail the constructor's bound
 	  // check. result[2] is always written, null or a piece, so the array can be reused.
 	  long leftBoundOfThis = this.leftOpen ? this.leftBound + 1 : this.leftBound;
	  long rightBoundOfThis = this.rightOpen ? this.rightBound - 1 : this.rightBound;
	  // intersect() is declared to return NdSingleInterval.
	  NdIntegerInterval intersection = (NdIntegerInterval)this.intersect(interval);
	  long leftBoundOfIntersection = intersection.leftOpen ? intersection.leftBound + 1 : intersection.leftBound;
	  long rightBoundOfIntersection = intersection.rightOpen ? intersection.rightBound - 1 : intersection.rightBound;
 	  if (leftBoundOfIntersection == leftBoundOfThis){
		  // coincides with this left bound => - if (!interval.rightOpen) -> closed, otherwise open
      result[0] = intersection;
		  // The remainder starts just past the intersection, so that bound's openness flips.
		  // Example: this [0,10], argument [0,4] gives [0,4] and (4,10].
		  result[1] = this.makeInterval(!intersection.rightOpen, intersection.rightBound, this.rightBound, this.rightOpen);
		  result[2] = null;
	  } 
	  else if (rightBoundOfIntersection == rightBoundOfThis){
		  // coincides with this right bound 
		  result[0] = this.makeInterval(this.leftOpen, this.leftBound, intersection.leftBound, !intersection.leftOpen);
		  result[1] = intersection;
		  result[2] = null; 
	  }
	  else {	  
	     // both lefts and rights are different; the intersection is the middle piece
	  	  result[0] = this.makeInterval(this.leftOpen, this.leftBound, intersection.leftBound, !intersection.leftOpen);
	      result[1] = intersection;
	      result[2] = this.makeInterval(!intersection.rightOpen, intersection.rightBound, this.rightBound, this.rightOpen );
	  }
   }
   
   /** Checks, whether this interval intersects with the argument */
   public boolean intersects(NdIntegerInterval interval){
      // The "This" names here hold the argument's bounds. Overlap is tested on normalized bounds,
      // so [0,3) and [3,5] do not intersect.
      long leftThisBound  = (interval.leftOpen  ? interval.leftBound+1  : interval.leftBound),
           rightThisBound = (interval.rightOpen ? interval.rightBound-1 : interval.rightBound),
           leftBound  = (leftOpen  ? this.leftBound+1  : this.leftBound),
           rightBound = (rightOpen ? this.rightBound-1 : this.rightBound);
      return((rightBound >= leftThisBound) && (leftBound <= rightThisBound));
   }
   
   /** Intersection of this interval and the argument; EMPTY if they do not intersect */
   public NdSingleInterval intersect(NdSingleInterval sargument){
      // Takes the larger left and smaller right bound, keeping each bound's raw value and openness
      // from the side it came from. On equal normalized bounds, this interval's form is kept.
      NdIntegerInterval result = null, argument = (NdIntegerInterval)sargument;
      if (this.intersects(argument)){
         long leftBound  = (leftOpen  ? this.leftBound+1  : this.leftBound),
            rightBound = (rightOpen  ? this.rightBound-1  : this.rightBound),
            leftArgumentBound  = (argument.leftOpen  ? argument.leftBound+1  : argument.leftBound),
            rightArgumentBound = (argument.rightOpen  ? argument.rightBound-1  : argument.rightBound);
         if (leftArgumentBound > leftBound){
             if (rightArgumentBound < rightBound){
                 result = this.makeInterval(argument.leftOpen, argument.leftBound, argument.rightBound, argument.rightOpen);
             }
             else {
                 result = this.makeInterval(argument.leftOpen, argument.leftBound, this.rightBound, this.rightOpen);
             }
         }
         else {
             if (rightArgumentBound < rightBound){
                 result = this.makeInterval(this.leftOpen, this.leftBound, argument.rightBound, argument.rightOpen);
             }
             else {
                 result = this.makeInterval(this.leftOpen, this.leftBound, this.rightBound, this.rightOpen);
             }
         }
      }
      else {
         result = NdIntegerInterval.EMPTY;
      }
      return(result);
   }
   
   /** Is the argument a subset of this interval? */
   public boolean contains(NdIntegerInterval interval){
       // Subset test on normalized bounds, so (0,3) contains [1,2] and the reverse holds too.
       long leftThisBound  = (interval.leftOpen  ? interval.leftBound+1  : interval.leftBound),
       rightThisBound = (interval.rightOpen ? interval.rightBound-1 : interval.rightBound),
       leftBound  = (leftOpen  ? this.leftBound+1  : this.leftBound),
       rightBound = (rightOpen ? this.rightBound-1 : this.rightBound);
       return((leftBound <= leftThisBound) && (rightBound >= rightThisBound));
   }
   
   /** Same normalized bounds as the argument? */
   public boolean equivalent(NdIntegerInterval interval){
      long leftThisBound  = (interval.leftOpen  ? interval.leftBound+1  : interval.leftBound),
           rightThisBound = (interval.rightOpen ? interval.rightBound-1 : interval.rightBound),
           leftBound  = (leftOpen  ? this.leftBound+1  : this.leftBound),
           rightBound = (rightOpen ? this.rightBound-1 : this.rightBound);
      return((leftBound == leftThisBound) && (rightBound == rightThisBound));
   }
   
   /** Strict equality (only CLOSED-CLOSED intervals of a degenerate kind) */
   public boolean isEquality(){
      // Checks raw bounds, so (4,6), which holds only 5, is not reported as an equality.
      return(leftBound == rightBound && !leftOpen && !rightOpen);
   }
   
   /** @see java.lang.Object#equals(java.lang.Object) */
   public boolean equals(Object object){
      boolean result = false;
      if (this == object){
         result = true;
      }
      else if (object != null && object instanceof NdIntegerInterval){
         NdIntegerInterval interval = (NdIntegerInterval)object;
         result = (this.leftBound == interval.leftBound &&
                   this.rightBound == interval.rightBound  &&
                   this.leftOpen == interval.leftOpen  &&
                   this.rightOpen == interval.rightOpen);
      }
      return(result);
   }
   
   /** @see java.lang.Object#hashCode() */
   public int hashCode(){
      // Built from the same four fields as equals(), so equal intervals hash alike.
      return hashLong(leftBound) | hashLong(rightBound) | (leftOpen?0:0x10000000) | (rightOpen?0:0x1000000);
   }
   
   /** @see java.lang.Object#toString() */
   public String toString(){
      // Shows raw bounds as stored, e.g. "Integer: (0, 3)".
      StringBuffer result = new StringBuffer();
      result.append("Integer: ");
      result.append(leftOpen ? '(' : '[');
      result.append(leftBound).append(", ").append(rightBound);
      result.append(rightOpen ? ')' : ']');
      return(result.toString());
   }

   /** bounds written as comparisons: >, < for open bounds, >=, <= for closed ones */
   public String toAnalyticalString(String variable){
       StringBuffer result = new StringBuffer();
       result.append('(');
       if (leftBound == Long.MIN_VALUE && rightBound == Long.MAX_VALUE ){
          result.append("-inf < x and x < +inf");
       }
       else {
          result.append(variable);
          // Infinite sides are left out of the string whatever their openness.
          if (leftBound == Long.MIN_VALUE){
             // only the right bound is finite
             result.append(rightOpen ? " < " : " <= ").append(rightBound);
           }
          else if (rightBound == Long.MAX_VALUE){
             // only the left bound is finite
             result.append(leftOpen ? " > " : " >= ").append(leftBound);
          }
          else if (isEquality()){
             // degenerate interval [a;a]
             result.append(" = ").append(leftBound);
          }
          else {
             result.append(leftOpen ? " > " : " >= ").append(leftBound);
             result.append(") and (");
             result.append(variable);
             result.append(rightOpen ? " < " : " <= ").append(rightBound);
          }
       }
       result.append(')');
       return(result.toString());
  }
   

}
