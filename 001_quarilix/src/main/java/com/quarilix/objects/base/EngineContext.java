package com.quarilix.objects.base;

/**
 * The engine a class loading context is made for.
 */
public interface EngineContext extends EngineInfo
{
}
