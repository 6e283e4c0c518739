/*
 * Translates a parsed formula tree into goal terms, rules and clause lists for the query
 * interpreter. translateFormula walks the tree bottom-up: it translates each child first, then
 * passes the array of child results to the matching visit method, which builds a Term. A shared
 * error sentinel carries failure upward, and it makes translateGoal return null. Three stacks hold
 * per-scope state: variable bindings per clause, names already visited per clause or structure
 * pattern, and goal collectors per structure pattern. translateFormula pushes onto them when it
 * enters a clause or structure pattern, and the rule and structure-pattern visits pop them, so the
 * pushes and pops must stay paired.
 */
package com.quarilix.verifier.clause;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdClauseFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.BuiltinClauses;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.predicate.GetPropertyPredicate;
import com.quarilix.verifier.util.NdStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Translate an expression into a set of internal clauses.
 */
public class ClauseTranslator implements NdFormulaVisitor {
    
    /**
     * Shared sentinel meaning translation failed. Callers compare against it by identity, so an
     * ordinary StringTerm with the same text never counts as an error.
     */
    private static final Term errorResult = new StringTerm("error");
    
    /**
     * Interned so that freshVariable and resolveVariable can test interned source names against it
     * with ==.
     */
    private static final String wildcardName = "_".intern(); 
    
    /**
     * Query context.
     */
    private QueryContext context;
    
    /**
     * Stack of variable bindings associated with clauses.
     */
    private NdStack bindingStack = new NdStack();
    
    /**
     * Stack of local variables visited in the current clause.
     */
    private NdStack visitedStack = new NdStack();
    
    /**
     * Stack of collectors for goals generated inside structure patterns.
     */
    private NdStack collectorStack = new NdStack();
    
    public ClauseTranslator(QueryContext queryContext) {
        context = queryContext;
    }
    
    /**
     * Translates child and its subtree post-order and returns the Term built for child, or
     * errorResult. The visitor and parent arguments are not read, and recursion always uses this
     * translator.
     */
    private Term translateFormula(NdFormulaVisitor visitor, NdFormula parent, NdFormula child) {
        boolean useChild = false;
        Term obj;
        boolean error;
        Term[] input;
        
        NdAssert.assertNotNull(child);
        // Entering a clause gives it fresh binding and visited maps. They stay on top while its
        // subtree is translated, so the variable names in the clause share one binding map.
        if (
            child instanceof NdClauseFormula
        ) {
            //  Prepare parse stack for a new clause.
            visitedStack.push(new HashMap());
            bindingStack.push(new HashMap());
        } else if (child instanceof NdStructPatternNaryFormula) {
            //  Prepare parse stack for intermediate conditions.
            collectorStack.push(new ClauseList2());
            // A structure pattern gets its own goal collector and visited map, so the arithmetic
            // and property-fetch goals raised by its children land in that collector.
            // visit(NdStructPatternNaryFormula) pops both.
            visitedStack.push(new HashMap());
        }
        
        //  Use evaluation results if we can instead of reprocessing this clause.
        error = false;
        // Leaf nodes with no children reach accept with this empty array.
        input = new Term[0];
        // An already evaluated predicate is not re-translated. Its children are skipped, and only
        // its second child, wrapped as a FormulaAtom, is passed on; translatePredicate uses it as
        // the third argument of the goal.
        if (child instanceof NdPredicateFormula) {
            if (context.isEvaluated((NdPredicateFormula) child)) {
                useChild = true;
                NdPredicateFormula pred = (NdPredicateFormula) child;
                NdFormula[] children = pred.getChildren();
                input = new Term[] {new FormulaAtom(children[1])};
            }
        }

        //  Process the node's children into results.
        if (!useChild && child.hasChildren()) {
            NdFormula[] children = child.getChildren();
            input = new Term[children.length];
            for (int i = 0; i < children.length; ++i) {
                input[i] = translateFormula(this, child, children[i]);
                // A failing child marks the whole node as failed, but the loop still translates
                // the remaining siblings.
                if (input[i] == errorResult) error = true;
            }
        }
        
        //  Build a translation result.
        if (error) {
            // A failed child skips accept for this node, so no visit method ever sees errorResult
            // among its inputs.
            obj = errorResult;
        } else {
            // An NdFormulaException thrown by a visit method becomes errorResult instead of
            // reaching the caller.
            try {
                obj = (Term) child.accept(this, input);
            } catch (NdFormulaException ex) {
                obj = errorResult;
            }
        }
        return obj;
    }
    
    /**
     * Translate an expression into a query.
     * @param query Expression to translate.
     * @return A clause list or null if we could not translate the expression.
     */
    public ClauseList translateGoal(NdQueryFormula query) {
        // The query is the root, so there is no parent. A null result means that some node in the
        // tree failed.
        Term f = translateFormula(this, null, query);
        return (f == errorResult) ? null : (ClauseList) f;
    }
    
    /**
     * Emits the goal op(left, right, result) into the current structure pattern's collector and
     * returns the fresh result variable as the expression's value. For an operator applied to A
     * and 1, the collector gains a structure named by the operator's string form with arguments A,
     * 1, V, and the enclosing goal refers to V. It needs both a binding map and a collector on the
     * stacks.
     */
    private Term translateBinary(NdBinaryFormula formula, Object obj) throws NdFormulaException {
        Term[] args = (Term[]) obj;
        Structure body;
        
        // The wildcard name always yields a new anonymous variable, so two binary expressions
        // never share a result.
        Variable v = this.freshVariable(new NdScopedTerm(wildcardName));
        Structure s = new Structure(formula.getOperator().toString(), args[0], args[1], v);
        body = (Structure) context.createTerm(s);
        ClauseList2 clauses = (ClauseList2) collectorStack.peek();
        clauses.addClause(body);
        return v;
    }

    public Object visit(NdArithmeticalAddFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }
    
    public Object visit(NdArithmeticalDivFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }
    
    public Object visit(NdArithmeticalDivIntFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }

    public Object visit(NdArithmeticalMinusFormula formula, Object obj) throws NdFormulaException {
        NdFormula child = formula.getChildren()[0];
        Term ct;
        
        if (child.isCommutative()) {
            if (child instanceof NdConstantInteger) {
                // A negated literal is folded into a new constant, so minus the integer 5 yields
                // the constant -5 and no goal is emitted.
                ct = new ConstantTermClause(new NdConstantInteger(-((NdConstantInteger) child).getValue()));
            } else if (child instanceof NdConstantReal) {
                ct = new ConstantTermClause(new NdConstantReal(-((NdConstantReal) child).getValue()));
            } else {
                NdAssert.fail("Not implemented yet");
                ct = null;
            }
        } else {
            NdAssert.fail("Not implemented yet");
            ct = null;
        }
        return ct;
    }

    public Object visit(NdArithmeticalModFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }
    
    public Object visit(NdArithmeticalMulFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }

    public Object visit(NdArithmeticalSubFormula formula, Object obj) throws NdFormulaException {
        return translateBinary(formula, obj);
    }

    public Object visit(NdConstantLogical li, Object obj) throws NdFormulaException {
        Structure s;
        
        // True maps to the context's root scope, and any other logical value maps to the current
        // scope.
        if (li.asLogical() == NdConstantLogical.trueValue) {
            s = context.getRootScope();
        } else {
            s = context.getScope();
        }
        return s;
    }
    
    public Object visit(NdConstantDuration duration, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }
    
    /**
     * Literals wrap their constant directly and add no goal.
     */
    public Object visit(NdConstantDate date, Object obj) throws NdFormulaException {
        return new ConstantTermClause(date);
    }
    
    public Object visit(NdConstantMoney money, Object obj) throws NdFormulaException {
        return new ConstantTermClause(money);
    }
    
    public Object visit(NdConstantReal real, Object obj) throws NdFormulaException {
        return new ConstantTermClause(real);
    }
    
    public Object visit(NdConstantTime time, Object obj) throws NdFormulaException {
        return new ConstantTermClause(time);
    }
    
    public Object visit(NdConstantTimeStamp timeStamp, Object obj) throws NdFormulaException {
        return new ConstantTermClause(timeStamp);
    }
    
    public Object visit(NdConstantInteger integer, Object obj) throws NdFormulaException {
        return new ConstantTermClause(integer);
    }
    
    /**
     * Strings become a StringTerm, unlike the other literals, which become a ConstantTermClause.
     */
    public Object visit(NdConstantString string, Object obj) throws NdFormulaException {
        return new StringTerm(string);
    }
    
    public Object visit(NdConstantNull ncn, Object obj) throws NdFormulaException {
        return new ConstantTermClause(ncn);
    }
    
    public Object visit(NdConstantSpecial special, Object obj) throws NdFormulaException {
        return new ConstantTermClause(special);
    }

    public Object visit(NdConstantEnumeratedItem item, Object obj) throws NdFormulaException {
        return new ConstantTermClause(item);
    }
    
    public Object visit(NdConstantReasonCode code, Object obj) throws NdFormulaException {
        return new ConstantTermClause(code);
    }
    
    public Object visit(NdConstantRangeFormula formula, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }
    
    public Object visit(NdFunctionFormula formula, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }
    
    public Object visit(NdIndexedFormula formula, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }
    
    /**
     * Builds a list of the children of the collection.
     */
    public Object visit(CompositeFormula formula, Object obj) throws NdFormulaException {
        // Builds the list from the right end. For children a, b, c, a positive formula yields
        // ListTerm(a, ListTerm(b, c)), with c as the tail. Otherwise it yields the proper list a,
        // b, c ending in Nil. A single child always gives a one-element proper list, and no
        // children give Nil.
        Atom result;
        
        if (formula.hasChildren()) {
            Term[] children = (Term[]) obj;
            Term tail, head;
            
            int i, len = children.length;
            
            NdBaseObject.advAssert(len > 0);
            
            if (len == 1) {
                result = new ListTerm(children[0], Nil.NIL);
            } else {
                i = len - 1;
                // In the positive case the last translated child is the tail itself, not an
                // element.
                if (formula.isPositive()) {
                    tail = children[i--];
                    head = children[i--];
                } else {
                    tail = Nil.NIL;
                    head = children[i--];
                }
                result = new ListTerm(head, tail);
                while (i >= 0) {
                    head = children[i--];
                    result = new ListTerm(head, result);
                }
            }
        } else {
            result = Nil.NIL;
        }
        return result;
    }
    
    /**
     * Build up a conjunction of Goals from the nested expressions.
     */
    public Object visit(NdLogicalAndFormula formula, Object obj) throws NdFormulaException {
        return conjoinAll((Term[])obj);
    }
    
    /**
     * Right-nests the goals: a, b, c becomes Conjunction(a, Conjunction(b, c)), which keeps the
     * original left-to-right order. A single goal is returned as it is, and an empty array fails
     * the assertion.
     */
    private Term conjoinAll(Term[] fa) {
        Term result;
        Term conjunction;
        int len = fa.length;
        int next;
        
        NdBaseObject.advAssert(len > 0);
        
        if (len == 1) {
            result = fa[0];
        } else {
            next = len - 1;
            conjunction = fa[next--];
            result = fa[next--];
            result = new Conjunction(result, conjunction);
            while (next >= 0) {
                Term head = fa[next--];
                result = new Conjunction(head, result);
            }
        }
        return result;
    }

    public Object visit(NdConjunctiveNaryFormula formula, Object obj) throws NdFormulaException {
        return conjoinAll((Term[]) obj);
    }

    /**
     * Build up a disjunction of Goals from the nested expressions.
     */
    public Object visit(NdDisjunctiveNaryFormula formula, Object obj) throws NdFormulaException {
        // One disjunct is returned unwrapped. Two or more go into a single flat Disjunction, in
        // order.
        Term[] fa = (Term[]) obj;
        Term result;
        if (fa.length == 1) {
            result = fa[0];
        } else {
            result = new Disjunction((Term[])obj);
        }
        return result;
    }
    
    public Object visit(NdLogicalNotFormula formula, Object obj) throws NdFormulaException {
        Term[] args = (Term[]) obj;
        // The translated operand is wrapped in a not goal and registered through the context.
        Structure s = new Structure("not", args[0]);
        return (Structure) context.createTerm(s);
    }
    
    public Object visit(NdLogicalOrFormula formula, Object obj) throws NdFormulaException {
        Term[] args = (Term[]) obj;
        // Builds a two-argument goal named by the operator's string form, with left and right in
        // order.
        Structure s = new Structure(formula.getOperator().toString(), args[0], args[1]);
        return (Structure) context.createTerm(s);
    }

    public Object visit(NdLogicalExistsFormula formula, Object obj) throws NdFormulaException {
        Term result;
        // A negative exists becomes not(q(arg)), where q is a helper predicate named by the
        // context's query name. The first of its once clauses is added to the context before the
        // goal refers to it.
        if (!formula.isPositive()) {
            Term[] args = (Term[]) obj;
            String name = context.getQueryName();
            Rule[] rules = BuiltinClauses.onceClauses(context, name, false);
            context.addClause(rules[0]);
            Structure struct1 = new Structure(name, args[0]);
            result = new Structure("not", struct1);
        } else {
            // A positive exists adds nothing, and the translated body is the result.
            result = ((Term[]) obj)[0];
        }
        return result;
    }

    public Object visit(NdLogicalForallFormula formula, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }

    public Object visit(NdQuantifiedFormula formula, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }

    public Object visit(NdRelationalPredicate predicate, Object obj) throws NdFormulaException {
        Structure s;
        if (predicate.getOperator() == NdOperator.EQUAL) {
            Term[] children = (Term[]) obj;
            // Equality maps to the = goal, which is returned as built, without context.createTerm.
            s = new Structure("=", children[0], children[1]);
        } else {
            NdAssert.fail("Not implemented yet");
            s = null;
        }
        return s;
    }

    public Object visit(NdTopLevelPredicate predicate, Object obj) throws NdFormulaException {
        NdAssert.fail("Not implemented yet");
        return null;
    }
    
    private void addGetProperty(NdScopedTerm tk, NdScopedTerm ck) {
        // Emits a goal that fetches property ck from its parent tk into the collector on top of
        // collectorStack. The Atom carries the child's name, and both variables come from
        // freshVariable, which also bumps the binding counts of both names.
        GetPropertyPredicate goal = new GetPropertyPredicate(new Atom(ck.getName()), freshVariable(tk), freshVariable(ck));
        Structure clause = (Structure) context.createTerm(goal);
        ClauseList2 clauses = ((ClauseList2) collectorStack.peek());
        clauses.addClause(clause);
    }

    /**
     * Allocate a variable for a term name and bump its binding count.
     */
    private Variable freshVariable(NdScopedTerm term) {
        // Binding map layout: each name string maps to its Variable, and each Variable maps to an
        // IntegerTerm use count. If a name x is seen twice, the first call stores count 1 and the
        // second reuses the same Variable with count 2.
        Map bindings;
        Variable variable;
        long binding;
        
        // Interning lets the wildcard test below use == on strings.
        String name = term.getName().intern();
        
        NdAssert.assertTrue(bindingStack.size() > 0);
        bindings = (Map) bindingStack.peek();
        // A wildcard is never looked up. It gets a new anonymous Variable with count 0, keyed by
        // the variable's own string form instead of by _.
        if (name == wildcardName) {
            binding = 0L;
            variable = new Variable();
            name = variable.toString();
        } else {
        
            //  Find the previous value for this identifier.
            variable = (Variable) bindings.get(name);
            if (variable == null) {
                
                //  Variable is being declared for this first time.
                //  Binding count starts with one.
                binding = 1L;
                variable = new Variable(term);
            } else {
                //  Variable is being redeclared.
                //  Binding count is incremented.
                binding = ((IntegerTerm) bindings.get(variable)).longValue() + 1;
            }
        }
        
        //  Map the variable to its new value.
        bindings.put(variable, new IntegerTerm(binding));
        
        //  Remember the actual variable term for its source expression name.
        //  Subsquent name references will resolve to the same variable.
        bindings.put(name, variable);
        // Both map entries are rewritten on every call, so the latest count replaces the earlier
        // one.
        return variable;
    }
    
    /**
     * Resolve a variable name to an instance of Variable.
     */
    private Term resolveVariable(Term[] markObj, NdScopedTerm term) {
        Map bindings;
        Map visited;
        Variable variable;
        long binding;
        
        // Counts uses the same way as freshVariable, with two additions: the first reference
        // records its variable on the term through setClause, and a name whose term has a parent
        // triggers a property-fetch goal once per visited map.
        String name = term.getName().intern();
        
        NdAssert.assertTrue(bindingStack.size() > 0);
        bindings = (Map) bindingStack.peek();
        visited = (Map) visitedStack.peek();
        
        //  Find the previous value for this identifier.
        if (name == wildcardName) {
            //  The name is _ so we'll always count this as first use.
            binding = 0L;
            // The wildcard is entered into the visited map at once, so it never triggers a
            // property fetch.
            variable = new Variable();
            name = variable.toString();
            bindings.put(variable, new IntegerTerm(binding));
            bindings.put(name, variable);
            visited.put(name, variable);
        } else {
            variable = (Variable) bindings.get(name);
            if (variable == null) {
                //  This is the first reference to the variable in this clause.
                binding = 1L;
                variable = new Variable(term);
                // Only the first term referencing a name in this binding map gets setClause; later
                // references just raise the count.
                term.setClause(variable);
                bindings.put(variable, new IntegerTerm(binding));
                bindings.put(name, variable);
            } else {
                //  This is a subsequent reference to the variable in this clause.
                binding = ((IntegerTerm) bindings.get(variable)).longValue() + 1;
                bindings.put(variable, new IntegerTerm(binding));
            }
        }

        //  The first time a name with a parent is seen here, fetch it from its parent.
        if (!visited.containsKey(name) && term.getParent() != null) {
            // The first sight of a parent-scoped name in the current visited map emits a fetch
            // from its parent. Because addGetProperty calls freshVariable on both names, a first
            // reference to x with a new parent p leaves x with count 2 and p with count 1. Each
            // structure pattern pushes its own visited map, so the fetch is emitted again in each
            // pattern.
            addGetProperty(term.getParent(), term);
            visited.put(name, variable);
        }
        
        return variable;
    }
    
    /**
     * Translate a term reference.
     */
    public Object visit(NdNamedTerm term, Object obj) throws NdFormulaException {
        Term[] mark = new Term[1];
        
        // Resolving also bumps the name's count and can emit a property fetch into the current
        // collector.
        Term result = this.resolveVariable(mark, (NdScopedTerm) term);
        if (mark[0] != null) {
            result = new Conjunction(mark[0], result);
        }
        return result;
    }
    
    public Object visit(NdRelationalUnion formula, Object obj) throws NdFormulaException {
        return null;
    }
    
    public Object visit(NdRelationalIntersection formula, Object obj) throws NdFormulaException {
        return null;
    }

    public Object visit(NdIntersectionNaryFormula formula, Object obj) throws NdFormulaException {
        return null;
    }
    
    public Object visit(NdRelationalSelectEvery formula, Object obj) throws NdFormulaException {
        return null;
    }

    public Object visit(NdTimeConstraintTernaryFormula formula, Object obj) throws NdFormulaException {
        return null;
    }

    public Object visit(NdStructPatternNaryFormula formula, Object obj) throws NdFormulaException {
        Term[] children;
        ClauseList2 clauses;
        Term result;
        //  Goals collected while translating the pattern's children.
        Term[] conditions;
        children = (Term[]) obj;
        // Pops the collector and visited map that translateFormula pushed when it entered this
        // pattern. conditions holds the goals that translateBinary and addGetProperty added while
        // the children were translated.
        clauses = (ClauseList2) collectorStack.pop();
        conditions = clauses.toArray();
        visitedStack.pop();
        
        //  If negated, only the non-positive children go under the negation.
        if (!formula.isPositive()) {
            //  Negated.
            NdFormula[] fiChildren = formula.getChildren();
            List positive = new ArrayList();
            List nonPositive = new ArrayList();

            // The first child is skipped. Children that are positive predicates stay outside the
            // negation, and every other child goes under it.
            for (int i = 1; i < fiChildren.length; ++i) {
                if (fiChildren[i] instanceof NdPredicateFormula && ((NdPredicateFormula) fiChildren[i]).isPositive()) {
                    positive.add(children[i]);
                } else {
                    nonPositive.add(children[i]);
                }
            }
            // Collected goals join the positive side, so in a negated pattern they run outside the
            // not.
            for (int i = 0; i < conditions.length; ++i) {
                positive.add(conditions[i]);
            }
            Term[] fc1 = null;
            Term f1 = null;
            if (positive.size() > 0) {
                fc1 = (Term[]) positive.toArray(new Term[positive.size()]);
            }
            if (nonPositive.size() > 0) {
                f1 = conjoinAll((Term[])nonPositive.toArray(new Term[nonPositive.size()]));
            }
            // Result order is positive predicates, then collected goals, then not(rest). For a
            // positive predicate A, a collected goal g and another child B, this gives A, g,
            // not(B) conjoined. With no non-positive child, the not is dropped.
            if (f1 != null) {
                Structure o2 = new Structure("not", f1);
                if (fc1 != null) {
                    Term[] fc2 = new Term[fc1.length + 1];
                    for (int i = 0; i < fc1.length; ++i) {
                        fc2[i] = fc1[i];
                    }
                    fc2[fc1.length] = o2;
                    result = conjoinAll(fc2);
                } else {
                    result = o2;
                }
            } else {
                result = conjoinAll(fc1);
            }
        } else {
            //  Not negated.
            NdFormula[] fiChildren = formula.getChildren();
            List positive = new ArrayList();
            List nonPositive = new ArrayList();

            // Same split as in the negated case, but nothing is negated.
            for (int i = 1; i < fiChildren.length; ++i) {
                if (fiChildren[i] instanceof NdPredicateFormula && ((NdPredicateFormula) fiChildren[i]).isPositive()) {
                    positive.add(children[i]);
                } else {
                    nonPositive.add(children[i]);
                }
            }
            // Order is positive predicates, then collected goals, then the other children, so A,
            // g, B becomes Conjunction(A, Conjunction(g, B)).
            Term[] fc = new Term[conditions.length + positive.size() + nonPositive.size()];
            int k = 0;
            for (int i = 0, end = positive.size(); i < end; ++i) {
                fc[k++] = (Term) positive.get(i);
            }
            for (int i = 0; i < conditions.length; ++i) {
                fc[k++] = conditions[i];
            }
            for (int i = 0, end = nonPositive.size(); i < end; ++i) {
                fc[k++] = (Term) nonPositive.get(i);
            }
            result = conjoinAll(fc);
        }
        return result;
    }
    
    /**
     * Visitor that gathers the NdNamedTerm nodes of a formula subtree into a list.
     * translatePredicate uses it to find the names that an evaluated predicate refers to.
     */
    class TupleCollector extends NdFormulaAdapter {
        
        /**
         * Post-order walk: a node's descendants are visited, and so listed, before the node
         * itself. An NdFormulaException here becomes an assertion failure.
         */
        private void collectReferences(NdFormulaVisitor visitor, List termList, NdFormula formula) {
            if (formula.hasChildren()) {
                NdFormula[] children = formula.getChildren();
                for (int i = 0; i < children.length; ++i) {
                    collectReferences(visitor, termList, children[i]);
                }
            }
            try {
                formula.accept(visitor, termList);
            } catch (NdFormulaException ex) {
                NdAssert.fail("Unexpected program state");
            }
        }
        
        public Object visit(NdNamedTerm term, Object obj) throws NdFormulaException {
            List termList = (List) obj;
            termList.add(term);
            return obj;
        }
        
        /**
         * Skips the predicate's first child, so the subject term is not listed. References come
         * back in walk order, and duplicates are kept.
         */
        NdNamedTerm[] findReferences(NdPredicateFormula pred) {
            List termList = new ArrayList();
            NdFormula[] children = pred.getChildren();
            for (int i = 1; i < children.length; ++i) {
                collectReferences(this, termList, children[i]);
            }
            NdNamedTerm[] terms = new NdNamedTerm[termList.size()];
            for (int i = 0; i < terms.length; ++i) {
                terms[i] = (NdNamedTerm) termList.get(i);
            }
            return terms;
        }
        
    }
    
    /**
     * Produces root-first order ending with nt: for c whose parent is b, whose parent is a, the
     * list is a, b, c. Inserting at index 0 keeps each ancestor ahead of its descendants.
     */
    private void collectAncestors(List terms, NdScopedTerm nt) {
        NdScopedTerm current = nt;
        terms.add(current);
        while (current.hasParent()) {
            current = current.getParent();
            terms.add(0, current);
        }
    }
    
    /**
     * Build a list term of the variables for the given chain of terms.
     */
    private ListTerm buildVariableChain(Term[] markObj, NdNamedTerm[] terms) {
        // Builds a proper list of the chain's variables in chain order. It resolves from the last
        // term back to the first, so fetches for deeper names are collected before the fetches for
        // their ancestors. An empty array returns null.
        ListTerm result = null;
        for (int i = terms.length - 1; i >= 0; --i) {
            if (i == terms.length - 1) {
                result = new ListTerm(resolveVariable(markObj, (NdScopedTerm) terms[i]), new Nil());
            } else {
                result = new ListTerm(resolveVariable(markObj, (NdScopedTerm) terms[i]), result);
            }
        }
        return result;
    }
    
    /**
     * Build a list term of the referenced variables, expanding a term with a
     * parent into the chain of its ancestors.
     */
    private Term buildTermList(Term[] markObj, NdNamedTerm[] terms) {
        // Each referenced name becomes one element. A plain name becomes its variable, and a
        // parent-scoped name becomes the list of variables from its root ancestor down to itself,
        // so references x and a name y under parent p give [X, [P, Y]]. No references give
        // Nil.NIL.
        Atom termList = null;
        Term term;
        for (int i = terms.length - 1; i >= 0; --i) {
            NdScopedTerm ck = (NdScopedTerm) terms[i];
            if (ck.hasParent()) {
                List exprList = new ArrayList();
                collectAncestors(exprList, ck);
                NdNamedTerm[] exprTree = new NdNamedTerm[exprList.size()];
                for (int j = 0; j < exprTree.length; ++j) {
                    exprTree[j] = (NdScopedTerm) exprList.get(j);
                }
                term = buildVariableChain(markObj, exprTree);
            } else {
                term = resolveVariable(markObj, (NdScopedTerm) terms[i]);
            }
            if (i == terms.length - 1) {
                termList = new ListTerm(term, new Nil());
            } else {
                termList = new ListTerm(term, termList);
            }
        }
        if (termList == null) {
            termList = Nil.NIL;
        }
        return termList;
    }
    
    /**
     * Translate a predicate goal for ClauseList.
     * Returns a conjunction of goals. 
     */
    private Term translatePredicate(NdFormula formula, Term[] input) {
        Term result;
        Term[] markTail = new Term[1];
        
        NdPredicateFormula pred = (NdPredicateFormula) formula;
        
        // An evaluated predicate becomes name(subject, references, formula), with the FormulaAtom
        // from translateFormula as the third argument. The created goal is recorded in the context
        // against the predicate, and createTerm must return a BuiltinClause here for the cast to
        // hold.
        if (context.isEvaluated(pred)) {
            
            //  Get Variables references in the expression tree.
            TupleCollector collector = new TupleCollector();
            // Collects the names in the predicate's arguments after the first; they become the
            // reference list.
            NdNamedTerm[] termChain = collector.findReferences(pred);
            
            Structure struct = new Structure(
                pred.getPredicateName(),
                resolveVariable(markTail, (NdScopedTerm) pred.getFirstTerm()),
                this.buildTermList(markTail, termChain),
                input[0]
            );
            result = context.createTerm(struct);
            context.recordResult((NdPredicateFormula) formula, (BuiltinClause) result);
            if (markTail[0] != null && context.isResolved(pred)) {
                result = new Conjunction(markTail[0], result);
            }
        } else {
            // An unevaluated predicate keeps its translated arguments but replaces the first with
            // the subject's variable. A subject named $ is dropped, leaving one argument fewer:
            // p(x, 1, y) gives p(X, 1, Y) and p($, 1) gives p(1).
            NdScopedTerm ck = (NdScopedTerm) pred.getFirstTerm();
            Term[] processed;
            
            if (ck.getName().equals("$")) {
                processed = new Term[input.length - 1];
                for (int i = 1; i < input.length; ++i) {
                    processed[i - 1] = input[i];
                }
            } else {
                processed = new Term[input.length];
                processed[0] = resolveVariable(markTail, ck);
                for (int i = 1; i < input.length; ++i) {
                    processed[i] = input[i];
                }
            }
            Structure struct = new Structure(pred.getPredicateName(), processed);
            
            //  Detect special case for builtin extensions.
            Term cl = context.createNegation(struct);
            // When the context produces a negation form for the goal, that form, not the created
            // term, is recorded. The returned goal is still createTerm's result.
            if (cl != null) {
                context.recordResult((NdPredicateFormula) formula, (BuiltinClause) cl);
                result = context.createTerm(struct);
            } else {
                // Only goals that createTerm turns into a BuiltinClause are recorded.
                result = context.createTerm(struct);
                if (result instanceof BuiltinClause) {
                    context.recordResult((NdPredicateFormula) formula, (BuiltinClause) result);
                }
            }
            //  Prefix the marker goal if one was produced.
            if (markTail[0] != null) {
                result = new Conjunction(markTail[0], result);
            }
        }
        return result;
    }
    
    /**
     * Translate a predicate into a goal.
     */
    public Object visit(NdPredicateFormula pred, Object obj) throws NdFormulaException {
        return translatePredicate(pred, (Term[]) obj);
    }

    /**
     * Translate a query into a ClauseList.
     */
    public Object visit(NdQueryFormula query, Object obj) throws NdFormulaException {
        // Each translated child becomes one entry of the clause list, in order.
        Term[] stream = (Term[]) obj;
        return new ClauseList(stream);
    }

    /**
     * Translate a rule into a Rule.
     */
    public Object visit(NdRuleFormula x, Object obj) throws NdFormulaException {
        //  Discard the names visited in this clause since it's done.
        visitedStack.pop();
        Rule rule;
        
        Term[] list = (Term[]) obj;
        // Exactly two translated children are expected, head first and body second. The bindings
        // popped next are the map filled while this clause was translated.
        NdAssert.assertEquals(list.length, 2);
        //  Variable bindings collected for this clause.
        Map bindings = (Map) bindingStack.pop();
        // A compound head keeps the head and body as given. Otherwise the rule is built from the
        // body alone.
        if (x.hasCompoundHead()) {
            rule = new Rule(list[0], list[1]);
        } else {
            Term body = list[1];
            // Body-only path, in order: convert the body to a clause, attach this clause's
            // variable map, simplify, then bind the head's consequents.
            rule = context.toClause(body);
            rule.setVarMap(bindings);
            rule = context.simplifyClause(rule);
            rule.bindAll(x.getHead().getConsequents());
            // A negative head marks the rule done.
            if (!x.getHead().isPositive()) {
                rule.markDone();
            }
        }

        return rule;
    }
    
    public Object visit(NdConsequentFormula cf, Object obj) throws NdFormulaException {
        Term result;
        // Passes on the first translated consequent, or null when there are none.
        if (((Term[]) obj).length > 0) {
            result = ((Term[]) obj)[0];
        } else {
            result = null;
        }
        return result;
    }
    
}
