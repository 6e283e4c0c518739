package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.util.NdLattice;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * Data-flow token for constant propagation. It holds a lattice of variable values and an operand
 * stack for evaluating expressions.
 */
public class NdConstantPropagationToken implements NdToken {

	/**
	 * Class Fields.
	 * 
	 */
	public static final String NAME = classForName("com.quarilix.verifier.dfa.NdConstantPropagationToken").getName();
	private static final String TOKEN_DESCRIPTION = "Constant Propagation Token";

	/**
	 * Instance Fields.
	 * 
	 */
	private NdStack operandStack;
	private NdLattice lattice; //type NdNDimLattice
	private NdVerificationException traversingError;

	/**
	 * Constructor.
	 * 
	 */
	private NdConstantPropagationToken(boolean createLattice, boolean createStack) {
		// The flags let clones skip allocating a lattice or stack that they will replace with a
		// copy or a shared reference.
		if (createLattice) {
			lattice = new NdNDimLattice(NdIsConstantLatticeElement.BOTTOM_VALUE);
		}//if
		if (createStack) {
			operandStack = new NdStack();
		}//if
	}//NdConstantPropagationToken
	
	/**
	 * Constructor.
	 * 
	 */
	public NdConstantPropagationToken() {
		this(true, true);
	}//NdConstantPropagationToken
	
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#meet(com.quarilix.verifier.NdToken)
	 */
	public void meet(NdToken token) {
		lattice.meet(((NdConstantPropagationToken)token).lattice);
	}//meet(NdToken)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#join(com.quarilix.verifier.NdToken)
	 */
	public void join(NdToken token) {
		lattice.join(((NdConstantPropagationToken)token).lattice);
	}//join(NdToken)
	
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#loopJoin(com.quarilix.verifier.NdToken)
	 */
	public void loopJoin(NdToken token) {
		// A loop join narrows with meet, where an ordinary join widens with join.
		lattice.meet(((NdConstantPropagationToken)token).lattice);
	}//loopJoin(NdToken)	

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#reset()
	 */
	public void reset() {
		// Only the lattice is cleared. The operand stack and any traversing error stay as they
		// are.
		lattice.clear();
	}//reset()
	
	void killScopeVariables(NdNamingScope scope) {
		for (Iterator i = scope.nameIterator(); i.hasNext();) {
			lattice.kill((String)i.next());
		}//for
	}//killScopeVariables(NdNamingScope)
	
	/**
	 * Clones this token creating possibly deep copies of the lattice and stack elements.
	 * 
	 * @param deepenLattice see above
	 * @param deepenStack see above
	 * 
	 * @return cloned token 
	 */
	private NdToken cloneWithFlags(boolean deepenLattice, boolean deepenStack) {
		// A part that is not deepened is the same object in both tokens, so a change through one
		// is seen by the other.
		NdConstantPropagationToken clone = new NdConstantPropagationToken(false, deepenStack);
		
		if (deepenLattice) {
			clone.lattice = (NdNDimLattice)lattice.clone();
		} else {
			clone.lattice = lattice;
		}//if
		
		if (deepenStack) {
			// The clone gets its own stack holding the same entries as this one.
			clone.operandStack.addAll(operandStack);
		} else {
			clone.operandStack = operandStack;
		}//if
		
		return clone;
	}//cloneWithFlags(boolean, boolean)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#cloneOnJoin()
	 */
	public NdToken cloneOnJoin() {
		// Join and loop clones get their own lattice but share the operand stack with the source.
		return cloneWithFlags(true, false);
	}//cloneOnJoin()
	
	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#cloneOnLoopJoin()
	 */
	public NdToken cloneOnLoopJoin() {
		return cloneWithFlags(true, false);
	}//cloneOnLoopJoin()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#cloneOnLoopSplit()
	 */
	public NdToken cloneOnLoopSplit() {
		return cloneWithFlags(true, false);
	}//cloneOnLoopSplit()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#cloneOnSplit()
	 */
	public NdToken cloneOnSplit() {
		// Branches of a split share one lattice but each gets its own operand stack.
		return cloneWithFlags(false, true);
	}//cloneOnSplit()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#duplicate()
	 */
	public NdToken duplicate() {
		// Deep on both sides: nothing is shared with the source.
		NdConstantPropagationToken clone = new NdConstantPropagationToken(false, true);
		clone.lattice = (NdNDimLattice)lattice.clone();
		clone.operandStack.addAll(operandStack);
		return clone;
	}//duplicate()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#cloneOnSegment(java.lang.String)
	 */
	public NdToken cloneOnSegment(String id) {
		NdConstantPropagationToken clone = new NdConstantPropagationToken(false, false);
		// The lattice is cut down through clonePath for the segment, and the stack is shared.
		clone.lattice = lattice.clonePath(id);
		clone.operandStack = operandStack;
		return clone;
	}//cloneOnSegment(String)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#isValid(java.lang.String)
	 */
	public boolean isValid(String wfType) {return false;}//isValid(String)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.NdToken#getAnomaly(java.lang.String, java.lang.Object)
	 */
	public NdVerificationMessage getAnomaly(String token1, Object token2) {
		return null;
	}//getAnomaly(String, Object)
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object){
		// Only the lattice decides equality. The stack and the traversing error are ignored.
		return object == null || !(object instanceof NdConstantPropagationToken)
			? false : lattice.equals(((NdConstantPropagationToken)object).lattice);	
	}//equals(Object)
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// A constant hash stays consistent with equals while the lattice changes, at the cost of
		// putting every token in one bucket.
		return 0;	
	}//hashCode()
	
//
// Convenience
//
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer().append(TOKEN_DESCRIPTION)
															.append(":").append(lattice.toString()).toString();
	}//toString()
	
	/**
	 * Returns a lattice element representing a constant of the corresponding NdModelType.
	 * 
	 * @param constant Must be one of NdConstantTerm.
	 * 
	 * @return lattice element
	 */
	public NdIsConstantLatticeElement makeConstant(NdConstantTerm constant, boolean temporary) {
		return new NdIsConstantLatticeElement(constant, temporary);
	}//makeConstant(NdConstantTerm, boolean)
	
	/**
	 * Returns a lattice element representing a constant of the corresponding NdModelType.
	 * 
	 * @param constant Must be one of NdConstantTerm.
	 * 
	 * @return lattice element
	 */
	public NdIsConstantLatticeElement makeConstant(NdConstantTerm constant) {
		return makeConstant(constant, false);
	}//makeConstant(NdConstantTerm)
	
	/**
	 * Returns a lattice element representing a non-constant.
	 * 
	 * @return lattice element
	 */
	public NdIsConstantLatticeElement makeUndecidable(){
		// Returns the shared top element, not a new one.
		return (NdIsConstantLatticeElement)NdIsConstantLatticeElement.TOP_VALUE;
	}//makeUndecidable()

//
// Operand arithmetic
//
	/**
	 * Pushes the specified operand on the stack.
	 * 
	 * @param operand
	 */	
	public void pushOperand(NdIsConstantLatticeElement operand) {
		operandStack.push(operand);
	}//pushOperand(NdIsConstantLatticeElement)
	
	/**
	 * Converts the specified constant to a corresponding operand and pushes it on 
	 * the stack.
	 * 
	 * @param constant must be an instance of NdConstantTerm
	 */	
	public void pushConstant(NdConstantTerm constant){
		NdBaseObject.advAssertNonNull(constant);
		operandStack.push(makeConstant(constant));
	}//pushConstant(NdConstantTerm)
	
	/**
	 * Pushes the specified identifier on the stack.
	 * 
	 * @param identifier 
	 */	
	public void pushIdentifier(String identifier){
		NdBaseObject.advAssertNonNull(identifier);
		// Identifiers share the stack with operands. They must be popped with popIdentifier,
		// because popOperand casts and only an empty stack is caught.
		operandStack.push(identifier);
	}//pushIdentifier(String)	
	
	/**
	 * Pushes an undecidable operand on the stack.
	 */	
	public void pushUndecidable() {
		operandStack.push(NdIsConstantLatticeElement.TOP_VALUE);
	}//pushUndecidable()
	
	/**
	 * Pops an operand from the stack; an undecidable one if the stack is empty.
	 */	
	public NdIsConstantLatticeElement popOperand() {
		NdIsConstantLatticeElement result;
		try{
			// An empty stack is logged and read as undecidable, so evaluation carries on with top.
			result = (NdIsConstantLatticeElement)operandStack.pop();
		}catch(EmptyStackException e){
			NdVerifierLog.logError(NAME, "Operand is expected", e);
			result = (NdIsConstantLatticeElement)NdIsConstantLatticeElement.TOP_VALUE;
		}//try~catch
		return result;
	}//popOperand()
	
	public String popIdentifier() {
		String result = null;
		try{
			result = (String)operandStack.pop();
		}catch(EmptyStackException e){
			NdVerifierLog.logError(NAME, "Identifier is expected", e);
			// This fallback has length 0, which assignVar, copyVar and moveVar skip, so the later
			// assignment does nothing.
			result = "";
		}//try~catch
		return result;
	}//popIdentifier()

	/**
	 * Returns the top operand of the stack; an undecidable one if the stack is empty.
	 */	
	public NdIsConstantLatticeElement peekOperand() {
		NdIsConstantLatticeElement result;
		try{
			result = (NdIsConstantLatticeElement)operandStack.peek();
		}catch(EmptyStackException e){
			NdVerifierLog.logError(NAME, "Operand is expected", e);
			result = (NdIsConstantLatticeElement)NdIsConstantLatticeElement.TOP_VALUE;
		}//try~catch
		return result;
	}//peekOperand()

	/**
	 * Tells whether the stack holds any operand.
	 */	
	public boolean hasOperand() {
		return !operandStack.isEmpty();
	}//hasOperand()

//
// Variable arithmetic
//
	/**
	 * Adds variable definition to the map
	 * 
	 * @param varName
	 * @param varValue
	 */
	public void assignVar(String varName, NdIsConstantLatticeElement varValue) {
		NdBaseObject.advAssertNonNull(varName); NdBaseObject.advAssertNonNull(varValue);
		// A zero-length name is ignored instead of being stored.
		if (varName.length() > 0) {
			lattice.setElement(varName, varValue);
		}//if
	}//assignVar(String, NdIsConstantLatticeElement)
	
	/**
	 * Copy one variable value to another.
	 * 
	 * @param varFrom
	 * @param varTo
	 */
	public void copyVar(String varFrom, String varTo) {
		// Only the source name is checked for length. The target is passed on unchanged.
		if (varFrom.length() > 0){
			lattice.copy(varFrom, varTo);
		}//if
	}//copyVar(String, String)

	/**
	 * Change all the definitions of a var to another.
	 * 
	 * @param varFrom
	 * @param varTo
	 */
	public void moveVar(String varFrom, String varTo) {
		if (varFrom.length() > 0){
			lattice.move(varFrom, varTo);
		}//if
	}//moveVar(String, String)
	
	/**
	 * Call to get the variables value.
	 * 
	 * @param varName
	 * 
	 * @return corresponding variable definitions
	 */
	public NdIsConstantLatticeElement getVarValue(String varName) {
		// An undefined variable is logged and read as bottom, meaning uninitialized, not as
		// undecidable.
		NdIsConstantLatticeElement result = (NdIsConstantLatticeElement)lattice.getElement(varName);
		if (result == null) {
			NdVerifierLog.logError(NAME, "Missing variable definition");
			result = (NdIsConstantLatticeElement)NdIsConstantLatticeElement.BOTTOM_VALUE;
		}//if
		return result;
	}//getVarValue(String)

//
//	Traversing Errors
//
	public boolean hasTraversingError(){
		return traversingError != null;
	}//hasTraversingError()
	
	public NdVerificationException getTraversingError(){
		return traversingError;
	}//getTraversingError()
	
	/**
	 * Passing null clears the error, so hasTraversingError returns false again.
	 */
	public void setTraversingError(NdVerificationException traversingError){
		this.traversingError = traversingError;
	}//setTraversingError(NdVerificationException)

//
//	Auxiliary
//
  /**
   * Converts a class name string into the corresponding Class object.
   * 
   * @param className fully qualified name of the class 
   * @return the Class for the specified class name; throws NoClassDefFoundError if not found
   * @see java.lang.Class#forName(String)
   */
  static Class classForName(String className){
    // Rethrown as an Error so the call can run in a static field initializer without a throws
    // clause.
    try {return Class.forName(className);}
    catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());} 
  }//classForName(String)
    
}//class NdConstantPropagationToken
