package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdAbstractContentElement;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentVisitor;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Properties;

/**
 * Applet element.
 * 
 */
public class AppletElement extends NdAbstractContentElement implements PropertiesSource {
    private Properties properties;
    private NdStructuredTemplate template;
    private String code;
    private String archive;

    /**
     * Create an AppletElement with the given data.
     * 
     * @param theTemplate the underlying template with the parameters for the applet
     * @param code the code parameter
     * @param archive the archive parameter
     * @param properties the properties
     */
    public AppletElement(NdStructuredTemplate theTemplate, String code, String archive, Properties properties) {

        // All values are stored as given, without null checks.
        this.template = theTemplate;
        this.code = code;
        this.archive = archive;
        this.properties = properties;
    }

    /**
     * The template that holds the parameters for the applet.
     */
    public NdStructuredTemplate getTemplate() {
        return template;
    }

    /**
     * Get the code.
     * 
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the archive.
     * 
     * @return the archive
     */
    public String getArchive() {
        return archive;
    }

    // Implementation of PropertiesSource interface

    public Properties getProperties() {
        return properties;
    }

    // Implementation of NdAbstractContentElement methods

    public String getTagName() {
        // "dt-applet" is the tag name reported for this element kind.
        return "dt-applet";
    }

    /**
     * Visiting does nothing, so visitors never reach anything inside an applet element.
     */
    public void accept(NdContentVisitor contentVisitor) throws NdTemplateException {
        // No action
    }

    public NdContentElement createNonAnnotatedCopy() {
        // Copying is not supported; every call throws an unchecked RuntimeException.
        throw new RuntimeException();
    }
}
