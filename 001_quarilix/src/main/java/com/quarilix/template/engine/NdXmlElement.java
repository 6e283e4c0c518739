package com.quarilix.template.engine;

/**
 * This class represents a XML element in the content tree.
 */
public class NdXmlElement extends NdNamedContent {
    private String namespaceUri;

    /**
     * Constructs a XML element with the specified namespace URI and name.
     */
    public NdXmlElement (String namespaceUri, String name) {
        super (name);
        this.namespaceUri = namespaceUri;
    }
    
    /**
     * The deep flag is handed to the superclass; only the namespace URI is copied here.
     */
    public NdXmlElement (NdXmlElement copy, boolean deep) {
        super (copy, deep);
        namespaceUri = copy.namespaceUri;
    }
    
    /**
     * Returns the namespace URI associated with this element.
     */
    public String getNamespaceURI () {
        return namespaceUri;
    }
    
    /**
     * Always true for this class.
     */
    boolean isAnnotated () {
        return true;
    }
    
    public AnnotatedElement createAnnotatedCopy () {
        return new NdAnnotatedXmlElement (this);
    }
    
    /**
     * Passes false for deep.
     */
    public NdContentElement createNonAnnotatedCopy () {
        return new NdXmlElement (this, false);
    }
}
