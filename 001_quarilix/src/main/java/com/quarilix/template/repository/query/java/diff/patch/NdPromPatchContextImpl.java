package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

/**
 * Reference implementation of NdPromPatchContext.
 */

public class NdPromPatchContextImpl implements NdPromPatchContext {
	
	/** Current diff query context. */
	private NdPromDiffQueryContext          diffQueryContext;
	
	/** Current difference applied when the patch context was created. */
	private NdPromDiffQueryDifference       difference;
	
	/** Optional patch session for storing information. */
	private NdPromPatchSession              patchSession;
	
	/** Type of display for item being patched. */
	private int                             displayMode;
	
	/** If true put the differences in a right left context. */
	private boolean                         rightToLeft;
	
	/** Autosave setting. If true save automatically. */
	private boolean                         autosave;
	
	/** This controls if update management information is verified to ensure
	 * an object being edited does not have a collision.
	 */
	private boolean                         optimisticEditing = false;
	
	/** Item restored from patch operation. */
	private NdRomItem                       restoredItem;
	
	
	/**
	 * Constructor. Creates base information for patch context.
	 * 
	 * @param context              diff query context for differences
	 * @param difference           query difference
	 */
	
	public NdPromPatchContextImpl(NdPromDiffQueryContext context,
	                              NdPromDiffQueryDifference difference
	                             )
	{
		// Both arguments are required. A null in either fails here at construction rather than on
		// first use.
		if ((context == null) || (difference == null))
		{
		    throw new NdRomQueryRuntimeException(
		    		NdStrings.getString("ErrorCreatingPatchContext"));
		}    
		// Each context gets its own new patch session, so nothing is shared between contexts.
		// Display mode starts at 1, and right-to-left and autosave start off.
		this.patchSession = new NdPromPatchSessionImpl();
		this.displayMode = 1;
		this.rightToLeft = false;
		this.diffQueryContext = context;
		this.difference = difference;
		this.autosave   = false;
	}
	
	/** Returns the diff query context of the diff to be patched.
	 * 
	 * @return diff query context
	 * 
	 */
	public NdPromDiffQueryContext getDiffQueryContext()
	{
		return diffQueryContext;
	}
	
	/** Returns the patch session with runtime configuration information.
	 *
	 * @return patch session
	 *
	 */
	public NdPromPatchSession getPatchSession()
	{
		return patchSession;
	}
	
	
	/**
	 * Returns the difference that this context is being patched.
	 * 
	 * @return difference being patched
	 */
	
	public NdPromDiffQueryDifference getDifference()
	{
		return difference;
	}
	
	/**
	 * Returns the current display mode to be used for the context.
	 * 
	 * @return current display mode
	 */
	
	public int getDisplayMode()
	{
		return displayMode;
	}
	
	/**
	 * Sets the display mode to the mode specified.
	 * 
	 * @param displayMode   the display mode to use
	 */
	public void setDisplayMode(int displayMode)
	{
		this.displayMode = displayMode;
	}
	
	/**
	 * Indicates if the difference data is right to left.
	 * 
	 * @return if set true right to left should be used.
	 */
	public boolean isRightToLeft()
	{
		return rightToLeft;
	}
	
	/**
	 * Indicates the flip of the difference query should be applied.
	 */
	public void setRightToLeft()
	{
		// Flipping is one-way. There is no setter back to left-to-right, and a second call does
		// nothing, so the context and difference are never flipped twice.
		if (!rightToLeft)
		{
			try
			{
				// The flipper is built from the current, unflipped context and reverses its
				// targets when it is constructed.
				NdPromPatchDifferenceFlipper flipper = 
					new NdPromPatchDifferenceFlipper(diffQueryContext);
				
				// Both the context and the difference are replaced, so every later getter returns
				// the flipped view rather than what the constructor received.
				this.diffQueryContext = flipper.getFlippedContext();
				this.difference = flipper.flipDifference(difference);
				rightToLeft = true;
			}
			catch (NdRomException romException)
			{
				// Flip failures are rethrown unchecked because this setter declares no checked
				// exceptions.
				throw new NdRomRuntimeException(romException);
			}
		}
	}
	
   /**
    * Autosave current setting for a patch operation.
    * @return current autosave indication
    */
	public boolean isAutosave()
	{
		return autosave;
	}
	
   /**
    * Sets the autosave setting for a patch operation.
    * @param autosave new autosave indication
    */
	public void setAutosave(boolean autosave)
	{
		this.autosave = autosave;
	}
	
	/**
	 * Turn on and off optimistic editing for item update management properties.
	 * 
	 * @param editingEnabled   if true optimistic editing should be used.
	 *                         if false optimistic editing should not be used.
	 * 
	 */
	public void setOptimisticEditing(boolean editingEnabled)
	{
		this.optimisticEditing = editingEnabled;
	}
	
	/**
	 * Indicates if optimistic editing is enabled or disabled.
	 * 
	 * @return  true if optimistic editing should be used.
	 *          false if optimistic editing should not be used.
	 * 
	 */
	public boolean isOptimisticEditing()
	{
		return optimisticEditing;
	}

   /**
    * Returns current setting of item restored from patch operations.
    * @return item restored during patch operation
    */
	public NdRomItem getRestoredItem()
	{
		// Null until setRestoredItem is called.
		return restoredItem;
	}
	
	public void setRestoredItem(NdRomItem item)
	{
		this.restoredItem = item;
	}
	
	

}
