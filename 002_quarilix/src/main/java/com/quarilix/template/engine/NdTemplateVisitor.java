package com.quarilix.template.engine;

/**
 * The <code>NdTemplateVisitor</code> interface specifies the methods to be implemented
 * by visitors of the template element types.
 */
public interface NdTemplateVisitor
{
    /**
     * Java picks an overload by the argument's declared type, so each template element type needs
     * its own visit method.
     */
    void visit( NdStructuredTemplate node ) throws NdTemplateException;

    void visit( NdTemplateParameter node ) throws NdTemplateException;

    void visit( NdTemplateParameterList node ) throws NdTemplateException;

    void visit( NdNonInstantiableParameter node ) throws NdTemplateException;

    void visit( NdValuedTemplate node ) throws NdTemplateException;
}
