package com.quarilix.template.metaphor.code;

import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.template.metaphor.NdMetaphorModel;

/**
 * A model for the code editor.  
 *
 */
public interface NdCodeEditorModel extends NdMetaphorModel, NdCodeSyntaxSupport {
    
    /**
     * Set the text input value of an editor.
     * @param value the new text.
     */
    public void setText (String value);
    
    /**
     * @return the text value of the input, never <code>null</code>.
     */
    public String getText ();
    
    /**
     * @return <code>true</code> when the immediate container of the model is
     * a PROM entity.
     */
    public boolean isContainerAPromEntity ();
    
    /**
     * Returns the available rendering information for the code editor.
     * @return the available rendering information.
     */
    public NdCodeEditorVisualDiffRenderingInfo getVisualDiffRenderingInfo ();

}
