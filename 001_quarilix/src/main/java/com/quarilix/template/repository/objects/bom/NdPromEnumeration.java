package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;
import com.quarilix.template.repository.query.NdPromQueriable;

/**
 * Represents an external or Srl enumeration type referenced within a Prom project.
 */
public interface NdPromEnumeration extends NdPromClass, NdExternalEnumeration, NdPromNamed, NdPromQueriable, NdPromGroupItem, NdPromSrlProjectItem {

}
