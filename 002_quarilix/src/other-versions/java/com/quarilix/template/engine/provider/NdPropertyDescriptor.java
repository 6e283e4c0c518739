package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTypeParsingException;

/**
 * Defines property of the template value.
 */
public class NdPropertyDescriptor {

  private String  propertyName;
  private SrlType type;
  private boolean bindingPending;

  /**
   * Constructs the descriptor. Use this version of the
   * constructor to create descriptor with type which has
   * no context.
   *
   * @throws NdTypeParsingException
   */
  public NdPropertyDescriptor(String propertyName, String type)
    throws NdTypeParsingException
  {
    // The type text is parsed without separators, and there is no model, so binding is never
    // marked pending.
    this.propertyName = propertyName;
    this.type = SrlType.parse(type);
    bindingPending = false;
  }

  /**
   * Constructs the descriptor along with its type context.
   *
   * @throws NdTypeParsingException
   */
  public NdPropertyDescriptor(String propertyName, String type, ClassModel model)
    throws NdTypeParsingException
  {
    this.propertyName = propertyName;
    // This constructor parses with separators, unlike the two-argument one.
    this.type = SrlType.parseWithSeparators(type);

    // A null model leaves the type unbound until bind is called.
    if (model != null) {
      this.type.bindContext(model);
      bindingPending = false;
    }
    else
      bindingPending = true;
  }


  /**
   * Provides name of the property.
   */
  public String getName() {
    return propertyName;
  }

  /**
   * Provides object type.
   */
  public SrlType getType() {
    return type;
  }

  /**
   * Checks if type binding is pending.
   */
  boolean isBindingPending() {
    return bindingPending;
  }

  /**
   * Binds this descriptor to the specified context.
   */
  void bind(ClassModel model) {
    type.bindContext(model);
    bindingPending = false;
  }
}
