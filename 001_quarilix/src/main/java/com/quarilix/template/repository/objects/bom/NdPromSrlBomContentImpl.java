/*
 * Presents the SRL classes and enumerations of one content section both as editable content and as
 * a BOM that can be looked up by class name or superclass. BomContentFactory builds the class and
 * enumeration wrappers from the content container the first time they are needed, and they are
 * cached in arrays. Classes also get a name index, and a superclass-to-subclasses index is built
 * on the first subclass query. Inserts and removals change the container first and then the cached
 * arrays. In the container, enumeration elements sit after all class elements, so enumeration
 * positions are offset by the class count. Cloning clears the caches so the copy rebuilds them on
 * first use.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassImplementationMapper;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The default implementation of NdPromSrlBomContent.
 */
public class NdPromSrlBomContentImpl extends AbstractPromContentNode
        implements NdPromSrlBomContent, NdPromBom, NdPromGroupItem, NdPromEntity
{
    /**
     * Null until ensureClassContents runs. Its order follows the class elements in the container,
     * and it is replaced by a new array on each insert or remove.
     */
    private DelegatingBomClass[] classContents;
    /**
     * Null until ensureEnumerationContents runs. Index i here matches container position
     * classContents.length + i.
     */
    private NdPromSrlEnumerationContentImpl[] enumerationContents;

    /**
     * A hash of known class contents, keyed by class name.
     */
    private Hashtable classIndex;
    /**
     * Maps a superclass object to a Vector of its direct subclass contents. Null until
     * buildSubclassIndex runs, and set back to null by clearSubclassIndex and resetCaches.
     */
    private Hashtable subclassIndex;

    /**
     * Stays null when the section has no enclosing item. buildSubclassIndex uses it to report
     * errors.
     */
    private NdPromRulesProject rulesProject;

    /**
     * The project argument is not used. The content gets a fresh "srl" section and no enclosing
     * group item, so no item is found and rulesProject stays null.
     */
    public NdPromSrlBomContentImpl( NdPromProject project )
    {
        this( createSection(), null );
    }

    public NdPromSrlBomContentImpl( NdContentSection cont, NdPromEntityNode enclosingGroupItem )
    {
        super( cont, enclosingGroupItem );

        // The rules project is taken from the item found for this section, if there is one. The
        // cast requires that item's project to be an NdPromRulesProject.
        NdPromItem item = PromContentUtils.findItem( cont );
        if ( item != null )
            rulesProject = (NdPromRulesProject) item.getProject();

        // The caches start empty and are filled on first access, so creating the object does not
        // parse its content.
        classContents = null;
        enumerationContents = null;
    }

    private static NdContentSection createSection()
    {
        return new NdContentSection( "srl" );
    }

    private void ensureClassContents()
    {
        if ( classContents == null )
        {
			// The factory receives this object and builds the class wrappers from the current
			// container.
			classContents = BomContentFactory.createClassContentImpls( getContentContainer(), this );
            // The capacity (n/2*2)+1 is always odd and at least n. For example, n=5 gives 5 and
            // n=6 gives 7. With load factor 1, the index does not rehash while it holds only these
            // n classes.
            classIndex = new Hashtable( (( classContents.length / 2 * 2 ) + 1), 1f );
            for ( int i = 0; i < classContents.length; i++ )
            {
                String className = classContents[i].getName();
                putClassContent( className, classContents[i] );
            }
        }
    }

    /*
     * Create a clone of this.
     */
    public Object clone()
    {
        // The caches are cleared after copying, so the clone rebuilds its arrays and indexes on
        // first use instead of keeping ones copied from this object.
        NdPromSrlBomContentImpl clone = (NdPromSrlBomContentImpl) super.clone();
        clone.resetCaches();
        return clone;
    }

    /*
     * Clear out the caches used by this class. This method is called by clone.
     */
    void resetCaches()
    {
        classContents = null;
        enumerationContents = null;
        classIndex = null;
        subclassIndex = null;
    }

    /**
     * Return the rules project to which this bom belongs. This method returns
     * null if there is no item in the heritage of the content.
     */
    NdPromRulesProject getRulesProject()
    {
        return rulesProject;
    }

    /**
     * Put an entry in the classIndex.
     */
    void putClassContent( String className, DelegatingBomClass classContent )
    {
        // Registering a class also points the wrapper back at this content, so the index and the
        // back reference always change together.
        classIndex.put( className, classContent );
        classContent.setContentImpl( this );
    }

    void removeClassIndexEntry( String className )
    {
        // The name must already be indexed. The removed wrapper loses its back reference to this
        // content.
        DelegatingBomClass toRemove = (DelegatingBomClass) classIndex.remove( className );
        toRemove.setContentImpl( null );
    }

    void clearClassIndex()
    {
        // This clears both fields so the next access rebuilds them from the container. The
        // subclass index is left as it is.
        classIndex = null;
        classContents = null;
    }

    void clearSubclassIndex()
    {
        subclassIndex = null;
    }

    private void ensureEnumerationContents()
    {
        if ( enumerationContents == null )
        {
			// Each enumeration wrapper gets this content as its back reference, as class wrappers
			// do through putClassContent.
			enumerationContents = BomContentFactory.createEnumerationContentImpls( getContentContainer(), this );

            for ( int i = 0; i < enumerationContents.length; i++ )
            {
                enumerationContents[i].setContentImpl( this );
            }
        }
    }

    public NdPromItem getPromItem()
    {
        return findItem();
    }

    public NdPromSrlClassContent[] getClassContents()
    {
        ensureClassContents();
        // Callers get a new array, so reordering it does not affect the cache. The elements
        // themselves are shared.
        NdPromSrlClassContent[] result = new NdPromSrlClassContent[classContents.length];
        System.arraycopy( classContents, 0, result, 0, result.length );
        return result;
    }

    public void insertClassContentAt( NdPromSrlClassContent ic, int index )
        throws NdRomException
    {
        ensureClassContents();
        NdPromSrlClassContentImpl icImpl = (NdPromSrlClassContentImpl) ic;
        NdContentContainer container = icImpl.getContentContainer();
        // The container is updated first, at the same index that the class array uses. This works
        // because class elements come before enumerations in the container.
        getContentContainer().insertElementAt( container, index );
        NdPromSrlClassContentImpl[] updatedIcns = new NdPromSrlClassContentImpl[classContents.length + 1];
        // The index must be between 0 and the current length. For example, with length 3 and index
        // 1, [a,b,c] becomes [a,ic,b,c].
        System.arraycopy( classContents, 0, updatedIcns, 0, index );
        updatedIcns[index] = icImpl;
        System.arraycopy( classContents, index, updatedIcns, index + 1, classContents.length - index );
        classContents = updatedIcns;
        putClassContent( icImpl.getName(), icImpl );
    }

    public void removeClassContent( NdPromSrlClassContent ic )
        throws NdRomException
    {
        ensureClassContents();
        // ic is expected to be one of the current class contents, found by equals. The index found
        // here drives both the container removal and the array shift.
        int index = -1;
        for ( int i = 0; i < classContents.length; i++ )
        {
            if ( classContents[i].equals( ic ) )
            {
                index = i;
                break;
            }
        }
        getContentContainer().removeElementAt( index );
        NdPromSrlClassContentImpl[] updatedIcns = (classContents.length != 0) ?
                                          new NdPromSrlClassContentImpl[classContents.length - 1] :
                                          new NdPromSrlClassContentImpl[0];
        // For example, removing index 1 from [a,b,c,d] copies a, then copies c and d into
        // positions 1 and 2, giving [a,c,d].
        System.arraycopy( classContents, 0, updatedIcns, 0, index );
        System.arraycopy( classContents, index + 1, updatedIcns, index, updatedIcns.length - index );
        classContents = updatedIcns;
        removeClassIndexEntry( ( (NdPromSrlClassContentImpl) ic ).getName() );
    }

    public NdPromSrlEnumerationContent[] getEnumerationContents()
    {
        ensureEnumerationContents();
        NdPromSrlEnumerationContent[] result = new NdPromSrlEnumerationContent[enumerationContents.length];
        System.arraycopy( enumerationContents, 0, result, 0, result.length );
        return result;
    }

    public void insertEnumerationContentAt( NdPromSrlEnumerationContent ec, int index )
        throws NdRomException
    {
        ensureEnumerationContents();
        // Class contents are loaded here because the enumeration's container position is offset by
        // the number of classes.
        ensureClassContents();
        NdPromSrlEnumerationContentImpl ecImpl = (NdPromSrlEnumerationContentImpl) ec;
        NdContentContainer container = ecImpl.getContentContainer();
        // For example, with 3 classes and enumeration index 0, the element goes to container
        // position 3.
        getContentContainer().insertElementAt( container, classContents.length + index );
        NdPromSrlEnumerationContentImpl[] updatedEcns = new NdPromSrlEnumerationContentImpl[enumerationContents.length + 1];
        System.arraycopy( enumerationContents, 0, updatedEcns, 0, index );
        updatedEcns[index] = ecImpl;
        System.arraycopy( enumerationContents, index, updatedEcns, index + 1, enumerationContents.length - index );
        enumerationContents = updatedEcns;
    }

    public void removeEnumerationContent( NdPromSrlEnumerationContent ec )
        throws NdRomException
    {
        ensureEnumerationContents();
        ensureClassContents();
        int index = -1;
        for ( int i = 0; i < enumerationContents.length; i++ )
            if ( enumerationContents[i].equals( ec ) )
            {
                index = i;
                break;
            }
        // This uses the same offset as insertion: the enumeration's array index plus the class
        // count gives its container position.
        getContentContainer().removeElementAt( classContents.length + index );
        NdPromSrlEnumerationContentImpl[] updatedEcns = (enumerationContents.length != 0) ?
                new NdPromSrlEnumerationContentImpl[enumerationContents.length - 1] :
                new NdPromSrlEnumerationContentImpl[0];
        System.arraycopy( enumerationContents, 0, updatedEcns, 0, index );
        System.arraycopy( enumerationContents, index + 1, updatedEcns, index, updatedEcns.length - index );
        enumerationContents = updatedEcns;
    }

    public NdPromTextContent getNameContent()
    {
        return null;
    }

    public void setNameContent( NdPromTextContent nameContent ) {
    }

    public NdPromTextContent getCommentContent()
    {
        return null;
    }

    public void setCommentContent( NdPromTextContent commentContent ) {
    }

    public int getType()
    {
        return 31;
    }

    public int getSubType()
    {
        return 20;
    }

    //
    // NdPromBom
    //

    public NdPromClass[] getClasses()
    {
        // This converts a fresh copy of the class wrappers, so the result does not share the
        // cached array.
        return BomContentFactory.toPromClasses( getClassContents() );
    }

    public NdPromEnumeration[] getEnumerations()
    {
        return BomContentFactory.toPromEnumerations( getEnumerationContents() );
    }

    public boolean isCollectionClass( NdPromClass npc )
    {
        return false;
    }

    public boolean isEnumerableCollectionClass( NdPromClass npc )
    {
        return false;
    }

    public Enumeration getExternalClasses()
    {
        // The enumeration takes a snapshot of getClasses() when it is created, so classes inserted
        // or removed later do not show up in it.
        return new Enumeration()
        {
            private NdPromClass[] classes = getClasses();
            private int index = 0;
            public boolean hasMoreElements()
            {
                return index < classes.length;
            }
            public Object nextElement()
            {
                return classes[index++];
            }
        };
    }

    public int getNumExternalClasses()
    {
        // Calling this loads the classes if needed. buildSubclassIndex relies on that before it
        // reads classContents and classIndex.
        ensureClassContents();
        return classContents.length;
    }

    public NdExternalClass[] getSubclasses( NdExternalClass that )
    {
        buildSubclassIndex();
        // The lookup key is the class object itself, not its name. A class with no recorded
        // subclasses gets an empty array.
        Vector sv = (Vector) subclassIndex.get( that );
        NdExternalClass[] subclasses;
        if ( sv != null )
        {
            subclasses = new NdExternalClass[sv.size()];
            sv.copyInto( subclasses );
        }
        else
            subclasses = new NdExternalClass[0];
        return subclasses;
    }

    private void buildSubclassIndex()
    {
        // The index is built only once and is reused until clearSubclassIndex or resetCaches sets
        // it back to null.
        if ( subclassIndex != null )
            return;
        int size = getNumExternalClasses();
		subclassIndex = new Hashtable( (( size / 2 * 2 ) + 1), 1f );
        for ( int i = 0; i < size; i++ )
        {
			// Convert the string value of supertype to class content.
            if ( classContents[i] instanceof NdPromSrlClassContentImpl )
            {
				try 
				{
					// The superclass declaration is turned into a name and looked up in this BOM's
					// own class index. Classes with no superclass, or whose superclass is not in
					// this BOM, are skipped.
					String key = NdPromSrlGenericTypeContentUtil.convertToString( ( ( NdPromSrlClassContentImpl ) classContents[i] ).getSuperclassTypeContent() );
					if ( key == null )
						continue;
    	            NdPromClass npc = (NdPromClass) classIndex.get( key );
					if ( npc == null )
						continue;
        	        // Subclasses are grouped under their parent object in array order. For
        	        // example, classes A, B extends A and C extends A give {A: [B, C]}.
        	        Vector v = (Vector) subclassIndex.get( npc );
            	    if ( v == null )
                	{
	                    v = new Vector();
    	                subclassIndex.put( npc, v );
        	        }
            	    v.addElement( classContents[i] );
				} catch ( NdRomException e ) 
				{
					// A failure to read one class's superclass is reported to the rules project,
					// and the loop moves on to the next class.
					rulesProject.sendProjectErrorEvent( new NdPromProjectErrorEvent( rulesProject, 0, e ) );
				}
            }
        }
    }

    public NdExternalClass[] getImplementingClasses( NdExternalClass nec )
    {
        // Every call throws, with the class name formatted into the message.
        throw new IllegalArgumentException( NdStrings.formatOne( "SRLClassIsNotInterface", nec.getName() ) );
    }

    public boolean isSupportClass( NdExternalClass nec )
    {
        return false;
    }

    public boolean isSystemClass( NdExternalClass nec )
    {
        return false;
    }

    public boolean isBuiltinClass( NdExternalClass nec )
    {
        return false;
    }

    public boolean isHiddenClass( NdExternalClass nec )
    {
        return false;
    }

    public boolean isExpertClass( NdExternalClass nec )
    {
        return false;
    }

    public NdExternalClass findExternalClass( String importName )
    {
        ensureClassContents();
        // The lookup uses the exact class name and returns null for a name that is not registered.
        return (NdExternalClass) classIndex.get( importName );
    }

    public NdExternalClass findExternalClassForImplementation( NdExternalTypeDescriptor ntcd )
        throws NdClassImportException
    {
        // Every call throws an NdClassImportException.
        throw new NdClassImportException( NdStrings.getString( "FindClassNotSupported" ) );
    }

    public boolean isExplicit( NdExternalClass neic )
    {
        return true;
    }

    public NdExternalClass findExternalCollectionClass( NdExternalClassImplementationMapper neicip, NdExternalCollectionTypeDescriptor ncitd )
        throws NdClassImportException
    {
        return null;
    }

    public void removeAllExternalCollectionClasses()
    {
    }

    public NdPromGroupContent getContainingGroupContent()
    {
        NdPromEntityNode parent = getParent();
        NdPromGroupContent result = null;
        // The result is null unless the parent is group content.
        if ( parent instanceof NdPromGroupContent )
            result = (NdPromGroupContent) parent;

        return result;
    }

    public NdPromGroup getContainingGroup()
    {
        // When there is no group content, the null result passes through the cast unchanged.
        return (NdPromGroup) getContainingGroupContent();
    }

    public NdPromEntityNode[] getChildren()
    {
        // This content exposes no child entity nodes, so visitors and tree walks stop here.
        return new NdPromEntityNode[0];
    }

    public void accept( NdPromEntityContentVisitor visitor )
        throws NdRomException
    {
        // Only this node is visited. The classes and enumerations it holds are not visited from
        // here.
        visitor.visit( this );
    }

    public NdInstantiationElement getEntityManagementProperties()
        throws NdRomException
    {
        return null;
    }

    public void setEntityManagementProperties( NdInstantiation e )
        throws NdRomException
    {
    }
}
