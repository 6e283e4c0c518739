/*
 * Holds a set of clipboard objects together with a cut flag and one template for them. It answers
 * whether they can be pasted to a target, and removes one object or all of them.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdTemplate;

public interface NdRmaClipboard
{
    public boolean hasContent();
    public void addContent(NdRmaClipboardObject[] content) throws NdRMAException;
    public NdRmaClipboardObject[] getContent();
    public NdTemplate getTemplateForContent();
    public boolean isContentFromCut();
    public boolean canPasteContentToTarget(NdRmaPasteTarget pasteTarget);
    public void removeContent(NdRmaClipboardObject contentDelete);
    public void clearContent();
}
