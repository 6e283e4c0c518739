/*
 * Expression node for a quantified test. It is built from a type, an int operator and an int
 * cardinality, and three expressions for the collection, a constraint and the test itself. No
 * constants or ranges for the two ints are declared in this interface, so their meaning must be
 * agreed on by the code that sets and reads them.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlQuantifiedTest Interface.
 */
public interface NdTemplateRepositorySrlQuantifiedTest extends NdTemplateRepositorySrlExpr{
    public NdTemplateRepositorySrlGenericType getSrlGenericType();
    public int getOperator();
    public int getCardinality();
    public NdTemplateRepositorySrlExpr getCollectionSrlExpr();
    public NdTemplateRepositorySrlExpr getConstraintSrlExpr();
    public NdTemplateRepositorySrlExpr getTestSrlExpr();
    
    
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlType);
    public void setOperator(int operator);
    public void setCardinality(int cardinality);
    public void setCollectionSrlExpr(NdTemplateRepositorySrlExpr collectionSrlExpr);
    public void setConstraintSrlExpr(NdTemplateRepositorySrlExpr constraintSrlExpr);
    public void setTestSrlExpr(NdTemplateRepositorySrlExpr testSrlExpr);
}
