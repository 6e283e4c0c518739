package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;

/*
 * A NdTemplateRepositoryQuerySlot represents a slot in an SRL object.
 * This class is immutable.
 */
public class NdTemplateRepositoryQuerySlot {
    private Object item;
    private NdTemplateRepositorySrlProperty property;
    
    public NdTemplateRepositoryQuerySlot(Object item, NdTemplateRepositorySrlProperty property) {
        this.item = item;
        this.property = property;
    }

    /**
     * Returns the object containing the referred slot.
     */
    public Object getItem() {
        return item;
    }

    /**
     * Returns the slot designation.
     */
    public NdTemplateRepositorySrlProperty getProperty() {
        return property;
    }

    /**
    * Returns a string representation of the object.
    * @return A string representation of the object.
    */
    public String toString() {
        // Gives ITEM when there is no property, SLOT_NAME when there is no item, otherwise
        // ITEM.SLOT_NAME.
        String result = "";
        if (property == null) {
            result =  item.toString();
        } else {
             if (item == null) {
                 result =  property.getName();
             } else {
                 // Return a string of the form ITEM.SLOT_NAME.
                 result = item.toString() + "." + property.getName();
             }
        }
        return result;
    }
    
    /**
     * Hashes the property name, not the property, to match equals. Halving each part keeps the sum
     * within int range, since each half lies within plus or minus 2^30.
     */
    public int hashCode() {
        int result = 0;
         
        if (item != null) {
            result += item.hashCode() / 2;
        }

        if (property != null) {
            if (property.getName() != null) {
                 result += property.getName().hashCode() / 2;
             }
         }             
             
        return result;
    }
    
    /**
     * Slots holding different property objects with the same name are equal; a null name equals
     * only a null name.
     */
    public boolean equals(Object other) {
        if (!(other instanceof NdTemplateRepositoryQuerySlot)) {
            return false;
        } else {
            boolean result = false;
            NdTemplateRepositoryQuerySlot otherSlot = (NdTemplateRepositoryQuerySlot)other;
            if (item == null ? otherSlot.item == null : item.equals(otherSlot.item)) {
                String name = (property != null) ? property.getName() : null;
                String otherName = (otherSlot.property != null) ? otherSlot.property.getName() : null;
                if (name == null ? otherName == null : name.equals(otherName)) {
                    result = true;
                } 
            }
            return result;
        }
    }


}
