/*
 * Read-only view of a for-each statement: its element type, collection, constraint and do block.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlForEach extends NdPromSrlStatement {

  public NdPromSrlGenericType getSrlGenericType();

  public NdPromSrlCollection getSrlCollection();

  public NdPromSrlConstraint getSrlConstraint();

  public NdPromSrlDo getSrlDo();

}
