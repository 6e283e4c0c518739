package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;

/**
 * The display name here is always empty. getName returns only what setName stored, and null before
 * that.
 */
public class NdFlowElementEntityAdapter extends NdDefFlowBlockEntityAdapter {

    public NdFlowElementEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
        super(entity, reportDetails);
    }

    public NdFlowElementEntityAdapter(Object entity) {
        this(entity, null);
    }

    public String getDisplayName(boolean forLink) {
        String result = "";
        return result;
    }
    public String getFullDisplayName(boolean forLink) {
        return getDisplayName(forLink);
    }

    public String getName() {
        return name;
    }
    public void setName(String aName) {
        name = aName;
    }

    /**
     * The type is computed once and cached. For an entity node that is none of the three kinds it
     * stays null and is looked up again on every call. The entity must be an NdPromFlowEntityNode.
     */
    public String getType() {
        NdPromFlowEntityNode nativeEntity = (NdPromFlowEntityNode)getEntity();
        if (type == null) {
            if (nativeEntity instanceof NdPromFlowVariable)
               type="flowvariable";
            else if (nativeEntity instanceof NdPromFlowFlow)
               type="flow";
            else if (nativeEntity instanceof NdPromFlowEvent)
               type="flowevent";
        }
        return type;
    }

    private String name = null;  // constructed label assigned through setName
    private String type = null;  // cached type, computed on first use

}
