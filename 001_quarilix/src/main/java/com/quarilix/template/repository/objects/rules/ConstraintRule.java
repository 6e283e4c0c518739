/*
 * Represents a constraint whose content holds at most one expression, read through the
 * enumeration-aware content that ExpressionContainerRule uses. It can be built from an existing
 * content node inside a tree. It can also be built from plain text, in which case it gets a fresh
 * "constraint" container and no parent. EMPTY_TEXT_CONTENT is a shared placeholder whose methods
 * all return null.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ConstraintRule extends ExpressionContainerRule implements NdPromSrlConstraintTextContent,
        NdPromSrlConstraint
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    static final NdPromSrlConstraintTextContent EMPTY_TEXT_CONTENT =
            new NdPromSrlConstraintTextContent() {
        @Override
        public NdContentContainer getContentContainer() {
            return null;
        }

        @Override
        public String generate() {
            return null;
        }

        @Override
        public String generate(NdUnresolvedContentHandler handler) {
            return null;
        }
    };

    ConstraintRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    ConstraintRule(String text) {
        // Text form: the node is detached, with a null parent.
        this(buildContent(text), null);
    }

    /**
     * Wraps the <code>contentText</code> in a new content container, which is
     * then returned. If the content text is <code>null</code>, the container
     * is returned empty.
     *
     * @param contentText
     *         the text to use as the container's content
     *
     * @return the new container
     */
    private static NdNamedContent buildContent(
            final String contentText)
    {
        NdNamedContent container = new NdNamedContent("constraint");

        if (contentText != null) {
            container.addElement(new NdText(contentText));
        }

        return container;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // Only the parsed expression, if present, is a child. A constraint with no expression
        // yields an empty array.
        return getChildrenWithExpression();
    }

    @Override
    protected int getContentType() {
        // Fixed content type code, reported through this overridden hook.
        return 4;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
