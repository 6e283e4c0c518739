/*
 * Expression node that carries only a property name, read and written here.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlNew extends NdTemplateRepositorySrlExpr{
    public String getPropName();

    public void setPropName(String propName);
}
