package com.quarilix.template.repository.objects.rules;

/**
 * Statement block.
 * 
 */
public interface NdPromSrlBlock extends NdPromSrlStatement
{

  /**
   * Returns the SRL statement contained in the current entity.
   */
  public abstract NdPromSrlStatement [] getSrlStatements ( );
}
