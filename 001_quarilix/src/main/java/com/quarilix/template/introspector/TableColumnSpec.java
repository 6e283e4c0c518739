package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdAbstractParameter;

/**
* Contains information about a particular column within a table:
* header, alignment, width and the arguments displayed in the column.
**/
public class TableColumnSpec implements Cloneable {

    /** 
     * Indicator that tells whether this attribute has been initialized
     */
    private boolean initialized = false; 
  
    /** 
     * Text value for the table header. 
     **/ 
    private String header; 

    /** 
     * Column alignment. 
     **/ 
    private String alignment; 

    /** 
     * Column width. 
     **/ 
    private String width; 
  
    /** 
     * The elements displayed in the column; plain values or Reference objects. 
     **/ 
    private Object[] arguments = new Object[0]; 
  

    /** 
     * Initializes the class with a header, an alignment value, a width and an array of arguments.
     * Only the first call has an effect.
     * @param header this column's header 
     * @param alignment this column's alignment 
     * @param width width of the column 
     * @param arguments array of arguments for this column 
    **/ 
    public void initialize(String header, String alignment, String width, Object[] arguments) { 
        // Only the first call has an effect, so a spec's contents are fixed after setup. Null
        // arguments keep the empty default, so getArguments never returns null.
        if (!initialized) { 
            this.header = header; 
            this.alignment = alignment; 
            this.width = width; 
            if (arguments != null) { 
                // Stored without copying, so later changes to the caller's array show through;
                // clone makes a copy.
                this.arguments = arguments; 
            } 
            initialized = true; 
        } 
    } 
  
    /** 
     * Returns the headers value
     * @return this column's header value
     **/ 
    public String getHeader() {
        return header;
    }

    /**
     * Returns the alignment value
     * @return this column's alignment value
     **/ 
    public String getAlignment() {
        return alignment;
    }

    /** 
     * Returns this column's width
     * @return this column's width value 
     **/ 
    public String getWidth() {
        return width;
    }

    /**
     * Returns the arguments
     * @return this column's arguments
     **/ 
    public Object[] getArguments() {
        return arguments; 
    } 
  
  
    /** 
     * Returns true if the argument is a reference object
     * @param argument an argument
     * @return true if the argument is a reference object
     * otherwise false
     **/ 
    public boolean isReference(Object argument) {
        return argument instanceof Reference;
    }

    /** 
     * Create an instance of a reference object from a name and a reference parameter 
     * (an NdStructuredTemplateArgument or NdTemplateParameter) 
     * @param name the object's name
     * @param param a parameter
     * @return the new reference object 
     **/ 
    public Object createReference(String name, NdAbstractParameter param) {
        // Reference is private, so this is the only way outside this class to create arguments
        // that isReference recognizes.
        return new Reference(name, param);
    }

    /** 
     * Return the name referenced in the reference object 
     * @param argument argument which is a reference 
     * @return name contained within reference 
     **/ 
    public String getReferenceName(Object argument) {
        if (!(argument instanceof Reference)) {
            // Non-reference arguments give null instead of throwing.
            return null;
        }
        return ((Reference)argument).getName();
    }

    /** 
     * Return the parameter contained in the reference object 
     * @param argument argument which is a reference 
     * @return parameter contained in reference 
     **/ 
    public NdAbstractParameter getReferenceParameter(Object argument) {
        if (!(argument instanceof Reference)) {
            return null;
        }
        return ((Reference)argument).getParameter();
    }


    /** 
     * Reference object/class
     **/ 
    private static class Reference {

        /**
         * Neither field changes after construction.
         */
        private String name;
        private NdAbstractParameter parameter;

        /**
         * Reference constructor method
         * @param name this object's name
         * @param parameter a parameter
         **/ 
        public Reference(String name, NdAbstractParameter parameter) {
            this.name = name;
            this.parameter = parameter;
        }

        /**
         * Get this reference's name
         * @return this object's name
         **/ 
        public String getName() {
            return name;
        }

        /**
         * Get this reference's parameter
         * @return this object's parameter
         **/ 
        public NdAbstractParameter getParameter() {
            return parameter;
        }
    }


    /**
     * Returns a cloned object
     * @return a cloned TableColumnSpec
     **/ 
    public Object clone() {
        try {
            TableColumnSpec cloned = (TableColumnSpec)super.clone();
            // The array is copied, but its elements, including Reference objects, are shared with
            // the original.
            cloned.arguments = arguments.clone();
            return cloned;
        }
        catch (CloneNotSupportedException exc) {
            // Reported unchecked because this clone declares no exceptions; the class implements
            // Cloneable.
            throw new RuntimeException(NdStrings.formatOne("CouldNotClone", getClass().getName()));
        }
    }
}
