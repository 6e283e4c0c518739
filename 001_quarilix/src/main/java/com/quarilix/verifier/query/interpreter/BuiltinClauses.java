/*
 * Builds the clause arrays for the or, not and once-style builtins, and the _isEnabled fact, as
 * Rule objects for a QueryContext. Each builder starts its own HashMap, fills it through
 * newVariable, and assembles head and body structures. Where a builtin should take over a body,
 * the body goes through context.createTerm. Head, body and map are then handed to
 * context.bindClause, which attaches the map to the rule. Because each clause gets its own map,
 * the variables of different clauses stay apart.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.IntegerTerm;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that provides clause definitions for certain builtins,
 * such as <code>or/2</code>, <code>not/1</code> and <code>once/1</code>,
 * expressed in terms of more primitive builtins.
 */
public class BuiltinClauses {

   /**
    * newVariable tests for this name with ==, which works because string literals are interned and
    * the incoming name is interned before the test.
    */
   private static final String ANONYMOUS_VAR = "_";


   /**
    * Returns the variable registered under the name, creating it if needed,
    * and records how often it has been requested. The anonymous name always
    * yields a new variable.
    */
   private static Variable newVariable(Map mapping, String name) {
      // Stays 0 for anonymous variables, so their recorded use count is always 0.
      long count = 0;
      // Interning makes the == test below compare content: a "_" built at run time becomes the
      // same object as the constant.
      name = name.intern();
      Variable result = null;
      if (name == BuiltinClauses.ANONYMOUS_VAR) {
         result = new Variable();
         // The anonymous variable is stored under its own printed name, not "_", and the "_"
         // branch never reads the map, so each "_" request gets a new variable.
         name = result.toString();
      } else {
         result = (Variable) mapping.get(name);
         if (result == null) {
            result = new Variable();
            count = 1;
         } else {
            // The map holds two kinds of entry, name to Variable and Variable to IntegerTerm
            // count; a second request for "X" finds count 1 and stores 2.
            IntegerTerm countObject = ((IntegerTerm) mapping.get(result));
            count = countObject.longValue() + 1;
         }
      }

      // Both entries are written on every call, so the count and the name lookup stay in step.
      mapping.put(result, new IntegerTerm(count));
      mapping.put(name, result);
      return result;
   }

   private static Structure ternary(String name, Term t1, Term t2, Term t3) {
      return new Structure(name, t1, t2, t3);
   }

   private static Structure binary(String name, Term a, Term b) {
      return new Structure(name, a, b);
   }

   private static Structure unary(String name, Term a) {
      return new Structure(name, a);
   }

   /**
    * The map passed here must be the one used to create the clause's variables, so the rule's
    * variable map covers all of them.
    */
   private static Rule makeClause(QueryContext context, Map varMap, Term head, Term body) {
      return context.bindClause(new Rule(head, body), varMap);
   }

   /**
    * Name generation is left to the context; QueryInterpreter2 answers "_v" plus its shared
    * counter.
    */
   static String freshVariableName(QueryContext context) {
      return context.getInstanceName();
   }


   /**
    * Define the <code>or(A, B)</code> evaluations:
    * <code>
    * or(X, _) :- X.
    * or(_, X) :- X.
    * </code>
    */
   static Rule[] orClauses(QueryContext context) {
      Rule[] result = new Rule[2];
      Map vars = new HashMap();

      // First clause, or(X, _) :- X: the first head argument is also the body.
      Variable A = newVariable(vars, "X");
      Variable B = newVariable(vars, BuiltinClauses.ANONYMOUS_VAR);
      result[0] = makeClause(context, vars, BuiltinClauses.binary("or", A, B), A);

      // A fresh map keeps the second clause's X distinct from the first's.
      vars = new HashMap();
      // The roles are swapped here: B is the named X and becomes the body, and A is the anonymous
      // first argument, giving or(_, X) :- X.
      B = newVariable(vars, "X");
      A = newVariable(vars, BuiltinClauses.ANONYMOUS_VAR);
      result[1] = makeClause(context, vars, BuiltinClauses.binary("or", A, B), B);

      return result;
   }

   public static Rule[] onceClauses(QueryContext context, String verb, boolean opaque) {
      Map vars = new HashMap();
      Variable X = newVariable(vars, "X");

      Rule[] result = new Rule[1];
      // The once(X) body goes through createTerm so a registered builtin can replace the plain
      // structure; the cast requires a Structure back. The head uses the caller's verb name.
      Structure body = (Structure) context.createTerm(BuiltinClauses.unary("once", X));
      result[0] = makeClause(context, vars, BuiltinClauses.unary(verb, X), body);

      return result;
   }

   static Rule[] notClauses(QueryContext context) {
      Rule[] result = new Rule[1];
      Map vars = new HashMap();
      Variable X = newVariable(vars, "X");

      // The body is find_first(_, X, no), built through createTerm, and the head is not(X).
      Structure body = (Structure) context.createTerm(BuiltinClauses.ternary("find_first", BuiltinClauses.newVariable(vars, BuiltinClauses.ANONYMOUS_VAR), X, Atom.NO));
      result[0] = makeClause(context, vars, BuiltinClauses.unary("not", X), body);

      return result;
   }

   static Rule[] theClauses(QueryContext context) {
      Rule[] result = new Rule[1];
      Map vars = new HashMap();
      Variable X = newVariable(vars, "X");

      // The head is once(X) and the body is find_first(X, X, the(X)), whose first two arguments
      // share one variable.
      Structure body = (Structure) context.createTerm(BuiltinClauses.ternary("find_first", X, X, BuiltinClauses.unary("the", X)));
      result[0] = makeClause(context, vars, BuiltinClauses.unary("once", X), body);

      return result;

   }

   /**
    * Builds the fact <code>_isEnabled(alias)</code>.
    */
   public static Rule enabledClause(QueryContext context, String alias) {
      // The body is the context's root scope, which in QueryInterpreter2 is the registered true/0
      // component, so the rule is a fact; no variables, so the map is empty.
      return makeClause(context, new HashMap(), BuiltinClauses.unary("_isEnabled", new StringTerm(alias)), context.getRootScope());
   }

}
