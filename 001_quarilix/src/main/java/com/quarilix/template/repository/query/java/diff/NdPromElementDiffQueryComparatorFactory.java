package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Hashtable;

/**
 * This class is responsible for returning the
 * appropriate <code>NdPromQueryComparator</code> implementation
 * for comparing <code>NdPromElements</code>.
 **/
public class NdPromElementDiffQueryComparatorFactory
    extends NdInnovatorDiffQueryComparatorFactory {

/**
 *  Contains previously and newly used <code>NdPromQueryPromElementComparator</code>
 *  objects. 
 **/
  private Hashtable comparatorCache;
/**
 *  creates the query comparator factory
 *
 * @param context
 **/
  NdPromElementDiffQueryComparatorFactory(NdPromDiffQueryContext context) {
    super(context);
    initCache();
  }
/**
 * Creates new NdPromElementDiffQueryComparatorFactory
 **/
  public NdPromElementDiffQueryComparatorFactory() {
    super();
    initCache();
  }
/**
 *  Just does the initialization common to all constructors
 **/
  private void initCache() {
    comparatorCache = new Hashtable();
  }
/**
 *  Returns a <code>NdPromQueryComparator</code> for the
 *  specified type. Note that the comparator cache will always 
 *  be checked before any new <code>NdPromQueryComparator</code>objects are created.
 *
 * @param left
 * @param right
 * @param type
 * @return the new Comparator
 * @exception NdRomQueryException - if the comparator cannot be instantiated
 **/
  private NdPromQueryComparator getTypedComparator(
      Object left, Object right, int type)
      throws NdRomQueryException {
    // The cache is keyed by element type and only ever holds comparators that have a primitive.
    // Types without one are never stored, so they are looked up and built again on every call.
    NdPromQueryComparator comparator =
        (NdPromQueryPromElementComparator)comparatorCache.get(new Integer(type));
    if ( comparator == null ) {
      comparator = NdPromQueryPromElementComparator.createComparator(
          getContext(), type);
      if ( comparator == null ) {
        // No primitive exists for this type, so the generic comparator from the superclass is
        // used. It is deliberately not cached, so the type is never mistaken for one that has a
        // primitive.
        comparator = super.getComparator(left, right);
      }
      else {
        comparatorCache.put(new Integer(type), comparator);
      }
    }
    return comparator;
  }
/**
 * @param left must not be null
 * @param right must not be null
 **/
  private void checkTargets(Object left, Object right)
      throws NdRomQueryException {
    if ( left == null || right == null ) {
      throw new NdRomQueryException(
          NdStrings.getString("CannotCreateComparatorForTargets"));
    }
  }
/**
 * Comparator reporting that the two items represent different element types.
 **/
  private static class TypeChangedComparator implements NdPromQueryComparator {

    public TypeChangedComparator() {
    }  // end constructor

    public NdRomQueryResultItem compareTargetElements(
        Object left, Object right)
        throws NdRomQueryException {
      NdRomQueryResultItemImpl result = null;
      // Returns null for anything that is not a pair of NdPromItems. Callers must accept a null
      // result.
      if ( left instanceof NdPromItem && right instanceof NdPromItem ) {
        NdPromItem leftItem = (NdPromItem)left;
        NdPromItem rightItem = (NdPromItem)right;
        // Only the left item's class name is recorded.
        result = new NdRomQueryResultItemImpl(
            new NdPromDiffQueryElementTypeChanged(
                leftItem, rightItem, 
                leftItem.getClass().toString(),
                getItemType(leftItem), getItemType(rightItem)));
        
      }
      return result;
    }  // end compareTargetElements() 

    private static int getItemType(NdPromItem item) {
      NdRomSchemaSupport support =
          new NdRomSchemaSupport(item.getProject().getRomConnectionContext().getSchemaManager());
      return support.getType(item);
    }
    
  }  // end TypeChangedComparator 
  
/**
 * Creates a  <code>NdPromQueryComparator</code> for the left
 * and right targets. If the targets are both <code>NdPromElements</code> 
 * but do not represent the same element type <code>TypeChangedComparator</code> is 
 * returned. If they represent the same element types and that type is the basic
 * element type (i.e. Table, Form, Amlet, etc...) then the appropriate 
 * <code>NdPromQueryPromElementComparator</code> is returned. Otherwise, the super's 
 * implementation is called.
 * @param leftTarget must not be null
 * @param rightTarget must not be null
 **/
  public NdPromQueryComparator getComparator(
      Object leftTarget, Object rightTarget)
      throws NdRomQueryException {
    // Nulls must be rejected first. A null would fail the instanceof test below and be passed
    // silently to the superclass.
    checkTargets(leftTarget, rightTarget);
    NdPromQueryComparator comparator = null;
    if ( !(leftTarget instanceof NdPromItem &&
           rightTarget instanceof NdPromItem) ) {
      comparator = super.getComparator(leftTarget, rightTarget);
    }
    else {
      NdPromItem leftItem = (NdPromItem)leftTarget;
      NdPromItem rightItem = (NdPromItem)rightTarget;
      // Each side gets a schema support built from its own project's schema manager. Items from
      // different projects are therefore classified by their own schemas.
      NdRomSchemaSupport left =
          new NdRomSchemaSupport(leftItem.getProject().getRomConnectionContext().getSchemaManager());
      NdRomSchemaSupport right =
          new NdRomSchemaSupport(rightItem.getProject().getRomConnectionContext().getSchemaManager());
      // Any mismatch in type, subtype, content type or target counts as a type change. No content
      // comparison is attempted in that case.
      if ( left.getType(leftItem) != right.getType(rightItem) ||
           left.getSubType(leftItem) != right.getSubType(rightItem) || 
           left.getContentType(leftItem) != right.getContentType(rightItem) || 
           left.getTarget(leftItem) != right.getTarget(rightItem) )
      {
        comparator = new TypeChangedComparator();
      }
      else {
        // Both sides are known to match here, so checking the left item is enough. Only content
        // type 1 goes through the per-type cache.
        if ( left.getContentType(leftItem) == 1 ) {
          comparator = getTypedComparator(
              leftTarget, rightTarget, left.getType(leftItem));
        }
        else {
          comparator = super.getComparator(leftTarget, rightTarget);
        }
      }
    }
    return comparator;
  }  // end getComparator()
  
}
