package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.xml.NdXmlClassProviderResource;

/**
 * XML class provider resource for templates.
 */
public class NdTemplateXmlClassProviderResource
        extends NdTemplateXmlClassProviderResourceBase
        implements NdXmlClassProviderResource
{
}
