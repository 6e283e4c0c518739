/*
 * Evaluates query formulas against verifier facts and runs query clauses through a logic engine.
 * evaluatePattern checks a pattern formula's alternatives against one fact, calling
 * evaluateFormula for plain formulas and itself for nested patterns, and records matched facts in
 * a FactSetToken. evaluateFormula binds the fact to a builtin clause's first argument and lets
 * that builtin produce the result. runQuery turns every fact into an isa clause, loads those
 * clauses into the engine's clause database, and solves each query clause the host knows. It then
 * removes both the fact clauses and the query clauses again.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.ConstantTermClause;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.ListTerm;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.TermRenderer;
import com.quarilix.verifier.clause.Variable;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdIncompatibleTypesException;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.commonl.NdQueryError;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.query.interpreter.inference.QueueOverflowException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryInterpreter {
    static final String INTERPRETER_NAME = "Query Interpreter";

    public static String getInterpreterName() {
        return INTERPRETER_NAME;
    }

    /**
     * Taken from the host's symbol table; used for tracing, the clause database and solving.
     */
    private QueryEngine engine;
    private QueryContext host;

    public QueryInterpreter(QueryContext host) {
        this.host = host;
        this.engine = host.getSymbolTable();
    }

    /**
     * Negated formulas are resolved through getNegatedResult and everything else through
     * getResult; isPositive does not change which lookup runs. A missing or non-builtin result
     * gives FAILED.
     */
    public MatchResult evaluateFormula(InferenceContext context, NdFormula formula, NdFact cfaState, boolean isPositive)
     throws NdFormulaException {
        MatchResult matchResult;
        BuiltinClause builtin;

        if ((formula instanceof NdLogicalNotFormula))
        {
            NdPredicateFormula predFormula = (NdPredicateFormula) ((NdLogicalNotFormula) formula).getChildren()[0];
            builtin = context.getInterpreter().getNegatedResult((NdLogicalNotFormula) formula);
        } else
        if (! isPositive) {
            NdPredicateFormula predFormula = (NdPredicateFormula) formula;
            builtin = context.getInterpreter().getResult(predFormula);
        } else {
            NdPredicateFormula predFormula = (NdPredicateFormula) formula;
            builtin = context.getInterpreter().getResult(predFormula);
        }


        if (builtin == null)
        {
            matchResult = MatchResult.FAILED;
        } else
        if (builtin.isBuiltin()) {
            // The builtin's first argument must be a Variable. The fact is bound to it before
            // getCost runs, so the builtin sees the fact, and popDown(0) follows only after the
            // result is read.
            Variable var = (Variable) builtin.getArg(0);
            GoalStack goalStack = context.getGoalStack();
            if (cfaState instanceof NdStateVertex)
            {
                var.matchesShallow(new FactTerm((NdStateVertex) cfaState), goalStack);
                matchResult = builtin.getCost(context);
                goalStack.popDown(0);
            } else
            if (cfaState instanceof NdBranchAnnotation)
            {
                var.matchesShallow(new AnnotatedTerm((NdBranchAnnotation) cfaState), goalStack);
                matchResult = builtin.getCost(context);
                goalStack.popDown(0);
            } else
            {
                // Facts that are neither state vertices nor branch annotations cannot be wrapped
                // as terms, so they fail.
                matchResult = MatchResult.FAILED;
            }
        } else
        {
            matchResult = MatchResult.FAILED;
        }

        return matchResult;
    }

    /**
     * Returns true when the fact satisfies one alternative of the pattern, and in that case adds
     * the fact to the token, which must be a FactSetToken. A pattern with no names applies to
     * every predicate. Otherwise predicateName must be one of the names, and a null predicateName
     * never matches.
     */
    public boolean evaluatePattern(InferenceContext context, NdStructPatternNaryFormula patternFormula,
                                   String predicateName, NdFact fact, NdToken token) {
        NdFormula[] alternates = patternFormula.getChildren();

        boolean isMatch = false;

        // Now we check to see if the predicate is contained within this formula.
        boolean predicateIsIncluded = false;
        String names[]=patternFormula.getNames();
        if(names==null || names.length==0)
        {
            predicateIsIncluded = true;
        }
        else {
            if (predicateName != null) {
                for (int idx = 0; idx < names.length; idx++) {
                    if (predicateName.equals(names[idx])) {
                        predicateIsIncluded = true;
                        break;
                    }
                }
            }
        }


        if (predicateIsIncluded) {
            // Alternatives are read from index 1, so child 0 is never evaluated here and a pattern
            // with a single child never matches.
            for (int idx = 1; idx < alternates.length; idx++) {
                try {
                    MatchResult result;
                    if (alternates[idx] instanceof NdStructPatternNaryFormula) {
                        // A nested pattern counts as MATCHED when it matches and as NOT_APPLICABLE
                        // otherwise, which lets the loop try the next alternative; the nested call
                        // also adds the fact to the token on its own match.
                        result = evaluatePattern(context, (NdStructPatternNaryFormula) alternates[idx], predicateName, fact, token) ?
                         MatchResult.MATCHED : MatchResult.NOT_APPLICABLE;
                    }
                    else {
                        result = evaluateFormula(context, alternates[idx], fact, patternFormula.isPositive());
                    }
                    if (result == MatchResult.MATCHED) {
                        isMatch = true;
                        break;
                    }
                }
                catch (NdIncompatibleTypesException itex) {
                    // A type clash reports one semantic error naming both operand types and stops
                    // checking further alternatives, leaving the result unmatched.
                    host.getCallback().fireAnomaly(
                     new NdQueryError(
                      NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY,
                      NdStrings.get("TypesNotCompatible"),
                      new NdVerificationMessageArg[]
                       {
                           new NdVerificationMessageArgImpl(itex.getLeft().getType().getTypeName(), itex.getLeft().getExternalAstNode()),
                           new NdVerificationMessageArgImpl(itex.getRight().getType().getTypeName(), itex.getRight().getExternalAstNode())
                       }));
                    break;
                }
                catch (NdFormulaException fex) {
                    // Keep looping; we didn't match a formula.
                }
            }

            if (isMatch) {
                // Let's add this to the list of our successes.
                FactSetToken tokImpl = (FactSetToken) token;
                tokImpl.addFact(fact);
            }

            return isMatch;
        }

        return isMatch;
    }

    public NdVerificationContext getContext() {
        return host.getVerificationContext();
    }

    /**
     * Builds one clause isa(term, bitmask) per fact, with the fact's type tag slot as an integer
     * constant. Branch annotations become AnnotatedTerm, and every other fact is cast to
     * NdStateVertex, so any other fact type throws ClassCastException. Each clause gets its own
     * new empty variable map.
     */
    private List makeFactClauses(NdFact[] facts) {
        List factList = new ArrayList();
        for (int i = 0; i < facts.length; i++) {
            // Generate a Prolog clause...
            long bitmask = facts[i].getTypeTagSlot();
            Atom entry;
            if (facts[i] instanceof NdBranchAnnotation)
            {
                entry = new AnnotatedTerm((NdBranchAnnotation) facts[i]);
            } else
            {
                entry = new FactTerm((NdStateVertex) facts[i]);
            }

            Structure toMake = new Structure("isa", new Term[]
            {
                entry,
                new ConstantTermClause(new NdConstantInteger(bitmask))
            });
            Rule factClause = host.toClause(toMake);

            // Set up the variable map for these clauses.
            Map varMap = new HashMap();
            factClause.setVarMap(varMap);
            factList.add(factClause);
        }

        return factList;
    }

    /**
     * Returns the distinct facts produced by solving the query clauses over allFacts. At the end
     * the fact clauses and the query clauses are removed by their describe() text, so the database
     * does not carry them into the next query; that removal runs only when solving returns
     * normally.
     */
    public NdFact[] runQuery(ClauseList clauses, NdFact[] allFacts, NdStaticVerifierCallback callback) {
        // Enable tracing for whatever the trace clause names.
        Structure tracedStructure = new Structure("trace", new StringTerm(""));
        // Looks up a trace clause in the engine. Its argument is either one name or a list whose
        // flattened elements must all be StringTerms, and each name turns tracing on for that
        // category.
        Rule traceClause = (Rule) engine.firstMatch(tracedStructure);
        if (traceClause != null) {
            String formName;
            Term traceArg = traceClause.getHead().getArg(0);
            if (traceArg instanceof StringTerm) {
                formName = ((StringTerm) traceArg).getText();
                engine.enableTrace(formName);
            }
            else if (traceArg instanceof ListTerm) {
                Term[] types = ((ListTerm) traceArg).flatten().getElements();
                for (int i = 0; i < types.length; i++) {
                    engine.enableTrace(((StringTerm) types[i]).getText());
                }
            }
        }

        List factList = makeFactClauses(allFacts);

        // The loop sits inside the try, so a QueueOverflowException stops loading at that fact:
        // later facts are not added, one anomaly is fired, and solving still goes ahead with the
        // clauses already loaded.
        try {
            // Feed the facts into the engine so that the engine knows them,
            for (int i = 0, n = factList.size(); i < n; i++) {
                Rule clause = (Rule) factList.get(i);
                if (engine.isTraced("inference")) {
                    engine.trace("inference", "fact clause: " + clause);
                }

                engine.getClauseDatabase().replaceQuery(host, clause, null);
            }
        }
        catch (QueueOverflowException qoex) {
            callback.fireAnomaly(
             new NdVerificationMessageImpl(
              QueryInterpreter.INTERPRETER_NAME,
              FactSetToken.SEMANTIC_QUERY_ERROR_ANOMALY,
              NdStrings.get(FactSetToken.SEMANTIC_QUERY_ERROR_ANOMALY.getMessageId()),
              new NdVerificationMessageArg[]
               {
                   new NdVerificationMessageArgImpl(NdStrings.get("QueryOverflow"))
               }));
        }

        if (engine.isTraced("inference")) {
            TermRenderer clauseRenderer = new TermRenderer();
            engine.trace("inference", "Query clauses: ");
            for (int i = 0, n = clauses.arity(); i < n; i++) {
                engine.trace("inference", "\t" + clauseRenderer.renderTerm(clauses.getArg(i)) + "\n");
            }
        }

        // A set merges answers across clauses, so a fact found by two query clauses appears once
        // in the result; clauses the host does not have are skipped.
        Set set = new HashSet();
        int numClauses = clauses.getKind();
        for (int i = 0; i < numClauses; i++) {
            Rule clause = (Rule) clauses.getArg(i);
            if (host.hasClause(clause)) {
                set.addAll(engine.solveAll(host, clause, callback));
            }
        }
        NdFact[] answerSet = (NdFact[]) set.toArray(new NdFact[set.size()]);

        // Now remove the clauses.
        for (int i = 0, n = factList.size(); i < n; i++) {
            Rule clause = (Rule) factList.get(i);
            engine.getClauseDatabase().removeQuery(clause.describe());
        }
        // Query clauses are removed whether or not the host had them and they were solved.
        numClauses = clauses.getKind();
        for (int i = 0; i < numClauses; i++) {
            Rule clause = (Rule) clauses.getArg(i);
            engine.getClauseDatabase().removeQuery(clause.describe());
        }

        return answerSet;
    }

}
