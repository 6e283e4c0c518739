/*
 * Exposes a name and whether the implementer is builtin and builtin-opaque.
 */
package com.quarilix.verifier.query.interpreter;

public interface BuiltinAware {
    boolean isBuiltin();

    boolean isBuiltinOpaque();

    java.lang.String getName();
}
