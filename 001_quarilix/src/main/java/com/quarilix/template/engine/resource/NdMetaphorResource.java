package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Resource which stores information about a single metaphor. It captures all information
 * required to invoke a particular metaphor.
 */
public interface NdMetaphorResource extends NdTemplateResource
{
    /**
     * Type id indicating the associated metaphor is a decision table
     */
    public final static int METAPHOR_RESOURCE_DECTABLE = 0;

    /**
     * Type id indicating the associated metaphor is a decision tree
     */
    public final static int METAPHOR_RESOURCE_DECTREE = 1;

    /**
     * Type id indicating the associated metaphor is a score model
     */
    public final static int METAPHOR_RESOURCE_SCORE_MODEL = 2;

    /**
     * Returns the type of metaphor supported by this object.
     *
     * @return the type of metaphor supported by this object.
     * @throws NdResourceException if the metaphor type cannot be determined
     * @see #METAPHOR_RESOURCE_DECTABLE
     * @see #METAPHOR_RESOURCE_DECTREE
     * @see #METAPHOR_RESOURCE_SCORE_MODEL
     */
    public int getMetaphorType() throws NdResourceException;

    /**
     * Returns the instantiation associated with this instantiated metaphor resource.
     *
     * @return the instantiation associated with this instantiated metaphor resource.
     * @throws NdResourceException if an error occurs
     * @see #setInstantiation
     */
    public NdInstantiation getInstantiation() throws NdResourceException;

    /**
     * Associates the supplied instantiation with this instantiated metaphor resource.
     *
     * @param newInstantiation the new instantiation to associate
     * @param instantiationName the name of the new instantiation
     * @throws NdResourceException if an error occurs
     * @see #getInstantiation
     */
    public void setInstantiation(NdInstantiation newInstantiation, String instantiationName)
        throws NdResourceException;

    /**
     * Sets the name of the instantiation associated with this metaphor resource.
     *
     * @param instantiationName the name of the instantiation associated
     *        with this metaphor resource
     * @throws NdResourceException if an error occurs
     */
    public void setInstantiationName(String instantiationName) throws NdResourceException;

    /**
     * Returns the metaphor element referenced by this metaphor resource.
     *
     * @return the metaphor element referenced by this metaphor resource.
     * @throws NdResourceException if an error occurs
     * @see #setMetaphorElement
     */
    public NdInstantiationElement getMetaphorElement() throws NdResourceException;

    /**
     * Sets the element that this metaphor resource should reference.
     *
     * @param metaphorElement the element this metaphor resource
     *        should reference.
     * @throws NdResourceException if an error occurs
     * @see #getMetaphorElement
     */
    public void setMetaphorElement(NdInstantiationElement metaphorElement) throws NdResourceException;

    /**
     * Sets the instantiation modified flag. This method is used internally by the
     * metaphor serialization code to indicate when the instantiation and/or template
     * were modified or loaded. The instantiation is saved, if necessary, when the
     * metaphor resource is saved.
     *
     * @param modified the modified flag
     * @throws NdResourceException if an error occurs
     */
    public void setInstantiationModified(boolean modified) throws NdResourceException;

    /**
     * Sets the template modified flag. This method is used internally by the metaphor
     * serialization code to indicate when the template was modified or loaded.
     *
     * @param modified the modified flag
     * @throws NdResourceException if an error occurs
     */
    public void setTemplateModified(boolean modified) throws NdResourceException;
}
