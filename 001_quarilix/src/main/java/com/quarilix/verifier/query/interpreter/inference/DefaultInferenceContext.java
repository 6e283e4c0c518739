package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.TermCopier;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.query.interpreter.QueryEngine;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.QueryInterpreter;

import java.util.Stack;

/**
 * Current binding and context variables state for backward inference mechanism
 *
 */
public class DefaultInferenceContext implements InferenceContext {

    
    /** stack of remaining goals to be pursued */
    private GoalStack goalStack;

    /** stack of remaining backtracking choices */
    private Stack branches;

    /** link back to interpreter for b.i. options */
    private QueryContext interpreter;

    /** map of renamed variables for each invocation */
    private TermCopier renamer;
    
    private final NdStaticVerifierCallback callback;
    
    private long stepCount;
    
    /**
     * The search starts with a single branch that holds a tagged copy of goal. A null goal leaves
     * no branches, so the first nextAnswer returns null. parentContext is not used here.
     */
    public DefaultInferenceContext(QueryContext q, Rule goal, InferenceContext parentContext,
            final NdStaticVerifierCallback callback) {

        interpreter = q;
        this.callback = callback;
        stepCount = 0;

        // work copies of all query terms so original copies are not disturbed
        // by the process
        renamer = q.getFormulaFactory();

        // collect unresolved goals onto a stack;
        goalStack = new GoalStack();

        // stack of alternate backtracking branched we can take
        branches = new Stack();

        if (goal != null) {
            Rule g = renamer.copyTagged(goal);
            branches.push(new InferenceNode(g, this));
        }
    }

    public QueryContext getInterpreter() {
        return interpreter;
    }

	public final NdStaticVerifierCallback getCallback() {
		return callback;
	}

	public final GoalStack getGoalStack() {
		return goalStack;
	}

	public void traceMessage(String msg) {
        interpreter.getSymbolTable().logError(msg);
	}

	public void addTrace(String traceKey, String traceMessage) {
	    interpreter.logMessage(traceKey, traceMessage);
	}

	public boolean isTraceOn(String traceKey) {
	    return interpreter.isTraceEnabled(traceKey);
	}
    
    /**
     * Reports progress every 20 steps and yields the thread.
     * 
     * @return true if the callback asked to stop
     */
    private final boolean checkInterrupted() {
    	// stepCount is incremented after the check, so steps 0, 20, 40 and so on report. The very
    	// first call always fires an update. A false return from fireStatusUpdate means stop.
    	boolean interrupted = false;
    	if ((stepCount % 20) == 0) {
    		interrupted = !callback.fireStatusUpdate(NdVerificationStatusMessage.makeInProgress(
    				QueryInterpreter.getInterpreterName(), 0.0));
            Thread.yield(); 
    	}
    	stepCount++;
    	return interrupted;
    }

    /**
     * This is a depth-first search. It pops the newest node and returns that node's head once its
     * goal body is the true predicate. Otherwise the node goes back on the stack if it has more
     * clauses to try, with its resolvent pushed on top. When the branches run out or the callback
     * interrupts, it returns null and closes the context. After close, branches is null, so every
     * further call returns null.
     */
    public Term nextAnswer() {
        Rule result = null;
        if (branches != null) {
            InferenceNode node;
            while (!branches.isEmpty() && !callback.isInterrupted()) {
                node = (InferenceNode) branches.pop();
                result = node.resolveBuiltin();
                if (null != result) {
                    break;
                }
                Rule resolvent = (Rule) node.nextResolvent(callback);
                if (checkInterrupted()) {
                	result = null; // and close() to clean up
                	break;
                }
                if (null != resolvent) {
                    // The node sits below its resolvent, so backtracking resumes it only after the
                    // new subgoal's subtree is exhausted.
                    if (node.hasMoreBranches()) {
                        branches.push(node);
                    } else {
                        node.clearBranches();
                    }
                    if (null == result) {
                        branches.push(new InferenceNode(resolvent, this));
                    }
                }
            }
        }
        Term answer;
        if (null == result) {
            answer = null;
            close();
        } else {
            answer = result.getHead();
        }
        return answer;
    }

    /**
     * This resets every term recorded on the goal stack, then drops both stacks. A second call
     * skips the goal stack because of the null check.
     */
    public void close() {
        if (null != goalStack) {
            goalStack.popDown(0);
            goalStack = null;
        }
        branches = null;
    }

    public QueryEngine getTracer() {
        return interpreter.getSymbolTable();
    }

	public NdFormulaEvaluator getFormulaEvaluator() {
		return interpreter.getFormulaEvaluator();
	}

}
