/*
 * Operations a client invokes on a ruleflow: reading its info, inserting, removing and replacing
 * flow entities and decision branches, querying linked instances, and moving entities through
 * transferables. Failures are reported as NdRuleflowModelException. NdRuleflowModelFactory returns
 * NdRuleflowInstanceModel as the implementation, and NdRuleflowServlet names this interface as the
 * remote interface of its server model.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModel;

import java.awt.datatransfer.Transferable;

/**
 * This interface exposes user interactions for metaphor-entity "ruleflow".
 * @see com.quarilix.template.metaphor.NdMetaphorModel
 */

public interface NdRuleflowModel extends
        NdMetaphorModel
{

    NdRuleflowInfo getRuleflowInfo()
            throws NdRuleflowModelException;

    String insertFlowEntityAt(
            String flowPath,
            String template,
            int insertAt)
            throws NdRuleflowModelException;

    void removeFlowEntities(String[] flowPaths)
            throws NdRuleflowModelException;

    String insertFlowDecisionBranchAt(
            String flowPath,
            String template,
            int insertAt)
            throws NdRuleflowModelException;

    void removeFlowDecisionBranchesAt(String[] flowPaths)
            throws NdRuleflowModelException;

    NdMetaphorInstanceLinkInfo[] getLinkedInstancePaths(String type);

    String[][] getFilterParamsForLinkedMetaphor(
            int placeholderId,
            int entityType,
            String metaphorInstanceName);

    void replaceFlowEntity(
            String selectedEntityPath,
            String replacingTemplate)
            throws NdRuleflowModelException;
    
    void replaceFlowDecisionBranch(String decisionBranchPath, String template)
            throws NdRuleflowModelException;

    /**
     * NdRuleflowHmiServerModel keeps the transferable on the server: its copy and cut return null,
     * and its paste and replace ignore the transferable argument.
     */
    public Transferable copyFlowEntitiesToTransferable(String[] flowEntityPaths)
            throws NdRuleflowModelException;
    public Transferable cutFlowEntitiesToTransferable(String[] flowEntityPaths)
            throws NdRuleflowModelException;
    public String[] pasteFlowEntitiesFromTransferable(
                String[] superFlowPaths,
                Transferable transferable,
                int insertAt)
            throws NdRuleflowModelException;
    public void replaceFlowEntitiesFromTransferable(
                String[] superFlowPaths,
                String[] flowPaths,
                Transferable transferable,
                int insertAt)
            throws NdRuleflowModelException;
}
