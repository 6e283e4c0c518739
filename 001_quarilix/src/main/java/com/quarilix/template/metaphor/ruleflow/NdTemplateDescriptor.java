/*
 * Describes a template by reference, name and type code, and converts it to and from one
 * separator-joined text.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializer;

public class NdTemplateDescriptor
{

    // CLASS ATTRIBUTES

    private static final String SEPARATOR = "__NdTemplateDescriptor__";

    /**
     * Type codes kept in the type field and carried as decimal text; -1 marks an invalid type.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_TASK = 1;
    public static final int TYPE_SUBFLOW = 2;
    public static final int TYPE_LOOP = 3;
    public static final int TYPE_DECISION = 4;
    public static final int TYPE_DECISION_BRANCH = 5;
    public static final int TYPE_EVENTSET = 6;
    public static final int TYPE_SUBPROCESS = 7;
    
    // INSTANCE ATTRIBUTES
    
    private String reference;
    private String name;
    private int type;
    
    // CONSTRUCTORS
    
    public NdTemplateDescriptor(String serializedText)
    {
        parseFields(serializedText);
    }
    
    NdTemplateDescriptor(String reference, String name, int type)
    {
        this.reference = reference;
        this.name = name;
        this.type = type;
    }

    // GETTERS

    public String getReference()
    {
        return reference;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getType()
    {
        return type;
    }
        
    // SERIALIZATION
    
    private void parseFields(String serializedValue)
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        
        String[] subValues = serializer.tokenizeString(
            serializedValue,
            SEPARATOR);
        
        // Parts are read by position, so the text must split into at least three. The serializer
        // turns the third part into the type code.
        reference = subValues[0];
        name = subValues[1];
        type = serializer.deserializeInteger(subValues[2]);
    }

    String serialize()
    {
        StringBuffer sb = new StringBuffer();

        // Inverse of parseFields. Reference r, name n and TYPE_LOOP give
        // r__NdTemplateDescriptor__n__NdTemplateDescriptor__3, since the int is appended as
        // decimal digits.
        sb.append(reference).append(SEPARATOR);
        sb.append(name).append(SEPARATOR);
        sb.append(type);
        
        return sb.toString();
    }
}
