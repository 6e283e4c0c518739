/*
 * Wraps a named content container as text whose value is produced by rendering it through
 * PromContentUtils.generateContent with a fresh text generator.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

public class PromTextContent extends AbstractPromEntity implements NdPromTextContent {

    public static final NdPromTextContent EMPTY = new NdPromTextContent() {
        public NdContentContainer getContentContainer() {
            return null;
        }

        public String generate() {
            return null;
        }

        public String generate(NdUnresolvedContentHandler uch) {
            return null;
        }
    };

    protected PromTextContent(NdContentContainer content, NdPromEntityNode parent) {
        super(content, parent);
    }

    /**
     * Unresolved content raises an error, since the EXCEPTION handler is passed.
     */
    public String generate() throws NdRomException {
        return PromContentUtils.generateContent(getContentContainer(), NdUnresolvedContentHandler.EXCEPTION);
    }

    public String generate(NdUnresolvedContentHandler uch) throws NdRomException {
        return PromContentUtils.generateContent(getContentContainer(), uch);
    }

    /**
     * Renders the full text, so a generation failure surfaces as an unchecked
     * NdRomRuntimeException from toString.
     */
    public String toString() {
        try {
            return generate();
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }
}
