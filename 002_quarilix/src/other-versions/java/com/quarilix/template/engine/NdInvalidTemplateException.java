/*
 * Validity-check exception built from a template and vectors of problem nodes and exceptions,
 * passed to NdTemplateNodesException, with an instantiation attachable later through a
 * package-private setter.
 */
package com.quarilix.template.engine;

import java.util.Vector;

/**
 * A wrapper for the exceptions that can happen when template validity
 * verifications fail.
 *
 */
public class NdInvalidTemplateException extends NdTemplateNodesException {

    private NdInstantiation instantiation;

    NdInvalidTemplateException(NdTemplate template, Vector problemNodes,
        Vector exceptions)
    {
        super(template, problemNodes, exceptions);
    }

    public String getMessage() {
        // The external name is preferred, and the internal name is used when the external one is
        // null.
        NdName templateName = getTemplate().getExternalName();
        if (null == templateName) {
            templateName = getTemplate().getInternalName();
        }

        return NdStrings.formatOne("TemplateFailedValidityChecks",
            templateName);
    }

    /**
     * Null until setInstantiation has been called.
     */
    public NdInstantiation getInstantiation() {
        return instantiation;
    }

    void setInstantiation(NdInstantiation instantiation) {
        this.instantiation = instantiation;
    }

    /**
     * Gives the same text as getMessage.
     */
    public String getSummaryMessage() {
        return getMessage();
    }
}
