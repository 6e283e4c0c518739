/*
 * Repository entity describing a class: a comment, a name, its generic type, its properties and
 * its initializer statements, each with a getter and a setter.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlClassEntity extends NdTemplateRepositoryEntity {

    String getComment();

    String getName();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlProperty[] getSrlProperties();

    /**
     * Initializer statements use the same statement-array shape as the create, instantiation and
     * local named object nodes.
     */
    NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    void setComment(String comment);

    void setName(String name);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setSrlProperties(NdTemplateRepositorySrlProperty[] srlProperties);

    void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts);

}
