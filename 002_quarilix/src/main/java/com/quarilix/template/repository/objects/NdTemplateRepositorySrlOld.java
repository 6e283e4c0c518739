/*
 * Expression node that, like the new-node interface, holds just a property name.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlOld Interface.
 */
public interface NdTemplateRepositorySrlOld extends NdTemplateRepositorySrlExpr{
    public String getPropName();

    public void setPropName(String propName);
}
