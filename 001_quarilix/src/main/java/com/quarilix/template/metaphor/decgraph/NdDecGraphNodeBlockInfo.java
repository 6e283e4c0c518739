/*
 * Holds a window of decision graph nodes, given as an array plus offset and length. It converts
 * that window to and from one string in which the nodes' own serialized forms are joined by a
 * fixed separator.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Serializable;

public class NdDecGraphNodeBlockInfo 
  implements NdHmiSerializableType,
             Serializable
{
  protected NdDecGraphNodeInfo[] nodes;
  protected int                  length;
  protected int                  offset;

  private static final String SEPARATOR                   = "__ND_NBRI__";

  public NdDecGraphNodeInfo[] getNodes()
  {
    return nodes;
  }

  public int getLength()
  {
    return length;
  }

  public int getOffset()
  {
    return offset;
  }

  //This function converts the NdDecGraphNodeInfo objects back to a string.
  //
  public String
  serializeValue ()
  {
    StringBuffer serializedForm = new StringBuffer();
    //cycle through nodeBlocks objects turning them into strings in the
    //appropriate format.
    for (int cnt = 0; cnt < length; cnt++)
    {
      // Writes only nodes[offset] to nodes[offset + length - 1], with a separator between entries
      // and none after the last. Offset 2 and length 3 give nodes 2, 3 and 4 with two separators,
      // and length 0 gives an empty string.
      serializedForm.append(nodes[offset + cnt].serializeValue());
      if (cnt < (length - 1))
      {
        serializedForm.append(SEPARATOR);
      }
    }

    return serializedForm.toString();
  }

  public NdDecGraphNodeBlockInfo (String serializedInfo)
  {
    parseNodes(serializedInfo);
  }

  private void
  parseNodes (String fromC)
  {
    NdHmiSerializer tokenizer = new NdHmiSerializer();

    //Pull out each node seperately.
    if (fromC.trim().length() > 0)
    {
      String[] line = tokenizer.tokenizeString(fromC, SEPARATOR);
      nodes = new NdDecGraphNodeInfo[line.length];

      for (int i = 0; i < nodes.length; i++)
      {
        nodes[i] = new NdDecGraphNodeInfo(line[i]);
      }
      length = nodes.length;
      offset = 0;
    }
  }

  public NdDecGraphNodeBlockInfo ()
  {
  }

  public NdDecGraphNodeBlockInfo (
      NdDecGraphNodeInfo[] nodes,
      int offset,
      int length)
  {
    // Stores the caller's array reference, not a copy, so later changes to that array show up in
    // serializeValue.
    this.nodes = nodes;
    this.offset = offset;
    this.length = length;
  }
}
