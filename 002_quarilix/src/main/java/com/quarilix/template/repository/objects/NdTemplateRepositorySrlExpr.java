/*
 * Root marker for expression nodes; it extends only Serializable and has no members.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlExpr extends Serializable {
}
