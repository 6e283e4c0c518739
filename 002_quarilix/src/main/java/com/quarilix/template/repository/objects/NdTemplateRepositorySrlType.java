/*
 * Named type in the generic-type hierarchy, adding a comment, a name and a boolean some flag.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlType Interface.
 */
public interface NdTemplateRepositorySrlType extends NdTemplateRepositorySrlGenericType {
    public String getComment();
    public String getName();
    public boolean getSome();

    public void setComment(String comment);
    public void setName(String name);
    public void setSome(boolean some);
}
