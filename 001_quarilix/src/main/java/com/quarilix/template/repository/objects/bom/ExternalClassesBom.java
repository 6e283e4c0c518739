/*
 * A BOM that also accepts change listeners and lets external class provider providers be attached,
 * detached and reloaded.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClassProviderProvider;

public abstract interface ExternalClassesBom
  extends NdPromBom, BomChangeSource
{
  public abstract void attachProvider(NdExternalClassProviderProvider paramNdExternalClassProviderProvider);

  public abstract void detachProvider(NdExternalClassProviderProvider paramNdExternalClassProviderProvider);

  public abstract void reload();
}
