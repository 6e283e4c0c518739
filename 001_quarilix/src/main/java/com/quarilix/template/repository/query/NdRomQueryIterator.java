/*
 * Walks query items once initialize has bound it to a context, and also exposes the parent of the
 * current item.
 */
package com.quarilix.template.repository.query;

public interface NdRomQueryIterator {
   void initialize(NdRomQueryContext context) throws NdRomQueryException;

   boolean hasNext();

   Object next();

   Object getCurrentParent();

   NdRomQueryContext getQueryContext();
}
