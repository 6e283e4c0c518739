/*
 * Marks text content that serves as a collection item; declares no members.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface CollectionItemContent extends NdPromTextContent {

}
