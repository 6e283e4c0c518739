package com.quarilix.template.repository.util;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility class to work with management properties.
 */
public class NdPromManagementPropertyUtil
{
	// Path to the element in the management properties that contains the value.
	static String valueKey = "value";

	/**
	 * This is a convenience overload of the format where the flag is true.
	 *
	 * @param withThis			The object to find a management property for.
	 * @param mpWithThisName	The name of the MP to find.
	 *
	 * @return					The value of the MP withThisName.
	 * @exception NdRomException		If something goes wrong.
	 */
	public static String lookupManagementPropertyValue (Object withThis, String mpWithThisName)
	throws
		NdRomException
	{
		return lookupManagementPropertyValue (withThis, mpWithThisName, true);
	}

	/**
	 * Find the value of a particular management property.
	 *
	 * @param withThis			The object to find a management property for.
	 * @param mpWithThisName	The name of the MP to find.
	 * @param useValueKey	If true, the properties are keyed by their IDE names, otherwise by their storage names.
	 *
	 * @return				The value of the MP withThisName.
	 * @exception NdRomException	If something goes wrong.
	 */
	public static String lookupManagementPropertyValue (Object withThis, String mpWithThisName, boolean useValueKey)
	throws
		NdRomException
	{
		Hashtable h;
		// Reading directly from the item applies only when useValueKey is true. Null values are
		// left out because a Hashtable cannot hold them.
		if (useValueKey && withThis instanceof NdPromItem)
		{
			// Read the management properties directly from the item.
			NdPromItem item = (NdPromItem) withThis;

			h = new Hashtable ();
			String [] names = item.getManagementPropertyNames ();
			for (int i = 0; i < names.length; i++)
			{
				String value = item.getManagementPropertyValue (names [i]);
				if (value != null)
					h.put (names [i], value);
			}
		}
		else
			h = collectManagementPropertyValues (withThis, useValueKey);

		// With no exact key, all keys of the form name.x or name[i] are joined. For example
		// Owner[0]=a and Owner[1]=b give "a, b", in the Hashtable's unspecified enumeration order.
		String result = (String) h.get (mpWithThisName);
		if (result == null)
		{
			// Let's consolidate
			StringBuffer multi = new StringBuffer ();

			int length = mpWithThisName.length ();

			for (Enumeration en = h.keys (); en.hasMoreElements ();)
			{
				String s = (String) en.nextElement ();
				if (s.startsWith (mpWithThisName))
				{
					// Safe index: no key equals the name exactly here, so any key starting with it
					// is longer than the name.
					char foot = s.charAt (length);
					if (foot == '.' || foot == '[')
					{
						if (multi.length () > 0)
							multi.append (", ");
						multi.append (h.get (s));
					}
				}
			}

			if (multi.length () > 0)
				result = multi.toString ();
		}

		return result;
	}

	/**
	 * Collect the management properties associated with a repository entry, assuming the IDE name as appropriate.
	 *
	 * @param withThis			The object to find a management property for.
	 *
	 * @return					A hashtable with the management properties.
	 *
	 * @exception NdRomException		The repository faults.
	 */
	public static Hashtable collectManagementPropertyValues (Object withThis)
	throws
		NdRomException
	{
		return collectManagementPropertyValues (withThis, true);
	}

	/**
	 * Collect the management properties associated with a repository entry.
	 *
	 * @param withThis		The object to find a management property for.
	 * @param useIdeName	Whether to place the IDE name or storage name into the hashtable.
	 *
	 * @return				A hashtable with the management properties.
	 *
	 * @exception NdRomException	The repository faults.
	 */
	public static Hashtable collectManagementPropertyValues (Object withThis, boolean useIdeName)
	throws
		NdRomException
	{
		Hashtable results = new Hashtable ();
		NdPromTemplate template;

		// Sources are added in order: entry, project, then item storage content, template or
		// instance or provider, and finally the entity properties holder. Repeated keys are joined
		// by addPropertyValues.
		if (withThis instanceof NdPromEntry)
		{
			NdPromEntry promEntry = (NdPromEntry) withThis;
			NdInstantiationElement instance = promEntry.getEntryManagementProperties ();
			addPropertyValues (instance, results, useIdeName);

			if (withThis instanceof NdPromProject)
			{
				instance = ((NdPromProject) withThis).getProjectManagementProperties ();
				addPropertyValues (instance, results, useIdeName);
			}

			// Continue with the stored content of the item
			if (withThis instanceof NdPromItem)
				withThis = ((NdPromItem) withThis).getItemStorageContent ();
		}

		if (withThis instanceof NdPromTemplate)
		{
			template = (NdPromTemplate) withThis;
			// Fixed templates contribute no template management properties.
			if (!template.isFixed ())
				addPropertyValues (template.getTemplateManagementProperties (), results, useIdeName);

			// Continue with the entity content of the template
			withThis = template.getEntityContent ();
		}
		else if (withThis instanceof NdPromInstance)
		{
			NdPromInstance note = (NdPromInstance) withThis;
			addPropertyValues (note.getInstanceManagementProperties (), results, useIdeName);

			NdInstantiationElement e = note.lookup ("__ENTITY_PROPERTIES__VH__");
			if (e != null)
				addPropertyValues (e, results, useIdeName);
		}
		else if (withThis instanceof NdPromProvider)
			addPropertyValues (((NdPromProvider) withThis).getProviderManagementProperties (), results, useIdeName);

		// Check if this object has entity properties associated with the note
		if (withThis instanceof NdPromEntityManagementPropertiesHolder)
			addPropertyValues (((NdPromEntityManagementPropertiesHolder) withThis).getEntityManagementProperties (), results, useIdeName);

		return results;
	}

	/**
	 * Add all instances that are eligible to be properties to the hashtable.
	 */
	private static void addPropertyValues (NdInstantiationElement contextU, Hashtable results, boolean useIdeName)
	{
		if (contextU == null)
			return;

		// Only structured instance children become properties. Children whose template cannot be
		// resolved are skipped silently.
		NdInstantiationElement [] elementU = contextU.getElements ();

		for (int i = 0; i < elementU.length; i++)
		{
			if (elementU [i] instanceof NdStructuredInstance)
			{
				NdTemplate et;

				try
				{
					et = elementU [i].getTemplate ();
				}
				catch (NdTemplateException e)
				{
					continue;
				}

				String ideName = useIdeName ? et.getIdeName () : et.getStorageName ();

				Hashtable properties = collectInstanceProperties ((NdStructuredInstance) elementU [i]);
				for (Enumeration en = properties.keys (); en.hasMoreElements ();)
				{
					String key = (String) en.nextElement ();
					String value = (String) properties.get (key);

					// Keys are the template name plus the path below the value element. For
					// example "Owner" plus ".name" gives "Owner.name", and a bare value gives just
					// "Owner".
					String mpPath = ideName + key;

					String oldValue = (String) results.get (mpPath);
					// A second property with the same key does not overwrite the first. The values
					// are joined as "old; new".
					if (oldValue != null)
						value = oldValue + "; " + value;

					results.put (mpPath, value);
				}
			}
		}
	}

	/**
	 * Compute the value of a management property instance from the values found under its value element.
	 *
	 * @param mi				The management property instance.
	 * @return					The computed management property value.
	 *
	 * @exception NdRomException		The instance has no elements.
	 */
	public static String computeManagementPropertyValue (NdStructuredInstance mi)
	throws
		NdRomException
	{
		if (mi.getElementCount () == 0)
			throw new NdRomException (NdStrings.formatOne ("MissingValueForMP", mi.getDisplayPath ()));

		Hashtable values = collectInstanceProperties (mi);

		// The "" key exists only when the value element is itself a valued instance. Otherwise the
		// result is null.
		return (String) values.get ("");
	}

	/**
	 * Collect the values of a particular instance.
	 */
	static Hashtable collectInstanceProperties (NdStructuredInstance contextU)
	{
		return (new PropertyCollector ()).collect (contextU);
	}

	/**
	 * Simple visitor use to collect management property values in an instantiation tree.
	 */
	static class PropertyCollector implements NdInstantiationVisitor
	{
		private Hashtable values;
		private NdStructuredInstance rootInstance;

		Hashtable collect (NdStructuredInstance rootInstance)
		{
			// Fields are set per call and cleared in finally, and collectInstanceProperties builds
			// a fresh collector each time, so no state carries over between calls.
			this.rootInstance = rootInstance;
			this.values = new Hashtable ();

			try
			{
				NdInstantiationElement root = rootInstance.lookup (valueKey);
				if (root != null)
					root.accept (this);

				return values;
			}
			catch (NdInstantiationException e)
			{
				// Only the message is carried into the unchecked exception.
				throw new RuntimeException (e.getMessage ());
			}
			finally
			{
				this.rootInstance = null;
				this.values = null;
			}
		}

		public void visit (NdInstantiation element)
		{
			// The walk starts at the value element, so a whole instantiation is never expected
			// below it.
			throw new RuntimeException ();
		}

		public void visit (NdStructuredInstance element)
		throws
		    NdInstantiationException
		{
			visitChildren (element);
		}

		public void visit (NdValuedInstance element)
		{
			String relativePath = element.getPathFrom (rootInstance);

			String value = element.getValue ();

			// Strips the leading "value", so "value.name" becomes ".name" and the value element
			// itself becomes "".
			relativePath = relativePath.substring (valueKey.length ());

			if (value == null)
				value = "";

			values.put (relativePath, value);
		}

		public void visit (NdInstantiationList element)
		throws
		    NdInstantiationException
		{
			visitChildren (element);
		}

		private void visitChildren (NdInstantiationElement element)
		throws
		    NdInstantiationException
		{
			for (int i = 0; i < element.getElementCount (); i++)
				element.getElement (i).accept (this);
		}
	}


	/**
	 * Determine whether instantiation element is in the supplied list of instance element paths.
	 */
	private static boolean matchesPathFilter (NdInstantiationElement element, String [] withPathListU)
	{
		boolean matchesPathList = false;
		String path = element.getPath ();

		// A null or empty list matches nothing. Paths are compared as full element paths.
		if (withPathListU != null && withPathListU.length > 0)
		{
			for (int i = 0; i < withPathListU.length; i++)
			{
				if (NdBaseObject.areEqual (path, withPathListU [i]))
				{
					matchesPathList = true;
					break;
				}
			}
		}
		return matchesPathList;
	}


	/**
	 * Copy the management properties from one instantiation structure to another. All elements of the target are
	 * removed and clones of all elements of the source are unlinked from the template manager and added to the target.
	 *
	 * @param fromHasNonLocal		The management properties instance to pull from.
	 * @param intoNeedsNonLocal	The management properties instance to import into.
	 * @param manager			Template engine the instantiations operate in
	 */
	public static void copyManagementProperties (NdInstantiationElement fromHasNonLocal, NdInstantiationElement intoNeedsNonLocal, NdTemplateManager manager)
	{
		// An empty exclusion list means every target element is removed and every source element
		// copied.
		copyManagementProperties (fromHasNonLocal, intoNeedsNonLocal, manager, new String [0]);
	}

	/**
	 * Copy the management properties from one instantiation structure to another. Elements of the target whose paths
	 * are not in the exclusion list are removed, then clones of the source elements whose paths are not in the
	 * exclusion list are unlinked from the template manager and added to the target.
	 *
	 * @param fromHasNonLocal		The management properties instance to pull from.
	 * @param intoNeedsNonLocal	The management properties instance to import into.
	 * @param manager			Template engine the instantiations operate in
	 * @param excludeCompletely	A list of local paths that are neither removed from the target nor copied from the source.
	 */
	public static void copyManagementProperties (NdInstantiationElement fromHasNonLocal, NdInstantiationElement intoNeedsNonLocal, NdTemplateManager manager, String [] excludeCompletely)
	{
		// Remove the target's elements that are not excluded.
		final NdInstantiationElement [] sourceElements = intoNeedsNonLocal.getElements ();

		for (int i = 0; i < sourceElements.length; i++)
		{
			NdInstantiationElement element = sourceElements [i];
			if (!matchesPathFilter (element, excludeCompletely))
				intoNeedsNonLocal.removeChild (element);
		}

		final NdInstantiationElement [] elements = fromHasNonLocal.getElements ();

		for (int i = 0; i < elements.length; i++)
		{
			// Clones are added, so the source keeps its own elements.
			NdInstantiationElement element = (NdInstantiationElement) (elements [i].clone ());

			// Detach the clone from the template manager before adding it.
			manager.unlink (element);

			// Excluded paths keep the target's existing element and skip the source's clone.
			if (!matchesPathFilter (element, excludeCompletely))
				intoNeedsNonLocal.addElement (element);
		}
	}

}
