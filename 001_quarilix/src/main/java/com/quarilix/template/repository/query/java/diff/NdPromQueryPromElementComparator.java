package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;

/**
 *  This class represents the implementation for
 *  <code>NdPromElement</code> based objects.
 *  It uses an instance of <code>NdPromElementComparatorPrimitive</code> to
 *  perform the actual comparison on the <code>NdPromElement</code> type
 *  passed in to the constructor.
 **/
public class NdPromQueryPromElementComparator
    extends NdAbstractPromQueryComparator {

/**
 *  The <code>NdPromElementComparatorPrimitive</code> that is built using the factory
 *  and returned from the getComparatorPrimitive() method.
 **/
  private NdPromElementComparatorPrimitive comparatorPrimitive;

  /**
   *  Creates a new instance of this class and gets the appropriate
   *  <code>NdPromElementComparatorPrimitive</code>.
   *
   * @param context
   * @param type
   */
  NdPromQueryPromElementComparator(
      NdPromDiffQueryContext context, int type) {
    super(context);
    // This may be null when no primitive exists for the type. createComparator depends on that.
    this.comparatorPrimitive =
        new NdPromElementComparatorPrimitiveFactory(this, context).getComparatorPrimitive(type);
  }
/**
 * Returns true if the comparator has a primitive
 **/
  boolean hasPrimitive() { return comparatorPrimitive != null; }
/**
 *  Constructs a new <code>NdPromQueryPromElementComparator</code> and returns
 *  it if the comparator contains a <code>NdPromElementComparatorPrimitive</code>.
 *  Otherwise returns null.
 *
 * @param context
 * @param type
 * @return the new comparator
 **/
  public static NdPromQueryPromElementComparator createComparator(NdPromDiffQueryContext context, int type) {
    NdPromQueryPromElementComparator comparator =
        new NdPromQueryPromElementComparator(context, type);
    // The constructor always yields an instance, so a null return is the only signal that the type
    // is unsupported. Callers fall back to another comparator on null.
    return ( comparator.hasPrimitive() ? comparator : null );
  }
/**
 *  Compares the target objects using the
 *  <code>NdPromElementComparatorPrimitive</code>,
 *  If they are different, the  
 *  difference is reported and added to the  
 *  result set.
 *
 * @param leftItem
 * @param rightItem
 **/
  public NdRomQueryResultItem compareTargetElements(
    Object leftItem, Object rightItem)
        throws NdRomQueryException {
    
    Object left = null;
    Object right = null;
    
    try {
      // Both sides are extracted before any comparison. A failure on either side is rethrown as a
      // query exception that keeps the original cause.
      left = extractContent(leftItem);
      right = extractContent(rightItem);
    } catch ( NdRomException e ) {
      throw new NdRomQueryException(
          NdStrings.getString("ErrorGettingContentFromPromItem"), e);
    }
    
    NdRomQueryResultItemImpl result = null;
    // The constructor is package visible and can leave the primitive null. In that case the result
    // is null.
    if ( comparatorPrimitive != null ) {
      NdPromDiffQueryDifference diff = 
          comparatorPrimitive.compareElements(left, right);
      // A null difference means the elements are equal and nothing is reported.
      if ( diff != null ) {
        result = new NdRomQueryResultItemImpl(diff);
      }
    }
    
    return result;
  }
  
  private static Object extractContent(Object element) throws NdRomException {
    // Projects and non-item objects are passed through unchanged. Only other items are replaced by
    // their content.
    return (element instanceof NdPromItem &&
        !(element instanceof NdPromProject)) ? 
      (Object)((NdPromItem)element).getItemContent() : 
      element;
  }

}
