/*
 * Root marker for call arguments; it is Serializable and has no members.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlGenericArg extends Serializable {
}
