package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
 * Search state shared by inference nodes and by built-in predicates.
 */
public interface InferenceContext {

    /** Allows a Builtin predicate to obtain a handle to the interpreter in effect. */
    QueryContext getInterpreter();
    
    /**
     * Allows a Builtin predicate to check for the caller interruption.
     * 
     * @return {@link NdStaticVerifierCallback} for the current query context
     */
    NdStaticVerifierCallback getCallback();
    
    /**
     * Stack of terms bound during unification. popDown to a saved size resets those bound since.
     */
    GoalStack getGoalStack();
    
    /**
     * Head of the next proof, or null once the search is exhausted or interrupted.
     */
    Term nextAnswer();
    
    void close();
    
    /** send a message to trace output AND log it as an error */
    void traceMessage(String msg);
    
    /** supply a trace message to effect observers of specified trace type */
    void addTrace(String traceKey, String message);
    
    /** tell if observers of given trace type are active */
    boolean isTraceOn(String traceKey);
    
    NdFormulaEvaluator getFormulaEvaluator();
	    
}
