package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.query.NdPromQueriable;

/**
 * Generic property of the functional item.
 * 
 */
public interface NdPromGenericProperty extends NdPromNamed, NdPromQueriable
{

  /**
   * Returns the property type name.
   */
  public abstract String getPropertyTypeName ( );

  /**
   * Returns the comment.
   */
  public abstract String getComment ( );
}
