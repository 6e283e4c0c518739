/*
 * Represents a priority that holds at most one expression, through ExpressionContainerRule, plus
 * an "immediate" flag stored as a boolean attribute. The flag selects the content type code, so
 * getImmediate, setImmediate and getContentType all share the cached flag. Like ConstraintRule, it
 * can be built from a content node in a tree or from text; the text form yields a detached
 * "priority" container. EMPTY_TEXT_CONTENT is a stateless placeholder.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class PriorityRule extends ExpressionContainerRule implements NdPromSrlPriorityTextContent, NdPromSrlPriority {

    /**
     * The placeholder reports not immediate and ignores setImmediate. Its content and generate
     * methods return null.
     */
    static final NdPromSrlPriorityTextContent EMPTY_TEXT_CONTENT = new NdPromSrlPriorityTextContent() {
        @Override
        public boolean getImmediate() {
            return false;
        }

        @Override
        public void setImmediate(boolean immediate) {
        }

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

    /**
     * -100 means the attribute has not been read yet; 1 and 0 hold true and false.
     */
    private static final int UNSET = -100;

    private int immediateCache = UNSET;

    PriorityRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    PriorityRule(String text) {
        // Text form: detached, with a null parent.
        this(buildContent(text), null);
    }

    /**
     * Wraps the <code>contentText</code> in a new content container, which is
     * then returned. If the content text is <code>null</code>, the content
     * container is returned empty.
     *
     * @param contentText
     *         the text to use as the container's content
     *
     * @return the new container
     */
    private static NdNamedContent buildContent(
            final String contentText)
    {
        NdNamedContent container = new NdNamedContent("priority");

        if (contentText != null) {
            container.addElement(new NdText(contentText));
        }

        return container;
    }

    @Override
    public boolean getImmediate() {
        if (immediateCache == UNSET) {
            // A missing attribute counts as false, so in that case the first call caches 0.
            immediateCache = getBooleanAttribute("immediate", false) ?  1 :  0;
        }
        return (immediateCache == 1);
    }

    @Override
    public void setImmediate(boolean immediate) {
        // The attribute is written first and the cache updated after. A later getImmediate then
        // agrees with the stored attribute without reading it again. If setBooleanAttribute
        // throws, the cache is left as it was.
        setBooleanAttribute("immediate", immediate);

        immediateCache = immediate ?  1 :  0;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return getChildrenWithExpression();
    }

    @Override
    protected int getContentType() {
        // For example, after setImmediate(true) this yields 7; an unset or false flag yields 6.
        return getImmediate() ?  7 :
                6;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
