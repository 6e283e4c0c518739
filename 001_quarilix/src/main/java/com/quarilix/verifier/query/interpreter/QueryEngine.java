package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.AtomicTerm;
import com.quarilix.verifier.clause.ClauseList2;
import com.quarilix.verifier.clause.ListTerm;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Variable;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.query.interpreter.inference.QueryLibraryLoader;
import com.quarilix.verifier.query.interpreter.inference.QueryIterator;
import com.quarilix.verifier.query.interpreter.predicate.PredicateRegistry;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A bunch of utility methods for doing queries using the whole machinery in
 * the query package.
 */
public class QueryEngine implements TraceKeys {

   /** The log category for query engine messages. */
   public static final String LOG_CATEGORY = "Query Engine";

   /** The database of query clauses. */
   private QueryLibraryLoader clauseDatabase;

   /** Flag the end of the library loading step. */
   private boolean done;

   /** The set of built-in predicate builders. */
   private PredicateRegistry predicates;

   /** The set of message keys that are selected for tracing. */
   private Set tracedNames;

   /**
    * Construct a query engine with an empty clause database and the
    * built-in predicates.
    */
   public QueryEngine() {
      // Tracing starts empty, so no trace message is shown until enableTrace is called.
      this.clauseDatabase = new QueryLibraryLoader();
      this.tracedNames = new HashSet();
      this.done = false;
      this.predicates = new PredicateRegistry();
   }

   /**
    * The flag is one-way; nothing here clears it.
    */
   void markDone() {
      this.done = true;
   }

   boolean isDone() {
      return this.done;
   }


   /**
    * Solve a query and return the first (arbitrary) answer. Note that each
    * logical query can potentially have many answers.
    */
   public Term solveFirst(QueryContext context, Term head, Term body, NdStaticVerifierCallback callback) {
      Rule theQuery = new Rule(head, body);

      // create a query iterator.
      QueryIterator iq = new QueryIterator(context, theQuery, null, callback);

      // advance by one step only; just the first answer is needed.
      Term answerSet = iq.nextAnswer();
      Term result;
      // The iterator is closed only when an answer was found. With no answer the result is the
      // shared no atom.
      if (null != answerSet) {
         // wrap the answer and release the iterator.
         result = new Structure("the", answerSet);
         iq.close();
      } else {
         result = Atom.NO;
      }

      return result;
   }


   /**
    * Log a simple error.
    */
   public void logError(String msg) {
      if (NdVerifierLog.isErrorEnabled(QueryEngine.LOG_CATEGORY)) {
         NdVerifierLog.logError(QueryEngine.LOG_CATEGORY, msg);
      }
   }

   /**
    * Log an error.
    */
   public void logError(String msg, Throwable t) {
      if (NdVerifierLog.isErrorEnabled(QueryEngine.LOG_CATEGORY)) {
         NdVerifierLog.logError(QueryEngine.LOG_CATEGORY, msg, t);
      }
   }

   public void logWarning(String msg) {
      // Warnings are emitted only when error logging is enabled for the category; no separate
      // warning level is checked.
      if (NdVerifierLog.isErrorEnabled(QueryEngine.LOG_CATEGORY)) {
         NdVerifierLog.logWarning(QueryEngine.LOG_CATEGORY, msg);
      }
   }

   public void logWarning(String msg, Throwable t) {
      if (NdVerifierLog.isErrorEnabled(QueryEngine.LOG_CATEGORY)) {
         NdVerifierLog.logWarning(QueryEngine.LOG_CATEGORY, msg, t);
      }
   }

   /**
    * Enables display of messages having the given key. The tracing
    * facility is generic in that you can choose, at run-time, which trace
    * messages you wish to enable and which you wish to disable.
    */
   public void enableTrace(String component) {
      // A null key is ignored. Category tracing is switched on the first time and never switched
      // off here.
      if (component != null) {
         this.tracedNames.add(component);
         if (!NdVerifierLog.isTraceEnabled(QueryEngine.LOG_CATEGORY)) {
            NdVerifierLog.setTraceEnabled(QueryEngine.LOG_CATEGORY, true);
         }
      }
   }

   /**
    * Returns true when messages with the given message name should be
    * displayed.
    *
    */
   public boolean isTraced(String name) {
      return (name != null) && this.tracedNames.contains(name);
   }

   /**
    * Display the given trace message.
    */
   public void trace(String name, String message) {
      // Null is never added by enableTrace, so a null name never produces output.
      if (this.tracedNames.contains(name)) {
         NdVerifierLog.trace(QueryEngine.LOG_CATEGORY, message);
      }
   }

   /**
    * Returns the clause database.
    */
   public QueryLibraryLoader getClauseDatabase() {
      return (this.clauseDatabase);
   }

   /**
    * Returns the registry of built-in predicates.
    */
   public PredicateRegistry getPredicates() {
      return (this.predicates);
   }

   /**
    * Closes the given inference iterator.
    */
   public void closeIterator(InferenceContext iterator) {
      iterator.close();
   }

   /**
    * Tests a rule and returns the set of all matching answers.
    */
   public Set solveAll(QueryContext context, Rule theQuery, NdStaticVerifierCallback callback) {
      Term rawQuery = theQuery.getHead();

      Set result = new HashSet();
      // Only a Structure head is iterated. Any other head falls back to the first answer wrapped
      // in a single TermFact.
      if (rawQuery instanceof Structure) {

         InferenceContext call = new QueryIterator(context, theQuery, null, callback);

         int c = 0;

         while (true) {
            ++c;
            // make a new subgoal with an answer from the clause
            Term reply = call.nextAnswer();

            if (reply == null) {
               break;
            }

            // Argument i of the reply pairs with argument i of the query's first argument, which
            // must be a Variable.
            Term theArgs = theQuery.getArg(0);
            int stop = reply.arity();
            for (int i = 0; i < stop; ++i) {
               Term value = ((Structure) reply).getArg(i);

               // only values whose query variable is bound are collected
               Variable checker = (Variable) theArgs.getArg(i);
               Object binding = theQuery.getBinding(checker);
               if (binding != null) {
                  // Values that are not facts, lists or atomic terms are dropped. Being a Set, the
                  // result collapses equal facts.
                  if (value instanceof NdFact) {
                     result.add((NdFact) value);
                  } else if (value instanceof ListTerm) {
                     ClauseList2 flat = ((ListTerm) value).flatten();
                     result.add(new TermFact(callback.getContainer(), flat));
                  } else if (value instanceof AtomicTerm) {
                     result.add(new TermFact(callback.getContainer(), value));
                  }
               }
            }

            // stop once the query reports that it is done
            if (theQuery.isDone()) {
               return result;
            }
         }

         if (this.isTraced("inference")) {
            context.logMessage("inference", "no");
         }
      } else {
         Term answer = solveFirst(context, theQuery.getHead(), theQuery.getBody(), callback);
         result.add(new TermFact(callback.getContainer(), answer));
      }

      return result;
   }

   /**
    * A frequently used helper method. Solves the query and returns its
    * first answer.
    */
   public Term solveQuery(QueryContext context, Term head, Term body, NdStaticVerifierCallback callback) {
      return solveFirst(context, head, body, callback);
   }

   /**
    * A frequently used helper method.
    */
   public Term solveGoal(QueryContext context, Term verb, NdStaticVerifierCallback callback) {
      // The verb serves as both head and body of the query.
      return solveQuery(context, verb, verb, callback);
   }


   /*
   * Find the first rule with a head that matches the given
   * goal and return it, or null if there is none.
   */
   public Term firstMatch(Term goal) {
      // Candidates are looked up by the goal's description. "First" means first in the database's
      // iteration order, and no further unification is done here.
      Iterator i = this.clauseDatabase.iterateQueries(goal.describe());

      Term result;
      if (i.hasNext()) {
         result = (Term) i.next();
      } else {
         result = null;
      }

      return result;
   }
}
