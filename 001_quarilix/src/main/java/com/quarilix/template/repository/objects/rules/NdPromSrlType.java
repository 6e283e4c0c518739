/*
 * A generic type with a name and a boolean some flag.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlType extends NdPromSrlGenericType {
    String getName();
    boolean getSome();
}
