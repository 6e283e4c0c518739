/*
 * Describes one suggested repair to an instantiation: a kind code, an internal path and a path
 * shown to users. getMessage maps the kind code to a localized pattern filled with the display
 * path. toString puts the instantiation's location in front, qualified by its containing template
 * or instantiation when there is one.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdLocalizedConstants;

public class NdInstantiationFix implements NdIInstantiationFix {

  // Types of fixes available for instantiations.

  public static final int FIX_CREATE_MISSING_ELEMENT = 0;

  /**
   * Kind codes run from 0 to 6, and getMessage has one case for each.
   */
  public static final int FIX_REMOVE_UNNEEDED_ELEMENT = 1;

  public static final int FIX_REPLACE_ELEMENT = 2;

  public static final int FIX_CONVERT_ELT_TO_LIST = 3;

  public static final int FIX_CONVERT_LIST_TO_ELT = 4;

  public static final int FIX_INITIALIZE_ALL_VALUES = 5;

  public static final int FIX_REMOVE_SOURCE_ARGS = 6;


  private NdInstantiation instantiation;

  private int type;

  private String path;

  private String displayPath;


  /**
   * type is not checked here, so a value outside the constants is stored as given.
   */
  NdInstantiationFix (NdInstantiation instantiation, int type, String path,
                      String displayPath) {
    this.instantiation = instantiation;
    this.type = type;
    this.path = path;
    this.displayPath = displayPath;
  }

  public NdInstantiation getInstantiation () {
    return this.instantiation;
  }

  public int getType () {
    return this.type;
  }

  public String getPath () {
    return this.path;
  }

  public String getDisplayPath () {
    return this.displayPath;
  }

  public String getMessage () {
    switch (this.type) {
      case FIX_CREATE_MISSING_ELEMENT :
        return NdStrings.format1("FixAddElement", this.displayPath);
      case FIX_REMOVE_UNNEEDED_ELEMENT :
        return NdStrings.format1("FixRemoveElement", this.displayPath);
      case FIX_REPLACE_ELEMENT :
        return NdStrings.format1("FixReplaceElement", this.displayPath);
      case FIX_CONVERT_ELT_TO_LIST :
        return NdStrings.format1("FixConvertEltToList", this.displayPath);
      case FIX_CONVERT_LIST_TO_ELT :
        return NdStrings.format1("FixConvertListToElt", this.displayPath);
      case FIX_INITIALIZE_ALL_VALUES :
        return NdStrings.format1("FixInitializeAllValues", this.displayPath);
      case FIX_REMOVE_SOURCE_ARGS :
        return NdStrings.format1("FixRemoveSourceArgs", this.displayPath);
    }
    // Reached only for a type outside the seven constants, so such a fix has no message and
    // toString shows null after the colon.
    return null;
  }

  /**
   * The context-dependent path of the instantiation, qualified by its containing template or
   * instantiation when there is one.
   */
  public String getInstantiationPath () {
    Object parent = this.instantiation.getContainingObject();
    String instantiationPath;
    // With a template or instantiation as parent, the path is the parent's repository location, a
    // dot and this instantiation's name; for example, location L and name a give "L.a".
    if (parent instanceof com.quarilix.template.engine.NdTemplate) {
      instantiationPath = ((com.quarilix.template.engine.NdTemplate)parent)
            .getRepositoryLocation() + "." + this.instantiation.getName();
    } else if (parent instanceof com.quarilix.template.engine.NdInstantiation) {
      instantiationPath = ((com.quarilix.template.engine.NdInstantiation)parent)
            .getRepositoryLocation() + "." + this.instantiation.getName();
    } else {
      // With any other parent, including none, the instantiation's own location is used, and a
      // missing location gives a null path.
      NdLocation location = this.instantiation.getRepositoryLocation();
      instantiationPath = ((location != null) ? location.toString() : null);
    }
    return instantiationPath;
  }

  public String toString () {
    // The path, a localized colon and the message are joined directly, and a null path or message
    // prints as the text null.
    return getInstantiationPath() + NdLocalizedConstants.getColon() + getMessage();
  }

}
