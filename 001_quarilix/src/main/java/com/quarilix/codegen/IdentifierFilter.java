/*
 * Accepts exactly the characters Java allows at the start of an identifier and inside one, so the
 * ClassGenerator name helpers produce Java identifiers.
 */
package com.quarilix.codegen;

/**
 * A class generator whose names follow the rules of Java identifiers.
 * Subclasses may narrow the characters accepted.
 */
public class IdentifierFilter extends ClassGenerator
{
    protected boolean acceptsStartChar(char character)
    {
        return Character.isJavaIdentifierStart(character);
    }

    protected boolean acceptsPartChar(char character)
    {
        return Character.isJavaIdentifierPart(character);
    }
}
