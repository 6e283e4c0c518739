/*
 * Root marker for type nodes; it is Serializable and has no members.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlGenericType extends Serializable {
}
