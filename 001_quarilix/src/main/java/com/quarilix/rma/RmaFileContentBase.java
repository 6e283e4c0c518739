/*
 * Lazily loads and caches the template item content behind a file, collecting linking errors found
 * during the load. The first getItemContent call loads under the project lock. When loading
 * reports invalid content caused by a template link failure, the partial content is kept and each
 * link error becomes an NdRMAException. Other invalid-content cases that still carry content are
 * reported to the project, and those without content are thrown.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

public abstract class RmaFileContentBase implements NdRmaFileContent {

    private static final NdRMAException[] NO_ERRORS = new NdRMAException[0];

    private final NdRmaFile file;

    private NdPromItemContent itemContent;
    /**
     * Never null: starts as the shared empty array and is reset to it before each load.
     */
    private NdRMAException[] linkingErrors;

    protected RmaFileContentBase(NdRmaFile file) {
        this.file = file;
        linkingErrors = NO_ERRORS;
    }

    public NdRmaFile getFile() {
        return file;
    }

    protected final NdPromProject getPromProject() {
        return ((RmaFileBase) file).getPromProject();
    }

    protected final NdRmaProject getRmaProject() {
        return file.getProject();
    }

    protected final NdPromItem getItem() {
        return ((RmaFileBase) file).getItem();
    }

    private NdPromItemContent loadItemContent() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            // Clearing first stops errors from an earlier load from outliving a reload.
            clearLinkingErrors();
            return getItem().getItemContent();
        } catch (NdPromInvalidItemContentException e) {
            NdPromItemContent itemContent = e.getItemContent();
            if (e.getException() instanceof NdTemplateLinkException) {
                Exception[] exceptions = ((NdTemplateLinkException) e.getException()).getExceptions();
                linkingErrors = new NdRMAException[exceptions.length];
                for (int i = 0; i < exceptions.length; i++) {
                    linkingErrors[i] = new NdRMAException(exceptions[i]);
                }
            } else if (itemContent != null) {
                ((EmbeddedRmaProjectImpl) getRmaProject()).reportProjectError(e);
            } else {
                throw new NdRMAException(e);
            }
            // Partial content returned here gets cached; a null from the link-failure branch
            // leaves the cache empty, so the next call loads again.
            return itemContent;
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            project.releaseLock();
        }
    }

    public final NdPromItemContent getItemContent() throws NdRMAException {
        // The field is set only here and never cleared, so non-null content, once loaded, is
        // returned for the life of this object.
        if (itemContent == null) {
            itemContent = loadItemContent();
        }
        return itemContent;
    }

    public NdRMAException[] getLinkingErrors() {
        // Forces a load so errors are known; a load failure is ignored and whatever errors are
        // held are returned.
        try {
            getItemContent();
        } catch (NdRMAException e) {
            // we're not interested here
        }
        return linkingErrors;
    }

    public void clearLinkingErrors() {
        linkingErrors = NO_ERRORS;
    }
}
