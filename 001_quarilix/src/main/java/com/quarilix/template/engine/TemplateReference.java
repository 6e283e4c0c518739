package com.quarilix.template.engine;

import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * A repository item reference that wraps a location.
 */
class TemplateReference implements NdRepositoryItemReference {

  /**
   * The reference location.
   */
  private NdLocation location;
  
  /**
   * Creates a template reference from the location string.
   * <p>@param location String</p>
   */
  TemplateReference(String location) {
    // The boolean passed here is fixed to false for every reference built from a string.
    this(NdLocationFactory.createLocation(location, false));
  }

  /**
   * Creates a template reference with the given location.
   * <p>@param location Location</p>
   */
  TemplateReference(NdLocation location) {
    this.location = location;
  }

  /**
   * Creates a template reference with a null location. The location must
   * be set with setLocation before the reference is used.
   */
  TemplateReference() {
  }

  /**
   * Sets the location of this reference.
   * <p>@param location Location</p>
   */
  void setLocation(NdLocation location) {
    this.location = location;
  }

  /**
   * Gets this template reference location.
   * <p>@return Location</p>
   */
  NdLocation getLocation() {
    return location;
  }

  // Interface methods

  /**
   * Determines whether this is a reference to a parameter of a template.
   * Local template references are not parameter references, so we always return
   * false here.
   * <p>@return boolean</p>
   */
  public boolean isParameterReference() {
    return false;
  }

  public NdLocation getInternalLocation() {
    // Throws NullPointerException if the no-argument constructor was used and setLocation has not
    // been called yet.
    return location.getInternalLocation();
  }

  public boolean isInternal() {
    return location.isInternal();
  }

  /**
   * Looks up a template, based on this reference, using the passed
   * template manager. The location must be absolute; it is then
   * loaded with manager.loadTemplate(location, null).
   */
  public NdTemplate lookupTemplate(NdTemplateManager manager)
    throws NdInvalidTemplateException, NdTemplateException {

    if(!location.isAbsolute())
      throw new NdTemplateException(NdStrings.format1("InvalidRelativeReference", location));

    return manager.loadTemplate(location, null);
  }

  /**
   * Looks up a template, based on this reference, starting from the given template:
   *
   * <ol>
   * <li> If the location is relative, look up its internal location within the
   *      given template.</li>
   * <li> If that fails, search the containing templates by name, moving outward.
   *      If none matches and the location equals the storage name of the
   *      outermost template, that template is returned.</li>
   * <li> If the location is absolute, load it through the template manager
   *      using the root template's loading context.</li>
   * </ol>
   * If no template is found, an NdTemplateNotFoundException is thrown.
   */
  public NdTemplate lookupTemplate(NdTemplate rootTemplate)
    throws NdInvalidTemplateException, NdTemplateException {
      
    // Start with the original template
    NdTemplate current = rootTemplate;       

    // Try to resolve this reference within the given template first.
    NdTemplate returnVal = null;
    // Only relative locations are tried inside the given template first. Absolute locations always
    // go through the template manager below.
    if(!location.isAbsolute()) {
      NdLocation internal = getInternalLocation();
      returnVal = current.lookupTemplateByInternalLocation(internal);
    }

    try {
      
      if(returnVal == null) {
        if(!location.isAbsolute()) {
                                                        
          // Search the containing templates, from the nearest outward.

          String nameString = location.toString();
          NdTemplate parentTemplate;
          
          // Walks outward one containing template at a time. The loop ends on the first name match
          // or when there is no further parent.
          do {
            // Grab the parent
            parentTemplate = current.getContainingTemplate();
            if(parentTemplate == null)
              break;
              
            current = parentTemplate;
            // Outer templates are searched by the full location text, not by its internal part.
            returnVal = current.lookupTemplateByName(nameString);
            if(returnVal != null)
              break;
              
          } while(true);
          
          // If the loop found no match, current now holds the outermost template, because the loop
          // only stops early on a match.
          if(returnVal == null) {

            // If the location names the outermost template, return that template.
            
            if(location.equals(current.getStorageName()))
              returnVal = current;
          }
        }
        else {
          // Uses the loading context of the root template of rootTemplate, not that of the given
          // template itself.
          NdWorkspaceItemLoadingContext context = rootTemplate.getRootTemplate().getLoadingContext();
          returnVal = rootTemplate.getManager().loadTemplate(location, context);        
        }
      }
      
      if(returnVal == null)
        throw new NdTemplateNotFoundException(location, rootTemplate.getManager());
        
      return returnVal;
    } 
    catch(NdTemplateNotFoundException e) {
      // Also catches not-found exceptions thrown by manager.loadTemplate. It adds a detail naming
      // rootTemplate's storage name and rethrows the same exception object.
      e.setDetailMessage(NdStrings.format1("NotVisibleFromTemplate", rootTemplate.getStorageName()));
      throw e;
    }
  }

  /**
   * Produces a reference to oldTemplate. If both templates share the same root
   * template, the reference is built from oldTemplate's storage name. Otherwise,
   * if this reference is relative, it is built from the root template's repository
   * location and oldTemplate's path; if this reference is absolute, it is returned
   * unchanged.
   */
  public NdRepositoryItemReference determineTemplateReference(NdTemplate oldTemplate, NdTemplate newTemplate) {
    NdTemplate rootOldTemplate = oldTemplate.getRootTemplate();
    // Root templates are compared by identity, not with equals.
    if(rootOldTemplate == newTemplate.getRootTemplate()) {
      return new TemplateReference(oldTemplate.getStorageName());
    }
    else if(!location.isAbsolute()) {
      NdLocation newLocation = NdLocationFactory.createLocation(rootOldTemplate.getRepositoryLocation().getComponents(),
                                                                oldTemplate.getPath().getComponents(),
                                                                true);
      return new TemplateReference(newLocation);

    }
    else
      return this;
  }

  /**
   * Gets the global item reference, which is this reference without its
   * internal location.
   * <p>@return NdRepositoryItemReference</p>
   */
  public NdRepositoryItemReference getGlobalItemReference() {

    // If there is an internal location, build a reference from the location's components only.
    
    return location.getInternalLocation() != null
           ? (NdRepositoryItemReference)new TemplateReference(NdLocationFactory.createLocation(location.getComponents(),location.isAbsolute()))
           : (NdRepositoryItemReference)this;
  }

  /**
   * Returns the string representation of this TemplateReference
   */
  public String toString() {
    return location.toString();
  }
  
  /**
   * Tests to see if two references are equal, conditional on both references being
   * TemplateReferences.
   * <p>@param o The object being compared to myself.</p>
   * <p>
   * @return true iff the locations of both references are equal and both
   *         are TemplateReference objects, otherwise it returns false.
   */
  public boolean equals(Object o) {
    // Only another TemplateReference can be equal to this one. A StringReference with the same
    // text is not. hashCode uses the same location, so the two stay consistent.
    if(o==this) 
      return true;
    else if(o instanceof TemplateReference)
      return this.location.equals(((TemplateReference)o).location);
    else
      return false;
  }

  /**
   * Returns the hash code which is the hash code of this location.
   * <p>
   * @return int
   */
  public int hashCode() {
    return location.hashCode();
  }
}
