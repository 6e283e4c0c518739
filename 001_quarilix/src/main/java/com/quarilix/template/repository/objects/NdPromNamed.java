/*
 * Anything that can report its name as a string.
 */
package com.quarilix.template.repository.objects;

public interface NdPromNamed {
    public String getName();
}
