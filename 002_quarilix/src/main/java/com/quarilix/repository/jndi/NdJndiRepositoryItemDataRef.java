/*
 * Represents a JNDI data reference for an item: the constructor marks the entry class as "Item",
 * and getReference adds the item-content reference string to the reference the parent class
 * builds.
 */
package com.quarilix.repository.jndi;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class NdJndiRepositoryItemDataRef extends NdJndiRepositoryEntryDataRef {
  public static final String REFERENCEABLE_ITEM_CONTENT_TAG = "InnovatorItemContent";
  private String itemContentRef;

  public NdJndiRepositoryItemDataRef() {
    super();
    setEntryClass("Item");
  }

  public String getItemContentRef() {
    return itemContentRef;
  }

  public void setItemContentRef(String value) {
    itemContentRef = value;
  }

  public Reference getReference() throws NamingException {
    Reference jndiReference = super.getReference();
    // The address is added even if setItemContentRef was never called, in which case it carries a
    // null content value.
    StringRefAddr newAddress = new StringRefAddr(REFERENCEABLE_ITEM_CONTENT_TAG, itemContentRef);
    jndiReference.add(newAddress);
    return jndiReference;
  }
}
