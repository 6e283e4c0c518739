package com.quarilix.template.engine;

/**
 * Adds nothing to AbstractContentGenerator.
 */
class TemplateEngineBase extends AbstractContentGenerator {
}
