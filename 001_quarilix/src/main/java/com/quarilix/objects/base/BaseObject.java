/*
 * Empty root class with a public no-argument constructor and no state.
 */
package com.quarilix.objects.base;

/**
 * Root of the plain data holders of the engine.
 */
public class BaseObject
{
    public BaseObject()
    {
    }
}
