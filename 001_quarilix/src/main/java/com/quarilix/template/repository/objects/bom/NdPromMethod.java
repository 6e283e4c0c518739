package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalMethod;

/** NdPromMethod is a BOM method object, that implements NdExternalMethod. */
public interface NdPromMethod extends NdExternalMethod, NdPromMember
{
}
