/*
 * Wraps one operand of a smart-forms function, stored as a template instance with data type, type
 * and id valued children and an operand-value list. Construction reads the allowed value kinds
 * from the instance's template into arguments. createOperandValue later turns one of these into a
 * path naming the variant to create. getValue reads back the stored value and picks its wrapper
 * from the operand's type string, while setValue writes into the last slot of that list.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Vector;

public class OperandWrapper implements NdPromSmartFormsOperand {

    public final static String DATA_TYPE_KEY = "DataTypeVH";
    public final static String TYPE_KEY = "TypeVH";
    public final static String ID_KEY = "IdVH";
    public final static String OPERAND_VALUE_KEY = "OperandValueVH";
    private NdInstantiationElement instance;
    /**
     * Allowed operand value strings, in template order; an index into this vector is what
     * createOperandValue receives. Stays null if reading the template throws NdTemplateException.
     */
    private Vector arguments;

    public OperandWrapper(NdInstantiationElement instance) {
        this.instance = instance;
        loadArguments();
    }

    // Collects the allowed operand value kinds from the fourth template parameter.
    private void loadArguments() {
        try {
            NdProviderStaticArg allowables[] = ((NdValuedTemplate) ((NdStructuredTemplate) instance
                    .getTemplate()).getParameters()[3].getTemplate())
                    .getArguments();
            arguments = new Vector(allowables.length);
            for (int i = 0; i < allowables.length; i++) {
                arguments.addElement(allowables[i].getValue());
            }
        } catch (NdTemplateException e) {
            e.printStackTrace();
        }
    }

    public NdInstantiationElement getInstance() {
        return instance;
    }

    /**
     * Getters return null when the named child is absent, while the setters below create the child
     * first.
     */
    public String getDataType() {
        NdValuedInstance dataType = (NdValuedInstance) instance
                .lookup(DATA_TYPE_KEY);
        if (dataType == null)
            return null;
        return dataType.getValue();
    }

    public String getType() {
        NdValuedInstance type = (NdValuedInstance) instance.lookup(TYPE_KEY);
        if (type == null)
            return null;
        return type.getValue();
    }

    public String getId() {
        NdValuedInstance id = (NdValuedInstance) instance.lookup(ID_KEY);
        if (id == null)
            return null;
        return id.getValue();
    }

    public void setDataType(String dataType) {
        ((NdValuedInstance) instance.create(DATA_TYPE_KEY)).setValue(dataType);
    }

    public void setType(String type) {
        ((NdValuedInstance) instance.create(TYPE_KEY)).setValue(type);
    }

    public void setId(String id) {
        ((NdValuedInstance) instance.create(ID_KEY)).setValue(id);
    }

    public String toString() {
        StringBuffer operandBuf = new StringBuffer();
        operandBuf.append(" \n Operand: :");
        operandBuf.append(" \n  id:");
        return operandBuf.toString();
    }

    /**
     * Every element is visited, but each one overwrites the previous result, so the last element
     * decides; the wrapper type comes from getType, not from the element. For example, type
     * "xpath" gives a SmartFormsValueGroup and type "function" a FunctionWrapper, while any other
     * type, including null, returns null.
     */
    public NdPromSmartFormsOperandValue getValue() {
        NdInstantiationList operandValueList = (NdInstantiationList) instance
                .lookup(OperandWrapper.OPERAND_VALUE_KEY);
        if (operandValueList == null)
            return null;
        NdPromSmartFormsOperandValue operandValue = null;
        for (int i = 0; operandValueList != null
                && i < operandValueList.getElementCount(); i++) {
            NdInstantiationElement elementAt = operandValueList
                    .getElement(i);
            String type = getType();
            if ("data".equals(type) || "instance".equals(type)
                    || "xpath".equals(type)) {
                operandValue = new SmartFormsValueGroup(elementAt);
            } else if ("function".equals(type)) {
                operandValue = new FunctionWrapper(elementAt);
            }
        }
        return operandValue;
    }

    /**
     * When a value already exists, the last one, which getValue reads, is replaced; otherwise the
     * new value is appended.
     */
    public void setValue(NdPromSmartFormsOperandValue value) {
        NdInstantiationList operandValue = (NdInstantiationList) instance
                .create(OperandWrapper.OPERAND_VALUE_KEY);
        if (operandValue.getElementCount() > 0)
            operandValue.replaceElement(operandValue.getElement(operandValue
                    .getElementCount() - 1), value.getInstance());
        else
            operandValue.addElement(value.getInstance());
    }

    /**
     * The index selects both the key and the wrapper: with key K at that index the created path is
     * "OperandValueVH[0:K]", and indexes 0, 1 and 2 map to value group, expression and function.
     * Any other index inside the vector returns null, and one beyond its size throws from
     * elementAt.
     */
    public NdPromSmartFormsOperandValue createOperandValue(int elementIndex) {
        String key = (String) arguments.elementAt(elementIndex);
        NdInstantiationElement object = instance.create((new StringBuffer())
                .append("OperandValueVH[0:").append(key).append(
                        "]").toString());
        NdPromSmartFormsOperandValue operandValue = null;
        switch (elementIndex) {
        case 0:
            operandValue = new SmartFormsValueGroup(object);
            break;

        case 1:
            operandValue = new SmartFormsExpression(object);
            break;

        case 2:
            operandValue = new FunctionWrapper(object);
            break;
        }
        return operandValue;
    }

    /**
     * The copy's constructor reloads arguments from the cloned instance's template.
     */
    public Object clone() {
        return new OperandWrapper((NdInstantiationElement) getInstance()
                .clone());
    }

}
