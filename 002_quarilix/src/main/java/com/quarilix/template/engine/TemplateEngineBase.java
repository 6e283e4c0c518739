/*
 * Adds no members of its own; it only extends AbstractContentGenerator.
 */
package com.quarilix.template.engine;

abstract class TemplateEngineBase extends AbstractContentGenerator {
}
