/*
 * Handler clause that pairs an exception name with its statement array; it is Serializable on its
 * own rather than a statement subtype.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlCatch extends Serializable {

    String getExceptionName();

    NdTemplateRepositorySrlStmt[] getSrlStmts();

    void setExceptionName(String exceptionName);

    void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);

}
