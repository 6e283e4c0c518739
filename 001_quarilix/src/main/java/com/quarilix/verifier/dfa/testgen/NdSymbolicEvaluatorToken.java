/*
 * Carries the symbolic evaluator's state along the paths of a data-flow traversal: a lattice that
 * maps variable labels to NdSymbolicEvaluatorLatticeElement values, and an operand stack of
 * NdFormula entries. Formulas are pushed and popped on the stack, and values are recorded and read
 * with assignVar and getAssignedValues. Where paths merge, join folds another token's lattice into
 * this one. At splits, loops and segments the clone methods decide whether the lattice is copied
 * or shared. Every clone and duplicate takes over this token's operand stack object, so a push or
 * pop through any of them is seen by all.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.EmptyStackException;

/**
 * This token is created to support propagation of Symbolic Evaluator results.
 *  
 */
public class NdSymbolicEvaluatorToken implements NdToken {
    /**
     * Class name used as the log channel for the error entries written by popOperand, peekOperand
     * and getAssignedValues.
     */
    public static final String NAME = NdSymbolicEvaluatorToken.class.getName();

    /**
     * Operand Stack information. The stack is shared between this token
     * and the tokens cloned from it.
     */
    private NdStack operandStack;
    /**
     * The Lattice, which allows for the representation of a
     * collection of label/element pairs.
     */
    private NdNDimLattice lattice;
    /**
     * Error recorded through setTraversingError; null means none. Constructors never set it and
     * none of the clone or duplicate methods copy it, so each derived token starts without one.
     */
    private NdVerificationException traversingError;
    
 void pushOperand(NdFormula formula) {
        operandStack.push(formula);
    }

void pushOperandAt(int pos, NdFormula formula){
    operandStack.push(pos, formula);
}
	/**
	 * Each flag decides whether the matching field gets a fresh object. With false the field stays
	 * null and the caller must assign it, as every clone and duplicate method here does right
	 * after construction.
	 */
	private NdSymbolicEvaluatorToken(boolean initializeLattice, boolean initializeOperandStack) {


        if (initializeLattice) {
            lattice =
                new NdNDimLattice(
                        NdSymbolicEvaluatorLatticeElement.makeNew());
        }

        if(initializeOperandStack)
        	operandStack = new NdStack();
	}

	/**
     * The default constructor.
     */
    public NdSymbolicEvaluatorToken() {
        this(true,true);
    }

    /**
     * @see NdToken#meet(NdToken)
     */
    public void meet(NdToken value) {
        // meet, join and loopJoin all merge the same way, so which of the three is called makes no
        // difference for this token.
        join(value);
    }

    /**
     * @see NdToken#join(NdToken)
     */
    public void join(NdToken value) {
        // The argument must be an NdSymbolicEvaluatorToken or the cast throws ClassCastException.
        // Only its lattice is merged into this one; both operand stacks are left as they are.
        NdSymbolicEvaluatorToken symbolicEvaluatorToken =
            (NdSymbolicEvaluatorToken) value;
        lattice.join(symbolicEvaluatorToken.lattice);
    }

    /**
     * @see NdToken#loopJoin(NdToken)
     */
    public void loopJoin(NdToken value) {
        join(value);
    }

    /**
     * @see NdToken#reset()
     */
    public void reset() {        
            // Only the lattice is cleared; the operand stack, which derived tokens share, keeps
            // its contents.
            lattice.clear();        
    }
    
    /**
     * @see NdToken#resetConsequentLattice()
     *  
     */
    public void resetConsequentLattice() {
        lattice.clear();
    }
    /**
     * With cloneLattice the new token gets the object returned by lattice.clone(). Without it,
     * both tokens hold the same lattice object, so each join or assignVar through either token
     * shows in both.
     */
    private NdToken cloneWithOptions(boolean cloneLattice, boolean cloneOperandStack) {
        NdSymbolicEvaluatorToken newToken = new NdSymbolicEvaluatorToken(false,cloneOperandStack);
        if (cloneLattice) {
            newToken.lattice = (NdNDimLattice) lattice.clone();
        } else {
            newToken.lattice = lattice;
        }
        
        newToken.operandStack = this.operandStack;        
        if(NdVerifierLog.isTraceEnabled("SymbolicEvaluatorStrategy")) {
            NdVerifierLog.trace("SymbolicEvaluatorStrategy", "Shared token stack: "+newToken.operandStack);
        }        
        return newToken;
    }
	/**
     * @see NdToken#cloneOnJoin()
     */
    public NdToken cloneOnJoin() {
        if(NdVerifierLog.isTraceEnabled("SymbolicEvaluatorStrategy")) {
            NdVerifierLog.trace("SymbolicEvaluatorStrategy", "Clone on join");  
        }        
        return cloneWithOptions(true,false);
    }

    /**
     * @see NdToken#cloneOnLoopJoin()
     */
    public NdToken cloneOnLoopJoin() {        
        if(NdVerifierLog.isTraceEnabled("SymbolicEvaluatorStrategy")) {
            NdVerifierLog.trace("SymbolicEvaluatorStrategy", "Clone on loop join");  
        }               
        return cloneWithOptions(true,false);
    }

    /**
     * @see NdToken#cloneOnLoopSplit()
     */
    public NdToken cloneOnLoopSplit() {
        if(NdVerifierLog.isTraceEnabled("SymbolicEvaluatorStrategy")) {
            NdVerifierLog.trace("SymbolicEvaluatorStrategy", "Clone on loop split");  
        }               
        return cloneWithOptions(true,true);
    }


    /**
     * @see NdToken#cloneOnSplit()
     */
    public NdToken cloneOnSplit() {
        if(NdVerifierLog.isTraceEnabled("SymbolicEvaluatorStrategy")) {
            NdVerifierLog.trace("SymbolicEvaluatorStrategy", "Clone on split");  
        }               
        // Unlike the other clone methods, a split keeps the same lattice object, so an assignVar
        // through either token after the split changes the lattice seen by both.
        return cloneWithOptions(false,true);
        
    }

    /**
     * @see NdToken#cloneOnSegment(String)
     */
    public NdToken cloneOnSegment(String segmentationModifier) {
        // The lattice comes from lattice.clonePath with the given modifier rather than from a full
        // clone; the stack is shared as in the other clone methods.
        NdSymbolicEvaluatorToken symbolicEvaluatorToken =
            new NdSymbolicEvaluatorToken(false,false);
        symbolicEvaluatorToken.lattice =
            (NdNDimLattice) lattice.clonePath(segmentationModifier);
        symbolicEvaluatorToken.operandStack = this.operandStack;
        return symbolicEvaluatorToken;
    }

    /**
     * Clones the token without cloning the lattice.
     *
     * @return The cloned token.
     */
    public NdSymbolicEvaluatorToken duplicateFlags() {
        // Both fields are shared with this token, so the result differs from it only by identity
        // and by starting without a traversing error.
        NdSymbolicEvaluatorToken newToken = new NdSymbolicEvaluatorToken(false,false);
        newToken.lattice = lattice;
        newToken.operandStack = this.operandStack;
        return newToken;
    }

    /**
     * Creates a token sharing the operand stack but with a new, empty lattice.
     *
     * @return The new token.
     */
    public NdSymbolicEvaluatorToken duplicateToken() {
        NdSymbolicEvaluatorToken newToken = new NdSymbolicEvaluatorToken(false,false);
        newToken.lattice =
            new NdNDimLattice(NdSymbolicEvaluatorLatticeElement.makeNew());
        newToken.operandStack = this.operandStack;
        return newToken;       
    }
    
	public boolean isValid(String componentId) {
		return false;
	}

	public NdVerificationMessage getAnomaly(String componentId, Object meta) {
		return null;
	}

	public boolean equals(Object obj) {
		return true;
	}

	public int hashCode() {
		return 0;
	}

	public  NdFormula popOperand() {
		try{
			// An empty stack surfaces as EmptyStackException from NdStack. It is logged and
			// asserted against, and null comes back if advAssert returns, so a caller that
			// continues must expect null.
			return (NdFormula) operandStack.pop();
		}catch(EmptyStackException ebse){
			NdVerifierLog.logError(NdSymbolicEvaluatorToken.NAME, "Missing operand",ebse);
			NdBaseObject.advAssert(false);
			return null;			
		}
	}

public NdFormula peekOperand() {
		try{
			// Same empty-stack handling as popOperand, but the top formula stays on the stack.
			return (NdFormula) operandStack.peek();
		}catch(EmptyStackException ebse){
			NdVerifierLog.logError(NdSymbolicEvaluatorToken.NAME, "Missing operand",ebse);
			NdBaseObject.advAssert(false);
			return null;			
		}
	}	

	public int getStackDepth() {
		return operandStack.size();		
	}

	public void assignVar(String label, NdConstantTerm cTerm) {
		// cTerm must be non-null. label must not be null either, since its length is read, and an
		// empty label is ignored without any error.
		NdBaseObject.advAssertNonNull(cTerm);
		if (label.length() > 0) {
			this.lattice.setElement(label,
					new NdSymbolicEvaluatorLatticeElement(cTerm));
		}
	}

	public void assignVar(String label, NdModelType modelType) {
		if (label.length() > 0) {
			this.lattice.setElement(label,
					new NdSymbolicEvaluatorLatticeElement(modelType));
		}
	}

	public NdSymbolicEvaluatorLatticeElement getAssignedValues(String label) {
		// A label with no element is logged as an error and answered with BOTTOM_VALUE instead of
		// null.
		NdSymbolicEvaluatorLatticeElement result = (NdSymbolicEvaluatorLatticeElement) this.lattice
				.getElement(label);
		if (result == null) {
			NdVerifierLog.logError(NdSymbolicEvaluatorToken.NAME,
					"Missing variable definition");
			result = (NdSymbolicEvaluatorLatticeElement) NdSymbolicEvaluatorLatticeElement.BOTTOM_VALUE;
		}
		return result;
	}

	 /**
     * @return a lattice description
     */
    public NdNDimLattice getLattice() {
        return lattice;
    }
	
	 /**
     * Indicates whether a traversing error has been recorded.
     *
     * @return true, if an error was recorded, false otherwise.
     */
    public boolean hasTraversingError() {
        return traversingError != null;
    }


    public NdVerificationException getTraversingError() {
        return traversingError;
    }
    public void setTraversingError(NdVerificationException exception) {
        traversingError = exception;
    }

	public boolean hasOperand() {
		return !operandStack.isEmpty();
	}	
    
    public String toString() {
        return "Symbolic Evaluator Token: lattice=[" + lattice.toString() + "] stack= [" + operandStack +"]";
    }
}
