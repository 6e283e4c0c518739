package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.DeterminatorKey;

/**
 * A template reference made of a key and an optional internal location.
 */
public class TypedTemplateReference implements NdRepositoryItemReference {

  /**
   * The key of the referenced item.
   */
  private DeterminatorKey owner;
  
  /**
   * The internal location within the item named by the owner key.
   */
  private NdLocation location;
    
  /**
   * Constructs a typed template reference without an internal location.
   */
  public TypedTemplateReference(DeterminatorKey owner) {
    this(owner, null);
  }

  /**
   * Constructs a typed template reference with the given internal location.
   */
  public TypedTemplateReference(DeterminatorKey owner, NdLocation location) {
    this.owner = owner;
    this.location = location;
  }
  
  public NdRepositoryItemReference determineTemplateReference(NdTemplate newTemplate, NdTemplate oldTemplate) {
    // Returns the reference of the first argument, whatever this reference holds.
    return newTemplate.getReference();
  }

  public NdTemplate lookupTemplate(NdTemplateManager manager)
    throws NdInvalidTemplateException, NdTemplateException {
    // The manager receives this reference itself, not a location.
    return manager.loadTemplate(this, null);
  }

  public NdTemplate lookupTemplate(NdTemplate rootTemplate)
    throws NdInvalidTemplateException, NdTemplateException {
    return rootTemplate.getManager().loadTemplate(this, 
                                                    rootTemplate.getRootTemplate().getLoadingContext());
  }

  public NdRepositoryItemReference getGlobalItemReference() {
    // Return a reference to the key without the internal location
    return location != null ? new TypedTemplateReference(owner) : this;
  }
  
  /**
   * Gets the determinator key portion of this reference.
   */
  public DeterminatorKey getOwner() {
    return owner;
  }
  
  /**
   * Replaces the key of this reference.
   */
  void setOwner(DeterminatorKey owner) {
    // equals and hashCode depend on the owner, so changing it while this reference is a key in a
    // hash-based collection makes it unfindable there.
    this.owner = owner;
  }

  public NdLocation getInternalLocation() {
    return location;
  }
  
  /**
   * Returns a new reference with the same owner. This reference is unchanged.
   */
  TypedTemplateReference withLocation(NdLocation location) {
    return new TypedTemplateReference(owner, location);
  }

  public boolean isInternal() {
    return false;
  }

  public boolean isParameterReference() {
    return false;
  }
  
  public String toString() {
    // Text is the key's TEXT_PART alone, or that text, a dot and the location. For example, key
    // text "A" with location "b" gives "A.b".
    if(location == null) {
      return owner.getText(DeterminatorKey.TEXT_PART);
    }
    else
      return owner.getText(DeterminatorKey.TEXT_PART) + "." + location;    	
  }
  
  public boolean equals(Object o) {
    if(o == this)
      return true;
    else if(o instanceof TypedTemplateReference) {
      // The keys must be equal, and the locations must both be null or equal.
      TypedTemplateReference other = (TypedTemplateReference)o;
      if(owner.equals(other.owner)) {
        // A null location is equal only to another null location.
        if(location != null && other.location != null) {
          return location.equals(other.location);
        }
        else
          return location == null && other.location == null;
      }
    }
    return false;
  }

  public int hashCode() {
    // The location hash is mixed in only when a location is present, in line with equals.
    int hc = owner.hashCode();
    if(location != null)
      hc ^= location.hashCode();
    return hc;
  }
}
