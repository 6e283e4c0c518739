/*
 * Base for named entities that carry a generic type content, built by the node factory from the
 * content node on first access and cached. setSrlGenericTypeContent writes a new value into both
 * the content node and the cache. clone clears the cache, so a copy rebuilds its own type content
 * instead of sharing the original's.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NamedEntityBase;
import com.quarilix.template.repository.objects.PromContentUtils;

public abstract class TypedContentRule extends NamedEntityBase implements NdPromSrlTypedContent {

    private NdPromSrlGenericTypeContent typeContent;

    protected TypedContentRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);

        resetCache();
    }

    private void resetCache() {
        this.typeContent = null;
    }

    @Override
    public NdPromSrlGenericTypeContent getSrlGenericTypeContent() {
        if (this.typeContent == null) {
            this.typeContent = SrlNodeFactory.createGenericTypeContent(node(), this);
        }
        return this.typeContent;
    }

    public void setSrlGenericTypeContent(NdPromSrlGenericTypeContent typeContent) {
        // Updates the underlying content first, passing the names from allNames() and the argument
        // 2. It then caches the given object, so later getters return it without rebuilding.
        PromContentUtils.updateNamedContent(node(), typeContent, allNames(),
                2);

        this.typeContent = typeContent;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        // Throws ClassCastException if the type content is not a generic type.
        return (NdPromSrlGenericType)getSrlGenericTypeContent();
    }

    @Override
    protected Object clone() {
        TypedContentRule tcp = (TypedContentRule)super.clone();

        // super.clone copies the field reference. Clearing it makes the copy build from its own
        // node on first access.
        tcp.resetCache();

        return tcp;
    }
}
