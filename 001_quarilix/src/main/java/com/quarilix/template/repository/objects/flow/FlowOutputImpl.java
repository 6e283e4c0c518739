/*
 * Models a flow "output" element with two text children, "output-variable" and "body", each read
 * lazily from the node and then cached. The setters rewrite the named child in the node, move
 * ownership from the old content to the new one, and fire a property change. Setting the body also
 * resets the cached expression, so the next getSrlExpression call parses the body again through
 * FlowBodyImpl. getOutputVariable and getBody generate strings from the contents and rethrow
 * repository errors unchecked.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;
import com.quarilix.template.repository.objects.rules.NdPromSrlObjectModelVisitor;
import com.quarilix.template.repository.objects.rules.SrlMarker;

class FlowOutputImpl extends AbstractPromContentNode
                        implements NdPromFlowOutputContent, NdPromFlowOutput, SrlMarker, NdPromSrlExpressionContainer {

    /**
     * Placeholder whose getters return null and whose setters do nothing.
     */
    static final NdPromFlowOutputContent emptyOutputContent = new NdPromFlowOutputContent() {
        public NdPromTextContent getOutputVariableContent() { return null; }
        public NdPromTextContent getBodyContent() { return null; }

        public void setOutputVariableContent(final NdPromTextContent newValue) { }
        public void setBodyContent(final NdPromTextContent newValue) { }
    };

    /**
     * Sentinel meaning the expression has not been computed; identity checks against it tell "not
     * computed" apart from a cached null.
     */
    private static final NdPromSrlExpression emptyExpression = new NdPromSrlExpression() {
        public int getExpressionType() { return -1; }

        public NdPromEntityNode getParent() { return null; }
        public NdPromEntityNode[] getChildren() { return new NdPromEntityNode[0]; }

        public void accept(final NdPromSrlObjectModelVisitor visitor) { }
    };

    /**
     * In the updateNamedContent calls below, index 0 selects "output-variable" and index 1 selects
     * "body".
     */
    private static final String[][] childNames = new String[][]{{"output-variable"}, {"body"}};

    private NdPromTextContent outputVariableContent = null;
    private NdPromTextContent bodyContent = null;

    private NdPromSrlExpression srlExpression = emptyExpression;

    FlowOutputImpl(final NdNamedContent content, final NdPromEntityNode parent) {
        super(content, parent);
    }

    FlowOutputImpl() { this(buildDefaultContent(), null); }

    /**
     * The default node has an empty "output-variable" and a "body" holding the text "$".
     */
    private static NdNamedContent buildDefaultContent() {
        final NdNamedContent result = new NdNamedContent("output");

        result.addElement(new NdNamedContent("output-variable"));

        final NdNamedContent body = new NdNamedContent("body");

        body.addElement(new NdText("$"));

        result.addElement(body);

        return result;
    }

    /**
     * Computed once per body; setBodyContent drops the cached result. A null result, from an empty
     * node or a body that fails to convert, is cached as well and not retried.
     */
    public NdPromSrlExpression getSrlExpression() {
        if (srlExpression == emptyExpression) {
            try {
                // An output node with no elements gives null; otherwise its "body" child is
                // wrapped in a new FlowBodyImpl parented to this object.
                srlExpression = node().getElementCount() > 0
                        ? new FlowBodyImpl(node().getChildByName("body"), this).getSrlExpression()
                        : null;
            }
            catch (Exception e) {
                // the body could not be turned into an expression
                srlExpression = null;
            }
        }

        return srlExpression;
    }

    public NdPromTextContent getOutputVariableContent() {
        // Read from the node only while the cache is empty; the setter replaces the cached value.
        if (outputVariableContent == null)
            outputVariableContent = FlowUtils.toTextContent(node().getChildByName("output-variable"));

        return outputVariableContent;
    }

    public NdPromTextContent getBodyContent() {
        if (bodyContent == null)
            bodyContent = FlowUtils.toTextContent(node().getChildByName("body"));

        return bodyContent;
    }

    public void setOutputVariableContent(final NdPromTextContent newValue) {
        // The incoming content is passed through FlowUtils.renameTextContent with the
        // "output-variable" name before it is written into slot 0 of the node.
        final NdPromTextContent revisedContent = FlowUtils.renameTextContent("output-variable", newValue);

        FlowUtils.updateNamedContent(node(), revisedContent, childNames, 0);

        // The old content is released before the new one is adopted, and it is kept as oldValue
        // for the change event.
        releaseChild(outputVariableContent);

        final NdPromTextContent oldValue = outputVariableContent;

        adoptChild(outputVariableContent = revisedContent);

        firePropertyModified(this, this, null, null, oldValue, revisedContent);
    }

    public void setBodyContent(final NdPromTextContent newValue) {
        final NdPromTextContent revisedContent = FlowUtils.renameTextContent("body", newValue);

        // Writes into slot 1, the "body" child, using the same rename step as the output-variable
        // setter.
        FlowUtils.updateNamedContent(node(), revisedContent, childNames, 1);

        releaseChild(bodyContent);

        final NdPromTextContent oldValue = bodyContent;

        adoptChild(bodyContent = revisedContent);

        // Reset to the sentinel so the next getSrlExpression call parses the new body.
        srlExpression = emptyExpression;

        firePropertyModified(this, this, null, null, oldValue, revisedContent);
    }

    public String getOutputVariable() {
        try {
            // An NdRomException from generating the text is wrapped in NdRomRuntimeException, so
            // this getter does not declare it.
            return getOutputVariableContent().generate();
        }
        catch (NdRomException ndRomErr) {
            throw new NdRomRuntimeException(ndRomErr);
        }
    }

    public String getBody() {
        try {
            return getBodyContent().generate();
        }
        catch (NdRomException ndRomErr) {
            throw new NdRomRuntimeException(ndRomErr);
        }
    }

    /**
     * Reports no child entity nodes, even though the output holds two text contents.
     */
    public NdPromEntityNode[] getChildren() { return new NdPromEntityNode[0]; }
}
