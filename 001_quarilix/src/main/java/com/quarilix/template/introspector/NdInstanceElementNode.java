/*
 * Clipboard object and paste target that exposes its RMA instance.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaClipboardObject;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaPasteTarget;

public interface NdInstanceElementNode extends NdRmaClipboardObject, NdRmaPasteTarget {
    NdRmaInstance getInstance();
}
