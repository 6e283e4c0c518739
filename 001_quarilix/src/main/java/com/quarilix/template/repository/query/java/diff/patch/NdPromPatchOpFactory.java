/*
 * Turns the difference held by a patch context into patch operations. createPatchOp is the entry
 * point: a structured difference becomes an NdCompoundPatchOp whose children are built
 * recursively, and any other difference becomes one op chosen by its difference type. If inner
 * patching is not possible for the context, or the type is not one of the five handled values, an
 * NdNoOpPatchOp is returned instead, so every path yields a newly created op.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementOrderChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;

import java.util.Vector;

public class NdPromPatchOpFactory
{
	private static NdPromPatchOp createOp(NdPromPatchContext ctx, NdPromDiffQueryDifference diff)
	{
		NdPromPatchOp op;
		// Checked for each leaf difference; when it is false the type is never examined and the
		// leaf becomes a no-op.
		if (NdPromPatchDifferenceAnalyzer.canDoInnerPatch(ctx))
		{
			switch (diff.getDifferenceType())
			{
				case 0:
					op = new NdRemovePatchOp(ctx, diff);
					break;
				case 1:
					op = new NdRestorePatchOp(ctx, diff);
					break;
				case 2:
					op = new NdTypeChangePatchOp(ctx, diff);
					break;
				case 3:
					op = new NdPropertyChangePatchOp(ctx, diff);
					break;
				case 4:
					op = new NdOrderChangePatchOp(ctx, diff);
					break;
				// An unknown type is recorded in the session as a recoverable exception, with the
				// cast requiring an NdPromPatchSessionImpl, and patching goes on with a no-op
				// instead of throwing.
				default:
					((NdPromPatchSessionImpl)ctx.getPatchSession()).addException(
							new NdRomException(NdStrings.getString("UnknownDifferenceType"))); 
					op = new NdNoOpPatchOp(ctx, diff);
					break;
			}
		}
		else
		{
			op = new NdNoOpPatchOp(ctx, diff);
		}
		return op;
	}
	
	/**
	 * Children keep the order returned by getDifferences. Nested structured differences recurse
	 * into their own compound ops, and element-order-changed differences get no child op at all,
	 * so the result can be an empty compound.
	 */
	private static NdPromPatchOp createCompoundOp(NdPromPatchContext ctx, NdPromDiffQueryDifference diff)
	{
		NdPromDiffQueryDifference patchableDiffs[] = ((NdPromDiffQueryStructuredDifference)diff).getDifferences();
		Vector v = new Vector();	
			for (int i = 0; i < patchableDiffs.length; ++i)
		{
			if (NdCompoundPatchOp.isStructuredDifference(patchableDiffs[i]))
				v.addElement(createCompoundOp(ctx, patchableDiffs[i]));
				else if (!(patchableDiffs[i] instanceof NdPromDiffQueryElementOrderChanged))
				//NdPromDiffQueryElementOrderChanged instances are skipped here.
					v.addElement(createOp(ctx, patchableDiffs[i]));
		}		
		NdPromPatchOp patchOps[] = new NdPromPatchOp[v.size()];
		v.copyInto(patchOps);
		return new NdCompoundPatchOp(ctx, diff, patchOps);
	}
	
	public static NdPromPatchOp createPatchOp(NdPromPatchContext ctx)
	{
		NdPromPatchOp op = null;
		NdPromDiffQueryDifference diff = ctx.getDifference();
		if (NdCompoundPatchOp.isStructuredDifference(diff))
		{
			op = createCompoundOp(ctx, diff);
		}
		else
		{
			op = createOp(ctx, diff);
		}
		return op;
	}
}
