/*
 * Event rule bound to a class name, with a comment, a name, an int event type, an execution-mode
 * string and body statements. It extends neither the entity interface nor Serializable.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlEventRule {

    String getClassName();

    String getComment();

    /**
     * The event type is a raw int, and no codes for it are declared here.
     */
    int getEventType();

    String getName();

    String getFunctionalExecutionMode();

    NdTemplateRepositorySrlStmt[] getBodySrlStmts();

    void setClassName(String className);

    void setComment(String comment);

    void setEventType(int eventType);

    void setName(String name);

    void setFunctionalExecutionMode(String functionalExecutionMode);

    void setBodySrlStmts(NdTemplateRepositorySrlStmt[] bodySrlStmts);

}
