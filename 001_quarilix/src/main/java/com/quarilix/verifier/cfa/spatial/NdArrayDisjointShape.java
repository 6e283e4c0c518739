/*
 * Represents a shape as a list of non-empty convex pieces over one basis. Each way of adding a
 * piece drops empty convexes, so an empty list means the empty shape. The basis comes from the
 * first piece, or is given directly when there are none.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.List;

public class NdArrayDisjointShape implements NdDisjointShape
{
	private final NdBasis basis;
	private final List disjoints;

	public NdArrayDisjointShape (NdConvexShape c)
	{
		NdBaseObject.advAssertNonNull (c);
		NdBaseObject.advAssert (c.isEmptySet () == false);
		disjoints = new ArrayList ();
		disjoints.add (c);
		basis = c.getBasis ();
	}

	public NdArrayDisjointShape (List dj)
	{
		disjoints = new ArrayList ();

		// Empty pieces are skipped, and the assertion after the loop needs at least one to remain,
		// because the basis is read from the first kept piece.
		for (int i = 0, nd = dj.size (); i < nd; ++i)
		{
			NdConvexShape convex = (NdConvexShape)dj.get (i);

			if (!convex.isEmptySet ())
				this.disjoints.add (convex);
		}

		NdBaseObject.advAssert (disjoints.size () > 0);
		NdConvexShape convex = (NdConvexShape)disjoints.get (0);
		basis = convex.getBasis ();
	}

	public NdArrayDisjointShape (NdBasis basis)
	{
		NdBaseObject.advAssertNonNull (basis);
		disjoints = new ArrayList ();
		this.basis = basis;
	}

	public NdDisjointShape duplicate ()
	{
		NdArrayDisjointShape result;

		// An empty list would fail the list constructor's assertion, so it is copied through the
		// basis. The copy has a new list but shares the same convex objects.
		if (disjoints.size () > 0)
			result = new NdArrayDisjointShape (disjoints);
		else
			result = new NdArrayDisjointShape (basis);

		return result;
	}

	public List getDisjoints ()
	{
		return disjoints;
	}

	public void addDisjoint (NdConvexShape box)
	{
		NdBaseObject.advAssertNonNull (box);
		if (!box.isEmptySet ())
			disjoints.add (box);
	}

	public boolean isEmpty ()
	{
		return disjoints.size () == 0;
	}
	
	public boolean isUniverse ()
	{
	  // True only for exactly one piece that is a universum; the cast requires that piece to be an
	  // NdComboShape.
	  return disjoints.size () == 1 && ((NdComboShape)disjoints.get (0)).isUniversum ();
	}

	public Object accept (NdShapeVisitor visitor, Object extra) throws NdShapeException
	{
		return null;
	}

	public NdBasis getBasis ()
	{
		return basis;
	}

	public NdShape[] getElements ()
	{
		return null;
	}

	public String toString ()
	{
		StringBuffer result = new StringBuffer ();

		if (disjoints.size () == 0)
			result.append ("no convexes");
		else for (int i = 0, nd = disjoints.size (); i < nd; ++i)
			result.append (((NdConvexShape)disjoints.get (i)).toAnalyticalString ()).append ("\n");

		return result.toString ();
	}
}
