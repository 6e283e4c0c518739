package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.provider.NdTypeOperatorsProvider;

/**
 * <code>NdPromSrlTypeOperatorsProvider</code> class is the SRL type operators provider
 *
 */
public class NdPromSrlTypeOperatorsProvider extends NdTypeOperatorsProvider
{
}
