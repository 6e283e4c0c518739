/*
 * Exposes a ruleset variable held in a template instance. Its data type, name, display name and
 * default value are each a valued child that getters find by lookup and setters obtain through
 * create before writing. getDisplayName falls back to the first child element when no display name
 * child exists, and dispose detaches the instance from its parent.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class RulesetVariableWrapper implements NdPromSmartFormsRulesetVariable {

    public final static String DATA_TYPE_KEY = "DataTypeVH";
    private final static String DISPLAY_NAME_KEY = "DisplayNameVH";
    private final static String NAME_KEY = "NameVH";
    private final static String DEFAULT_VALUE_KEY = "DefaultValueVH";
    private NdInstantiationElement instance = null;

    public RulesetVariableWrapper(NdInstantiationElement instance) {
        this.instance = instance;
    }

    public NdInstantiationElement getInstance() {
        return instance;
    }

    /**
     * Returns null when no data type child exists; the other simple getters follow the same rule.
     */
    public String getDataType() {
        NdValuedInstance dataType = (NdValuedInstance) instance
                .lookup(DATA_TYPE_KEY);
        if (dataType == null)
            return null;
        return dataType.getValue();
    }

    /**
     * Without a display name entry, the child at index 0 is read as a NdValuedInstance, so this
     * relies on that first child being valued.
     */
    public String getDisplayName() {
        NdValuedInstance displayName = (NdValuedInstance) instance
                .lookup(DISPLAY_NAME_KEY);
        // the first child element stands in when there is no display name entry
        if (displayName == null && instance.getElementCount() > 0)
            return ((NdValuedInstance) instance.getElement(0)).getValue();
        if (displayName == null)
            return null;
        return displayName.getValue();
    }

    public String getName() {
        NdValuedInstance name = (NdValuedInstance) instance.lookup(NAME_KEY);
        if (name == null)
            return null;
        return name.getValue();
    }

    public void setDataType(String dataType) {
        ((NdValuedInstance) instance.create(DATA_TYPE_KEY)).setValue(dataType);
    }

    public void setDisplayName(String displayName) {
        ((NdValuedInstance) instance.create(DISPLAY_NAME_KEY))
                .setValue(displayName);
    }

    public void setName(String name) {
        ((NdValuedInstance) instance.create(NAME_KEY)).setValue(name);
    }

    /**
     * The default value is stored as a string, so the returned Object is that string, or null when
     * no default value child exists.
     */
    public Object getValue() {
        NdValuedInstance value = (NdValuedInstance) instance
                .lookup(DEFAULT_VALUE_KEY);
        if (value == null)
            return null;
        Object valueObject = value.getValue();
        return valueObject;
    }

    /**
     * The argument is cast to String, so a non-String value throws ClassCastException, while null
     * passes the cast unchanged.
     */
    public void setValue(Object value) {
        ((NdValuedInstance) instance.create(DEFAULT_VALUE_KEY))
                .setValue((String) value);
    }

    /**
     * Removes the instance from its parent's children, or does nothing when it has no parent; this
     * wrapper keeps its reference to the detached instance.
     */
    public void dispose() {
        NdInstantiationElement parent = instance.getParent();
        if (parent != null)
            parent.removeChild(instance);
    }

    public Object clone() {
        return new RulesetVariableWrapper((NdInstantiationElement) getInstance()
                .clone());
    }
}
