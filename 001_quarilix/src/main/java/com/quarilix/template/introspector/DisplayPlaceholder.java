package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;

import java.util.Properties;

/**
 * <p>
 * A class that wraps the data that can be inside a <B>display</B> section
 * for a structured template.
 * </p>
 * 
 */
public class DisplayPlaceholder extends NdPlaceholder implements PropertiesSource {
    private NdStructuredTemplate template;
    private Properties properties;

    /**
     * Constructor
     * 
     * @param templ the template
     * @param ref the reference name
     * @param repeat boolean flag for the repetition
     * @param properties the properties
     */
    public DisplayPlaceholder(NdStructuredTemplate templ, String ref, boolean repeat, Properties properties) {
        // The reference and the repeat flag belong to NdPlaceholder; this class adds only the
        // template and the properties.
        super(ref, repeat);
        this.properties = properties;
        this.template = templ;
    }

    /**
     * Constructor that automatically assigns null to the properties
     * 
     * @param ref the reference name
     */
    public DisplayPlaceholder(String ref) {
        // This constructor leaves both template and properties null, so both getters return null.
        super(ref);
        this.properties = null;
    }

    public NdStructuredTemplate getTemplate() {
        return template;
    }

    /**
     * Get the display properties, if any.
     * 
     * @return the properties
     */
    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public NdContentElement createNonAnnotatedCopy() {
        // Copying is not supported; every call throws an unchecked RuntimeException.
        throw new RuntimeException();
    }
}
