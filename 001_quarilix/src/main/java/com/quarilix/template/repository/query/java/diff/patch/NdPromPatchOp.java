package com.quarilix.template.repository.query.java.diff.patch;

/**
 * This interface declares methods for implementation that can
 * preform a patch operation as part of combination of differences 
 * being applied as a new revision.
 */

public interface NdPromPatchOp
{
	/** Get the type of this patch operation.*/
	public int getPatchOpType();
	
	/** Preform patch operation.*/
	public void patchDifference();
	
	
	/** Remove object.*/
	public static final int PATCH_OP_REMOVE = 0;
	
	/** Restore object.*/	
	public static final int PATCH_OP_RESTORE = 1;
	
	/** Property only. */
	public static final int PATCH_OP_PROPERTY_CHANGE = 2;
	
	/** Change object type. */
	public static final int PATCH_OP_TYPE_CHANGE = 3;
	
	/** Change object order.*/
	public static final int PATCH_OP_ORDER_CHANGE = 4;
	
	/** No-op patch operation.*/
	public static final int PATCH_OP_NO_OP = 5;
	
	/** Invalid patch operation.*/
	public static final int PATCH_OP_INVALID = -1;

}
