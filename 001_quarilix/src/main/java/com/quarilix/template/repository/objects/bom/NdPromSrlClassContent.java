package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializerTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContainerContent;

/**
 * An NdPromSrlClassContent represents the SRL code fragment associated
 * with and located in a class.
 */
public interface NdPromSrlClassContent extends NdPromSrlPropertiesContainerContent,
                                               NdPromGroupItemContent,
                                               NdPromSrlEntityContent
{
    /**
     * Identifier of the class execution mode field. Changing the string changes which field is
     * addressed wherever this constant is used.
     */
    public static final String FIELD_CLASS_EXECUTION_MODE = "class-execution-mode";

    /** Get the superclass extends declaration in this SRL class content. */
    public NdPromSrlGenericTypeContent getSuperclassTypeContent();

    /** Set the class extends declaration for this SRL class content. */
    public void setSuperclassTypeContent( NdPromSrlGenericTypeContent sc );

    /**
     * Get the SRL initializer fragment of this class.
     */
    public NdPromSrlInitializerTextContent getSrlInitializerContent();

    /**
     * Unlike the superclass setter, setting the initializer can fail with NdRomException.
     */
    public void setSrlInitializerContent( NdPromSrlInitializerTextContent sic )
        throws NdRomException;

    /**
     * The execution mode is held as plain text content, not as a typed value.
     */
    public NdPromTextContent getClassExecutionModeContent();

    public void setClassExecutionModeContent( NdPromTextContent classExecModeContent );

    /**
     * Create a clone of this.
     */
    public Object clone();
}
