/*
 * Registration contract for BomChangeListener instances that want ExternalClassEvent notifications
 * from a BOM.
 */
package com.quarilix.template.repository.objects.bom;

public abstract interface BomChangeSource
{
  public abstract void addListener(BomChangeListener paramBomChangeListener);

  public abstract void removeListener(BomChangeListener paramBomChangeListener);
}
