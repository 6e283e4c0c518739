package com.quarilix.verifier.util;

import com.quarilix.util.NdBaseObject;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * NC<i>k</i> Iterator
 *
 */
public class NdnCk
{
  /**
   * Create an iterator over the combinations of n elements picked k at a time
   *
   * @param n the number of elements N
   * @param k the number of elements per pick from N
   *
   * @return Iterator object with combinations of 0...n-1 picked k at a time
   */
  public static Iterator iterator(int n, int k)
  {
    // k must be between 1 and n. For example, n=5 and k=3 yields C(5,3) = 10 combinations.
    NdBaseObject.advAssert(k>0 && n>0 && n>=k);
    // This single array is returned by every next call and overwritten in place. Callers must copy
    // it to keep a combination.
    return new CombinationIterator(n,k,new int[k]);
  }

  private static class CombinationIterator implements Iterator
  {
    // ----- fields

    private int[] indices;
    private int n;
    private int k;
    private boolean hasMore;
    private boolean first;

    // ----- constructors and initializers

    CombinationIterator(int n, int k, int[] indices)
    {
      this.n = n;
      this.k = k;
      this.indices = indices;
      hasMore = true;
      // The first combination is 0..k-1.
      for (int i=0;i<k;i++)
        indices[i] = i;
      first = true;
    }

    // ----- Iterator implementation

    public Object next()
    {
      // hasMore turns false once the returned combination starts at n-k, which is the last one.
      if (!hasMore)
        throw new NoSuchElementException();

      if (!first)
      {
        // Advance the rightmost index that can still grow and reset the
        // indices after it to consecutive values
        int i = k-1;
        while (i >= 0)
        {
          // Position i can hold at most n-k+i. For n=5, k=3 the limits are 2, 3 and 4.
          if (indices[i] < (n-k+i))
          {
            int val = indices[i];
            while (i < k)
            {
              // For example, {0,3,4} becomes {1,2,3}: position 0 grows and the following positions
              // take consecutive values.
              indices[i++] = ++val;
            }
            break;
          }
          else
          {
            i--;
          }
        }
      }
      else
        first = false;

      // If on the last combination, set the hasMore to false
      if (indices[0] == (n-k))
        hasMore = false;

      // Return the indices
      return indices;
    }

    public boolean hasNext()
    {
      return hasMore;
    }

    public void remove()
    {
      // remove is not supported and always fails the assertion.
      NdBaseObject.advAssert(false);
    }
  }
}
