package com.quarilix.template.deploy;

/**
 * This is a helper class for the list generator family 
 */
public abstract class NdStructuredListNode
extends NdListNode
{
}
