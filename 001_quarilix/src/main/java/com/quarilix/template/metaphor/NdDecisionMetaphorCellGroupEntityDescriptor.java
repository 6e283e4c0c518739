package com.quarilix.template.metaphor;

/**
* A Descriptor for the entity of a cell group
**/
public class NdDecisionMetaphorCellGroupEntityDescriptor extends NdDecisionMetaphorCellGroupTypeDescriptor {
    /**
     * Null until set; getEntityName on the cell group then returns null as well.
     */
    private String entityName = null;

    public String getEntityName() {
        return this.entityName;
    }

    public void setEntityName(String name) {
        this.entityName = name;
    }
}
