package com.quarilix.rma;

import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;

/**
 * The NdRmaDecisionTableInstance represents a row- or column-oriented decision 
 * table model in a project..
 */
public interface NdRmaDecisionTableInstance extends NdRmaInstance 
{
   /**
    * Returns a NdDecTableRmaServerModel instance corresponding to the instance.
    * @param displayName the display name of the target decision table model  
    * instance
    * @param rmaSession the current RMA session  
    * @return a {@link com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel}  
    * @throws NdRMAException if any problems occur retrieving the decision table 
    * model instance.
    */
   NdDecTableRmaServerModel getTableModelInstance (String displayName, NdRmaSession rmaSession) throws NdRMAException;

   /**
    * Returns the warning generated during initialization.
    */
   NdMetaphorWarningException getInitializationWarning();
}
