/*
 * Serializable description of a parameter made of a comment, a name and a type, each with a getter
 * and setter.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlParameter extends Serializable {
    public String getComment();
    public String getName();
    public NdTemplateRepositorySrlGenericType getSrlGenericType();

    public void setComment(String comment);
    public void setName(String name);
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
}
