package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * Base for one patch operation, bound to a single context and difference. Failures that should not
 * stop the patch are recorded in the context's session through the handle methods instead of being
 * thrown.
 */
public abstract class NdPromPatchOpCommand {
	private NdPromPatchContext patchContext;
	private NdPromDiffQueryDifference patchDifference;
	
	public NdPromPatchOpCommand(NdPromPatchContext ctx, NdPromDiffQueryDifference diff)
	{
		patchContext = ctx;
		patchDifference = diff;
	}

	/**
	Calculates the GUID of a given NdRomDirectory and looks for
	the presence in the specified array of NdPromDirectory elements.
	*/
	private Object findDirectoryByGuid(NdPromDirectory dirs[], NdRomDirectory dir)
	{
		NdPromDirectory retVal = null;
			// A null GUID never matches. The first directory with an equal GUID wins.
			String guid = NdPromDiffQueryUtil.getGUIDFromEntry(dir);
		for (int i = 0; i < dirs.length; ++i)
		{
			if (guid != null &&
				guid.equals(NdPromDiffQueryUtil.getGUIDFromEntry(dirs[i])))
			{
				retVal = dirs[i];
				break;
			}
		}
		return retVal;
	}
	
	/**
	Determines the storage name of a given NdRomDirectory and looks for
	the presence in the specified array of NdPromDirectory elements
	with an identical storage name.
	*/
	private Object findDirectoryByStorageName(NdPromDirectory dirs[], NdRomDirectory dir)
	{
		NdPromDirectory retVal = null;
		// A null storage name never matches. The first directory with an equal name wins.
		String strgName = dir.getStorageName();
		for (int i = 0; i < dirs.length; ++i)
		{
			if (strgName != null &&
				strgName.equals(dirs[i].getStorageName()))
			{
				retVal = dirs[i];
				break;
			}
		}
		return retVal;
	}
		
	private void collectDirectories(NdPromDirectory dir, Vector coll)
	{
		coll.addElement(dir); //pre-order traversal
		NdRomEntry childs[];
		// A directory whose entries cannot be read is treated as a leaf. Its subtree is skipped
		// rather than aborting the whole collection.
		try
		{
			childs = dir.getEntries();
		}
		catch (NdRomException ex)
		{
			childs = new NdRomEntry[0];
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
		}
		for (int i = 0; i < childs.length; ++i)
		{
			if (childs[i] instanceof NdPromDirectory)
				collectDirectories((NdPromDirectory)childs[i], coll);
		}
	}
	
	protected NdPromDiffQueryDifference getDifference() { return patchDifference; }
	protected NdPromPatchContext getContext() { return patchContext; }
	
	/**
	Determine parent folder of a target (fragment).
	*/
	protected abstract Object calculateParent(Object fragment) throws NdRomException;
	
	/**
	Determines the parent from the parent difference or, if there is none,
	from the diff query context.
	
	@param diff the difference
	@param flag is true if source parent is to be retrieved.
					is false if target parent is to be retrieved.
	*/
	protected Object getAlternateParent(NdPromDiffQueryDifference diff, boolean flag) throws NdRomException
	{
		// diff must be an NdPromAbstractDiffQueryDifference. Without a parent difference, the
		// parent is found from the counterpart element's parent directory: element 2 in context 1
		// for the source side, element 1 in context 2 for the target side.
		NdPromDiffQueryDifference parentDiff = ((NdPromAbstractDiffQueryDifference)diff).getParent();
		Object retVal = null;
		if (flag)
		{ //get source parent
			if (parentDiff != null)
				retVal = parentDiff.getTargetElement1();
			else
				retVal = determineParentFromContext(patchContext.getDiffQueryContext().getTarget1(), diff.getTargetElement2());
		}
		else
		{ //get target parent
			if (parentDiff != null)
				retVal = parentDiff.getTargetElement2();
			else
				retVal = determineParentFromContext(patchContext.getDiffQueryContext().getTarget2(), diff.getTargetElement1());
		}
		
		retVal = NdAbstractPatchOp.unwrapContent(retVal);
		return retVal;
	}
	
	/**
	Recursively returns an array holding every NdPromDirectory element in the tree.
	*/
	protected NdPromDirectory[] getAllDirectories(NdPromProject project) throws NdRomException
	{	
		// Roots come from the project utility, and each is then expanded with all nested
		// directories in pre-order.
		NdPromDirectory rootDirs[] = NdPromProjectUtil.getAllDirectories(project, false, true);
		Vector coll = new Vector();
		for (int i = 0; i < rootDirs.length; ++i)
		{
			collectDirectories(rootDirs[i], coll);
		}
		NdPromDirectory retVal[] = new NdPromDirectory[coll.size()];
		coll.copyInto(retVal);
		return retVal;
	}
	
	/**
	Looks up the directory in the context's project that matches the entry's
	parent directory, by GUID first and then by storage name.
	
	@param contextElement the NdPromProject or NdPromDirectory corresponding to
				the context (source/target 1/2)
	@param entry the entry to find the new parent for
	@return the new parent of the entry, otherwise contextElement
	*/
	protected Object determineParentFromContext(Object contextElement, Object entry) throws NdRomException
	{
		// Any other context type is returned unchanged, without a lookup.
		if (!(contextElement instanceof NdPromProject || contextElement instanceof NdPromDirectory))
			return contextElement;
		NdPromProject project;
		if (contextElement instanceof NdPromDirectory)
			project = ((NdPromDirectory)contextElement).getProject();
		else
			project = (NdPromProject)contextElement;
		// entry must be an NdPromEntry. A GUID match takes precedence over a storage name match;
		// if neither matches, the context element itself becomes the parent.
		NdRomDirectory oldParent = ((NdPromEntry)entry).getParentDirectory();
		NdPromDirectory allDirs[] = getAllDirectories(project);
		NdPromDirectory newParent = (NdPromDirectory)findDirectoryByGuid(allDirs, oldParent);
		if (newParent == null)
			newParent = (NdPromDirectory)findDirectoryByStorageName(allDirs, oldParent);
		if (newParent != null)
			return newParent;
		return contextElement;
	}
	
	protected Object getTargetParent(NdPromDiffQueryDifference diff) throws NdRomException
	{
		Object target = diff.getTargetElement2();
		// With no element on this side there is nothing to compute a parent from, so the parent
		// difference or the context is used.
		if (target == null)
			return this.getAlternateParent(diff, false);
		return calculateParent(target);
	}
	
	protected Object getSourceParent(NdPromDiffQueryDifference diff) throws NdRomException
	{
		Object source = diff.getTargetElement1();
		if (source == null)
			return this.getAlternateParent(diff, true);
		return calculateParent(source);
	}
	
	/**
	 * The session must be an NdPromPatchSessionImpl, or the cast fails.
	 */
	protected void handleRecoverableException(String msg)
	{
		((NdPromPatchSessionImpl)getContext().getPatchSession()).addException(
				new NdRomException(msg));
	}
	
	protected void handleRecoverableException(String msg, Exception ex)
	{
		((NdPromPatchSessionImpl)getContext().getPatchSession()).addException(
				new NdRomException(msg, ex));
	}
	
	protected void handleRecoverableException(Exception ex)
	{
		// NdRomException instances are added as they are; anything else is wrapped.
		if (ex instanceof NdRomException)
		{
			((NdPromPatchSessionImpl)getContext().getPatchSession()).addException((NdRomException)ex);
			return;
		}
		((NdPromPatchSessionImpl)getContext().getPatchSession()).addException(
				new NdRomException (ex));
	}
	
	protected void handleWarning(String warning)
	{
		((NdPromPatchSessionImpl)getContext().getPatchSession()).addWarning(warning);
	}
	
	/**
	 * @return a NdPromExternalBomContent array (length zero possible)
	 */
	protected Object getPromClassParent(NdPromClass promClass, NdPromRulesProject targetProject)
	throws NdRomException
	{
		// Only external BOM contents are kept. The result is always an NdPromExternalBomContent
		// array, empty when none is found.
		NdPromEntityContent defs[] = targetProject.getBomSupport().findDefiningEntityContents(promClass);
		Vector w = new Vector();
		for (int i = 0; i < defs.length; ++i)
		{
			if (defs[i] instanceof NdPromExternalBomContent)
				w.addElement(defs[i]);
		}
		NdPromExternalBomContent retVal[] = new NdPromExternalBomContent[w.size()];
		w.copyInto(retVal);
		return retVal;
	}
	
	/**
	 * Compares two entries using NdBaseObject.areEqual.
	 * @return true if both entries are equal.
	 */
	protected boolean areEntriesEqual(Object entry1, Object entry2)
	throws NdRomException
	{
		return NdBaseObject.areEqual(entry1, entry2);
	}
	
	/**
	 * Finds same entry (see areEntriesEqual) in the specified entries array.
	 * @return the index of the matching object, otherwise entries.length
	 */
	protected int getMatchingIndex(Object entry, Object entries[])
	throws NdRomException
	{
		// Returns entries.length on no match, so callers compare with >= instead of testing for
		// -1.
		for (int i = 0; i < entries.length; ++i)
		{
			if (areEntriesEqual(entry, entries[i]))
				return i;
		}
		return entries.length;
	}
	
	/**
	 * Get the index for a insert/add operation of a given entry element based
	 * on the srcElems/targetElems pair.
	 * @param entry
	 * @param srcElems BaseFolder entries for same parent element as targetElems
	 * @param targetElems Element to be modified
	 * @return the index.
	 */
	protected int getTargetIndex(Object entry, Object srcElems[], Object targetElems[])
	throws NdRomException
	{
		// Example: srcElems [A,B,C,D], targetElems [A,D], entry C. srcIndex is 2, and the last
		// target D sits at source index 3. The loop stops at D (i = 1), so C goes to index 1,
		// giving [A,C,D].
		int srcIndex = getMatchingIndex(entry, srcElems);
			
		if (targetElems == null || targetElems.length == 0 || srcIndex == 0)
			return 0;
			
		// An entry that is last in srcElems, or absent from it (index srcElems.length), is
		// appended.
		if (srcIndex >= srcElems.length - 1)
		{
			// entry will be appended
			return targetElems.length;
		}
		
		//subsequent code operates on matching elements in srcElems and targetElems
		int tgtIndex = -1;
		if (srcIndex <= (targetElems.length > 0 ?
						getMatchingIndex(targetElems[targetElems.length - 1], srcElems) : 0))
		{
			// The loop starts at 0, so an entry preceding the first target element goes to index 0.
			// A target element absent from srcElems counts as srcElems.length and therefore stops the search.
			for (int i = 0; i < targetElems.length; ++i)
			{
				if (getMatchingIndex(targetElems[i], srcElems) >= srcIndex)
				{
					tgtIndex = i;
					break;
				}
			}
			if (tgtIndex == -1)
				tgtIndex = 0;
		}
		else
		{
			//insert/add at end
			tgtIndex = targetElems.length;
		}
		return tgtIndex;
	}

	protected void saveTargetIfAutosave(Object fragment, NdPromDiffQueryDifference patchDifference)
	throws NdRomException
	{
		if (getContext().isAutosave())
		{
			if (fragment instanceof NdRomDirectory)
				return; //directories are not saved.
			// The item comes from the difference, or else from the context's restored item. With
			// neither, saving fails with an exception.
			NdPromItem item = NdAbstractPatchOp.findInstanceItem((NdPromAbstractDiffQueryDifference)patchDifference);
			if (item == null && getContext().getRestoredItem() instanceof NdPromItem)
			{
				item = (NdPromItem)getContext().getRestoredItem();
			}
			if (item == null)
				throw new NdRomException (NdStrings.getString("CannotSaveTarget")); //$NON-NLS-1$
			item.save();
		}
	}
	
	public abstract void execute();
}
