/*
 * Stores one decision-graph node's values on an instantiation element: its name, label, current
 * level, predecessor names, and its condition and action cells, all read and written through
 * ActionCellModel's keyed helpers and the shared MetaphorElementHelper store. Condition cells live
 * in the "condition cells" group and action cells in "action cells". The null action binding is
 * kept as "__ND_NullActionBindingTemplate" in storage and converted to its display name when read.
 * getConditionText rebuilds a condition string from the first rule of the element's "srl" content
 * section.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdDecGraphConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.ConditionCellAccess;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.ActionCellModel;

import java.text.MessageFormat;

public class DecGraphNodeModel extends ActionCellModel {

    public DecGraphNodeModel(NdInstantiationElement element, MetaphorElementHelper store) {
        super(element, store);
    }

    public Object clone() {
        // The element is cloned, but the clone shares the same store.
        return new DecGraphNodeModel((NdInstantiationElement)getElement().clone(), getStore());
    }

    public String getNodeName() throws NdMetaphorModelException {
        return getString("__ND_NodeNameVH", "");
    }

    /**
     * Does nothing unless the store has dynamic metaphor enabled. A non-condition column still
     * grouped under "__ND_EmptyGroupKey" is renamed to the action group, and the binding is
     * applied only when the cell's "binding" child is missing or empty, so existing bindings are
     * kept.
     */
    public void refreshBinding(String groupName, int column) {
        if (!getStore().isDynamicMetaphorEnabled()) {
            return;
        }
        boolean aisCondition = groupName.equals("condition cells");
        NdInstantiationElement e = findElementAt(groupName, column);
        initializeValues(e);
        if (!aisCondition && "__ND_EmptyGroupKey".equals(getCellGroupNameAt(groupName, column))) {
            setCellGroupNameAt("action cells", column, "__ND_ActionGroupName");
        }
        NdInstantiationElement bindings = getStore().getOrCreateElement(e, "binding");
        if (bindings == null || bindings.getElementCount() == 0) {
            applyBinding(groupName, column);
        }
    }

    public void setNodeName(String nodeName) throws NdMetaphorModelException {
        setString("__ND_NodeNameVH", nodeName);
    }

    public String getNodeLabel() throws NdMetaphorModelException {
        return getString("__ND_NodeLabelVH", "");
    }

    /**
     * Set the node label.
     * @param nodeLabel the node label as a string
     */
    public void setNodeLabel(String nodeLabel) throws NdMetaphorModelException {
        setString("__ND_NodeLabelVH", nodeLabel);
    }

    /**
     * Set the cell count of the action group.
     * @param count  the new count
     */
    public void setActionCellCount(int count) throws NdMetaphorModelException {
        // After the superclass sets the count, the cell at index count gets the action group name
        // and the null action binding's display name.
        super.setActionCellCount(count);
        setCellGroupNameAt("action cells", count, "__ND_ActionGroupName");
        setBindingAt("action cells", count, NdDecGraphConstants.DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME);
    }

    public String[] getConditionNames() throws NdMetaphorModelException {
        return getOtherBindingDisplayNames("condition cells");
    }

    /**
     * One row per condition value counted by ConditionCellAccess, each holding that condition
     * cell's display values; a count of 0 gives an empty array.
     */
    public String[][] getConditionValues() throws NdMetaphorModelException {
        int condCount = ConditionCellAccess.countValues(this);
        String[][] valueArray = new String[condCount][];
        for (int i=0; i<condCount; i++) {
            valueArray[i] = getDisplayValuesOf("condition cells", i);
        }
        return valueArray;
    }

    public void addConditionCell(String binding) throws NdMetaphorModelException {
        setBinding("condition cells", binding);
    }

    public String getConditionKey() throws NdMetaphorModelException {
        // The key is the display name of the first binding in the condition cells.
        return getFirstBindingDisplayName("condition cells");
    }

    public void setConditionCell(int index, String value) throws NdMetaphorModelException {
        setFirstValue("condition cells", index, value);
    }

    public void setConditionCellValues(int index, String[] values) throws NdMetaphorModelException {
        try {
            setValuesAt("condition cells", -1, index, values);
        } catch (NdInstantiationRuntimeException e) {
            // Only the message of the runtime exception is kept in the NdMetaphorModelException.
            throw new NdMetaphorModelException(e.getMessage());
        }
    }

    public String[] getConditionValueList(boolean formatted) throws NdMetaphorModelException {
        // Formatted output comes from ConditionCellAccess's instance display values; unformatted
        // output reads the group's display values directly.
        return formatted ? ConditionCellAccess.getInstanceDisplayValues(this) : getDisplayValues("condition cells");
    }

    public String[] getPredecessorNodeNames() throws NdMetaphorModelException {
        return getStringListValues("__ND_PredecessorNodeNameVH");
    }

    /**
     * Add a parent node name to the ancestor names local variable.
     * @param parentNodeName the parent node name as a string
     */
    public void addPredecessorNodeName(String parentNodeName)
        throws NdMetaphorModelException {
        // An absent slot 0 reads back as the default "false", so the first name fills slot 0 and
        // later names go through setAttribute.
        if ("false".equals(getStringAt("__ND_PredecessorNodeNameVH", 0, "false"))) {
            setStringAt("__ND_PredecessorNodeNameVH", 0, parentNodeName);
        } else {
            setAttribute("__ND_PredecessorNodeNameVH", parentNodeName);
        }
    }

    public void removePredecessorNodeName(String parentNodeName) throws NdMetaphorModelException {
        removeListItemByValue("__ND_PredecessorNodeNameVH", parentNodeName);
    }

    public void resetToEmpty() {
        // Sets the level label to the empty level label and the condition group to
        // "__ND_EmptyGroupKey", which isFormatBindable accepts.
        setLevelLabel(NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL);
        setCellGroupName("condition cells", "__ND_EmptyGroupKey");
    }

    public void clearLevelLabel() {
        setLevelLabel(NdDecGraphConstants.DECGRAPH_EMPTY_LEVEL_LABEL);
    }

    public void setLevelLabel(String level) {
        // getCurrentLevel reads this value back with "" when it is unset, and
        // DecGraphNode.isAction compares against it.
        getStore().setInstanceValue(getElement(), "__ND_CurrentLevelVH", level);
    }

    public String getCurrentLevel() {
        return getStore().getValueOrDefault(getElement(), "__ND_CurrentLevelVH", "");
    }

    public void setConditionGroup(String group) {
        setCellGroupName("condition cells", group);
    }

    public String getConditionGroup() {
        return getCellGroupNameOf("condition cells");
    }

    public String fromStoredBinding(String binding) {
        // binding must be non-null, because equals is called on it.
        if (binding.equals("__ND_NullActionBindingTemplate")) {
            return NdDecGraphConstants.DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME;
        }
        else {
            return super.fromStoredBinding(binding);
        }
    }

    public String toStoredBinding(String binding) {
        if (binding.equals(NdDecGraphConstants.DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME)) {
            return "__ND_NullActionBindingTemplate";
        }
        else {
            return super.toStoredBinding(binding);
        }
    }

    /**
     * With str true the values are joined by commas into one argument, so {"1","2"} becomes
     * {"1,2"} and a frmt of "x in {0}" gives "x in 1,2"; with str false each value is its own
     * argument, so "{0}-{1}" gives "1-2". With str false, no values give "". frmt uses
     * MessageFormat syntax, so single quotes in it act as quoting characters.
     */
    public String formatConditionValues(boolean str, String frmt) {
        String[] conds = null;
        if (str) {
            String[] values = ConditionCellAccess.getInstanceDisplayValues(this);
            StringBuffer buffer = new StringBuffer();
            for (int i=0; i<values.length; i++) {
                buffer.append(values[i]);
                if (i < values.length - 1) {
                    buffer.append(",");
                }
            }
            conds = new String[]{buffer.toString()};
        }
        else {
            conds = ConditionCellAccess.getDisplayValues(this);
        }
        String retval = null;
        if (conds == null || conds.length == 0) {
            retval = "";
        } else {
            MessageFormat cft = new MessageFormat(frmt);
            retval = cft.format(conds);
        }
        return retval.toString();
    }

    /**
     * Takes the first container of the "srl" section and then that rule's last element, and scans
     * its children for the first text starting with "if (". The result is '(' followed by every
     * later text element, skipping non-text elements and any text starting with "then {}";
     * whatever follows "if (" inside the opening element is dropped. Example: texts "if (", "a >
     * 1", " && b", "then {}" give "(a > 1 && b". If no "if (" text exists, the loop starts past
     * the end and the result is just "(".
     */
    public String getConditionText() throws TemplateRenderException {
        NdInstantiationElement node = getElement();
        StringBuffer buffer = new StringBuffer();
        try {
            NdContentContainer rootContainer = node.resolveContentSection("srl", false, true, null);
            NdContentContainer rule = (NdContentContainer) rootContainer.getElements()[0];
            NdContentElement[] elements = rule.getElements();
            NdContentContainer ruleGroup = (NdContentContainer)elements[elements.length-1];
            elements = ruleGroup.getElements();
            // skip up to the text element that opens the condition
            int i = 0;
            while (i < elements.length) {
                if (elements[i].isText() && ((NdText) elements[i]).getText().startsWith("if (")) {
                    break;
                }
                i++;
            }
            buffer.append('(');
            for (i++; i < elements.length; i++) {
                if (elements[i].isText() && !((NdText) elements[i]).getText().startsWith("then {}")) {
                    buffer.append(((NdText)elements[i]).getText());
                }
            }
        } catch (NdTemplateResolveException e) {
            throw new TemplateRenderException(e);
        } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
        }
        return buffer.toString();
    }

    protected boolean isFormatBindable(String groupName) {
        // True only for the empty group key and the action group name.
        return "__ND_EmptyGroupKey".equals(groupName) || "__ND_ActionGroupName".equals(groupName);
    }
}
