/*
 * Loop statement over a collection expression, holding an element generic type, a constraint
 * expression and the body statements.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlForEach extends NdTemplateRepositorySrlStmt {

    NdTemplateRepositorySrlStmt[] getSrlStmts();

    /**
     * The element type and the constraint are stored apart from the collection expression, and
     * there is no field naming the loop element.
     */
    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlExpr getCollectionSrlExpr();

    NdTemplateRepositorySrlExpr getConstraintSrlExpr();

    void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setCollectionSrlExpr(NdTemplateRepositorySrlExpr collectionSrlExpr);

    void setConstraintSrlExpr(NdTemplateRepositorySrlExpr constraintSrlExpr);

}
