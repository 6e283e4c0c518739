package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdAbstractContentElement;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentVisitor;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Properties;

/**
 * A template element to generate a data table.
 * 
 */
public class TableElement extends NdAbstractContentElement implements PropertiesSource {
    private String name;
    private boolean bordered;
    private String caption;
    private ColumnDescriptor[] columns;
    private Properties properties;
    private NdStructuredTemplate template;

    /**
     * Create an element with the given data.
     * 
     * @param template the underlying template
     * @param name the display name
     * @param bordered shall the table be bordered?
     * @param caption the caption
     * @param columns the columns in the correct order
     * @param properties the properties for further behavior
     */
    public TableElement(
        NdStructuredTemplate template,
        String name,
        boolean bordered,
        String caption,
        ColumnDescriptor[] columns,
        Properties properties) {

        // Arrays and Properties are stored as given, so later changes by the caller show through
        // the getters.
        this.template = template;
        this.name = name;
        this.bordered = bordered;
        this.caption = caption;
        // The array order is the column order of the table.
        this.columns = columns;
        this.properties = properties;
    }

    /**
     * Get the name.
     * 
     * @return the name
     */
    public String getTableName() {
        return name;
    }

    /**
     * Shall the table be bordered?
     * 
     * @return true means bordered
     */
    public boolean isBordered() {
        return bordered;
    }

    /**
     * Get the caption.
     * 
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Get the underlying template.
     * 
     * @return the template
     */
    public NdStructuredTemplate getTemplate() {
        return template;
    }

    /**
     * Get the definition of the columns.
     * 
     * @return the descriptors
     */
    public ColumnDescriptor[] getColumns() {
        // Returns the stored array itself; changing it changes this element.
        return columns;
    }

    /**
     * Get the properties.
     * 
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Get the tag name of this element.
     * 
     * @return the tag name
     */
    public String getTagName() {
        // "table" is the tag name reported for this element kind.
        return "table";
    }

    /**
     * Perform a visitation.
     * 
     * @param contentVisitor the visitor
     * 
     * @throws com.quarilix.template.engine.NdTemplateException
     */
    public void accept(NdContentVisitor contentVisitor) throws NdTemplateException {
        // do nothing
    }

    /**
     * Implementation of interface method.
     * 
     * @throws RuntimeException always
     */
    @Override
    public NdContentElement createNonAnnotatedCopy() {
        // Copying is not supported; every call throws an unchecked RuntimeException without a
        // message.
        throw new RuntimeException();
    }
}
