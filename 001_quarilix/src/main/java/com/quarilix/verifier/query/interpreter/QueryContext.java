/*
 * Declares the services a query evaluation needs from its host: the verification context, clause
 * storage, result records for plain and negated predicate formulas, scopes, factories and logging,
 * plus the keyword strings used in queries. Only signatures are given here, and the behaviour
 * lives in implementations. QueryStrategy.setContext uses these methods in a fixed order. It
 * installs a ClauseTranslator with setClauseSet, has the translator turn the goal into clauses,
 * then calls hasClause and addClause for each of them. Both QueryStrategy and QueryVerifier pass
 * the context into each new InferenceContextImpl they create.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.VariableCollector;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.TermCopier;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.inference.QueryLibraryLoader;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.predicate.PredicateRegistry;

import java.io.Reader;
import java.util.Map;

/*
 * Constants and methods of the context in which queries are evaluated,
 * giving access to clauses, results, scopes and logging.
 */
public interface QueryContext {
    /**
     * Interface fields are implicitly public, static and final, so these four without public have
     * the same access as the three below.
     */
    static final String KEYWORD_NOT = "not"; 
    static final String KEYWORD_OR = "or";
    static final String KEYWORD_ONCE = "once";
    static final String KEYWORD_FIND_FIRST = "find_first";
    public static final String OPERATOR_EQUALS = "="; 
    public static final String KEYWORD_THE = "the";
    public static final String KEYWORD_EVAL = "eval";

    public NdVerificationContext getVerificationContext();
    public QueryEngine getSymbolTable();

    /** Loads a resource. */
    public Reader openResource(String name);

    /** Resets clauses for current goal. */
    public void setClauses(ClauseList clauses);

    /** Sets the clause translator. */
    public void setClauseSet(ClauseTranslator queries);

    public Term makeLiteral(Atom name);
    public PredicateRegistry getPredicateFactory();

    public QueryLibraryLoader getInferenceStrategy();

    public String getInstanceName();
    public String getQueryName();

    /** Creates a term from the given structure. */
    public Term createTerm(Structure clause);
    public Term createNegation(Structure clause);

    /**
     * Results for plain and negated formulas go through separate method pairs, keyed by
     * NdPredicateFormula here and by NdLogicalNotFormula in recordNegation and getNegatedResult.
     */
    public void recordResult(NdPredicateFormula formula, BuiltinClause result);
    public void addClause(Rule clause);
    public void recordNegation(NdLogicalNotFormula formula, BuiltinClause result);
    /** Gets the results of an evaluated predicate, if it exists. */
    public BuiltinClause getResult(NdPredicateFormula formula);
    public BuiltinClause getNegatedResult(NdLogicalNotFormula formula);

    public boolean isEvaluated(NdPredicateFormula atom);
    public boolean isResolved(NdPredicateFormula atom);

    public String resolveName(String name);
    public Rule simplifyClause(Rule clause);
    /**
     * QueryStrategy.setContext checks this before addClause, so a clause already held is not added
     * a second time by that strategy.
     */
    public boolean hasClause(Rule clause);
    
    public NdSpatialEngine getSpatialEngine();
    public NdStaticVerifierCallback getCallback();
    
    /** Converts a term to a clause. */
    public Rule toClause(Term aCut);

    public BuiltinClause lookupResult(String predName, int arity);

    public Structure getRootScope();
    public Structure getScope();
    /**
     * The map is a raw Map, so this signature fixes neither the key type nor the value type.
     */
    public Rule bindClause(Term rule, Map map);

    public void logMessage(String message, String level);

    /**
     * Takes a category name, so callers can test it before building a trace message, as
     * QueryStrategy does with NdVerifierLog and its component name.
     */
    public boolean isTraceEnabled(String category);
    public void logTrace(String message);
    public void logDebug(String message);
    public void logError(String message, Throwable cause);
    public void logWarning(String message, Throwable cause);
    
    public VariableCollector getClauseFactory();
    public TermCopier getFormulaFactory();
    public NdFormulaEvaluator getFormulaEvaluator();

    /**
     * The session of the query, which gives built-in predicates the rule runner.
     */
    public QuerySession getSession();
}
