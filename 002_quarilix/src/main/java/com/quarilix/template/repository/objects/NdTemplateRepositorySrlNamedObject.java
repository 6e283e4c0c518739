/*
 * Holds a named object's comment, name, type, property array and initializer-statement array.
 * Every getter has a matching setter, and arrays are replaced and read whole, with no per-element
 * add or remove.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlNamedObject{

    public String getComment();
    public String getName();
    public NdTemplateRepositorySrlGenericType getSrlGenericType();
    public NdTemplateRepositorySrlProperty[]getSrlProperties();
    public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    public void setComment(String comment);
    public void setName(String name);
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
    public void setSrlProperties(NdTemplateRepositorySrlProperty[]srlProperties);
    public void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts);
}
