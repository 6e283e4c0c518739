/*
 * Represents one item of an enumerated model type as a constant term with a sign flag. Its bounds
 * come from the type's first and last items. min and max hand out one cached instance per
 * enumerated type, kept in static maps keyed by the type. Zero is the same as the minimum here.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.Map;

public class NdConstantEnumeratedItem extends NdConstantTerm{

  public final NdModelEnumeratedType enumeratedType;
  private final NdModelEnumeratedItemType item;
  private final boolean positive;

  public NdConstantEnumeratedItem(NdModelEnumeratedItemType item, boolean pos) {
    this.item = item;
    this.enumeratedType = item.getEnumeratedType();
    positive = pos;
  }
  public NdConstantEnumeratedItem(NdModelEnumeratedItemType item) {
    this(item,true);
  }

  /**
   * min and max fill these maps lazily. Because the maps are static, each cached item is shared by
   * every caller for that type.
   */
  private static final Map firstItemCache = new HashMap();
  private static final Map lastItemCache = new HashMap();

  public static NdConstantEnumeratedItem negate(NdConstantEnumeratedItem i) {
    return new NdConstantEnumeratedItem(i.item,!i.positive);
  }

  public NdModelType getType() {
    return enumeratedType;
  }

  public boolean isPositive() {
    return positive;
  }

  public Object accept(NdFormulaVisitor visitor, Object param) throws NdFormulaException{
    return visitor.visit(this, param);
  }

  public Object getObjectValue() {
    return item;
  }

  /**
   * Compares items, not instances, so a negated last item also counts as the maximum.
   */
  public boolean isMax() {
    return item==enumeratedType.getLastItem();
  }

  public NdConstantTerm max() {
    NdConstantEnumeratedItem r = (NdConstantEnumeratedItem)lastItemCache.get(enumeratedType);
    if(r==null) {
      r = new NdConstantEnumeratedItem(enumeratedType.getLastItem());
      lastItemCache.put(enumeratedType,r);
    }
    return r;
  }

  public boolean isMin() {
    return item==enumeratedType.getFirstItem();
  }

  public NdConstantTerm min() {
    NdConstantEnumeratedItem r = (NdConstantEnumeratedItem)firstItemCache.get(enumeratedType);
    if(r==null) {
      r = new NdConstantEnumeratedItem(enumeratedType.getFirstItem());
      firstItemCache.put(enumeratedType,r);
    }
    return r;
  }

  public boolean isZero() {
    return item==enumeratedType.getFirstItem();
  }

  public NdConstantTerm zero() {
    return min();
  }

  public long getSignedOrder() {
    // An item of order 3 gives 3, or -3 once negated.
    return positive?(long)item.getOrder():-item.getOrder();
  }

  public String toString() {
    return new StringBuffer().append(positive ? "" : "-").append(item.getTypeName()).toString();
  }

  public boolean equals(Object anObject) {
    // Equality and the hash depend only on the item, so the sign flag does not affect them.
    return this==anObject || (anObject!=null && anObject instanceof NdConstantEnumeratedItem && ((NdConstantEnumeratedItem)anObject).item==item);
  }

  public int hashCode() {
   return item.hashCode();
  }
}
