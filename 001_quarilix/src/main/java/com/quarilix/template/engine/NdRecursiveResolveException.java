package com.quarilix.template.engine;

/**
 * An exception that indicates that an instantiation engine's recursion protection mechanism has been
 * triggered by an attempt to recursively resolve a logical context reference to itself.
 */
public class NdRecursiveResolveException extends NdTemplateException implements NdContentSectionProblem {

    private String sectionName;
    private transient NdInstantiationElement element;
    

    /**
     * Constructor.
     */
    NdRecursiveResolveException(NdInstantiationElement element, String sectionName) {
        this.element = element;
        this.sectionName = sectionName;
    }    


    /**
     * Gets the instantiation element that was being resolved.
     */
    public NdInstantiationElement getInstantiationElement() {
        return element;
    }    
    

    /**
     * Gets the section name that was, at the time of the problem, being instantiated.
     */
    public String getSectionName() {
        return sectionName;
    }        


    /**
     * Gets the actual message for the exception
     * @return the message associated with this exception
     */
    public String getMessage() {
        if (exceptionMessage == null) {
            exceptionMessage = createMessage();
        }

        return exceptionMessage;
    }


    /**
     * Gets the actual message for the exception
     * @return the message associated with this exception
     */
    public String createMessage() {
        return NdStrings.format2("RecursiveResolve", element.getDisplayPath(), sectionName);
    }
    
} // end class NdRecursiveResolveException
