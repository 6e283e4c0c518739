/*
 * Statement made of a body, an array of catches and a finally part.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTry extends NdPromSrlStatement {
    NdPromSrlTryBody getSrlTryBody();
    NdPromSrlCatch[] getSrlCatches();
    NdPromSrlFinally getSrlFinally();
}
