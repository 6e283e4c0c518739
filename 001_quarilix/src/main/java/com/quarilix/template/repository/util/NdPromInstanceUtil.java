package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * Utility methods for structured instances in the template repository. Mostly used to safely deal with instances that are stored separately
 * from their main prom instance.
 */
public class NdPromInstanceUtil
{
	/**
	 * Check if a prom instance has subtraces that are stored separately.
	 *
	 * @param instance	Instance to check.
	 *
	 * @return		<TT>True</TT> or <TT>false</TT>.
	 *
	 * @exception NdRomException	Cannot get project lock.
	 */
	public static boolean hasExternalSubInstance (NdPromInstance instance)
	throws
		NdRomException
	{
		// The lock is taken before the try, so the finally releases it only after a successful
		// acquire.
		NdPromProject project = instance.getProject ();
		project.acquireLock ();

		try
		{
			NdSourceInfo [] sourceInfo = NdSourceInfoCollector.collect (instance);
			// A null or empty result both mean the instance has no separately stored
			// sub-instances.
			return sourceInfo != null && sourceInfo.length > 0;
		}
		catch (NdInstantiationException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			project.releaseLock ();
		}
	}

	/**
	 * Check if a prom entry is a sub instance that is stored separately.
	 *
	 * @param entry	Entry to check.
	 *
	 * @return		<TT>True</TT> or <TT>false</TT>.
	 *
	 * @exception NdRomException	Cannot read the entry attributes.
	 */
	public static boolean isEntryExternalSubInstance (NdRomEntry entry)
	throws
		NdRomException
	{
		// an external sub instance is an entry (item) that has predefined attribute
		// isSeparateStoredSubInstance = true
		// thats all, we do not need to chech instance

		NdRepositoryEntryAttribute [] attbs = entry.getEntryAttributes (new String [] {"isSeparateStoredSubInstance"});
		// Only an attribute value equal to "true", ignoring case, counts. A missing attribute, a
		// null entry or any other value gives false.
		if (attbs != null	&&
			attbs.length == 1 &&
			attbs [0] != null &&
			Boolean.TRUE.toString ().equalsIgnoreCase (attbs [0].getAttbValue ()))
			return true;

		return false;
	}

	/**
	 * Test if a particular sub-instance is stored separately.
	 *
	 * @param instance		Instance to test.
	 *
	 * @return			<TT>True</TT> or <TT>false</TT>.
	 *
	 * @exception NdRomException	Template engine or project lock error.
	 */
	public static boolean isSubInstanceExternal (NdStructuredInstance instance)
	throws
		NdRomException
	{
		NdPromProject project = instance.getManager ().getProject ();
		project.acquireLock ();

		try
		{
			// Only the presence of source info is tested; it is not checked against any repository
			// entry.
			return instance.getSourceInfo () != null;
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			project.releaseLock ();
		}
	}

	/**
	 * Return the prom entity using for a structured instance inside of a group.
	 *
	 * @param instance		Instance to identify.
	 *
	 * @return			Resolved entity.
	 */
	public static NdPromEntity getResolvedEntity (NdStructuredInstance instance)
	throws
		NdRomException
	{
		NdInstantiation promRoot = instance.getInstantiation ();

		// Returns null when the root is not a prom instance, its resolved entity is not a group,
		// or no group item maps to this instance.
		if (promRoot instanceof NdPromInstance)
		{
			NdPromEntity promGroup = ((NdPromInstance)promRoot).getResolvedEntity ();

			if (promGroup instanceof NdPromGroup)
			{
				NdPromGroupItem [] items = ((NdPromGroup)promGroup).getGroupItems ();
				for (int i = 0; i < items.length; i++)
				{
					// Identity comparison: the group item must resolve to this very instance
					// object, not an equal one.
					if (PromContentUtils.findInstantiationElement ((NdPromEntity) items [i]) == instance)
						return (NdPromEntity)items [i];
				}
			}
		}

		return null;
	}

	/**
	 * Look up a PROM element that would represent the subtrace if it where stored in the repository as a separate
	 * item.
	 *
	 * @param instance		Instance to look up
	 *
	 * @return			The corresponding PROM item in the repository or null.
	 *
	 * @exception NdRomException	Something that doesn't belong here.
	 */
	public static NdPromItem lookupPromItemForSubInstance (NdStructuredInstance instance)
	throws
		NdRomException
	{
		// The cast fails with a ClassCastException if the instance belongs to any other kind of
		// instantiation.
		NdPromInstance promRoot = (NdPromInstance) instance.getInstantiation ();
		if (promRoot == null)
			throw new NdRomException (NdStrings.formatOne ("SubInstanceNotAttached", instance.getDisplayPath ()));

		NdPromItem promItem = promRoot.getItem ();

		if (promItem == null)
			throw new NdRomException (NdStrings.formatOne ("CouldNotLocateInstance", promRoot.getDisplayName ()));

		NdPromProject promProject = promItem.getProject ();
		promProject.acquireLock ();

		// The lock covers only the source info read. The entry lookup below runs after it has been
		// released.
		NdInstantiationSourceInfo srcInfo;
		try
		{
			srcInfo = (NdInstantiationSourceInfo) instance.getSourceInfo ();
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			promProject.releaseLock ();
		}

		// Source info is what marks a sub-instance as stored separately. Without it there is no
		// location to look up.
		if (srcInfo == null)
			throw new NdRomException (NdStrings.formatOne ("SubInstanceIsNotStoredSeparately", instance.getDisplayPath ()));

		NdLocation location = srcInfo.getRepositoryLocation ();

		NdPromItem newPromItem = null;

		if (location != null)
			newPromItem = (NdPromItem) promProject.lookupEntryByAbsoluteLocation (location);

		return newPromItem;
	}

	/**
	 * Store a tracer form the trace content area of its parent item back into the repository. The new parent instance
	 * content is created by copying the source of instance. The new content replaces the old in the parent item. The
	 * parent item is also saved.
	 *
	 * @param instance	Instance to be stored separately.
	 *
	 * @exception NdRomException	Something goes wrong.
	 */
	public static void saveSubInstance (NdStructuredInstance instance)
	throws
		NdRomException
	{
		// Throws through lookupPromItemForSubInstance when the instance is unattached, its item
		// cannot be found, or it is not stored separately.
		saveSubInstance (lookupPromItemForSubInstance (instance), instance);
	}

	/**
	 * Store a tracer form the trace content area of its parent item back into the repository. The new parent instance
	 * content is created by copying the source of instance. The new content replaces the old in the parent item. The
	 * parent item is also saved.
	 *
	 * @param newPromItem	Parent prom item already existing in the repository.
	 * @param instance		Instance of element inside that parent.
	 *
	 * @exception NdRomException	Something goes wrong.
	 */
	public static void saveSubInstance (NdPromItem newPromItem, NdStructuredInstance instance)
	throws
		NdRomException
	{
		// Find the root structure that contains the item content.
		NdPromInstance newInstance = null;
		try
		{
			newInstance = (NdPromInstance) newPromItem.getItemContent ();
		}
		catch (NdPromInvalidItemContentException ignored)
		{
			newInstance = (NdPromInstance) newPromItem.getItemContent ();
		}

		//
		// Copy the data into the target area.

		instance.populateInstantiation (newInstance);

		// Save the content of the note
		newPromItem.save ();
	}


	/**
	 * Save a sub-instance back to its corresponding prom entry.
	 *
	 * @param instance		Instance to check.
	 * @param comment		Comment for the check in.
	 *
	 * @exception NdRomException	Template engine or project lock error.
	 */
	public static void checkInSubInstance (NdStructuredInstance instance, String comment)
	throws
		NdRomException
	{
		NdPromProject project = instance.getManager ().getProject ();
		project.acquireLock ();

		try
		{
			if ((NdInstantiationSourceInfo) instance.getSourceInfo () != null)
			{
				// Save before check-in so the checked-in entry carries the content just copied
				// from the instance. Both calls take the same project lock again while it is held
				// here.
				saveSubInstance (instance);

				RepositoryEntryUtil.checkInEntry (lookupPromItemForSubInstance (instance), comment);
			}
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			project.releaseLock ();
		}
	}

	/**
	 * Check out the entry backing a sub-instance.
	 *
	 * @param instance		Instance to check out.
	 *
	 * @exception NdRomException	Template engine or project lock error.
	 */
	public static void checkOutSubInstance (NdStructuredInstance instance)
	throws
		NdRomException
	{
		NdPromProject project = instance.getManager ().getProject ();
		project.acquireLock ();

		try
		{
			if ((NdInstantiationSourceInfo) instance.getSourceInfo () != null)
			{
				// Check out first, then reload, so the instance reflects the content of the
				// checked-out entry.
				RepositoryEntryUtil.checkOutEntry (lookupPromItemForSubInstance (instance));

				instance.loadFromSource ();
			}
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			project.releaseLock ();
		}
	}

	/**
	 * Cancels a check out of the entry backing a sub-instance.
	 *
	 * @param instance		Instance whose check out we want to cancel.
	 *
	 * @exception NdRomException	Template engine or project lock error.
	 */
	public static void cancelCheckOutSubInstance (NdStructuredInstance instance)
	throws
		NdRomException
	{
		NdPromProject project = instance.getManager ().getProject ();
		project.acquireLock ();

		try
		{
			if ((NdInstantiationSourceInfo) instance.getSourceInfo () != null)
			{
				RepositoryEntryUtil.cancelCheckOutEntry (lookupPromItemForSubInstance (instance));

				// Reloading after the cancel replaces the instance content with what the entry
				// holds once the check-out is undone.
				instance.loadFromSource ();
			}
		}
		catch (NdTemplateException e)
		{
			throw new NdRomException (e);
		}
		finally
		{
			project.releaseLock ();
		}

	}

	/**
	 * Check if this prom item is a subtrace instance stored separately. If so, return the corresponding trace area instantiation.
	 *
	 * @param item		Item to check.
	 *
	 * @return			A corresponding instantiation element
	 */
	public static NdInstantiationElement getStructuredInstanceForExternalPromInstance (NdPromItem item)
	{
		try
		{
			// The lock is acquired inside the outer try, so a failure to get it also ends in a
			// null result.
			NdPromProject project = item.getProject ();

			project.acquireLock ();

			try
			{
				NdPromEntry rootEntry = getParentOfExternalInstance (item);
				if (rootEntry == null)
					return null;

				NdPromItem rootItem = (NdPromItem) rootEntry;

				NdPromInstance note = (NdPromInstance) rootItem.getItemContent ();

				NdSourceInfo [] infos = NdSourceInfoCollector.collect (note);

				if (infos != null && infos.length > 0)
				{
					NdLocation loc = item.getLocation ();

					for (int i = 0; i < infos.length; i++)
					{
						NdSourceInfo sourceInfo = infos [i];
						NdLocation sloc = sourceInfo.getRepositoryLocation ();

						if (sloc == null)
							continue;

						// The first source info whose location equals the item's location wins.
						// Its path is resolved inside the root note.
						if (sloc.equals (loc))
							return note.lookup (sourceInfo.getPath ());
					}
				}
			}
			finally
			{
				project.releaseLock ();
			}
		}
		catch (NdRomException e)
		{
		}
		catch (NdInstantiationException e)
		{
		}

		return null;
	}

	/**
	 * Construct the display path for an item that contains the content of a subtrace instance stored separately. The display path starts with the repository
	 * path to the entry that encloses that item (or as much repository path information as is present), followed by the path information for the trace inside
	 * the enclosing folder and ending with the display name of the item.
	 *
	 * @param item		Item to check.
	 * @param forDisplay		If <TT>true</TT> append the display name of the item.
	 *
	 * @return				Resulting display path.
	 * @exception NdRomException	Cannot get a required lock or something of that nature.
	 */
	public static String getDisplayPathForExternalPromInstance (NdPromItem item, boolean forDisplay)
	throws
		NdRomException
	{
		// For parent path "P", sub display path "S" and item name "I" the result is "P.S/I".
		// Without a parent it starts at ".S".
		String displayPath = "";

		NdPromEntry parentEntry = getParentOfExternalInstance (item);
		if (parentEntry != null)
			displayPath = displayPath + RepositoryEntryUtil.getEntryPath (parentEntry);

		NdInstantiationElement sub = getStructuredInstanceForExternalPromInstance (item);

		if (sub != null)
			displayPath = displayPath  + "." + sub.getDisplayPath ();

		if (forDisplay)
			displayPath = displayPath  + "/" + item.getDisplayName ();

		return displayPath;
	}

	/**
	 * Return the prom entry in which a subtrace prom item has been stored.
	 *
	 * @param item			Item to check.
	 *
	 * @return				Corresponding entry in the repository.
	 * @exception NdRomException	Cannot obtain item location.
	 */
	public static NdPromEntry getParentOfExternalInstance (NdPromItem item)
	throws
		NdRomException
	{
		// The container directory's last component must begin with "__Items for__". Stripping that
		// prefix gives the parent entry's name.
		NdLocation containerLocation = item.getParentDirectory ().getLocation ();

		String [] components = containerLocation.getComponents ();
		String lastComp = components [components.length - 1].substring ("__Items for__".length ());

		String [] parentComponents = new String [components.length];
		// All components but the last are copied unchanged. For example [a, b, "__Items for__Foo"]
		// becomes [a, b, "Foo"]. An empty component array fails here.
		System.arraycopy (components, 0, parentComponents, 0, components.length - 1);

		parentComponents [components.length - 1] = lastComp;

		NdLocation parentControllerLocation = NdLocationFactory.createLocation (parentComponents, true);

		NdPromProject project = item.getProject ();
		return project.lookupEntryByAbsoluteLocation (parentControllerLocation);
	}

	/**
	 * Return a collection of prom or note items for subinstances stored separately.
	 *
	 * @param inst			Note to check
	 *
	 * @return				Found subcomponents.
	 *
	 * @exception NdRomException	If repository isn't available.
	 */
	public static NdPromItem [] getExternalInstanceItems (NdPromInstance inst)
	throws
		NdRomException
	{
		NdPromProject promProject = inst.getProject ();

		Vector items = new Vector ();
		try
		{
			NdSourceInfo [] infos = NdSourceInfoCollector.collect (inst);
			for (int i = 0; i < infos.length; i++)
			{
				NdSourceInfo si = infos [i];
				// Only instantiation source infos whose repository location holds an entry
				// contribute. Others are skipped without error.
				if (si instanceof NdInstantiationSourceInfo)
				{
					NdLocation location = si.getRepositoryLocation ();
					NdPromEntry entry = location != null ? promProject.lookupEntryByAbsoluteLocation (location) : null;
					if (entry != null)
					{
						items.addElement (entry);
					}
				}
			}
		}
		catch (NdInstantiationException e)
		{
			throw new NdRomException (e);
		}

		NdPromItem [] promItems = new NdPromItem [items.size ()];
		items.copyInto (promItems);

		return promItems;
	}

	/**
	 * Check in all external instances (sub-instances stored separately) for prom instance.
	 *
	 * @param instance		Note to check.
	 * @param ci_comment	Check in comment to be used for all instances.
	 *
	 * @exception NdRomException	Something goes wrong.
	 */
	public static void checkInExternalInstances (NdPromInstance instance, String ci_comment)
	throws
		NdRomException
	{
		Vector vector = new Vector ();

		NdWorkspaceDirectory containingDirectory = null;

		NdPromItem [] items = getExternalInstanceItems (instance);

		for (int i = 0; i < items.length; i++)
		{
			try
			{
				NdWorkspaceItem item = (NdWorkspaceItem) items [i].getWorkspaceEntry ();

				// Only entries checked out by the current user are checked in. A lock info error
				// aborts before anything is checked in.
				if (NdRepositorySupport.isCheckedOutByThisUser (item.getEntryLockInfo ()))
				{
					vector.addElement (item);

					// The directory of the first eligible item is used for one batch check-in of
					// all items. If no item qualifies, nothing is checked in.
					if (containingDirectory == null)
						containingDirectory = (NdWorkspaceDirectory) item.getContainerDirectory ();
				}
			}
			catch (NdRepositoryException e)
			{
				throw new NdRomException (e);
			}
		}

		NdWorkspaceEntry [] toCheckIn = new NdWorkspaceEntry [vector.size ()];
		vector.copyInto (toCheckIn);

		if (containingDirectory != null)
		{
			try
			{
				containingDirectory.checkIn (toCheckIn, ci_comment, false, false);
			}
			catch (NdRepositoryException e)
			{
				throw new NdRomException (e);
			}
		}
	}

	/**
	 * Return the instance associated with the specified leading digit of the instance.
	 *
	 * "0" selects the instance itself, "2" its instance management properties and "3" the entry management properties
	 * of its item.
	 *
	 * @param inst				Instance to resolve elements of.
	 * @param leadingDigit		Leading Digit of the section of desired.
	 *
	 * @return					Resolved sub-component.
	 *
	 * @exception NdRomException	Unexpected leading digit.
	 */
	public static NdPromInstance getInstanceSection (NdPromInstance inst, String leadingDigit)
	throws
		NdRomException
	{
		// "0", "2" and "3" are the only accepted sections. Anything else is an internal error, and
		// a null digit fails on the first comparison.
		if (leadingDigit.equals ("0") || leadingDigit.equals ("0"))
		{
			return inst;
		}
		if (leadingDigit.equals ("2"))
		{
			return (NdPromInstance) inst.getInstanceManagementProperties ();
		}
		else if (leadingDigit.equals ("3"))
		{
			return (NdPromInstance) inst.getItem ().getEntryManagementProperties ();
		}
		else
		{
			throw NdBaseObject.internalError ("Unexpected instance section " + leadingDigit);
		}
	}


	/**
	 * Locate the assoicated stored element.
	 *
	 * Starting at the element at the given path, walks up the parents until an element with source info is found.
	 *
	 * @param rootInstantiation	Instantiation for the logical structure containing the stored area that is being mapped.
	 * @param path				Path to the element to access.
	 * @return					The element or the last element to contain source info.
	 *
	 * @exception NdTemplateException	Template engine trouble.
	 */
	public static NdInstantiationElement getStoredInstantiationElement (NdInstantiationElement rootInstantiation, String path)
	throws
		NdTemplateException
	{
		NdInstantiationElement element = null;

		// A null or blank path skips the lookup and yields the root itself.
		if (path != null && path.trim ().length () > 0)
		{
			element = rootInstantiation.safeLookup (path);

			NdInstantiationSourceInfo pathElementSourceInfo = (NdInstantiationSourceInfo) (element.getSourceInfo ());

			// Walks up until an element with source info is found. If none is found the walk runs
			// past the top, element becomes null, and the root is returned.
			while ((pathElementSourceInfo == null) && ((element = element.getParent ()) != null))
				pathElementSourceInfo = (NdInstantiationSourceInfo) (element.getSourceInfo ());
		}

		if (element == null)
			element = rootInstantiation;

		return element;
	}

}
