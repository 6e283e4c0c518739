/*
 * Implements QueryContext on top of one QueryEngine, whose predicate registry and clause database
 * it shares, so clauses added here are the ones that engine queries. A single counter feeds both
 * generated-name methods, an alias map serves resolveName, and one map links formulas to their
 * builtin clauses. finish marks the engine done and only then loads the clauses from
 * BuiltinClauses. createTerm, createNegation and makeLiteral rewrite parsed terms against the
 * registry, while logging and tracing are forwarded to the engine.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngineImpl;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.clause.Conjunction;
import com.quarilix.verifier.clause.Nil;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.TermCopier;
import com.quarilix.verifier.clause.VariableCollector;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.QueryLibraryLoader;
import com.quarilix.verifier.query.interpreter.inference.QueueOverflowException;
import com.quarilix.verifier.query.interpreter.predicate.PredicateRegistry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Query interpreter context. It holds the clause database, the built-in
 * predicates and the helpers used while translating clauses and evaluating
 * queries.
 */
public class QueryInterpreter2 implements QueryContext {

   /**
    * Shared by getInstanceName and getQueryName, so the names they return never repeat within one
    * interpreter: _v0, then _p1, then _v2.
    */
   private int counter;

   private NdSpatialEngine spatialEngine;
   private NdVerificationContext context;
   private QueryEngine queryEngine;

   private PredicateRegistry predicateRegistry;
   private QueryLibraryLoader clauseDatabase;
   /**
    * Filled only by loadBuiltins; resolveName returns null for any other verb.
    */
   private Map aliases = new HashMap();

   /** A map from formula instance to built-in clause. */
   private Map formulaRules;

   /**
    * Used by simplifyClause to collect the variables of a goal.
    */
   private VariableCollector argumentExtractor;
   private TermCopier resolver;
   private NdStaticVerifierCallback callback;
   private NdFormulaEvaluator constantEvaluator;

   /**
    * hasClause compares against this name with ==, so it relies on the atom holding this same
    * interned string.
    */
   static final String ANSWER_NAME = "answer";

   // resolved lazily; used as the anchor for loading library resources
   static Class queryLibraryPackageClass;

   /**
    * The engine is created here; the registry and database fields hold the engine's own objects,
    * taken once. Null arguments fail the assertions.
    */
   public QueryInterpreter2(final NdVerificationContext con, final NdStaticVerifierCallback callback) {
      NdAssert.assertNotNull(con);
      NdAssert.assertNotNull(callback);

      this.context = con;
      this.spatialEngine = new NdSpatialEngineImpl(con);
      this.constantEvaluator = con.getConstantFormulaEvaluator();
      this.queryEngine = new QueryEngine();

      this.predicateRegistry = this.queryEngine.getPredicates();
      this.clauseDatabase = this.queryEngine.getClauseDatabase();

      this.argumentExtractor = new VariableCollector();
      this.resolver = new TermCopier(this);
      this.formulaRules = new HashMap();
      this.callback = callback;
      this.counter = 0;
   }

   /**
    * Determine whether the query engine has been marked done.
    */
   public boolean isDone() {
      return this.queryEngine.isDone();
   }

   /**
    * Mark the query engine as done and load the built-in clauses.
    */
   public void finish() {
      // set the done flag
      this.queryEngine.markDone();

      // load the built-in clauses
      this.loadBuiltins();
   }

   /**
    * Open a reader on the named query library resource.
    */
   public Reader openResource(String path) {
      // Extra external resource directories for the product are passed to the lookup along with
      // the path.
      String[] productExternalResourceDirs =
         NdProductInfo.getProductExternalResourceDirs("NdInnovator");

      // The anchor class is resolved on first use and cached in the static field; if it cannot be
      // found, classForName throws NoClassDefFoundError.
      InputStream input = NdIOUtil.getResourceAsStream((queryLibraryPackageClass == null) ?
         queryLibraryPackageClass = classForName("com.quarilix.verifier.query.interpreter.predicate.NdQueryLibraryPackage") :
         queryLibraryPackageClass,
         path, productExternalResourceDirs, true);

      // Without a charset argument, InputStreamReader decodes with the platform default.
      return new InputStreamReader(input);
   }

   public void setClauses(ClauseList clauses) {
      try {
         int count = clauses.arity();
         for (int i = 0; i < count; i++) {
            // Each clause goes through replaceQuery; a QueueOverflowException fails the assertion
            // below and ends the loop at that clause.
            this.clauseDatabase.replaceQuery(this, (Rule) clauses.getArg(i), null);
         }
      }
      catch (QueueOverflowException ex) {
         NdAssert.fail("Unexpected exception " + ex);
      }
   }

   private void putAlias(String name, String alias) {
      this.aliases.put(name, alias);
   }

   /**
    * Post-increment: the first call on a new interpreter returns "_v0".
    */
   public String getInstanceName() {
      return "_v" + this.counter++;
   }

   public String getQueryName() {
      return "_p" + this.counter++;
   }

   /**
    * Loads the or, not and once clauses, in that order, into the clause database; an overflow
    * aborts whatever is still left to load.
    */
   private void loadBuiltins() {
      // These are identity aliases: resolveName("type") returns "type".
      this.putAlias("type", "type");
      this.putAlias("name", "name");

      try {
         Rule[] clauses = BuiltinClauses.orClauses(this);
         for (int i = 0; i < clauses.length; i++) {
            this.clauseDatabase.replaceQuery(this, clauses[i], null);
         }
         clauses = BuiltinClauses.notClauses(this);
         for (int i = 0; i < clauses.length; i++) {
            this.clauseDatabase.replaceQuery(this, clauses[i], null);
         }
         clauses = BuiltinClauses.theClauses(this);
         for (int i = 0; i < clauses.length; i++) {
            this.clauseDatabase.replaceQuery(this, clauses[i], null);
         }
      }
      catch (QueueOverflowException ex) {
         NdAssert.fail("Unexpected exception " + ex);
      }
   }

   public void setClauseSet(ClauseTranslator cfass) {
   }

   /**
    * Takes the same replaceQuery path as setClauses, for a single rule.
    */
   public void addClause(Rule clause) {
      try {
         this.clauseDatabase.replaceQuery(this, clause, null);
      }
      catch (QueueOverflowException ex) {
         NdAssert.fail("Unexpected exception " + ex);
      }
   }

   public NdVerificationContext getVerificationContext() {
      return this.context;
   }

   public QueryEngine getSymbolTable() {
      return this.queryEngine;
   }

   /**
    * Map the atom to its canonical instance: the shared nil, no or yes atom,
    * or the component registered for it; otherwise the atom itself.
    *
    * @param atom the atom to be analysed.
    * @return the canonical form of the atom, which may differ from the input atom.
    */
   public Term makeLiteral(Atom atom) {
      // Matches by name, so any atom spelled like nil, no or yes is replaced by the shared
      // instance.
      Term result;
      if (atom.getName().equals(Nil.NIL.getName())) {
         result = Nil.NIL;
      } else if (atom.getName().equals(Atom.NO.getName())) {
         result = Atom.NO;
      } else if (atom.getName().equals(Atom.YES.getName())) {
         result = Atom.YES;
      } else {
         // Otherwise the registry may supply a component; an unregistered atom is returned
         // unchanged.
         Atom find = this.predicateRegistry.findComponentFor(atom);
         if (null != find) {
            result = find;
         } else {
            result = atom;
         }
      }

      return result;
   }

   /**
    * recordResult and recordNegation write to one map keyed by formula, which getResult and
    * getNegatedResult read through a BuiltinClause cast.
    */
   public void recordResult(NdPredicateFormula formula, BuiltinClause clause) {
      this.formulaRules.put(formula, clause);
   }

   public void recordNegation(NdLogicalNotFormula formula, BuiltinClause clause) {
      this.formulaRules.put(formula, clause);
   }

   public BuiltinClause getResult(NdPredicateFormula formula) {
      return (BuiltinClause) this.formulaRules.get(formula);
   }

   public BuiltinClause getNegatedResult(NdLogicalNotFormula formula) {
      return (BuiltinClause) this.formulaRules.get(formula);
   }

   public PredicateRegistry getPredicateFactory() {
      return this.predicateRegistry;
   }

   public QueryLibraryLoader getInferenceStrategy() {
      return this.clauseDatabase;
   }

   /*
   * Reduce the compound to a normalized structure: ":-"/2 becomes a rule,
   * ","/2 becomes a conjunction, and a compound naming a built-in clause is
   * rebuilt through that built-in.
   */
   public Term createTerm(Structure compound) {
      Term result;

      // The ":-" and "," cases are checked first, and only when getKind() is 2, so these
      // structures never reach the registry: ","(a, b) becomes Conjunction(a, b).
      if (compound.getName().equals(":-") && compound.getKind() == 2) {
         result = new Rule(compound.getArg(0), compound.getArg(1));
      }
      else if (compound.getName().equals(",") && compound.getKind() == 2) {
         result = new Conjunction(compound.getArg(0), compound.getArg(1));
      } else {
         BuiltinClause builder = this.getPredicateFactory().findComponentFor(compound);
         if (null == builder) {
            // No builder is registered, so the compound is returned as it is.
            result = compound;
         } else {
            // Arguments are copied into an array so the builder constructs its own structure
            // through withArgs.
            Term[] args = new Term[compound.arity()];
            for (int i = 0; i < args.length; ++i) {
               args[i] = compound.getArg(i);
            }

            result = builder.withArgs(args);
         }
      }

      return result;
   }

   /**
    * Determine whether the compound aliases to a predicate. If so,
    * rebuild the compound through that predicate.
    *
    * @param compound the possible predicate alias.
    * @return the rewritten compound, or null if there is no alias.
    */
   public Structure createNegation(Structure compound) {
      // Uses findAliasFor, not findComponentFor; callers must handle a null result when no alias
      // exists.
      Term[] args = new Term[compound.arity()];
      for (int i = 0; i < args.length; ++i) {
         args[i] = compound.getArg(i);
      }

      Structure result;
      BuiltinClause builder = this.getPredicateFactory().findAliasFor(compound);
      if (null == builder) {
         result = null;
      } else {
         result = builder.withArgs(args);
      }

      return result;
   }

   public boolean isEvaluated(NdPredicateFormula compound) {
      boolean result;

      // Looks up the name at children count plus 2: a formula with one child is looked up at arity
      // 3.
      int arity = compound.getChildren().length + 2;
      PredicateRegistry pred = this.getPredicateFactory();
      BuiltinClause component = pred.lookupComponent(compound.getPredicateName(), arity);
      if (null == component) {
         result = false;
      } else {
         // Answers isBuiltinOpaque, while isResolved answers isOpaque for the same lookup; both
         // are false for an unregistered predicate.
         result = component.isBuiltinOpaque();
      }

      return result;
   }

   public boolean isResolved(NdPredicateFormula compound) {
      boolean result;

      int arity = compound.getChildren().length + 2;
      PredicateRegistry pred = this.getPredicateFactory();
      BuiltinClause component = pred.lookupComponent(compound.getPredicateName(), arity);
      if (null == component) {
         result = false;
      } else {
         result = component.isOpaque();
      }

      return result;
   }

   public Rule simplifyClause(Rule theGoal) {
      // Builds answer(V1, …, Vn) :- head over the goal's variables, copies the goal's variable
      // map, and lets the rule update itself against this context.
      Term[] vars = this.argumentExtractor.variablesOf(theGoal);
      Structure ans = new Structure(QueryInterpreter2.ANSWER_NAME, vars);
      Rule result = new Rule(ans, theGoal.getHead());
      result.setVarMap(theGoal.getVarMap());
      result.updateEmpty(this);
      return result;
   }

   public boolean hasClause(Rule theGoal) {
      // Casts the head to Atom and compares names by identity, so it is true only for the same
      // String instance as ANSWER_NAME.
      return ((Atom) theGoal.getHead()).getName() == QueryInterpreter2.ANSWER_NAME;
   }

   public String resolveName(String verb) {
      return (String) this.aliases.get(verb);
   }

   public NdSpatialEngine getSpatialEngine() {
      return this.spatialEngine;
   }

   public NdStaticVerifierCallback getCallback() {
      return this.callback;
   }

   /**
    * A term that is not a Rule becomes a fact whose body is the root scope.
    */
   public Rule toClause(Term term) {
      Rule result;
      if (term instanceof Rule) {
         result = (Rule) term;
      } else {
         result = new Rule(term, this.getRootScope());
      }

      return result;
   }

   public BuiltinClause lookupResult(String name, int arity) {
      PredicateRegistry reg = this.getPredicateFactory();
      return reg.findComponent(name, arity);
   }

   public Structure getRootScope() {
      // The root scope is the registry's true/0 component and getScope's is fail/0; both are
      // looked up on every call.
      return this.getPredicateFactory().findComponent("true", 0);
   }

   public Structure getScope() {
      return this.getPredicateFactory().findComponent("fail", 0);
   }

   public Rule bindClause(Term from, Map bindings) {
      // When the input is already a Rule, toClause returns that same object, so its variable map
      // is replaced in place.
      Rule result = this.toClause(from);
      result.setVarMap(bindings);
      return result;
   }

   /**
    * Log a simple error.
    */
   public void logError(final String msg, final Throwable t) {
      // The engine logs only when error output is enabled for its log category.
      this.getSymbolTable().logError(msg, t);
   }

   /**
    * Log a simple error.
    */
   public void logTrace(final String msg) {
      this.getSymbolTable().logError(msg);
   }

   /**
    * Log a warning message.
    */
   public void logWarning(final String msg, final Throwable t) {
      this.getSymbolTable().logWarning(msg, t);
   }

   /**
    * Log a warning message.
    */
   public void logDebug(final String msg) {
      this.getSymbolTable().logWarning(msg);
   }

   /**
    * Determine whether a message name is used for tracing.
    */
   public boolean isTraceEnabled(final String name) {
      // True only for names added through the engine's enableTrace.
      return this.getSymbolTable().isTraced(name);
   }

   /**
    * Trace an execution step.
    */
   public void logMessage(final String name, final String msg) {
      this.getSymbolTable().trace(name, msg);
   }

   public VariableCollector getClauseFactory() {
      return this.argumentExtractor;
   }

   public TermCopier getFormulaFactory() {
      return this.resolver;
   }

   public NdFormulaEvaluator getFormulaEvaluator() {
      return this.constantEvaluator;
   }

   /**
    * A static verification runs no rules, so its session's runner reruns nothing: rerun logs
    * the path and answers false, and the rerun predicate fails.
    */
   public QuerySession getSession() {
      return new QuerySession() {
         public QueryRuleRunner getRuleRunner() {
            return new QueryRuleRunner() {
               public boolean rerun(QueryContext context, String ruleSetPath, boolean reset) {
                  context.logDebug("No rule engine runs in a static verification; rule set not rerun: " + ruleSetPath);
                  return false;
               }
            };
         }
      };
   }

   /**
    * Wraps the checked exception in an Error so the lookup can sit inside the conditional
    * expression in openResource.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
