package com.quarilix.verifier.type;

import com.quarilix.verifier.NdVerificationContextException;

/**
 * Common ancestor for class types of various nature.
 */
public interface NdModelExtClassType extends NdModelType
{

    /**
     * Reserved property names, both starting with '$'.
     */
    String SELF_PROPERTY_NAME = "$object"; //$NON-NLS-1$
    String VALUE_PROPERTY_NAME = "$value"; //$NON-NLS-1$

    /**
     * Get the super class.
     * 
     * @return the super class
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelExtClassType getSuperClass() throws NdVerificationContextException;

    /**
     * Is the class an interface?
     * 
     * @return true if the class is an interface
     */
    boolean isInterface();

    /**
     * Get the interfaces the class implements.
     * 
     * @return the interfaces
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelExtClassType[] getInterfaces() throws NdVerificationContextException;
    
    /**
     * Get all directly or indirectly inherited types.
     * 
     * @return the inherited types
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelExtClassType[] getAllInheritedTypes() throws NdVerificationContextException;

    /**
     * Get the class properties.
     * 
     * @return the properties
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelProperty[] getProperties() throws NdVerificationContextException;

    /**
     * Get the default property.
     * 
     * @return the default property
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelProperty getDefaultProperty() throws NdVerificationContextException;
    
    /**
     * Get the class methods.
     * 
     * @return the methods
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelMethodType[] getMethods() throws NdVerificationContextException;

    /**
     * Looks up a method by its name and its argument types. This lets overloads that share a name
     * be told apart. The argument types are given in parameter order.
     */
    NdModelMethodType findMethod( String name, NdModelType[] argumentTypes ) throws NdVerificationContextException;

    /**
     * Get a class property by its name.
     * 
     * @return the property
     * @throws NdVerificationContextException
     *             when an operation fails
     */
    NdModelProperty findProperty( String propertyName ) throws NdVerificationContextException;
    
}
