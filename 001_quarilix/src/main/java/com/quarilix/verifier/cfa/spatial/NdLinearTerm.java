package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * Represents a term in a linear form of a shape boundary or a formula. Linear
 * term is a product of numerical leading coefficient (can be equal to 1.0) and
 * a <i>variable</i>, or a plain coefficient when the variable is absent.<br>
 * <p>
 */
public class NdLinearTerm implements Cloneable {

    /**
     * a is the coefficient. x is null only for a constant term made by the single-argument
     * constructor.
     */
    public final double a; 
    public final NdNamedTerm x;

    /**
     * Creates a new instance of linear term initialized to the provided value.
     *
     * @param a the new numerical coefficient of this new term
     *
     * @param x the new variable represented by this new term
     */ 
    public NdLinearTerm (double a, NdNamedTerm x) {
	// Variable terms always carry a variable; only the constant constructor leaves x null.
	NdBaseObject.advAssert (x != null);
        this.a = a;
	this.x = x;
    }

    /**
     * Creates a new instance of linear term instanced to the provided value. The 
     * leading coefficient is set to 1.
     *
     * @param x the new variable represented by this new term
     */ 
    public NdLinearTerm (NdNamedTerm x) {
	NdBaseObject.advAssert (x != null);
	this.a = 1.0;
	this.x = x;
    }

    /**
     * Creates a new constant instance of linear term without a variable.
     *
     * @param a the leading coefficient. The variable part is set to null
     */ 
    public NdLinearTerm (double a) {

        this.a = a;
	this.x = null;
    }

    /**
     * Prints current term in the form "a * x".
     *
     * @return current term as a string in the form "a * x".
     */
    public java.lang.String toString () {
	// For example, 2.0 with a variable named y prints "2.0 * y", and the constant 3.0 prints
	// "3.0".
	return (this.a + (x == null ? "" : " * " + x.name));
    }


    /**
     * Returns this term itself, as it is immutable.<br>
     *
     * @return this object without any extra allocations.
     */
    public Object clone () {
	// Both fields are final, so sharing this instance is equivalent to copying it. The NdNamedTerm
	// itself is shared.
	return this;
    }

}
