/*
 * Serializable property description of comment, name and type. It declares the same three accessor
 * pairs as the parameter interface, though neither extends the other.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlProperty extends Serializable{
    public String getComment();
    public String getName();
    public NdTemplateRepositorySrlGenericType getSrlGenericType();

    public void setComment(String comment);
    public void setName(String name);
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
}
