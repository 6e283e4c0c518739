/*
 * Call node naming a functional item together with its argument array. Because it extends both
 * expression and statement, it can appear wherever either one is expected.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlCall extends NdTemplateRepositorySrlExpr, NdTemplateRepositorySrlStmt {

    String getFunctionalItemName();

    /**
     * Entries may be plain expression arguments or named bindings, since both are subtypes of the
     * generic argument.
     */
    NdTemplateRepositorySrlGenericArg[] getSrlGenericArgs();

    void setFunctionalItemName(String functionalItemName);

    void setSrlGenericArgs(NdTemplateRepositorySrlGenericArg[] srlGenericArgs);

}
