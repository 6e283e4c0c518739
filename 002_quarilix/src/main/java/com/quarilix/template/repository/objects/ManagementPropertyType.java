/*
 * Exposes the attributes of one management property type (name, family, value type, target types,
 * default value, description and access mode) by reading named instances from the repository entry
 * this class extends. Each getter calls initialize, which runs instantiate, then looks up the
 * instance by its key, casts it to NdValuedInstance and returns its string value. Target types
 * come from a list and are copied into an array. The allowed-value getters ask the same valued
 * instances for their permitted instantiation values instead of their current value.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class ManagementPropertyType extends RepositoryEntryBase implements NdTemplateRepositoryManagementPropertyType {
    private static final String NAME = "name";
    private static final String FAMILY = "family";
    private static final String VALUE_TYPE = "valueType";
    private static final String TARGET_TYPES = "targetTypes";
    private static final String DEFAULT_VALUE = "defaultValue";
    private static final String DESCRIPTION = "description";
    private static final String ACCESS_MODE = "accessMode";

    ManagementPropertyType(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) throws NdTemplateRepositoryException {
        super(name, context);
    }

    /**
     * Lets the getters call instantiate without declaring NdTemplateRepositoryException: the
     * exception's stack trace is printed and the caller goes on to its lookup. It runs on every
     * getter call, not just the first one.
     */
    private void initialize() {
        try {
            this.instantiate();
        } catch (NdTemplateRepositoryException e) {
            e.printStackTrace();
        }

    }

    public String getName() {
        this.initialize();
        // The key must resolve to a valued instance; any other instance type makes the cast throw
        // ClassCastException.
        return ((NdValuedInstance) this.lookup("name")).getValue();
    }

    public String getFamily() {
        this.initialize();
        return ((NdValuedInstance) this.lookup("family")).getValue();
    }

    public String getValueType() {
        this.initialize();
        return ((NdValuedInstance) this.lookup("valueType")).getValue();
    }

    public String[] getTargetTypes() {
        this.initialize();
        // Target types are a list of instances rather than a single valued instance, so they need
        // the copy loop below instead of one getValue call.
        NdInstantiationList list = (NdInstantiationList) this.lookup("targetTypes");
        // The array is sized from the list's element count. For example, a list of three target
        // types yields a three-slot array in list order, and an empty list yields an empty array.
        String[] targetTypes = new String[list.getElementCount()];

        for (int i = 0; i < list.getElementCount(); ++i) {
            // Each list element must itself be a valued instance for this cast to hold.
            targetTypes[i] = ((NdValuedInstance) list.getElement(i)).getValue();
        }

        return targetTypes;
    }

    public String getDefaultValue() {
        this.initialize();
        return ((NdValuedInstance) this.lookup("defaultValue")).getValue();
    }

    public String getDescription() {
        this.initialize();
        return ((NdValuedInstance) this.lookup("description")).getValue();
    }

    public String getAccessMode() {
        this.initialize();
        return ((NdValuedInstance) this.lookup("accessMode")).getValue();
    }

    public void setName(String name) {
    }

    public void setFamily(String family) {
    }

    public void setValueType(String valueType) {
    }

    public void setTargetTypes(String[] targetTypes) {
    }

    public void setDefaultValue(String defaultValue) {
    }

    public void setDescription(String description) {
    }

    public void setAccessMode(String accessMode) {
    }

    public String[] getAllowedValueTypes() {
        this.initialize();
        // Returns the values that the valueType instance reports as permitted, not the value
        // currently set.
        return ((NdValuedInstance) this.lookup("valueType")).tryGetAllowedInstantiationValues();
    }

    public String[] getAllowedTargetTypes() {
        return ((NdValuedInstance) this.lookup("targetTypes")).tryGetAllowedInstantiationValues();
    }

    public String[] getAllowedAccessMode() {
        return ((NdValuedInstance) this.lookup("accessMode")).tryGetAllowedInstantiationValues();
    }
}
