/*
 * Object event rule with four int event-type codes numbered 1 to 4; it adds no accessors of its
 * own.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlObjectEventRule extends NdTemplateRepositorySrlEventRule {

    public static final int EVENT_TYPE_CREATED = 1;
    public static final int EVENT_TYPE_INITIALIZED = 2;
    public static final int EVENT_TYPE_DELETED = 3;
    public static final int EVENT_TYPE_OCCURS = 4;

}
