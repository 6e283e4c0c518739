/*
 * Marks generators that write files; it adds nothing to NdGenerator, and only subclasses can
 * construct it.
 */
package com.quarilix.util;

/**
 * The base of generators that make files from templates (see {@link NdGenerator}); the
 * commands of their templates call the generator's own public methods.
 */
public abstract class NdFileGeneratorBase extends NdGenerator
{
    protected NdFileGeneratorBase()
    {
    }
}
