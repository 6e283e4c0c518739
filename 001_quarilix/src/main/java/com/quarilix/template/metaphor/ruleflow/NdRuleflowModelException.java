/*
 * Ruleflow model error; because it extends NdMetaphorWarningException, handlers for that type
 * catch it too.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class NdRuleflowModelException extends NdMetaphorWarningException
{

    // CONSTRUCTORS

    public NdRuleflowModelException(String message)
    {
        super(message);
    }

}
