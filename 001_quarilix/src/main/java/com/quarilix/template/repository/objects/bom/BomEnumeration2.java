/*
 * Presents an enumeration as a class built from enumeration content. loadItems collects the member
 * of each LazyEnumerationItem content into the item array, and getDeclaredStaticProperties exposes
 * those items as the static properties, so loadItems has to run before that call. The enumeration
 * reports no superclass, no instance properties and no initializer, and it takes its description
 * from the content's comment.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;

import java.util.Vector;

class BomEnumeration2
extends BomClassBase
implements NdPromEnumeration {
    private BomEnumItem[] items;
    private NdPromSrlEnumerationContentImpl enumContent;
    BomEnumeration2(NdPromSrlEnumerationContentImpl enumContent) {
        super(enumContent.getName(), "");
        this.enumContent = enumContent;
    }
    
    NdPromBomSupport getBomSupport() {
        return enumContent.resolveBomSupport();
    }
    
    void loadItems() {
        NdPromSrlEnumerationItemRawContent[] itemContents = enumContent.getSrlEnumerationItemContents();
        Vector items = new Vector(itemContents.length);
        for (int i = 0; i < itemContents.length; i++) {
            // Contents that are not LazyEnumerationItem are skipped, so three contents of which
            // one is not lazy give two items.
            if (itemContents[i] instanceof LazyEnumerationItem) {
                items.addElement(((LazyEnumerationItem)itemContents[i]).getMember());
            }
        }
        this.items = new BomEnumItem[items.size()];
        items.copyInto(this.items);
    }
    
    
    /**
     * Invalidates the content's delegate and the BOM support's SRL caches so both are rebuilt on
     * next use.
     */
    void releaseResources() {
        if (enumContent != null) {
            enumContent.invalidateDelegate();
        }
        NdPromBomSupport bomSupport = getBomSupport();
        if (bomSupport != null) {
            bomSupport.invalidateSrlCaches();
        }
    }
    
    public NdExternalProperty[] getDeclaredProperties() {
        // Returns a new empty array on each call; enumeration items appear only as static
        // properties.
        return new BomProperty3[0];
    }
    
    public NdExternalClass getSuperclass() {
        return null;
    }
    
    public String getShortDescription() {
        String shortDescrip;
        if (enumContent != null) {
            shortDescrip = enumContent.getComment();
        } else {
            shortDescrip = super.getShortDescription();
        }
        return shortDescrip;
    }
    
    public NdExternalProperty[] getDeclaredStaticProperties() {
        // Copies the loaded items into a fresh array, so callers cannot change the stored item
        // list.
        BomProperty3[] properties = new BomProperty3[items.length];
        System.arraycopy(items, 0, properties, 0, items.length);
        return properties;
    }
    
    public NdPromSrlEntityContent getAssociatedContent() {
        return enumContent;
    }
    
    public NdPromSrlInitializer getSrlInitializer() {
        return null;
    }
}
