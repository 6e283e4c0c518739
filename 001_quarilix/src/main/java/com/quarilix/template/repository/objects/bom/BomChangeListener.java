/*
 * Declares the callbacks a BOM change source invokes when classes are added, removed, or all
 * removed; each receives an ExternalClassEvent whose source is the affected NdPromBom.
 */
package com.quarilix.template.repository.objects.bom;

import java.util.EventListener;

public abstract interface BomChangeListener
  extends EventListener
{
  public static final String LISTENER_KEY = "NdPromBomChangedL";

  public abstract void classesAdded(ExternalClassEvent paramExternalClassEvent);

  public abstract void classesRemoved(ExternalClassEvent paramExternalClassEvent);

  public abstract void classesRemovedAll(ExternalClassEvent paramExternalClassEvent);
}
