package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent;

import java.util.Vector;

class BomClass2 extends BomClassBase implements NdPromClass {
    private NdPromSrlClassContentImpl content;
    private NdExternalClass superclass;
    private BomProperty2[] properties;

    /*package*/ BomClass2(NdPromSrlClassContentImpl contentProvider, String xaclName, String category) {
        super(xaclName, category);
        this.content = contentProvider;
    }

    NdPromBomSupport getBomSupport() {
        return content.resolveBomSupport();
    }

    /**
     * Only BomSrlProperty contents become properties, in their original order, and other entries are
     * skipped. getDeclaredProperties needs this to run first, because properties stays null until
     * then.
     */
    void buildProperties() {
        NdPromSrlPropertyRawContent[] propContent = content.getSrlPropertyContents();

        Vector propVector = new Vector();
        for (int i = 0; i < propContent.length; i++) {
            if (propContent[i] instanceof BomSrlProperty) {
                propVector.addElement(((BomSrlProperty) propContent[i]).getDelegate());
            }
        }
        properties = new BomProperty2[propVector.size()];
        propVector.copyInto(properties);
    }

    public boolean equals(Object obj) {
        boolean retval;
        // A content wrapper is compared through its delegate, so this class equals the content
        // that wraps it.
        if (obj instanceof NdPromSrlClassContentImpl) {
            retval = super.equals(((NdPromSrlClassContentImpl) obj).getDelegate());
        }
        else {
            retval = super.equals(obj);
        }
        return retval;
    }

    /**
     * The content's delegate is dropped first, then the SRL caches of the BOM support, so both are
     * rebuilt on next use.
     */
    void reset() {
        if (content != null) {
            content.invalidateDelegate();
        }
        NdPromBomSupport bomSupport = getBomSupport();
        if (bomSupport != null) {
            bomSupport.invalidateSrlCaches();
        }
    }

    /**
     * Return a reference to the SRL content used to initialize this class or,
     * in the case of the class does not have a modifiable initializer, null.
     *
     * @return NdPromSrlInitializer a reference to the srl content for this
     *         class or null if no srl content exists.
     */
    public NdPromSrlInitializer getSrlInitializer() {
        return content != null ? (NdPromSrlInitializer) content.getSrlInitializerContent() : null;
    }

    public NdExternalClass getSuperclass() {
        return superclass;
    }

    void setSuperclass(NdExternalClass value) {
        superclass = value;
    }

    public String getShortDescription() {
        String comment;

        if (content != null) {
            comment = content.getComment();
        }
        else {
            comment = super.getShortDescription();
        }
        return comment;
    }

    public NdExternalProperty[] getDeclaredProperties() {
        // A copy is returned so callers cannot replace entries in the internal array.
        BomProperty3[] retval = new BomProperty3[properties.length];
        System.arraycopy(properties, 0, retval, 0, retval.length);
        return retval;
    }

    public NdExternalProperty[] getDeclaredStaticProperties() {
        // This class never declares static properties, and a fresh empty array is returned each
        // time.
        return new BomProperty3[]{};
    }

    public NdPromSrlEntityContent getAssociatedContent() {
        return content;
    }
}
