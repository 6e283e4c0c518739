/*
 * Answers whether the query's source is a direct child of a flow target. Each collect method hands
 * one or more child arrays of the target (variables, decision branches, flow items or events) to
 * the inherited setComposedOf. executeInternal then reports the inherited isComposedOf flag.
 * collectComposition picks the handler by the target's runtime type and passes projects to the
 * inherited evaluateProject. Only one level is gathered, so a decision contributes its branches
 * but not the items inside them.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefFlowComposedOfQueryPrimitive extends NdPromXRefSubComposedOfQueryPrimitive {

    public NdPromXRefFlowComposedOfQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
        super(parent);
    }


    /**
     * Runs the type dispatch once on the query target; the returned flag is whatever setComposedOf
     * or evaluateProject recorded during that pass.
     */
    public boolean executeInternal() throws NdRomQueryException {
        collectComposition(getTarget());
        return isComposedOf;
    }


    /**
     * Gates which targets this primitive handles, and this includes whole projects as well as flow
     * elements.
     */
    public boolean isApplicable(Object target) {
        return (target instanceof NdPromProject) ||
                (target instanceof NdPromFlowRuleflow) ||
                (target instanceof NdPromFlowDecision) ||
                (target instanceof NdPromFlowDecisionBranch) ||
                (target instanceof NdPromFlowLoop) ||
                (target instanceof NdPromFlowFlow) ||
                (target instanceof NdPromFlowEvent) ||
                (target instanceof NdPromFlowEventset);
    }


    private void setComposedOfVariables(NdPromFlowVariable[] variables) {
      setComposedOf(variables);
    }

    private void collectDecision(NdPromFlowDecision decision) {
        // A decision is composed of its branch objects themselves, not of the flows those branches
        // hold.
        setComposedOf(decision.getFlowDecisionBranches());
    }

    private void collectBranch(NdPromFlowDecisionBranch branch) {
        // A branch counts as composed of the items of its flow; the flow object itself is not
        // offered to setComposedOf.
        collectFlow(branch.getFlowFlow());
    }

    private void collectEventset(NdPromFlowEventset eventset) {
        setComposedOfEvents(eventset.getFlowEvents());
    }

    /**
     * A loop contributes its declared variables and then the items of its body flow.
     */
    private void collectLoop(NdPromFlowLoop loop) {
        setComposedOfVariables(loop.getFlowVariables());

        collectFlow(loop.getFlowFlow());
    }

    private void setComposedOfFlowItems(NdPromFlowFlowItem[] flowItems) {
        setComposedOf(flowItems);
    }


    private void collectFlow(NdPromFlowFlow flow) {
        setComposedOfFlowItems(flow.getFlowFlowItems());
    }

    private void setComposedOfEvents(NdPromFlowEvent[] events) {
        setComposedOf(events);
    }

    /**
     * A ruleflow contributes three groups in turn: its variables, the items of its main flow, and
     * its events.
     */
    private void collectRuleflow(NdPromFlowRuleflow ruleflow) {
        setComposedOfVariables(ruleflow.getFlowVariables());

      collectFlow(ruleflow.getFlowFlow());
      setComposedOfEvents(ruleflow.getFlowEvents());
    }
    
    /**
     * Eventset is tested before NdPromFlowFlow, so an object matching both goes to
     * collectEventset. The catch rethrows the repository's checked exception as the query
     * exception that executeInternal declares.
     */
    private void collectComposition(Object target) throws NdRomQueryException {
        try {
            if (target instanceof NdPromProject) {
                evaluateProject((NdPromProject) target);
            } else if (target instanceof NdPromFlowRuleflow) {
                collectRuleflow((NdPromFlowRuleflow) target);
            } else if (target instanceof NdPromFlowDecision) {
                collectDecision((NdPromFlowDecision) target);
            } else if (target instanceof NdPromFlowDecisionBranch) {
                collectBranch((NdPromFlowDecisionBranch) target);
            } else if (target instanceof NdPromFlowLoop) {
                collectLoop((NdPromFlowLoop) target);
            } else if (target instanceof NdPromFlowEventset) {
                collectEventset((NdPromFlowEventset) target);
            } else if (target instanceof NdPromFlowFlow) {
                collectFlow((NdPromFlowFlow) target);
            }
        } catch (NdRomException e) {
            throw new NdRomQueryException(e);
        }
    }

}
