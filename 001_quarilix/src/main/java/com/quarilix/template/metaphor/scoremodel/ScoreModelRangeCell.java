package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;

/**
 * Placeholder class to act as the range container element for the score model.
 * In the score model, there is no range row -- however, we need to have some
 * sort of model backing the single "description" field in
 * ScoreModelRangeTableModel.
 */
public class ScoreModelRangeCell
       extends Bin
{
  /**
   * Each info is built once on first request and then reused for every cellIdx.
   */
  private NdRangeTableCellRenderingInfo  cachedRenderingInfo;
  private NdRangeTableCellEditingInfo    cachedEditingInfo;
  private NdRangeTableCellTemplatesInfo  cachedTemplatesInfo;

  /**
   *  Construct the rule range cell placeholder.
   *
   *  @param model    The graph model of the metaphor instance being edited.
   *  @param helper   The Metaphor Element helper for the Element.
   *  @param element  The actual element to wrap in this layer.
   */
  public ScoreModelRangeCell(NdScoreModelModel model, MetaphorElementHelper helper, NdInstantiationElement element)
  {
  super(model, helper, element);
  }

  /**
   *  Get the grandparent of the wrapped element, which acts as the range container for this range cell.
   */
  protected NdInstantiationElement getGrandparentElement()
  {
  // The wrapped element must have both a parent and a grandparent; otherwise this throws
  // NullPointerException.
  return getElement().getParent().getParent();
  }

  /**
   *  Range cells can be selected.
   */
  public boolean isSelectable()
  {
  return true;
  }

  /**
   * Called when this range cell's range is cleared.
   */
  void onRangeCleared()
  {
  // Do nothing.
  }

  /**
   *  Nothing to do when a range row is removed.
   */
  void onRangeRowRemoved(int row)
  {
  // Do nothing.
  }

  /**
   * cellIdx is ignored. Every index gets the same read-only info with role 0, empty text, and null
   * values.
   */
  public NdRangeTableCellRenderingInfo getCellRenderingInfo(int cellIdx)
  {
  if(cachedRenderingInfo == null)
    {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo mutable =
      new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
    mutable.setRole(0);
    mutable.setEditable(false);
    mutable.setRenderingDescription("");
    mutable.setValues(null);
    mutable.setException(null);
    cachedRenderingInfo = mutable;
    }

  return cachedRenderingInfo;
  }

  public NdRangeTableCellEditingInfo getCellEditingInfo(int cellIdx)
  {
  if(cachedEditingInfo == null)
    {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo mutable =
      new AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo();
    mutable.setEditingDescription("");
    // The cast fixes which setAllowedValues signature receives the null.
    mutable.setAllowedValues((String[][]) null);
    mutable.setRangeValidationInfo(null);
    mutable.setException(null);
    cachedEditingInfo = mutable;
    }

  return cachedEditingInfo;
  }

  public NdRangeTableCellTemplatesInfo getCellTemplatesInfo(int cellIdx)
  {
  if(cachedTemplatesInfo == null)
    {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo mutable =
      new AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo();
    mutable.setCurrentCellTemplateDisplayName("");
    mutable.setAllowedCellTemplateDisplayNames(null);
    mutable.setException(null);
    cachedTemplatesInfo = mutable;
    }

  return cachedTemplatesInfo;
  }

  public void setCellDisplayName(int cellIdx, String name)
  {
  // Do nothing.
  }

  public String getCellDisplayName(int cellIdx)
  {
  return "";
  }

  /**
   * Values are discarded, and getCellValueAt always answers "".
   */
  public void setCellValueAt(int cellIdx, int ignoreMe, String newValue)
  {
  // Do nothing.
  }

  public String getCellValueAt(int cellIdx, int ignoreMe)
  {
  return "";
  }

  public void clearCell(int cellIdx)
  {
  // Do nothing.
  }

  public void onCellSelected(int cellIdx)
  {
  // Do nothing; this class has no children.
  }

  public void onCellDeselected(int cellIdx)
  {
  // Do nothing; this class has no children.
  }

  public void onCellRemoved(int cellIdx)
  {
  // Do nothing; this class has no children.
  }

  public void onCellValueSet(int cellIdx, String cellValue)
  {
  // Do nothing; this class has no children.
  }

  /**
   * Reports no cells, although the info getters above still answer for any index.
   */
  public int getCellCount()
  {
  return 0;
  }
}
