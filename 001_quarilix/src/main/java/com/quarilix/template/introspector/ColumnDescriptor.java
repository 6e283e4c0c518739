package com.quarilix.template.introspector;

import java.util.Vector;

/**
 * A descriptor for a column in a table element.
 * 
 */
public class ColumnDescriptor {
    private String name;
    private String label;
    private String value;
    /**
     * Null when no explicit selectable items were given; getItems passes the null through.
     */
    private Vector items;

    /**
     * Create a column description with the given data.
     * 
     * @param name the parameter name
     * @param label the label to show
     * @param value the value
     * @param items the vector of explicitly given selectable items
     */
    public ColumnDescriptor(String name, String label, String value, Vector items) {
        this.name = name;
        this.label = label;
        this.value = value;
        // The Vector is stored as given, so later changes by its creator are visible here.
        this.items = items;
    }

    /**
     * Get the name of this column.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the label of this column.
     * 
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the value of this column.
     * 
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Get the explicitly given selectable items.
     * 
     * @return the items, may be null
     */
    public Vector getItems() {
        return items;
    }
}
