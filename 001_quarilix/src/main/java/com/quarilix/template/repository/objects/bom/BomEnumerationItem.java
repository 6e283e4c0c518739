/*
 * Presents an external enumeration item as a registry property. Runtime binding and constraints
 * are read from the wrapped item, while the write method, associated content and SRL flag are
 * fixed values.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdBoundExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.template.repository.objects.AbstractPromEntity;

public class BomEnumerationItem extends BomPropertyBase implements NdPromEnumerationItem {
   BomEnumerationItem(BomRegistry bomRegistry, NdExternalEnumerationItem externalEnumerationItem) {
      super(bomRegistry, externalEnumerationItem);
   }

   public NdBoundExternalEnumerationItem getRuntimeBinding() throws NdObjectModelNotBoundException {
      return ((NdExternalEnumerationItem)this.getMember()).getRuntimeBinding();
   }

   /**
    * Always null, so callers see the item as having no write method.
    */
   public NdExternalMethod getWriteMethod() {
      return null;
   }

   public AbstractPromEntity getAssociatedContent() {
      return null;
   }

   /**
    * Always false; there is no lookup on the wrapped item.
    */
   public boolean isSrlProperty() {
      return false;
   }

   /**
    * The cast relies on the constructor, which takes only an NdExternalEnumerationItem.
    */
   public NdExternalPropertyConstraint[] getPropertyConstraints() {
      return ((NdExternalEnumerationItem)this.getMember()).getPropertyConstraints();
   }

}
