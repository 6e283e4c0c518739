/*
 * Array type node over an element type, with an int dimension and a fixed flag.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlArray extends NdTemplateRepositorySrlGenericType {

    int getDimension();

    boolean getFixed();

    /**
     * The element is itself a generic type, so it may be another array.
     */
    NdTemplateRepositorySrlGenericType getSrlGenericType();

    void setDimension(int dimension);

    void setFixed(boolean fixed);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

}
