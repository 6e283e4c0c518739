package com.quarilix.template.deploy;

/**
 * Writes generated source code.
 */
public interface CodeWriter {
}
