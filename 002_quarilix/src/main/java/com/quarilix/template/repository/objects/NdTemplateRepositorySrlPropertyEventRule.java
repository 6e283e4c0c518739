/*
 * Event rule naming one property; its codes 1 and 2 repeat values used by the object event rule.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPropertyEventRule extends NdTemplateRepositorySrlEventRule{

    public static final int EVENT_TYPE_CHANGED = 1;
    public static final int EVENT_TYPE_NEEDED = 2;

    public String getPropertyName();
    public void setPropertyName(String propertyName);
}
