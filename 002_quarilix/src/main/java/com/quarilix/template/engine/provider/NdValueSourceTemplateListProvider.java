package com.quarilix.template.engine.provider;

/**
 * A template list provider flagged as a value source.
 */
public class NdValueSourceTemplateListProvider extends NdTemplateListProvider implements NdValueSource {

}
