package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.template.repository.objects.NdPromNamed;

/** NdPromMember is the base interface of all bom class members. */
public interface NdPromMember extends NdExternalMember, NdPromNamed
{
}
