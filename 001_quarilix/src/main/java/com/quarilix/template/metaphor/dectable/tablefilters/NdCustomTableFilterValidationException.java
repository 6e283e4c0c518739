package com.quarilix.template.metaphor.dectable.tablefilters;

/**
 * Thrown by validateExpressions. For list-based filters, the detail holds one localized message
 * per blank operand, one per line.
 */
public class NdCustomTableFilterValidationException extends Exception
{

    /**
     * Constructs an NdCustomTableFilterValidationException with no parameter.
     */
    public NdCustomTableFilterValidationException()
    {
        super();
    }

    /**
     * Constructs an NdCustomTableFilterValidationException with a given detail.
     */
    public NdCustomTableFilterValidationException(String detail)
    {
        super(detail);
    }

}
