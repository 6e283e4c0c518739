/*
 * Represents a multiline text difference of the SRL body between two text-capable objects, passing
 * a fixed name and type code to its superclass.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.objects.NdPromTextCapable;

public class NdPromDiffQuerySrlDifference extends NdPromDiffQueryMultilineTextDifference
{
  public NdPromDiffQuerySrlDifference(NdPromTextCapable left, NdPromTextCapable right, String leftName, String rightName, NdPromDiffQueryTextEdit[] edits)
  {
    super(left, right, "SRL body", -200, leftName, rightName, edits);
  }
}
