package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Conjunction;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.TermRenderer;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.TermCopier;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.TraceKeys;
import com.quarilix.verifier.query.interpreter.predicate.TruePredicate;

import java.util.Iterator;

/**
 * One choice point in the search. It holds a goal rule reduced past its leading built-ins, plus an
 * iterator over stored clauses keyed by its first body goal. stackMark records the goal-stack size
 * at creation, so each alternative starts from the same bindings.
 */
public class InferenceNode {

    private int stackMark;

    private Iterator branches;

    private Rule goal;

    private QueryContext interpreter;

    private InferenceContext context;

    private TermCopier renamer;

    /**
     * Returns the first conjunct of a conjunction body, or the body itself when it is a single
     * goal. It returns null when the body is the true predicate, leaving nothing to prove.
     */
    private Term firstGoal(Rule goal) {
        Term result = goal.getBody();
        if (result instanceof Conjunction) {
            result = ((Conjunction) result).getArg(0).deref();
        } else if (result instanceof TruePredicate) {
            result = null;
        }
        return result;
    }

    /**
     * InferenceStack element for step in proof.
     * 
     * @param goal
     *            current goal being pursued (first of stack of remaining goals)
     * @param ctx
     *            inference context
     */
    public InferenceNode(Rule goal, InferenceContext ctx) {
        this.interpreter = ctx.getInterpreter();
        this.goal = goal;
        context = ctx;
        branches = null;

        renamer = interpreter.getFormulaFactory();
        traceGoal(goal);

        reduceGoal();

        // A null goal here means reduceGoal met a built-in whose result was neither MATCHED
        // nor NOT_BUILT_IN. Such a node gets no branches and only traces the failure.
        if (null != this.goal) {
            Term goalHead = firstGoal(this.goal);
            if (null != goalHead) {
                // remember where to reset goalStack
                stackMark = context.getGoalStack().size();

                // Candidates are looked up by the first goal's describe() string.
                branches = context.getInterpreter().getInferenceStrategy().iterateQueries(goalHead.describe());

                if (ctx.isTraceOn(TraceKeys.INFERENCE) && !branches.hasNext()) {
                    traceNoMatch(goalHead);
                }
            }
        } else {
            if (ctx.isTraceOn(TraceKeys.INFERENCE)) {
                traceBranchFailure(goal);
            }
        }
    }

    /**
     * A body reduced to the true predicate is a finished proof. The goal is returned through
     * copyTagged.
     */
    Rule resolveBuiltin() {
        Rule result;
        if (null != goal && goal.getBody() instanceof TruePredicate) {
            result = renamer.copyTagged(goal);
        } else {
            result = null;
        }
        return result;
    }

    final boolean hasMoreBranches() {
        return null != branches && branches.hasNext();
    }

    /**
     * Goals after the first conjunct. A single-goal body yields interpreter.getRootScope()
     * instead.
     */
    private Term getRestOfBody(Rule goal) {
        Term result;
        Term body = goal.getBody();
        if (body instanceof Conjunction) {
            result = ((Conjunction) body).getArg(1).deref();
        } else {
            result = interpreter.getRootScope();
        }
        return result;
    }

    /**
     * Appends sub2 at the right end of sub1's conjunction chain and drops true predicates.
     * Example: conjoin((a,b), c) gives (a,(b,c)), and conjoin(true, c) gives c.
     */
    private Term conjoin(Term sub1, Term sub2) {
        sub2 = sub2.deref();
        Term result;
        
        if (sub1 instanceof TruePredicate) {
            result = sub2;
        } else if (sub2 instanceof TruePredicate) {
            result = sub1;
        } else if (sub1 instanceof Conjunction) {
            Term first = ((Conjunction) sub1).getArg(0).deref();
            Term rest = conjoin(((Conjunction) sub1).getArg(1), sub2);
            result = new Conjunction(first, rest);
        } else {
            result = new Conjunction(sub1, sub2);
        }
        return result;
    }

    
    /**
     * Skips leading goals whose cost is MATCHED, first flattening a conjunction that sits at
     * the front. It stops at the first other result, and any result besides NOT_BUILT_IN sets goal
     * to null. If the body has no head, it returns early and leaves goal as it is.
     */
    private void reduceGoal() {
    	MatchResult cost;
        Term goalHead;
    	while(true) {
    		
            goalHead = goal.getBodyHead();
            if (null == goalHead) {
                return;
            }
            if (goalHead instanceof Conjunction) {
                goal = new Rule(goal.getHead(), conjoin(goalHead, getRestOfBody(goal)));
                goalHead = goal.getBodyHead();
            }
            // if head is a built in and succeeds, skip
            cost = goalHead.getCost(context);
            if (cost != MatchResult.MATCHED) {
            	break;
            }
            goal  = new Rule(goal.getHead(), getRestOfBody(goal));
    	}
    	
        if (cost != MatchResult.NOT_BUILT_IN) {
            goal = null;
        }
    }

    /**
     * Returns null unless the rule head unifies with the first body goal. On a match, the bindings
     * go onto goalStack. The result keeps goal's head and places the rule body ahead of the
     * remaining goals. Non-empty rules are first copied with copyTagged.
     */
    private Rule resolveWith(Rule goal, Rule rule, GoalStack goalStack) {

        Rule result = null;
        Term resolvingGoal = goal.getBodyHead();

        // can we use this rule here ?
        if (null != resolvingGoal && rule.getHead().unifies(resolvingGoal)) {

            // get the relevant rule in a distinctly tagged form
            if (rule.isEmpty() == false) {
                rule = renamer.copyTagged(rule);
            }

            rule.getHead().unify(resolvingGoal, goalStack);

            // combine remaining goals with new body goals
            Term newSubGoals = conjoin(rule.getBody(), getRestOfBody(goal));

            result = new Rule(goal.getHead(), newSubGoals);
        }
        return result;
    }

    /**
     * find the next goal on the stack which can be resolved.
     * 
     * @param callback
     *            callback checked for interruption
     * @return next subgoal
     */
    public Term nextResolvent(NdStaticVerifierCallback callback) {
        if (null == branches) {
            return null;
        }
        Rule result = null;
        while (branches.hasNext() && !callback.isInterrupted()) {
            final Term nextGoal = (Term) branches.next();
            // Entries that are not rules are skipped rather than resolved.
            if (!(nextGoal instanceof Rule)) {
                continue;
            }
            // remove sub goals created by previous match
            context.getGoalStack().popDown(stackMark);
            result = resolveWith(goal, interpreter.toClause(nextGoal), context.getGoalStack());
            if (null != result) {
                break;
            }

        }
        return result;
    }

    public void clearBranches() {
        branches = null;
    }

    private void traceGoal(Rule goal) {
        final String atom;
        if (context.isTraceOn(TraceKeys.INFERENCE_ADDRESS_MODE)) {
            atom = new StringBuffer().append("Goal: ").append(goal.getBodyHead()).toString();
            context.addTrace(TraceKeys.INFERENCE_ADDRESS_MODE, atom);
        } else if (context.isTraceOn(TraceKeys.INFERENCE)) {
            atom = new StringBuffer().append("Goal: ").append(
                    new TermRenderer().renderTerm(goal)).toString();
            context.addTrace(TraceKeys.INFERENCE, atom);
        }
    }

    private void traceBranchFailure(Rule goal) {
        final String atom;
        if (context.isTraceOn(TraceKeys.INFERENCE_ADDRESS_MODE)) {
            atom = new StringBuffer().append("Branch Match failed in : ").append(goal.getBodyHead())
                    .toString();
            context.addTrace(TraceKeys.INFERENCE_ADDRESS_MODE, atom);

        } else if (context.isTraceOn(TraceKeys.INFERENCE)) {
            atom = new StringBuffer().append("Branch Match failed in : ").append(
                    new TermRenderer().renderTerm(goal)).toString();
            context.addTrace(TraceKeys.INFERENCE, atom);
        }
    }

    private void traceNoMatch(Term goalHead) {
        if (context.isTraceOn(TraceKeys.INFERENCE)) {
            final String atom = new StringBuffer().append("Match is not found: ").append(
                    new TermRenderer().renderTerm(goalHead)).toString();
            context.addTrace(TraceKeys.INFERENCE, atom);
        }
    }

    public String toString() {
        final String result;
        if (null == goal) {
            result = "{Node}";
        } else {
            result = new StringBuffer().append("{Node: ").append(
                    new TermRenderer().renderTerm(goal)).append("}").toString();
        }
        return result;
    }
}
