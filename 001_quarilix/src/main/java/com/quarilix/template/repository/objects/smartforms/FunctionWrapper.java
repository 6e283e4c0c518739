/*
 * Gives typed access to a smart-forms function stored in a template instance. Its name, display
 * name and id are single valued children, its operands are a list of child elements wrapped one by
 * one in OperandWrapper, and its prefix is kept as a list of valued items. Every accessor reads or
 * writes the wrapped instance directly, so several wrappers over one instance see each other's
 * changes. Getters use lookup and return null or an empty list when a child is absent. Setters and
 * createOperand use create to obtain the child before writing.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.ArrayList;
import java.util.List;

public class FunctionWrapper implements NdPromSmartFormsFunction {

    public final static String NAME_KEY = "NameVH";
    public final static String DISPLAY_NAME_KEY = "DisplayNameVH";
    public final static String ID_KEY = "IdVH";
    public final static String OPERAND_KEY = "OperandVH";
    public final static String PREFIX_KEY = "PrefixVH";
    private NdInstantiationElement instance;

    public FunctionWrapper(NdInstantiationElement instance) {
        this.instance = instance;
    }

    public String getName() {
        NdValuedInstance name = (NdValuedInstance) instance.lookup(NAME_KEY);
        if (name == null)
            return null;
        return name.getValue();
    }

    public void setName(String name) {
        ((NdValuedInstance) instance.create(NAME_KEY)).setValue(name);
    }

    public String getDisplayName() {
        NdValuedInstance displayName = (NdValuedInstance) instance
                .lookup(DISPLAY_NAME_KEY);
        if (displayName == null)
            return null;
        return displayName.getValue();
    }

    public void setDisplayName(String displayName) {
        ((NdValuedInstance) instance.create(DISPLAY_NAME_KEY))
                .setValue(displayName);
    }

    public String getId() {
        NdValuedInstance id = (NdValuedInstance) instance.lookup(ID_KEY);
        if (id == null)
            return null;
        return id.getValue();
    }

    public void setId(String id) {
        ((NdValuedInstance) instance.create(ID_KEY)).setValue(id);
    }

    /**
     * Builds a new list on each call, wrapping every element of the operand list in a fresh
     * OperandWrapper; a missing operand list yields an empty list, not null.
     */
    public List getOperands() {
        List m_operands = new ArrayList();
        NdInstantiationList operands = (NdInstantiationList) instance
                .lookup(OPERAND_KEY);
        for (int i = 0; operands != null && i < operands.getElementCount(); i++) {
            NdInstantiationElement operand = operands.getElement(i);
            m_operands.add(new OperandWrapper(operand));
        }
        return m_operands;
    }

    /**
     * Uses lookup, not create, so the operand list must already exist, for example after
     * createOperand; otherwise the addElement call on the null list throws a NullPointerException.
     */
    public void addOperand(NdPromSmartFormsOperand operand) {
        ((NdInstantiationList) instance.lookup(OPERAND_KEY)).addElement(operand
                .getInstance());
    }

    /**
     * Obtains the operand list, asks it for a fresh list item, appends that item and returns it
     * wrapped, so each call adds one operand.
     */
    public NdPromSmartFormsOperand createOperand() {
        NdInstantiationList operand = (NdInstantiationList) instance
                .create(OPERAND_KEY);
        NdInstantiationElement operandInstance = operand
                .createItemOrSelectionForList();
        operand.addElement(operandInstance);
        return new OperandWrapper(operandInstance);
    }

    public NdInstantiationElement getInstance() {
        return instance;
    }

    public Object clone() {
        return new FunctionWrapper((NdInstantiationElement) getInstance()
                .clone());
    }

    /**
     * An existing but empty prefix list gives null, the same as a missing one.
     */
    public String getPrefix() {
        String prefix = null;
        NdInstantiationList prefixList = (NdInstantiationList) instance
                .lookup(PREFIX_KEY);
        if (prefixList == null)
            return null;
        // the last prefix in the list wins
        for (int i = 0; i < prefixList.getElementCount(); i++) {
            NdValuedInstance prefixForm = (NdValuedInstance) prefixList
                    .getElement(i);
            prefix = prefixForm.getValue();
        }
        return prefix;
    }

    /**
     * Appends a new item instead of overwriting, so after setPrefix("a") then setPrefix("b") the
     * list holds both items and getPrefix returns "b".
     */
    public void setPrefix(String prefix) {
        NdInstantiationList prefixList = (NdInstantiationList) instance
                .create(PREFIX_KEY);
        NdValuedInstance prefixForm = (NdValuedInstance) prefixList
                .createItemOrSelectionForList();
        prefixForm.setValue(prefix);
        prefixList.addElement(prefixForm);
    }
}
