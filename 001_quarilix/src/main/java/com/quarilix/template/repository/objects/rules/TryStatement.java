/*
 * Try statement node whose underlying content holds the try body first, then zero or more catch
 * elements, then an optional "finally" element. The body, the catch array and the finally block
 * are each built on first request and cached. getChildren collects all three into one array.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class TryStatement extends AbstractPromContentNode implements NdPromSrlTry {

    TryStatement(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private NdPromSrlCatch[] catches = null;
    /**
     * EMPTY_FINALLY marks the finally block as not yet looked up, so that null can record that the
     * content has no "finally" child.
     */
    private NdPromSrlFinally finallyBlock = FinallyBlock.EMPTY_FINALLY;
    private NdPromSrlTryBody tryBody = null;

    public NdPromSrlTryBody getSrlTryBody() {
        if (tryBody == null) {
            // The body is looked up by the name "try-body" rather than by position.
            NdNamedContent body = node().getChildByName("try-body");
            tryBody = new TryBody(body, this);
        }
        return tryBody;
    }

    public NdPromSrlCatch[] getSrlCatches() {
        if (catches == null) {
            int count = node().getElementCount();
            String lastChildName = ((NdNamedContent) node().getElementAt(count - 1)).getName();

            // a trailing finally element is not a catch
            if (lastChildName != null && lastChildName.equals("finally"))
                count--;

            // element 0 is the try body, the catches follow it
            catches = new NdPromSrlCatch[count == 0 ? 0 : count - 1];
            // For example, the elements try-body, catch, catch, finally give count 3 once the
            // finally is dropped, so the array has two entries, filled from elements 1 and 2.
            for (int i = 1; i < count; i++) {
                NdNamedContent catchNode = (NdNamedContent) node().getElementAt(i);
                catches[i - 1] = new CatchRule(catchNode, this);
            }
        }
        return catches;
    }

    public NdPromSrlFinally getSrlFinally() {
        if (finallyBlock == FinallyBlock.EMPTY_FINALLY) {
            NdNamedContent finallyNode = node().getChildByName("finally");
            finallyBlock = finallyNode != null ? new FinallyBlock(finallyNode, this) : null;
        }
        return finallyBlock;
    }

    public NdPromEntityNode[] getChildren() {
        NdPromSrlTryBody body = getSrlTryBody();
        NdPromSrlCatch[] catches = getSrlCatches();
        NdPromSrlFinally finallyBlock = getSrlFinally();
        return SrlNodeFactory.collectEntityNodes(new Object[]{body, catches, finallyBlock});
    }

    public int getStatementType() {
        return 14;
    }

    public void accept(NdPromSrlObjectModelVisitor v) throws NdRomException {
        v.visit(this);
    }

}
