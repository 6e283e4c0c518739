/*
 * Keeps a lazily built cache of ruleset items in step with an underlying content section. Reads
 * build the cache from the section on first use and return a fresh array copy. Inserts and
 * removals change the section through SrlNodeFactory and then make the same change in the cache.
 * They also run attach or detach visitors on items that are entity content.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromContentAttachVisitor;
import com.quarilix.template.repository.objects.NdPromContentDetachVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

public class NdPromSrlRulesetItemsContentImpl extends AbstractPromContentNode implements NdPromSrlRulesetItemsContent {
    /**
     * A single keyword row, which insert selects by passing 0 to insertContent.
     */
    private static final String[][] ruleItemKeywords = {{"named-object", "pattern", "variable", "rule", "property-event-rule", "object-event-rule"}};

    /**
     * Null until first use. After that its order must match the section's, because removal returns
     * the cache index.
     */
    private Vector contents = null;

    public NdPromSrlRulesetItemsContentImpl(NdContentSection content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public NdPromSrlRulesetItemsContentImpl(NdPromProject promProject) {
        this(createSrlSection(), null);
    }

    private static NdContentSection createSrlSection() {
        return new NdContentSection("srl");
    }

   /**
    * Copying into a new array lets callers change the result without touching the cache.
    */
   public NdPromSrlRulesetItemContent[] getSrlRulesetItemContents() {
        if (contents == null) {
            contents = SrlNodeFactory.createRulesetItems(getContentContainer(), null);
        }
        NdPromSrlRulesetItemContent[] rulesetItems = new NdPromSrlRulesetItemContent[contents.size()];
        contents.copyInto(rulesetItems);

        return rulesetItems;
    }

    /**
     * The cache is built before the section changes. Building it afterwards would read the new
     * item from the section and then add it again: three items would become five instead of four.
     */
    public void insertSrlRulesetItemContentAt(NdPromSrlRulesetItemContent ruleItem, int index) {
        if (contents == null) {
            contents = SrlNodeFactory.createRulesetItems(node(), null);
        }
        SrlNodeFactory.insertContent(node(), ruleItem, ruleItemKeywords, 0, index);
        contents.insertElementAt(ruleItem, index);

        // Attach runs once the item is in both section and cache. A checked NdRomException is
        // rethrown unchecked, and the insertion stays in place.
        if (ruleItem instanceof NdPromEntityContent) {
            try {
                ((NdPromEntityContent) ruleItem).accept(new NdPromContentAttachVisitor());
            }
            catch (NdRomException e) {
                throw new NdRomRuntimeException(e);
            }
        }
    }

    public int removeSrlRulesetItemContent(NdPromSrlRulesetItemContent ruleItem) {
        if (contents == null) {
            contents = SrlNodeFactory.createRulesetItems(node(), null);
        }
        // Detach runs before the section removal, the reverse of insert's order.
        if (ruleItem instanceof NdPromEntityContent) {
            try {
                ((NdPromEntityContent) ruleItem).accept(new NdPromContentDetachVisitor());
            }
            catch (NdRomException e) {
                throw new NdRomRuntimeException(e);
            }
        }
        SrlNodeFactory.removeContent(node(), ruleItem);

        // The result is -1 when the item was not cached, although removeContent has already been
        // applied to the section.
        int removeIndex = contents.indexOf(ruleItem);
        if (removeIndex >= 0) {
            contents.removeElementAt(removeIndex);
        }

        return removeIndex;
    }

    /**
     * Fixed type code; getSubType always returns 0.
     */
    public int getType() {
        return 26;
    }

    public int getSubType() {
        return 0;
    }

    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
