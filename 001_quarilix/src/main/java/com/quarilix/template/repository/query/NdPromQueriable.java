package com.quarilix.template.repository.query;

/**
 * A marker interface for objects that queries may return as entities.
 */

public interface NdPromQueriable {

}
