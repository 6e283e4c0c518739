/*
 * Association type node that pairs a from type with a to type. Both ends are generic types, so
 * either one may itself be an array or an association.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlAssociation extends NdTemplateRepositorySrlGenericType {

    NdTemplateRepositorySrlGenericType getFromSrlGenericType();

    NdTemplateRepositorySrlGenericType getToSrlGenericType();

    void setFromSrlGenericType(NdTemplateRepositorySrlGenericType fromSrlGenericType);

    void setToSrlGenericType(NdTemplateRepositorySrlGenericType toSrlGenericType);

}
