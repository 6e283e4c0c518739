package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.reports.NdReportUtility;

public class NdFlowEntityAdapter extends NdFlowElementEntityAdapter {

    public NdFlowEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public NdFlowEntityAdapter(Object entity) {
        this(entity, null);
    }

    protected String wrapWithLink(String entityName) {
        String result = entityName;
        // The flow's parent must be an NdPromFlowFlowItem. The link is built from that item's
        // location and the name of its parent ruleflow.
        NdPromFlowFlowItem rflowItem = (NdPromFlowFlowItem) ((NdPromFlowFlow)getEntity()).getParent();
        String fullyQualifiedName = getLocation(rflowItem);
        result = NdReportUtility.createComplexEntityPageInnerLink(getReportDetails(), entityName, "ruleflow", getParentRuleflowName(rflowItem), getType(), fullyQualifiedName);
        return result;
    }

    /**
     * Label is NAME_BRANCH plus the branch's 1-based position among the decision's branches, so
     * the third branch gives NAME_BRANCH + " 3". Outside a decision, or with no equal branch, it
     * is NAME_BRANCH alone. forLink is ignored.
     */
    public String getDisplayName(boolean forLink) {
        String branchName = "";
        NdPromEntityNode flowItem = ((NdPromFlowFlow)getEntity()).getParent();
        NdPromEntityNode container = flowItem.getParent();
        if (container instanceof NdPromFlowDecision) {
            NdPromFlowDecisionBranch[] branches = ((NdPromFlowDecision)container).getFlowDecisionBranches();
            // The loop stops at the first equal branch once branchName is no longer empty.
            for (int i = 0; i < branches.length && branchName.length()==0; i++) {
                if (branches[i].equals(flowItem))
                    branchName = " " + (i+1);
            }
        }
        return NAME_BRANCH + branchName;
    }

    public String getFullDisplayName(boolean forLink) {
        return getDisplayName(forLink);
    }

}
