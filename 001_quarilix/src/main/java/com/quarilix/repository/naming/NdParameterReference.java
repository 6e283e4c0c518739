package com.quarilix.repository.naming;

/**
 *  This interface is used to represent a parameter reference.
 */
public interface NdParameterReference extends NdReference {};
