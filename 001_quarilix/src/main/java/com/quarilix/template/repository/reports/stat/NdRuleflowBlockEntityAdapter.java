/*
 * Adapts a block inside a ruleflow. Its type key comes from the block's class, and its name from
 * an explicit override or the display name. Its link goes into the parent ruleflow's page or, for
 * a ruleflow block, to that block's own page.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.reports.NdReportUtility;

/**
 * Implementation of <code>NdEntityAdapter</code> for ruleflow blocks.
 */
public class NdRuleflowBlockEntityAdapter extends NdDefFlowBlockEntityAdapter {
    /**
     * Set through setName; null or empty means the display name is used.
     */
    private String explicitName;
    private String type;

    public NdRuleflowBlockEntityAdapter(Object key, NdStaticReportDetails reportDetails) {
        super(key, reportDetails);
    }

    public NdRuleflowBlockEntityAdapter(Object key) {
        this(key, null);
    }

    /**
     * Other blocks get an inner link on the parent ruleflow's page, addressed by parent name, this
     * block's type and its location category. A ruleflow block links to its own complex page by
     * type and name.
     */
    protected String wrapWithLink(String text) {
        String result = text;
        NdPromFlowEntityNode ruleflowBlock = (NdPromFlowEntityNode) getEntity();
        String category = getLocation(ruleflowBlock);

        if (!isRuleflowBlock(ruleflowBlock)) {
            result = NdReportUtility.createComplexEntityPageInnerLink(getReportDetails(), text,
                    "ruleflow", getParentRuleflowName(ruleflowBlock), getType(),
                    category);
        } else {
            result = NdReportUtility.createComplexEntityPageLink(getReportDetails(), text,
                    getType(), getName());
        }

        return result;
    }

    public String getDisplayName(boolean wrap) {
        String name = ((NdPromFlowFlowItem) getEntity()).getName();

        if (wrap) {
            name = wrapWithLink(name);
        }

        return name;
    }

    public String getFullDisplayName(boolean wrap) {
        return getDisplayName(wrap);
    }

    /**
     * An explicit name of "" counts as unset, so setName("") restores the display name.
     */
    public String getName() {
        if ((explicitName == null) || (explicitName.length() == 0)) {
            return getDisplayName();
        } else {
            return explicitName;
        }
    }

    public void setName(String newName) {
        explicitName = newName;
    }

    /**
     * Classes are tested in order and the first match wins; for example, an NdPromFlowLoop gives
     * "loop". A block of none of these classes leaves type null, so the test repeats on each call
     * and callers such as wrapWithLink receive null.
     */
    public String getType() {
        NdPromFlowFlowItem ruleflow = (NdPromFlowFlowItem) getEntity();

        if (type == null) {
            if (ruleflow instanceof NdPromFlowTask) {
                type = "task";
            } else if (ruleflow instanceof NdPromFlowLoop) {
                type = "loop";
            } else if (ruleflow instanceof NdPromFlowDecision) {
                type = "decision";
            } else if (ruleflow instanceof NdPromFlowEvent) {
                type = "eventwait";
            } else if (ruleflow instanceof NdPromFlowSubprocess) {
                type = "subprocess";
            } else if (ruleflow instanceof NdPromFlowRuleflow) {
                type = "ruleflow";
            }
        }

        return type;
    }
}
