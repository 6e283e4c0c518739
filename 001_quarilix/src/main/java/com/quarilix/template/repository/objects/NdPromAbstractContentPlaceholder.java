/*
 * Wraps an engine placeholder, made of a reference string and a relative flag, behind the
 * repository placeholder interface. Reads go straight to the wrapped placeholder, and template
 * exceptions are rethrown as repository exceptions. A change to either value builds a new
 * placeholder and swaps it into the parent container in place of the old one, so the field and the
 * engine's content tree keep pointing at the same object.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

public abstract class NdPromAbstractContentPlaceholder implements NdPromContentPlaceholder {
    private NdPlaceholder placeholder;

    protected NdPromAbstractContentPlaceholder(String reference, boolean relative) {
        placeholder = new NdPlaceholder(reference, relative);
    }

    protected NdPromAbstractContentPlaceholder(NdPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    public String getReference() {
        return placeholder.getReference();
    }

    public boolean isRelative() {
        return placeholder.isRelative();
    }

    public NdPlaceholder getPlaceholder() {
        return placeholder;
    }

    public String[] getReferenceComponentNames() throws NdRomException {
        try {
            return placeholder.getReferenceComponentNames();
        } catch (NdTemplateException e) {
            throw new NdRomException(e);
        }
    }

    public void setReference(String reference) {
        _setPlaceholder(reference, isRelative());
    }

    public void setRelative(boolean relative) {
        _setPlaceholder(getReference(), relative);
    }

    /**
     * Both setters end up here, each passing the other current value so it is kept. When the
     * parent is not a content container, only the field is updated.
     */
    public void _setPlaceholder(String reference, boolean relative) {
        NdPlaceholder placeholder = new NdPlaceholder(reference, relative);
        NdContentElement oldPlaceholder = this.placeholder.getParent();
        if (oldPlaceholder instanceof NdContentContainer) {
            ((NdContentContainer) oldPlaceholder).replaceChild(this.placeholder, placeholder);
        }
        this.placeholder = placeholder;
    }

    public Object clone() {
        try {
            // Object.clone leaves the copy sharing this placeholder, so a separately cloned one is
            // assigned; the copy's setters then replace its own placeholder.
            NdPromAbstractContentPlaceholder clon = (NdPromAbstractContentPlaceholder) super.clone();
            clon.placeholder = (NdPlaceholder) placeholder.clone();
            return clon;
        } catch (CloneNotSupportedException e) {
            throw new NdRomRuntimeException(e);
        }
    }
}
