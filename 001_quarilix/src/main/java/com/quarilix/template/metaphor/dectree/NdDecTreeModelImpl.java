/*
 * Holds the decision-tree model that passes nearly every editing and query call to one
 * NdDecTreeInstanceModel it owns, and adds a little logic of its own. To the template renderer it
 * presents the tree as a directed graph. A node's successors are the child groups under its child
 * links, its single predecessor is its parent, and the root has no predecessor. Condition and
 * action source text for a node is built by the node itself. The class also picks an execution
 * mode from the metaphor descriptor, the project's code generator factory and the given options,
 * and it collects the formal parameter names.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorVerificationResultInfo;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A client and server data model for the Decision Tree metaphor instance.
 */
public class NdDecTreeModelImpl
        implements NdDecTreeModel, NdDecTreeServerModel
{
    /**
     * Sole holder of the tree state. It is created with this object and never replaced here, so
     * every delegating method and the DagView returned by getDAG refer to this same model.
     */
    NdDecTreeInstanceModel instanceModel = new NdDecTreeInstanceModel();

    /**
     * Package-private, so instances are created from within this package. The instance model
     * already exists at this point but has no metaphor instance until setMetaphorInstance runs.
     */
    NdDecTreeModelImpl()
    {
    }

    /**
     * Set a metaphor instance for this client data model.
     */
    protected void setMetaphorInstance(NdInstantiationElement instance)
            throws NdMetaphorModelException, NdMetaphorWarningException
    {
        // Exceptions from the inner model, including the warning kind, pass straight to the
        // caller.
        instanceModel.setMetaphorInstance(instance);
    }

    /**
     * Node-based overload that returns the new link as a TreeNode, whereas the path-based overload
     * below returns a path. Both pass the chosen condition format label on unchanged.
     */
    public TreeNode addNewLink(DecisionTreeNode parentNode,
            String selectedConditionFormatLabel)
            throws NdMetaphorModelException
    {
        return instanceModel.addNewLink(parentNode,
                selectedConditionFormatLabel);
    }

    public NdDecTreePath addNewLink(
            NdDecTreePath path,
            String selectedConditionFormatLabel)
            throws NdMetaphorModelException
    {
        return instanceModel.addNewLink(path,
                selectedConditionFormatLabel);
    }

    public void cancelNodeEditing()
            throws NdMetaphorModelException
    {
        instanceModel.cancelNodeEditing();
    }

    /**
     * The Transferable made here is the kind of object pasteSubtreeFromTransferable takes back, so
     * the two methods together give copy and paste of a subtree through the inner model.
     */
    public Transferable copySubtreeToTransferable(NdDecTreePath top)
            throws NdMetaphorModelException
    {
        return instanceModel.copySubtreeToTransferable(top);
    }

    public void deleteNode(DecisionTreeNode node)
            throws NdMetaphorModelException
    {
        instanceModel.deleteNode(node);
    }

    /**
     * deleteNode, deleteSubtree and deleteSubtreeFromLink differ only in what names the part to
     * remove; the removal itself is done by the inner model.
     */
    public void deleteNode(NdDecTreePath path)
            throws NdMetaphorModelException
    {
        instanceModel.deleteNode(path);
    }

    public void deleteSubtree(NdDecTreePath top)
            throws NdMetaphorModelException
    {
        instanceModel.deleteSubtree(top);
    }

    public void deleteSubtreeFromLink(TreeNode link)
            throws NdMetaphorModelException
    {
        instanceModel.deleteSubtreeFromLink(link);
    }

    public void dispose()
    {
        instanceModel.dispose();
    }

    /**
     * Equality is decided by the inner model's equals applied to obj, and hashCode below delegates
     * the same way. A change to one must be matched in the other to keep the equals/hashCode
     * contract.
     */
    public boolean equals(Object obj)
    {
        return instanceModel.equals(obj);
    }

    public int getActionCount(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getActionCount(nodePath);
    }

    public String getActionEditingFormat(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getActionEditingFormat(nodePath,
                index);
    }

    public String getActionRenderingFormat(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getActionRenderingFormat(nodePath,
                index);
    }

    /**
     * Two indexes: index picks the action on the node and parameterIndex the parameter within it,
     * in the same order that setActionValue takes them.
     */
    public String getActionValue(NdDecTreePath nodePath, int parameterIndex,
            int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getActionValue(nodePath, parameterIndex,
                index);
    }

    public String[] getActionValues(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getActionValues(nodePath, index);
    }

    public String[] getAllowedActionFormatLabels(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getAllowedActionFormatLabels(nodePath,
                index);
    }

    public String[][] getAllowedActionValues(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getAllowedActionValues(nodePath,
                index);
    }

    public String[] getAllowedConditionGroupLabelsForOutgoingLinks(DecisionTreeNode node)
            throws NdMetaphorModelException
    {
        return instanceModel.getAllowedConditionGroupLabelsForOutgoingLinks(node);
    }

    /**
     * Path-based twin of the node overload above; both return the labels the inner model allows
     * for the outgoing links of the given parent.
     */
    public String[] getAllowedConditionGroupLabelsForOutgoingLinks(
            NdDecTreePath parentNodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getAllowedConditionGroupLabelsForOutgoingLinks(parentNodePath);
    }

    /**
     * Get the DiffQueryResultsTargetInfo object.
     *
     * @return DiffQueryResultsTargetInfo object
     */
    public NdPromDiffQueryResultsTargetInfo getDiffQueryResultsTargetInfo()
    {
        return instanceModel.getDiffQueryResultsTargetInfo();
    }

    /**
     * Unlike most readers here, this declares no checked exception; the row range is forwarded
     * unchanged.
     */
    public String[][] getFilterParamsForLinkedMetaphor(NdDecTreePath nodePath,
            int startRow, int endRow)
    {
        return instanceModel.getFilterParamsForLinkedMetaphor(nodePath,
                startRow, endRow);
    }

    public Object[] getFullTreeRenderingInformation()
    {
        return instanceModel.getFullTreeRenderingInformation();
    }

    /**
     * The incoming-link getters take the path of the node the link enters, not a path to the link.
     */
    public String[] getIncomingLinkAllowedConditionFormatLabels(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkAllowedConditionFormatLabels(nodePath);
    }

    public String[][] getIncomingLinkAllowedConditionValues(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkAllowedConditionValues(nodePath);
    }

    public String getIncomingLinkConditionValue(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkConditionValue(nodePath, index);
    }

    public String[] getIncomingLinkConditionValues(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkConditionValues(nodePath);
    }

    public String getIncomingLinkEditingFormat(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkEditingFormat(nodePath);
    }

    public String getIncomingLinkLabel(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkLabel(nodePath);
    }

    /**
     * The cast requires every node the renderer passes in to come from this model; any other
     * NdDAGNode type fails with ClassCastException. The condition text is built by the node from
     * the renderer.
     */
    public String getNodeConditionSrl(TemplateRenderer renderer, NdDAGNode n)
            throws TemplateRenderException
    {
        DecisionTreeNode node = (DecisionTreeNode) n;
        return node.buildConditionExpression(renderer);
    }

    /**
     * Renderer-based action generation. The overload below builds the action from a content
     * container and the graph's context instead.
     */
    public TextWriter genNodeActionSrl(TemplateRenderer renderer, NdDAGNode n)
            throws TemplateRenderException
    {
        DecisionTreeNode node = (DecisionTreeNode) n;
        return node.resolveResult(renderer);
    }

    public TextWriter genNodeActionSrl(MetaphorGraph metaphorGraph, NdContentContainer contentContainer, NdDAGNode n)
            throws TemplateRenderException
    {
        DecisionTreeNode node = (DecisionTreeNode) n;
        return node.convertContainer(metaphorGraph.getContext(), contentContainer);
    }

    /**
     * The label comes from the node's incoming link through the node overload of
     * getIncomingLinkLabel, which declares no checked exception here.
     */
    public String getNodeConditionLabel(NdDAGNode n)
    {
        DecisionTreeNode node = (DecisionTreeNode) n;
        return instanceModel.getIncomingLinkLabel(node);
    }

    public String getIncomingLinkRenderingFormat(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkRenderingFormat(nodePath);
    }


    public String getIncomingLinkSelectedConditionFormatLabel(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getIncomingLinkSelectedConditionFormatLabel(nodePath);
    }


    public String getInferredNodeLabel(DecisionTreeNode node, Vector meaningfulParameterPaths)
            throws NdMetaphorModelException
    {
        return instanceModel.getInferredNodeLabel(node, meaningfulParameterPaths);
    }

    /**
     * Returns the live inner model rather than a wrapper, so changes made through it take effect
     * in this model too.
     */
    public NdMetaphorInstanceModel getInstanceModel()
    {
        return instanceModel;
    }

    /**
     * When this object is also an HMI server model, its current HTTP session is lent to the inner
     * model for the lookup. The session is set back to null once the result is in hand, so it is
     * attached only for the length of this call.
     */
    public NdDecTreeInstanceLinkInfo[] getInstantiationPathsFromNode(NdDecTreePath nodePath)
    {
        if (this instanceof NdDecTreeHmiServerModel)
        {
            instanceModel.setHttpSesion(((NdDecTreeHmiServerModel) this).getCurrentSession());
        }

        NdDecTreeInstanceLinkInfo[] result = instanceModel.getInstantiationPathsFromNode(nodePath);
        instanceModel.setHttpSesion(null);
        return result;
    }

    public NdInstantiationElement getMetaphorInstance()
    {
        return instanceModel.getMetaphorInstance();
    }

    public String getMetaphorName()
    {
        return instanceModel.getMetaphorName();
    }

    public NdRangeTableModel getNodeActionsRangeTableModel(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeActionsRangeTableModel(nodePath);
    }

    public NdRangeTableModel getNodeConditionsRangeTableModel(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeConditionsRangeTableModel(nodePath);
    }

    /**
     * Maps an instantiation element back to its tree node through the inner model's case-element
     * lookup.
     */
    public NdDAGNode findNode(NdInstantiationElement element)
    {
        return instanceModel.findNodeForCaseElement(element);
    }

    public String getNodeLabel(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeLabel(nodePath);
    }

    public int getNodeOutgoingLinksCount(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeOutgoingLinksCount(nodePath);
    }

    public NdDecTreePath getNodeOutgoingNodeAt(NdDecTreePath nodePath, int linkIndex)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeOutgoingNodeAt(nodePath, linkIndex);
    }

    /**
     * A tree node has at most one parent, so predIndex is not used and the parent is returned for
     * any index.
     */
    public NdDAGNode getNodePredecessor(NdDAGNode n, int predIndex)
    {
        DecisionTreeNode node = (DecisionTreeNode) n;
        return node.getParentNode();
    }

    public int getNodePredecessorsCount(NdDAGNode n)
    {
        // Compares by identity with the root: the root has no predecessor and every other node has
        // exactly one, which is the count getNodePredecessor relies on.
        return n == getRootNode() ? 0 : 1;
    }


    public NdDecTreeNodeRenderingInfo getNodeRenderingInformation(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getNodeRenderingInformation(nodePath);
    }

    /**
     * An out-of-range index returns null instead of throwing. With three child links, indexes 0 to
     * 2 give the child group under each link, and 3 or -1 give null. A successor is the node group
     * reached through a link, not the link itself.
     */
    public NdDAGNode getNodeSuccessor(NdDAGNode node, int index)
    {
        DecisionTreeNode decNode = (DecisionTreeNode) node;
        DecisionTreeNode result = null;

        if ((index >= 0) && (index < decNode.getChildCount()))
        {
            TreeNode childLink = decNode.getChildLink(index);
            result = childLink.getChildGroup();
        }

        return result;
    }

    /**
     * The renderer argument is ignored; the inner model itself serves as the DAG view.
     */
    public DagView getDAG(TemplateRenderer renderer)
    {
        return instanceModel;
    }

    /**
     * Builds a new list in link order with one entry per child link, the child group of each; a
     * node with no links yields an empty list.
     */
    public List getNodeSuccessors(NdDAGNode node)
    {
        DecisionTreeNode decNode = (DecisionTreeNode) node;
        List result = new ArrayList();

        TreeNode[] childLinks = decNode.getChildLinks();

        for (int i = 0; i < childLinks.length; i++)
        {
            result.add(childLinks[i].getChildGroup());
        }

        return result;
    }

    public int getNodeSuccessorsCount(NdDAGNode node)
    {
        return ((DecisionTreeNode) node).getChildCount();
    }

    /**
     * Handle overload that requires the handle to be an NdDecTreePath. The count comes from the
     * inner model by path, not from a node object.
     */
    public int getNodeSuccessorsCount(NdDAGNodeHandle node)
    {
        return instanceModel.getNodeOutgoingLinksCount((NdDecTreePath) node);
    }


    /**
     * The row and column bounds of the range-table cells are forwarded unchanged; the inner model
     * decides how they limit the cells it returns.
     */
    public NdRangeTableCellInfo[] getRangeTableCellsInfo(NdDecTreePath nodePath,
            int startRow, int startColumn,
            int endRow, int endColumn)
            throws NdMetaphorModelException
    {
        return instanceModel.getRangeTableCellsInfo(nodePath,
                startRow, startColumn,
                endRow, endColumn);
    }

    /**
     * getNodePredecessorsCount compares against this value with ==, so it must be the same object
     * the tree's nodes use as their root.
     */
    public NdDAGNode getRootNode()
    {
        return instanceModel.getRootNode();
    }

    public String getSelectedActionFormatLabel(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        return instanceModel.getSelectedActionFormatLabel(nodePath,
                index);
    }

    public String getSelectedConditionGroupLabelForOutgoingLinks(DecisionTreeNode node)
            throws NdMetaphorModelException
    {
        return instanceModel.getSelectedConditionGroupLabelForOutgoingLinks(node);
    }

    public String getSelectedConditionGroupLabelForOutgoingLinks(NdDecTreePath parentNodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getSelectedConditionGroupLabelForOutgoingLinks(parentNodePath);
    }

    public Object[] getSubtreeRenderingInformation(NdDecTreePath topNodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.getSubtreeRenderingInformation(topNodePath);
    }

    public String getTemplateResourceBundle(NdTemplateManager manager,
            String locale)
    {
        return instanceModel.getTemplateResourceBundle(manager,
                locale);
    }

    public int getTreeLayout()
    {
        return instanceModel.getTreeLayout();
    }

    public int hashCode()
    {
        return instanceModel.hashCode();
    }

    public void insertAction(NdDecTreePath nodePath, int index)
            throws NdMetaphorModelException
    {
        instanceModel.insertAction(nodePath, index);
    }

    public TreeNode insertNewLink(DecisionTreeNode parentNode,
            int linkIndex,
            String selectedConditionFormatLabel)
            throws NdMetaphorModelException
    {
        return instanceModel.insertNewLink(parentNode, linkIndex,
                selectedConditionFormatLabel);
    }

    /**
     * Places a new node relative to siblingNodePath, offset by shift as the inner model interprets
     * it, and returns the path of the new node.
     */
    public NdDecTreePath insertNewNode(NdDecTreePath siblingNodePath, int shift, String label)
            throws NdMetaphorModelException
    {
        return instanceModel.insertNewNode(siblingNodePath, shift, label);
    }

    public DecisionTreeNode insertNewNodeBefore(DecisionTreeNode child)
            throws NdMetaphorModelException
    {
        return instanceModel.insertNewNodeBefore(child);
    }

    public NdDecTreePath insertNewNodeBefore(NdDecTreePath child)
            throws NdMetaphorModelException
    {
        return instanceModel.insertNewNodeBefore(child);
    }

    public boolean isActionNode(DecisionTreeNode node)
            throws NdMetaphorModelException
    {
        return instanceModel.isActionNode(node);
    }

    public boolean isActionNode(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.isActionNode(nodePath);
    }

    public boolean isReadOnly()
    {
        return instanceModel.isReadOnly();
    }

    /**
     * Action reordering, and link and node moves below, are all carried out by the inner model; no
     * index checks happen here.
     */
    public void moveAction(NdDecTreePath nodePath, int fromIndex, int toIndex)
            throws NdMetaphorModelException
    {
        instanceModel.moveAction(nodePath, fromIndex, toIndex);
    }

    public void moveLink(TreeNode link, int newIndex)
            throws NdMetaphorModelException
    {
        instanceModel.moveLink(link, newIndex);
    }

    public void moveNode(NdDecTreePath nodePath, int shift)
            throws NdMetaphorModelException
    {
        instanceModel.moveNode(nodePath, shift);
    }

    /**
     * Counterpart of copySubtreeToTransferable: inserts the copied subtree after
     * insertAfterNodePath and returns the path the inner model reports.
     */
    public NdDecTreePath pasteSubtreeFromTransferable(
            Transferable transferable,
            NdDecTreePath insertAfterNodePath)
            throws NdMetaphorModelException
    {
        return instanceModel.pasteSubtreeFromTransferable(transferable, insertAfterNodePath);
    }

    public void removeAction(NdDecTreePath nodePath,
            int index)
            throws NdMetaphorModelException
    {
        instanceModel.removeAction(nodePath, index);
    }

    public void selectActionFormat(NdDecTreePath nodePath,
            int index,
            String format)
            throws NdMetaphorModelException
    {
        instanceModel.selectActionFormat(nodePath,
                index,
                format);
    }

    public void selectConditionGroupForOutgoingLinks(DecisionTreeNode node,
            String conditionGroupLabel)
            throws NdMetaphorModelException
    {
        instanceModel.selectConditionGroupForOutgoingLinks(node,
                conditionGroupLabel);
    }

    public void selectConditionGroupForOutgoingLinks(NdDecTreePath parentNodePath,
            String conditionGroupLabel)
            throws NdMetaphorModelException
    {
        instanceModel.selectConditionGroupForOutgoingLinks(parentNodePath,
                conditionGroupLabel);
    }

    public void selectIncomingLinkConditionFormat(
            NdDecTreePath nodePath,
            String label)
            throws NdMetaphorModelException
    {
        instanceModel.selectIncomingLinkConditionFormat(nodePath,
                label);
    }

    public void selectLinkConditionFormat(TreeNode link, String format)
            throws NdMetaphorModelException
    {
        instanceModel.selectLinkConditionFormat(link, format);
    }

    public void setActionValue(
            NdDecTreePath nodePath, int parameterIndex, int index, String value)
            throws NdMetaphorModelException
    {
        instanceModel.setActionValue(nodePath, parameterIndex,
                index, value);
    }

    /**
     * Set a DiffQueryResultsTargetInfo object.
     *
     * @param dqrti DiffQueryResultsTargetInfo object
     */
    public void setDiffQueryResultsTargetInfo(NdPromDiffQueryResultsTargetInfo dqrti)
    {
        instanceModel.setDiffQueryResultsTargetInfo(dqrti);
    }

    public void setIncomingLinkConditionValue(
            NdDecTreePath nodePath, int index, String value)
            throws NdMetaphorModelException
    {
        instanceModel.setIncomingLinkConditionValue(nodePath,
                index, value);
    }

    public void setLinkConditionValue(TreeNode link, int index, String value)
            throws NdMetaphorModelException
    {
        instanceModel.setLinkConditionValue(link, index, value);
    }

    public void setMetaphorName(String name)
            throws NdMetaphorModelException
    {
        instanceModel.setMetaphorName(name);
    }

    /**
     * The argument named oid is passed through as the group label value to store.
     */
    public void setNodeGroupLabelInInstanceFile(NdDecTreePath nodePath, String oid)
            throws NdMetaphorModelException
    {
        instanceModel.setNodeGroupLabelInInstanceFile(nodePath, oid);
    }

    public void setNodeLabel(DecisionTreeNode node, String label)
            throws NdMetaphorModelException
    {
        instanceModel.setNodeLabel(node, label);
    }

    public void setNodeLabel(NdDecTreePath nodePath, String label)
            throws NdMetaphorModelException
    {
        instanceModel.setNodeLabel(nodePath, label);
    }

    /**
     * The read-only flag is kept in the inner model, and isReadOnly reads it back from there.
     */
    public void setReadOnly(boolean readOnly)
    {
        instanceModel.setReadOnly(readOnly);
    }

    public void setTreeLayout(int layout)
            throws NdMetaphorModelException
    {
        instanceModel.setTreeLayout(layout);
    }

    public void startNodeEditing(NdDecTreePath nodePath)
            throws NdMetaphorModelException
    {
        instanceModel.startNodeEditing(nodePath);
    }

    public void stopNodeEditing()
            throws NdMetaphorModelException
    {
        instanceModel.stopNodeEditing();
    }

    public String toString()
    {
        return instanceModel.toString();
    }

    /**
     * Verification is done entirely by the inner model, and its result object is returned as is.
     */
    public NdMetaphorVerificationResultInfo verify()
    {
        return instanceModel.verify();
    }

    public void saveAsDecisionGraph()
    {
    }

    public boolean isDynamicMetaphorEnabled()
    {
        return instanceModel.isDynamicMetaphorEnabled();
    }

    /**
     * Return the metaphor descriptor for this metaphor instance.
     *
     * @return the metaphor descriptor for this metaphor instance
     */
    private NdDecisionMetaphorDescriptor getMetaphorDescriptor()
    {
        return instanceModel.getMetaphorDescriptor();
    }

    /**
     * Picks the execution mode string in priority order. If the COBOL generator is configured, the
     * result is null whatever else is set. Otherwise a non-empty descriptor value from getIcon is
     * used as is. If that value is null or empty, the rule set's configured mode is used. If that
     * is also null, the options decide: compiled mode when compiled-by-default is on, otherwise
     * the decision-tree default from the options.
     */
    public String getEffectiveExecutionMode(NdExecutionModeOptions executionModeOptions)
    {
        String result = getMetaphorDescriptor().getIcon();

        // The COBOL code generator takes priority
        final boolean isCobolCodeGen = isCobolCodeGenFactory();
        // A null result here means no execution mode is given when COBOL is generated.
        if (isCobolCodeGen)
        {
            result = null;
        }
        else
        {
            // The check length() < 1 treats an empty string the same as null.
            if (result == null || result.length() < 1)
            {
                result = NdRuleSet.getConfiguredExecutionMode();
                if (result == null)
                {
                    if (executionModeOptions.getUseCompiledExecutionModeByDefault())
                    {
                        result = NdRuleSet.COMPILED_EXECUTION_MODE;
                    }
                    else
                    {
                        result = executionModeOptions.getDecisionTreeDefaultExecutionMode();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the project's code generator factory class name through the chain of template, manager
     * and project, and compares it exactly with the COBOL factory class name.
     */
    private boolean isCobolCodeGenFactory()
    {
        try
        {
            final String codeGenFactoryClass = ((NdPromRulesProject) getMetaphorInstance().getTemplate().getManager().getProject())
                    .getProjectAttributes().getCodeGenFactoryClass();

            final String cobolCodeGenFactory = "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory";
            return cobolCodeGenFactory.equals(codeGenFactoryClass);
        } catch (Exception ex)
        {
            // Any exception on that chain counts as not COBOL, for example a missing element or a
            // project that is not an NdPromRulesProject, so getEffectiveExecutionMode falls
            // through to its normal rules.
            return false;
        }
    }

    /**
     * Returns one name per formal parameter, in the order the inner model lists them, each
     * generated from that parameter's name content.
     */
    public String[] getFormalParameterNames()
    {
        final NdPromSrlParameterContent[] formalParams = instanceModel.getFormalParameters();
        final String[] result = new String[formalParams.length];
        for (int i = 0; i < result.length; i++)
        {
            try
            {
                result[i] = formalParams[i].getNameContent().generate();
            } catch (NdRomException ex)
            {
                // A name that fails to generate leaves null at its position. The array keeps its
                // full length, so its indexes still line up with getFormalParameterDeclarations.
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The renderer is not used; this getter and the declaration getters after it return the inner
     * model's arrays directly.
     */
    public NdPromSrlVariableContent[] getLocalVariableDeclarations(TemplateRenderer renderer)
            throws TemplateRenderException
    {
        return instanceModel.getLocalVariables();
    }

    public NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(TemplateRenderer renderer)
            throws TemplateRenderException
    {
        return instanceModel.getLocalObjects();
    }

    public NdPromSrlParameterContent[] getFormalParameterDeclarations(TemplateRenderer renderer)
            throws TemplateRenderException
    {
        return instanceModel.getFormalParameters();
    }

    public NdContentContainer[] getUserDefinedPatterns(TemplateRenderer renderer)
            throws TemplateRenderException
    {
        return instanceModel.getUserDefinedPatterns();
    }

    public NdContentContainer[] getUserDefinedRules(TemplateRenderer renderer)
            throws TemplateRenderException
    {
        return instanceModel.getUserDefinedRules();
    }

    /**
     * The return type name is taken from the descriptor's tooltip value.
     */
    public String getReturnTypeName()
    {
        return instanceModel.getMetaphorDescriptor().getTooltip();
    }
}
