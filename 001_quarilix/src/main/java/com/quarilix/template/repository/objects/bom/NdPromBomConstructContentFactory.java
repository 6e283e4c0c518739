package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyContent;

/**
 * Factory used to instantiate Prom content representing BOM elements.
 * <p/>
 *         
 * BOM support
 */
public class NdPromBomConstructContentFactory implements NdRomSchemaConstants, NdInnovatorConstants {

    // External BOMs.

    /**
     * Instantiate a Prom external BOM, possibly based on an existing external BOM.
     * 
     * @param npp the containing Prom project
     * @param bom the external BOM data. May be null.
     * @param type the download subtype to associate with this external BOM
     * @return the new Prom external BOM
     */
    static public NdPromExternalBomContent newExternalBomContent(NdPromRulesProject npp, NdPromBom bom, int type) {
        // The supplied BOM is kept as is; no class provider resource is created for it or rebuilt
        // later from stored content.
        return new NdPromExternalBomContentImpl(npp, bom, type);
    }

    /**
     * Instantiate a Prom external BOM backed by a newly created class provider resource.
     * 
     * @param npp the containing Prom project
     * @param type the download subtype to associate with this external BOM
     * @return the new Prom external BOM
     */
    static public NdPromExternalBomContent newExternalBomContent(NdPromRulesProject npp, int type) throws NdRomException {
        // Creates, initializes and stores a new class provider resource at once; resource failures
        // reach the caller as NdRomException.
        return new NdPromExternalBomContentImpl(npp, type);
    }

    // Srl BOMs.

    /**
     * Instantiate an empty Prom Srl BOM.
     * 
     * @param npp the containing Prom project
     * @return the new Prom Srl BOM
     */
    static public NdPromSrlBomContent newSrlBomContent(NdPromProject npp) {
        return new NdPromSrlBomContentImpl(npp);
    }

    /**
     * Reconstitute a Prom Srl BOM.
     * 
     * @param ncs the content section from which to reconstitute the BOM
     * @return the new Prom Srl BOM
     */
    static public NdPromSrlBomContent newSrlBomContent(NdContentSection ncs) {
        // No parent node is passed, so the reconstituted BOM starts with no parent in the tree.
        return new NdPromSrlBomContentImpl(ncs, null);
    }

    // Srl classes.

    /**
     * Instantiate an empty Prom Srl class.
     * 
     * @param npp the containing Prom project
     * @return the new Prom Srl class
     */
    static public NdPromSrlClassContent newSrlClassContent(NdPromProject npp) {
        return new NdPromSrlClassContentImpl(npp);
    }

    // Srl properties.

    /**
     * Instantiate an empty Prom Srl property.
     *
     * @return the new Prom Srl property
     */
    static public NdPromSrlPropertyContent newSrlPropertyContent() {
        // Both property factories build the same implementation; the two-argument form also passes
        // the stored content and the tree parent through.
        return new BomSrlProperty();
    }

    /**
     * Instantiate an empty Prom Srl property.
     *
     * @param childContent Srl object name
     * @param parent parent in the bom tree
     * @return the new Prom Srl property
     */
    static public NdPromSrlPropertyContent newSrlPropertyContent(NdNamedContent childContent, NdPromEntityNode parent) {
        return new BomSrlProperty(childContent, parent);
    }

    // Srl enumerations.

    /**
     * Instantiate an empty Prom Srl enumeration.
     * 
     * @param npp the containing Prom project
     * @return the new Prom Srl enumeration
     */
    static public NdPromSrlEnumerationContent newSrlEnumerationContent(NdPromProject npp) {
        return new NdPromSrlEnumerationContentImpl(npp);
    }

    // Srl enumeration items.

    /**
     * Instantiate an empty Prom Srl enumeration item.
     * @return the new Prom Srl enumeration item
     */
    static public NdPromSrlEnumerationItemContent newSrlEnumerationItemContent() {
        // The item is created with a null name; the one-argument form sets the given name instead.
        return new LazyEnumerationItem(null);
    }

    /**
     * Instantiate an empty Prom Srl enumeration item.
     *
     * @param enumIName enumeration name
     * @return the new Prom Srl enumeration item
     */
    static public NdPromSrlEnumerationItemContent newSrlEnumerationItemContent(String enumIName) {
        return new LazyEnumerationItem(enumIName);
    }

    // Srl enumeration items collections

    /**
     * Instantiate an empty Prom Srl enumeration items collection
     *
     * @param npp the containing Prom project
     *
     * @return the new Prom Srl enumeration items collection
     */
    static public NdPromSrlEnumerationItemsContent newSrlEnumerationItemsContent(NdPromProject npp) {
        return new NdPromSrlEnumerationItemsContentImpl(npp);
    }

    /**
     * Reconstitute a Prom Srl enumeration items collection.
     *
     * @param ncs the content section from which to reconstitute the collection
     * @param parent the owning enumeration
     *
     * @return the new Prom Srl enumeration items collection
     */
    static public NdPromSrlEnumerationItemsContent newSrlEnumerationItemsContent(NdContentSection ncs, NdPromSrlEnumerationContentImpl parent) {
        // Unlike the project-based form, this one ties the reconstituted collection to its owning
        // enumeration.
        return new NdPromSrlEnumerationItemsContentImpl(ncs, parent);
    }
}
