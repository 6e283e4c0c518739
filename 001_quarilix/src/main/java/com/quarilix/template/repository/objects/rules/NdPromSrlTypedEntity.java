/*
 * Rule entity that reports its generic type.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTypedEntity extends NdPromSrlEntity {
    NdPromSrlGenericType getSrlGenericType();
}
