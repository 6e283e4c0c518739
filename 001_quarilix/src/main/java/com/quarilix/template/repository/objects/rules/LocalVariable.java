/*
 * Local variable declaration node exposing a name, a generic type and an optional initializer,
 * each read from the underlying content on first request and cached. getName delegates to
 * getObjectName, which takes the text of the "object-name" child. getChildren returns the type and
 * the initializer with absent ones removed.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromNamed;

class LocalVariable extends AbstractPromContentNode
        implements NdPromSrlLocalNamedObject, NdPromNamed {

    LocalVariable(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    /**
     * Cached text of the object-name child; it stays null until first read.
     */
    private String name = null;

    public String getName() {
        return getObjectName();
    }

    public String getObjectName() {
        if (name == null)
            name = SrlNodeFactory.generateText(node().getChildByName("object-name"));

        return name;
    }

    private NdPromSrlGenericType genericType = null;

    public NdPromSrlGenericType getSrlGenericType() {
        if (genericType == null)
            genericType = SrlNodeFactory.createGenericType(node(), this);

        return genericType;
    }

    /**
     * EMPTY_INITIALIZER marks the initializer as unread, so that null can record that no
     * "structured-initializer" child exists without repeating the lookup.
     */
    private NdPromSrlInitializer initializer = Initializer2.EMPTY_INITIALIZER;

    public NdPromSrlInitializer getSrlInitializer() {
        if (initializer == Initializer2.EMPTY_INITIALIZER) {
            NdNamedContent initNode = node().getChildByName("structured-initializer");
            initializer = initNode != null ? new Initializer2(initNode, this) : null;
        }
        return initializer;
    }

    public NdPromEntityNode[] getChildren() {
        NdPromSrlGenericType gt = getSrlGenericType();
        NdPromSrlInitializer init = getSrlInitializer();
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[]{gt, init});
    }

    public int getStatementType() {
        return 9;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
