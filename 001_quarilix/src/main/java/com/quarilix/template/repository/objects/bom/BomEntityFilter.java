/*
 * Accepts an entity content when any of four schema-type filters accepts it. The filters are tried
 * in the order 31, 24, 18, 19, and evaluation stops at the first acceptance. An NdRomException
 * from any filter ends the check and propagates to the caller.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromEntityContentFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public class BomEntityFilter
  implements NdPromEntityContentFilter
{
  /**
   * Each filter is built once per instance and reused on every call.
   */
  private NdPromEntityContentFilter schemaType31Filter = new NdPromSchemaTypeFilter(31, null);
  private NdPromEntityContentFilter schemaType18Filter = new NdPromSchemaTypeFilter(18, null);
  private NdPromEntityContentFilter schemaType19Filter = new NdPromSchemaTypeFilter(19, null);
  private NdPromEntityContentFilter schemaType24Filter = new NdPromSchemaTypeFilter(24, null);
  
  public boolean isEntityContentIncluded(NdPromEntityContent content)
    throws NdRomException
  {
    return (this.schemaType31Filter.isEntityContentIncluded(content)) || (this.schemaType24Filter.isEntityContentIncluded(content)) || (this.schemaType18Filter.isEntityContentIncluded(content)) || (this.schemaType19Filter.isEntityContentIncluded(content));
  }
}
