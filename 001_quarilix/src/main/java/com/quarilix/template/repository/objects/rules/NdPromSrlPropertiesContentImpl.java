/*
 * Wraps an srl content section and keeps a lazily loaded Vector cache of its property contents,
 * which SrlNodeFactory.createProperties reads from the node. Insert and remove change the node
 * through SrlNodeFactory first and then apply the same change to the cache, so node and cache stay
 * in step. Every public accessor fills the cache on first use, so callers need no setup call. The
 * _NOT_COMPUTED constant has no container: it returns an empty array and ignores edits and visits.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

public class NdPromSrlPropertiesContentImpl
	extends AbstractPromContentNode
	implements NdPromSrlPropertiesContent {

    /**
     * Wraps an existing content container under the given parent; the property cache stays null
     * until first use.
     */
    public NdPromSrlPropertiesContentImpl(

        NdContentContainer content, 

        NdPromEntityNode    parent

    ) {

        super(content, parent);
    }

    /**
     * The project argument is not used; the content is built on a new srl section with no parent.
     */
    public NdPromSrlPropertiesContentImpl(

        NdPromProject proj)

        {
        this(
            createSrlContentSection(),
            null);
    }

	private static NdContentSection createSrlContentSection() {
        NdContentSection section = new NdContentSection("srl");

        return section;
	}
	
    // --- PRIVATE STUFF ---

    // -> CONTENT RELATED
    
    protected Vector getSrlPropertyContentVector() {
        // Passes null as the item; each call builds a new Vector from the node, which is why
        // callers keep the result in srlPropertyContents.
        return SrlNodeFactory.createProperties(node(), /*item*/null);
    }
    
    /**
     * Loads the cache if needed and returns the position found by Vector.indexOf, or -1 when ct is
     * absent.
     */
    protected int indexOf(NdPromSrlPropertyRawContent ct) {
        if (srlPropertyContents == null)
        	srlPropertyContents = getSrlPropertyContentVector();

        return srlPropertyContents.indexOf(ct);
    }

    // --- NdPromSrlPropertiesContent ---

    public NdPromSrlPropertyRawContent[] getSrlPropertyContents () {
        // The returned array is a new copy of the cache, so later edits do not change it; an empty
        // section gives a zero-length array.
        if (srlPropertyContents == null)
        	srlPropertyContents = getSrlPropertyContentVector();

        NdPromSrlPropertyRawContent[] array =
            new NdPromSrlPropertyRawContent[srlPropertyContents.size()];

        srlPropertyContents.copyInto(array);

        return array;
    }

    /**
     * The node is changed before the cache, passing propertyTags and 0 to SrlNodeFactory; position
     * must lie between 0 and the cache size for insertElementAt.
     */
    public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent content, int position) {
        if (srlPropertyContents == null)
            srlPropertyContents = getSrlPropertyContentVector();

        SrlNodeFactory.insertContent(node(),content,propertyTags,0,position);

        srlPropertyContents.insertElementAt(content, position);
    }
    
    /**
     * removeElement drops only the first equal entry and leaves the cache unchanged when ct is not
     * present.
     */
    public void removeSrlPropertyContent(NdPromSrlPropertyRawContent ct) {
        if (srlPropertyContents == null)
            srlPropertyContents = getSrlPropertyContentVector();

        SrlNodeFactory.removeContent(node(), ct);

        srlPropertyContents.removeElement(ct);
    }

    // --- NdPromEntityContent ---

    public int getType() {
        return 25;
    }

    public int getSubType() {
        return 0;
    }

    /**
     * Dispatches to the visitor's visit overload for this type; any NdRomException it throws
     * propagates.
     */
    public void accept(NdPromEntityContentVisitor ev)
        throws NdRomException
        {
        ev.visit(this);
    }

    // --- MEMBER VARIABLES ---

    private Vector srlPropertyContents = null;

	/**
	 * Only tag table here, handed to SrlNodeFactory.insertContent together with the index 0.
	 */
	private static final String[][] propertyTags = { 
		{"property"},
	};
	
    // --- CONSTANTS ---

    public static final NdPromSrlPropertiesContent _NOT_COMPUTED =
        new NdPromSrlPropertiesContent () {

            // Each call returns a new zero-length array, so callers of _NOT_COMPUTED always see an
            // empty property list.
            public NdPromSrlPropertyRawContent[] getSrlPropertyContents() {
            	return new NdPromSrlPropertyContent[0];
            }

            public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent ct, int index) {
                // DO NOTHING (JUST TO STUB IT TO SOMETHING)
            }
            
            public void removeSrlPropertyContent(NdPromSrlPropertyRawContent ct) {
                // DO NOTHING (JUST TO STUB IT TO SOMETHING)
            }

            // No backing container exists, so callers of _NOT_COMPUTED must handle a null
            // container.
            public NdContentContainer getContentContainer() {
                return null; 
            }
             
            // ---NdPromEntityContent ---
            
            public int getType() {
                return 25;
            }

            public int getSubType() {
                return 0;
            }

            // Unlike the real class, this never calls the visitor and declares no NdRomException.
            public void accept(NdPromEntityContentVisitor v) {
                // DO NOTHING (JUST TO STUB IT TO SOMETHING)
            }
        };
}
