package com.quarilix.template.engine.provider;

/**
 * An alias list provider; all behaviour comes from NdDualListProvider.
 */
public class NdAliasListProvider extends NdDualListProvider {
}
