package com.quarilix.verifier.prom;

import com.quarilix.objects.java.NdInvalidDurationException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContext;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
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
import com.quarilix.verifier.type.NdModelType;

/**
 * Stateless evaluator for constant terms. Every operation picks its branch by comparing getType()
 * by identity (==) against the shared static type constants, so a type object that is equal but
 * not the same instance matches no branch. A result is either a new constant or one of the input
 * instances: a Special operand is passed through, and a same-type cast returns the term itself.
 * When no branch fits, an NdFormulaException carrying the incompatible-types error with both type
 * names is thrown.
 */
public class NdModelPromConstantEvaluator implements NdFormulaEvaluator {
	
    /**
	 * The single <code>NdModelPromConstantEvaluator</code> constructor.
	 * @param constantContext The verification context; currently not used.
	 */
    public NdModelPromConstantEvaluator(NdVerificationStaticContext constantContext) {
    }

    /**
	 * Add two constant terms and return the result.
	 * <p>
	 * In general, Add can be applied to arguments of the following types:
	 * <PRE>
	 * Integer | Integer =&gt; Integer
	 * Integer | Real =&gt; Real
	 * Integer | Special =&gt; Special
	 * Real | Integer =&gt; Real
	 * Real | Real =&gt; Real
	 * Real | Special =&gt; Special
	 * Date | Time =&gt; Timestamp
	 * Date | Duration =&gt; Date
	 * Date | Special =&gt; Special
	 * Time | Duration =&gt; Time
	 * Time | Special =&gt; Special
	 * Time | Time =&gt; Duration
	 * Timestamp | Duration =&gt; Timestamp
	 * Timestamp | Special =&gt; Special
	 * Duration | Duration =&gt; Duration
	 * Duration | Time =&gt; Time
	 * Duration | Special =&gt; Special
	 * Money | Money =&gt; Money
	 * Money | Special =&gt; Special
	 * Special | * =&gt; Special
	 * </PRE>
	 * </p>
	 * @param left The first term to be added.
	 * @param right The second term to be added.
	 * @return The result of the addition.
	 */
	public NdConstantTerm add(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    
    	// Both operands must be non-null; this is asserted before getType is called on them. Every
    	// operation below starts the same way.
    	NdBaseObject.advAssertNonNull(left);
    	NdBaseObject.advAssertNonNull(right);
    	
    	// No result until a compatible combination of types is found
    	NdConstantTerm answer = null;
        
        // Determine the type of each input argument...
        NdModelType lType = left.getType();
        NdModelType rType = right.getType();
        
        // handle conversions of types for different inputs...
        try {
			if (lType == NdConstantInteger.integerType) {
				if (rType == NdConstantInteger.integerType) {
					// Integer arithmetic is not range-checked, so Java integral overflow wraps
					// around silently. The same holds for subtraction and multiplication below.
					answer = new NdConstantInteger(((NdConstantInteger)left).getValue() + ((NdConstantInteger)right).getValue()); 
				} else if (rType == NdConstantReal.realType) {
					// The integer is widened to double before adding, so 3 + 0.5 gives 3.5.
					// Integral values beyond 2^53 lose precision in the widening.
					answer = new NdConstantReal(((NdConstantInteger)left).getValue() + ((NdConstantReal)right).getValue());
				} else if (rType == NdConstantSpecial.specialType) {
					// A Special on the right absorbs the whole sum and is returned unchanged. The
					// same pass-through holds for every numeric, temporal and Money left operand
					// in this method.
					answer = right;
				} 
			} else if (lType == NdConstantReal.realType) {
			    if (rType == NdConstantInteger.integerType) {
					answer = new NdConstantReal(((NdConstantReal)left).getValue() + ((NdConstantInteger)right).getValue());
				} else if (rType == NdConstantReal.realType) {
					answer = new NdConstantReal(((NdConstantReal)left).getValue() + ((NdConstantReal)right).getValue());
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} 
			} else if (lType == NdConstantDate.dateType) {
				if (rType == NdConstantTime.timeType) {
					// Date + Time combines the two into a Timestamp. The reverse order, Time +
					// Date, has no branch and ends in the incompatible-types error.
					answer = new NdConstantTimeStamp(((NdConstantDate)left).getDate().add(((NdConstantTime)right).getTime()));
				} else if (rType == NdConstantDuration.durationType) {
					answer = new NdConstantDate(((NdConstantDate)left).getDate().add(((NdConstantDuration)right).getDuration()));
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} 
			} else if (lType == NdConstantTime.timeType) {
				if (rType == NdConstantDuration.durationType) {
					answer = new NdConstantTime(((NdConstantTime)left).getTime().add(((NdConstantDuration)right).getDuration()));
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} else if (rType == NdConstantTime.timeType) {
					// Time + Time gives a Duration. The left time is first turned into a Duration,
					// then the right time's raw value is added to that duration's value.
					NdConstantDuration leftDuration = new NdConstantDuration((NdConstantTime)left);
					answer = new NdConstantDuration(leftDuration.getValue() + ((NdConstantTime)right).getValue()); 
				}
			} else if (lType == NdConstantTimeStamp.timestampType) {
				if (rType == NdConstantDuration.durationType) {
					answer = new NdConstantTimeStamp(((NdConstantTimeStamp)left).getTimestamp().add(((NdConstantDuration)right).getDuration()));
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} 
			} else if (lType == NdConstantDuration.durationType) {
				if (rType == NdConstantDuration.durationType) {
					answer = new NdConstantDuration(((NdConstantDuration)left).getDuration().add(((NdConstantDuration)right).getDuration()));
				} else if (rType == NdConstantTime.timeType) {
					// Both values are added as plain millisecond counts, because the sum goes to
					// fromMillis. For example, a duration of 90000 plus a time of 3600000 gives
					// the time at 3690000 ms. This branch produces a Time, while Time + Time
					// produces a Duration.
					answer = NdConstantTime.fromMillis(((NdConstantDuration)left).getValue() + ((NdConstantTime)right).getValue());
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} 
			} else if (lType == NdConstantMoney.moneyType) {
				if (rType == NdConstantMoney.moneyType) {
					answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().add(((NdConstantMoney)right).getAmount()));
				} else if (rType == NdConstantSpecial.specialType) {
					answer = right;
				} 
			} else if (lType == NdConstantSpecial.specialType) {
				// A Special on the left wins for every right operand, including another Special,
				// so Special + Special returns the left instance.
				answer = left;
			}
        } catch (NdInvalidDurationException illegal) {
        	// An invalid duration leaves no result and ends in the incompatible-types error below
        }
		// A null answer means no branch matched the pair of types. An invalid duration caught
		// above also arrives here.
		if (answer != null) {
            return answer;
		}else {
		    
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
		}
    }
	
   /**
	 * Subtract one constant term from another and return the result.
	 * <p>
	 * In general, Subtract can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer - Integer =&gt; Integer
	 * Integer - Real =&gt; Real
	 * Integer - Special =&gt; Special
	 * Real - Integer =&gt; Real
	 * Real - Real =&gt; Real
	 * Real - Special =&gt; Special
	 * Date - Duration =&gt; Date
	 * Date - Special =&gt; Special
	 * Time - Duration =&gt; Time
	 * Time - Special =&gt; Special
	 * Timestamp - Duration =&gt; Timestamp
	 * Timestamp - Special =&gt; Special
	 * Duration - Duration =&gt; Duration
	 * Duration - Special =&gt; Special
	 * Money - Money =&gt; Money
	 * Money - Special =&gt; Special
	 * Special - * =&gt; Special
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be subtracted from the first term.
	 * @return The result of the subtraction.
	 */
     public NdConstantTerm sub(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    
     	NdBaseObject.advAssertNonNull(left);
     	NdBaseObject.advAssertNonNull(right);
     	
     	// No result until a compatible combination of types is found
     	NdConstantTerm answer = null;
         
         // Determine the type of each input argument...
         NdModelType lType = left.getType();
         NdModelType rType = right.getType();
        
    	// handle conversions of types for different inputs...
        try {
        	if (lType == NdConstantInteger.integerType) {
                if (rType == NdConstantInteger.integerType) {
                    answer = new NdConstantInteger(((NdConstantInteger)left).getValue() - ((NdConstantInteger)right).getValue()); 
                } else if (rType == NdConstantReal.realType) {
                    answer = new NdConstantReal(((NdConstantInteger)left).getValue() - ((NdConstantReal)right).getValue());
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantReal.realType) {
                if (rType == NdConstantInteger.integerType) {
                    answer = new NdConstantReal(((NdConstantReal)left).getValue() - ((NdConstantInteger)right).getValue());
                } else if (rType == NdConstantReal.realType) {
                    answer = new NdConstantReal(((NdConstantReal)left).getValue() - ((NdConstantReal)right).getValue());
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantDate.dateType) {
                // Date - Date and Time - Time have no branch, so they end in the
                // incompatible-types error rather than producing a Duration.
                if (rType == NdConstantDuration.durationType) {
                    answer = new NdConstantDate(((NdConstantDate)left).getDate().subtract(((NdConstantDuration)right).getDuration()));
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantTime.timeType) {
                if (rType == NdConstantDuration.durationType) {
                    answer = new NdConstantTime(((NdConstantTime)left).getTime().subtract(((NdConstantDuration)right).getDuration()));
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantTimeStamp.timestampType) {
                if (rType == NdConstantDuration.durationType) {
                    answer = new NdConstantTimeStamp(((NdConstantTimeStamp)left).getTimestamp().subtract(((NdConstantDuration)right).getDuration()));
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantDuration.durationType) {
                if (rType == NdConstantDuration.durationType) {
                    answer = new NdConstantDuration(((NdConstantDuration)left).getDuration().subtract(((NdConstantDuration)right).getDuration()));
                } else if (rType == NdConstantSpecial.specialType) {
                    answer = right;
                } 
            } else if (lType == NdConstantMoney.moneyType) {
                if (rType == NdConstantMoney.moneyType) {
                    answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().subtract(((NdConstantMoney)right).getAmount()));
                }else if (rType == NdConstantSpecial.specialType) {
                        answer = right;
                } 
            } else if (lType == NdConstantSpecial.specialType) {
            	// A Special on the left is returned for any right operand, matching the rule in
            	// add.
            	answer = left;
            }     	   		
        } catch (NdInvalidDurationException illegal) {
        	// An invalid duration leaves no result and ends in the incompatible-types error below
        }
    	if (answer != null) {
        	return answer;
    	} else {
    		throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
    	}
    }

   /**
 	 * Multiply the two constant terms and return the result.
 	 * <p>
 	 * In general, Multiply can be applied to arguments of the following types:
 	 * <PRE>
	 * Integer * Integer =&gt; Integer
	 * Integer * Real =&gt; Real   (results in Real)
	 * Integer * Duration =&gt; Duration
	 * Integer * Money =&gt; Money
	 * Integer * Special =&gt; Special
	 * Real * Integer =&gt; Real
	 * Real * Real =&gt; Real
	 * Real * Money =&gt; Money
	 * Real * Special =&gt; Special
	 * Money * Integer =&gt; Money
	 * Money * Real =&gt; Money
	 * Money * Special =&gt; Special
	 * Special * * =&gt; Special
 	 * </PRE>
 	 * </p>
 	 * @param left The first term to be multiplied.
 	 * @param right The second term to be multiplied.
 	 * @return The result of the multiplication.
 	 */
	public NdConstantTerm mul(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    		
     	NdBaseObject.advAssertNonNull(left);
     	NdBaseObject.advAssertNonNull(right);
 
     	// No result until a compatible combination of types is found
     	NdConstantTerm answer   = null;
         
         // Determine the type of each input argument...
         NdModelType lType = left.getType();
         NdModelType rType = right.getType();
        
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
			    answer = new NdConstantInteger(((NdConstantInteger)left).getValue() * ((NdConstantInteger)right).getValue()); 
			} else if (rType == NdConstantReal.realType) {
			    answer = new NdConstantReal(((NdConstantInteger)left).getValue() * ((NdConstantReal)right).getValue());
			} else if (rType == NdConstantDuration.durationType) {
		        // Only Integer * Duration is handled, with the Duration on the right. Duration *
		        // Integer and Real * Duration leave no result and end in the incompatible-types
		        // error.
		        answer = new NdConstantDuration(((NdConstantDuration)right).getDuration().multiply(((NdConstantInteger)left).getValue()));
			} else if (rType == NdConstantMoney.moneyType) {
		        // The integer factor is applied to the right operand's amount. Money * Money has
		        // no branch.
		        answer = new NdConstantMoney(((NdConstantMoney)right).getAmount().multiply(((NdConstantInteger)left).getValue()));
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantReal.realType) {
		    if (rType == NdConstantInteger.integerType) {
				answer = new NdConstantReal(((NdConstantReal)left).getValue() * ((NdConstantInteger)right).getValue());
			} else if (rType == NdConstantReal.realType) {
				answer = new NdConstantReal(((NdConstantReal)left).getValue() * ((NdConstantReal)right).getValue());
			} else if (rType == NdConstantMoney.moneyType) {
				answer = new NdConstantMoney(((NdConstantMoney)right).getAmount().multiply(((NdConstantReal)left).getValue()));
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantMoney.moneyType) {
			if (rType == NdConstantInteger.integerType) {
				answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().multiply(((NdConstantInteger)right).getValue()));
			} else if (rType == NdConstantReal.realType) {
				answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().multiply(((NdConstantReal)right).getValue()));
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
			answer = left;
		}
		// Mul has no try block, so any exception raised by the Duration or Money multiply calls
		// leaves this method unchanged.
		if (answer != null) {
		    return answer;
		}else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
		}
    }

	
    /**
	 * Divide one constant term by another and return the result.
	 * <p>
	 * In general, Divide can be applied to arguments of the following types:<BR><BR>
	 * Integer / Integer =&gt; Integer<BR>
	 * Integer / Real =&gt; Real<BR>
	 * Integer / Special =&gt; Special<BR>
	 * Real / Integer =&gt; Real<BR>
	 * Real / Real =&gt; Real<BR>
	 * Real / Special =&gt; Special<BR>
	 * Duration / Integer =&gt; Duration<BR>
	 * Duration / Special =&gt; Special<BR>
	 * Money / Integer =&gt; Money<BR>
	 * Money / Real =&gt; Money<BR>
	 * Money / Money =&gt; Real<BR>
	 * Money / Special =&gt; Special<BR>
	 * Special / * =&gt; Special<BR>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be divided into the first term.
	 * @return The result of the division.
	 */
    public NdConstantTerm div(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    
      	NdBaseObject.advAssertNonNull(left);
      	NdBaseObject.advAssertNonNull(right);
      	
      	// No result until a compatible combination of types is found
      	NdConstantTerm answer = null;
        
        // Determine the type of each input argument...
        NdModelType lType = left.getType();
        NdModelType rType = right.getType();

    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
			    // With integral operands, Java division truncates toward zero: 7 / 2 gives 3 and
			    // -7 / 2 gives -3. This gives the same result as divInt for Integer operands. A
			    // zero divisor leaves no result and ends in the incompatible-types error.
			    if (((NdConstantInteger)right).getValue() != 0) {
			        answer = new NdConstantInteger(((NdConstantInteger)left).getValue() / ((NdConstantInteger)right).getValue()); 
			    }
			} else if (rType == NdConstantReal.realType) {
			    // The integer is widened to double, so 7 / 2.0 gives 3.5. A zero Real divisor
			    // follows double arithmetic and gives an infinity or NaN rather than throwing.
			    answer = new NdConstantReal(((NdConstantInteger)left).getValue() / ((NdConstantReal)right).getValue());
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantReal.realType) {
        	if (rType == NdConstantInteger.integerType) {
				answer = new NdConstantReal(((NdConstantReal)left).getValue() / ((NdConstantInteger)right).getValue());
			} else if (rType == NdConstantReal.realType) {
				answer = new NdConstantReal(((NdConstantReal)left).getValue() / ((NdConstantReal)right).getValue());
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantDuration.durationType) {
        	// Only Duration / Integer is handled. A Real or zero divisor leaves no result and ends in
        	// the incompatible-types error.
        	if (rType == NdConstantInteger.integerType) {
			    if (((NdConstantInteger)right).getValue() != 0) {
			        answer = new NdConstantDuration(((NdConstantDuration)left).getDuration().divide(((NdConstantInteger)right).getValue()));
			    }
			} else if (rType == NdConstantSpecial.specialType) {
				answer = right;
			} 
		} else if (lType == NdConstantMoney.moneyType) {
        	if (rType == NdConstantInteger.integerType) {
			    if (((NdConstantInteger)right).getValue() != 0) {
			        answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().divide(((NdConstantInteger)right).getValue()));
			    }
			} else if (rType == NdConstantReal.realType) {
				answer = new NdConstantMoney(((NdConstantMoney)left).getAmount().divide(((NdConstantReal)right).getValue()));
			} else if (rType == NdConstantMoney.moneyType) {
				// Money divided by Money gives a Real ratio built from the quotient of the two
				// amounts, not a Money value.
				answer = new NdConstantReal(((NdConstantMoney)left).getAmount().divide(((NdConstantMoney)right).getAmount()));
			} else if (rType == NdConstantSpecial.specialType) {
				answer = right;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	answer = left;
		}

    	// As in mul, exceptions from the Duration or Money divide calls are not caught here.
    	if (answer != null) {
        	return answer;
    	} else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
    	}
    }

    /**
	 * Divide one constant term by another using integer division and return the result.
	 * <p>
	 * In general, DivInt can be applied to arguments of the following types:<BR>
	 * Integer DIV Integer =&gt; Integer<BR>
	 * Integer DIV Special =&gt; Special<BR>
	 * Special DIV * =&gt; Special<BR>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be divided into the first term.
	 * @return The result of the division.
	 */
	public NdConstantTerm divInt(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    
      	NdBaseObject.advAssertNonNull(left);
      	NdBaseObject.advAssertNonNull(right);
      	
      	// Determine the type of each input argument...
      	NdModelType lType = left.getType();
      	NdModelType rType = right.getType();
        
      	// No result until a compatible combination of types is found
      	NdConstantTerm answer = null;
        
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
		    	// Integral division truncates toward zero: 7 DIV 2 gives 3 and -7 DIV 2 gives -3.
		    	// A zero divisor leaves no result and ends in the incompatible-types error.
		    	if (((NdConstantInteger)right).getValue() != 0) {
		    		answer = new NdConstantInteger(((NdConstantInteger)left).getValue() / ((NdConstantInteger)right).getValue()); 
		    	}
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	answer = left;
		}
    	
		if (answer != null) {
        	return answer;
    	} else {
    		throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
    	}
    }

    /**
	 * Divide one constant term by another modulus the remainder and return the result.
	 * <p>
	 * In general, Mod can be applied to arguments of the following types:<BR>
	 * Integer Mod Integer =&gt; Integer<BR>
	 * Integer Mod Special =&gt; Special<BR>
	 * Special Mod * =&gt; Special<BR>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be divided into the first term.
	 * @return The result of the division.
	 */
    public NdConstantTerm mod(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {    
      	NdBaseObject.advAssertNonNull(left);
      	NdBaseObject.advAssertNonNull(right);
      	
      	// Determine the type of each input argument...
      	NdModelType lType = left.getType();
      	NdModelType rType = right.getType();
            
      	// No result until a compatible combination of types is found
      	NdConstantTerm answer = null;
        
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
		    	// Java's % takes the sign of the dividend: -7 mod 3 gives -1 and 7 mod -3 gives 1.
		    	// A zero divisor leaves no result and ends in the incompatible-types error.
		    	if (((NdConstantInteger)right).getValue() != 0) {
		    		answer = new NdConstantInteger(((NdConstantInteger)left).getValue() % ((NdConstantInteger)right).getValue()); 
		    	}
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = right;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	answer = left;
		}
    	
		if (answer != null) {
        	return answer;
    	}else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
		}
    }

    /**
	 * Concatinate two strings together and return the result.
	 * @param left The first constant string.
	 * @param right The sting to be appended to the first string.
	 * @return The concatenation of the two strings.
	 */
 	public NdConstantString concat(NdConstantString left, NdConstantString right) throws NdFormulaException {
     	NdBaseObject.advAssertNonNull(left);
     	NdBaseObject.advAssertNonNull(right);
      	    
    	// Left is appended before right. An empty string on either side leaves the other text
    	// unchanged.
    	StringBuffer sb = new StringBuffer();
    	sb.append(left.getStringValue());
    	sb.append(right.getStringValue());
    	return new NdConstantString(sb.toString());
    }

	/**
	 * Reverse the sign of the given constant term and return the result.
	 * <p>
	 * In general, Negate can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * - Integer =&gt; Integer
	 * - Real =&gt; Real
	 * - Duration =&gt; Duration
	 * - Money =&gt; Money
	 * - Time =&gt; Time
	 * - Date =&gt; Date
	 * - Timestamp =&gt; Timestamp
	 * - Logical =&gt; Logical
	 * - Special =&gt; Special
	 * - String =&gt; String
	 * - Nulltype =&gt; Nulltype
	 * - Enumerated =&gt; Enumerated
	 * </PRE>
	 * </p>
 	 * @param term The term to be negated.
 	 * @return The negated result.
 	 */
	public NdConstantTerm negate(NdConstantTerm term) throws NdFormulaException {
        NdBaseObject.advAssertNonNull(term);
        NdModelType type = term.getType();
        NdConstantTerm answer = null;
        
    	if (type == NdConstantInteger.integerType) {
    		// Negating the minimum integral value gives the same value back, because Java integral
    		// negation wraps.
    		answer = new NdConstantInteger(-((NdConstantInteger)term).getValue());
    	} else if (type == NdConstantReal.realType) {
    		answer  = new NdConstantReal(-((NdConstantReal)term).getValue());    	
    	} else if (type == NdConstantDuration.durationType) {
    		answer = new NdConstantDuration(((NdConstantDuration)term).getDuration().invert());
    	} else if (type == NdConstantMoney.moneyType) {
    		answer = new NdConstantMoney(((NdConstantMoney)term).getAmount().invert());
    	} else if (type == NdConstantTime.timeType) {
        	answer = NdConstantTime.negate((NdConstantTime)term);
     	} else if (type == NdConstantDate.dateType) {
    		answer = NdConstantDate.negate((NdConstantDate)term);
        } else if (type == NdConstantTimeStamp.timestampType) {
    		answer = NdConstantTimeStamp.negate((NdConstantTimeStamp)term);
    	} else if (type == NdConstantLogical.logicalType) {
    		// A Logical is negated by looking up its index in notTable, which returns one of the
    		// shared Logical constants.
    		answer = NdConstantLogical.notTable[((NdConstantLogical)term).code];
    	} else if (type == NdConstantSpecial.specialType) {
    		// Non-numeric types are negated by their own class's static helper. The meaning of the
    		// result is set there, not here.
    		answer = NdConstantSpecial.opposite((NdConstantSpecial)term);
    	} else if (type == NdConstantString.stringType) {
    		answer = NdConstantString.flip((NdConstantString)term);
    	} else if (type == NdConstantNull.nullType) {
    		answer = NdConstantNull.negate((NdConstantNull)term);
    	} else if (type.isEnumerated()) {
    		answer = NdConstantEnumeratedItem.negate((NdConstantEnumeratedItem)term);
    	} else {
    		// Any type not listed above is rejected by name. Unlike the binary operations, this
    		// error does not use the incompatible-types helper.
    		throw new NdFormulaException("UnexpectedType",type.getTypeName());
    	}
    	return answer;
    }

   /**
	 * Compute the logical product (and) of two boolean expressions and return the result.
	 * @param left The first boolean expression.
	 * @param right The second boolean expression.
	 * @return The logical product of the two boolean expressions.
	 */
	public NdConstantLogical and(NdConstantLogical left, NdConstantLogical right) throws NdFormulaException {
  		NdBaseObject.advAssertNonNull(left);
  		NdBaseObject.advAssertNonNull(right);
   	    
        NdModelType lType = left.getType();
        NdModelType rType = right.getType();		
		// Both operands must carry exactly the Logical type. The left operand is checked first, so
		// when both are wrong the error names the left type.
		if (lType != NdConstantLogical.logicalType) {
 			throw new NdFormulaException("UnexpectedType",lType.getTypeName());
		}
    	if (rType != NdConstantLogical.logicalType) {
 			throw new NdFormulaException("UnexpectedType",rType.getTypeName());
    	}
    	
        // The result is a shared constant looked up in andTable by the two operands' index values,
        // so the table covers every index a Logical may hold.
        return NdConstantLogical.andTable[left.code][right.code];
    }

   /**
	 * Compute the logical sum (or) of two boolean expressions and return the result.
	 * @param left The first boolean expression.
	 * @param right The second boolean expression.
	 * @return The logical sum of the two boolean expressions.
	 */
 	public NdConstantLogical or(NdConstantLogical left, NdConstantLogical right) throws NdFormulaException {
  		NdBaseObject.advAssertNonNull(left);
  		NdBaseObject.advAssertNonNull(right);
   	    
        NdModelType lType = left.getType();
        NdModelType rType = right.getType();		
		if (lType != NdConstantLogical.logicalType) {
 			throw new NdFormulaException("UnexpectedType",lType.getTypeName());
		}
    	if (rType != NdConstantLogical.logicalType) {
 			throw new NdFormulaException("UnexpectedType",rType.getTypeName());
    	}
     	
    	// The result is a shared constant looked up in orTable by the two operands' index values.
    	return NdConstantLogical.orTable[left.code][right.code];
    }

   /**
	 * Attempt to cast the given term to the given type and return the result.
	 * @param term The term to be cast.
	 * @param type The data type to which the term should be cast.
	 * @return The result of the cast.
	 */
	public NdConstantTerm castTo(NdConstantTerm term, NdModelType type) throws NdFormulaException {
        NdBaseObject.advAssertNonNull(term);
        // The target type is asserted non-null as well as the term.
        NdBaseObject.advAssertNonNull(type);
        
        NdModelType left = term.getType();
        NdModelType right = type;
        NdConstantTerm answer = null;
		// Any source/target pair not listed below leaves no result, for example Date to Integer or
		// Logical to Real, and ends in the incompatible-types error.
		if (left == NdConstantInteger.integerType) {
		    if (right == NdConstantInteger.integerType) {
				// A cast to the term's own type returns the same instance, not a copy.
				answer = term;
		    } else if (right == NdConstantReal.realType) {
			    answer = new NdConstantReal(((NdConstantInteger)term).getValue());
		    } else if (right == NdConstantMoney.moneyType) {
		        // The currency symbol is fixed; the locale is not taken into account
			    answer = NdConstantMoney.fromString("$" + ((NdConstantInteger)term).getValue());
		    } else if (right == NdConstantString.stringType) {
			    // Every type that can be cast to String uses the toString of the term's value
			    // object, so the text format is set by that object.
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantReal.realType) {
		    if (right == NdConstantInteger.integerType) {
			    // The (long) cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. NaN
			    // becomes 0, and values outside the long range clamp to Long.MIN_VALUE or
			    // Long.MAX_VALUE.
			    answer = new NdConstantInteger((long)((NdConstantReal)term).getValue());
		    } else if (right == NdConstantReal.realType) {
				answer = term;
		    } else if (right == NdConstantMoney.moneyType) {
		        // The currency symbol is fixed; the locale is not taken into account
			    answer = NdConstantMoney.fromString("$" + ((NdConstantReal)term).getValue());
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantDate.dateType) {
		    if (right == NdConstantDate.dateType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantTime.timeType) {
		    if (right == NdConstantTime.timeType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantTimeStamp.timestampType) {
		    if (right == NdConstantTimeStamp.timestampType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantDuration.durationType) {
		    if (right == NdConstantDuration.durationType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantMoney.moneyType) {
		    if (right == NdConstantInteger.integerType) {
			    // The money amount goes through double before the (long) truncation toward zero,
			    // so 12.99 becomes 12.
			    answer = new NdConstantInteger((long)((NdConstantMoney)term).getValue());
		    } else if (right == NdConstantReal.realType) {
			    answer = new NdConstantReal(((NdConstantMoney)term).getValue());
		    } else if (right == NdConstantMoney.moneyType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantLogical.logicalType) {
		    if (right == NdConstantLogical.logicalType) {
				answer = term;
		    } else if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } 
		} else if (left == NdConstantString.stringType) {
		    // String targets are parsed by each type's own parse or fromString method. Text that
		    // cannot be parsed is handled by those methods, not here.
		    if (right == NdConstantInteger.integerType) {
			    answer = NdConstantInteger.parse(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantReal.realType) {
			    answer = NdConstantReal.fromString(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantDate.dateType) {
			    answer = NdConstantDate.parse(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantTime.timeType) {
			    answer = NdConstantTime.parse(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantTimeStamp.timestampType) {
			    answer = NdConstantTimeStamp.parse(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantDuration.durationType) {
		        answer = NdConstantDuration.parse(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantMoney.moneyType) {
		        answer = NdConstantMoney.fromString(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantLogical.logicalType) {
			    answer = NdConstantLogical.fromString(((NdConstantString)term).getStringValue());
		    } else if (right == NdConstantString.stringType) {
		        answer = term;
		    }
		} else if (left == NdConstantNull.nullType) {
		    if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    } else {
		        // Casting a Nulltype to any type other than String returns the Logical false
		        // constant, not a term of the requested type.
		        answer = NdConstantLogical.falseValue;
		    } 
		} else if (left == NdConstantSpecial.specialType) {
		    // A Special can only be cast to String. Every other target leaves no result and ends
		    // in the incompatible-types error.
		    if (right == NdConstantString.stringType) {
			    answer = new NdConstantString(term.getObjectValue().toString());
		    }
		}
    	if (answer != null) {
        	return answer;
    	} else {
    		throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getTypeName(), right.getTypeName()));
    	}
    }

   /**
	 * Determine if the two constant terms are equal and return the result.
	 * <p>
	 * In general, Eq can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer = Integer =&gt; Logical
	 * Integer = Real =&gt; Logical
	 * Integer = Special =&gt; Logical
	 * Real = Integer =&gt; Logical
	 * Real = Real =&gt; Logical
	 * Real = Special =&gt; Logical
	 * Date = Date =&gt; Logical
	 * Date = Special =&gt; Logical
	 * Time = Time =&gt; Logical
	 * Time = Special =&gt; Logical
	 * Timestamp = Timestamp =&gt; Logical
	 * Timestamp = Special =&gt; Logical
	 * Duration = Duration =&gt; Logical
	 * Duration = Special =&gt; Logical
	 * Money = Money =&gt; Logical
	 * Money = Special =&gt; Logical 
	 * Logical = Logical =&gt; Logical
	 * Logical = Special =&gt; Logical
	 * String = String =&gt; Logical
	 * String = Nulltype =&gt; Logical
	 * String = Special =&gt; Logical         
	 * Nulltype = String =&gt; Logical
	 * Nulltype = Nulltype =&gt; Logical
	 * Nulltype = Special =&gt; Logical         
	 * Special = Special =&gt; Logical
	 * Special = * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the two terms are equal.
	 */
	public NdConstantLogical eq(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
    	NdBaseObject.advAssertNonNull(left);
    	NdBaseObject.advAssertNonNull(right);
    	
    	NdModelType lType = left.getType();
    	NdModelType rType = right.getType();
    	
    	// No result until a compatible combination of types is found
    	NdConstantLogical answer = null;
        
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
			    // Integer equality compares the values exactly.
			    answer = (((NdConstantInteger)left).getValue() == ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    // The integer is widened to double before comparing, so 3 equals 3.0. Double
			    // comparison is exact, and NaN never equals anything.
			    answer = (((NdConstantInteger)left).getValue() == ((NdConstantReal)right).getValue()) ? 
		                              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    // Against a Special, equality is true only for available or known and false for
			    // every other Special. The same rule repeats for each value type below.
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantReal.realType) {
        	if (rType == NdConstantInteger.integerType) {
			    answer = (((NdConstantReal)left).getValue() == ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    answer = (((NdConstantReal)left).getValue() == ((NdConstantReal)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantDate.dateType) {
        	if (rType == NdConstantDate.dateType) {
			    answer = (((NdConstantDate)left).getDate().equals(((NdConstantDate)right).getDate())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantTime.timeType) {
        	if (rType == NdConstantTime.timeType) {
			    answer = (((NdConstantTime)left).getTime().equals(((NdConstantTime)right).getTime())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantTimeStamp.timestampType) {
          	if (rType == NdConstantTimeStamp.timestampType) {
			    answer = (((NdConstantTimeStamp)left).getTimestamp().equals(((NdConstantTimeStamp)right).getTimestamp())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantDuration.durationType) {
			if (rType == NdConstantDuration.durationType) {
			    answer = (((NdConstantDuration)left).getDuration().equals(((NdConstantDuration)right).getDuration())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantMoney.moneyType) {
        	if (rType == NdConstantMoney.moneyType) {
			    answer = (((NdConstantMoney)left).getAmount().equals(((NdConstantMoney)right).getAmount())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			}
		} else if (lType == NdConstantLogical.logicalType) {
        	if (rType == NdConstantLogical.logicalType) {
			    // Logical values are compared through asLogical with equals, not by instance
			    // identity.
			    answer = (((NdConstantLogical)left).asLogical().equals(((NdConstantLogical)right).asLogical())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
				// Logical against Special: available or known always compare equal. Any other
				// Special is converted with fromSpecial and compared with the left value, so the
				// result can be false as well as true.
				if (right == NdConstantSpecial.available || right == NdConstantSpecial.known) {
				    answer = NdConstantLogical.trueValue;
				} else {
					answer = NdConstantLogical.fromSpecial((NdConstantSpecial) right).equals(((NdConstantLogical)left).asLogical()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
				}
			} 
		} else if (lType == NdConstantString.stringType) {
        	if (rType == NdConstantString.stringType) {
			    // String equality is case-sensitive and compares the full character content.
			    answer = (((NdConstantString)left).getStringValue().equals(((NdConstantString)right).getStringValue())) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantNull.nullType) {
			    // A String equals a Nulltype only when the right term is notNullConstant.
			    answer = (right == NdConstantNull.notNullConstant) ? 
	                    NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		(right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantNull.nullType) {
			if (rType == NdConstantString.stringType) {
			    // This mirrors the String = Nulltype rule with the operands swapped.
			    answer  = NdConstantLogical.fromBoolean(left == NdConstantNull.notNullConstant); 
			} else if (rType == NdConstantNull.nullType) {
			    // Two Nulltype terms are equal only when they are the same instance.
			    answer = NdConstantLogical.fromBoolean(left == right);
			} else if (rType == NdConstantSpecial.specialType) {
			    // Nulltype against any Special is always unknown, never true or false.
			    answer = NdConstantLogical.unknownValue;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	if (rType == NdConstantSpecial.specialType) {
 			    // Two Specials are equal only when they are the same instance.
 			    answer = NdConstantLogical.fromBoolean((NdConstantSpecial)left == (NdConstantSpecial)right);
			} else {
				// A Special on the left against any non-Special value gives true for available or
				// known and unknown for every other Special. This is not symmetric with a Special
				// on the right, which gives false instead of unknown.
				if (left == NdConstantSpecial.available || left == NdConstantSpecial.known) {
				    answer = NdConstantLogical.trueValue;
				} else {
					answer = NdConstantLogical.unknownValue;
				}
			}
		}
    	if (answer != null) {
    		return answer;
    	} else {
    		throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
    	}
    }

   /**
	 * Determine if the first constant term is less than the second and return the result.
	 * <p>
	 * In general, Lt can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer < Integer =&gt; Logical
	 * Integer < Real =&gt; Logical
	 * Integer < Special =&gt; Logical
	 * Real < Integer =&gt; Logical
	 * Real < Real =&gt; Logical
	 * Real < Special =&gt; Logical
	 * Date < Date =&gt; Logical
	 * Date < Special =&gt; Logical
	 * Time < Time =&gt; Logical
	 * Time < Special =&gt; Logical
	 * Timestamp < Timestamp =&gt; Logical
	 * Timestamp < Special =&gt; Logical
	 * Duration < Duration =&gt; Logical
	 * Duration < Special =&gt; Logical
	 * Money < Money =&gt; Logical
	 * Money < Special =&gt; Logical 
	 * String < String =&gt; Logical
	 * String < Nulltype =&gt; Logical
	 * String < Special =&gt; Logical         
	 * Nulltype < * =&gt; Logical
	 * Special < * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the first term is less than the second.
	 */
	public NdConstantLogical lt(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	NdModelType lType = left.getType();
       	NdModelType rType = right.getType();
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
			    // Mixed Integer and Real comparisons widen the integer to double, as in eq.
			    answer = (((NdConstantInteger)left).getValue() < ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    answer = (((NdConstantInteger)left).getValue() < ((NdConstantReal)right).getValue()) ? 
		                              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantReal.realType) {
        	if (rType == NdConstantInteger.integerType) {
			    answer = (((NdConstantReal)left).getValue() < ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    answer = (((NdConstantReal)left).getValue() < ((NdConstantReal)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantDate.dateType) {
           	if (rType == NdConstantDate.dateType) {
			    // Temporal, Duration and Money ordering comes from their compareTo methods: a
			    // negative result means less-than.
			    answer = (((NdConstantDate)left).getDate().compareTo(((NdConstantDate)right).getDate())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
 			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantTime.timeType) {
           	if (rType == NdConstantTime.timeType) {
			    answer = (((NdConstantTime)left).getTime().compareTo(((NdConstantTime)right).getTime())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantTimeStamp.timestampType) {
            if (rType == NdConstantTimeStamp.timestampType) {
			    answer = (((NdConstantTimeStamp)left).getTimestamp().compareTo(((NdConstantTimeStamp)right).getTimestamp())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
 			} 
		} else if (lType == NdConstantDuration.durationType) {
           	if (rType == NdConstantDuration.durationType) {
			    answer = (((NdConstantDuration)left).getDuration().compareTo(((NdConstantDuration)right).getDuration())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantMoney.moneyType) {
            if (rType == NdConstantMoney.moneyType) {
			    answer = (((NdConstantMoney)left).getAmount().compareTo(((NdConstantMoney)right).getAmount())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			}
		} else if (lType == NdConstantString.stringType) {
            if (rType == NdConstantString.stringType) {
			    // String ordering uses Java's compareTo, which compares UTF-16 code units and is
			    // case-sensitive, so "Z" sorts before "a".
			    answer = (((NdConstantString)left).getStringValue().compareTo(((NdConstantString)right).getStringValue())<0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantNull.nullType) {
			    // A String is never less than a Nulltype.
			    answer = NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		(right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantNull.nullType) {
			// A Nulltype on the left is never less than anything. Both arms give false, so the
			// right operand's type is never checked and no error is raised.
			if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.falseValue;
			} else {
			    answer = NdConstantLogical.falseValue;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	// A Special on the left decides less-than alone through fromSpecial, whatever the
        	// right operand is.
        	answer = NdConstantLogical.fromSpecial((NdConstantSpecial)left);
		}
    	if (answer != null) {
    		return answer;
    	}else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
		}
    }

   /**
	 * Determine if the first constant term is less than or equal to the second and return the result.
	 * <p>
	 * In general, Le can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer <= Integer =&gt; Logical
	 * Integer <= Real =&gt; Logical
	 * Integer <= Special =&gt; Logical
	 * Real <= Integer =&gt; Logical
	 * Real <= Real =&gt; Logical
	 * Real <= Special =&gt; Logical
	 * Date <= Date =&gt; Logical
	 * Date <= Special =&gt; Logical
	 * Time <= Time =&gt; Logical
	 * Time <= Special =&gt; Logical
	 * Timestamp <= Timestamp =&gt; Logical
	 * Timestamp <= Special =&gt; Logical
	 * Duration <= Duration =&gt; Logical
	 * Duration <= Special =&gt; Logical
	 * Money <= Money =&gt; Logical
	 * Money <= Special =&gt; Logical 
	 * String <= String =&gt; Logical
	 * String <= Special =&gt; Logical         
	 * Nulltype <= * =&gt; Logical
	 * Special <= * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the first term is less than or equal to the second.
	 */
   	public NdConstantLogical le(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	NdModelType lType = left.getType();
       	NdModelType rType = right.getType();
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
    	// handle conversions of types for different inputs...
		if (lType == NdConstantInteger.integerType) {
		    if (rType == NdConstantInteger.integerType) {
			    answer = (((NdConstantInteger)left).getValue() <= ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    answer = (((NdConstantInteger)left).getValue() <= ((NdConstantReal)right).getValue()) ? 
		                              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantReal.realType) {
        	if (rType == NdConstantInteger.integerType) {
			    answer = (((NdConstantReal)left).getValue() <= ((NdConstantInteger)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantReal.realType) {
			    answer = (((NdConstantReal)left).getValue() <= ((NdConstantReal)right).getValue()) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantDate.dateType) {
            if (rType == NdConstantDate.dateType) {
			    // Less-than-or-equal accepts a compareTo result of zero as well as a negative one.
			    answer = (((NdConstantDate)left).getDate().compareTo(((NdConstantDate)right).getDate())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
 			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
 			} 
		} else if (lType == NdConstantTime.timeType) {
           	if (rType == NdConstantTime.timeType) {
			    answer = (((NdConstantTime)left).getTime().compareTo(((NdConstantTime)right).getTime())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
 			} 
		} else if (lType == NdConstantTimeStamp.timestampType) {
            if (rType == NdConstantTimeStamp.timestampType) {
			    answer = (((NdConstantTimeStamp)left).getTimestamp().compareTo(((NdConstantTimeStamp)right).getTimestamp())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
 			} 
		} else if (lType == NdConstantDuration.durationType) {
           	if (rType == NdConstantDuration.durationType) {
			    answer = (((NdConstantDuration)left).getDuration().compareTo(((NdConstantDuration)right).getDuration())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantMoney.moneyType) {
        	if (rType == NdConstantMoney.moneyType) {
			    answer = (((NdConstantMoney)left).getAmount().compareTo(((NdConstantMoney)right).getAmount())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantString.stringType) {
           	if (rType == NdConstantString.stringType) {
			    // String <= Nulltype has no branch and ends in the incompatible-types error,
			    // unlike lt.
			    answer = (((NdConstantString)left).getStringValue().compareTo(((NdConstantString)right).getStringValue())<=0) ? 
			    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
			} else if (rType == NdConstantSpecial.specialType) {
			    answer = NdConstantLogical.fromBoolean(
			    		       (right == NdConstantSpecial.available) || (right == NdConstantSpecial.known));
			} 
		} else if (lType == NdConstantNull.nullType) {
			// A Nulltype on the left is never less than or equal to anything. The right operand's
			// type is not checked.
			if (rType == NdConstantSpecial.specialType) {
    			    answer = NdConstantLogical.falseValue;
   			} else {
			    answer = NdConstantLogical.falseValue;
			} 
		} else if (lType == NdConstantSpecial.specialType) {
        	// As in lt, a Special on the left decides the result alone through fromSpecial.
        	answer = NdConstantLogical.fromSpecial((NdConstantSpecial)left);
		}
    	if (answer != null) {
    		return answer;
    	}else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,lType.getTypeName(), rType.getTypeName()));
		}
    }

   /**
	 * Determine if the first constant term is greater than the second and return the result.
	 * <p>
	 * In general, Gt can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer > Integer =&gt; Logical
	 * Integer > Real =&gt; Logical
	 * Integer > Special =&gt; Logical
	 * Real > Integer =&gt; Logical
	 * Real > Real =&gt; Logical
	 * Real > Special =&gt; Logical
	 * Date > Date =&gt; Logical
	 * Date > Special =&gt; Logical
	 * Time > Time =&gt; Logical
	 * Time > Special =&gt; Logical
	 * Timestamp > Timestamp =&gt; Logical
	 * Timestamp > Special =&gt; Logical
	 * Duration > Duration =&gt; Logical
	 * Duration > Special =&gt; Logical
	 * Money > Money =&gt; Logical
	 * Money > Special =&gt; Logical 
	 * String > String =&gt; Logical
	 * String > Special =&gt; Logical         
	 * Nulltype > * =&gt; Logical
	 * Special > * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the first term is greater than the second.
	 */
   	public NdConstantLogical gt(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	// Greater-than is the negation of less-than-or-equal, so it accepts exactly the type pairs
       	// le accepts and throws where le throws. For example, String > Nulltype throws because le
       	// has no String/Nulltype branch, while lt has one. The cast relies on negate sending a
       	// Logical result back through notTable.
       	return (NdConstantLogical) negate(le(left,right));
    }

   /**
	 * Determine if the first constant term is greater than or equal to the second and return the result.
	 * <p>
	 * In general, Ge can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer >= Integer =&gt; Logical
	 * Integer >= Real =&gt; Logical
	 * Integer >= Special =&gt; Logical
	 * Real >= Integer =&gt; Logical
	 * Real >= Real =&gt; Logical
	 * Real >= Special =&gt; Logical
	 * Date >= Date =&gt; Logical
	 * Date >= Special =&gt; Logical
	 * Time >= Time =&gt; Logical
	 * Time >= Special =&gt; Logical
	 * Timestamp >= Timestamp =&gt; Logical
	 * Timestamp >= Special =&gt; Logical
	 * Duration >= Duration =&gt; Logical
	 * Duration >= Special =&gt; Logical
	 * Money >= Money =&gt; Logical
	 * Money >= Special =&gt; Logical 
	 * String >= String =&gt; Logical
	 * String >= Nulltype =&gt; Logical
	 * String >= Special =&gt; Logical         
	 * Nulltype >= * =&gt; Logical
	 * Special >= * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the first term is greater than or equal to the second.
	 */
   	public NdConstantLogical ge(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
      	 // Greater-than-or-equal is the negation of lt, so it takes lt's type table, including
      	 // String/Nulltype and the fixed results for a Nulltype or Special left operand, each
      	 // passed through negate.
      	 return (NdConstantLogical) negate(lt(left,right));
    }

   /**
	 * Determine if the first constant term is not equal to the second and return the result.
	 * <p>
	 * In general, Ne can be applied to arguments of the following types:<BR>
	 * <PRE>
	 * Integer != Integer =&gt; Logical
	 * Integer != Real =&gt; Logical
	 * Integer != Special =&gt; Logical
	 * Real != Integer =&gt; Logical
	 * Real != Real =&gt; Logical
	 * Real != Special =&gt; Logical
	 * Date != Date =&gt; Logical
	 * Date != Special =&gt; Logical
	 * Time != Time =&gt; Logical
	 * Time != Special =&gt; Logical
	 * Timestamp != Timestamp =&gt; Logical
	 * Timestamp != Special =&gt; Logical
	 * Duration != Duration =&gt; Logical
	 * Duration != Special =&gt; Logical
	 * Money != Money =&gt; Logical
	 * Money != Special =&gt; Logical 
	 * Logical != Logical =&gt; Logical
	 * Logical != Special =&gt; Logical
	 * String != String =&gt; Logical
	 * String != Nulltype =&gt; Logical
	 * String != Special =&gt; Logical         
	 * Nulltype != String =&gt; Logical
	 * Nulltype != Nulltype =&gt; Logical
	 * Nulltype != Special =&gt; Logical         
	 * Special != * =&gt; Logical
	 * </PRE>
	 * </p>
	 * @param left The first term.
	 * @param right The term to be compared to the first term.
	 * @return Logical value indicating if the first term is not equal to the second.
	 */
	public NdConstantLogical ne(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	// Not-equal is the negation of eq, so every Special and Nulltype rule of eq carries over,
       	// with the result passed through negate.
       	return (NdConstantLogical) negate(eq(left,right));
	}
	   
   /**
	 * Determine if the string is empty and return the result.
	 * @param term The term to be compared to an empty string.
	 * @return Logical value indicating if the term is an empty string.
	 */
    public NdConstantLogical isStringBlank(NdConstantTerm term) throws NdFormulaException {
        NdBaseObject.advAssertNonNull(term);

        if (term.getType() == NdConstantString.stringType) {
            // Only a string of length zero counts as blank. A string holding only spaces is not
            // blank.
            return (((NdConstantString)term).getStringValue().length() == 0) ?
	                  NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
	    } else if (term.getType() == NdConstantNull.nullType) {
		      // Null is not considered blank
    		   return NdConstantLogical.falseValue;
    	} else {
            // Any type other than String or Nulltype is rejected by name.
            throw new NdFormulaException("UnexpectedType",term.getType().getTypeName());
        }
    }

   /**
	 * Determine if the given search string is at the start of the text string and return the result.
	 * @param left The string being searched.
	 * @param right The string being searched for.
	 * @return Logical value indicating if the search string is at the start of the text string.
	 */
    public NdConstantLogical isStringStartsWith(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException  {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
        // The both-String test comes first. After that, a Nulltype on either side gives false
        // whatever the other operand is, for example Nulltype with Integer. A String paired with
        // any non-String, non-Nulltype term throws.
        if ((left.getType() == NdConstantString.stringType) && 
	        (right.getType() == NdConstantString.stringType)) {
		    // Java's startsWith returns true for an empty search string, so "" is a prefix of
		    // every text.
		    answer = (((NdConstantString)left).getStringValue().startsWith(
		    		                   ((NdConstantString)right).getStringValue())) ?
		    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
		} else if (left.getType() == NdConstantNull.nullType  || 
				   right.getType() == NdConstantNull.nullType) {
			answer = NdConstantLogical.falseValue; 
		} 
    	if (answer != null) {
    		return answer;
    	} else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getType().getTypeName(),right.getType().getTypeName()));
    	}
    }

   /**
	 * Determine if the given search string is at the end of the text string and return the result.
	 * @param left The string being searched.
	 * @param right The string being searched for.
	 * @return Logical value indicating if the search string is at the end of the text string.
	 */
    public NdConstantLogical isStringEndsWith(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
        if ((left.getType() == NdConstantString.stringType) && 
	        (right.getType() == NdConstantString.stringType)) {
		    // Java's endsWith returns true for an empty search string.
		    answer = (((NdConstantString)left).getStringValue().endsWith(
		    		                        ((NdConstantString)right).getStringValue())) ?
		                          NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
		} else if (left.getType() == NdConstantNull.nullType  || 
				   right.getType() == NdConstantNull.nullType) {
			answer = NdConstantLogical.falseValue; 
		} 
    	if (answer != null) {
    		return answer;
    	}else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getType().getTypeName(),right.getType().getTypeName()));
		}
    }
	
   /**
	 * Determine if the given search string is contained within the text string and return the result.
	 * @param left The string containing the text being searched.
	 * @param right The string being searched for.
	 * @return Logical value indicating if the search string is contained within the text string.
	 */    
     public NdConstantLogical isStringContains(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
        if ((left.getType() == NdConstantString.stringType) && 
	        (right.getType() == NdConstantString.stringType)) {
		    // indexOf returns 0 for an empty search string, so every text contains "".
		    answer = (((NdConstantString)left).getStringValue().indexOf(
		    		                   ((NdConstantString)right).getStringValue()) != -1) ?
		    		              NdConstantLogical.trueValue : NdConstantLogical.falseValue; 
		} else if (left.getType() == NdConstantNull.nullType  || 
				   right.getType() == NdConstantNull.nullType) {
			answer = NdConstantLogical.falseValue; 
		} 
    	if (answer != null) {
    		return answer;
    	} else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getType().getTypeName(),right.getType().getTypeName()));
    	}
    }

   /**
	 * Determine if the given search string is contained within the text string and return the result.
	 * @param left The string being searched for.
	 * @param right The string containing the text being searched.
	 * @return Logical value indicating if the text string contains the search string.
	 */
     public NdConstantLogical isStringContainedIn(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
    	 // The operands are swapped, so the text is the right operand here and any
    	 // incompatible-types error names the two types in swapped order.
    	 return isStringContains(right, left);
     }

   /**
	 * Determine if the string exactly matches the given regular expression or wildcard pattern and return the result.
	 * @param left The string being searched.
	 * @param right The regular expression or wildcard pattern.
	 * @return Logical value indicating if the string matches the regular expression.
	 */
     public NdConstantLogical isStringExactlyMatches(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
        // A String pair always gives false here, whatever the pattern.
        if ((left.getType() == NdConstantString.stringType) && 
	        (right.getType() == NdConstantString.stringType)) {
    	   // TODO: Currently not supporting pattern matching
		    answer = NdConstantLogical.falseValue; 
		} else if (left.getType() == NdConstantNull.nullType  || 
				   right.getType() == NdConstantNull.nullType) {
			answer = NdConstantLogical.falseValue; 
		} 
    	if (answer != null) {
    		return answer;
    	} else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getType().getTypeName(),right.getType().getTypeName()));
    	}
      }

   /**
	 * Determine if the given search pattern is contained within the text string and return the result.
	 * @param left The string being searched.
	 * @param right The string containing the search pattern.
	 * @return Logical value indicating if the text string matches the search pattern.
	 */
     public NdConstantLogical isStringContainsMatch(NdConstantTerm left, NdConstantTerm right) throws NdFormulaException {
       	NdBaseObject.advAssertNonNull(left);
       	NdBaseObject.advAssertNonNull(right);
       	
       	// No result until a compatible combination of types is found
       	NdConstantLogical answer = null;
           
        // A String pair always gives false here. A Nulltype on either side also gives false, and
        // any other pair throws.
        if ((left.getType() == NdConstantString.stringType) && 
	        (right.getType() == NdConstantString.stringType)) {
		    ((NdConstantString)left).getStringValue();
		    ((NdConstantString)right).getStringValue();
		    
		    // TODO: Currently not supporting pattern matching
		    
		    answer = NdConstantLogical.falseValue;

		} else if (left.getType() == NdConstantNull.nullType  || 
				   right.getType() == NdConstantNull.nullType) {
			answer = NdConstantLogical.falseValue; 
		} 
    	if (answer != null) {
    		return answer;
    	} else {
			throw new NdFormulaException(NdModelSemanticErrorHelper.incompatibleTypesError(null,left.getType().getTypeName(),right.getType().getTypeName()));
    	}
     }
}
