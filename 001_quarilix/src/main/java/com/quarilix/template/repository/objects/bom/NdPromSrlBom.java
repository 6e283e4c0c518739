package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassImplementationMapper;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A simple implementation of NdPromBom that holds BOM information. */
class NdPromSrlBom implements NdPromBom
{
	/**
	 * Keyed by class name, and each value is a ClassRecord holding the class and its direct
	 * subclasses. Registering a second class under the same name replaces the earlier record.
	 */
	private Hashtable classesByName;
	/**
	 * Maps implementation type descriptors to classes. It is rebuilt from classesByName on every
	 * lookup, so it always reflects the latest registrations.
	 */
	private Hashtable implementationClassIndex;
	private Vector enumerations;

	/** Constructor for simple Bom. */
	NdPromSrlBom()
	{
		// With a load factor of 1.0 the table only grows once the entries exceed the current
		// capacity, starting at 101.
		classesByName = new Hashtable( 101, 1.0f );
		enumerations = new Vector();
	}

	/** Register a new class and all of its subclasses.
	 * @param npc Class for which subclasses are provided.
	 * @param subclasses NdPromClasses that are subclasses of this class. */
	void registerClass( NdPromClass npc, NdPromClass[] subclasses )
	{
		classesByName.put( npc.getName(), new ClassRecord( npc, subclasses ) );
		// Enumerations keep registration order and are not deduplicated. Registering the same
		// enumeration twice lists it twice here, while classesByName keeps one entry.
		if ( npc instanceof NdPromEnumeration )
			enumerations.addElement( npc );
	}

	/** @return all classes registered in this BOM. */
	public NdPromClass[] getClasses()
	{
		// The array order follows the Hashtable enumeration, not registration order.
		NdPromClass[] classes = new NdPromClass[classesByName.size()];
		int i = 0;
		for ( Enumeration e = classesByName.elements() ; e.hasMoreElements() ; )
		{
			NdExternalClass nec = ( (ClassRecord) e.nextElement() ).getExternalClass();
			classes[i++] = (NdPromClass) nec;
		}
		return classes;
	}

	/** @return all enumerations registered in this BOM. */
	public NdPromEnumeration[] getEnumerations()
	{
		NdPromEnumeration[] result = new NdPromEnumeration[enumerations.size()];
		enumerations.copyInto( result );
		return result;
	}

	/** Whether the given class is a collection holder or not. */
	public boolean isCollectionClass( NdPromClass npc )
	{
		// A class counts as a collection holder only when its implementation descriptor is a
		// collection type descriptor.
		if ( npc.getImplementationClass() instanceof NdExternalCollectionTypeDescriptor )
			return true;
		else
			return false;
	}

	public boolean isEnumerableCollectionClass( NdPromClass npc )
	{
		return false;
	}

	/** @return An Enumeration of all @link NdPromClass classes that are part of this
	 * BOM. */
	public Enumeration getExternalClasses()
    {
        return new ExternalClassEnumeration( classesByName.elements() );
    }

    /** @return the number of external classes in this BOM. */
	public int getNumExternalClasses()
    {
        return classesByName.size();
    }

	/** @return an array of all subclasses of some class.
	 * @param that Class for which subclasses are returned. */
	public NdExternalClass[] getSubclasses( NdExternalClass that )
	{
		NdExternalClass[] subclasses;
		// An unknown class, or a record whose subclasses are null, yields an empty array. A known
		// class returns a fresh copy, so callers cannot change the record.
		ClassRecord cr = (ClassRecord) classesByName.get( that.getName() );
		if ( cr != null )
		{
			NdExternalClass[] tmp = cr.getSubclasses();
			if ( tmp != null )
			{
				subclasses = new NdExternalClass[tmp.length];
				System.arraycopy( tmp, 0, subclasses, 0, tmp.length );
			}
			else
				subclasses = new BomClass2[0];
		}
		else
			subclasses = new BomClass2[0];
		return subclasses;
	}

	/** @return an array of all direct and indirect subclasses of some class.
	 * @param nec Class for which subclasses are returned. */
	public NdExternalClass[] getImplementingClasses( NdExternalClass nec )
	{
		Vector v = new Vector();
		// Passing add=false leaves nec itself out, so only its direct and indirect subclasses are
		// collected, depth first. For example, if A has subclass B and B has C, the result is [B,
		// C].
		collectImplementingClasses( nec, v, false );
		// Every collected class must be a BomClass2, or copyInto throws ArrayStoreException.
		BomClass2[] implementers = new BomClass2[v.size()];
		v.copyInto( implementers );
		return implementers;
	}

	/**
	 * No visited set is kept. A class reachable through two parents is added twice, and the
	 * subclass graph must be acyclic for the recursion to end.
	 */
	private void collectImplementingClasses( NdExternalClass nec, Vector v, boolean add )
	{
		if ( add )
			v.addElement( nec );
		ClassRecord cr = (ClassRecord) classesByName.get( nec.getName() );
		if ( cr != null )
		{
			NdExternalClass[] subclasses = cr.getSubclasses();
			if ( subclasses != null )
				for ( int i = 0; i < subclasses.length; i++ )
					collectImplementingClasses( subclasses[i], v, true );
		}
	}

	/** @return false always. */
	public boolean isSupportClass( NdExternalClass nec )
	{
		return false;
	}

	/** @return false always. */
	public boolean isSystemClass( NdExternalClass nec )
	{
		return false;
	}

	/** @return false always. */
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

	/** @return the {@link NdExternalClass} for a given name.
	 * @param importName Name of the class to retrieve. */
	public NdExternalClass findExternalClass( String importName )
		throws NdClassImportException
	{
		ClassRecord cr = (ClassRecord) classesByName.get( importName );
		// An unknown name returns null rather than throwing.
		return (cr != null) ? cr.getExternalClass() : null;
	}

	/** Find the external class for a given implementation.
	 * @return the external class that maps to a given implementation. */
	public NdExternalClass findExternalClassForImplementation( NdExternalTypeDescriptor ntcd )
		throws NdClassImportException
	{
		// The index is rebuilt on every call before the lookup.
		buildImplementationIndex();
		return (NdExternalClass) implementationClassIndex.get( ntcd );
	}

	private void buildImplementationIndex()
	{
		implementationClassIndex = new Hashtable( 101, 1.0f );
		for ( Enumeration e = classesByName.elements() ; e.hasMoreElements() ; )
		{
			ClassRecord cr = (ClassRecord) e.nextElement();
			NdExternalClass nec = cr.getExternalClass();
			// Classes that share an implementation descriptor overwrite each other here, and the
			// last one enumerated wins.
			implementationClassIndex.put( nec.getImplementationClass(), nec );
		}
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

	/**
	 * Wraps the record enumeration so callers receive NdExternalClass objects rather than
	 * ClassRecords. It reads the live Hashtable directly instead of a copy.
	 */
	private static class ExternalClassEnumeration implements Enumeration
	{
		private Enumeration delegate;

		ExternalClassEnumeration( Enumeration delegate )
		{
			this.delegate = delegate;
		}

		public boolean hasMoreElements()
		{
			return delegate.hasMoreElements();
		}

		public Object nextElement()
		{
			ClassRecord cr = (ClassRecord) delegate.nextElement();
			return cr.getExternalClass();
		}
	}

    /** ClassRecord holds information for BOM classes. */
	private static class ClassRecord
	{
		/** The class. */
		private NdExternalClass externalClass;
		/** Subclasses, or null. */
		private NdExternalClass[] subclasses;

		/** Construct a ClassRecord with given parameters. */
		ClassRecord( NdExternalClass externalClass, NdExternalClass[] subclasses )
		{
			this.externalClass = externalClass;
			this.subclasses = subclasses;
		}

		/** @return the external class represented by this record. */
		NdExternalClass getExternalClass()
		{
			return externalClass;
		}

		/** @return the subclasses of the recorded class, or null. */
		NdExternalClass[] getSubclasses()
		{
			return subclasses;
		}
	}
}
