package com.quarilix.objects.base;

/**
 * Tells which engine, or which tool acting as one, a project, a class loading context or a set
 * operation works for.
 */
public interface EngineInfo
{
}
