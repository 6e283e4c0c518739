package com.quarilix.template.repository.objects.xml;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromNamedContent;

/**
 * Interface for Polymorphic XML Entity content
 */
public interface NdPromXmlNamedEntity extends NdPromXmlEntity, NdPromNamed, NdPromNamedContent {
}
