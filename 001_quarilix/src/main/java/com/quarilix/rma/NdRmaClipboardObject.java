/*
 * One clipboard entry with a cut flag, a template and a container; Cloneable adds no methods and
 * only lets Object.clone copy implementers.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdTemplate;

public interface NdRmaClipboardObject extends Cloneable
{
    void setContentIsFromCut();
    boolean isContentFromCut();
    boolean isContentEqual(Object anObject);
    boolean canPasteToTarget(NdTemplate template, NdRmaPasteTarget pasteTarget);
    NdRmaClipboardObjectContainer getClipboardObjectContainer();
    NdTemplate getClipboardObjectTemplate();
}
