/*
 * Declares an empty interface with no members, so implementing it adds no methods.
 */
package com.quarilix.template.engine.provider;

public interface NdItemTypeProvider {
}
