package com.quarilix.template.metaphor;

/**
 * Bundles the rendering, editing and templates info for one cell.
 */
public interface NdRangeTableCellInfo {

  /** returns the current rendering info */
  public NdRangeTableCellRenderingInfo getRenderingInfo();

  /** returns the current editing info */
  public NdRangeTableCellEditingInfo getEditingInfo();

  /** returns the current templates info */
  public NdRangeTableCellTemplatesInfo getTemplatesInfo();

  public NdMetaphorModelException getException();
}
