/*
 * Wraps an external class as an NdRmaClass and turns its declared and static properties into
 * RmaClassPropertyImpl objects that share the wrapper's BOM support. Both getters build each
 * property through createProperty, so a subclass can change how properties are made by overriding
 * it. getProperties drops null results, while getStaticProperties keeps one slot per external
 * property and may hold nulls.
 */
package com.quarilix.rma;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

import java.util.Vector;

public class RmaClassWrapper implements NdRmaClass {
  private NdExternalClass externalClass;

  private NdPromBomSupport bomSupport;

  public RmaClassWrapper(NdExternalClass externalClass, NdPromBomSupport bomSupport) {
    this.externalClass = externalClass;
    this.bomSupport = bomSupport;
  }

  public String getName() {
    return externalClass.getName();
  }

  protected NdExternalClass getExternalClass() {
    return externalClass;
  }

  /**
   * Shared factory hook for both property getters; a null external property yields null instead of
   * a wrapper.
   */
  protected NdRmaClassProperty createProperty(
      NdExternalProperty externalProperty, NdPromBomSupport bomSupport) {
    if (externalProperty != null) {
      return new RmaClassPropertyImpl(externalProperty, bomSupport);
    }
    else
      return null;
  }

  /**
   * Collects only non-null results in a Vector and copies them into an exactly sized array, so
   * three declared properties with one null entry yield a two-element array.
   */
  public NdRmaClassProperty[] getProperties() {
    NdExternalProperty[] extPropArray = getExternalClass().getDeclaredProperties();
    Vector arrayList = new Vector();
    NdRmaClassProperty newRmaClassProperty = null;
    for (int i = 0; i < extPropArray.length; i++) {
      newRmaClassProperty = createProperty(extPropArray[i], this.bomSupport);
      if (newRmaClassProperty != null) {
        arrayList.addElement(newRmaClassProperty);
      }
    }
    NdRmaClassProperty[] result = new NdRmaClassProperty[arrayList.size()];
    arrayList.copyInto(result);
    return result;

  }

  /**
   * A class counts as instantiable only when it is neither expert nor hidden and also reports
   * itself instantiable.
   */
  public static boolean isInstantiableClass(NdExternalClass extClass) {
    return !extClass.isExpert() && !extClass.isHidden() && extClass.isInstantiable();
  }

  /**
   * An inconsistent property signature in the static lookup is rethrown as NdRMAException; unlike
   * getProperties, null results stay in their slots.
   */
  public NdRmaClassProperty[] getStaticProperties() throws NdRMAException {
    try {
      NdExternalProperty[] extPropArray = getExternalClass().getAllDeclaredStaticProperties();
      NdRmaClassProperty[] rmaClassPropArray = new NdRmaClassProperty[extPropArray.length];
      for (int i = 0; i < extPropArray.length; i++) {
        rmaClassPropArray[i] = createProperty(extPropArray[i], this.bomSupport);
      }
      return rmaClassPropArray;
    } catch (NdInconsistentPropertySignatureException ex) {
      throw new NdRMAException(ex);
    }

  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Class " + this.getExternalClass().getName());
    return sb.toString();
  }

}
