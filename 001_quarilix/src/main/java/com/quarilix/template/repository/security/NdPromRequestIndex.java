/*
 * Counts request depth in one holder owned by this instance, and the count is not kept per thread.
 * increasIndex adds one and returns the new depth, while decreaseIndex subtracts one. For example,
 * two increases and one decrease leave 1.
 */
package com.quarilix.template.repository.security;

public class NdPromRequestIndex
{
  private IndexHolder indexHolder = new IndexHolder();

  public int getRequestIndex()
  {
    Integer index = indexHolder.getValue();
    // An unset holder means nothing has been counted yet, so the depth reads as 0.
    if(index == null)
      return 0;
    else
      return index.intValue();
  }

  public int increasIndex()
  {
    int currValue = getRequestIndex();
    currValue++;
    indexHolder.setValue(new Integer(currValue));
    return currValue;
  }

  public void decreaseIndex()
  {
    int currValue = getRequestIndex();
    currValue--;
    indexHolder.setValue(new Integer(currValue));
  }

  private class IndexHolder
  {
    private Integer value;

    void setValue(Integer value)
    {
      this.value = value;
    }

    Integer getValue()
    {
      return this.value;
    }
  }
}
