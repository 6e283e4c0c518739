/*
 * Anything that can compare its own content against another object.
 */
package com.quarilix.rma;

public interface NdRmaClipboardObjectContainer
{
    boolean isContentEqual(Object anObject);
}
